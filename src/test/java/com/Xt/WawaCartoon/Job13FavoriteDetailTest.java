/*
 * Covers FavoriteDetaiActivity, opened from the history row of a comic whose two chapters were
 * read. Chapter 1 is seeded as collected and chapter 2 as downloaded, so the collect and download
 * icons can be checked row by row. The test then opens the reader from a row, checks that an empty
 * search is refused and a filled one starts SearchActivity, and deletes both chapters. Removing
 * the last chapter closes the screen.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 13: a comic's chapters with collected/downloaded marks; a chapter opens the reader; delete; search box. */
public class Job13FavoriteDetailTest extends AppTest {

	@Test
	public void chaptersMarksOpenDeleteAndSearch() {
		// Both chapters share one history record, so the screen opens with two rows in this order.
		read("1301", true, false);
		read("1302", false, true);
		MainActivity main = startApp();
		main.favorite.historyBtn.performClick();
		ListView history = (ListView) main.bodyFram.findViewById(R.id.collect_list);
		history.getAdapter().getView(0, null, history).performClick();
		FavoriteDetaiActivity detail = launchNext(main, FavoriteDetaiActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("海风勇者", "状态：已完结", "类别： 热血")));

		ListView list = (ListView) detail.findViewById(R.id.collect_list);
		// Both rows are built once before any deletion; first keeps its delete button working
		// after the list changes.
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("海风勇者 第1集", texts(first).get(0));
		// Each mark is hidden with INVISIBLE, not GONE, so a row keeps its layout whether or not
		// it is collected or downloaded.
		assertEquals(View.VISIBLE, first.findViewById(R.id.collect_img).getVisibility());
		assertEquals(View.INVISIBLE, first.findViewById(R.id.download_img).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.collect_img).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.download_img).getVisibility());

		second.performClick();
		Intent reader = nextStarted(detail);
		assertEquals(ImageDetailActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1302, ((DetailItem) reader.getSerializableExtra("detail_item")).m_iDetailId);

		detail.findViewById(R.id.search_btn).performClick();
		// An empty keyword gives only the 内容不能为空！ toast, so no activity is expected to start.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.input_edit)).setText("海风");
		detail.findViewById(R.id.search_btn).performClick();
		Intent search = nextStarted(detail);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());

		first.findViewById(R.id.delete_btn).performClick();
		// Deleting chapter 1 leaves one row, and chapter 2 moves up to position 0.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("海风勇者 第2集", texts(list.getAdapter().getView(0, null, list)).get(0));
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete_btn).performClick();
		assertTrue("the last chapter gone closes the screen", detail.isFinishing());
	}

	/**
	 * Sets the collected and downloaded flags on the chapter before UpdateHistoryRecord, so the
	 * stored history record carries them into the detail screen.
	 */
	private static void read(String detailId, boolean collected, boolean downloaded) {
		DataManager dm = DataManager.getInstance(app());
		Map<String, Object> m = dm.GetRecommendPictureData(detailId);
		DetailItem d = (DetailItem) m.get("detail_item");
		d.m_bCollectionStatus = collected;
		d.m_bDownloadStatus = downloaded;
		dm.UpdateHistoryRecord((BriefItem) m.get("brief_item"), d);
	}
}
