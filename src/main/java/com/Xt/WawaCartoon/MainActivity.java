/*
 * Hosts the whole reader in one full-screen activity: five bottom buttons swap page views into a
 * single FrameLayout, and onCreate must finish screen metrics and resolution thresholds before
 * initUI sizes the menu. A worker thread queries the update server and reports back through
 * mHandler, which shows either an update dialog or a toast. initUI binds the download service,
 * builds the page objects, offers to import .xtdm archives found in the download folder, reports
 * imported detail ids to the server and starts watching that folder. Other classes reach the live
 * activity, download database and bound service through the static fields and getters.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Service.PushManger;
import com.Xt.WawaCartoon.download.DBHelperofDownload;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;
import com.Xt.WawaCartoon.util.FileUtil;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.LogUtil;
import com.Xt.WawaCartoon.util.NetUtil;
import com.Xt.WawaCartoon.util.NetUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

public class MainActivity extends Activity implements View.OnClickListener {

	private Button btn1;
	private Button btn2;
	private Button btn3;
	private Button btn4;
	private Button btn5;
	public FrameLayout bodyFram;
	/**
	 * Number of the tab currently shown (1 to 5); it starts at 3 in initMenuBtn, and onClick does
	 * nothing when the tapped tab already matches it.
	 */
	public int setViewId;

	/**
	 * Created in initService and exposed through getDBofDownload, so it stays null until initUI
	 * has run.
	 */
	private static DBHelperofDownload dbHelperofDownload;// 下载数据库操作类
	/**
	 * Stays null until the asynchronous bind in startDownService calls onServiceConnected, so code
	 * reading it right after startup can see null.
	 */
	public static DownLoadService downService = null; // 下载服务对象
	/**
	 * Assigned in onCreate before initUI, so getInstance already returns this activity while the
	 * pages and import code are being set up.
	 */
	public static MainActivity mainContext;

	public static int screenWidth = 0;// 屏幕宽度
	public static int screenHeight = 0;// 屏幕高度

	/**
	 * Written by the worker thread in checkUpdate and later read on the main thread when the
	 * update dialog's confirm button is pressed.
	 */
	private String updateUrl = "";// 更新地址
	private boolean isNewZip = false;
	/**
	 * Created at most once by MonitorXtdmDir and stopped only from the exit confirmation in
	 * onKeyDown.
	 */
	private FileMonitor m_FileMonitor = null;

	public CategoryLayout category;
	public FavoriteLayout favorite;
	public RecommendLayout recommend;
	public SettingLayout setting;
	public SurroundLayout surr;
	public MoreList more;

	public static DBHelperofDownload getDBofDownload() {
		return dbHelperofDownload;
	}

	public static MainActivity getInstance() {
		return mainContext;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置全屏默认
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Integer Resolution = (Integer) FileUtils.readSerial2Local(this,
				"false.data");
		setContentView(R.layout.index);
		mainContext = this;

		DisplayMetrics dm = getApplicationContext().getResources()
				.getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		// Thresholds scale with screen height; for a height of 800 they become 400, 533 and 685,
		// because integer division drops the remainder of 4800/7.
		ConstantsUtil.MIN_RESOLUTION = screenHeight / 2;
		ConstantsUtil.MID_RESOLUTION = screenHeight * 2 / 3;
		ConstantsUtil.MAX_RESOLUTION = screenHeight * 6 / 7;

		// Falls back to 400 only when nothing has set RESOLUTION yet.
		if (ConstantsUtil.RESOLUTION == 0)
			ConstantsUtil.RESOLUTION = 400;

		ConstantsUtil.ISPUSH = false;

		PushManger.initManger(this).StartPush();

		// Returns at once because the network work runs on its own thread, so initUI does not wait
		// for the update check.
		checkUpdate();
		initUI();
	}

	public void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				String url = "http://update.example/dmreader/interfaces/RequestUpdate.do?version=";

				// When this request yields null, the thread ends below without posting anything,
				// so the user sees neither the dialog nor the toast.
				updateUrl = updateVersion(MainActivity.this, url,
						ConstantsUtil.VERSION);

				// The int overload returns "" on any failure, so these four fields are left empty
				// rather than null when a request fails.
				ConstantsUtil.DOWNLOADURL1 = updateVersion(MainActivity.this,
						url, 4693);
				ConstantsUtil.DOWNLOADURL2 = updateVersion(MainActivity.this,
						url, 5234);
				ConstantsUtil.DOWNLOADURL3 = updateVersion(MainActivity.this,
						url, 6910);
				ConstantsUtil.DOWNLOADURL4 = updateVersion(MainActivity.this,
						url, 7000);

				if (updateUrl == null) {
					return;
				}
				// A reply of "0" or an empty reply means there is no update (what = 1, toast); any
				// other text is taken as an update address (what = 0, dialog).
				if (updateUrl.equals("0") || updateUrl.equals("")) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = "";
					mHandler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = "";
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread, so the dialog and toast built here run on the UI thread even
	 * though checkUpdate posts from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				new AlertDialog.Builder(MainActivity.this)
						.setTitle("发现新版本")
						.setMessage("确定下载更新吗？")
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int whichButton) {
										CommonUtil.openView(MainActivity.this,
												updateUrl);
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}).create().show();
			} else {
				CustomToast.showToast(MainActivity.this, "当前为最新版本", 1000);
			}
		}
	};

	/**
	 * Order matters: the page objects must exist before initMenuBtn adds the favorite view, and
	 * before any import posts to handlerUpdateUi, which calls favorite.upDateUI.
	 */
	public void initUI() {

		initService();
		initPage();
		initMenuBtn();

		CheckDownloadCartoon();// 检查是否有下载好的漫画需要导入
		MonitorXtdmDir();
		Test();
	}

	private void MonitorXtdmDir() {
		// Only the first call creates and starts a monitor; later calls keep the existing one.
		String sPath = FileUtil.getSDPath() + "/WawaCartoon/xtdm/";
		if (m_FileMonitor == null) {
			m_FileMonitor = new FileMonitor(MainActivity.mainContext, sPath);
			m_FileMonitor.startWatching();
		}
	}

	/**
	 * With archives present the user chooses: yes imports them on a worker thread and then
	 * reports, no only reports. With no archives the report runs directly on the calling thread.
	 */
	void CheckDownloadCartoon() {
		String srcDir = CommonUtil.getSuitableDir(this) + ConstantsUtil.XTDM_DIR;
		final List<String> list = FileUtil.GetFiles(srcDir, ".xtdm", true);
		if (list != null && list.size() > 0) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setTitle("本地漫画");
			alert.setMessage("检测到" + list.size() + "本漫画，是否导入？");

			alert.setPositiveButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					new Thread(new Runnable() {
						public void run() {
							String sDetailIds = "";
							// An archive is deleted only when its import returns a non-empty id;
							// for results "12", "" and "34", sDetailIds becomes "12,34" and the
							// second file stays on disk.
							for (String sFile : list) {
								String sDetailId = ImportDownloadCartoon(sFile);

								if (sDetailId != null && !sDetailId.equals("")) {
									FileUtil.DeleteFile(sFile);
									if (sDetailIds.equals("")) {
										sDetailIds = sDetailId;
									} else {
										sDetailIds = sDetailIds + "," + sDetailId;
									}

								}
							}

							// 已下载的漫画上报到服务器
							if (sDetailIds != "") {
								String sFileName = CommonUtil
										.getSuitableDir(MainActivity.mainContext)
										+ ConstantsUtil.XTDM_DIR
										+ "/"
										+ ConstantsUtil.XTDM_REPORT_FILE;
								// New ids are appended to ids already waiting in the report file;
								// existing "5" plus "12,34" is written back as "5,12,34".
								String sData = FileUtil.ReadFile(sFileName);
								if (sData != null && !sData.equals(""))
									sData = sData + "," + sDetailIds;
								else
									sData = sDetailIds;
								FileUtil.WriteFile(sFileName, sData);
							}
							// The completion toast is posted whatever the number of successful
							// imports, and ReportDownLoadCartoon then runs on this worker thread.
							Message msg = new Message();
							handler.sendMessage(msg);

							ReportDownLoadCartoon();

						}
					}).start();
				}
			});

			alert.setNegativeButton("否", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					ReportDownLoadCartoon();

				}
			});
			alert.create().show();
		} else {
			ReportDownLoadCartoon();
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			Toast.makeText(mainContext, "导入完成，请到\"最爱-漫画收藏\"查看", Toast.LENGTH_LONG)
					.show();

		}
	};

	/**
	 * Lets the import thread refresh the favorite page, because upDateUI touches views and must
	 * run on the main thread.
	 */
	private Handler handlerUpdateUi = new Handler() {
		public void handleMessage(Message msg) {
			MainActivity.getInstance().favorite.upDateUI();
		}
	};

	// 导入zip漫画
	private String ImportDownloadCartoon(String sZipFile) {
		// 保存下载的Zip的路径
		String sDirName = CommonUtil.getSuitableDir(MainActivity.mainContext)
				+ ConstantsUtil.XTDM_DIR;

		// Extracts into the shared xtdm folder, then takes the first picture.xml that the search
		// returns; its parent folder is treated as the source of the picture files.
		FileUtil.Unzip(sZipFile, sDirName);

		String sPictureXmlName = "";
		List<String> list = FileUtil.GetFiles(sDirName, "picture.xml", true);
		if (list != null && list.size() > 0) {
			sPictureXmlName = list.get(0);
		}

		String sDetailId = "";
		String sXml = FileUtil.ReadFile(sPictureXmlName);
		if (sXml != null && !sXml.equals("")) {
			String sWebNameDir = sPictureXmlName.substring(0, sPictureXmlName.lastIndexOf("/"));
			// The parser returns a map with a "brief_item" and a "detail_item" entry; the import
			// is skipped if the map or either item is missing.
			Map<String, Object> map = DataManager.getInstance(this).ParserZipXml(sXml);
			if (map != null) {
				BriefItem brief = (BriefItem) map.get("brief_item");
				DetailItem detail = (DetailItem) map.get("detail_item");

				if (brief != null && detail != null) {
					brief.Show();
					detail.Show();

					sDetailId = "" + detail.m_iDetailId;
					// Pictures are moved to suitableDir/indexId/briefId/detailId/localName; for
					// index 1, brief 20 and detail 300 a picture lands in suitableDir/1/20/300.
					String sReleaseDir = CommonUtil.getSuitableDir(this) + "/" + detail.m_iIndexId + "/" + detail.m_iBriefId;

					int size = detail.m_lPictures.size();
					for (int i = 0; i < size; i++) {
						String sDir = sReleaseDir + "/" + detail.m_iDetailId;
						String sFrom = sWebNameDir + "/" + detail.m_lPictures.get(i).m_sWebName;
						String sTo = sDir + "/" + detail.m_lPictures.get(i).m_sLocalName;
						// A picture is skipped when its web name resolves outside the extracted
						// folder, or its local name resolves outside the destination folder.
						if (!isInsideDir(sWebNameDir, sFrom) || !isInsideDir(sDir, sTo)) {
							continue;
						}
						FileUtil.MoveFile(sFrom, sTo);
					}

					// Removing the extracted folder also discards any pictures skipped above.
					FileUtil.DeleteDir(sWebNameDir);
					// The record is saved as downloaded before the favorite page is told to
					// refresh, so the refresh can show it.
					detail.m_bDownloadStatus = true;
					DataManager.getInstance(this).UpdateCollectionRecord(brief, detail);

					Message msg = handlerUpdateUi.obtainMessage();
					handlerUpdateUi.sendMessage(msg);

				}
			}
		}
		// Returns "" when no usable picture.xml, map or items were found; CheckDownloadCartoon
		// treats that as failure and keeps the archive.
		return sDetailId;
	}

	/**
	 * Compares canonical paths, which resolve ".." segments and symbolic links; adding the
	 * separator means "/a/bc" does not count as inside "/a/b", and the base folder itself is not
	 * inside. Any IOException gives false.
	 */
	private static boolean isInsideDir(String sBaseDir, String sPath) {
		try {
			String sBase = new File(sBaseDir).getCanonicalPath();
			String sTarget = new File(sPath).getCanonicalPath();
			return sTarget.startsWith(sBase + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Removes the whole local folder that holds recommend images.
	 */
	private void DeleteRecommendCache() {

		String sLocalImageDir = CommonUtil
				.getSuitableDir(MainActivity.mainContext)
				+ ConstantsUtil.RECMMEND_DIR;

		FileUtil.DeleteDir(sLocalImageDir);

	}

	/**
	 * Does nothing without a network. With one, the pending ids are inserted before the closing
	 * Request tag, for example "12,34" becomes "<Id>12,34</Id><Type>1</Type></Request>", and the
	 * report file is then deleted. When the network check fails, the ids stay in the file for a
	 * later run.
	 */
	private void ReportDownLoadCartoon() {
		if (NetUtil.isNetAvailable(this)) {
			String sFileName = CommonUtil.getSuitableDir(MainActivity.mainContext) + ConstantsUtil.XTDM_DIR + "/" + ConstantsUtil.XTDM_REPORT_FILE;
			String sData = FileUtil.ReadFile(sFileName);
			if (sData != null && !sData.equals("")) {
				String sUrl = ConstantsUtil.SERVER_REPORT_DOWNLOADZIP;
				String sParam = CommonUtil.getRequestParam(this);
				String sKey = "</Request>";
				String sReplace = "<Id>" + sData + "</Id><Type>1</Type></Request>";
				String sPostData = sParam.replace(sKey, sReplace);
				LogUtil.Log("sPostData:" + sPostData);

				NetUtil.Post(this, sUrl, sPostData.getBytes());
			}
			FileUtil.DeleteFile(sFileName);
		}
	}

	private void Test() {
	}

	private void initService() {
		// The download database is created before the service is bound, so it exists once the
		// service connects.
		dbHelperofDownload = new DBHelperofDownload(this);
		startDownService();
	}

	private void initPage() {
		// Each page is built once here and reused; onClick only swaps the same views in and out of
		// bodyFram.
		recommend = RecommendLayout.getRecommendManager(this);
		category = CategoryLayout.getCategoryManager(this);
		favorite = FavoriteLayout.getFavoriteManager(this);
		setting = SettingLayout.getSettingManager(this);
		surr = SurroundLayout.getSurroundManager(this);
		more = MoreList.getIntentMangerMoreLayout(this);
	}

	// 底部菜单栏初始化
	private void initMenuBtn() {
		btn1 = (Button) this.findViewById(R.id.btn1);
		btn2 = (Button) this.findViewById(R.id.btn2);
		btn3 = (Button) this.findViewById(R.id.btn3);
		btn4 = (Button) this.findViewById(R.id.btn4);
		btn5 = (Button) this.findViewById(R.id.btn5);

		bodyFram = (FrameLayout) findViewById(R.id.body_layout);
		ViewGroup.LayoutParams para = btn1.getLayoutParams();
		ViewGroup.LayoutParams para2 = btn2.getLayoutParams();
		ViewGroup.LayoutParams para3 = btn3.getLayoutParams();
		ViewGroup.LayoutParams para4 = btn4.getLayoutParams();
		ViewGroup.LayoutParams para5 = btn5.getLayoutParams();

		// Each button takes a fifth of the screen width, and its height scales from 64 px on an
		// 800 px screen; a 1280 px screen gives 1280*64/800 = 102.
		para.width = screenWidth / 5;
		para.height = screenHeight * 64 / 800;
		para2.width = screenWidth / 5;
		para2.height = screenHeight * 64 / 800;
		para3.width = screenWidth / 5;
		para3.height = screenHeight * 64 / 800;
		para4.width = screenWidth / 5;
		para4.height = screenHeight * 64 / 800;
		para5.width = screenWidth / 5;
		para5.height = screenHeight * 64 / 800;
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);

		String srcDir = CommonUtil.getSuitableDir(this) + ConstantsUtil.XTDM_DIR;
		FileUtil.GetFiles(srcDir, ".xtdm", true);

		// The app opens on the favorite tab, matching the pressed background and the view added
		// below.
		setViewId = 3;
		btn3.setBackgroundResource(R.drawable.menu_btn_my_pressed);
		bodyFram.addView(favorite.toView());

	}

	@Override
	public void onClick(View v) {
		// Every branch follows the same steps: clear the frame, reset all five backgrounds,
		// highlight the tapped button and add that tab's view.
		if (v == btn1) { // 推荐

			if (setViewId != 1) {
				// The refresh flag is set every time this tab is entered, but upDataUI is called
				// only when coming from tab 2 or 3.
				ConstantsUtil.RCMREFRESH = true;
				if (setViewId == 3 || setViewId == 2)
					recommend.upDataUI();
				setViewId = 1;

				bodyFram.removeAllViews();
				btn1.setBackgroundResource(R.drawable.menu_btn_recmd_pressed);
				btn2.setBackgroundResource(R.drawable.menu_btn_category);
				btn3.setBackgroundResource(R.drawable.menu_btn_my);
				btn4.setBackgroundResource(R.drawable.menu_btn_setting);
				btn5.setBackgroundResource(R.drawable.menu_btn_surr);
				bodyFram.addView(recommend.toView());
			}

		} else if (v == btn2) { // 类别

			if (setViewId != 2) {
				setViewId = 2;
				bodyFram.removeAllViews();
				btn1.setBackgroundResource(R.drawable.menu_btn_recmd);
				btn2.setBackgroundResource(R.drawable.menu_btn_category_pressed);
				btn3.setBackgroundResource(R.drawable.menu_btn_my);
				btn4.setBackgroundResource(R.drawable.menu_btn_setting);
				btn5.setBackgroundResource(R.drawable.menu_btn_surr);
				bodyFram.addView(category.toView());
			}

		} else if (v == btn3) { // 最爱

			if (setViewId != 3) {
				setViewId = 3;
				bodyFram.removeAllViews();
				btn1.setBackgroundResource(R.drawable.menu_btn_recmd);
				btn2.setBackgroundResource(R.drawable.menu_btn_category);
				btn3.setBackgroundResource(R.drawable.menu_btn_my_pressed);
				btn4.setBackgroundResource(R.drawable.menu_btn_setting);
				btn5.setBackgroundResource(R.drawable.menu_btn_surr);

				// The empty-collection hint is shown, but the favorite page is still displayed.
				if (DataManager.getInstance(this).GetCollection().size() == 0) {
					CustomToast.showToast(this, "还没有添加收藏，赶快去阅读吧！", 1000);
				}
				bodyFram.addView(favorite.toView());
			}

		} else if (v == btn4) {
			if (setViewId != 4) {
				setViewId = 4;
				bodyFram.removeAllViews();
				btn1.setBackgroundResource(R.drawable.menu_btn_recmd);
				btn2.setBackgroundResource(R.drawable.menu_btn_category);
				btn3.setBackgroundResource(R.drawable.menu_btn_my);
				btn4.setBackgroundResource(R.drawable.menu_btn_settin_pressed);
				btn5.setBackgroundResource(R.drawable.menu_btn_surr);
				// The fourth tab shows the more page; the settings back-key case in onKeyDown
				// returns to this same view.
				bodyFram.addView(more.toView());
			}
		} else if (v == btn5) {
			if (setViewId != 5) {
				setViewId = 5;
				bodyFram.removeAllViews();
				btn1.setBackgroundResource(R.drawable.menu_btn_recmd);
				btn2.setBackgroundResource(R.drawable.menu_btn_category);
				btn3.setBackgroundResource(R.drawable.menu_btn_my);
				btn4.setBackgroundResource(R.drawable.menu_btn_setting);
				btn5.setBackgroundResource(R.drawable.menu_btn_surr_pressed);
				bodyFram.addView(surr.toView());
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			} else {
				if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

				} else {

				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		// Runs before the process ends: the push flag is raised and the download service is
		// stopped. System.exit then ends the process, so static fields like mainContext do not
		// carry over.
		ConstantsUtil.ISPUSH = true;
		// 停止下载服务
		Intent intent2 = new Intent(this, DownLoadService.class);
		this.stopService(intent2);
		super.onDestroy();

		System.exit(0);
	}

	/**
	 * Binding is asynchronous; downService is assigned only inside onServiceConnected and is left
	 * unchanged on disconnect.
	 */
	private void startDownService() { // 绑定下载服务
		Intent service = new Intent(this, DownLoadService.class);
		ServiceConnection conn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName name) {
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				DownLoadService.MyBinder binder = (DownLoadService.MyBinder) service;
				downService = binder.getService();
			}
		};
		// 绑定服务
		this.bindService(service, conn, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Builds the query from the version and a fixed classify id, sets 20-second timeouts, and
	 * reads the body in 1024-byte chunks, each turned into text with the platform charset. Any
	 * exception returns null, which checkUpdate uses to skip all feedback.
	 */
	private String updateVersion(Context context, String vpath, String version) {
		NetUtils netUtils = new NetUtils(context);
		try {
			vpath = vpath + version + "&classify_one_id=" + 8399;

			HttpURLConnection connection = netUtils.openConnection(vpath);
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);

			InputStream is = netUtils.getInStream();
			StringBuffer sb = new StringBuffer();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, len));
			}

			return sb.toString();

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			netUtils.close();
		}

	}

	/**
	 * Sends the fixed version "0.9.0" and adds the classify id only when it is non-zero. It
	 * returns "" instead of null on failure, unlike the String overload.
	 */
	private String updateVersion(Context context, String vpath, int classify) {
		NetUtils netUtils = new NetUtils(context);
		try {
			if (classify != 0) {
				vpath = vpath + "0.9.0" + "&classify_one_id=" + classify;
			} else {
				vpath = vpath + "0.9.0";
			}
			HttpURLConnection connection = netUtils.openConnection(vpath);
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			InputStream is = netUtils.getInStream();
			StringBuffer sb = new StringBuffer();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				sb.append(new String(buffer, 0, len));
			}
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			netUtils.close();
		}
	}

	/**
	 * Back is handled according to ConstantsUtil.CALL_BACK_TYPE: on the main state it asks before
	 * exiting, in category it puts back the category main view, and in setting it returns to the
	 * more page. Each of these resets the type to main and consumes the key; other keys and states
	 * go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			if (ConstantsUtil.CALL_BACK_TYPE == ConstantsUtil.CALL_BACK_MAIN) {
				new AlertDialog.Builder(this)
						.setTitle(
								"退出"
										+ getResources().getString(
												R.string.app_name) + "?")
						.setMessage("确认退出吗?")
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// The folder monitor is stopped before finish, because
										// onDestroy does not stop it.
										if (m_FileMonitor != null)
											m_FileMonitor.stopWatching();
										MainActivity.this.finish();
									}
								})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										return;
									}
								}).create().show();
				return true;
			} else if (ConstantsUtil.CALL_BACK_TYPE == ConstantsUtil.CALL_BACK_CATEGORY) {
				ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_MAIN;
				MainActivity.getInstance().category.categoryLayout
						.removeAllViews();
				MainActivity.getInstance().category.categoryLayout
						.addView(MainActivity.getInstance().category.categoryMain
								.toView());
				return true;
			} else if (ConstantsUtil.CALL_BACK_TYPE == ConstantsUtil.CALL_BACK_SETTING) {
				ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_MAIN;
				bodyFram.removeAllViews();
				bodyFram.addView(more.toView());
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
