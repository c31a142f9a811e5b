package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One shared instance per MainActivity; a call with another activity (e.g. one recreated after
 * rotation) builds a new instance for it.
 */
public class CategoryLayout {

	private MainActivity context;
	private View category;
	public CategoryMain categoryMain;
	 public  LinearLayout  categoryLayout;
	private static CategoryLayout categorySelf;
	
	public static CategoryLayout getCategoryManager(MainActivity mCox)
	{
		if(categorySelf==null||categorySelf.context!=mCox)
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
