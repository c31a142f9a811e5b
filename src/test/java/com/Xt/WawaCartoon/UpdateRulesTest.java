/*
 * Lowers ConstantsUtil.VERSION to 1.3.9 during startup, so the start-time check shows the update
 * dialog whose positive button opens StubServer.UPDATE_URL. With the real version restored, the
 * third Settings button must then show the latest-version toast.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;

import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** The other branch of each update check: an older version gets the dialog at start, the current one the toast in Settings. */
public class UpdateRulesTest extends MainScreenTest {

	@Test
	public void olderVersionAtStartGetsDialogCurrentInSettingsGetsToast() {
		String version = ConstantsUtil.VERSION;
		MainActivity main;
		ConstantsUtil.VERSION = "1.3.9";
		try {
			main = startApp();
			waitFor("the new-version dialog", () -> "发现新版本".equals(latestDialogTitle()));
		} finally {
			// Restoring in finally means a failed wait cannot leave the lowered version for the
			// Settings check or for other tests.
			ConstantsUtil.VERSION = version;
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent open = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(StubServer.UPDATE_URL, open.getDataString());

		// The count taken before the click lets the wait detect a new toast even when an earlier
		// toast had the same text.
		int toasts = ShadowToast.shownToastCount();
		openSettings(main).findViewById(R.id.btn3).performClick();
		waitFor("the latest-version toast", () -> ShadowToast.shownToastCount() > toasts);
		assertEquals("当前为最新版本", ShadowToast.getTextOfLatestToast());
	}
}
