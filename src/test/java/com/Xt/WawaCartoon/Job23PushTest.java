/*
 * Follows one push cycle with the test acting as the Android host. Startup must schedule an RTC
 * alarm about 300 minutes out whose PendingIntent starts PushService with type AutoInstallTip.
 * Running that intent must post an update notification and schedule an AutoTop repost about 60
 * minutes out. The notification's delete intent must clear the stored push, and its content intent
 * must open LoadingActivity.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Xt.WawaCartoon.Db.TablePush;
import com.Xt.WawaCartoon.Db.TableWeightRecommend;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Service.PushService;
import com.Xt.WawaCartoon.util.ConstantsUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/**
 * Job 23: push. The user reads comic 12 (weighted from the history); an earlier check saw its chapter 4, the
 * stub now says 5. The host's part: running the alarms' service intents and the notification's intents.
 */
public class Job23PushTest extends AppTest {

	@Test
	public void push() {
		MainActivity main = startApp();
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ScheduledAlarm tip = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, tip.type);
		// The trigger time is compared with now plus 300 minutes (300 × 60000 ms) within one
		// minute of tolerance, since the alarm was set slightly before this check runs.
		assertTrue(Math.abs(tip.triggerAtTime - System.currentTimeMillis() - 300 * 60000L) < 60000);
		assertEquals("AutoInstallTip", service(tip.operation).getStringExtra("type"));

		main.findViewById(R.id.btn1).performClick();
		main.bodyFram.findViewById(R.id.image1).performClick();
		launchNext(main, ImageDetailActivity.class);
		TableWeightRecommend.getNetInstance(app()).save("12", "4");

		// the app has ended (MainActivity.onDestroy turns pushing back on) when the alarm goes off
		ConstantsUtil.ISPUSH = true;
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		run(service(tip.operation));
		waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("哇哇动漫有漫画更新啦！", shadowOf(n).getContentTitle().toString());
		assertEquals("星辰少年最新更新至5集", shadowOf(n).getContentText().toString());

		// the repost alarm (60 minutes) posts it again
		nm.cancelAll();
		ScheduledAlarm repost = alarm(am, "AutoTop");
		assertTrue(Math.abs(repost.triggerAtTime - System.currentTimeMillis() - 60 * 60000L) < 60000);
		run(service(repost.operation));
		assertEquals("星辰少年最新更新至5集", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());

		// dismissing it clears the stored push; tapping it opens the app
		run(service(n.deleteIntent));
		// After the delete intent runs, the first stored push entry is an empty string; the row
		// itself remains.
		assertEquals("", TablePush.getNetInstance(app()).getAll().get(0));
		run(service(n.contentIntent));
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(LoadingActivity.class.getName(), open.getComponent().getClassName());
	}

	/**
	 * Asserts that the PendingIntent targets a service, then returns the Intent it wraps so it can
	 * be replayed through run.
	 */
	private static Intent service(PendingIntent p) {
		assertTrue(shadowOf(p).isServiceIntent());
		return shadowOf(p).getSavedIntent();
	}

	/**
	 * Scans every scheduled alarm and returns the first whose service intent carries the given
	 * type extra; the test fails if none matches.
	 */
	private static ScheduledAlarm alarm(AlarmManager am, String type) {
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (type.equals(service(a.operation).getStringExtra("type"))) {
				return a;
			}
		}
		throw new AssertionError("no alarm " + type);
	}

	/** The host starts PushService with the intent. */
	private static void run(Intent intent) {
		// Builds a fresh PushService for each call and delivers a single start command (flags 0,
		// start id 1), then calls idle() before returning.
		Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1);
		idle();
	}
}
