/*
 * Checks importing of local comics. At start, the bundled sample brings a dialog offering one
 * comic. Confirming it imports chapter 1301 of comic 13 into the collection, marked downloaded.
 * Its pages land in 1/13/1301, the sample and its temporary folder are removed, and a download
 * report reaches the stub. Then a .xtdm file is copied in and reported to the FileMonitor as
 * inotify would; only a .xtdm name brings a new offer.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.FileObserver;

import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: the bundled sample is offered and imported; a .xtdm file copied in while the app runs is offered too. */
public class Job04LocalImportTest extends MainScreenTest {

	@Test
	public void sampleImportsAndCopiedFileIsOffered() throws Exception {
		MainActivity main = startApp();
		// The offer appears during start, so it is already the latest dialog.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("本地漫画", title(ask));
		assertEquals("检测到1本漫画，是否导入？", String.valueOf(shadowOf(ask).getMessage()));

		// Reports are counted first so the wait below looks only at reports sent after the click.
		int reported = server.reports().size();
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Import is asynchronous, so the step waits for both the completion toast and a
		// ReportDownloadZip report naming chapter 1301 with type 1.
		waitFor("the import toast and report", () -> "导入完成，请到\"最爱-漫画收藏\"查看".equals(ShadowToast.getTextOfLatestToast())
				&& server.reports().subList(reported, server.reports().size()).stream()
						.anyMatch(r -> r.contains("ReportDownloadZip.do") && r.contains("<Id>1301</Id><Type>1</Type>")));
		List<DetailRecord> collection = DataManager.getInstance(app()).GetCollection();
		assertEquals(1, collection.size());
		assertEquals(13, collection.get(0).m_BriefItem.m_iBriefId);
		assertEquals(1301, collection.get(0).m_lDetailItem.get(0).m_iDetailId);
		assertTrue(collection.get(0).m_lDetailItem.get(0).m_bDownloadStatus);
		// Pages are extracted beside the xtdm folder under 1/13/1301, where 13 is the comic and
		// 1301 the chapter.
		File pages = new File(xtdmDir().getParentFile(), "1/13/1301");
		for (String page : new String[] { "0.dm", "1.dm", "2.dm" }) {
			assertTrue(page, new File(pages, page).length() > 0);
		}
		assertFalse(new File(xtdmDir(), "temp.xtdm").exists());
		assertFalse(new File(xtdmDir(), "1301").exists());

		// a file copied in while the app runs: the host reports the written file to the FileMonitor
		try (InputStream in = app().getResources().openRawResource(R.raw.temp)) {
			Files.copy(in, new File(xtdmDir(), "copy.xtdm").toPath());
		}
		// A non-.xtdm name must bring no new dialog, so the latest one is still the first offer.
		hostReports(main, "notes.txt");
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
		// A .xtdm name brings a fresh offer with the same one-comic message.
		hostReports(main, "copy.xtdm");
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(ask, again);
		assertEquals("检测到1本漫画，是否导入？", String.valueOf(shadowOf(again).getMessage()));
	}

	/** What inotify does on the device: a CLOSE_WRITE event for the file, from the observer's thread. */
	private static void hostReports(MainActivity main, String name) throws InterruptedException {
		FileObserver monitor = fileMonitor(main);
		// The event is delivered on its own thread and joined. idle then runs whatever the
		// observer posted to the main thread.
		Thread t = new Thread(() -> monitor.onEvent(FileObserver.CLOSE_WRITE, name));
		t.start();
		t.join();
		idle();
	}
}
