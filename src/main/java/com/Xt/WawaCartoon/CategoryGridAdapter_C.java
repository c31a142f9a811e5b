/*
 * Shows a record's detail items as title buttons. Each background reflects whether the item is
 * collected, downloaded, both or neither. Tapping a button opens the reader screen chosen from
 * ConstantsUtil's static read mode, passing the record's brief item and the tapped detail item as
 * serializables under "brief_item" and "detail_item". The detail activity then finishes. Rows are
 * recycled through a holder stored under the R.id.tag_first key. The background is set on every
 * bind, so recycled rows repaint correctly.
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

public class CategoryGridAdapter_C extends BaseAdapter{

	private CategoryDetailActivity context;
	/**
	 * The whole record is kept only for its brief item, which is sent with every click.
	 */
	private DetailRecord deailData;

	private List<DetailItem> date;
	   
	
	public CategoryGridAdapter_C(CategoryDetailActivity context,DetailRecord date) {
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
		// Only newly inflated rows search the layout for the button. Recycled rows take the holder
		// back from their keyed tag.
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
		// Background mapping: btn_c when only collected, btn_dc when collected and downloaded, and
		// btn_d when only downloaded. An item with neither flag gets the layout's select_btn, so a
		// recycled row does not keep another item's background.
		if(itemData.m_bCollectionStatus==true||itemData.m_bDownloadStatus==true)
		{//如果该article已经下载或收藏，更换背景
			// Inside this branch at least one flag is true, so these three tests cover every
			// remaining combination and one background is always chosen.
			if (itemData.m_bCollectionStatus==true&&itemData.m_bDownloadStatus==false)
				//仅仅是收藏
				adapterItem.btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_c));
			else if (itemData.m_bCollectionStatus==true&&itemData.m_bDownloadStatus==true)
				//既是收藏，又被下载
				adapterItem.btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_dc));
			else if (itemData.m_bCollectionStatus==false&&itemData.m_bDownloadStatus==true)
				adapterItem.btn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_d));

		}		
		else
			adapterItem.btn.setBackgroundResource(R.drawable.select_btn);
		adapterItem.btn.setText(itemData.m_sTitle);
		// A new listener is set on each bind and captures this position's item, so a reused row
		// opens the item it now shows.
		adapterItem.btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent;
				
				// The mode is read at click time. Vertical opens ImageDetailActivity, sliding
				// opens ImageDetailActivity3, and any other value opens ImageDetailActivity2.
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
				// Finishing the detail activity right after starting the reader keeps it from
				// staying beneath the reader.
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
