/*
 * Adapter for DetailRecord rows in MainActivity, sized from the screen. The logo is 1/5 of
 * screenHeight tall and 4/5 of that wide: for a 1280 px screen, 256 tall and 204 wide. Logos load
 * through AsyncImageLoader with a per-record local file path. A click shows a progress dialog,
 * fetches detail data on a new thread into LoadingActivity.third, then calls jump, which closes
 * the dialog and may open a screen. getImage and read provide a plain HTTP download into a byte
 * array.
 */
package com.Xt.WawaCartoon;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Row adapter for DetailRecord lists in MainActivity. After a click loads detail data, type 0
 * opens FavoriteDetaiActivity and type 1 opens CategoryDetailActivity. Other types open nothing.
 */
public class MListAdapter extends BaseAdapter {
	/**
	 * Replaced on each click; jump closes the dialog created most recently.
	 */
	public MyProgressDialog newsdialog;
	private ArrayList<DetailRecord> listDate;
	private MainActivity context;
	private int height;
	private int width;
	private int type = 0;
	private ListView listview;

	public MListAdapter(MainActivity context, ArrayList<DetailRecord> listDate,
			ListView listview, int type) {
		this.context = context;
		this.listDate = listDate;
		this.listview = listview;
		// Computed once here from MainActivity.screenHeight, so that value must be set before
		// construction.
		height = MainActivity.screenHeight / 5;
		width = height * 4 / 5;
		this.type = type;
	}

	/**
	 * Below 480 px wide it returns a quarter of (width − 30): 320 px gives 72. From 480 to 600 px
	 * it returns 96, and above that 120.
	 */
	private int getIconWidth() {

		DisplayMetrics dm = context.getApplicationContext().getResources()
				.getDisplayMetrics();
		return dm.widthPixels < 480 ? (dm.widthPixels - 30) / 4
				: dm.widthPixels <= 600 ? 96 : 120;
	}

	public int getCount() {
		return listDate.size();
	}

	public DetailRecord getItem(int position) {

		return listDate.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final DetailRecord newItem = getItem(position);

		AdapterData adapterData;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.xlist_item, null);
			adapterData = new AdapterData();
			adapterData.layout = (LinearLayout) convertView
					.findViewById(R.id.item_layout);
			adapterData.image = (ImageView) convertView
					.findViewById(R.id.img_logo);
			adapterData.title = (TextView) convertView.findViewById(R.id.title);
			adapterData.content = (TextView) convertView
					.findViewById(R.id.content);
			adapterData.upTime = (TextView) convertView
					.findViewById(R.id.uptime);

			// Sizes are applied only to newly inflated views; recycled views already carry them.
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
		// The default icon is reset before the async load so a recycled row does not show the
		// previous row's logo.
		adapterData.image.setImageResource(R.drawable.icon_default);
		// Local cache path: the suitable directory, then the index id, then the brief id, then
		// logo.dm.
		String sLocalImage = CommonUtil.getSuitableDir(context) + "/"
				+ newItem.m_BriefItem.m_iIndexId + "/"
				+ newItem.m_BriefItem.m_iBriefId + "/logo.dm";
		AsyncImageLoader.getInstance().loadDrawable(
				newItem.m_BriefItem.m_sLogoUrl, sLocalImage, adapterData.image);
		LogUtil.Log("MListAdapter getView:" + position);
		adapterData.title.setText(newItem.m_BriefItem.m_sTitle);
		adapterData.content.setText(newItem.m_BriefItem.m_sContent);
		adapterData.content.setTextSize(15);
		adapterData.upTime.setText(newItem.m_BriefItem.m_sUpdateTime);
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsdialog = new MyProgressDialog(context);
				newsdialog.initDialog(" ");
				new Thread(new Runnable() {

					@Override
					public void run() {

						// Called with arguments 1 and "asc". The result goes into a static field
						// for the next screen, and jump then runs on this same worker thread.
						LoadingActivity.third = DataManager.getInstance(context)
								.GetDetailData(newItem.m_BriefItem, 1, "asc");

						jump(newItem, position);
					}
				}).start();
			}
		});
		return convertView;
	}

	/**
	 * ISHISTORY passes the whole record, the type and the position (which MChileListAdapter
	 * receives as index). ISCOLLECT passes only the brief item. Any other type just closes the
	 * dialog.
	 */
	void jump(DetailRecord newItem, int position) {
		newsdialog.colseDialog();
		if (type == ConstantsUtil.ISHISTORY) {
			Intent intent = new Intent(context, FavoriteDetaiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("favoritedate", newItem);
			bundle.putInt("type", type);
			bundle.putInt("index", position);
			intent.putExtras(bundle);
			context.startActivity(intent);
		} else if (type == ConstantsUtil.ISCOLLECT) {
			Intent intent = new Intent(context, CategoryDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("briefdate", newItem.m_BriefItem);
			intent.putExtras(bundle);
			context.startActivity(intent);
		}
	}

	/**
	 * Returns null unless the response code is 200. It uses a 6-second connect timeout and sets no
	 * read timeout. The connection is disconnected in both cases, and exceptions reach the caller.
	 */
	public byte[] getImage(String queryString) throws Exception {
		byte[] by = null;
		URL url = new URL(queryString);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(6 * 1000);
		if (conn.getResponseCode() == 200) {
			InputStream in = conn.getInputStream();
			by = read(in);
			in.close();
		}
		conn.disconnect();

		return by;
	}

	public byte[] read(InputStream in) throws Exception {

		ByteArrayOutputStream byttout = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int length = -1;

		// Copies 1 KB chunks until read returns -1; the input stream is not closed here, and
		// getImage closes it.
		while ((length = in.read(buffer)) != -1) {
			byttout.write(buffer, 0, length);

		}
		byttout.close();
		buffer.clone();
		return byttout.toByteArray();// 把数据变成二进制数组
	}

	class AdapterData {
		LinearLayout layout;
		ImageView image;
		TextView title;
		TextView content;
		TextView upTime;
	}
}
