/*
 * Builds the settings page as a view that MainActivity places into its body frame, and handles
 * every tap on it. The taps cover feedback, brightness, update check, sharing, about, downloads,
 * reading-mode dialogs, login or profile, and return to the more page. One instance is cached per
 * MainActivity. Construction inflates the layout, sizes the rows, wires listeners, restores the
 * resolution choice and fills in the user label. The update check runs on a worker thread that
 * stores the server reply in updateUrl and posts a result code to mHandler. mHandler closes the
 * progress dialog and shows a prompt or toast on the UI thread.
 */
package com.Xt.WawaCartoon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.UI.MyProgressDialog;
import com.Xt.WawaCartoon.download.DownLoadActivity;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.NetUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

public class SettingLayout implements View.OnClickListener{

	/**
	 * Cached instance; its views belong to the MainActivity it was built with.
	 */
	private static SettingLayout settingSelf = null;
	
	private MainActivity context;
	
	private View setting;
	
	private Button returnBtn;
	
	private BrightnessManager brightnessManager;
	
	private LinearLayout btn1;
	private LinearLayout btn2;
	private LinearLayout btn3;
	private LinearLayout btn4;
	private LinearLayout btn5;	
	private LinearLayout btn6;
	private LinearLayout btn7;
	private LinearLayout btn8;
	private LinearLayout btn9;
	private LinearLayout btu_user_status;
	private MyProgressDialog newsdialog;
	
	/**
	 * Server reply from the last update check. The worker thread writes it before posting to
	 * mHandler, and it is read when the user confirms the download.
	 */
	private String updateUrl = "";

	public static SettingLayout getSettingManager(MainActivity context) {
		// A different MainActivity instance forces a rebuild, so views inflated against an older
		// activity are not handed out again; repeat calls with the same activity get the same view
		// tree.
		if(settingSelf == null || settingSelf.context != context) {
			settingSelf = new SettingLayout(context);
		}
		return settingSelf;
	}
	
	private SettingLayout(MainActivity context) {
		this.context = context;
		initUI();
	}
	
	/**
	 * Returns the same inflated root on every call, so there is only one settings view to attach.
	 */
	public View toView() {
		return setting;
	}
	
	public void initUI() {
		setting  = LayoutInflater.from(context).inflate(R.layout.settings,null);		
		btu_user_status = (LinearLayout) setting.findViewById(R.id.btn_user);
		btn1 = (LinearLayout) setting.findViewById(R.id.btn1);
		btn2 = (LinearLayout) setting.findViewById(R.id.btn2);
		btn3 = (LinearLayout) setting.findViewById(R.id.btn3);
		btn4 = (LinearLayout) setting.findViewById(R.id.btn4);
		btn5 = (LinearLayout) setting.findViewById(R.id.btn5);
		btn6 = (LinearLayout) setting.findViewById(R.id.btn6);
		btn7 = (LinearLayout) setting.findViewById(R.id.btn7);
		btn8 = (LinearLayout) setting.findViewById(R.id.btn8);
		btn9 = (LinearLayout) setting.findViewById(R.id.btn9);
		returnBtn = (Button) setting.findViewById(R.id.return_btn);
		videoLine = (ImageView)setting.findViewById(R.id.video_line);
		videoLine = (ImageView)setting.findViewById(R.id.video_line);
		// usershow has to be found here, before rush() runs at the end of initUI.
		usershow = (TextView)setting.findViewById(R.id.btu_user_status);
		
		returnBtn.setOnClickListener(this);

		ViewGroup.LayoutParams para1;
		ViewGroup.LayoutParams para2;
		ViewGroup.LayoutParams para3;
		ViewGroup.LayoutParams para4;
		ViewGroup.LayoutParams para5;
		ViewGroup.LayoutParams para6;
		ViewGroup.LayoutParams para7;
		ViewGroup.LayoutParams para8;
		ViewGroup.LayoutParams para9;
		ViewGroup.LayoutParams para10;
		
		para1 = btn1.getLayoutParams();
		para2 = btn2.getLayoutParams();
		para3 = btn3.getLayoutParams();
		para4 = btn4.getLayoutParams();
		para5 = btn5.getLayoutParams();
		para6 = btn6.getLayoutParams();
		para7 = btn7.getLayoutParams();
		para8 = btn8.getLayoutParams();
		para9 = btn9.getLayoutParams();
		para10 = btu_user_status.getLayoutParams();
		
		// Every row spans the screen and is 100/480 of its width tall; e.g. 480 px gives 100 and
		// 720 px gives 150. The multiplication comes first, so integer division keeps the
		// fraction.
		para1.width = MainActivity.screenWidth;
		para1.height = MainActivity.screenWidth*100/480;
		para2.width = MainActivity.screenWidth;
		para2.height = MainActivity.screenWidth*100/480;
		para3.width = MainActivity.screenWidth;
		para3.height = MainActivity.screenWidth*100/480;
		para4.width = MainActivity.screenWidth;
		para4.height = MainActivity.screenWidth*100/480;
		para5.width = MainActivity.screenWidth;
		para5.height = MainActivity.screenWidth*100/480;
		para6.width = MainActivity.screenWidth;
		para6.height = MainActivity.screenWidth*100/480;
		para7.width = MainActivity.screenWidth;
		para7.height = MainActivity.screenWidth*100/480;
		para8.width = MainActivity.screenWidth;
		para8.height = MainActivity.screenWidth*100/480;
		para9.width = MainActivity.screenWidth;
		para9.height = MainActivity.screenWidth*100/480;
		para10.width = MainActivity.screenWidth;
		para10.height = MainActivity.screenWidth*100/480;
		
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btu_user_status.setOnClickListener(this);
		   
		brightnessManager = new BrightnessManager(context); 
		
		RadioGroup group =(RadioGroup) setting.findViewById(R.id.radioGroup);
		// Pre-selects the radio for the stored resolution: MIN maps to radio3, MID to radio2 and
		// MAX to radio1. This runs before the listener is attached, so restoring the choice does
		// not write it back to disk.
		if(ConstantsUtil.RESOLUTION == ConstantsUtil.MIN_RESOLUTION) {
			group.check(R.id.radio3);
		} else if(ConstantsUtil.RESOLUTION == ConstantsUtil.MID_RESOLUTION) {
			group.check(R.id.radio2);
		} else if(ConstantsUtil.RESOLUTION == ConstantsUtil.MAX_RESOLUTION) {
			group.check(R.id.radio1);
		}
		
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				//根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton)setting.findViewById(radioButtonId);
				// The choice is keyed on the checked button's label text. Each of the three labels
				// sets the global RESOLUTION and saves it to resolution.data; a label matching
				// none changes nothing.
				if(rb.getText().equals("高清")) {
					ConstantsUtil.RESOLUTION = ConstantsUtil.MAX_RESOLUTION;
					FileUtils.saveSerial2Local(context, ConstantsUtil.RESOLUTION, "resolution.data");
				} else if(rb.getText().equals("一般")) {
					ConstantsUtil.RESOLUTION = ConstantsUtil.MID_RESOLUTION;
					FileUtils.saveSerial2Local(context, ConstantsUtil.RESOLUTION, "resolution.data");
				} else if(rb.getText().equals("流畅")) {
					ConstantsUtil.RESOLUTION = ConstantsUtil.MIN_RESOLUTION;
					FileUtils.saveSerial2Local(context, ConstantsUtil.RESOLUTION, "resolution.data");
				}
			}
			
		});
		rush();
	}
	
	private ImageView videoLine ;
	
	private boolean isVideoVisible = false;
	
	/**
	 * Shows the username when logged in and a login prompt otherwise; rush() sets it.
	 */
	private TextView usershow;
	
	private boolean status=true;

	
	public void onClick(View v) {
		if(v == btn1) {
			Intent intent = new Intent(context,FeekBackActivity.class);
			context.startActivity(intent);
		} else if(v == btn2) {
			brightnessManager.setBrightness();
		} else if(v == btn3) {
			upDataApp();
		} else if(v == btn4) {
			appShare();
		} else if(v == btn5) {
			Intent theActivity = new Intent(context, about.class);
			context.startActivity(theActivity);
		} else if(v == btn6) {
			downloadManger();
		} else if(v == btn7) {
			h_vChange();
		} else if(v == returnBtn) {
			// Marks the main page as the back target, then replaces the body frame's content with
			// the more page's view.
			ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_MAIN;
			MainActivity.getInstance().bodyFram.removeAllViews();
			MainActivity.getInstance().bodyFram.addView(MainActivity.getInstance().more.toView());			
		}else if(v == btn9){
			Intent intent = new Intent(context, ReadModeDialog.class);
			// The intent type carries the mode marker that ReadModeDialog receives: "3" from btn9
			// here and "2" from h_vChange.
			intent.setType("3");
			context.startActivity(intent);
		}else if(v == btu_user_status){
			// No user info or status 0 leads to login, and status 1 leads to the profile page; any
			// other status does nothing.
			if (LoadingActivity.USERINFO == null ){
				Intent intent = new Intent(context, User_login.class);
				context.startActivity(intent);
			}else if(LoadingActivity.USERINFO.getStatus() == 0){
				Intent intent = new Intent(context, User_login.class);
				context.startActivity(intent);
			}else if(LoadingActivity.USERINFO.getStatus() == 1){
				Intent intent = new Intent(context, User_Information.class);
				context.startActivity(intent);
			}
		}
	}

	
	
	
	private void h_vChange() {
			Intent intent = new Intent(context, ReadModeDialog.class);
			intent.setType("2");
			context.startActivity(intent);
	}

	private void appShare() {
		List<PackageInfo> appListInfo = context.getPackageManager().getInstalledPackages(0);
		
		// Skips packages whose APK lies under /system/app/ and looks for one whose label equals a
		// fixed app name. Each match sends its APK file as a share stream with a wildcard MIME
		// type; with no match the tap does nothing.
		for(PackageInfo p : appListInfo) {  						//搜索安装并应用的过滤应用程序
			if((p.applicationInfo.sourceDir.startsWith("/system/app/") == false)) {
				String appName = context.getPackageManager().getApplicationLabel(p.applicationInfo).toString();
				String sourceDir = p.applicationInfo.sourceDir;
				if(appName.equals("哇哇动漫") && sourceDir != null) {
					File f = new File(sourceDir);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SEND);
					intent.setType("*/*");
					intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
					context.startActivity(intent);
				}
			}
		}
	
	}

	private void downloadManger() {
		Intent intent = new Intent(context, DownLoadActivity.class);
		context.startActivity(intent);
	}
	
	private void upDataApp() {
			newsdialog = new MyProgressDialog(context);
			// The dialog exists before the thread starts because every mHandler branch closes it.
			newsdialog.initDialog(CommonUtil.GetTips());
			new Thread(new Runnable() {
				public void run() {
					String sUpdatePath = "http://updates.example/dmreader/interfaces/RequestUpdate.do?version=";
					// The current ConstantsUtil.VERSION is appended to the query, and the reply
					// text itself is the result.
					updateUrl = updateVersion(context, sUpdatePath, ConstantsUtil.VERSION);

					// null means the request failed (code 2), and "0" or an empty reply means no
					// update (code 1). Anything else is taken as the download URL (code 0).
					if (updateUrl == null) {
						mHandler.sendEmptyMessage(2);
					} else if (updateUrl.equals("0") || updateUrl.equals("")) {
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
	
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) { 
			// Closed first, so the dialog goes away whatever the outcome.
			newsdialog.colseDialog();
			if (msg.what == 0) {
				new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage("确定下载更新吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Opens the URL kept from the last check through CommonUtil.openView.
						CommonUtil.openView(context,updateUrl);	
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
				
			} else if (msg.what == 2) {
				CustomToast.showToast(context, "网络貌似不好！", 1000);
			} else {
				CustomToast.showToast(context, "当前为最新版本", 1000);
			}
		}
	};
	
	/**
	 * Joins vpath and version into the request URL and returns the whole response body as a
	 * string.
	 */
	private String updateVersion(Context context, String vpath, String version) {
		InputStream is;
		NetUtils netUtils = new NetUtils(context);
		try {
			String v = vpath + version;
			HttpURLConnection connection = netUtils.openConnection(v);
			// Connect and read each give up after 20 seconds; the timeout lands in the catch and
			// the method returns null.
			connection.setConnectTimeout(20000);// 设置超时的时间
			connection.setReadTimeout(20000);// 设置获取数据超时的时间

			is = netUtils.getInStream();

			StringBuffer sb = new StringBuffer();
			byte[] buffer = new byte[1024];
			int len;
			// Reads in 1024-byte chunks until end of stream, decoding each chunk with the platform
			// default charset.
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
	 * Refreshes the user label. Status 1 with a username shows the name, while status 1 without
	 * one leaves the text as it was. No user info or any other status shows the login prompt. It
	 * can be called again at any time to refresh the label.
	 */
	public void rush(){
		if (LoadingActivity.USERINFO != null){
			if (LoadingActivity.USERINFO.status == 1){
				if (LoadingActivity.USERINFO.getUsername() != null){
					usershow.setText(LoadingActivity.USERINFO.getUsername());
				}
			}else{
				usershow.setText("请登录");
			}
	    }else{
	    	usershow.setText("请登录");
	    }
	}
	

}
