/*
 * Watches one directory for files that finished writing or were moved in, and for names ending in
 * .xtdm runs MainActivity.CheckDownloadCartoon on the UI thread. FileObserver delivers events on
 * its own thread and only between startWatching and stopWatching.
 */
package com.Xt.WawaCartoon;

import android.os.FileObserver;

/**
 * 监视xtdm目录：有.xtdm文件写完或移入时，在主线程执行MainActivity的导入检查。
 */
public class FileMonitor extends FileObserver {

	private MainActivity m_Activity;

	public FileMonitor(MainActivity activity, String dir) {
		super(dir, FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO);
		m_Activity = activity;
	}

	@Override
	public void onEvent(int event, String path) {
		// Masking with ALL_EVENTS drops the flag bits the kernel adds, so only the event type is
		// compared.
		int iEvent = event & FileObserver.ALL_EVENTS;
		if (iEvent != FileObserver.CLOSE_WRITE && iEvent != FileObserver.MOVED_TO)
			return;
		if (path == null || !path.endsWith(".xtdm"))
			return;
		m_Activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				m_Activity.CheckDownloadCartoon();
			}
		});
	}
}
