/*
 * Lists a record's detail items as toggle buttons for picking downloads. Each row's selection is
 * kept as the string "true" or "false" in the static list CategoryDownActivity.ischeck, indexed by
 * position. getView reuses a row's holder and paints the button from that list and from the item's
 * download flag. It also installs a click listener that flips the entry, repaints the button and
 * asks the activity's shared instance to recompute the total size. ischeck must hold at least as
 * many entries as the record has items.
 */
package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.util.List;

public class CategoryDownAdapter extends BaseAdapter{

	private CategoryDownActivity context;

	/**
	 * Holds a reference to the record's m_lDetailItem list, so the count and rows follow whatever
	 * that list holds.
	 */
	private List<DetailItem> date;
	   
	public CategoryDownAdapter(CategoryDownActivity context,DetailRecord date) {
		super();
		this.context=context;
        this.date=date.m_lDetailItem;
	}
	
	@Override
	public int getCount() {
		return date.size();
	}

	@Override
	public Object getItem(int position) {
		return date.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final  DetailItem itemData = date.get(position);
		AdapterItem  adapterItem;
		// A newly inflated row stores its holder under the R.id.tag_first key, and a recycled row
		// reads the same holder back instead of searching the layout again.
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.category_down_adapter,null);
			adapterItem=new AdapterItem();
			adapterItem.btn=(Button)convertView.findViewById(R.id.title);
			convertView.setTag(R.id.tag_first,adapterItem);
		}
		else
		{
			adapterItem = (AdapterItem) convertView.getTag(R.id.tag_first);

		}
		
		adapterItem.btn.setText(itemData.m_sTitle);
		
		// The selection state picks the normal or pressed background.
		if(CategoryDownActivity.ischeck.get(position).equals("false"))
		{
			adapterItem.btn.setBackgroundResource(R.drawable.select_btn);
		}
		else 
		{
			adapterItem.btn.setBackgroundResource(R.drawable.select_btn_pressed);

		}
	
		// A downloaded item overrides that background with the disabled one. A "false" tag makes
		// clicks skip the toggle. Both tag values are set on every bind, so a recycled button
		// never keeps another item's state.
		if (itemData.m_bDownloadStatus==true)
		{
			adapterItem.btn.setBackgroundResource(R.drawable.disable_select_btn);
			adapterItem.btn.setTag("false");
		}
		else {
			adapterItem.btn.setTag("true");
		}
		
		adapterItem.btn.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View btnview) {
				Button btn=(Button)btnview;
				if (!btnview.getTag().equals("false")) // 非不可点击状态的item
				{
					if(CategoryDownActivity.ischeck.get(position).equals("false"))
					{
						CategoryDownActivity.ischeck.set(position, "true");
						btn.setBackgroundResource(R.drawable.select_btn_pressed);
					}
					else 
					{
						CategoryDownActivity.ischeck.set(position, "false");
						btn.setBackgroundResource(R.drawable.select_btn);
					}
				}
				// Runs on every click, including clicks on disabled buttons where no toggle
				// happened.
				CategoryDownActivity.getIntentManger().totleZipSize();
			}
		});
		return convertView;
	}
	class AdapterItem
	{
		Button  btn;
	}
}
