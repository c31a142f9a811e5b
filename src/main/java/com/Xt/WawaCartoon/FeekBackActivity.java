/*
 * Shows a feedback form with a rating bar, an email field and a text box. A submit click validates
 * the text and joins rating, email and text into one string. It then shows a progress dialog while
 * a background thread waits three seconds, and the handler on the main thread closes the dialog
 * and shows a success toast.
 */
package com.Xt.WawaCartoon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.Xt.WawaCartoon.util.CustomToast;
import com.Xt.WawaCartoon.util.StringUtils;

import java.io.UnsupportedEncodingException;

/**
 * 
 * [功能描述]： 反馈页面
 * 
 */
public class FeekBackActivity extends Activity implements View.OnClickListener {

	private EditText feedbackContent;
	private TextView sumit;

	private ProgressDialog pd;

	private TextView back;
	
	private RatingBar bar;

	private EditText email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView below, which would otherwise make the request throw.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.feedbackcontent);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v == sumit) {
			
			// Text that is empty after trimming, or that StringUtils.checkSpecialStr flags, is
			// rejected with a toast and nothing else happens.
			if(feedbackContent.getText().toString().trim().length() == 0){
				CustomToast.showToast(FeekBackActivity.this, "评论不能为空", 1000);
			}else if(StringUtils.checkSpecialStr(feedbackContent.getText().toString().trim()))
			{
				CustomToast.showToast(FeekBackActivity.this, "请检查是否有非法字符！", 1000);
			}
			else
			{
				try {
					// Joins the parts with dashes, e.g. rating 3.5, email "x" and text "hi" give
					// "3.5-x-hi", then decodes the default-charset bytes of that string as UTF-8.
					String srt = new String((bar.getRating()+ "-" +
									        email.getText()+ "-"+
									        feedbackContent.getText().toString()).getBytes(),"UTF-8");
					if(srt == null || "".equals(srt.trim())){
						CustomToast.showToast(FeekBackActivity.this, "请检查是否输入内容或内容长度是否大于200！", 1000);
					}else{
						pd.show();
						new Thread() {
							public void run() {
								super.run();
								try {
									// The thread waits three seconds, then posts what=1 to
									// mHandler; an interrupt prints the trace and posts at once.
									sleep(3000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "";
								mHandler.sendMessage(msg);
							};

						}.start();
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					CustomToast.showToast(FeekBackActivity.this, "请检查是否有非法字符！", 1000);
				}
			}
		} else if (v == back) {
			this.finish();
		}
	}

	public void init() {
		feedbackContent = (EditText) findViewById(R.id.edittextviewoffeedback);
		sumit = (TextView) findViewById(R.id.sumbitoffeedback);
		back = (TextView) findViewById(R.id.backoffeedback);
		bar = (RatingBar) findViewById(R.id.rating);
		email=(EditText)findViewById(R.id.email);
		// The dialog is created here, so init must run before any submit click calls pd.show().
		pd = new ProgressDialog(this);
		pd.setMessage("数据提交中,请稍候...");
		sumit.setOnClickListener(this);
		back.setOnClickListener(this);
		sumit.setBackgroundResource(R.drawable.btn);
		back.setBackgroundResource(R.drawable.btn);
		this.findViewById(R.id.top_layout).setBackgroundResource(
				R.drawable.top_null_bg);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			} else {
				int nScreenOrientation = getResources().getConfiguration().orientation;

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Created on the main thread, so dismissing the dialog and showing the toast happen there,
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			pd.dismiss();
			CustomToast.showToast(FeekBackActivity.this, "反馈成功！", 1000);
		};
	};

}
