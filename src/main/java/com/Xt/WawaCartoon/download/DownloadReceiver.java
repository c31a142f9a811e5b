/*
 * Handles a download-finished broadcast by showing a toast and posting an auto-cancelling
 * notification. Tapping the notification opens the reader chosen by READ_MOAD. The broadcast's
 * brief_item and detail_item string extras are passed to the reader, and its description is used
 * in the notification text.
 */
package com.Xt.WawaCartoon.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.Read.NewVertial.ImageDetailActivity;
import com.Xt.WawaCartoon.Read.SlidingVertial.ImageDetailActivity3;
import com.Xt.WawaCartoon.util.ConstantsUtil;

public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Static counter shared by all receiver instances in the process. It is incremented after each
	 * notification and starts again at 0 when the process restarts.
	 */
	public static int num = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		Toast.makeText(context, "下载已完成，请到“更多-下载管理”查看使用", Toast.LENGTH_SHORT)
				.show();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.download_over, "下载已完成！",
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		Intent i;
		if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_VERTICAL)
			i = new Intent(context, ImageDetailActivity.class);
		else if (ConstantsUtil.READ_MOAD == ConstantsUtil.READ_SILIDING)
			i = new Intent(context, ImageDetailActivity3.class);
		else
			i = new Intent(context, ImageDetailActivity.class);
		// Extras are read as strings. A missing extra is forwarded as null.
		i.putExtra("brief_item", intent.getStringExtra("brief_item"));
		i.putExtra("detail_item", intent.getStringExtra("detail_item"));
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// an activity.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		// The request code moves with num, as the notification id does, so each notification keeps
		// its own PendingIntent and extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				R.string.app_name + num, i, PendingIntent.FLAG_UPDATE_CURRENT);
		String sDescription = intent.getStringExtra("description");
		n.setLatestEventInfo(context, "任务提醒!", sDescription + "已完成下载",
				contentIntent);
		// Each completed download gets its own notification id
		nm.notify(num + R.string.app_name, n);
		num++;
	}
}
