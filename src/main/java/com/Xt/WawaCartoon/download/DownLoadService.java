/*
 * A bound service that keeps static lists of download records and of the worker threads that run
 * them, loaded from the database when a client binds. Each worker's thread name is its record's
 * url path, and pause, going, reDownload and removeDownload use that name to find a record's
 * worker. A worker runs DownLoadInfo.download and turns each progress report into a broadcast.
 * When a task finishes, the worker unzips the archive, reports the download to the server, reads
 * picture.xml from the archive, renames the pictures and marks the collection record as
 * downloaded. onBind must run before the static methods, because it sets service, context and db.
 */
package com.Xt.WawaCartoon.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.NetUtil;
import com.Xt.WawaCartoon.util.NetUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class DownLoadService extends Service {
	private MyBinder myBinder = new MyBinder();
	/**
	 * Worker threads keyed by thread name, which is the url path; pause, going and reDownload look
	 * entries up by that name.
	 */
	private static ArrayList<Downloading> threads = new ArrayList<Downloading>();
	/**
	 * The download records shown in the list; list lookups and remove rely on DownLoadInfo.equals,
	 * which compares url paths.
	 */
	private static ArrayList<DownLoadInfo> dli = new ArrayList<DownLoadInfo>();
	private static DBHelperofDownload db;
	public static DownLoadService service;
	private static Context context;
	/**
	 * Shared by all workers: it allows one timeout toast and restart, and any later normal
	 * progress report sets it back.
	 */
	static boolean flag = true;

	@Override
	public IBinder onBind(Intent intent) {
		// Sets the static service, context and db that the static methods below depend on, then
		// reloads the list from the database.
		service = this;
		context = MainActivity.getInstance();
		db = MainActivity.getDBofDownload();
		initDli();
		return myBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public static void AddDownloadTask(final Context mContext, BriefItem aBriefItem, DetailItem aDetailItem){
		// A missing or empty zip url means there is nothing to download, so no task is added.
		if(aDetailItem.m_sZipUrl == null || aDetailItem.m_sZipUrl.equals("")) return;
		
		// The archive is later unzipped into a folder built from the index id and brief id under
		// the app's storage dir.
		String sReleaseDir = CommonUtil.getSuitableDir(mContext)+"/"+aDetailItem.m_iIndexId+"/"+aDetailItem.m_iBriefId;
		String sName = aBriefItem.m_sTitle+" "+aDetailItem.m_sTitle;
		String sUrl = aDetailItem.m_sZipUrl;
		final DownLoadInfo info;
		// A url already in the list is restarted from scratch; a new url is queued and started at
		// once.
		if (isHashInfo(aDetailItem.m_sZipUrl)) {
			info = new DownLoadInfo(mContext, sUrl, sName,sReleaseDir,aDetailItem.m_iDetailId+"");
			service.reDownload(info);
		}else{//没加入队列则加入队列，更新
			info = new DownLoadInfo(mContext, sUrl, sName,sReleaseDir,aDetailItem.m_iDetailId+"");
			addDownLoadInfo(mContext,info);
		}
	}
	

	public static void initDli() {
		// Rebuilds the record list from the database, giving each record a worker.
		dli.clear(); // 清空下载列表
		dli.addAll(db.getInfos());
		Iterator iterator = dli.iterator();
		while (iterator.hasNext()) {
			DownLoadInfo tmp = (DownLoadInfo) iterator.next();
			Downloading th = new Downloading(context, tmp);
			// Stored workers start paused and are not started here; going() later replaces one
			// with a running worker.
			th.puase(false);
			threads.add(th);
		}
	}

	public static void addDownLoadInfo(Context context, DownLoadInfo info) {
		// With no network nothing is queued, and every existing task is paused.
		if (!NetUtils.isNetWorking(context)) {
			Toast.makeText(context, "无法进行下载,请检查您的网络!", Toast.LENGTH_LONG).show();
			pauseAll();
			return;
		}
		Toast.makeText(context, "已加入下载列表，请到\"下载管理\"查看", Toast.LENGTH_LONG).show();
		newDownloadTask(info);
	}

	private static void newDownloadTask(DownLoadInfo info) {
		dli.add(info);
		Downloading th = new Downloading(context, info);
		threads.add(th);
		th.start();
	}

	// 判断是否允许超过正常数量的任务开始
	public static boolean checkTaskNum(Context context) {
		boolean is_start = false;
		int maxNum = context.getSharedPreferences("Task_num",
				Context.MODE_PRIVATE).getInt("task_num", 3);
		int unFinishNum = 0;
		for (DownLoadInfo down_info : dli) {
			if (!DownloadAdapter.isFinish(down_info)) {
				unFinishNum += 1;
			}
		}
		if (unFinishNum < maxNum)
			is_start = true;
		return is_start;
	}

	public void removeDownload(DownLoadInfo info) {
		// Pausing first stops the worker's transfer before its record is removed from the list,
		// the database and the worker list.
		pause(info);
		dli.remove(info);
		db.deleteInfos(info.getUrlpath());
		ArrayList<Downloading> newth = new ArrayList<Downloading>();
		// 刷新线程池，清除掉要移除的线程
		for (Downloading tmp : threads) {
			if (!info.getUrlpath().equals(tmp.getName())) {
				newth.add(tmp);
			}
		}
		threads.clear();
		threads.addAll(newth);
		// The broadcast copy carries isDelete = true, which tells the receiver to drop the entry.
		info.isDelete = true;
		updataView(info);
	}

	// 重新下载，同步方法
	public synchronized void reDownload(DownLoadInfo info) {
		boolean is_start = checkTaskNum(context);
		if (is_start) {
			pause(info);
			db.deleteInfos(info.getUrlpath());
			DownLoadInfo new_info = new DownLoadInfo(context, info.getUrlpath(),
					info.getDescription(),info.getRealeaseDir(),info.getId());
			db.updataInfos(new_info);
			dli.remove(info);
			dli.add(new_info);
			Downloading th = new Downloading(context, new_info);
			ArrayList<Downloading> newth = new ArrayList<Downloading>();
			// 刷新线程池，清除掉要移除的线程
			for (Downloading tmp : threads) {
				if (!info.getUrlpath().equals(tmp.getName())) {
					newth.add(tmp);
				}
			}
			threads.clear();
			threads.addAll(newth);
			try {
				// Waits half a second after telling the old worker to pause before starting the
				// new one on the same url.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			threads.add(th);
			th.start();
			updataView(new_info);
			Toast.makeText(context, "任务已重新进行下载!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context,
					"太多的下载内容会导致浏览速度变慢，请在至少一个下载任务完成后再进行下载!",
					Toast.LENGTH_SHORT).show();
		}
	}

	public synchronized void pause(DownLoadInfo info) {
		for (Downloading tmp : threads) {
			if (info.getUrlpath().equals(tmp.getName())) {
				// Passing false pauses; only the first worker with a matching name is affected.
				tmp.puase(false);
				return;
			}
		}
	}

	// 重新开始时，将线程池中的旧对象移除，新开启一个线程加入池中。
	public synchronized void going(DownLoadInfo info) {
		for (Downloading tmp : threads) {
			if (info.getUrlpath().equals(tmp.getName())) {
				// Returning right after removing keeps the for-each from going on over a changed
				// list.
				threads.remove(tmp);
				Downloading th = new Downloading(context,
						tmp.getDownLoadInfo());
				// The new worker reuses the same record, so download() seeks to the saved curSize
				// and resumes there.
				th.puase(true);
				threads.add(th);
				th.start();
				return;
			}
		}
	}

	public static void updataView(DownLoadInfo info) {
		Intent intent = new Intent(ConstantsUtil.DOWLOAD_RECEIVER_INTENT_FILTER);
		// The record goes as a Parcelable extra, so receivers get only the fields that
		// writeToParcel sends.
		intent.putExtra("info", info);
		context.sendBroadcast(intent);
	}

	public static void clearInfos() {
		pauseAll();
		dli.clear();
		db.clearInfos();
		threads.clear();
	}

	public static void pauseAll() {
		Iterator iterator = dli.iterator();
		while (iterator.hasNext()) {
			service.pause((DownLoadInfo) iterator.next());
		}
	}

	public ArrayList<DownLoadInfo> getDownloadInfos() {
		ArrayList<DownLoadInfo> resu = new ArrayList<DownLoadInfo>();
		for (DownLoadInfo downLoadInfo : dli) {
			// Keeps unfinished tasks and finished ones whose file still exists. A finished task
			// with a missing file is deleted from the database but stays in the list.
			if ((DownloadAdapter.isFinish(downLoadInfo) && new File(DownLoadInfo.savepath
					+ "/" + downLoadInfo.getName()).exists())
					|| !DownloadAdapter.isFinish(downLoadInfo)) {
				resu.add(downLoadInfo);// 已完成且文件存在，或者尚未完成的任务
			}else{
				db.deleteInfos(downLoadInfo.getUrlpath());//已完成但文件不存在的任务从数据库中删去
			}
		}
		return resu;
	}

	/**
	 * True only if sName resolves to a path strictly inside sFolder. For example, "../x" points
	 * outside, and a name that resolves to the folder itself also fails. A null name or an IO
	 * error gives false.
	 */
	private static boolean isInFolder(String sFolder, String sName) {
		if (sName == null)
			return false;
		try {
			File base = new File(sFolder);
			String basePath = base.getCanonicalPath();
			String path = new File(base, sName).getCanonicalPath();
			return path.startsWith(basePath + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Synchronized on the class; matches by url path alone.
	 */
	public synchronized static boolean isHashInfo(String url) {
		for (DownLoadInfo info : dli) {
			if (url.equals(info.getUrlpath()))
				return true;
		}
		return false;
	}

	/**
	 * One thread per download record. The listener it passes to download() drives the completion
	 * steps.
	 */
	static class Downloading extends Thread {

		public Context getContext() {
			return context;
		}

		Context context;
		DownLoadInfo downLoadInfo;

		public Downloading(Context context, DownLoadInfo downLoadInfo) {
			super();
			this.context = context;
			this.downLoadInfo = downLoadInfo;
			// The thread name becomes the lookup key that the service uses to find this worker.
			this.setName(downLoadInfo.getUrlpath());
		}

		@Override
		public void run() {
			try {
				downLoadInfo
						.download(new DownLoadInfo.DownloadProgressListener() {
							@Override
							public void onDownloadSize(int curSize) {
								// Only the first timeout while flag is true shows a toast and
								// restarts the task; later ones are ignored until a normal report
								// sets flag back to true.
								if (curSize == DownLoadInfo.TIME_OUT
										&& flag == true) {
									flag = false;
									// The worker thread has no Looper, so the toast is shown on the main one.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(context, "连接超时，请检查您的网络!",
													Toast.LENGTH_LONG).show();
										}
									});
									DownLoadService.service
											.reDownload(downLoadInfo);
								} else {
									flag = true;
									// Every report that is not a timeout is broadcast, including
									// the final one.
									DownLoadService.updataView(downLoadInfo);
									if (DownloadAdapter.isFinish(downLoadInfo)) 
									{
										FileUtil.Unzip(downLoadInfo.getAppPath(),downLoadInfo.getRealeaseDir());
										// The archive is expected to contain a folder named after
										// the record id, holding picture.xml.
										String sFileXml = downLoadInfo.getRealeaseDir()+"/"+downLoadInfo.getId()+"/picture.xml";
										
				        				//服务器 报告已下载文件
				        				if(NetUtil.isNetAvailable(context))
				        				{
					    		        		String sUrl = ConstantsUtil.SERVER_REPORT_DOWNLOADZIP;
											    String sPostData = CommonUtil.getRequestParam(context);
											    String sKey = "</Request>";
											    String sReplace = "<Id>"+downLoadInfo.getId()+"</Id><Type>0</Type></Request>";
											    // Inserts the id and type just before the closing
											    // tag, e.g. "...</Request>" becomes
											    // "...<Id>42</Id><Type>0</Type></Request>".
											    sPostData = sPostData.replace(sKey, sReplace);
											    NetUtil.Post(context, sUrl, sPostData.getBytes());
				        				}
				        								
				        				//解析zip中xml
				        				if(FileUtil.FileExist(sFileXml))
				        				{
				        					String sXml = FileUtil.ReadFile(sFileXml);
				        					if(sXml != null && !sXml.equals("")){
				        						Map<String,Object> map = DataManager.getInstance(context).ParserZipXml(sXml);
				        						if(map != null)
				        						{
				        							BriefItem briefItem = (BriefItem)map.get("brief_item");
				        							DetailItem detailItem = (DetailItem)map.get("detail_item");
				        							if(briefItem != null && detailItem != null){
				        								briefItem.Show();
				        								detailItem.Show();
				        								
				        								//把图片移动到指定文件夹
				        								int iCount = detailItem.m_lPictures.size();
				        								for(int i=0; i<iCount; i++)
				        								{
				        									String sFolder = downLoadInfo.getRealeaseDir() + "/" + downLoadInfo.getId();
				        									String sWebName = detailItem.m_lPictures.get(i).m_sWebName;
				        									String sLocalName = detailItem.m_lPictures.get(i).m_sLocalName;
				        									// Pictures whose web or local name would resolve
				        									// outside the unpacked folder are skipped rather
				        									// than moved.
				        									if (!isInFolder(sFolder, sWebName) || !isInFolder(sFolder, sLocalName))
				        										continue;
				        									String sOldFilePath = sFolder + "/" + sWebName;
				        									String sNewFilePath = sFolder + "/" + sLocalName;
				        									FileUtil.MoveFile(sOldFilePath, sNewFilePath);
				        								}
				        								
				        								// Marks the detail as downloaded, then saves the
				        								// collection record and refreshes the favorites
				        								// screen.
				        								detailItem.m_bDownloadStatus = true;
				        								DataManager.getInstance(context).UpdateCollectionRecord(briefItem,detailItem);
				        								MainActivity.getInstance().favorite.upDateUI();
				        							}
				        						}
				        					}
				        				}
									}
								}
							}
						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * True resumes and false pauses, since the value goes straight to DownLoadInfo.setFlag.
		 */
		public void puase(boolean flag) {
			downLoadInfo.setFlag(flag);
		}

		public DownLoadInfo getDownLoadInfo() {
			return downLoadInfo;
		}
	}

	public class MyBinder extends Binder {
		public DownLoadService getService() {
			return DownLoadService.this;
		}
	}
}
