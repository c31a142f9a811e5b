/*
 * Checks the comic detail screen, opened from the Favorites list after two chapters of comic 12
 * are collected (1201 online only, 1203 downloaded). The header shows title, state, categories and
 * update date. The online tab pages through chapters 1..3 and 4..5 and marks collected ones. The
 * offline tab lists both collected chapters. Read resumes chapter 1203, the manager button starts
 * DownLoadActivity, and tapping an online chapter opens the reader for it and finishes the detail
 * screen.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.download.DownLoadActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** Job 8: comic detail: header, online and offline chapter tabs, online paging, resume, a chapter opens the reader, download manager. */
public class Job08ComicDetailTest extends AppTest {

	@Test
	public void detailScreen() {
		// 1201 is collected but not downloaded, while 1203 is collected and downloaded.
		collect("1201", false);
		collect("1203", true);
		MainActivity main = startApp();
		ListView list = (ListView) main.bodyFram.findViewById(R.id.collect_list);
		list.getAdapter().getView(0, null, list).performClick();
		CategoryDetailActivity detail = launchNext(main, CategoryDetailActivity.class);
		// The title text starts with two carriage returns, so it is matched with them.
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList("\r\r星辰少年", "状态:连载中",
				"类别: 热血 冒险", "更新:2013-05-20")));

		GridView online = (GridView) detail.findViewById(R.id.tab_online_category_grid);
		assertEquals("[第1集, 第2集, 第3集]", "" + titles(online));
		// The first online chapter is 1201, which is collected.
		assertTrue("collected chapter marked", ((DetailItem) online.getAdapter().getItem(0)).m_bCollectionStatus);
		detail.findViewById(R.id.tab_online_prior_btn).performClick(); // next page
		waitFor("page 2", () -> titles(online).equals(Arrays.asList("第4集", "第5集")));
		detail.findViewById(R.id.tab_online_next_btn).performClick(); // previous page
		waitFor("page 1", () -> titles(online).equals(Arrays.asList("第1集", "第2集", "第3集")));

		GridView offline = (GridView) detail.findViewById(R.id.tab_offline_category_grid);
		// Both collected chapters are listed here, downloaded or not.
		assertEquals("[第1集, 第3集]", "" + titles(offline)); // sorting: CategoryDetailRulesTest

		detail.findViewById(R.id.read_btn_new).performClick(); // resumes the collection's last chapter
		Intent resume = nextStarted(detail);
		assertEquals(ImageDetailActivity.class.getName(), resume.getComponent().getClassName());
		assertEquals(1203, ((DetailItem) resume.getSerializableExtra("detail_item")).m_iDetailId);

		detail.findViewById(R.id.tab_online_download_manger).performClick();
		assertEquals(DownLoadActivity.class.getName(), nextStarted(detail).getComponent().getClassName());

		// The second online chapter is 1202. Its reader intent carries both the chapter and comic
		// 12, and the detail screen finishes.
		online.getAdapter().getView(1, null, online).findViewById(R.id.title).performClick();
		Intent reader = nextStarted(detail);
		assertEquals(1202, ((DetailItem) reader.getSerializableExtra("detail_item")).m_iDetailId);
		assertEquals(12, ((BriefItem) reader.getSerializableExtra("brief_item")).m_iBriefId);
		assertTrue(detail.isFinishing());
	}

	/**
	 * Reads chapter titles from the adapter's items, without building row views.
	 */
	private static List<String> titles(GridView grid) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			out.add(((DetailItem) grid.getAdapter().getItem(i)).m_sTitle);
		}
		return out;
	}

	/**
	 * Takes the chapter and its comic from GetRecommendPictureData, sets the collected and
	 * downloaded flags, and writes them into the collection.
	 */
	private static void collect(String detailId, boolean downloaded) {
		DataManager dm = DataManager.getInstance(app());
		Map<String, Object> m = dm.GetRecommendPictureData(detailId);
		DetailItem d = (DetailItem) m.get("detail_item");
		d.m_bCollectionStatus = true;
		d.m_bDownloadStatus = downloaded;
		dm.UpdateCollectionRecord((BriefItem) m.get("brief_item"), d);
	}
}
