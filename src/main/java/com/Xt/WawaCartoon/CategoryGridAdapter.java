/*
 * Shows a record's detail items as title buttons. Tapping one opens a reader screen for that item
 * and closes the detail activity. The reader class is chosen from the static read mode in
 * ConstantsUtil when the click happens. The record's brief item and the tapped detail item travel
 * in the bundle as serializables under "brief_item" and "detail_item". Rows are recycled through a
 * holder stored under the R.id.tag_first key.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.List;

public class CategoryGridAdapter extends BaseAdapter{

	private CategoryDetailActivity context;
	/**
	 * The whole record is kept only for its brief item, which every click sends along with the
	 * tapped item.
	 */
	private DetailRecord deailData;

	private List<DetailItem> date;
	   
	
	
	public CategoryGridAdapter(CategoryDetailActivity context,DetailRecord date) {
		super();
		this.context=context;
		this.deailData=date;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		final  DetailItem itemData = date.get(position);
		AdapterItem  adapterItem;
		if(convertView==null)
		{
			convertView=LayoutInflater.from(context).inflate(R.layout.category_detail_adapter,null);
			adapterItem=new AdapterItem();
			adapterItem.btn=(Button)convertView.findViewById(R.id.title);
			convertView.setTag(R.id.tag_first, adapterItem);
		}
		else
		{
			adapterItem = (AdapterItem) convertView.getTag(R.id.tag_first);

		}
		adapterItem.btn.setText(itemData.m_sTitle);
		// A new listener is attached on every bind and captures the item shown now, so a recycled
		// row opens its current item.
		adapterItem.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				// READ_VERTICAL opens ImageDetailActivity, READ_SILIDING opens
				// ImageDetailActivity3, and any other mode opens ImageDetailActivity2. Because the
				// mode is read here, a change made after the row was drawn still applies.
				if (ConstantsUtil.READ_MOAD==ConstantsUtil.READ_VERTICAL){
					intent = new Intent(context, ImageDetailActivity.class);
				}
				else if (ConstantsUtil.READ_MOAD==ConstantsUtil.READ_SILIDING)
					intent = new Intent(context, ImageDetailActivity3.class);
				else
					intent = new Intent(context, ImageDetailActivity2.class);
				 Bundle bundle = new Bundle();
				 deailData.m_BriefItem.Show();
                 itemData.Show();
				bundle.putSerializable("brief_item", deailData.m_BriefItem);
				bundle.putSerializable("detail_item", itemData);

				 intent.putExtras(bundle);
				 context.startActivity(intent);
				// Finishing after startActivity removes the detail screen, so it does not stay
				// beneath the reader.
				context.finish();
			}
		});
		return convertView;
	}
	class AdapterItem
	{
		Button  btn;
	}

}
