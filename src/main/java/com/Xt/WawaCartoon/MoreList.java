/*
 * Builds the More page once per MainActivity. It inflates the more layout, adds an inner list
 * whose rows come straight from the static LoadingActivity.moreData, and wires up the settings
 * button. Tapping a row opens that entry's url through CommonUtil.openView, while the settings
 * button replaces bodyFram's content with the settings view. The adapter reads moreData on every
 * call, so that list must be non-null before the page is shown, and changes to it only appear once
 * the list is redrawn.
 */
package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.MoreItem;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;

/**
 * "更多"页，单例：LoadingActivity.moreData的应用列表(点击打开其url)和进入设置的按钮。
 */
public class MoreList implements View.OnClickListener {

	private static MoreList moreSelf;
	private MainActivity context;
	private View more;
	private LinearLayout moreLayout;
	private ListView listView;
	private Button settingBtn;

	public static MoreList getIntentMangerMoreLayout(MainActivity mCox) {
		// A new instance is built when the activity differs, so a recreated MainActivity never
		// keeps views inflated with an old context.
		if (moreSelf == null || moreSelf.context != mCox)
			moreSelf = new MoreList(mCox);
		return moreSelf;
	}

	private MoreList(MainActivity cont) {
		context = cont;
		initUI();
	}

	public View toView() {
		return more;
	}

	private void initUI() {
		more = LayoutInflater.from(context).inflate(R.layout.more, null);
		moreLayout = (LinearLayout) more.findViewById(R.id.more_layout);
		settingBtn = (Button) more.findViewById(R.id.btn_setting);
		// Passing moreLayout as parent with attachToRoot false gives the list proper layout
		// params, and addView then attaches it.
		View list = LayoutInflater.from(context).inflate(R.layout.more_list, moreLayout, false);
		moreLayout.addView(list);
		listView = (ListView) list.findViewById(R.id.more_list);
		listView.setAdapter(new MoreAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes moreData directly, matching the adapter, since the list has
				// no header rows.
				MoreItem item = LoadingActivity.moreData.get(position);
				CommonUtil.openView(context, item.url);
			}
		});
		settingBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == settingBtn) {
			// 进入设置，返回键(MainActivity.onKeyDown)和设置页的返回按钮回到本页
			ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_SETTING;
			// Clearing bodyFram first leaves the settings view as its only child.
			context.bodyFram.removeAllViews();
			context.bodyFram.addView(context.setting.toView());
		}
	}

	class MoreAdapter extends BaseAdapter {

		public int getCount() {
			return LoadingActivity.moreData.size();
		}

		public MoreItem getItem(int position) {
			return LoadingActivity.moreData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and only the title text is rebound on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.more_item, null);
			}
			TextView text = (TextView) convertView.findViewById(R.id.more_text);
			text.setText(getItem(position).title);
			return convertView;
		}
	}
}
