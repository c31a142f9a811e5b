package com.Xt.WawaCartoon.Ad;

import android.app.Activity;

/**
 * 图片广告(graph-ad)管理.
 * A plain stand-in: the graph-ad service is not rebuilt. StartGraphAd does nothing visible and
 * lets the reader go on.
 */
public class AdGraphManager {

	/**
	 * 换集时弹出图片广告: the stand-in shows nothing.
	 */
	public static void StartGraphAd(Activity activity) {
	}
}
