/*
 * Helpers shared by the main-screen tests: they reach the body through MainActivity.bodyFram, open
 * Settings through the More tab, and read AlertDialog titles through Robolectric shadows.
 */
package com.Xt.WawaCartoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.FileObserver;
import android.view.View;
import android.widget.Button;

import java.lang.reflect.Field;

import org.robolectric.shadows.ShadowAlertDialog;

/** AppTest with the steps on the main screen that its subclasses share; stops what MainActivity started. */
public abstract class MainScreenTest extends AppTest {

	/**
	 * Reads MainActivity's private m_FileMonitor by reflection; a renamed or removed field
	 * surfaces as a RuntimeException.
	 */
	protected static FileObserver fileMonitor(MainActivity main) {
		try {
			Field f = MainActivity.class.getDeclaredField("m_FileMonitor");
			f.setAccessible(true);
			return (FileObserver) f.get(main);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The view that the body of the main screen shows. */
	protected static View body(MainActivity main) {
		return main.bodyFram.getChildAt(0);
	}

	/** More tab -> the settings button: the Settings page. */
	protected static View openSettings(MainActivity main) {
		main.findViewById(R.id.btn4).performClick();
		((Button) body(main).findViewById(R.id.btn_setting)).performClick();
		return body(main);
	}

	protected static String title(AlertDialog dialog) {
		// No dialog gives null; otherwise String.valueOf turns the shadow's title into a String,
		// giving "null" when the title itself is null.
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getTitle());
	}

	protected static String latestDialogTitle() {
		return title(ShadowAlertDialog.getLatestAlertDialog());
	}
}
