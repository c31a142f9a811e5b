/*
 * Shows the logged-in user's name from the shared LoadingActivity.USERINFO and offers back and
 * logout buttons. Logout sets that shared object's status to 0, writes it to userinfo.data in the
 * app's files directory, asks the settings view of a live MainActivity to refresh, and then closes
 * the screen.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Xt.WawaCartoon.util.FileUtils;

/**
 * 用户信息,可注销
 *
 */
public class User_Information extends Activity implements View.OnClickListener {

	private Button back;
	private Button logout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_information);
		back = (Button) findViewById(R.id.btn_user_information_back);
		logout = (Button) findViewById(R.id.user_info_logout);
		TextView name = (TextView) findViewById(R.id.user_info_name);
		// The name view keeps its layout text when no user info or username has been loaded.
		if (LoadingActivity.USERINFO != null && LoadingActivity.USERINFO.getUsername() != null) {
			name.setText(LoadingActivity.USERINFO.getUsername());
		}
		back.setOnClickListener(this);
		logout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == back) {
			finish();
		} else if (v == logout) {
			LoadingActivity.USERINFO.status = 0;
			FileUtils.saveSerial2Local(this, FileUtils.serializableObject(LoadingActivity.USERINFO), "userinfo.data");
			if (MainActivity.getInstance() != null && MainActivity.getInstance().setting != null) {
				MainActivity.getInstance().setting.rush();
			}
			finish();
		}
	}
}
