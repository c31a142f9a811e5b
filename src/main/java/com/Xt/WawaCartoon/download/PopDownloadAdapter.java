/*
 * Supplies the text entries of the download popup menu: three actions for unfinished tasks and
 * five for finished ones. The constructor's type picks the set. Any other type leaves the list
 * empty, so the popup shows no rows. Rows reuse convertView and only their text and size are
 * reset.
 */
package com.Xt.WawaCartoon.download;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.Xt.WawaCartoon.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopDownloadAdapter extends BaseAdapter {

	public static final int DOWNLOAD_ING = 0;
	public static final int DOWNLOAD_OVER = 1;
	private Context mContext;
	private List<String> data = new ArrayList<String>();

	private static final String[] downloading = { "重新下载", "任务详情", "删除任务" };
	private static final String[] downloadover = { "重新下载", "打开目录", "任务详情",
			"删除任务", "举报" };

	/**
	 * Arrays.asList returns a fixed-size view backed by the static array, so the list must not be
	 * added to or removed from.
	 */
	public PopDownloadAdapter(Context context, int tType) {
		mContext = context;
		switch (tType) {
		case DOWNLOAD_ING:
			data = Arrays.asList(downloading);
			break;
		case DOWNLOAD_OVER:
			data = Arrays.asList(downloadover);
			break;
		default:
			break;
		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		String value = (String) getItem(position);
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.textview_item, null);
		}
		TextView text = (TextView) view.findViewById(R.id.text_value);
		text.setText(value);
		// The size is reapplied on every call because rows may be reused.
		text.setTextSize(16);
		return view;
	}

}
