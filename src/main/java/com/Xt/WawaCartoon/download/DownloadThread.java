/*
 * Downloads the remaining bytes of one record over HTTP, using a Range request that starts at the
 * record's current size. It writes each chunk to the given RandomAccessFile and adds the chunk to
 * the record's progress, which is saved to the database after every chunk. Another thread stops it
 * with setFlag(false). isFinish reports whether the loop ended without such a stop. Writes go to
 * the file's current pointer, so the file must already be positioned at the resume offset.
 */
package com.Xt.WawaCartoon.download;

import android.util.Log;

import com.Xt.WawaCartoon.MainActivity;

import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadThread extends Thread {

	private static final String TAG = "DownloadThread";
	private RandomAccessFile saveFile;
	private DownLoadInfo downloader;
	private URL downUrl;
	private DBHelperofDownload db;
	private int block;
	private int downLength;
	private boolean finish = false;
	/**
	 * Volatile because the download loop reads it while another thread writes it through setFlag.
	 */
	private volatile boolean flag = true;

	public DownloadThread(DownLoadInfo downloader, RandomAccessFile saveFile) {
		this.downloader = downloader;
		this.downUrl = downloader.getUrl();
		this.saveFile = saveFile;
		this.downLength = downloader.getCurSize();
		this.block = downloader.getSize();
		this.db = MainActivity.getDBofDownload();
	}

	@Override
	public void run() {
		try {
			// When the record is already complete, nothing runs and finish stays false.
			if (downLength < block) {
				HttpURLConnection http = (HttpURLConnection) downUrl
						.openConnection();
				http.setRequestMethod("GET");
				// Resume from the bytes already saved
				http.setRequestProperty("Range", "bytes=" + downLength + "-");
				InputStream inStream = http.getInputStream();
				byte[] buffer = new byte[1024 * 5];
				int offset = 0;
				// Stops on a pause, on reaching the total size, or at end of stream. The flag is
				// checked before each read, so a pause takes effect after at most one 5120-byte
				// chunk.
				while (flag && (downLength < block)
						&& (offset = inStream.read(buffer, 0, buffer.length)) != -1) {
					saveFile.write(buffer, 0, offset);
					downLength += offset;
					downloader.append(offset);
					// Persisting after every chunk keeps the stored resume point current if the
					// thread stops.
					db.updataInfos(downloader);
				}
				saveFile.close();
				inStream.close();
				if (flag) {
					print("完成下载 ");
					finish = true;
				} else {
					print("暂停下载");
				}
			}
		} catch (Exception e) {
			// A value of -1 from getDownLength signals that the download failed with an exception.
			this.downLength = -1;
			e.printStackTrace();
		}
	}

	private static void print(String msg) {
		Log.i(TAG, msg);
	}

	public synchronized void setFlag(boolean flag) {
		this.flag = flag;
	}

	public synchronized DownLoadInfo getDownLoadInfo() {
		return downloader;
	}

	public boolean isFinish() {
		return finish;
	}

	public long getDownLength() {
		return downLength;
	}

	public void clearDb() {
		db.clearInfos();
	}
}
