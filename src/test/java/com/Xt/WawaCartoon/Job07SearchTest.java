/*
 * Checks search. An empty box is refused with a toast, both on the main screen and on the results
 * screen. A search opens SearchActivity with page 1 of 2. The paging buttons move between pages,
 * and a new search from the results screen refills the same grid. A result opens the reader with
 * chapter 1401. Last, the boxes on a category's list, on Favorites and on Surround each start
 * SearchActivity with the keyword and the found data.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Model.SearchResult;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 7: search from the boxes (empty input refused), results with previous/next page and a new search; a result opens the reader. */
public class Job07SearchTest extends AppTest {

	@Test
	public void searchPagesAndOpenReader() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn2).performClick();
		idle();
		View box = main.bodyFram;
		// The box is clicked with no text, so the empty-input toast is expected.
		box.findViewById(R.id.serch_btn).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());

		search(box, "热血");
		SearchActivity results = launchNext(main, SearchActivity.class);
		GridView grid = (GridView) results.findViewById(R.id.search_grid);
		assertEquals("[星辰少年 第1集]", "" + texts(grid.getAdapter().getView(0, null, grid)));
		// Page 1 holds two results, and one more sits on page 2.
		assertEquals(2, grid.getAdapter().getCount()); // page 1 of 2

		results.findViewById(R.id.prior_btn).performClick(); // 下一页
		// Results arrive asynchronously, so the step waits until the grid holds page 2's single
		// result.
		waitFor("page 2", () -> grid.getAdapter().getCount() == 1);
		assertEquals("[糊涂侦探 第1集]", "" + texts(grid.getAdapter().getView(0, null, grid)));
		results.findViewById(R.id.next_btn).performClick(); // 上一页
		waitFor("page 1", () -> grid.getAdapter().getCount() == 2);

		results.findViewById(R.id.serch_btn).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		// The new search keeps the grid object and replaces its contents in place.
		search(results.getWindow().getDecorView(), "开心");
		waitFor("new search", () -> texts(grid.getAdapter().getView(0, null, grid)).contains("开心小镇 第1集"));

		grid.getAdapter().getView(0, null, grid).performClick();
		Intent reader = nextStarted(results);
		assertEquals(ImageDetailActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(1401, ((DetailItem) reader.getSerializableExtra("detail_item")).m_iDetailId);

		// the other boxes of the main screen: a category's list, Favorites, Surround
		GridView categories = (GridView) main.bodyFram.findViewById(R.id.category_grid);
		categories.getAdapter().getView(1, null, categories)
				.findViewById(R.id.gridview_item_button).performClick();
		waitFor("the category's comics", () -> main.bodyFram.findViewById(R.id.usalist) != null);
		assertFoundFrom(main, main.bodyFram);
		main.findViewById(R.id.btn3).performClick();
		assertFoundFrom(main, main.bodyFram);
		main.findViewById(R.id.btn5).performClick();
		assertFoundFrom(main, main.bodyFram);
	}

	private static void search(View screen, String word) {
		((EditText) screen.findViewById(R.id.input_edit)).setText(word);
		screen.findViewById(R.id.serch_btn).performClick();
	}

	/**
	 * Checks only the started intent: its keyword extra and its SearchResult, whose first result
	 * is comic 13.
	 */
	private static void assertFoundFrom(MainActivity main, View screen) {
		search(screen, "海风");
		Intent intent = nextStarted(main);
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("海风", intent.getStringExtra("keyword"));
		SearchResult data = (SearchResult) intent.getSerializableExtra("data");
		assertEquals(13, data.m_lResultItem.get(0).m_BriefItem.m_iBriefId);
	}
}
