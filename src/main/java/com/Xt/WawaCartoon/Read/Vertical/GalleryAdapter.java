/*
 * Supplies one full-screen MyImageView per chapter page to a Gallery. For each position it looks
 * for a cached file named after the position inside a directory built from the storage location
 * and the item's index, brief and detail ids. A cached file is decoded and fitted to the screen by
 * changeScreen; otherwise a placeholder is shown while ImageDownloader2 fetches the page's URL
 * into that path, and its OnImageDownload2 callback swaps in the fitted result. Each call builds a
 * new view and a new screen-sized bitmap.
 */
package com.Xt.WawaCartoon.Read.Vertical;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.Xt.WawaCartoon.MainActivity;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.ImageLink;
import com.Xt.WawaCartoon.util.CommonUtil;
import com.Xt.WawaCartoon.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ImageLink> data;
	/**
	 * One downloader serves every page this adapter shows.
	 */
	ImageDownloader2 mDownloader;

	public GalleryAdapter(Context context, ArrayList<ImageLink> data) {
		this.context = context;
		this.data = data;

		if (mDownloader == null) {
			mDownloader = new ImageDownloader2();
		}

	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ImageLink getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ImageLink imgDate = data.get(position);
		// convertView is ignored, so each call allocates a fresh view and bitmap.
		MyImageView imageview = new MyImageView(context,
				MainActivity.screenWidth, MainActivity.screenHeight);
		imageview.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String m_sUrl = imgDate.m_pic.m_sUrl;
		// For example, ids 3, 12 and 45 with position 7 give a file 3/12/45/7.dm under the
		// suitable directory; the name uses the list position, so the list order must match page
		// order.
		String baseDir = CommonUtil.getSuitableDir(context) + "/"
				+ imgDate.m_DetailItem.m_iIndexId + "/"
				+ imgDate.m_DetailItem.m_iBriefId + "/"
				+ imgDate.m_DetailItem.m_iDetailId + "/";
		String sLocalImage = position + ".dm";
		// With no cached file, the placeholder is fitted and shown first; the download callback
		// replaces it only when both view and bitmap are non-null.
		if (!FileUtil.FileExist(baseDir + sLocalImage)) {
			if (null != mDownloader) {
				Drawable  placeholder =context.getResources().getDrawable(R.drawable.wawa_read_bg);
				// The cast requires the placeholder resource to load as a BitmapDrawable.
				Bitmap bm =((BitmapDrawable)placeholder).getBitmap() ;
				imageview.setImageBitmap(changeScreen(bm,""));
				mDownloader.imageDownload(imgDate.m_pic.m_sUrl, imageview,
						baseDir, sLocalImage, context,
						new OnImageDownload2() {
							@Override
							public void onDownloadSucc(Bitmap bitmap,
									MyImageView imageView) {
								if (null != imageView && null != bitmap) {
									imageView.setImageBitmap(changeScreen(bitmap, ""));
								}
							}
						});
			}
		} else {
			// The empty image name makes the full path the file looked up.
			Bitmap bitmap = getBitmapFromFile(context, "", baseDir
					+ sLocalImage);
			// A failed decode or read also falls back to the placeholder.
			if (null == bitmap) {
				Drawable  placeholder =context.getResources().getDrawable(R.drawable.wawa_read_bg);
				Bitmap bm =((BitmapDrawable)placeholder).getBitmap() ;
				imageview.setImageBitmap(changeScreen(bm,""));
			} else {
				imageview.setImageBitmap(changeScreen(bitmap, ""));
			}
		}
		return imageview;

	}

	/**
	 * Returns a screen-sized ARGB_8888 bitmap with the image scaled without distortion and
	 * centred; the area it does not cover stays transparent, and imageName is not read.
	 */
	public Bitmap changeScreen(Bitmap bitmap, String imageName) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float screenWidth = MainActivity.screenWidth;
		float screenHeight = MainActivity.screenHeight;
		int mLeft, mTop;
		float mWidth, mHeight;
		// Fit by width when the image is wider than the screen, otherwise fit by height
		if ((float) MainActivity.screenHeight / (float) MainActivity.screenWidth <= (float) height
				/ (float) width == false) {
			// Example on a 720 by 1280 screen: a 1000 by 800 image is wider relative to the
			// screen, so it becomes 720 by 576 with top 640 - 288 = 352.
			mWidth = screenWidth;
			mHeight = height * mWidth / width;
			mLeft = 0;
			mTop = MainActivity.screenHeight / 2 - (int) mHeight / 2;
		} else {
			// Example: a 600 by 2000 image is taller, so it becomes 384 by 1280, since 600 * 1280
			// / 2000 = 384, with left 360 - 192 = 168.
			mHeight = screenHeight;
			mWidth = width * mHeight / height;
			mLeft = MainActivity.screenWidth / 2 - (int) mWidth / 2;
			mTop = 0;
		}
		Bitmap mBitmap = Bitmap.createScaledBitmap(bitmap, (int) mWidth,
				(int) mHeight, true);
		Bitmap bmp = Bitmap.createBitmap(MainActivity.screenWidth,
				MainActivity.screenHeight, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bmp);
		canvas.drawBitmap(mBitmap, mLeft, mTop, null);
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return bmp;
	}

	/**
	 * Stretches the bitmap to exactly the screen size, ignoring aspect ratio; flag is not read. A
	 * 360 by 640 image on a 720 by 1280 screen scales by 2 on both axes.
	 */
	public Bitmap changeScreen(Bitmap newBitmap, int flag) {
		int width = newBitmap.getWidth();
		int height = newBitmap.getHeight();
		float scaleWidth = ((float) MainActivity.screenWidth) / width;
		float scaleHeight = ((float) MainActivity.screenHeight) / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(newBitmap, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * Returns null when imageName is null, the file is absent or any exception occurs; the stream
	 * is closed in finally even if decoding throws.
	 */
	private Bitmap getBitmapFromFile(Context mActivity, String imageName,
			String path) {
		Bitmap bitmap = null;
		try {
			if (imageName != null) {
				File imageFile = new File(path + imageName);
				if (imageFile.exists()) {
					FileInputStream in = new FileInputStream(imageFile);
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				}
			}
		} catch (Exception e) {
			bitmap = null;
			e.printStackTrace();
		}
		return bitmap;
	}
}
