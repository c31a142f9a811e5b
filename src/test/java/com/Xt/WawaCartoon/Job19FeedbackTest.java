/*
 * Drives the feedback flow from the Settings page: the first Settings button launches
 * FeekBackActivity. Submitting typed text must show a ProgressDialog, which must be closed once
 * the success toast appears. The back button must then finish the activity.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 19: feedback from Settings: the wait, then "feedback success"; the back button leaves. */
public class Job19FeedbackTest extends MainScreenTest {

	@Test
	public void feedbackWaitsThenSucceeds() {
		MainActivity main = startApp();
		openSettings(main).findViewById(R.id.btn1).performClick();
		FeekBackActivity feedback = launchNext(main, FeekBackActivity.class);

		((EditText) feedback.findViewById(R.id.edittextviewoffeedback)).setText("画面很好，希望更新快一点");
		feedback.findViewById(R.id.sumbitoffeedback).performClick();
		// The latest dialog is taken right after the submit click, so the same dialog object can
		// be checked again as closed once the toast shows.
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		waitFor("feedback success", () -> "反馈成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(wait.isShowing());

		feedback.findViewById(R.id.backoffeedback).performClick();
		assertTrue(feedback.isFinishing());
	}
}
