/*
 * Downloads one image on a new thread, decodes it from the saved file, and hands the bitmap to the
 * callback on the main thread; the callback also runs with a null bitmap when the download fails
 * or the file cannot be decoded.
 */
package com.Xt.WawaCartoon.Read.Vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.Xt.WawaCartoon.util.NetUtils;


/**
 * 后台下载图片到 dir+name，解码后在主线程回调
 */
public class ImageDownloader2 {
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public void imageDownload(final String url, final MyImageView imageView, final String dir,
			final String name, final Context context, final OnImageDownload2 download) {
		new Thread() {
			public void run() {
				final Bitmap bitmap;
				// dir and name are joined without a separator, so dir must end with one.
				if (NetUtils.DownloadFile(context, url, dir + name)) {
					bitmap = BitmapFactory.decodeFile(dir + name);
				} else {
					bitmap = null;
				}
				mHandler.post(new Runnable() {
					public void run() {
						if (download != null) {
							download.onDownloadSucc(bitmap, imageView);
						}
					}
				});
			}
		}.start();
	}
}
