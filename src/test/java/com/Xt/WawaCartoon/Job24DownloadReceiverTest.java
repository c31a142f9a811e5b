/*
 * Sends two download-complete broadcasts through the application and expects DownloadReceiver to
 * show a completion toast and to post one notification per download. Each notification shares the
 * same title, cancels itself when tapped, and opens ImageDetailActivity with that download's
 * detail_item extra.
 */
package com.Xt.WawaCartoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 24: the system's download-complete broadcast reaches the manifest's DownloadReceiver: toast and notification. */
public class Job24DownloadReceiverTest extends AppTest {

	@Test
	public void downloadCompleteGivesToastAndNotification() {
		startApp();
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notifications already present after startup are counted first, so only the two added by
		// the broadcasts are measured.
		int before = shadowOf(nm).size();

		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("description", "星辰少年 第1集").putExtra("detail_item", "1201"));
		idle();
		assertEquals("下载已完成，请到“更多-下载管理”查看使用", ShadowToast.getTextOfLatestToast());
		app().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra("description", "海风勇者 第2集").putExtra("detail_item", "1302"));
		idle();

		List<Notification> all = shadowOf(nm).getAllNotifications();
		assertEquals(before + 2, all.size());
		// The notification ids are R.string.app_name for the first and that id plus one for the
		// second, so each post uses its own id and neither replaces the other.
		Notification first = shadowOf(nm).getNotification(R.string.app_name), second = shadowOf(nm).getNotification(R.string.app_name + 1);
		assertEquals("任务提醒!", shadowOf(first).getContentTitle().toString());
		assertEquals("星辰少年 第1集已完成下载", shadowOf(first).getContentText().toString());
		assertEquals("海风勇者 第2集已完成下载", shadowOf(second).getContentText().toString());
		// Masking with FLAG_AUTO_CANCEL isolates that bit, so other flags may also be set without
		// failing the check.
		assertEquals(Notification.FLAG_AUTO_CANCEL, second.flags & Notification.FLAG_AUTO_CANCEL);
		Intent open = shadowOf(second.contentIntent).getSavedIntent();
		assertEquals(ImageDetailActivity.class.getName(), open.getComponent().getClassName());
		// each notification opens its own download
		assertEquals("1302", open.getStringExtra("detail_item"));
		assertEquals("1201", shadowOf(first.contentIntent).getSavedIntent().getStringExtra("detail_item"));
	}
}
