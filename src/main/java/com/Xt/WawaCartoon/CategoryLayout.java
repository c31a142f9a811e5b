package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Single shared instance. The MainActivity passed on the first call is kept, and later arguments
 * are ignored.
 */
public class CategoryLayout {

	private MainActivity context;
	private View category;
	public CategoryMain categoryMain;
	 public  LinearLayout  categoryLayout;
	private static CategoryLayout categorySelf;
	
	public static CategoryLayout getCategoryManager(MainActivity mCox)
	{
		if(categorySelf==null)
			categorySelf=new CategoryLayout(mCox);
		return categorySelf;
	}
	
	private CategoryLayout(MainActivity cont)
	{
		context=cont;
		// Must run before initUI, which adds categoryMain's view to the body.
		initDate();
		initUI();
	}
	
	public View toView()
	{
		return category;
	}
	
	private void initDate()
	{
		categoryMain=CategoryMain.getCategoryMainManager(context);
	}
	
	private void initUI()
	{
		category=LayoutInflater.from(context).inflate(R.layout.category, null);
		categoryLayout=(LinearLayout)category.findViewById(R.id.category_body);
		categoryLayout.addView(categoryMain.toView());
	}
}
