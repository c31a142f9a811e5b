/*
 * Checks collecting chapters from the collect screen. Chapter 1201 is collected first. On the
 * collect screen, a tap on it sets no tick; select all followed by a tap on chapter 2 leaves only
 * chapter 3 newly ticked. Confirming finishes the screen, and the collection then holds 1201 and
 * 1203 in that order. The Favorites list, the offline grid and the online tab's collected mark all
 * reflect the change.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.util.Map;

import org.junit.Test;

/** Job 9: tick, select all, confirm -> the chapters stand in the collection and the lists refresh. */
public class Job09CollectTest extends AppTest {

	@Test
	public void tickSelectAllConfirm() {
		DataManager dm = DataManager.getInstance(app());
		// Chapter 1201 is seeded as collected so the collect screen treats it as already taken.
		Map<String, Object> m = dm.GetRecommendPictureData("1201");
		DetailItem d = (DetailItem) m.get("detail_item");
		d.m_bCollectionStatus = true;
		dm.UpdateCollectionRecord((BriefItem) m.get("brief_item"), d);
		MainActivity main = startApp();
		ListView list = (ListView) main.bodyFram.findViewById(R.id.collect_list);
		list.getAdapter().getView(0, null, list).performClick();
		CategoryDetailActivity detail = launchNext(main, CategoryDetailActivity.class);

		detail.findViewById(R.id.collect_btn_new).performClick();
		CategoryCollectActivity collect = launchNext(detail, CategoryCollectActivity.class);
		GridView grid = (GridView) collect.findViewById(R.id.category_collect_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.title).performClick(); // already collected: no tick
		// ischeck holds the strings "true" or "false", one per grid position.
		assertEquals("false", CategoryCollectActivity.ischeck.get(0));
		collect.findViewById(R.id.select_all).performClick();
		// After select all, a tap on 第2集 removes its tick, so only 第3集 stays newly chosen.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.title).performClick(); // untick 第2集
		collect.findViewById(R.id.download_ok).performClick();
		idle();
		assertTrue(collect.isFinishing());

		// The collection keeps 1201 first and adds 1203 after it, and 1202 is left out.
		DetailRecord record = dm.GetCollection().get(0);
		assertEquals(1201, record.m_lDetailItem.get(0).m_iDetailId);
		assertEquals(1203, record.m_lDetailItem.get(1).m_iDetailId);
		assertEquals(2, record.m_lDetailItem.size());
		// The Favorites list's data shows the two chapters without a restart.
		assertEquals(2, main.favorite.collectLayout.listDate.get(0).m_lDetailItem.size());
		GridView offline = (GridView) detail.findViewById(R.id.tab_offline_category_grid);
		assertEquals(2, offline.getAdapter().getCount());
		// Online item 2 is chapter 1203, now marked collected.
		assertTrue(((DetailItem) ((GridView) detail.findViewById(R.id.tab_online_category_grid)).getAdapter().getItem(2)).m_bCollectionStatus);
	}
}
