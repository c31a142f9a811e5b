/*
 * Walks the page-by-page vertical reader, ImageDetailActivity, through chapter 1201 of three
 * pages, opened from the first recommendation. Swipes are fed to the ViewPager as raw touch events
 * through swipe, which crosses chapter ends, and fetching polls the threads that load the
 * neighbouring chapters so that no swipe or button acts while they run. Jump_Activity and
 * ReadModeDialog are built by hand from the intent the reader started for a result, and their
 * results are fed back with receiveResult. Extras such as nowpage and set_page count pages from 1,
 * while pager items count from 0. A second test checks that swiping past the end of the last
 * chapter keeps that chapter.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Job 14: the vertical reader (reading mode 0), opened from a recommendation (chapter 1201, 3 pages). */
public class Job14VerticalReaderTest extends AppTest {

	@Test
	public void verticalReader() {
		MainActivity main = startApp();
		main.findViewById(R.id.btn1).performClick();
		main.bodyFram.findViewById(R.id.image1).performClick();
		ImageDetailActivity reader = launchNext(main, ImageDetailActivity.class);
		TextView state = (TextView) reader.findViewById(R.id.state_text);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
		// A freshly opened reader pads the state with spaces and shows 01/03, but after a chapter
		// change it shows 第2集 01/3 with single spaces.
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("   第1集    01/03    "));
		assertNotNull("in the history", history("1201"));

		// a tap in the middle of the screen shows the menu
		View menu = reader.findViewById(R.id.top_menu_layout);
		assertEquals(View.GONE, menu.getVisibility());
		// The tap lands at half the screen height, which is the band that toggles the menu, and
		// the menu appears only after posted work runs.
		pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, MainActivity.screenHeight / 2, 0));
		waitFor("the menu", () -> menu.getVisibility() == View.VISIBLE);

		// collect, download
		reader.findViewById(R.id.tran_collect_btn).performClick();
		// Collecting is checked in DataManager's collection rather than on screen, and the toast
		// may come after it.
		waitFor("collected", () -> DataManager.getInstance(app()).FindDetailItem(DataManager.getInstance(app()).GetCollection(), "1201") != null);
		waitFor("the toast", () -> "已加入收藏".equals(ShadowToast.getTextOfLatestToast()));
		reader.findViewById(R.id.tran_download_btn).performClick();
		assertEquals("已加入下载列表，请到\"下载管理\"查看", ShadowToast.getTextOfLatestToast());
		// The downloaded flag is read from the collected record, so collecting must succeed before
		// downloading.
		waitFor("downloaded", () -> DataManager.getInstance(app()).FindDetailItem(DataManager.getInstance(app()).GetCollection(), "1201").m_bDownloadStatus);

		// swiping back before the first chapter keeps it; next and previous chapter by the buttons, from page 2:
		// the new chapter is on page 1
		waitFor("the neighbouring chapters", () -> !fetching());
		// A rightward drag on page 1 of the first chapter has no previous chapter to open, so the
		// reader stays on chapter 1.
		swipe(pager, 100);
		// The next button is pressed from page 2, yet the new chapter is expected to open on its
		// page 1.
		pager.setCurrentItem(1);
		reader.findViewById(R.id.tran_n).performClick();
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("第2集 01/3 "));
		assertNotNull("in the history", history("1202"));
		reader.findViewById(R.id.jump).performClick();
		// After the chapter change, the jump screen is told page 1 is current, counted from 1.
		assertEquals(1, Job15HorizontalReaderTest.forResult(reader).getIntExtra("nowpage", 0));
		waitFor("the neighbouring chapters", () -> !fetching());
		reader.findViewById(R.id.tran_p).performClick();
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("第1集 01/3 "));

		// swiping past the last page opens the next chapter, past the first page the previous one (on its last page)
		waitFor("the neighbouring chapters", () -> !fetching());
		// Stepping through item 1 to item 2, the last page, lets the leftward drag cross into the
		// next chapter.
		pager.setCurrentItem(1);
		pager.setCurrentItem(2);
		swipe(pager, -100);
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("第2集 01/3 "));
		waitFor("the neighbouring chapters", () -> !fetching());
		pager.setCurrentItem(1);
		pager.setCurrentItem(0);
		swipe(pager, 100);
		// Going back a chapter opens its last page: 03/03 on screen, pager item 2 of 3.
		waitFor("previous chapter shown", () -> state.getText().toString().startsWith("   第1集    03/03"));
		assertEquals(2, pager.getCurrentItem());

		// jump to page 2
		reader.findViewById(R.id.jump).performClick();
		Intent jumpIntent = Job15HorizontalReaderTest.forResult(reader);
		assertEquals(3, jumpIntent.getIntExtra("totalpage", 0));
		// The jump screen is not run on its own, so it is built from the captured intent and its
		// result is delivered back by hand.
		Activity jump = Robolectric.buildActivity(Jump_Activity.class, jumpIntent).setup().get();
		((EditText) jump.findViewById(R.id.setpage)).setText("2");
		jump.findViewById(R.id.ok).performClick();
		shadowOf(reader).receiveResult(jumpIntent, shadowOf(jump).getResultCode(), shadowOf(jump).getResultIntent());
		// Entering page 2 puts the pager on item 1, because the pager counts from 0.
		assertEquals(1, pager.getCurrentItem());
		assertTrue(state.getText().toString(), state.getText().toString().startsWith("   第1集    02/03"));

		// brightness
		reader.findViewById(R.id.brighness_manager).performClick();
		Dialog brightness = ShadowDialog.getLatestDialog();
		assertTrue(brightness.isShowing());
		assertNotNull(brightness.findViewById(R.id.controllightseekBar));
		brightness.dismiss();

		// switch to the sliding reader and back: the page goes along
		reader.findViewById(R.id.tran_h_v).performClick();
		Intent modeIntent = Job15HorizontalReaderTest.forResult(reader);
		Activity mode = Robolectric.buildActivity(ReadModeDialog.class, modeIntent).setup().get();
		mode.findViewById(R.id.s_btn).performClick();
		mode.findViewById(R.id.ok_btn).performClick();
		// The mode dialog's result code alone decides the switch; no result intent is passed.
		shadowOf(reader).receiveResult(modeIntent, shadowOf(mode).getResultCode(), null);
		assertTrue(reader.isFinishing());
		ImageDetailActivity3 sliding = launchNext(reader, ImageDetailActivity3.class);
		// set_page carries page 2 counted from 1, which is pager item 1 in the reader it came
		// from.
		assertEquals(2, sliding.getIntent().getIntExtra("set_page", 0));
		sliding.findViewById(R.id.tran_h_v).performClick();
		modeIntent = Job15HorizontalReaderTest.forResult(sliding);
		mode = Robolectric.buildActivity(ReadModeDialog.class, modeIntent).setup().get();
		mode.findViewById(R.id.v_btn).performClick();
		mode.findViewById(R.id.ok_btn).performClick();
		shadowOf(sliding).receiveResult(modeIntent, shadowOf(mode).getResultCode(), null);
		ImageDetailActivity again = launchNext(sliding, ImageDetailActivity.class);
		// Switching back to the vertical reader restores item 1, so the page survives both
		// switches.
		assertEquals(1, ((ViewPager) again.findViewById(R.id.pager)).getCurrentItem());

		// the chapter list: the comic's detail screen, which returns to this reader and page
		again.findViewById(R.id.golist).performClick();
		Intent list = nextStarted(again);
		assertEquals(CategoryDetailActivity.class.getName(), list.getComponent().getClassName());
		// flag 1 and nowpage 2 let the detail screen return to this reader on page 2, and the
		// reader itself finishes.
		assertEquals(1, list.getIntExtra("flag", 0));
		assertEquals(2, list.getIntExtra("nowpage", 0));
		assertTrue(again.isFinishing());
	}

	/** Swiping past the last page of the last chapter keeps that chapter: the previous button still works. */
	@Test
	public void swipingPastTheLastChapterKeepsIt() {
		// The app is started first so that the shared state is loaded before the reader is built
		// directly.
		startApp();
		Map<String, Object> last = DataManager.getInstance(app()).GetRecommendPictureData("1205");
		// set_page 3 opens the chapter 1205 on its last page, so the leftward drag tries to go
		// past the end of the last chapter.
		Intent open = new Intent(app(), ImageDetailActivity.class).putExtra("set_page", 3)
				.putExtra("brief_item", (BriefItem) last.get("brief_item")).putExtra("detail_item", (DetailItem) last.get("detail_item"));
		ImageDetailActivity reader = Robolectric.buildActivity(ImageDetailActivity.class, open).setup().get();
		waitFor("the neighbouring chapters", () -> !fetching());
		swipe((ViewPager) reader.findViewById(R.id.pager), -100);
		reader.findViewById(R.id.tran_p).performClick();
		String state = ((TextView) reader.findViewById(R.id.state_text)).getText().toString();
		// The previous button then leads to chapter 4, which proves the reader still sits on the
		// last chapter.
		assertTrue(state, state.startsWith("第4集 01/3 "));
	}

	/**
	 * A null result means the chapter is not in the reading history.
	 */
	private static DetailItem history(String id) {
		return DataManager.getInstance(app()).FindDetailItem(DataManager.getInstance(app()).GetHistory(), id);
	}

	/** Whether the reader is still fetching the neighbouring chapters (its ReadNetCartoon threads). */
	private static boolean fetching() {
		// Fetch threads are recognised by the name of their class, so threads started by any
		// reader instance count, not only the current one.
		return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getName().endsWith("ImageDetailActivity$ReadNetCartoon"));
	}

	/** A horizontal drag by dx pixels near the top of the screen (away from the menu's middle band). */
	private static void swipe(ViewPager pager, int dx) {
		// A down event at (240, 20) followed 10 ms later by a move to 240 + dx: a positive dx
		// drags right, towards the previous page, and a negative dx drags left, towards the next.
		pager.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 240, 20, 0));
		pager.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 240 + dx, 20, 0));
		// The pager acts on the drag through posted work, which idle runs before the caller reads
		// the state.
		idle();
	}
}
