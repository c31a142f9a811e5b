/*
 * Loads images into ImageViews: a bitmap already in memory is set at once, otherwise a task on a
 * two-thread pool resolves the source (a local path, or an http(s) URL downloaded once to
 * ImageCache's disk file), decodes it down to mImageSize, caches it and posts it to the main
 * thread. Each view's tag holds the key of its latest request, so a late result for a reused view
 * is dropped. setExitTasksEarly(true) makes tasks park in mPausedTasks until it is called with
 * false. addImageCache should come first, since without a cache http images are not loaded.
 */
package com.Xt.WawaCartoon.Cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.Xt.WawaCartoon.util.NetUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 阅读界面的图片加载：本地文件路径或http地址，后台线程解码并缩放到 mImageSize(最长边)，
 * 主线程设置到ImageView；先查内存缓存，网络图片先查磁盘缓存再下载。
 */
public class ImageFetcher {
	private static final int FADE_IN_TIME = 200;

	private Context mContext;
	private int mImageSize;
	private ImageCache mImageCache;
	private boolean mFadeInBitmap = true;
	private boolean mExitTasksEarly = false;
	/** 暂停期间未执行的任务，恢复时重新提交 */
	private final List<Runnable> mPausedTasks = new ArrayList<Runnable>();
	/**
	 * Two worker threads decode at most two images at once; further requests wait in the pool's
	 * queue.
	 */
	private ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	/**
	 * Results are posted here because ImageView may only be changed on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public ImageFetcher(Context context, int imageSize) {
		mContext = context.getApplicationContext();
		mImageSize = imageSize;
	}

	/**
	 * The FragmentManager is not used; only the params build the cache.
	 */
	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * true:界面不可见，后台任务暂停；false:恢复暂停的任务
	 */
	public void setExitTasksEarly(boolean exitTasksEarly) {
		// Each task checks the flag under the same lock, so a task either sees the pause and parks
		// itself or runs, and resuming cannot miss one that parked in between.
		synchronized (mPausedTasks) {
			mExitTasksEarly = exitTasksEarly;
			if (!exitTasksEarly) {
				for (Runnable task : mPausedTasks) {
					// Resubmitted tasks check the flag again when they run.
					mExecutor.execute(task);
				}
				mPausedTasks.clear();
			}
		}
	}

	/**
	 * 磁盘缓存的文件在下载完成时已经写好，这里没有需要写出的内容
	 */
	public void flushCache() {
	}

	public void closeCache() {
		// Interrupts running tasks and stops the pool, so this must be the last call; the pool
		// takes no new tasks afterwards.
		mExecutor.shutdownNow();
		if (mImageCache != null) {
			mImageCache.clearMemCache();
		}
	}

	/**
	 * data: 本地图片路径或http地址
	 */
	public void loadImage(Object data, final ImageView imageView) {
		if (data == null || imageView == null) {
			return;
		}
		// The key is String.valueOf(data), so a File and a String with the same text share one
		// cache entry.
		final String key = String.valueOf(data);
		// Set before the cache lookup so any result still pending for an earlier request on this
		// view no longer matches the tag.
		imageView.setTag(key);
		if (mImageCache != null) {
			Bitmap bitmap = mImageCache.getBitmapFromMemCache(key);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			}
		}
		mExecutor.execute(new Runnable() {
			public void run() {
				synchronized (mPausedTasks) {
					if (mExitTasksEarly) {
						// The task adds itself and returns without decoding;
						// setExitTasksEarly(false) submits the same Runnable again.
						mPausedTasks.add(this);
						return;
					}
				}
				final Bitmap bitmap = processBitmap(key);
				// A missing file, failed download or undecodable image leaves the view as it was.
				if (bitmap == null) {
					return;
				}
				if (mImageCache != null) {
					// The bitmap is cached even if the view has moved on, so a later request for
					// the same key is served from memory.
					mImageCache.addBitmapToMemCache(key, bitmap);
				}
				mHandler.post(new Runnable() {
					public void run() {
						// 视图已改为显示别的图片时不再设置
						if (key.equals(imageView.getTag())) {
							setImageBitmap(imageView, bitmap);
						}
					}
				});
			}
		});
	}

	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			// Fades from transparent to the bitmap over FADE_IN_TIME milliseconds.
			TransitionDrawable td = new TransitionDrawable(new Drawable[] {
					new ColorDrawable(Color.TRANSPARENT),
					new BitmapDrawable(mContext.getResources(), bitmap) });
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	private Bitmap processBitmap(String key) {
		String path = key;
		if (key.startsWith("http://") || key.startsWith("https://")) {
			if (mImageCache == null) {
				return null;
			}
			File file = mImageCache.getDiskCacheFile(key);
			// A file already on disk is reused without a network call; otherwise it is downloaded
			// to that path, and a failed download gives null.
			if (!file.isFile() && !NetUtils.DownloadFile(mContext, key, file.getPath())) {
				return null;
			}
			path = file.getPath();
		}
		return decodeSampledBitmapFromFile(path, mImageSize);
	}

	/**
	 * 解码图片，最长边缩到size(size<=0时不缩放)
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only pass reads the size without allocating pixels; a file that is not an
		// image leaves the size non-positive and gives null.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		int longest = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		if (size > 0) {
			// Example: 2000×1000 with size 600: 2000/2 = 1000 ≥ 600 makes the sample 2, then
			// 2000/4 = 500 < 600 stops, so the decode is about 1000×500.
			while (longest / (sampleSize * 2) >= size) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null && size > 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int max = Math.max(width, height);
			if (max > size) {
				// Scales so the longest side equals size, keeping the aspect ratio: 1000×500
				// becomes 600×300; Math.max keeps each side at least 1 pixel.
				Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
						Math.max(1, width * size / max), Math.max(1, height * size / max), true);
				if (scaled != bitmap) {
					// The unscaled bitmap is recycled only when createScaledBitmap returned a new
					// object.
					bitmap.recycle();
				}
				bitmap = scaled;
			}
		}
		return bitmap;
	}
}
