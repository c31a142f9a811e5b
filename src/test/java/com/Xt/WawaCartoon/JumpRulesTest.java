/*
 * Starts Jump_Activity directly with totalpage 3 and nowpage 2 and checks its page entry. Invalid
 * text keeps the activity open with the 1-to-3 range toast. Each of 1, 2 and 3 finishes it with
 * RESULT_OK and that page in the set_page extra.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jump_Activity (as a reader starts it for a 3-page chapter): only pages 1..3 are returned. */
public class JumpRulesTest extends AppTest {

	@Test
	public void pagesOutsideTheChapterAreRefused() {
		Intent intent = new Intent(app(), Jump_Activity.class).putExtra("totalpage", 3).putExtra("nowpage", 2);
		// The entries cover zero, one past the end, empty, negative, non-numeric, and a number too
		// large for an int.
		for (String entry : new String[] { "0", "4", "", "-1", "abc", "99999999999" }) {
			Activity jump = Robolectric.buildActivity(Jump_Activity.class, intent).setup().get();
			((EditText) jump.findViewById(R.id.setpage)).setText(entry);
			jump.findViewById(R.id.ok).performClick();
			assertFalse("'" + entry + "' refused", jump.isFinishing());
			assertEquals("请输入1到3之间的页码！", ShadowToast.getTextOfLatestToast());
		}
		for (int page = 1; page <= 3; page++) {
			Activity jump = Robolectric.buildActivity(Jump_Activity.class, intent).setup().get();
			((EditText) jump.findViewById(R.id.setpage)).setText(" " + page);
			jump.findViewById(R.id.ok).performClick();
			assertTrue(jump.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(jump).getResultCode());
			assertEquals(page, shadowOf(jump).getResultIntent().getIntExtra("set_page", 0));
		}
	}
}
