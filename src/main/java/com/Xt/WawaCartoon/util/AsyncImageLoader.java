/*
 * Loads images into ImageViews from a local cache file. Missing files are downloaded on a
 * three-thread pool and the result is posted to the main looper. m_mViews records the last path
 * requested for each view, and both the background job and the final post check it. A recycled
 * view that was asked for another image in the meantime therefore never receives the stale one,
 * and Clear makes every pending job drop its result.
 */
package com.Xt.WawaCartoon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步图片加载:本地有缓存文件时直接显示,否则后台下载到本地后在主线程显示
 *
 */
public class AsyncImageLoader {

	private static AsyncImageLoader m_Instance = null;

	/** 每个ImageView最后一次请求的本地路径,避免复用的View显示旧图片 */
	private final Map<ImageView, String> m_mViews = new WeakHashMap<ImageView, String>();

	private final ExecutorService m_Executor = Executors.newFixedThreadPool(3);

	private final Handler m_Handler = new Handler(Looper.getMainLooper());

	public static synchronized AsyncImageLoader getInstance() {
		if (m_Instance == null) {
			m_Instance = new AsyncImageLoader();
		}
		return m_Instance;
	}

	private AsyncImageLoader() {
	}

	/**
	 * 加载图片到ImageView
	 * 
	 * @param sUrl 网络地址
	 * @param sLocalPath 本地缓存文件
	 * @param imageView
	 */
	public void loadDrawable(final String sUrl, final String sLocalPath, final ImageView imageView) {
		if (imageView == null || sLocalPath == null) {
			return;
		}
		synchronized (m_mViews) {
			// The path is registered before the cache check, so even a synchronous cache hit
			// overrides any older pending request for this view.
			m_mViews.put(imageView, sLocalPath);
		}
		// A cached file that fails to decode falls through to the background job. That job skips
		// the download because the file exists, so it only decodes the file again.
		if (FileUtil.FileExist(sLocalPath)) {
			Drawable d = decode(imageView.getContext(), sLocalPath);
			if (d != null) {
				imageView.setImageDrawable(d);
				return;
			}
		}
		if (sUrl == null || sUrl.equals("")) {
			return;
		}
		final Context context = imageView.getContext().getApplicationContext();
		m_Executor.execute(new Runnable() {
			public void run() {
				if (!isCurrent(imageView, sLocalPath)) {
					return;
				}
				if (!FileUtil.FileExist(sLocalPath)) {
					NetUtils.DownloadFile(context, sUrl, sLocalPath);
				}
				final Drawable d = decode(context, sLocalPath);
				if (d == null) {
					return;
				}
				m_Handler.post(new Runnable() {
					public void run() {
						if (isCurrent(imageView, sLocalPath)) {
							imageView.setImageDrawable(d);
						}
					}
				});
			}
		});
	}

	/**
	 * 清除未完成的加载请求
	 */
	public void Clear() {
		synchronized (m_mViews) {
			m_mViews.clear();
		}
	}

	private boolean isCurrent(ImageView imageView, String sLocalPath) {
		synchronized (m_mViews) {
			return sLocalPath.equals(m_mViews.get(imageView));
		}
	}

	/**
	 * Returns null when the file is not a decodable image or when decoding runs out of memory.
	 */
	private static Drawable decode(Context context, String sLocalPath) {
		try {
			Bitmap bitmap = BitmapFactory.decodeFile(sLocalPath);
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return null;
	}
}
