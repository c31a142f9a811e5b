/*
 * Tests the horizontal reader, ImageDetailActivity2, after reading mode 1 is chosen in Settings
 * through chooseDefaultMode. The reader is built through an ActivityController so that it can be
 * recreated, and its views are reached through its fragment, reader.view. It is then taken through
 * a page jump, out to the chapter list and back, and over to the sliding reader. The page must
 * survive each of these steps. forResult, state and chooseDefaultMode are also used by the
 * vertical and sliding reader tests.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 15: the horizontal reader (reading mode 1, chosen in Settings), opened from a recommendation. */
public class Job15HorizontalReaderTest extends AppTest {


	@Test
	public void horizontalReader() {
		MainActivity main = startApp();
		chooseDefaultMode(main, R.id.h_btn);
		// The mode choice lives in the static ConstantsUtil.READ_MOAD, which decides which reader
		// the recommendation opens.
		assertEquals(ConstantsUtil.READ_HORIZONTAL, ConstantsUtil.READ_MOAD);
		main.findViewById(R.id.btn1).performClick();
		main.bodyFram.findViewById(R.id.image1).performClick();
		// The started intent is turned into a real activity here so that recreate can rebuild it
		// from its saved state.
		ActivityController<ImageDetailActivity2> opened = Robolectric.buildActivity(ImageDetailActivity2.class, nextStarted(main)).setup();
		idle();
		// the system recreates the reader from its saved state: it goes on with its restored page list
		ImageDetailActivity2 reader = opened.recreate().get();
		idle();
		View v = reader.view.getView();
		assertTrue(state(v), state(v).startsWith("   第1集    01/03    "));
		// After recreation, the restored reader starts on pager item 0, shown as 01/03.
		assertEquals(0, ((ViewPager) v.findViewById(R.id.list)).getCurrentItem());

		// jump to page 2
		v.findViewById(R.id.jump).performClick();
		Intent jumpIntent = forResult(reader);
		Activity jump = Robolectric.buildActivity(Jump_Activity.class, jumpIntent).setup().get();
		((EditText) jump.findViewById(R.id.setpage)).setText("2");
		jump.findViewById(R.id.ok).performClick();
		shadowOf(reader).receiveResult(jumpIntent, shadowOf(jump).getResultCode(), shadowOf(jump).getResultIntent());
		assertEquals(1, ((ViewPager) v.findViewById(R.id.list)).getCurrentItem());
		assertTrue(state(v), state(v).startsWith("   第1集    02/03"));

		// the chapter list, and back from it: the reader opens again on the given page
		v.findViewById(R.id.golist).performClick();
		CategoryDetailActivity list = launchNext(reader, CategoryDetailActivity.class);
		assertTrue(reader.isFinishing());
		// The back key on the chapter list is expected to start the horizontal reader again on the
		// page it left.
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ImageDetailActivity2 again = launchNext(list, ImageDetailActivity2.class);
		v = again.view.getView();
		assertEquals(1, ((ViewPager) v.findViewById(R.id.list)).getCurrentItem());
		assertTrue(state(v), state(v).startsWith("   第1集    02/03"));

		// switch to the sliding reader, which opens on the same page
		v.findViewById(R.id.tran_h_v).performClick();
		Intent modeIntent = forResult(again);
		Activity mode = Robolectric.buildActivity(ReadModeDialog.class, modeIntent).setup().get();
		mode.findViewById(R.id.s_btn).performClick();
		mode.findViewById(R.id.ok_btn).performClick();
		shadowOf(again).receiveResult(modeIntent, shadowOf(mode).getResultCode(), null);
		// Picking the sliding mode finishes this reader, and the new one must show the same 02/03.
		assertTrue(again.isFinishing());
		ImageDetailActivity3 sliding = launchNext(again, ImageDetailActivity3.class);
		assertTrue(state(sliding.view.getView()), state(sliding.view.getView()).startsWith("   第1集    02/03"));
	}

	/** The intent that a started for a result (taken off both of the host's lists of started activities). */
	static Intent forResult(Activity a) {
		Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent next = shadowOf(a).peekNextStartedActivity();
		if (next != null && next.filterEquals(intent)) {
			shadowOf(a).getNextStartedActivity();
		}
		return intent;
	}

	/**
	 * Reads the state line from a reader fragment's view; the readers built on fragments use this
	 * instead of looking on the activity.
	 */
	static String state(View fragmentView) {
		return ((TextView) fragmentView.findViewById(R.id.state_text)).getText().toString();
	}

	/** Settings (More tab, Settings, reading mode): picks the default reading mode in ReadModeDialog. */
	static void chooseDefaultMode(MainActivity main, int modeButton) {
		main.findViewById(R.id.btn4).performClick();
		main.bodyFram.findViewById(R.id.btn_setting).performClick();
		main.bodyFram.findViewById(R.id.btn7).performClick();
		Activity mode = launchNext(main, ReadModeDialog.class);
		mode.findViewById(modeButton).performClick();
		mode.findViewById(R.id.ok_btn).performClick();
		assertTrue(mode.isFinishing());
		main.bodyFram.findViewById(R.id.return_btn).performClick();
	}
}
