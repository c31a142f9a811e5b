/*
 * Writes downloaded game packages into their SQLite table through the shared DbHelper, one row per
 * id.
 */
package com.Xt.WawaCartoon.Db;

import android.content.ContentValues;
import android.content.Context;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.PackageItem;
import com.Xt.WawaCartoon.util.ConstantsUtil;

/**
 * 每日一游下载过的游戏包(TABLE_GAME_PACKAGES)
 */
public class GamePackagesTable {

	private static GamePackagesTable m_Instance = null;

	private DataManager.DbHelper m_DbHelper;

	private GamePackagesTable(DataManager.DbHelper helper) {
		m_DbHelper = helper;
	}

	public static synchronized GamePackagesTable getNetInstance(Context context) {
		DataManager.DbHelper helper = DataManager.DbHelper.getHelper(context);
		// A new instance is made whenever DbHelper.getHelper returns a different helper, so writes
		// always go through the current helper.
		if (m_Instance == null || m_Instance.m_DbHelper != helper) {
			m_Instance = new GamePackagesTable(helper);
		}
		return m_Instance;
	}

	/** 保存(或替换)游戏包 */
	public synchronized void save(PackageItem item) {
		ContentValues values = new ContentValues();
		values.put("id", item.m_iId);
		values.put("package_name", item.m_sPackageName);
		// replace deletes any row with the same primary key id and inserts this one, so saving an
		// id twice keeps the later package name.
		m_DbHelper.getWritableDatabase().replace(ConstantsUtil.TABLE_GAME_PACKAGES, null, values);
	}
}
