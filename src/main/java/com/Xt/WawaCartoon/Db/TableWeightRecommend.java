/*
 * Keeps one row per comic id with the last chapter number recorded, through the shared DbHelper;
 * save overwrites and select reads. getNetInstance rebuilds the instance when the helper changes.
 */
package com.Xt.WawaCartoon.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.util.ConstantsUtil;

/**
 * 推荐权重表(TABLE_WEIGHT_RECOMMEND): 每部漫画已知的最新章节号
 */
public class TableWeightRecommend {

	private static TableWeightRecommend m_Instance = null;

	private DataManager.DbHelper m_DbHelper;

	private TableWeightRecommend(DataManager.DbHelper helper) {
		m_DbHelper = helper;
	}

	public static synchronized TableWeightRecommend getNetInstance(Context context) {
		DataManager.DbHelper helper = DataManager.DbHelper.getHelper(context);
		if (m_Instance == null || m_Instance.m_DbHelper != helper) {
			m_Instance = new TableWeightRecommend(helper);
		}
		return m_Instance;
	}

	/** 保存(或替换)漫画的章节号 */
	public synchronized void save(String comicId, String lastNo) {
		ContentValues values = new ContentValues();
		values.put("comic_id", comicId);
		values.put("last_no", lastNo);
		// comic_id is the primary key, so replace overwrites: saving "12","30" and then "12","31"
		// leaves "31".
		m_DbHelper.getWritableDatabase().replace(ConstantsUtil.TABLE_WEIGHT_RECOMMEND, null, values);
	}

	/** 漫画记下的章节号, 没有返回 null */
	public synchronized String select(String comicId) {
		Cursor c = m_DbHelper.getReadableDatabase().query(ConstantsUtil.TABLE_WEIGHT_RECOMMEND,
				new String[] { "last_no" }, "comic_id=?", new String[] { comicId }, null, null, null);
		try {
			if (c.moveToFirst()) {
				// The stored string is returned as is, which is null if last_no was saved as null;
				// no row also gives null.
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		return null;
	}
}
