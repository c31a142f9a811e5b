/*
 * Adapts a list of ResultItem search hits to a GridView, one cell per hit with a cover image and a
 * title. Cells are recycled through a holder kept under tag_first. Each bind resets the cover to a
 * placeholder and hands the remote logo and a local cache path to AsyncImageLoader. It also
 * installs a click listener that opens the reader activity chosen by the global read mode, passing
 * the hit's brief and detail items.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.ResultItem;
import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.List;

public class SearchGridAdapter extends BaseAdapter{
	
	/**
	 * Result items to show; getCount, getItem and getView all index into this list as the caller
	 * passed it.
	 */
	private List<ResultItem> date;
	
	private SearchActivity context;
	
	private GridView gridView;
	
	private int width;
	
	public SearchGridAdapter(SearchActivity context, List date, GridView gridView) {
		this.context = context;
		this.gridView = gridView;
		// context is assigned first because getIconWidth reads it.
		this.width = getIconWidth();
		this.date = date;
	}
	
	/**
	 * 根据当前手机分辨率大小设置icon的大小
	 * */
	private int getIconWidth() {
		int width;
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		// Screens narrower than 480 px split the width minus 30 into four; e.g. 320 gives 72.
		// Widths up to 600 px use 96, and wider screens use 120.
		if(dm.widthPixels < 480) {
			width = (dm.widthPixels - 30) / 4;
		} else if(dm.widthPixels <= 600) {
			width = 96;
		} else {
			width = 120;
		}
		return width;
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
		AdapterItem adapterItem = null;
		
		final ResultItem itemData = date.get(position);
		// Only a fresh cell is inflated and sized; a recycled cell brings its holder back from
		// tag_first.
		if(convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.search_item, null);
			adapterItem = new AdapterItem();
			adapterItem.image = (ImageView) convertView.findViewById(R.id.category_img);
			
			ViewGroup.LayoutParams para; 
			para = adapterItem.image.getLayoutParams();
			 // The cover is a quarter of the screen width and 1.25 times as tall; e.g. a 480 px
			 // screen gives 120 by 150.
			 para.width = MainActivity.screenWidth/4; 			 
			 para.height = MainActivity.screenWidth*5/16; 
			 
			 adapterItem.name=(TextView) convertView.findViewById(R.id.category_name);
			 
			 ViewGroup.LayoutParams lpa; 
			 lpa = adapterItem.name.getLayoutParams(); 
			 // The title area is a tenth of the screen height.
			 lpa.height = MainActivity.screenHeight/10; 
			 
			 convertView.setTag(R.id.tag_first, adapterItem);
		} else {
			adapterItem = (AdapterItem) convertView.getTag(R.id.tag_first);
		}

		/** 封面显示*/	
		adapterItem.image.setImageResource(R.drawable.icon_default);
		
		
		// The placeholder set just above stops a recycled cell from showing the previous hit's
		// cover until the loader delivers. The cache path nests the logo under the index id and
		// brief id, e.g. dir/5/12/logo.dm.
		String sLocalImage = CommonUtil.getSuitableDir(context)+"/"+itemData.m_BriefItem.m_iIndexId +"/"+ itemData.m_BriefItem.m_iBriefId + "/logo.dm";
		AsyncImageLoader.getInstance().loadDrawable(itemData.m_BriefItem.m_sLogoUrl, sLocalImage, adapterItem.image);

		adapterItem.name.setText(itemData.m_BriefItem.m_sTitle+" "+itemData.m_DetailItem.m_sTitle);
		

		/**
		 * 点击事件注册 
		 */
		convertView.setTag(R.id.tag_second, position);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent;
				// READ_VERTICAL opens ImageDetailActivity, READ_SILIDING opens
				// ImageDetailActivity3, and any other mode falls back to ImageDetailActivity2.
				if(ConstantsUtil.READ_MOAD == ConstantsUtil.READ_VERTICAL){			
					intent = new Intent(context, ImageDetailActivity.class);
					
				}else if(ConstantsUtil.READ_MOAD == ConstantsUtil.READ_SILIDING){
					
					intent = new Intent(context, ImageDetailActivity3.class);
				}else{
					intent = new Intent(context, ImageDetailActivity2.class);
				}
				Bundle bundle = new Bundle();
				// The reader gets the hit as two serialized extras, "brief_item" and
				// "detail_item".
				bundle.putSerializable("brief_item", itemData.m_BriefItem);
				bundle.putSerializable("detail_item", itemData.m_DetailItem);

				intent.putExtras(bundle);
				context.startActivity(intent);
			}
		});
		notifyDataSetChanged();
		return convertView;
	}
}
