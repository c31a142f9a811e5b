/*
 * Schedules a one-shot RTC alarm that starts PushService with type "AutoInstallTip" after
 * ConstantsUtil.START_WAIT_TIME minutes, through a lazily created single instance that keeps the
 * Context of its first initManger call.
 */
package com.Xt.WawaCartoon.Service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.Xt.WawaCartoon.util.ConstantsUtil;

import java.util.Calendar;

public class PushManger {
    private static PushManger instance;
    Context context;

    private PushManger(Context context) {
        this.context = context;
    }

    /**
     * Only the first call stores its Context; later calls return the same instance and ignore
     * their argument.
     */
    public static PushManger initManger(Context context) {
        if (instance == null) {
            instance = new PushManger(context);
        }
        return instance;
    }

    public void StartPush() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent tipsIntent = new Intent(context, PushService.class);
        tipsIntent.putExtra("type", "AutoInstallTip");
        // Request code 0 with the same target class matches the non-top alarm in
        // PushService.MakeAlarm, so both yield one PendingIntent and a later set replaces this
        // alarm.
        PendingIntent installTipsPendingIntent = PendingIntent.getService(context,
                0, tipsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calTips = Calendar.getInstance();
        calTips.setTimeInMillis(System.currentTimeMillis());
        // 300 分钟后触发
        long time = calTips.getTimeInMillis() + (ConstantsUtil.START_WAIT_TIME * 60L * 1000L);
        am.set(AlarmManager.RTC, time, installTipsPendingIntent);
    }
}
