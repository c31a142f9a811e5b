/*
 * Opens the feedback screen and submits twice: first whitespace only, then text with markup
 * brackets. Each attempt must be answered by its own toast. The final null check shows that
 * neither submit reached a dialog.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FeekBackActivity refuses blank content and content with illegal characters, without the wait. */
public class FeedbackRulesTest extends MainScreenTest {

	@Test
	public void blankAndIllegalContentRefused() {
		FeekBackActivity feedback = Robolectric.buildActivity(FeekBackActivity.class).setup().get();
		EditText content = (EditText) feedback.findViewById(R.id.edittextviewoffeedback);

		// Spaces alone count as blank content.
		content.setText("   ");
		feedback.findViewById(R.id.sumbitoffeedback).performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());

		content.setText("好看<b>");
		feedback.findViewById(R.id.sumbitoffeedback).performClick();
		assertEquals("请检查是否有非法字符！", ShadowToast.getTextOfLatestToast());
		// No dialog was ever shown, so neither refused submit got as far as the waiting step.
		assertNull(ShadowDialog.getLatestDialog());
	}
}
