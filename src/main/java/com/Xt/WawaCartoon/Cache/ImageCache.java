/*
 * Keeps decoded bitmaps in an in-memory LRU, sized in kilobytes and keyed by caller strings, and
 * maps image URLs to files in a disk directory named by the MD5 of the URL. This class only names
 * the disk files; the caller writes them.
 */
package com.Xt.WawaCartoon.Cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;

/**
 * 图片缓存：内存缓存(LruCache)和磁盘缓存(缓存目录下以URL的MD5命名的文件)
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams cacheParams) {
		mDiskCacheDir = new File(cacheParams.m_sDiskCacheDir);
		// 内存缓存按KB计算大小
		mMemoryCache = new LruCache<String, Bitmap>(cacheParams.m_iMemCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Every entry counts at least 1 KB: a 1000×500 bitmap at 4 bytes a pixel is
				// 2,000,000 bytes, so 1953 + 1 = 1954 KB against the limit.
				return bitmap.getByteCount() / 1024 + 1;
			}
		};
	}

	public void addBitmapToMemCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	/**
	 * 网络图片在磁盘缓存中的文件
	 */
	public File getDiskCacheFile(String url) {
		return new File(mDiskCacheDir, hashKeyForDisk(url));
	}

	public void clearMemCache() {
		mMemoryCache.evictAll();
	}

	/**
	 * URL的MD5，作为磁盘缓存的文件名
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xFF turns a negative byte into 0..255, and one digit is padded, so
				// 0x0A gives "0a" and the name is always 32 hex digits.
				String hex = Integer.toHexString(0xFF & b);
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (Exception e) {
			// If MD5 or UTF-8 is unavailable, the decimal hashCode of the key is the file name.
			return String.valueOf(key.hashCode());
		}
	}

	/**
	 * 缓存参数：磁盘缓存目录和内存缓存大小(KB)
	 */
	public static class ImageCacheParams {
		public String m_sDiskCacheDir;
		public int m_iMemCacheSize = 5 * 1024;

		public ImageCacheParams(Context context, String dir) {
			m_sDiskCacheDir = dir;
		}

		/**
		 * 内存缓存占可用内存的比例，例如0.25f为四分之一
		 */
		public void setMemCacheSizePercent(Context context, float percent) {
			// Example: with maxMemory 67,108,864 bytes and 0.25, the size is 16,777,216 / 1024 =
			// 16,384 KB.
			m_iMemCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}
}
