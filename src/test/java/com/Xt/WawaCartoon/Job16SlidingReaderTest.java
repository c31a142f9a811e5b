/*
 * Tests the sliding vertical reader, ImageDetailActivity3, after reading mode 2 is chosen in
 * Settings through the helper in Job15HorizontalReaderTest. As in that test, the reader is built
 * through an ActivityController, recreated, and reached through its fragment view. Jump_Activity
 * and ReadModeDialog results are fed back by hand. The test checks that the page list survives
 * recreation, that a jump to page 2 is shown, and that switching to the horizontal reader keeps
 * that page.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Xt.WawaCartoon.Read.NewHorizontal.ImageDetailActivity2;
import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Job 16: the sliding vertical reader (reading mode 2, chosen in Settings), opened from a recommendation. */
public class Job16SlidingReaderTest extends AppTest {


	@Test
	public void slidingReader() {
		MainActivity main = startApp();
		Job15HorizontalReaderTest.chooseDefaultMode(main, R.id.s_btn);
		// READ_SILIDING must now be the static mode, or the recommendation would open a different
		// reader class.
		assertEquals(ConstantsUtil.READ_SILIDING, ConstantsUtil.READ_MOAD);
		main.findViewById(R.id.btn1).performClick();
		main.bodyFram.findViewById(R.id.image1).performClick();
		// The reader is built from the intent that the recommendation tap recorded, so recreate
		// can rebuild it from saved state.
		ActivityController<ImageDetailActivity3> opened = Robolectric.buildActivity(ImageDetailActivity3.class, nextStarted(main)).setup();
		idle();
		// the system recreates the reader from its saved state: it goes on with its restored page list
		ImageDetailActivity3 reader = opened.recreate().get();
		idle();
		View v = reader.view.getView();
		ListView pages = (ListView) v.findViewById(R.id.list);
		// The restored list must still hold one row for each of the three pages of chapter 1201.
		assertEquals(3, pages.getAdapter().getCount());
		assertTrue(Job15HorizontalReaderTest.state(v), Job15HorizontalReaderTest.state(v).startsWith("   第1集    01/03"));

		// jump to page 2
		v.findViewById(R.id.jump).performClick();
		Intent jumpIntent = Job15HorizontalReaderTest.forResult(reader);
		Activity jump = Robolectric.buildActivity(Jump_Activity.class, jumpIntent).setup().get();
		((EditText) jump.findViewById(R.id.setpage)).setText("2");
		jump.findViewById(R.id.ok).performClick();
		shadowOf(reader).receiveResult(jumpIntent, shadowOf(jump).getResultCode(), shadowOf(jump).getResultIntent());
		// The state line is read only after idle has run the work that the jump result posts.
		idle();
		assertTrue(Job15HorizontalReaderTest.state(v), Job15HorizontalReaderTest.state(v).startsWith("   第1集    02/03"));

		// switch to the horizontal reader, which opens on the same page
		v.findViewById(R.id.tran_h_v).performClick();
		Intent modeIntent = Job15HorizontalReaderTest.forResult(reader);
		Activity mode = Robolectric.buildActivity(ReadModeDialog.class, modeIntent).setup().get();
		mode.findViewById(R.id.h_btn).performClick();
		mode.findViewById(R.id.ok_btn).performClick();
		shadowOf(reader).receiveResult(modeIntent, shadowOf(mode).getResultCode(), null);
		// Choosing the horizontal mode finishes the sliding reader and starts
		// ImageDetailActivity2.
		assertTrue(reader.isFinishing());
		ImageDetailActivity2 horizontal = launchNext(reader, ImageDetailActivity2.class);
		// Pager item 1 is page 2, so the page carried over from the sliding reader.
		assertEquals(1, ((ViewPager) horizontal.view.getView().findViewById(R.id.list)).getCurrentItem());
	}
}
