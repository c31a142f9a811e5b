/*
 * Tests PushService directly by building it with a type extra. Seeded reading history plus stored
 * earlier chapter counts decide which comic yields a notification. The alarm test reads the
 * trigger times of the AutoInstallTip and AutoTop alarms it schedules, including the clamping in
 * its private MakeAlarm.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.Xt.WawaCartoon.Db.TableWeightRecommend;
import com.Xt.WawaCartoon.Model.BriefItem;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.DetailItem;
import com.Xt.WawaCartoon.Service.PushService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;

/** PushService: which comics count as changed, and the alarms it sets (ISPUSH is on, as in a fresh process). */
public class PushRulesTest extends AppTest {

	@Test
	public void onlyChangedComicsAreNotified() {
		// read: comics 12 (5 chapters at the stub, 4 seen before), 13 (3, 3 seen before) and 14 (3, never checked)
		for (int id = 12; id <= 14; id++) {
			BriefItem brief = new BriefItem();
			brief.m_iBriefId = id;
			DetailItem detail = new DetailItem();
			// The detail id is derived as id*100+1, e.g. comic 12 gets chapter 1201, giving each
			// history record a distinct chapter.
			detail.m_iDetailId = id * 100 + 1;
			DataManager.getInstance(app()).UpdateHistoryRecord(brief, detail);
		}
		TableWeightRecommend.getNetInstance(app()).save("12", "4");
		TableWeightRecommend.getNetInstance(app()).save("13", "3");

		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		start("AutoInstallTip");
		waitFor("the notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
		assertEquals("星辰少年最新更新至5集", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
		// Comic 14 had no stored count; the check stores the server's 3 for it, and only comic
		// 12's rise from 4 to 5 produces the single notification.
		assertEquals("3", TableWeightRecommend.getNetInstance(app()).select("14"));

		// the repost alarm with nothing left to repost posts nothing
		nm.cancelAll();
		start("pushremove");
		start("AutoTop");
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void alarms() throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// offline, both alarms are set again: the check in 300 minutes, the repost in 60
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PushService service = start("AutoInstallTip");
		assertEquals(300, minutes(am, "AutoInstallTip"));
		assertEquals(60, minutes(am, "AutoTop"));

		// times outside 1..144000 minutes become 10 days
		Method makeAlarm = PushService.class.getDeclaredMethod("MakeAlarm", long.class, boolean.class);
		makeAlarm.setAccessible(true);
		// Each pair is the input, then the expected minutes: 0, -5 and 144001 fall outside
		// 1..144000 and become 14400 (10 days × 1440), while both bounds are kept as given.
		long[][] cases = { { 0, 14400 }, { -5, 14400 }, { 144001, 14400 }, { 144000, 144000 }, { 1, 1 } };
		for (long[] c : cases) {
			makeAlarm.invoke(service, c[0], false);
			assertEquals("MakeAlarm(" + c[0] + ")", c[1], minutes(am, "AutoInstallTip"));
		}
	}

	private static PushService start(String type) {
		Intent intent = new Intent(app(), PushService.class).putExtra("type", type);
		PushService service = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
		idle();
		return service;
	}

	/** Minutes from now to the alarm that starts PushService with that type (the only one of its kind). */
	private static long minutes(AlarmManager am, String type) {
		ScheduledAlarm found = null;
		for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			if (type.equals(shadowOf(a.operation).getSavedIntent().getStringExtra("type"))) {
				// A second alarm with the same type fails here, so rescheduling must replace the
				// earlier alarm rather than add another.
				assertTrue("one alarm " + type, found == null);
				found = a;
			}
		}
		// Rounds the millisecond gap to whole minutes, which absorbs the few milliseconds between
		// scheduling and this read.
		return Math.round((found.triggerAtTime - System.currentTimeMillis()) / 60000.0);
	}
}
