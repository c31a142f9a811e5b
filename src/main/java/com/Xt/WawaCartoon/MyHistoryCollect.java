/*
 * Shows the reading history in a list that is built once per MainActivity. initUI copies
 * DataManager's history into listDate, which the MListAdapter shares. upDateUI refills that same
 * list on the UI thread and then notifies the adapter, so the rows follow the latest history.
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
 * "最爱"中的阅读历史列表，单例。行由MListAdapter(type 0)生成。
 */
public class MyHistoryCollect {

	private static MyHistoryCollect historySelf;
	private MainActivity context;
	private View history;
	private ListView listView;
	private MListAdapter adapter;
	private ArrayList<DetailRecord> listDate;

	public static MyHistoryCollect getFavoriteHistoryManager(MainActivity mCox) {
		// Rebuilt when the activity changes, so the views and adapter never outlive the
		// MainActivity that inflated them.
		if (historySelf == null || historySelf.context != mCox)
			historySelf = new MyHistoryCollect(mCox);
		return historySelf;
	}

	private MyHistoryCollect(MainActivity cont) {
		context = cont;
		initUI();
	}

	public View toView() {
		return history;
	}

	private void initUI() {
		history = LayoutInflater.from(context).inflate(R.layout.history_collect, null);
		listView = (ListView) history.findViewById(R.id.collect_list);
		// A fresh ArrayList is owned by this class, so later clears leave DataManager's own
		// history untouched.
		listDate = new ArrayList<DetailRecord>(DataManager.getInstance(context).GetHistory());
		adapter = new MListAdapter(context, listDate, listView, ConstantsUtil.ISHISTORY);
		listView.setAdapter(adapter);
	}

	/** 重新读取历史；可在任意线程调用，列表在主线程更新 */
	public void upDateUI() {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Refilling in place matters because the adapter keeps a reference to this exact
				// list.
				listDate.clear();
				listDate.addAll(DataManager.getInstance(context).GetHistory());
				adapter.notifyDataSetChanged();
			}
		});
	}
}
