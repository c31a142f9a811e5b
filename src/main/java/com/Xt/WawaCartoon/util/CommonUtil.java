/*
 * Shared helpers for request building, storage paths and intents. getRequestParam produces the XML
 * envelope that other requests extend by replacing its closing Request tag. It fills in the
 * version, the channel read from manifest meta-data, and the device id when the telephony service
 * gives one. getSuitableDir picks external storage when it is mounted and the app files directory
 * otherwise, and getSuitableAdDir nests under it.
 */
package com.Xt.WawaCartoon.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.Xt.WawaCartoon.R;

import java.util.Random;

/**
 * 公共工具类
 *
 */
public class CommonUtil {

	/** 加载框提示语 */
	private static final String[] TIPS = {
		"正在加载，请稍候...",
		"数据获取中，请稍候...",
		"精彩漫画马上就到..."
	};

	private static final Random m_Random = new Random();

	/**
	 * 取一条加载框提示语
	 * 
	 * @return
	 */
	public static String GetTips() {
		// nextInt(TIPS.length) yields 0..2, so each of the three tips is equally likely.
		return TIPS[m_Random.nextInt(TIPS.length)];
	}

	/**
	 * 请求公共参数:版本、渠道号、设备号
	 * 
	 * @param context
	 * @return
	 */
	public static String getRequestParam(Context context) {
		String sDeviceId = "";
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The device id stays empty when the service or the id is missing.
			if (tm != null && tm.getDeviceId() != null) {
				sDeviceId = tm.getDeviceId();
			}
		} catch (Exception e) {
			// 新系统上无权限时取不到设备号
			sDeviceId = "";
		}
		// Values are concatenated without escaping, and the string must end in </Request> because
		// callers splice their own fields in front of it.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Request><Version>" + ConstantsUtil.VERSION
				+ "</Version><Channel>" + readManifestMetaData(context, ConstantsUtil.WAWA_CHANNEL_ID)
				+ "</Channel><DeviceId>" + sDeviceId + "</DeviceId></Request>";
	}

	/**
	 * 数据存储目录:有SD卡时为SD卡下base_dir,否则为程序自己的files目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getSuitableDir(Context context) {
		if (FileUtil.ExistSDCard()) {
			// The root is chosen on every call, so paths built while the card is mounted differ
			// from those built when it is not.
			return FileUtil.getSDPath() + context.getResources().getString(R.string.base_dir);
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 广告图片存储目录
	 * 
	 * @param context
	 * @return
	 */
	public static String getSuitableAdDir(Context context) {
		return getSuitableDir(context) + "/ads";
	}

	/**
	 * 用浏览器等打开链接
	 * 
	 * @param context
	 * @param sUrl
	 */
	public static void openView(Context context, String sUrl) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sUrl));
			// Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 读取AndroidManifest.xml中application的meta-data
	 * 
	 * @param context
	 * @param sKey
	 * @return 没有时返回""
	 */
	public static String readManifestMetaData(Context context, String sKey) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				Object value = metaData.get(sKey);
				if (value != null) {
					// Numeric meta-data values come back as Integer or other boxed types, so
					// String.valueOf turns them into text.
					return String.valueOf(value);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
