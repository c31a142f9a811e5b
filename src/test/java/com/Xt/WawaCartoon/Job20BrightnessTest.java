/*
 * Checks the brightness dialog opened by the second Settings button: moving its SeekBar must
 * update the percentage label and the activity window's brightness at once. The confirm button
 * must close the dialog and store the raw progress in the default shared preferences under
 * "progress".
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 20: the brightness dialog from Settings: the slider previews on the screen, confirm saves the level. */
public class Job20BrightnessTest extends MainScreenTest {

	@Test
	public void sliderPreviewsAndConfirmSaves() {
		MainActivity main = startApp();
		openSettings(main).findViewById(R.id.btn2).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();

		((SeekBar) dialog.findViewById(R.id.controllightseekBar)).setProgress(204);
		assertEquals("80%", ((TextView) dialog.findViewById(R.id.textofseekbar)).getText().toString());
		// 204 maps to 80% because 204/255 = 0.8, so the window brightness is expected as that
		// fraction.
		assertEquals(0.8f, main.getWindow().getAttributes().screenBrightness, 0.001f);

		dialog.findViewById(R.id.controllightsumbit__dialog).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(204, PreferenceManager.getDefaultSharedPreferences(app()).getInt("progress", -1));
	}
}
