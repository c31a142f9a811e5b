/*
 * Runs the app's startup under Robolectric as a printed demo with no assertions. A local
 * StubServer answers the app's HTTP through the JVM proxy properties. LoadingActivity is pumped
 * until it starts an activity. MainActivity is then built from that intent with DownLoadService's
 * binder registered, and its visible texts are printed.
 */
package com.Xt.WawaCartoon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Xt.WawaCartoon.download.DownLoadService;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.StubServer;

/**
 * The start: does the Android host's part only. Starts the stub server, points the JVM proxy setting at it,
 * mounts external storage, launches LoadingActivity, lets its loading thread finish, launches the MainActivity
 * intent that LoadingActivity started (with DownLoadService bound) and prints the texts the main screen shows.
 * Run with: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start(0);
		try {
			// http.proxyHost and http.proxyPort send URL connections that honor the JVM proxy
			// properties to the local server instead of the hosts named in the URLs.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "" + server.port());
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
			Intent main = null;
			// Polls up to 600 times, 50 ms apart (about 30 s), idling the main looper each round
			// so posted work runs, until LoadingActivity has started an activity.
			for (int i = 0; i < 600 && main == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
				main = shadowOf(loading).getNextStartedActivity();
			}
			// If nothing was started within the limit, main stays null and this line throws.
			System.out.println("LoadingActivity finished: " + loading.isFinishing() + ", started " + main.getComponent().getClassName());

			DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
			Intent bind = new Intent(RuntimeEnvironment.getApplication(), DownLoadService.class);
			Field binder = DownLoadService.class.getDeclaredField("myBinder");
			binder.setAccessible(true);
			// Registers the service's private myBinder for this intent, so a bindService call with
			// it is answered with that binder.
			app.setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(RuntimeEnvironment.getApplication(), DownLoadService.class), (IBinder) binder.get(service));
			Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			service.onBind(bind);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("MainActivity shows:");
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View v) {
		// Walks the view tree depth-first, skipping views that are not visible together with their
		// whole subtrees, and prints only non-empty TextView texts.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i));
			}
		}
	}
}
