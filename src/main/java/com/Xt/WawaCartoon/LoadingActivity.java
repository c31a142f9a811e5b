/*
 * Splash screen that loads the app's shared data on a background thread, then opens MainActivity
 * and closes itself. The thread creates the storage directory, asks GameDataManager for template
 * data and restores the saved user info and saved string from serialized local files. When the
 * network is up it fetches the recommend, nine, more and category data through DataManager and
 * caches each non-null list to a file; offline it reloads those same cache files instead. Results
 * go into public static fields that other screens read, and each list ends up non-null, empty if
 * nothing loaded. On the UI thread, addCartoon meanwhile copies a bundled raw file to external
 * storage while a preference flag is still unset.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.view.WindowManager;

import com.Xt.WawaCartoon.Ad.GameDataManager;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.GameItem;
import com.Xt.WawaCartoon.Model.MoreItem;
import com.Xt.WawaCartoon.Model.NineItem;
import com.Xt.WawaCartoon.Model.RecommendItem;
import com.Xt.WawaCartoon.Model.ThirdClassify;
import com.Xt.WawaCartoon.Model.UserInfo;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends Activity {
	/**
	 * Set in onCreate; the loader thread and GetLoadingActivity read it.
	 */
	public static LoadingActivity m_Activity = null;
	/**
	 * The four list fields below are assigned by the loader thread before MainActivity is started,
	 * and are non-null by then.
	 */
	public static ArrayList<NineItem> nineData=null;
	public static ArrayList<GameItem> gameData=null;
	public static ArrayList<MoreItem> moreData=null;
	public static ArrayList<String> categoryList=null;
	/**
	 * Written by MListAdapter's click handler with the detail data fetched for the tapped record.
	 */
	public static ThirdClassify third;
	/**
	 * Starts as a fresh instance and is replaced only when userinfo.data holds a serialized
	 * object.
	 */
	public static UserInfo USERINFO=new UserInfo();
	/**
	 * Stays empty unless pwd.data holds a serialized String.
	 */
	public static String pwdt="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow()
		.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.loading);
		m_Activity = this;
		// Held in a final local so the thread can read the device id that is passed to
		// GetCategoryList.
		final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		// File and network I/O run here rather than on the UI thread; this thread also calls
		// startActivity and finish once loading is done.
		new Thread() {

			@Override
			public void run() {
				super.run();
				// The directory is made only when external storage exists; its path is the SD
				// root, then the base_dir string, then XTDM_DIR.
				if (FileUtil.ExistSDCard()) {
					String sXtdm = FileUtil.getSDPath()
							+ m_Activity.getResources().getString(
									R.string.base_dir) + ConstantsUtil.XTDM_DIR;
					File destDir = new File(sXtdm);
					if (!destDir.exists()) {
						destDir.mkdirs();
					}
				}
				GameDataManager.getInstance(LoadingActivity.this).RequestTemplateData();
				// A null result means the file is absent, so the default UserInfo is kept.
				byte[] bytesUSERINFO = (byte[]) FileUtils.readSerial2Local(
						LoadingActivity.this, "userinfo.data");
				if (bytesUSERINFO != null) {
					USERINFO = (UserInfo) FileUtils
							.unSerializableObject(bytesUSERINFO);
				}
				byte[] bytespwdt = (byte[]) FileUtils.readSerial2Local(
						LoadingActivity.this, "pwd.data");
				if (bytespwdt != null) {
					pwdt = (String) FileUtils
							.unSerializableObject(bytespwdt);
				}
				if(NetUtil.isNetAvailable(LoadingActivity.this)){
					// This file is cast straight to Integer, not to byte[] like the others. When
					// it is missing, reading mode falls back to vertical, which MChileListAdapter
					// uses to pick the reader activity.
					Integer mode = (Integer) FileUtils.readSerial2Local(LoadingActivity.this, "data.data");
					if (mode != null) {
						ConstantsUtil.READ_MOAD = mode;
					}else{
						ConstantsUtil.READ_MOAD = ConstantsUtil.READ_VERTICAL;
					}
					Integer resolution = (Integer) FileUtils.readSerial2Local(LoadingActivity.this, "resolution.data");
					// A missing or zero value keeps whatever RESOLUTION already holds.
					if (resolution != null &&resolution!=0) {
						ConstantsUtil.RESOLUTION = resolution;
					}
					// The return value is not kept here; the offline branch supplies DataManager
					// with recommend data through setRecommend instead.
					DataManager.getInstance(m_Activity).GetRecommendData(DataManager.getInstance(m_Activity).GetWeightIds());
					nineData=DataManager.getInstance(m_Activity).GetNineData();
					moreData=DataManager.getInstance(m_Activity).GetMoreData();
					categoryList=DataManager.getInstance(m_Activity).GetCategoryList(tm.getDeviceId(),CommonUtil.readManifestMetaData(LoadingActivity.this,ConstantsUtil.WAWA_CHANNEL_ID));
					// A null list becomes empty and the cache file is not rewritten, so an earlier
					// cache survives for a later offline start.
					if (nineData==null) {
						nineData=new ArrayList<NineItem>();
					}else {
						FileUtils.saveSerial2Local(LoadingActivity.this,
								FileUtils.serializableObject(nineData),
								"ninecache.data");
					}
					if (moreData==null) {
						moreData=new ArrayList<MoreItem>();
					}else {
						FileUtils.saveSerial2Local(LoadingActivity.this,
								FileUtils.serializableObject(moreData),
								"morecache.data");
					}
					if (categoryList==null) {
						categoryList=new ArrayList<String>();
					}else {
						// This file name must match the offline read below character for
						// character.
						FileUtils.saveSerial2Local(LoadingActivity.this,
								FileUtils.serializableObject(categoryList),
								"categorylsistcache.data");
					}
				}else {
					// Only this branch touches NET_STATE; the online branch leaves it as it was.
					ConstantsUtil.NET_STATE =false;
					byte[] bytes = (byte[]) FileUtils.readSerial2Local(m_Activity,"imgcache.data");
					if (bytes != null) {
						@SuppressWarnings("unchecked")
						List<RecommendItem> m_lRecommend = (List<RecommendItem>) FileUtils.unSerializableObject(bytes);
						DataManager.getInstance(m_Activity).setRecommend(m_lRecommend);
					}
					byte[] bytes1 = (byte[]) FileUtils.readSerial2Local(m_Activity,"ninecache.data");
					if (bytes1 != null) {
						 nineData = (ArrayList<NineItem>) FileUtils.unSerializableObject(bytes1);
					}
					byte[] bytes3 = (byte[]) FileUtils.readSerial2Local(m_Activity,"morecache.data");
					if (bytes3 != null) {
						 moreData = (ArrayList<MoreItem>) FileUtils.unSerializableObject(bytes3);
					}
					byte[] bytes4 = (byte[]) FileUtils.readSerial2Local(m_Activity,"categorylsistcache.data");
					if (bytes4 != null) {
						 categoryList = (ArrayList<String>) FileUtils.unSerializableObject(bytes4);
					}
					// Any missing cache file still leaves an empty list, so readers never see
					// null.
					if (nineData==null) {
						nineData=new ArrayList<NineItem>();
					}
					if (moreData==null) {
						moreData=new ArrayList<MoreItem>();
					}
					if (categoryList==null) {
						categoryList=new ArrayList<String>();
					}
				}
				// MainActivity starts only after both branches finish; finish removes the splash
				// from the back stack.
				Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		}.start();
		// Runs on the UI thread at the same time as the loader thread.
		addCartoon();
	}
	
	public static LoadingActivity GetLoadingActivity() {
		return m_Activity;
	}
	
	@Override  
	public void onConfigurationChanged(Configuration newConfig) { 
		try{
			super.onConfigurationChanged(newConfig); 
			if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			}else  if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){ 
			} 
		}catch(Exception e){

		}
	} 
	/**
	 * The flag reads as 0 when the key is absent, which triggers the copy; it is then set to 30 so
	 * later launches skip it. The flag is written even if the copy failed, because addTempCartoon
	 * catches its own exceptions.
	 */
	public void addCartoon() {
		SharedPreferences share = super.getSharedPreferences("addTempCartoon", 0);
		int flag = share.getInt("flag", 0);
		if (flag == 0) {
			this.addTempCartoon();
			SharedPreferences.Editor edit = share.edit();
			edit.putInt("flag", 30);
			edit.commit();
		}
	}
	
	 /**
	  * Copies R.raw.temp to <external storage>/<base_dir>/xtdm/temp.xtdm, but only if that file
	  * does not exist yet; errors are printed and the streams are closed in finally.
	  */
	 public void addTempCartoon() {
	      String fileDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" +this.getResources().getString(
							R.string.base_dir)+"/xtdm";
		 String fileName = "temp.xtdm";
	      String filePath =fileDirPath +"/"+fileName;
	      InputStream ins = null;
	      FileOutputStream fos = null;
	      try {
	         File dir = new File(fileDirPath);
	         if (!dir.exists()) {
	            if (dir.mkdirs()) {
	               System.out.println("已经创建文件存储目录");
	            } else {
	               System.out.println("创建目录失败");
	            }
	         }
	         File file = new File(filePath);
	         if (!file.exists()) {
	            System.out.println("要打开的文件不存在");
	            ins = getResources().openRawResource(R.raw.temp);// 通过raw得到数据资源
	            System.out.println("开始读入");
	            fos = new FileOutputStream(file);
	            System.out.println("开始写出");
	            byte[] buffer = new byte[8192];
	            int count = 0;// 循环写出
	            // read returns -1 at end of stream, which the > 0 test stops on.
	            while ((count = ins.read(buffer)) > 0) {
	               fos.write(buffer, 0, count);
	            }
	            System.out.println("已经创建该文件");
	         }
	      } catch (Exception e) {
	         e.printStackTrace();
	      } finally {
	         try {
	            // Each stream is null-checked because it stays unopened when the file already
	            // existed or an earlier step threw.
	            if (fos != null) fos.close();// 关闭流
	            if (ins != null) ins.close();
	         } catch (Exception e) {
	         }
	      }
	   }
}
