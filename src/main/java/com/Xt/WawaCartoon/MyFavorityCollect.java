/*
 * Shows the collected comics in a list that is built once per MainActivity. initUI copies
 * DataManager's collection into listDate and hands that same list to an MListAdapter. upDateUI
 * refreshes the view by clearing and refilling listDate in place, then notifying the adapter.
 */
package com.Xt.WawaCartoon;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailRecord;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.ArrayList;

/**
 * "最爱"中的漫画收藏列表，单例。行由MListAdapter(type 1)生成。
 */
public class MyFavorityCollect {

	private static MyFavorityCollect collectSelf;
	private MainActivity context;
	private View collect;
	private ListView listView;
	private MListAdapter adapter;
	public ArrayList<DetailRecord> listDate;

	public static MyFavorityCollect getFavoriteCollectManager(MainActivity mCox) {
		if (collectSelf == null || collectSelf.context != mCox)
			collectSelf = new MyFavorityCollect(mCox);
		return collectSelf;
	}

	private MyFavorityCollect(MainActivity cont) {
		context = cont;
		initUI();
	}

	public View toView() {
		return collect;
	}

	private void initUI() {
		collect = LayoutInflater.from(context).inflate(R.layout.favorite_collect, null);
		listView = (ListView) collect.findViewById(R.id.collect_list);
		// Copying into a new ArrayList gives the adapter a list owned here, which can be cleared
		// without touching DataManager's data.
		listDate = new ArrayList<DetailRecord>(DataManager.getInstance(context).GetCollection());
		adapter = new MListAdapter(context, listDate, listView, ConstantsUtil.ISCOLLECT);
		listView.setAdapter(adapter);
	}

	/** 重新读取收藏；可在任意线程调用，列表在主线程更新 */
	public void upDateUI() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Clearing and calling addAll keeps the list object the adapter holds; assigning a
				// new list would leave the adapter showing stale rows.
				listDate.clear();
				listDate.addAll(DataManager.getInstance(context).GetCollection());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
