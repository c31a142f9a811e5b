/*
 * Turns a list of BriefItem entries into rows showing a cover thumbnail, title, description and
 * update time. Row views are reused through an AdapterData holder stored as the view tag. Covers
 * come through AsyncImageLoader, which reads a per-item cache file or downloads into it. Tapping a
 * row shows a progress dialog and fetches page 1 of the item's details in ascending order on a
 * worker thread into LoadingActivity.third. The handler then closes the dialog and starts
 * CategoryDetailActivity with the item under the key briefdate.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.UI.XlistView.XListView;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;

import java.util.ArrayList;

/**
 * 二级分类列表(CategoryChild)的行：每行一部漫画。点击后在后台取第一页章节放入LoadingActivity.third，
 * 再打开CategoryDetailActivity。
 */
public class XListAdapter extends BaseAdapter {
	private MyProgressDialog newsdialog;
	private ArrayList<BriefItem> listDate;
	/**
	 * Typed as MainActivity because it is used to inflate rows, build dialogs and start the detail
	 * activity.
	 */
	private MainActivity context;
	private XListView listview;
	private int height;
	private int width;

	public XListAdapter(MainActivity context, ArrayList<BriefItem> listDate, XListView listview) {
		this.context = context;
		this.listDate = listDate;
		this.listview = listview;
		// 缩略图高为屏幕高的1/5，宽为高的4/5
		height = MainActivity.screenHeight / 5;
		// Integer arithmetic, computed once per adapter: with screenHeight 1000, height is 200 and
		// width is 200 * 4 / 5 = 160.
		width = height * 4 / 5;
	}

	public int getCount() {
		return listDate.size();
	}

	public BriefItem getItem(int position) {
		return listDate.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final BriefItem newItem = getItem(position);

		AdapterData adapterData;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.xlist_item, null);
			adapterData = new AdapterData();
			adapterData.layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			adapterData.image = (ImageView) convertView.findViewById(R.id.img_logo);
			adapterData.title = (TextView) convertView.findViewById(R.id.title);
			adapterData.content = (TextView) convertView.findViewById(R.id.content);
			adapterData.upTime = (TextView) convertView.findViewById(R.id.uptime);

			// Sizes are applied only when a row is first inflated; recycled rows keep the sizes
			// set here.
			ViewGroup.LayoutParams para = adapterData.image.getLayoutParams();
			ViewGroup.LayoutParams para_layout = adapterData.layout.getLayoutParams();
			para.height = height;
			para.width = width;
			para_layout.height = height;
			para_layout.width = MainActivity.screenWidth;
			convertView.setTag(adapterData);
		} else {
			adapterData = (AdapterData) convertView.getTag();
		}
		// Resetting to the default icon first keeps a recycled row from showing the previous
		// item's cover while the new one loads.
		adapterData.image.setImageResource(R.drawable.icon_default);
		// 封面本地缓存：<suitable dir>/<indexId>/<briefId>/logo.dm
		String sLocalImage = CommonUtil.getSuitableDir(context) + "/"
				+ newItem.m_iIndexId + "/" + newItem.m_iBriefId + "/logo.dm";
		AsyncImageLoader.getInstance().loadDrawable(newItem.m_sLogoUrl, sLocalImage, adapterData.image);
		adapterData.title.setText(newItem.m_sTitle);
		adapterData.content.setText(newItem.m_sContent);
		adapterData.content.setTextSize(15);
		adapterData.upTime.setText(newItem.m_sUpdateTime);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new dialog is created on every tap and stored in the shared field that the
				// handler later closes.
				newsdialog = new MyProgressDialog(context);
				newsdialog.initDialog(CommonUtil.GetTips());
				// 后台取章节数据，取完后由handler打开详情页
				new Thread(new Runnable() {

					@Override
					public void run() {
						LoadingActivity.third = DataManager.getInstance(context)
								.GetDetailData(newItem, 1, "asc");
						Message msg = new Message();
						msg.obj = newItem;
						// The worker thread does not touch views; it hands the item to the
						// handler, which closes the dialog and starts the activity.
						handler.sendMessage(msg);
					}
				}).start();
			}
		});
		return convertView;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			newsdialog.colseDialog();
			Intent intent = new Intent(context, CategoryDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("briefdate", (BriefItem) msg.obj);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	};

	/**
	 * View holder kept in the row's tag, so the findViewById lookups run once per inflated row.
	 */
	class AdapterData {
		LinearLayout layout;
		ImageView image;
		TextView title;
		TextView content;
		TextView upTime;
	}
}
