/*
 * Stores one row per download in a local SQLite table so download progress survives restarts. The
 * nested SQLiteOpenHelper creates the table on first open and drops and recreates it when the
 * version changes. Each public method asks that helper for the writable database and runs one
 * statement, so no call order is needed beyond not using the helper after close. Rows are found by
 * urlpath: lookups, deletes and progress updates all match on it, while inserts do not check it.
 */
package com.Xt.WawaCartoon.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DBHelperofDownload {

    private static final String DATABASE_TABLE_NAME = "download_info";

    private static final String DATABASE_NAME = "download.db";

    private static final int DATABASE_VERSION = 1;

    private static final String TAG = "DBHelper_Download";

    // 表格的字段名
    public static final String KEY_ID = "_id";
    // 记录表头名称
    public static final String DETAIL_ID = "detail_id";

    public static final String FILENAME = "filename";

    public static final String URLPATH = "urlpath";

    public static final String CURSIZE = "curSize";

    public static final String TOTALSIZE = "totalsize";

    public static final String PERCENT = "precent";

    public static final String DESCRIPTION = "description";
    
    public static final String RELEASE_DIR = "release_dir";

    // 创建信息表的SQL
    private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE_NAME
            + " (" + KEY_ID + " integer PRIMARY KEY AUTOINCREMENT, " + DETAIL_ID
            + " char, " + FILENAME + " char, " + URLPATH + " char, " + CURSIZE
            + " integer, " + TOTALSIZE + " integer, " + PERCENT + " char, "
            + DESCRIPTION + " char," + RELEASE_DIR + " char)";

    /**
     * Kept so that every DownLoadInfo built in getInfos receives this same context.
     */
    private final Context mContext;
    private DatabaseHelper mDbHelper;

    /**
     * getWritableDatabase on this helper opens download.db once and reuses the open connection;
     * onCreate runs only when the file has no schema yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /*
         * 创建表格时执行这个方法
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");

            // Any raise of DATABASE_VERSION therefore wipes all stored download rows rather than
            // migrating them.
            db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_NAME);
            onCreate(db);
        }
    }

    public DBHelperofDownload(Context context) {
        this.mContext = context;
        mDbHelper = new DatabaseHelper(mContext);
    }

    /**
     * 数据库关闭
     */
    public void close() {
        mDbHelper.close();
    }

    /**
     * 数据库中是否存在当前的url地址
     * 
     * @param urlstr
     *            : urlpath作为唯一标示符
     * @return 是否存在
     */
    public boolean isHasInfors(String urlstr) {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        // count(*) always yields exactly one row, even with no match, so moveToFirst and getInt(0)
        // are valid; a url with no rows gives 0 and the method returns false.
        String sql = "select count(*) from download_info where urlpath=?";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, new String[] { urlstr });
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    /**
     * 保存下载的具体信息
     */
    public void saveInfos(DownLoadInfo info) {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        // The table has no unique constraint on urlpath, so saving the same url twice creates two
        // rows; isHasInfors can test for an existing row first. The eight placeholders map by
        // position to bindArgs below.
        String sql = "insert into download_info(detail_id,filename,urlpath, cursize,totalsize,precent,description,release_dir) values (?,?,?,?,?,?,?,?)";
        Object[] bindArgs = { info.getId(), info.getName(), info.getUrlpath(),
                info.getCurSize(), info.getSize(), info.getPrecent(), info.getDescription() ,info.getRealeaseDir()};
        mSqLiteDatabase.execSQL(sql, bindArgs);
    }

    /**
     * 得到下载的具体信息
     */
    public List<DownLoadInfo> getInfos() {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        List<DownLoadInfo> list = new ArrayList<DownLoadInfo>();
        String sql = "select detail_id,filename,urlpath, cursize,totalsize,precent,description,release_dir from download_info";
        Cursor cursor = mSqLiteDatabase.rawQuery(sql, null);
        // Column indices 0 to 7 follow the order of the select list, not the table; an empty table
        // yields an empty list.
        while (cursor.moveToNext()) {
            DownLoadInfo info = new DownLoadInfo(mContext);
            info.setId(cursor.getString(0));
            info.setName(cursor.getString(1));
            info.setUrlpath(cursor.getString(2));
            info.setCurSize(cursor.getInt(3));
            info.setSize(cursor.getInt(4));
            // The flag has no column, so every entry loaded here starts with false.
            info.setFlag(false);
            info.setPrecent(cursor.getString(5));
            info.setDescription(cursor.getString(6));
            info.setRealeaseDir(cursor.getString(7));
            list.add(info);
        }
        cursor.close();
        return list;
    }

    /**
     * 清除所有的下载信息
     */
    public void clearInfos() {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        String sql = "delete from download_info";
        mSqLiteDatabase.execSQL(sql);
    }

    /**
     * 删除数据库中的下载信息
     */
    public void deleteInfos(String urlpath) {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        // Removes every row with this url, including any duplicates.
        String sql = "delete from download_info where urlpath = ?";
        Object[] bindArgs = { urlpath };
        mSqLiteDatabase.execSQL(sql, bindArgs);
    }

    /**
     * 更新数据库中的下载信息
     */
    public synchronized void updataInfos(DownLoadInfo info) {
        SQLiteDatabase mSqLiteDatabase = mDbHelper.getWritableDatabase();
        String sql = "update download_info set curSize=?,precent=? where urlpath = ?";
        Object[] bindArgs = { info.getCurSize(), info.getPrecent(), info.getUrlpath() };
        mSqLiteDatabase.execSQL(sql, bindArgs);
    }
}
