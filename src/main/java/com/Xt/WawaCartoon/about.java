/*
 * Shows the app version from ConstantsUtil.VERSION after a version label, and closes when its OK
 * button is pressed.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.Xt.WawaCartoon.util.ConstantsUtil;

/**
 * 关于页面
 *
 */
public class about extends Activity implements View.OnClickListener {

	private Button btnOk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because Android rejects window features requested
		// after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);
		TextView content = (TextView) findViewById(R.id.tvContent);
		content.setText("版本：" + ConstantsUtil.VERSION);
		btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnOk) {
			finish();
		}
	}
}
