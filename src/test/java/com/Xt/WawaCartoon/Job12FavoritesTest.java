/*
 * Checks the Favorites tab, where the app opens, using one collected chapter (1201) and one
 * history chapter (1301) that are saved through DataManager before the app starts. Tapping the
 * collection row must start CategoryDetailActivity and fill LoadingActivity.third. Tapping the
 * history row must start FavoriteDetaiActivity with the stored record. Both lists reuse the same
 * collect_list view id, and the search box hands its keyword on to SearchActivity.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.DetailRecord;

import java.util.Map;

import org.junit.Test;

/** Job 12: the Favorites tab's collection and history lists, each row opening its detail; its search box. */
public class Job12FavoritesTest extends AppTest {

	@Test
	public void collectionAndHistoryRowsOpenTheirDetail() {
		// The records are written before startApp so that the lists are built with them already
		// present.
		DataManager dm = DataManager.getInstance(app());
		Map<String, Object> m = dm.GetRecommendPictureData("1201");
		dm.UpdateCollectionRecord((BriefItem) m.get("brief_item"), (DetailItem) m.get("detail_item"));
		m = dm.GetRecommendPictureData("1301");
		dm.UpdateHistoryRecord((BriefItem) m.get("brief_item"), (DetailItem) m.get("detail_item"));

		MainActivity main = startApp(); // opens on Favorites, collection list
		ListView list = (ListView) main.bodyFram.findViewById(R.id.collect_list);
		assertEquals(1, list.getAdapter().getCount());
		// getView with a null convertView builds a fresh row, which is then clicked directly
		// without laying out the list.
		list.getAdapter().getView(0, null, list).performClick();
		Intent detail = nextStarted(main);
		assertEquals(CategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(12, ((BriefItem) detail.getSerializableExtra("briefdate")).m_iBriefId);
		// The collection tap is also expected to leave the chosen record in the static
		// LoadingActivity.third, with 1201 as its first chapter.
		assertEquals(1201, LoadingActivity.third.m_DetailRecord.m_lDetailItem.get(0).m_iDetailId);

		// The history button swaps the body's content, so collect_list has to be looked up again
		// to get the history list.
		main.favorite.historyBtn.performClick();
		ListView history = (ListView) main.bodyFram.findViewById(R.id.collect_list);
		assertTrue(texts(history.getAdapter().getView(0, null, history)).contains("海风勇者"));
		history.getAdapter().getView(0, null, history).performClick();
		Intent favorite = nextStarted(main);
		assertEquals(FavoriteDetaiActivity.class.getName(), favorite.getComponent().getClassName());
		DetailRecord record = (DetailRecord) favorite.getSerializableExtra("favoritedate");
		assertEquals(1301, record.m_lDetailItem.get(0).m_iDetailId);
		// The index extra is the tapped row's position, which is 0 here; -1 would mean the extra
		// is missing.
		assertEquals(0, favorite.getIntExtra("index", -1));

		// the search box opens the search screen with the keyword
		((EditText) main.favorite.toView().findViewById(R.id.input_edit)).setText("星辰");
		main.favorite.toView().findViewById(R.id.serch_btn).performClick();
		Intent search = nextStarted(main);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("星辰", search.getStringExtra("keyword"));
	}
}
