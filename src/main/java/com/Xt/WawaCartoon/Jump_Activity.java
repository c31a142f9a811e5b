/*
 * A dialog-style activity that reads totalpage and nowpage from its intent, lets the user pick a
 * page with a seek bar or by typing, and returns the chosen 1-based page as "set_page" with
 * RESULT_OK. Cancel finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Xt.WawaCartoon.util.CustomToast;

/**
 * 跳页对话框:选择或输入页码,返回RESULT_OK和"set_page"(1..totalpage)
 *
 */
public class Jump_Activity extends Activity implements View.OnClickListener {

	private int totalpage;

	private SeekBar pageseekBar;
	private EditText setpage;
	private Button ok;
	private Button cancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jump_dialog);

		Bundle bundle = getIntent().getExtras();
		totalpage = bundle.getInt("totalpage");
		int nowpage = bundle.getInt("nowpage");
		// Only the lower bound is clamped; SeekBar itself caps progress at its max, but the text
		// field still shows nowpage as given.
		if (nowpage < 1) {
			nowpage = 1;
		}

		TextView min = (TextView) findViewById(R.id.min);
		TextView max = (TextView) findViewById(R.id.max);
		pageseekBar = (SeekBar) findViewById(R.id.pageseekBar);
		setpage = (EditText) findViewById(R.id.setpage);
		ok = (Button) findViewById(R.id.ok);
		cancel = (Button) findViewById(R.id.cancel);

		min.setText("1");
		max.setText("" + totalpage);
		// 进度0对应第1页
		pageseekBar.setMax(totalpage > 0 ? totalpage - 1 : 0);
		pageseekBar.setProgress(nowpage - 1);
		setpage.setText("" + nowpage);
		pageseekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only user drags update the text, and typing never moves the bar; ok reads only
				// the text.
				if (fromUser) {
					setpage.setText("" + (progress + 1));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {
			String sPage = setpage.getText().toString().trim();
			int page = 0;
			// Allowing at most nine digits keeps parseInt below 2,147,483,647 (the largest is
			// 999,999,999), so long or non-numeric input stays 0 and is rejected instead of
			// throwing.
			if (sPage.matches("[0-9]{1,9}")) {
				page = Integer.parseInt(sPage);
			}
			// With totalpage 0 every entry fails this check.
			if (page < 1 || page > totalpage) {
				CustomToast.showToast(this, "请输入1到" + totalpage + "之间的页码！", 1000);
				return;
			}
			Intent intent = new Intent();
			intent.putExtra("set_page", page);
			setResult(RESULT_OK, intent);
			finish();
		} else if (v == cancel) {
			finish();
		}
	}
}
