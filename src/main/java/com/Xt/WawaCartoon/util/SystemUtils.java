/*
 * Reads the system-wide screen brightness setting, and overrides brightness for a single Activity
 * window without touching that system setting.
 */
package com.Xt.WawaCartoon.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 系统设置相关工具类
 *
 */
public class SystemUtils {

	/**
	 * 当前系统屏幕亮度
	 * 
	 * @param context
	 * @return 0..255,取不到时为255
	 */
	public static int getScreenBrightness(Context context) {
		try {
			return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {
			return 255;
		}
	}

	/**
	 * 设置当前Activity窗口的亮度
	 * 
	 * @param context
	 * @param fBrightness 0..1
	 */
	public static void setBrightness(Context context, float fBrightness) {
		// Other contexts have no window to change, so the call is ignored.
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// The scale differs from getScreenBrightness: a system value of 128 corresponds to about
		// 128/255 ≈ 0.5 here.
		lp.screenBrightness = fBrightness;
		activity.getWindow().setAttributes(lp);
	}
}
