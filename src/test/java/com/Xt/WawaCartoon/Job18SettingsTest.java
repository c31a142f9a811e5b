/*
 * Opens Settings and checks where each row leads through opens. Each row must start the named
 * screen, and the two rows that start ReadModeDialog are told apart by the intent's type. The user
 * row starts User_login until the static LoadingActivity.USERINFO.status is set to 1, and then it
 * starts User_Information. The share row must send a stream, and the brightness row must show its
 * seekbar dialog. The resolution radio must store its value both in ConstantsUtil and in
 * resolution.data.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Xt.WawaCartoon.Read.ReadModeDialog;
import com.Xt.WawaCartoon.download.DownLoadActivity;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.FileUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: each Settings row leads where it names; the resolution choice is kept. */
public class Job18SettingsTest extends MainScreenTest {

	@Test
	public void rowsOpenTheirScreensAndResolutionIsSaved() {
		MainActivity main = startApp();
		View settings = openSettings(main);
		// Before any login, the user status text reads 请登录.
		assertEquals("请登录", ((TextView) settings.findViewById(R.id.btu_user_status)).getText().toString());

		opens(main, settings, R.id.btn1, FeekBackActivity.class, null);
		opens(main, settings, R.id.btn5, about.class, null);
		opens(main, settings, R.id.btn6, DownLoadActivity.class, null);
		// The same dialog class serves two rows; only the intent type, "2" or "3", tells them
		// apart.
		opens(main, settings, R.id.btn7, ReadModeDialog.class, "2");
		opens(main, settings, R.id.btn9, ReadModeDialog.class, "3");
		opens(main, settings, R.id.btn_user, User_login.class, null);
		// Setting the status directly changes which screen the user row starts, with no login
		// screen involved.
		LoadingActivity.USERINFO.status = 1;
		opens(main, settings, R.id.btn_user, User_Information.class, null);

		settings.findViewById(R.id.btn4).performClick();
		Intent share = nextStarted(main);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		settings.findViewById(R.id.btn2).performClick();
		Dialog brightness = ShadowDialog.getLatestDialog();
		assertTrue(brightness.isShowing());
		assertNotNull(brightness.findViewById(R.id.controllightseekBar));
		brightness.findViewById(R.id.controllightcancel_dialog).performClick();

		((RadioButton) settings.findViewById(R.id.radio1)).performClick();
		assertEquals(ConstantsUtil.MAX_RESOLUTION, ConstantsUtil.RESOLUTION);
		// The resolution is expected both in memory and as the serialized value in
		// resolution.data.
		assertEquals(ConstantsUtil.MAX_RESOLUTION, FileUtils.readSerial2Local(app(), "resolution.data"));
	}

	/**
	 * Passing null as type asserts that the row sets no MIME type on its intent.
	 */
	private static void opens(MainActivity main, View settings, int row, Class<?> screen, String type) {
		settings.findViewById(row).performClick();
		Intent intent = nextStarted(main);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getType());
	}
}
