/*
 * Shows a spinner dialog with a tip and closes it from any thread: colseDialog dismisses at once
 * on the main thread and otherwise posts the dismissal to a main-looper handler.
 */
package com.Xt.WawaCartoon.UI;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.Xt.WawaCartoon.R;

/**
 * 转圈加载框
 *
 */
public class MyProgressDialog {

	private Context m_Context;

	private Dialog m_Dialog;

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whatever thread created this
	 * object.
	 */
	private Handler m_Handler = new Handler(Looper.getMainLooper());

	public MyProgressDialog(Context context) {
		m_Context = context;
	}

	/**
	 * 显示加载框
	 * 
	 * @param sTip 提示语
	 */
	public void initDialog(String sTip) {
		m_Dialog = new Dialog(m_Context, R.style.dialog);
		m_Dialog.setContentView(R.layout.myprogressdialog);
		TextView text = (TextView) m_Dialog.findViewById(R.id.show_txt);
		text.setText(sTip);
		m_Dialog.show();
	}

	/**
	 * 关闭加载框,可在非主线程调用
	 */
	public void colseDialog() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			dismiss();
		} else {
			m_Handler.post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
	}

	private void dismiss() {
		try {
			// Covers colseDialog before initDialog, and a second close after the dialog is gone.
			if (m_Dialog != null && m_Dialog.isShowing()) {
				m_Dialog.dismiss();
			}
		} catch (Exception e) {
			// 所在Activity已关闭
			e.printStackTrace();
		}
	}
}
