/*
 * Callback passed to ImageDownloader2.imageDownload; onDownloadSucc receives a bitmap and its
 * target MyImageView.
 */
package com.Xt.WawaCartoon.Read.Vertical;

import android.graphics.Bitmap;

public interface OnImageDownload2 {

	public void onDownloadSucc(Bitmap bitmap,MyImageView imageView);

}
