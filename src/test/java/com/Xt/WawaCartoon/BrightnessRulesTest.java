/*
 * Drives the brightness dialog opened from the settings page. A level under 15 shows "5%" and
 * leaves the window unchanged; confirming saves 15 under "progress" and shows a warning toast.
 * Reopening the dialog shows 15, a drag to 200 changes the window at once, and cancel puts the
 * window back to 15/255 and leaves the saved value.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The brightness dialog keeps at least 15 (of 255), and cancel puts back the last confirmed level. */
public class BrightnessRulesTest extends MainScreenTest {

	@Test
	public void levelBelowFifteenSavedAsFifteenAndCancelRestores() {
		MainActivity main = startApp();
		openSettings(main).findViewById(R.id.btn2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		float before = main.getWindow().getAttributes().screenBrightness;

		seek(dialog).setProgress(10);
		assertEquals("5%", ((TextView) dialog.findViewById(R.id.textofseekbar)).getText().toString());
		// Below the floor the window keeps its brightness, unlike the drag to 200 further down,
		// which applies at once.
		assertEquals(before, main.getWindow().getAttributes().screenBrightness, 0.001f);
		dialog.findViewById(R.id.controllightsumbit__dialog).performClick();
		assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app()).getInt("progress", -1));
		assertEquals("屏幕太黑将影响您的使用，亮度设置需高于5%！", ShadowToast.getTextOfLatestToast());

		main.setting.toView().findViewById(R.id.btn2).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(15, seek(dialog).getProgress());
		seek(dialog).setProgress(200);
		// Window brightness is the level divided by 255, so 200 gives about 0.784.
		assertEquals(200 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		dialog.findViewById(R.id.controllightcancel_dialog).performClick();
		assertEquals(15 / 255f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(15, PreferenceManager.getDefaultSharedPreferences(app()).getInt("progress", -1));
	}

	private static SeekBar seek(Dialog dialog) {
		return (SeekBar) dialog.findViewById(R.id.controllightseekBar);
	}
}
