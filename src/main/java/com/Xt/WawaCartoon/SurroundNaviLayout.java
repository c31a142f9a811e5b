/*
 * Shows a four-column grid of navigation entries, taken from LoadingActivity.nineData when the
 * page is built. Each cell first shows a default icon, then any image cached locally for its
 * position, and passes the same cache path to AsyncImageLoader with the entry's icon URL. Tapping
 * a cell opens the entry's url and reports its id through DataManager.ReportSurround.
 */
package com.Xt.WawaCartoon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.NineItem;
import com.Xt.WawaCartoon.util.AsyncImageLoader;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * 九宫格导航页面
 * 
 */
public class SurroundNaviLayout {
	private Context context;
	private View view;
	private GridView gridView;

	public SurroundNaviLayout(Context context) {
		this.context = context;
		initUI();
	}

	public View toView() {
		return view;
	}

	private void initUI() {
		view = LayoutInflater.from(context)
				.inflate(R.layout.surr_navi_layout, null);
		gridView = (GridView) view.findViewById(R.id.navi_grid);
		gridView.setNumColumns(4);
		// nineData is read once here, so reassigning that field later does not reach this adapter.
		// A null list becomes an empty grid.
		Adapter adapter = new Adapter(LoadingActivity.nineData);
		gridView.setAdapter(adapter);
	}

	public class Adapter extends BaseAdapter {
		private ArrayList<NineItem> data;

		public Adapter(ArrayList<NineItem> results) {
			data = (results == null ? new ArrayList<NineItem>() : results);
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public NineItem getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item adapterItem = null;
			// New cells are inflated, sized and tagged with an Item holder. Recycled cells reuse
			// that holder, so sizing happens once per cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.surr_grid_item, null);
				adapterItem = new Item();
				adapterItem.img = (ImageView) convertView.findViewById(R.id.img);
				android.view.ViewGroup.LayoutParams para = adapterItem.img
						.getLayoutParams();
				// Icons are 128 pixels square when the screen is wider than 560 pixels, otherwise
				// 96.
				if (MainActivity.screenWidth > 560) {
					para.height = 128;
					para.width = 128;
				} else {
					para.height = 96;
					para.width = 96;
				}

				adapterItem.name = (TextView) convertView
						.findViewById(R.id.name);
				adapterItem.itemLayout = (LinearLayout) convertView
						.findViewById(R.id.iter_layout);
				convertView.setTag(adapterItem);
			} else {
				adapterItem = (Item) convertView.getTag();
			}
			// Reset first, because a recycled cell still shows the image of the position it held
			// before.
			adapterItem.img.setImageResource(R.drawable.navi_icon_default);
			// The cache file is keyed by grid position, not by entry id: position 3 reads
			// dir/nine/3.dm.
			String sLocalImage = CommonUtil.getSuitableDir(context) + "/"
					+ "nine/" + position + ".dm";
			if (FileUtil.FileExist(sLocalImage)) {
				adapterItem.img.setImageDrawable(loadImageFromLocal(sLocalImage));
				// With NET_STATE set, the cached file is deleted right after it is read.
				if (ConstantsUtil.NET_STATE) {
					FileUtil.DeleteFile(sLocalImage);
				}
			}

			adapterItem.name.setText(data.get(position).title);
			AsyncImageLoader.getInstance().loadDrawable(
					data.get(position).iconUrl, sLocalImage, adapterItem.img);
			// The position rides on the view's tag, and the listener reads it back at click time
			// to pick the entry.
			adapterItem.itemLayout.setTag(position);
			adapterItem.itemLayout.setBackgroundColor(context.getResources()
					.getColor(android.R.color.transparent));
			adapterItem.itemLayout
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtil.openView(context,
									data.get((Integer) v.getTag()).url);
							// The report body wraps the entry id, e.g. id 12 gives
							// <JiugonggeId>12</JiugonggeId>.
							String reportContent = "<JiugonggeId>"
									+ data.get((Integer) v.getTag()).id
									+ "</JiugonggeId>";
							DataManager.getInstance(context).ReportSurround(
									reportContent, ConstantsUtil.NINE_REPORT_TYPE);
						}
					});

			return convertView;
		}

		class Item {
			ImageView img;
			TextView name;
			LinearLayout itemLayout;
		}
	}


	/**
	 * Decodes the file into a Drawable and closes the stream afterwards. A missing file only
	 * prints the stack trace, and the close is skipped.
	 */
	private Drawable loadImageFromLocal(String sLocalImage) {
		LogUtil.Log("in loadImageFromLocal:" + sLocalImage);
		InputStream i = null;
		try {
			i = new FileInputStream(sLocalImage);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Drawable d = Drawable.createFromStream(i, "src");
		if (i != null) {
			try {
				i.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return d;
	}
}
