/*
 * Pins the download rules: DownLoadInfo's percent text, DownloadAdapter's finished check, pause
 * and resume through the manager screen, recovery after the proxy port points at a closed socket,
 * the task limit dialog with DownLoadService.checkTaskNum, and CategoryDownActivity's size line.
 * Each test that downloads starts the app first, so that DownLoadService.service and
 * MainActivity's download database exist. Locks held on that database and on the service stop
 * background threads at chosen points, so a test can act between their steps.
 */
package com.Xt.WawaCartoon;

import static com.Xt.WawaCartoon.DownloadSteps.downloaded;
import static com.Xt.WawaCartoon.DownloadSteps.find;
import static com.Xt.WawaCartoon.DownloadSteps.mb;
import static com.Xt.WawaCartoon.DownloadSteps.openComic;
import static com.Xt.WawaCartoon.DownloadSteps.pausedEarlier;
import static com.Xt.WawaCartoon.DownloadSteps.row;
import static com.Xt.WawaCartoon.DownloadSteps.served;
import static com.Xt.WawaCartoon.DownloadSteps.tap;
import static com.Xt.WawaCartoon.DownloadSteps.withText;
import static com.Xt.WawaCartoon.DownloadSteps.zipFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.download.DBHelperofDownload;
import com.Xt.WawaCartoon.download.DownLoadActivity;
import com.Xt.WawaCartoon.download.DownLoadInfo;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.download.DownloadAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** The rules the download tests (Job10DownloadChaptersTest, Job11DownloadManagerTest) rest on. */
public class DownloadRulesTest extends AppTest {

	@Test
	public void percentageAndFinish() {
		// Zero size gives a full-width percent sign with no decimals; otherwise the value keeps at
		// most two decimals with a plain percent, e.g. 1 of 3 gives 33.33%, and a current size
		// past the total is shown as 100.0%.
		assertEquals("0％", info(0, 0).getPrecent());
		assertEquals("25.0%", info(512, 2048).getPrecent());
		assertEquals("33.33%", info(1, 3).getPrecent());
		assertEquals("100.0%", info(520, 500).getPrecent());
		// A 0 of 0 info is not finished; a current size at or past a nonzero total is.
		assertFalse(DownloadAdapter.isFinish(info(0, 0)));
		assertFalse(DownloadAdapter.isFinish(info(499, 500)));
		assertTrue(DownloadAdapter.isFinish(info(500, 500)));
		assertTrue(DownloadAdapter.isFinish(info(520, 500)));
	}

	/** Paused in the manager while running, the download continues with "Range: bytes=N-" into the same file. */
	@Test
	public void pausedDownloadContinuesFromItsBytes() throws Exception {
		MainActivity main = startApp();
		Map<String, Object> chapter = DataManager.getInstance(main).GetRecommendPictureData("1203");
		byte[] zip = served("/zips/1203.zip");
		DBHelperofDownload db = MainActivity.getDBofDownload();
		DownLoadActivity manager;
		int part;
		// DownloadThread saves its progress under this lock after every chunk: holding it stops the download there
		synchronized (db) {
			DownLoadService.AddDownloadTask(main, (BriefItem) chapter.get("brief_item"), (DetailItem) chapter.get("detail_item"));
			// The first chunk gets written, then the thread blocks on the lock when it tries to
			// save, so the pause lands mid-transfer.
			waitFor("the first chunk", () -> DownLoadService.service.getDownloadInfos().get(0).getCurSize() > 0);
			manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
			tap(withText(row(manager, "星辰少年 第3集"), "暂停"));
			// Read while the lock is still held, so this is the byte count the paused download
			// stops at.
			part = DownLoadService.service.getDownloadInfos().get(0).getCurSize();
		}
		final DownLoadActivity screen = manager;
		waitFor("the paused row", () -> find(row(screen, "星辰少年 第3集"), "继续") != null);
		// The file matches the served bytes up to part and has a zero byte right after, so it is
		// already longer than what was written.
		assertTrue(part < zip.length);
		assertEquals(part, db.getInfos().get(0).getCurSize());
		byte[] file = Files.readAllBytes(zipFile("1203").toPath());
		assertArrayEquals(Arrays.copyOf(zip, part), Arrays.copyOf(file, part));
		assertEquals(0, file[part]);

		// Continuing resumes from part and writes into the same file, so the finished file equals
		// the served zip.
		tap(withText(row(manager, "星辰少年 第3集"), "继续"));
		waitFor("the finished row", () -> find(row(screen, "星辰少年 第3集"), "删除") != null);
		assertArrayEquals(zip, Files.readAllBytes(zipFile("1203").toPath()));
		waitFor("the chapter marked downloaded", () -> downloaded("1203"));

		// delete without ticking "also delete the file": the record goes, the file stays
		tap(withText(row(manager, "星辰少年 第3集"), "删除"));
		ShadowDialog.getLatestDialog().findViewById(R.id.download_submit_dialog).performClick();
		idle();
		waitFor("the deleted row gone", () -> find(screen.getWindow().getDecorView(), "星辰少年 第3集") == null);
		assertTrue(db.getInfos().isEmpty());
		assertTrue(zipFile("1203").exists());
	}

	/** With the network gone, a continued transfer retries from its bytes and a failed size probe is told and restarted. */
	@Test
	public void networkGoneAndBack() throws Exception {
		// Leaves chapter 2 paused at 5120 bytes before the app starts; zip holds the full served
		// content.
		byte[] zip = pausedEarlier("1202", "星辰少年 第2集", 5120);
		MainActivity main = startApp();
		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();
		// A closed socket's port has no listener, so requests through it are refused, as on a lost
		// network.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		tap(withText(row(manager, "星辰少年 第2集"), "继续"));
		// Half a second of refused attempts before the network comes back.
		Thread.sleep(500);
		System.setProperty("http.proxyPort", "" + server.port());
		waitFor("chapter 2 marked downloaded", () -> downloaded("1202"));
		assertArrayEquals(zip, Files.readAllBytes(zipFile("1202").toPath()));

		Map<String, Object> chapter = DataManager.getInstance(main).GetRecommendPictureData("1203");
		System.setProperty("http.proxyPort", "" + closed.getLocalPort());
		// the restart (DownLoadService.reDownload, synchronized) waits here until the network is back
		synchronized (DownLoadService.service) {
			DownLoadService.AddDownloadTask(main, (BriefItem) chapter.get("brief_item"), (DetailItem) chapter.get("detail_item"));
			// The toast shows that the failed size probe was reported while the restart was still
			// held at the lock.
			waitFor("the timeout told", () -> ShadowToast.showedToast("连接超时，请检查您的网络!"));
			System.setProperty("http.proxyPort", "" + server.port());
		}
		waitFor("the chapter marked downloaded", () -> downloaded("1203"));
	}

	/** Limits above 3 are refused; unfinished tasks up to the limit block a restart, finished ones do not count. */
	@Test
	public void taskLimit() throws Exception {
		// Two unfinished tasks and one complete task, since 1201's paused size is the whole zip.
		pausedEarlier("1203", "星辰少年 第3集", 5120);
		pausedEarlier("1202", "星辰少年 第2集", 5120);
		pausedEarlier("1201", "星辰少年 第1集", served("/zips/1201.zip").length);
		MainActivity main = startApp();
		DownLoadActivity manager = Robolectric.buildActivity(DownLoadActivity.class).setup().get();

		assertEquals("设置失败，最大限制为3个", setLimit(manager, "5"));
		// 5 exceeds the cap of 3, so nothing is stored under task_num.
		assertFalse(app().getSharedPreferences("Task_num", Context.MODE_PRIVATE).contains("task_num"));
		assertEquals("设置成功，当前任务限制为2个", setLimit(manager, "2"));
		// Non-numeric text changes nothing; the toast reports the limit in force, 2.
		assertEquals("当前任务限制为2个", setLimit(manager, "x"));
		// Two unfinished tasks meet the limit of 2, so no new task may start; the finished 1201 is
		// not counted.
		assertFalse(DownLoadService.checkTaskNum(main));
		Map<String, Object> chapter = DataManager.getInstance(main).GetRecommendPictureData("1203");
		DownLoadService.AddDownloadTask(main, (BriefItem) chapter.get("brief_item"), (DetailItem) chapter.get("detail_item"));
		// Adding anyway is refused with this toast.
		assertEquals("太多的下载内容会导致浏览速度变慢，请在至少一个下载任务完成后再进行下载!", ShadowToast.getTextOfLatestToast());

		assertEquals("设置成功，当前任务限制为3个", setLimit(manager, "3"));
		assertTrue(DownLoadService.checkTaskNum(main));
	}

	/** The size line counts ticked chapters only: a downloaded chapter cannot be ticked, a second tap unticks. */
	@Test
	public void sizeTotal() throws Exception {
		MainActivity main = startApp();
		Map<String, Object> first = DataManager.getInstance(main).GetRecommendPictureData("1201");
		((DetailItem) first.get("detail_item")).m_bDownloadStatus = true;
		// Marks 1201 downloaded in the records, so the download grid will not tick it.
		DataManager.getInstance(main).UpdateCollectionRecord((BriefItem) first.get("brief_item"), (DetailItem) first.get("detail_item"));
		CategoryDetailActivity detail = openComic(main, "热血", "星辰少年");
		detail.findViewById(R.id.download_btn_new).performClick();
		CategoryDownActivity down = launchNext(detail, CategoryDownActivity.class);
		View grid = down.findViewById(R.id.category_download_grid);
		TextView size = down.findViewById(R.id.zipsize);
		double mb2 = mb(served("/zips/1202.zip")), mb3 = mb(served("/zips/1203.zip"));

		// Tapping the downloaded chapter leaves the line empty.
		withText(grid, "第1集").performClick();
		assertEquals("", size.getText().toString());
		withText(grid, "第3集").performClick();
		// The size is the zip's length in MB, as DownloadSteps.mb computes it.
		assertEquals("   共选择1项   总大小" + mb3 + "MB", size.getText().toString());
		withText(grid, "第2集").performClick();
		withText(grid, "第3集").performClick();
		// Unticking chapter 3 leaves only chapter 2 counted.
		assertEquals("   共选择1项   总大小" + mb2 + "MB", size.getText().toString());
		withText(grid, "第2集").performClick();
		assertEquals("", size.getText().toString());

		down.findViewById(R.id.select_all).performClick(); // all but the downloaded 第1集, in MB to two decimals
		// The sum is rounded to two decimals: e.g. sizes of 0.12 and 0.25 MB give 0.37.
		assertEquals("   共选择2项   总大小" + Math.round((mb2 + mb3) * 100) / 100.0 + "MB", size.getText().toString());
		// A second tap on select all unticks everything.
		down.findViewById(R.id.select_all).performClick();
		assertEquals("", size.getText().toString());
	}

	private static DownLoadInfo info(int cur, int size) {
		DownLoadInfo info = new DownLoadInfo();
		info.setCurSize(cur);
		info.setSize(size);
		return info;
	}

	/** Task setting dialog: enters text, confirms, returns the toast. */
	private static String setLimit(DownLoadActivity manager, String text) {
		manager.findViewById(R.id.task_set).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.task_num)).setText(text);
		// The positive button applies the text; idle lets the resulting toast post.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
