package com.Xt.WawaCartoon.Read.Vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.Xt.WawaCartoon.util.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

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
				if (saveFile(context, url, dir, name)) {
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

	/**
	 * 先写临时文件，完成后改名
	 */
	private boolean saveFile(Context context, String url, String dir, String name) {
		HttpURLConnection conn = NetUtil.openConnection(context, url);
		if (conn == null) {
			return false;
		}
		File file = new File(dir + name);
		File temp = new File(dir + name + ".tmp");
		InputStream in = null;
		OutputStream out = null;
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			new File(dir).mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[NetUtil.BUFFER_SIZE];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
			return temp.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			conn.disconnect();
			temp.delete();
		}
	}
}
