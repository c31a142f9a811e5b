/*
 * Installs thread and VM StrictMode policies that detect every violation and only log it, so
 * main-thread disk and network work no longer throws.
 */
package com.Xt.WawaCartoon.Cache;

import android.os.StrictMode;

public class Utils {

	/**
	 * 阅读界面的onCreate在主线程取章节图片数据(GetPictureData)，
	 * 这里把系统默认的线程策略(主线程联网即抛异常)换成只记录日志
	 */
	public static void enableStrictMode() {
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectAll()
				.penaltyLog()
				.build());
	}
}
