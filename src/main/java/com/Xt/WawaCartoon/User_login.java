/*
 * Takes a user name and password and posts them as an XML request on a background thread, then
 * handles the outcome on the main thread through mHandler. Login builds the request from
 * CommonUtil.getRequestParam and parses the reply with a pull parser. When Result is 1, it stores
 * the login in LoadingActivity.USERINFO and in the app's files. The handler then re-enables the
 * button, shows a toast and refreshes MainActivity's settings view.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.CustomToast;
import com.Xt.WawaCartoon.util.FileUtils;
import com.Xt.WawaCartoon.util.LogUtil;
import com.Xt.WawaCartoon.util.NetUtil;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * 用户登录
 *
 */
public class User_login extends Activity implements View.OnClickListener {

	private Button back;
	private Button login;
	private EditText name;
	private EditText password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_login);
		back = (Button) findViewById(R.id.btn_user_login_back);
		login = (Button) findViewById(R.id.user_login_logining);
		name = (EditText) findViewById(R.id.user_login_email);
		password = (EditText) findViewById(R.id.user_login_password);
		back.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == login) {
			// Only the name is trimmed; the password is sent exactly as typed.
			final String sName = name.getText().toString().trim();
			final String sPwd = password.getText().toString();
			// The button stays disabled until the handler answers, so a second tap cannot start a
			// parallel login.
			login.setEnabled(false);
			new Thread(new Runnable() {
				public void run() {
					Message msg = mHandler.obtainMessage();
					// Login does network I/O, so it runs off the main thread; its result, a user
					// name or null, travels in msg.obj.
					msg.obj = Login(sName, sPwd);
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}

	/**
	 * 向服务器提交用户名密码
	 * 
	 * @return 登录成功时返回用户名,否则返回null
	 */
	private String Login(String sName, String sPwd) {
		String sParam = CommonUtil.getRequestParam(this);
		String sReplace = "<UserName>" + escape(sName) + "</UserName><PassWord>" + escape(sPwd)
				+ "</PassWord></Request>";
		// The credentials are spliced into the common request by replacing its closing tag, e.g.
		// ...</DeviceId></Request> becomes
		// ...</DeviceId><UserName>a</UserName><PassWord>b</PassWord></Request>.
		String sPostData = sParam.replace("</Request>", sReplace);
		LogUtil.Log("sPostData:" + sPostData);
		try {
			Map<String, Object> map = NetUtil.Post(this, ConstantsUtil.USER_LOGIN, sPostData.getBytes("UTF-8"));
			ByteArrayOutputStream body = (ByteArrayOutputStream) map.get("body");
			if (body == null) {
				return null;
			}
			String sResult = "";
			// Defaults to the typed name; a UserName element in the reply overrides it.
			String sUserName = sName;
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new ByteArrayInputStream(body.toByteArray()), "UTF-8");
			int eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (parser.getName().equals("Result")) {
						sResult = parser.nextText();
					} else if (parser.getName().equals("UserName")) {
						sUserName = parser.nextText();
					}
				}
				eventType = parser.next();
			}
			// Any other result, including a reply with no Result element (which leaves the empty
			// string), falls through to return null.
			if (sResult.trim().equals("1")) {
				LoadingActivity.USERINFO.status = 1;
				LoadingActivity.USERINFO.username = sUserName;
				LoadingActivity.pwdt = sPwd;
				FileUtils.saveSerial2Local(this, FileUtils.serializableObject(LoadingActivity.USERINFO), "userinfo.data");
				FileUtils.saveSerial2Local(this, FileUtils.serializableObject(sPwd), "pwd.data");
				return sUserName;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The ampersand is replaced first so the entities made for < and > are not escaped twice, e.g.
	 * a<b&c becomes a&lt;b&amp;c.
	 */
	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The button is re-enabled in both outcomes so a failed login can be retried.
			login.setEnabled(true);
			if (msg.obj != null) {
				CustomToast.showToast(User_login.this, "登录成功！", 1000);
				if (MainActivity.getInstance() != null && MainActivity.getInstance().setting != null) {
					MainActivity.getInstance().setting.rush();
				}
				finish();
			} else {
				CustomToast.showToast(User_login.this, "登录失败，请检查用户名和密码！", 1000);
			}
		}
	};
}
