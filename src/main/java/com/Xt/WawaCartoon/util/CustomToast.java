/*
 * Keeps at most one toast visible. Each call cancels the previous toast and its pending cancel,
 * shows a short toast, and schedules m_Cancel on the main looper after iDuration milliseconds.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 自定义显示时长的Toast,新的提示取消上一个
 *
 */
public class CustomToast {

	private static Toast m_Toast = null;

	private static final Handler m_Handler = new Handler(Looper.getMainLooper());

	private static final Runnable m_Cancel = new Runnable() {
		public void run() {
			if (m_Toast != null) {
				m_Toast.cancel();
			}
		}
	};

	/**
	 * 显示提示
	 * 
	 * @param context
	 * @param sText
	 * @param iDuration 显示时长(毫秒)
	 */
	public static void showToast(Context context, String sText, int iDuration) {
		// Removing the old callback first stops an earlier timer from cancelling the new toast.
		m_Handler.removeCallbacks(m_Cancel);
		if (m_Toast != null) {
			m_Toast.cancel();
		}
		m_Toast = Toast.makeText(context.getApplicationContext(), sText, Toast.LENGTH_SHORT);
		m_Toast.show();
		m_Handler.postDelayed(m_Cancel, iDuration);
	}
}
