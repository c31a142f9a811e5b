/*
 * Builds the category grid. Each string becomes a white, centred label on one of six cycling
 * backgrounds, sized as fractions of MainActivity's static screen size. Tapping a label passes its
 * string to showchil on the CategoryMain held by MainActivity's instance. That call fetches the
 * second-level data for the category and swaps in its page.
 */
package com.Xt.WawaCartoon;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class CategoryGridViewAdapter extends BaseAdapter{
	
	private Context context;
	private   List<String> categorys=null;
    /**
     * Backgrounds repeat every six rows through position%6. For example, position 7 uses index 1,
     * category_grid_but_2.
     */
    private int bg[]={R.drawable.category_grid_but_1,R.drawable.category_grid_but_2,R.drawable.category_grid_but_3,
    		              R.drawable.category_grid_but_4,R.drawable.category_grid_but_5,R.drawable.category_grid_but_6};
    
	public CategoryGridViewAdapter(Context cont,List<String> datelist) {
		this.context=cont;
		categorys=datelist;
	}
	@Override
	public int getCount() {
		return categorys.size();
	}

	@Override
	public Object getItem(int position) {
		return categorys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final  String date=categorys.get(position);
		View  temp=new View(context);
		
		// A new row is inflated on every call, and convertView is not reused.
		LinearLayout  line=(LinearLayout)LayoutInflater.from(context).inflate(R.layout.gridview_item, null);
		TextView  but=(TextView)line.findViewById(R.id.gridview_item_button);
		
		// Sizes scale a 480x800 reference layout. Multiplying before the integer division keeps
		// precision: a 720-wide screen gives 720*141/480 = 211 after truncation.
		line.setMinimumWidth(MainActivity.screenWidth*141/480);  
		line.setMinimumHeight(MainActivity.screenHeight*73/800);
		
		line.setBackgroundResource(bg[position%6]);             //设置背景
		
		// The label is 137/480 of the screen width, slightly narrower than the row's 141/480, so
		// the background shows around it.
		but.setWidth(MainActivity.screenWidth*137/480); 
		but.setHeight(MainActivity.screenHeight*55/800);   //设置大小
		but.setText(date);
		but.setTextColor(Color.rgb(255, 255, 255));         //设置颜色  
		but.setGravity(Gravity.CENTER);
		but.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				MainActivity.getInstance().category.categoryMain.showchil(date);     //显示标题界面

			}
		});
		
		return line;
	}

}
