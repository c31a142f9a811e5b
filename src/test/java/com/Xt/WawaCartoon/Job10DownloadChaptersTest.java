/*
 * Drives the chapter download flow end to end on the comic "星辰少年". It opens the comic's detail
 * screen, ticks chapters 1 and 2 in the download grid, and checks the summary line against the
 * sizes of the zips the test server serves. After confirming, it checks three results: each zip is
 * stored byte for byte, chapter 1201's pages are unpacked under new names, and the server receives
 * a report for each zip.
 */
package com.Xt.WawaCartoon;

import static com.Xt.WawaCartoon.DownloadSteps.downloaded;
import static com.Xt.WawaCartoon.DownloadSteps.mb;
import static com.Xt.WawaCartoon.DownloadSteps.openComic;
import static com.Xt.WawaCartoon.DownloadSteps.served;
import static com.Xt.WawaCartoon.DownloadSteps.withText;
import static com.Xt.WawaCartoon.DownloadSteps.zipFile;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Job 10: comic detail -> download button -> tick chapters (count, size) -> confirm -> zips downloaded and stored. */
public class Job10DownloadChaptersTest extends AppTest {

	@Test
	public void tickedChaptersAreDownloadedUnpackedReportedAndMarked() throws Exception {
		MainActivity main = startApp();
		// The category and comic titles must match the served catalogue, or openComic has nothing
		// to reach.
		CategoryDetailActivity detail = openComic(main, "热血", "星辰少年");
		detail.findViewById(R.id.download_btn_new).performClick();
		CategoryDownActivity down = launchNext(detail, CategoryDownActivity.class);

		View grid = down.findViewById(R.id.category_download_grid);
		withText(grid, "第1集").performClick();
		withText(grid, "第2集").performClick();
		// The expected size comes from the very bytes the server hands out, so the test holds
		// whatever the fixture zips contain.
		byte[] zip1 = served("/zips/1201.zip"), zip2 = served("/zips/1202.zip");
		double mb = mb(zip1) + mb(zip2);
		// The double sum is concatenated as Java prints it, so the screen must build its text the
		// same way; 0.1 + 0.2 would have to show as 0.30000000000000004.
		assertEquals("   共选择2项   总大小" + mb + "MB", ((TextView) down.findViewById(R.id.zipsize)).getText().toString());

		down.findViewById(R.id.download_ok).performClick();
		assertTrue(down.isFinishing());
		assertEquals("已加入下载列表，请到\"下载管理\"查看", ShadowToast.getTextOfLatestToast());

		// Downloading runs off the UI thread, so the file checks below wait until both chapters
		// carry their downloaded mark.
		waitFor("both chapters marked downloaded", () -> downloaded("1201") && downloaded("1202"));
		assertArrayEquals(zip1, Files.readAllBytes(zipFile("1201").toPath()));
		assertArrayEquals(zip2, Files.readAllBytes(zipFile("1202").toPath()));
		// The pages are expected in a sibling of xtdmDir at the path 1/12/1201, not inside xtdmDir
		// itself.
		File pages = new File(xtdmDir().getParentFile(), "1/12/1201");
		// Pages are renamed by position from 0: a01.jpg becomes 0.dm and a03.jpg becomes 2.dm, and
		// no original name may remain.
		assertArrayEquals(served("/pics/1201/a01.jpg"), Files.readAllBytes(new File(pages, "0.dm").toPath()));
		assertArrayEquals(served("/pics/1201/a03.jpg"), Files.readAllBytes(new File(pages, "2.dm").toPath()));
		assertTrue(new File(pages, "picture.xml").exists());
		assertFalse(new File(pages, "a01.jpg").exists());
		// Each report is matched by its Id and Type 0 elements, because both zips are reported
		// separately and in no fixed order.
		waitFor("the reports of both zips", () -> server.reports().stream().anyMatch(r -> r.contains("<Id>1201</Id><Type>0</Type></Request>"))
				&& server.reports().stream().anyMatch(r -> r.contains("<Id>1202</Id><Type>0</Type></Request>")));
	}
}
