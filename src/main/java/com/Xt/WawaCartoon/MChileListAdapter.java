/*
 * Lists the items of one DetailRecord inside FavoriteDetaiActivity. Each row shows the record
 * title with the item title, the update time, and collected and downloaded markers. Tapping a row
 * opens the reader activity chosen by ConstantsUtil.READ_MOAD. The delete button removes the item
 * from the record held by FavoriteDetaiActivity.getIntents(), and for the ISCOLLECT type also
 * removes the collection entry. It then refreshes the detail screen and MainActivity's favorite
 * view, or closes the detail screen once the record has no items left.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.List;

public class MChileListAdapter extends BaseAdapter {
	/**
	 * Refers to the same list object as mainDate.m_lDetailItem, so removals made through that
	 * record change getCount.
	 */
	private List<DetailItem> date;
	private FavoriteDetaiActivity context;
	private DetailRecord mainDate;
	/**
	 * Compared with ConstantsUtil.ISCOLLECT to decide whether deletion also removes the collection
	 * entry and the record from the collect list.
	 */
	private int type=0;
	/**
	 * Position of this record in the favorite collect list; it is removed from there when the
	 * record's last item is deleted.
	 */
	private int index=0;
	public MChileListAdapter(FavoriteDetaiActivity context,
			DetailRecord mainDate,int type,int index) {
		this.context = context;
		this.mainDate = mainDate;
		this.date = mainDate.m_lDetailItem;
		this.type=type;
		this.index=index;
	}

	public int getCount() {
		return date.size();
	}

	public DetailItem getItem(int position) {

		return date.get(position);
	}

	public long getItemId(int position) {

		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DetailItem newItem = getItem(position);

		AdapterData adapterData;
		// Views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.favorite_detail_adapter, null);
			adapterData = new AdapterData();
			
			adapterData.downloadImg=(ImageView) convertView.findViewById(R.id.download_img);
			adapterData.collecImg=(ImageView) convertView.findViewById(R.id.collect_img);
			adapterData.title = (TextView) convertView.findViewById(R.id.title);
			adapterData.upTime = (TextView) convertView.findViewById(R.id.uptime);
			adapterData.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			convertView.setTag(adapterData);
		} else {
			adapterData = (AdapterData) convertView.getTag();
		}
		// 设置一些状态

		adapterData.title.setText(mainDate.m_BriefItem.m_sTitle+" "+newItem.m_sTitle);
		adapterData.upTime.setText(newItem.m_sUpdateTime);
		
		// INVISIBLE rather than GONE keeps the icon's space, so rows stay aligned.
		if (newItem.m_bCollectionStatus) {
			adapterData.collecImg.setVisibility(View.VISIBLE);
		} else {
			adapterData.collecImg.setVisibility(View.INVISIBLE);
		}
		if (newItem.m_bDownloadStatus) {
			adapterData.downloadImg.setVisibility(View.VISIBLE);
		} else {
			adapterData.downloadImg.setVisibility(View.INVISIBLE);;
		}
		adapterData.deleteBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (type==ConstantsUtil.ISCOLLECT) {
					// The item is taken at the position captured when this row was bound, from the
					// list held by FavoriteDetaiActivity.getIntents().
					DataManager.getInstance(context).RemoveCollection(FavoriteDetaiActivity.getIntents().item.m_BriefItem, FavoriteDetaiActivity.getIntents().item.m_lDetailItem.get(position) );
				}
				FavoriteDetaiActivity.getIntents().item.m_lDetailItem.remove(position);
				// If items remain, both screens refresh. If none remain, the record at index is
				// dropped from the collect list (only for the collect type with a non-empty list),
				// then the favorite view refreshes and the detail screen closes.
				if (FavoriteDetaiActivity.getIntents().item.m_lDetailItem.size()>0) {
					FavoriteDetaiActivity.getIntents().updateUI();
					MainActivity.getInstance().favorite.upDateUI();
				}else {
					if (type==ConstantsUtil.ISCOLLECT&&
							MainActivity.getInstance().favorite.collectLayout.listDate!=null&&
							!MainActivity.getInstance().favorite.collectLayout.listDate.isEmpty()) {
						MainActivity.getInstance().favorite.collectLayout.listDate.remove(index);
					}
					MainActivity.getInstance().favorite.upDateUI();
					FavoriteDetaiActivity.getIntents().finish();
				}
			}
		});
		
		convertView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
					Intent i;
					// Any mode other than vertical or sliding opens ImageDetailActivity2.
					if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_VERTICAL) {
						i = new Intent(context,ImageDetailActivity.class);
					}else 
						if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_SILIDING) {
							i = new Intent(context,ImageDetailActivity3.class);
							} 
						else {
						i = new Intent(context,ImageDetailActivity2.class);
					}
					// Both objects travel as Serializable extras under the keys "brief_item" and
					// "detail_item".
					Bundle bundle = new Bundle();
					bundle.putSerializable("brief_item", mainDate.m_BriefItem);
					bundle.putSerializable("detail_item", newItem);
					i.putExtras(bundle);
					context.startActivity(i);
				
			}});
		return convertView;
	}

	/**
	 * Holder caching the row's child views so that getView does not repeat findViewById on
	 * recycled rows.
	 */
	class AdapterData {
		ImageView downloadImg;
		ImageView collecImg;
		TextView title;
		TextView upTime;
		Button deleteBtn;

	}
}
