/*
 * Checks the main screen's navigation. Bottom buttons btn1..btn5 must each show their own page in
 * the body and set setViewId to their number. Back returns from a category's comic list and from
 * Settings, each time resetting CALL_BACK_TYPE to CALL_BACK_MAIN; with nothing to return from, it
 * asks before leaving. A second test starts several main screens in a row. Each new screen must
 * show its own tabs, category list, Surround and Settings pages, and its brightness slider must
 * act on its own window.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;

import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 2: the five bottom buttons switch the tabs; Back returns from a category's list and from Settings, else asks. */
public class Job02MainTabsTest extends MainScreenTest {

	@Test
	public void tabsSwitchAndBackReturnsOrAsks() {
		MainActivity main = startApp();
		// Button i shows page i and sets setViewId to i + 1, e.g. btn3 shows Favorites with
		// setViewId 3.
		int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5 };
		View[] pages = { main.recommend.toView(), main.category.toView(), main.favorite.toView(), main.more.toView(), main.surr.toView() };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertSame(pages[i], body(main));
			assertEquals(i + 1, main.setViewId);
		}

		// a category's comic list: Back shows the category grid again
		main.findViewById(R.id.btn2).performClick();
		// getView builds a fresh row for the first category, and clicking its button opens that
		// category's list.
		GridView grid = (GridView) main.category.categoryMain.toView().findViewById(R.id.category_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_button).performClick();
		// The list replaces the grid as the first child of categoryLayout once it has loaded, so
		// the step waits for that swap.
		waitFor("the category's list", () -> main.category.categoryLayout.getChildAt(0) != main.category.categoryMain.toView());
		assertEquals(ConstantsUtil.CALL_BACK_CATEGORY, ConstantsUtil.CALL_BACK_TYPE);
		back(main);
		assertSame(main.category.categoryMain.toView(), main.category.categoryLayout.getChildAt(0));
		assertEquals(ConstantsUtil.CALL_BACK_MAIN, ConstantsUtil.CALL_BACK_TYPE);

		// Settings: Back shows the More page again
		assertNotSame(main.more.toView(), openSettings(main));
		assertEquals(ConstantsUtil.CALL_BACK_SETTING, ConstantsUtil.CALL_BACK_TYPE);
		back(main);
		assertSame(main.more.toView(), body(main));
		assertEquals(ConstantsUtil.CALL_BACK_MAIN, ConstantsUtil.CALL_BACK_TYPE);

		// otherwise Back asks before leaving: cancel stays, confirm leaves
		back(main);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出哇哇动漫?", title(ask));
		// Cancelling must leave the screen running and still showing More.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(main.isFinishing());
		assertSame(main.more.toView(), body(main));
		back(main);
		// Confirming finishes the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	/** A second main screen (the start again while one runs, e.g. from a push) gets its own tabs, More and Settings. */
	@Test
	public void aSecondMainScreenOpensItsOwnPages() {
		// each page still shown by an earlier screen would be taken from it ("child already has a parent")
		fileMonitor(startApp()).stopWatching();
		// The second screen is left on the category tab, and the third on Surround after opening a
		// category, so their pages are in use when the last screen opens the same ones.
		MainActivity second = startApp();
		second.findViewById(R.id.btn2).performClick();
		fileMonitor(second).stopWatching();
		MainActivity third = startApp();
		third.findViewById(R.id.btn2).performClick();
		assertSame(third.category.toView(), body(third));
		openFirstCategory(third);
		third.findViewById(R.id.btn5).performClick();
		fileMonitor(third).stopWatching();
		MainActivity main = startApp();
		main.findViewById(R.id.btn5).performClick();
		assertSame(main.surr.toView(), body(main));
		main.findViewById(R.id.btn2).performClick();
		openFirstCategory(main);
		assertSame(main.setting.toView(), openSettings(main));
		body(main).findViewById(R.id.btn2).performClick();
		((SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.controllightseekBar)).setProgress(204);
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	/**
	 * Looks the grid up inside this screen's bodyFram, so it clicks the category of this screen
	 * and no earlier one.
	 */
	private static void openFirstCategory(MainActivity main) {
		GridView grid = (GridView) main.bodyFram.findViewById(R.id.category_grid);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_item_button).performClick();
		waitFor("the category's comics", () -> main.bodyFram.findViewById(R.id.usalist) != null);
	}

	private static void back(MainActivity main) {
		// dispatchKeyEvent must return true, which means the screen handled Back itself.
		assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		idle();
	}
}
