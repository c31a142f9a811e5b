/*
 * Background service that runs two self-renewing AlarmManager chains. The "AutoInstallTip" alarm
 * (request code 0) checks weighted recommendations for new episodes on a worker thread. The
 * "AutoTop" alarm (request code 1) re-shows the push last saved in TablePush. onStart dispatches
 * on the intent's "type" extra, which also carries the "pushclick" and "pushremove" callbacks
 * built by PushUi. Each handled alarm re-arms itself through MakeAlarm, and the shared
 * requestServerItems list marks in-flight work so myStopService only stops the service once it is
 * empty.
 */
package com.Xt.WawaCartoon.Service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.Xt.WawaCartoon.Db.TablePush;
import com.Xt.WawaCartoon.Db.TableWeightRecommend;
import com.Xt.WawaCartoon.LoadingActivity;
import com.Xt.WawaCartoon.Model.DataManager;
import com.Xt.WawaCartoon.Model.MessageItem;
import com.Xt.WawaCartoon.R;
import com.Xt.WawaCartoon.install.MyConstants;
import com.Xt.WawaCartoon.util.ConstantsUtil;
import com.Xt.WawaCartoon.util.LogUtil;
import com.Xt.WawaCartoon.util.NetUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class PushService extends Service {
    private Context m_cContext = null;

    // 后台计时器时长
    public final int m_iMinutes = 120;

    /**
     * Static so the AutoTop branch and setUpNotification share it; onStart recreates it if it is
     * null.
     */
    public static NotificationManager mNotificationManager;

    /**
     * Each pending job adds one "one" marker. List.remove drops a single matching element, so two
     * overlapping jobs each remove their own marker and the list empties only after both finish.
     */
    public static List<String> requestServerItems = Collections.synchronizedList(new ArrayList<String>());

    public PushService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The application context is used for alarms, notifications and the database tables
        // because it outlives this service instance.
        m_cContext = PushService.this.getApplicationContext();
        mNotificationManager = (NotificationManager) m_cContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Bound to the looper of the thread running onCreate, which is the main thread for a
        // service, so handleMessage runs there and not on the PushMessage worker thread.
        messageHandler = new MessageHandler(Looper.myLooper());
        LogUtil.Log("in service onCreate()");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // Without a network both chains are only re-armed, so checks resume after the wait.
        if (!NetUtil.isNetAvailable(m_cContext)) {
            // 无网络
            MakeAlarm(ConstantsUtil.START_WAIT_TIME, false);
            MakeAlarm(ConstantsUtil.TOP_WAIT_TIME, true);
            return;
        }
        // A null intent likewise only re-arms both alarms.
        if (intent == null) {
            MakeAlarm(ConstantsUtil.START_WAIT_TIME, false);
            MakeAlarm(ConstantsUtil.TOP_WAIT_TIME, true);
            return;
        }
        String sType = intent.getStringExtra("type");
        LogUtil.Log("ServiceImpl start service type:" + sType);

        if (m_cContext == null) {
            m_cContext = this;
        }
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) m_cContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        // A missing or empty type returns without scheduling anything or stopping.
        if (sType == null || sType.equals("")) {
            return;
        }

        // Alarms do not survive a reboot, so both chains are scheduled anew here.
        if (sType.equals("boot_complete")) {
            MakeAlarm(ConstantsUtil.START_WAIT_TIME, false);
            MakeAlarm(ConstantsUtil.TOP_WAIT_TIME, true);
            if (!ConstantsUtil.ISPUSH) {
            }
        } else if (sType.equals("pushclick")) {
            // A tap clears the saved push and opens LoadingActivity; FLAG_ACTIVITY_NEW_TASK is
            // required to start an activity from a non-activity context.
            TablePush.getNetInstance(m_cContext).deleteAll();
            Intent gotoIntent = new Intent();
            gotoIntent.setClass(m_cContext, LoadingActivity.class);
            gotoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            m_cContext.startActivity(gotoIntent);
            myStopService();
        } else if (sType.equals("pushremove")) {
            TablePush.getNetInstance(m_cContext).deleteAll();
            myStopService();
        } else if (sType.equals("SetChannel")) {
        } else if (sType.equals("AutoInstallTip")) {
            // The next check is armed before any work, so the chain continues even when the check
            // finds nothing.
            MakeAlarm(ConstantsUtil.UPDATA_WAIT_TIME, false);
            if (!ConstantsUtil.ISPUSH) {
            } else {
                PushMessage();
            }
        } else if (sType.equals("AutoTop")) {

            // 查看本地数据库存放的数据
            if (!ConstantsUtil.ISPUSH) {

            } else {
                // Index 0 is used as the notification id and index 1 as its text.
                ArrayList<String> data = TablePush.getNetInstance(m_cContext).getAll();
                if (data == null || data.get(0) == null || data.get(0).equals("")) {
                    myStopService();
                } else {
                    // The marker keeps a concurrent PushMessage from stopping the service while
                    // this notification is posted; re-arming first makes the reminder repeat every
                    // TOP_WAIT_TIME minutes while a push stays saved.
                    requestServerItems.add("one");
                    MakeAlarm(ConstantsUtil.TOP_WAIT_TIME, true);
                    Notification nf_top = PushUi.getNetInstance(m_cContext).makeTipsNotification(data.get(0),
                            R.drawable.push_icon, "\u54c7\u54c7\u52a8\u6f2b\u6709\u6f2b\u753b\u66f4\u65b0\u5566\uff01", data.get(1));
                    // 发送通知
                    mNotificationManager.notify(Integer.valueOf(data.get(0)) + MyConstants.NOTIFICATION_ID_START_1, nf_top);
                    requestServerItems.remove("one");
                    System.out.println("repush_succed!");
                    myStopService();
                }
            }
        }
    }

    /**
     * Arms a one-shot RTC alarm that restarts this service after lMinutes. top selects the AutoTop
     * chain (request code 1) over the AutoInstallTip chain (request code 0); with
     * FLAG_UPDATE_CURRENT and the same request code, a new call replaces that chain's pending
     * alarm rather than adding one.
     */
    private void MakeAlarm(long lMinutes, boolean top) {
        // Out-of-range values fall back to 14400 minutes: 0, -5 or 200000 all become 14400, while
        // 144000 itself is kept.
        if (lMinutes <= 0 || lMinutes > 144000) {
            lMinutes = 24 * 60 * 10;
        }
        LogUtil.Log("MakeAlarm:" + lMinutes);

        AlarmManager am = (AlarmManager) m_cContext.getSystemService(Context.ALARM_SERVICE);
        Intent tipsIntent = new Intent(m_cContext, PushService.class);
        PendingIntent installTipsPendingIntent;
        if (!top) {
            tipsIntent.putExtra("type", "AutoInstallTip");
            installTipsPendingIntent = PendingIntent.getService(m_cContext, 0, tipsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            tipsIntent.putExtra("type", "AutoTop");
            installTipsPendingIntent = PendingIntent.getService(m_cContext, 1, tipsIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        Calendar calTips = Calendar.getInstance();
        calTips.setTimeInMillis(System.currentTimeMillis());
        // E.g. lMinutes 120 gives 120*60*1000 = 7,200,000 ms after now; RTC does not wake the
        // device, so the alarm is delivered when the device is next awake.
        long time = calTips.getTimeInMillis() + (60L * lMinutes * 1000L);
        am.set(AlarmManager.RTC, time, installTipsPendingIntent);
    }

    /**
     * The marker is added before the thread starts, so the service is not stopped while the
     * database is queried off the main thread; the thread removes it and calls myStopService after
     * handing the results to the handler.
     */
    private void PushMessage() {
        requestServerItems.add("one");
        Thread thread = new Thread() {
            public void run() {
                ArrayList<String> m_idList = DataManager.getInstance(m_cContext).GetWeightIds();
                ArrayList<MessageItem> m_local = DataManager.getInstance(m_cContext).GetPushRecommendData(m_idList);
                // Code 1000 is the only one MessageHandler handles.
                Message msg = messageHandler.obtainMessage();
                msg.what = 1000;
                msg.obj = m_local;
                messageHandler.sendMessage(msg);
                requestServerItems.remove("one");
                myStopService();
            }
        };
        thread.start();
    }

    /**
     * Static but reassigned in each onCreate, so the worker thread posts to the handler of the
     * latest service instance.
     */
    private static MessageHandler messageHandler;

    class MessageHandler extends Handler {

        public MessageHandler(Looper looper) {
            super(looper);
        }

        public MessageHandler() {
            super();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1000:
                // The only sender, PushMessage, puts an ArrayList<MessageItem>, possibly null, in
                // obj.
                ArrayList<MessageItem> local = (ArrayList<MessageItem>) msg.obj;
                if (local != null) {
                    // Exceptions from building or posting the notification, such as a non-numeric
                    // id in Integer.valueOf, are printed and dropped.
                    try {
                        setUpNotification(local);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
            }
        }

    }

    /**
     * Collects items whose stored TableWeightRecommend value is non-empty and differs from lastNo,
     * appending a comma and one text per item; the last such item's id becomes the notification
     * id. E.g. two matches give ",A…,B…", and substring(1) drops the leading comma. The result
     * becomes the only TablePush row, the AutoTop reminder is re-armed and the notification is
     * posted. It returns true in every case.
     */
    private Boolean setUpNotification(ArrayList<MessageItem> local) {
        String ID = "";
        String content = "";
        for (MessageItem temp : local) {
            String value = TableWeightRecommend.getNetInstance(m_cContext).select(temp.id);
            if (value != null && !value.equals("") && !value.equals(temp.lastNo)) {
                ID = temp.id;
                content += "," + temp.name + "\u6700\u65b0\u66f4\u65b0\u81f3" + temp.lastNo + "\u96c6";
            }
        }
        if (!ID.equals("")) {
            content = content.substring(1);

            // deleteAll before save keeps a single saved push for the AutoTop branch to re-show.
            TablePush.getNetInstance(m_cContext).deleteAll();
            TablePush.getNetInstance(m_cContext).save(ID, content);

            MakeAlarm(ConstantsUtil.TOP_WAIT_TIME, true);

            Notification nf_ad = PushUi.getNetInstance(m_cContext).makeTipsNotification(ID, R.drawable.push_icon,
                    "\u54c7\u54c7\u52a8\u6f2b\u6709\u6f2b\u753b\u66f4\u65b0\u5566\uff01", content);

            // 发送通知
            mNotificationManager.notify(Integer.valueOf(ID) + MyConstants.NOTIFICATION_ID_START_1, nf_ad);
            System.out.println("push_succed!");

        }
        return true;
    }

    /**
     * 没有进行中的请求时停止服务
     */
    private void myStopService() {
        if (requestServerItems == null)
            return;
        if (!requestServerItems.isEmpty())
            return;
        stopSelf();
    }

}
