/*
 * Helpers shared by the download tests, all static, which lean on AppTest for the app, idling and
 * waiting. pausedEarlier builds a chapter download left paused by an earlier run. It writes a
 * download-database record from the bytes the stub serves and a save file holding only the first
 * part of those bytes. The rest help the tests act and check: they locate views by their shown
 * text, tap rows, walk from the category tab to a comic's detail screen, compute the size the stub
 * lists, and read a chapter's download flag from the collection.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.download.DBHelperofDownload;
import com.Xt.WawaCartoon.download.DownLoadInfo;
import com.Xt.WawaCartoon.util.CommonUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Locale;

/** Host steps shared by the download tests. */
final class DownloadSteps extends AppTest {

	/**
	 * No instances: every helper is static.
	 */
	private DownloadSteps() {
	}

	/**
	 * A chapter download that an earlier run left paused: its record in the download database (as DownloadThread
	 * keeps it) and its file holding the zip's first part bytes. Returns the whole zip the stub serves.
	 */
	static byte[] pausedEarlier(String detailId, String description, int part) throws Exception {
		// The record's size and the file's bytes both come from the very zip the stub serves, so a
		// resumed download must end byte-equal to it.
		byte[] zip = served("/zips/" + detailId + ".zip");
		DownLoadInfo info = new DownLoadInfo(app(), "http://api.comicserver.example/zips/" + detailId + ".zip",
				description, CommonUtil.getSuitableDir(app()) + "/1/12", detailId);
		info.setSize(zip.length);
		// With curSize set to part, the record tells the downloader that part bytes are already on
		// disk.
		info.setCurSize(part);
		DBHelperofDownload db = new DBHelperofDownload(app());
		db.saveInfos(info);
		db.close();
		// The file is sized like the whole zip, but only its first part bytes are copied, so the
		// tail stays zero: a 1000-byte zip with part 400 gives a 1000-byte file whose bytes
		// 400..999 are 0.
		byte[] file = new byte[zip.length];
		System.arraycopy(zip, 0, file, 0, part);
		// Files.write creates no parent folders, so they are made first.
		info.getSavefile().getParentFile().mkdirs();
		Files.write(info.getSavefile().toPath(), file);
		return zip;
	}

	/** The downloaded zip file of a chapter. */
	static File zipFile(String detailId) {
		// Finished zips sit in a downloads folder next to the xtdm folder, named by chapter id.
		return new File(xtdmDir().getParentFile(), "downloads/" + detailId + ".zip");
	}

	/** The download manager row that shows this description. */
	static View row(Activity manager, String description) {
		// Starts at the view showing the description and climbs its parents until one carries a
		// DownLoadInfo tag, which is the row itself.
		View v = withText(manager.getWindow().getDecorView(), description);
		while (!(v.getTag() instanceof DownLoadInfo)) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** A finger lifted on v (the download rows and their buttons act on ACTION_UP). */
	static void tap(View v) {
		// Both events share one timestamp and the point (1,1), which lies inside the view.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		// Runs the work the ACTION_UP handler posted before the caller checks anything.
		idle();
	}

	/** Category tab -> a category -> a comic's row -> its detail screen. */
	static CategoryDetailActivity openComic(MainActivity main, String category, String title) {
		// btn2 is the category tab.
		main.findViewById(R.id.btn2).performClick();
		idle();
		withText(main.getWindow().getDecorView(), category).performClick();
		// The comic list fills asynchronously, so the step waits for the title before looking it
		// up.
		waitFor("the comic list", () -> find(main.getWindow().getDecorView(), title) != null);
		View row = withText(main.getWindow().getDecorView(), title);
		// The title text is often not clickable itself, so the step climbs to the nearest ancestor
		// that has a click listener.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		row.performClick();
		return launchNext(main, CategoryDetailActivity.class);
	}

	static View withText(View root, String text) {
		View v = find(root, text);
		// On failure, the message lists every text under root, which shows what the screen held.
		assertTrue("no view shows " + text + " in " + texts(root), v != null);
		return v;
	}

	static View find(View v, String text) {
		// Depth-first search for the first visible TextView whose text equals text exactly; a
		// hidden or gone view is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** What the stub serves at path (through the proxy). */
	static byte[] served(String path) throws Exception {
		// A plain URL fetch, so it goes through whatever http.proxyPort currently names; a test
		// that moves that property also moves this call.
		try (InputStream in = new URL("http://api.comicserver.example" + path).openStream()) {
			return in.readAllBytes();
		}
	}

	/** The chapter size the stub lists (MB, two decimals). */
	static double mb(byte[] zip) {
		// Bytes to MB rounded to two decimals, e.g. 1572864 bytes gives 1.5, formatted "1.50",
		// parsed 1.5; Locale.ROOT keeps the decimal point a dot so parseDouble accepts it.
		return Double.parseDouble(String.format(Locale.ROOT, "%.2f", zip.length / 1048576.0));
	}

	static boolean downloaded(String detailId) {
		// Looks the chapter up in the collection; a chapter that is not collected gives null and
		// so counts as not downloaded.
		DetailItem d = DataManager.getInstance(app()).FindDetailItem(DataManager.getInstance(app()).GetCollection(), detailId);
		return d != null && d.m_bDownloadStatus;
	}
}
