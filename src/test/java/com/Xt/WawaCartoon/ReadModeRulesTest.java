/*
 * For every screen that opens a chapter, taps the same view under each READ_MOAD value and
 * requires the started activity to be the reader at that index of READERS. The screens are reached
 * in sequence: search from the Surround tab, then the comic detail through the vertical reader's
 * list button, then a history entry under the Favorites tab.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;

/**
 * The reading mode (ConstantsUtil.READ_MOAD: 0 vertical, 1 horizontal, 2 sliding) picks the reader in each place
 * that opens one: search results, the comic detail's chapter grid and read button, the history's chapters (the
 * recommendations are covered by the reader tests).
 */
public class ReadModeRulesTest extends AppTest {

	/**
	 * The array is indexed by mode, so its order must match the mode numbers 0, 1 and 2.
	 */
	private static final Class<?>[] READERS = { ImageDetailActivity.class, ImageDetailActivity2.class, ImageDetailActivity3.class };

	@Test
	public void eachPlaceOpensTheReaderOfTheMode() {
		MainActivity main = startApp();
		// a search from the Surround tab
		main.findViewById(R.id.btn5).performClick();
		((EditText) main.bodyFram.findViewById(R.id.input_edit)).setText("星辰");
		main.bodyFram.findViewById(R.id.serch_btn).performClick();
		SearchActivity search = launchNext(main, SearchActivity.class);
		View hit = item(search.findViewById(R.id.search_grid), 0);
		assertOpensReaders(search, hit);

		// the comic's detail screen (the vertical reader's chapter list), not being read yet
		ConstantsUtil.READ_MOAD = ConstantsUtil.READ_VERTICAL;
		hit.performClick();
		ImageDetailActivity reader = launchNext(search, ImageDetailActivity.class);
		reader.findViewById(R.id.golist).performClick();
		CategoryDetailActivity detail = launchNext(reader, CategoryDetailActivity.class);
		assertOpensReaders(detail, item(detail.findViewById(R.id.tab_online_category_grid), 0).findViewById(R.id.title));
		assertOpensReaders(detail, detail.findViewById(R.id.read_btn_new));

		// the history (Favorites tab) -> the comic's chapters
		main.findViewById(R.id.btn3).performClick();
		main.bodyFram.findViewById(R.id.history_btn).performClick();
		item(main.bodyFram.findViewById(R.id.collect_list), 0).performClick();
		FavoriteDetaiActivity history = launchNext(main, FavoriteDetaiActivity.class);
		assertOpensReaders(history, item(history.findViewById(R.id.collect_list), 0));
	}

	private static View item(View adapterView, int position) {
		AdapterView<?> list = (AdapterView<?>) adapterView;
		// Reads the cell from the adapter rather than from the laid-out children, so the tap works
		// on a cell no layout pass has produced.
		return list.getAdapter().getView(position, null, list);
	}

	private static void assertOpensReaders(Activity from, View tap) {
		// The global mode is set before each tap and left at 2 afterwards; the later steps either
		// set it themselves or try all modes.
		for (int mode = 0; mode < 3; mode++) {
			ConstantsUtil.READ_MOAD = mode;
			tap.performClick();
			assertEquals("mode " + mode, READERS[mode].getName(), nextStarted(from).getComponent().getClassName());
		}
	}
}
