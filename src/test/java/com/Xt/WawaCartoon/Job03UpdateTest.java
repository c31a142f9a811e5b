/*
 * Covers both update checks against the stub. At start, the current version brings the
 * latest-version toast. From Settings, with VERSION set temporarily to an older value, the check
 * shows the new-version dialog, and its positive button starts a VIEW intent for the stub's update
 * URL.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.StubServer;

/** Job 3: the update check at start (current version: "latest version" toast) and from Settings (older: dialog -> URL). */
public class Job03UpdateTest extends MainScreenTest {

	@Test
	public void startSaysLatestAndSettingsOffersNewVersion() {
		MainActivity main = startApp();
		waitFor("the latest-version toast", () -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));

		View settings = openSettings(main);
		String version = ConstantsUtil.VERSION;
		// An older version makes the stub's version count as newer. The finally block restores the
		// real one, so later tests still start as current.
		ConstantsUtil.VERSION = "1.3.0";
		try {
			settings.findViewById(R.id.btn3).performClick();
			waitFor("the new-version dialog", () -> "发现新版本".equals(latestDialogTitle()));
		} finally {
			ConstantsUtil.VERSION = version;
		}
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button's result is a started VIEW intent; no browser is opened.
		Intent open = nextStarted(main);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(StubServer.UPDATE_URL, open.getDataString());
	}
}
