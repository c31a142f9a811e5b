/*
 * Exercises the download manager opened from a comic's detail screen, starting from two download
 * records that pausedEarlier seeds before the app is launched. It first continues chapter 1203 and
 * waits until that chapter moves from the in-progress group to the finished group. Then it opens
 * 1203 in the reader, deletes it together with its file, and clears everything else. Group header
 * counts are read off the on-screen text through count, and the state lives in statics that the
 * test reads directly: MainActivity's download database and DownLoadService.service. The steps
 * depend on each other in order, since each one starts from the list the previous step left
 * behind.
 */
package com.Xt.WawaCartoon;

import static com.Xt.WawaCartoon.DownloadSteps.find;
import static com.Xt.WawaCartoon.DownloadSteps.openComic;
import static com.Xt.WawaCartoon.DownloadSteps.pausedEarlier;
import static com.Xt.WawaCartoon.DownloadSteps.row;
import static com.Xt.WawaCartoon.DownloadSteps.tap;
import static com.Xt.WawaCartoon.DownloadSteps.withText;
import static com.Xt.WawaCartoon.DownloadSteps.zipFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.download.DownLoadActivity;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.download.DownloadAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;

/**
 * Job 11: the download manager (from a comic's detail) lists the in-progress and finished downloads; continue, a
 * finished item opens the reader, delete with the file, clear all.
 */
public class Job11DownloadManagerTest extends AppTest {

	@Test
	public void continueOpenDeleteAndClearAll() throws Exception {
		// Only zip3 is kept, because only chapter 1203 is resumed; 1202 stays in progress until
		// the clear-all step.
		byte[] zip3 = pausedEarlier("1203", "星辰少年 第3集", 40000);
		pausedEarlier("1202", "星辰少年 第2集", 5120);
		MainActivity main = startApp();
		CategoryDetailActivity detail = openComic(main, "热血", "星辰少年");
		detail.findViewById(R.id.tab_online_download_manger).performClick();
		DownLoadActivity manager = launchNext(detail, DownLoadActivity.class);
		View screen = manager.getWindow().getDecorView();
		// Before any resume, both seeded records count under 正在下载 (in progress) and none under 已下载
		// (finished).
		assertEquals("2", count(screen, "正在下载"));
		assertEquals("0", count(screen, "已下载"));
		assertTrue(texts(row(manager, "星辰少年 第3集")).contains("继续"));

		tap(withText(row(manager, "星辰少年 第3集"), "继续"));
		// Resuming moves one row across, so the counts go from 2 and 0 to 1 and 1, and the
		// finished row gains a 删除 button.
		waitFor("the finished group", () -> "1".equals(count(screen, "已下载")) && find(screen, "删除") != null);
		assertEquals("1", count(screen, "正在下载"));
		assertArrayEquals(zip3, Files.readAllBytes(zipFile("1203").toPath()));
		assertTrue(texts(row(manager, "星辰少年 第2集")).contains("继续"));

		// The row is tapped only after the chapter is marked downloaded, because the tap is
		// expected to open the reader rather than act on a pending download.
		waitFor("the chapter marked downloaded", () -> DownloadSteps.downloaded("1203"));
		tap(row(manager, "星辰少年 第3集"));
		Intent read = nextStarted(manager);
		assertEquals(ImageDetailActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(1203, ((DetailItem) read.getSerializableExtra("detail_item")).m_iDetailId);
		// The reader receives the brief item along with the chapter, and its id (12) is the comic
		// that the chapter 1203 belongs to.
		assertEquals(12, ((BriefItem) read.getSerializableExtra("brief_item")).m_iBriefId);

		tap(withText(row(manager, "星辰少年 第3集"), "删除"));
		// The delete confirmation is a plain Dialog whose checkbox asks for the file to be removed
		// too; without the tick, the zip check below would be testing something else.
		Dialog ask = ShadowDialog.getLatestDialog();
		((CheckBox) ask.findViewById(R.id.download_del_del)).setChecked(true);
		ask.findViewById(R.id.download_submit_dialog).performClick();
		idle();
		assertFalse(zipFile("1203").exists());
		waitFor("the deleted row gone", () -> find(screen, "星辰少年 第3集") == null);

		// Clear-all uses a standard AlertDialog, so its positive button is pressed through the
		// shadow.
		manager.findViewById(R.id.task_clear).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("数据已清空!", ShadowToast.getTextOfLatestToast());
		waitFor("the cleared row gone", () -> find(screen, "星辰少年 第2集") == null);
		// Clearing is expected to remove the folder that held the 1202 zip, not just the file.
		assertFalse(zipFile("1202").getParentFile().exists());
		assertTrue(MainActivity.getDBofDownload().getInfos().isEmpty());

		// a download started while the cleared screen stays open: its updates reach the (empty) list shown
		Map<String, Object> chapter = DataManager.getInstance(main).GetRecommendPictureData("1203");
		DownLoadService.AddDownloadTask(main, (BriefItem) chapter.get("brief_item"), (DetailItem) chapter.get("detail_item"));
		// get(0) relies on the service list holding only this new task after the clear.
		waitFor("the new download", () -> DownloadAdapter.isFinish(DownLoadService.service.getDownloadInfos().get(0)));
		TextView clear = manager.findViewById(R.id.task_clear);
		// Once the only task has finished, the clear button is expected to be disabled and drawn
		// in disable_color.
		assertFalse(clear.isEnabled());
		assertEquals(manager.getColor(R.color.disable_color), clear.getCurrentTextColor());
	}

	/** The count a group header shows beside its name. */
	private static String count(View screen, String group) {
		List<String> shown = texts(screen);
		return shown.get(shown.indexOf(group) + 1);
	}
}
