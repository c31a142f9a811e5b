/*
 * Base for the Robolectric tests: before each test it starts one shared stub server (only the
 * first time), routes the app's HTTP through it as a proxy, marks external storage mounted and
 * wipes the app's static state, so each test behaves like a fresh process. After each test it
 * stops MainActivity's file watcher. Tests then drive the app with startApp (LoadingActivity, then
 * MainActivity with DownLoadService bound), launchNext, and the looper helpers idle and waitFor,
 * which run what background threads posted to the main looper. startMain must run after the reset,
 * because it sets DownLoadInfo's static db field, which the reset may have nulled.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Xt.WawaCartoon.Model.UserInfo;
import com.Xt.WawaCartoon.download.DownLoadInfo;
import com.Xt.WawaCartoon.download.DownLoadService;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Test helper: the Android host's part (as the start example does it) and the stub server, shared by the tests.
 * One stub server serves the whole test run; every test starts from fresh static state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Static so it outlives each test instance: JUnit makes a new instance for every test, and the
	 * server is started once and reused for the whole run.
	 */
	protected static StubServer server;

	@Before
	public void setUpHost() throws Exception {
		if (server == null) {
			// Port 0 lets the system pick a free port, which is read back through server.port().
			server = StubServer.start(0);
		}
		// The app's URL connections go through this proxy, so every request reaches the stub
		// server whatever host the app names; tests swap in the port of a closed socket to act out
		// a lost network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		// Mounted storage lets the app use its folder under the external storage directory (see
		// xtdmDir).
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Runs last, so nothing the previous test left in static fields reaches the activities
		// this test starts.
		resetStatics();
	}

	/** MainActivity's FileMonitor started a watcher thread: stop it. */
	@After
	public void stopFileMonitor() throws Exception {
		// Null when this test never started MainActivity, since the reset before the test dropped
		// the previous instance.
		MainActivity main = MainActivity.getInstance();
		if (main != null) {
			// The field is private, so it is read by reflection; stopWatching ends the observer's
			// thread so it does not run on into the next test.
			Field f = MainActivity.class.getDeclaredField("m_FileMonitor");
			f.setAccessible(true);
			if (f.get(main) != null) {
				((FileObserver) f.get(main)).stopWatching();
			}
		}
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what the threads posted to the main looper. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until cond holds (at most 15 s). */
	protected static void waitFor(String what, BooleanSupplier cond) {
		// 300 rounds with a 50 ms sleep give the 15 s limit; the condition is checked right after
		// each idle, so work posted by background threads has run before it is looked at.
		for (int i = 0; i < 300; i++) {
			idle();
			if (cond.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last check after time runs out, so the failure message names what was awaited.
		assertTrue("timed out waiting for " + what, cond.getAsBoolean());
	}

	/** Waits for the next activity that a started, and returns its intent. */
	protected static Intent nextStarted(final Activity a) {
		final Intent[] found = new Intent[1];
		// A one-slot array lets the lambda hand back the intent it took: getNextStartedActivity
		// removes the intent from the queue, so it can be read only once.
		waitFor("an activity started by " + a.getClass().getSimpleName(), () -> (found[0] = shadowOf(a).getNextStartedActivity()) != null);
		return found[0];
	}

	/**
	 * Start: LoadingActivity loads, then the MainActivity it started runs, and the host binds DownLoadService
	 * for it (creates the service, hands its binder to bindService and calls onBind once MainActivity asked for it).
	 */
	protected static MainActivity startApp() {
		// setup() runs the activity through create, start and resume; LoadingActivity then starts
		// MainActivity, and nextStarted catches that intent.
		Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent main = nextStarted(loading);
		MainActivity activity = startMain(main);
		// the start's update check ends in a toast, or a dialog for an older version: let it end, so that it
		// cannot hide the toast that a test waits for
		waitFor("the start's update check", () -> ShadowToast.showedToast("当前为最新版本")
				|| ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog && "发现新版本".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
		return activity;
	}

	protected static MainActivity startMain(Intent main) {
		try {
			// The service is built and created first, so its binder exists before MainActivity's
			// bindService call needs it.
			DownLoadService service = Robolectric.buildService(DownLoadService.class).create().get();
			Intent bind = new Intent(app(), DownLoadService.class);
			Field binder = DownLoadService.class.getDeclaredField("myBinder");
			binder.setAccessible(true);
			// Registers the service's private binder, so bindService hands it to MainActivity's
			// connection when the activity binds during setup.
			shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app(), DownLoadService.class), (IBinder) binder.get(service));
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
			// Called after setup, once MainActivity has asked to bind, as the host would.
			service.onBind(bind);
			// DownLoadInfo takes MainActivity's download database when its class loads, in a fresh process after
			// MainActivity made it; here the class may have loaded before, or the reset dropped the field
			Field db = DownLoadInfo.class.getDeclaredField("db");
			db.setAccessible(true);
			// A static field, so the receiver passed is null.
			db.set(null, MainActivity.getDBofDownload());
			idle();
			return activity;
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Launches the activity that a started last, as the host would. */
	protected static <T extends Activity> T launchNext(Activity a, Class<T> type) {
		Intent intent = nextStarted(a);
		// Fails on an implicit intent, which has no component to launch.
		assertNotNull(intent.getComponent());
		assertTrue("started " + intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		// Built from the captured intent, so the new activity sees the extras the earlier one put
		// in.
		T next = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return next;
	}

	/** Every text that v shows, in order. */
	protected static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		collect(v, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// Views that are hidden or gone are skipped together with all their children, so the list
		// holds only what a user could see.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and EditTexts extend TextView, so their labels count too.
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	/** The xtdm folder that LoadingActivity, MainActivity and CommonUtil share. */
	protected static File xtdmDir() {
		return new File(Environment.getExternalStorageDirectory(), "WawaCartoon/xtdm");
	}

	/**
	 * The app keeps singletons and screen state in static fields, which outlive a Robolectric test: each test
	 * starts as a fresh process would. Classes not loaded yet are left alone (their own initializer runs later);
	 * in loaded ones, references to the app's and Android's objects are dropped and collections emptied.
	 */
	private static void resetStatics() throws Exception {
		// Scans the compiled classes on disk; if the folder is missing, listClasses adds no names
		// and nothing is reset.
		File root = new File("target/classes/com/Xt/WawaCartoon");
		List<String> names = new ArrayList<String>();
		listClasses(root, "com.Xt.WawaCartoon", names);
		// Unsafe.shouldBeInitialized reports whether a class's static initializer has yet to run,
		// without running it; Class.forName with false below also loads a class without
		// initializing it.
		Field theUnsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		Method shouldBeInitialized = unsafe.getClass().getMethod("shouldBeInitialized", Class.class);
		for (String name : names) {
			Class<?> c = Class.forName(name, false, AppTest.class.getClassLoader());
			// ConstantsUtil is skipped here and set field by field at the end; classes whose
			// initializer has not run keep their fields for that initializer.
			if (c == ConstantsUtil.class || (Boolean) shouldBeInitialized.invoke(unsafe, c)) {
				continue;
			}
			for (Field f : c.getDeclaredFields()) {
				int m = f.getModifiers();
				// Final fields cannot be set, and primitive and array fields are left as they are:
				// only object references are reset.
				if (!Modifier.isStatic(m) || Modifier.isFinal(m) || f.getType().isPrimitive() || f.getType().isArray()) {
					continue;
				}
				f.setAccessible(true);
				Object v = f.get(null);
				// Collections are emptied whatever their declared type; other fields are nulled
				// only when they are declared with an app or Android type, so a String field, for
				// example, keeps its value.
				if (v instanceof Collection) {
					((Collection<?>) v).clear();
				} else if (f.getType().getName().startsWith("com.Xt.") || f.getType().getName().startsWith("android.")) {
					f.set(null, null);
				}
			}
		}
		// The sweep nulled fields such as USERINFO, whose type is an app type; these get back the
		// start values the code needs.
		LoadingActivity.USERINFO = new UserInfo();
		LoadingActivity.nineData = null;
		LoadingActivity.gameData = null;
		LoadingActivity.moreData = null;
		LoadingActivity.categoryList = null;
		LoadingActivity.pwdt = "";
		// ConstantsUtil's settings are set back one by one to their start values.
		ConstantsUtil.READ_MOAD = ConstantsUtil.READ_VERTICAL;
		ConstantsUtil.READINGMOAD = -1;
		ConstantsUtil.CALL_BACK_TYPE = ConstantsUtil.CALL_BACK_MAIN;
		ConstantsUtil.RESOLUTION = 0;
		ConstantsUtil.NET_STATE = true;
		ConstantsUtil.ISPUSH = true;
		ConstantsUtil.RCMREFRESH = false;
	}

	private static void listClasses(File dir, String pkg, List<String> out) {
		// listFiles returns null for a missing or unreadable folder, which ends this branch.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				listClasses(f, pkg + "." + f.getName(), out);
			} else if (f.getName().endsWith(".class") && !f.getName().startsWith("R.") && !f.getName().startsWith("R$")) {
				// Drops the 6 characters of ".class": a file Foo$Bar.class under util gives
				// com.Xt.WawaCartoon.util.Foo$Bar, the binary name that Class.forName takes.
				out.add(pkg + "." + f.getName().substring(0, f.getName().length() - 6));
			}
		}
	}
}
