/*
 * Stores push notifications as rows of id and content in SQLite through the shared DbHelper,
 * returns only the newest one and clears them all. Every method is synchronized on the single
 * instance, which getNetInstance rebuilds when the helper changes.
 */
package com.Xt.WawaCartoon.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.ArrayList;

/**
 * 推送表(TABLE_WEIGHT_PUSH): 待重发的推送通知 [id, 内容]
 */
public class TablePush {

	private static TablePush m_Instance = null;

	private DataManager.DbHelper m_DbHelper;

	private TablePush(DataManager.DbHelper helper) {
		m_DbHelper = helper;
	}

	public static synchronized TablePush getNetInstance(Context context) {
		DataManager.DbHelper helper = DataManager.DbHelper.getHelper(context);
		if (m_Instance == null || m_Instance.m_DbHelper != helper) {
			m_Instance = new TablePush(helper);
		}
		return m_Instance;
	}

	public synchronized void save(String id, String content) {
		ContentValues values = new ContentValues();
		values.put("push_id", id);
		values.put("content", content);
		// insert never replaces, so each save adds a row with a larger _id, and rows accumulate
		// until deleteAll.
		m_DbHelper.getWritableDatabase().insert(ConstantsUtil.TABLE_WEIGHT_PUSH, null, values);
	}

	/** 最近保存的一条 [id, 内容]; 没有时为 ["", ""] */
	public synchronized ArrayList<String> getAll() {
		ArrayList<String> list = new ArrayList<String>();
		SQLiteDatabase db = m_DbHelper.getReadableDatabase();
		// Sorting by _id descending with a limit of 1 picks the row saved last.
		Cursor c = db.query(ConstantsUtil.TABLE_WEIGHT_PUSH, new String[] { "push_id", "content" }, null, null,
				null, null, "_id DESC", "1");
		try {
			if (c.moveToFirst()) {
				list.add(c.getString(0) == null ? "" : c.getString(0));
				list.add(c.getString(1) == null ? "" : c.getString(1));
			}
		} finally {
			c.close();
		}
		// The list always has two elements, id then content, so callers can read indexes 0 and 1
		// without checks; null columns also become "".
		if (list.size() == 0) {
			list.add("");
			list.add("");
		}
		return list;
	}

	public synchronized void deleteAll() {
		m_DbHelper.getWritableDatabase().delete(ConstantsUtil.TABLE_WEIGHT_PUSH, null, null);
	}
}
