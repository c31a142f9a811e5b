/*
 * Builds the reminder notifications that PushService posts, through a lazily created singleton
 * that holds the first Context passed in. makeTipsNotification wires a tap and a dismissal to
 * PendingIntents that restart PushService with type "pushclick" or "pushremove", both keyed by the
 * numeric id, and sets auto-cancel and the default sound. The two recursive helpers search a view
 * tree for the first ImageView or the first non-bold TextView, and are used on the inflated
 * default notification layout.
 */
package com.Xt.WawaCartoon.Service;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/*
 * 用于后台服务
 * */

public class PushUi {
    private Context mContext;

    private PushUi(Context c) {
        mContext = c;
    }

    private static PushUi mUiUtilsInstance = null;

    /**
     * Synchronized on the class, so concurrent first calls create one instance; later Contexts are
     * ignored.
     */
    public static PushUi getNetInstance(Context c) {
        synchronized (PushUi.class) {
            if (mUiUtilsInstance == null) {
                mUiUtilsInstance = new PushUi(c);
            }
            return mUiUtilsInstance;
        }
    }

    public Notification makeTipsNotification(String id, int icon, String title, String subtitle) {
        // The legacy constructor and setLatestEventInfo fill contentView with the platform default
        // layout that is inflated below.
        Notification nf_ad = new Notification(icon, title, System.currentTimeMillis());

        // 设定点击后启动的服务
        Intent intent = new Intent(mContext, PushService.class);
        // setType makes the click and remove intents differ under Intent.filterEquals, which
        // ignores extras, so with the same request code they stay two separate PendingIntents
        // instead of one overwriting the other.
        intent.setType("pushclick");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type", "pushclick");

        // Integer.valueOf(id) needs a numeric id and throws NumberFormatException otherwise; using
        // it as the request code gives each id its own PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getService(mContext, Integer.valueOf(id), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        nf_ad.setLatestEventInfo(mContext, title, subtitle, pendingIntent);

        // 解析通知的系统默认布局并查找其中的图标
        LayoutInflater inflater = (LayoutInflater) (mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View layout = inflater.inflate(nf_ad.contentView.getLayoutId(), null);
        recurseGroup(layout);

        // 自动清除
        nf_ad.flags = Notification.FLAG_AUTO_CANCEL;

        // 默认提示音
        nf_ad.defaults = Notification.DEFAULT_SOUND;
        Intent intent2 = new Intent(mContext, PushService.class);
        intent2.setType("pushremove");
        intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent2.putExtra("type", "pushremove");
        PendingIntent deletePendingIntent = PendingIntent.getService(mContext, Integer.valueOf(id), intent2,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Fires when the user dismisses the notification, sending "pushremove" so PushService
        // clears the saved push.
        nf_ad.deleteIntent = deletePendingIntent;
        return nf_ad;
    }

    /**
     * Returns v if it is an ImageView; otherwise scans children in order, returning the first
     * ImageView child, or the result of searching the first ViewGroup child met, even if that is
     * null. E.g. children [TextView, LinearLayout without image, ImageView] give null.
     */
    public ImageView recurseGroup(View v) {
        if (v instanceof ImageView) {
            return (ImageView) v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                if (vg.getChildAt(i) instanceof ImageView) {
                    return (ImageView) vg.getChildAt(i);
                } else if (vg.getChildAt(i) instanceof ViewGroup) {
                    ViewGroup v_g = (ViewGroup) vg.getChildAt(i);
                    return recurseGroup(v_g);
                }
            }
        }
        return null;
    }

    /**
     * A TextView counts only if its style is not BOLD, and for children a null typeface also
     * counts. Unlike recurseGroup, a child ViewGroup that yields null lets the loop go on to later
     * siblings.
     */
    public TextView recurseGroupTextView(View v) {
        TextView text;
        if (v instanceof TextView) {
            text = (TextView) v;
            // A bold v falls through; a plain TextView is not a ViewGroup, so the result is null.
            if (text.getTypeface().getStyle() != Typeface.BOLD)
                return text;
        }
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            int count = vg.getChildCount();
            for (int i = 0; i < count; i++) {
                if (vg.getChildAt(i) instanceof TextView) {
                    text = (TextView) vg.getChildAt(i);
                    if (text != null
                            && (text.getTypeface() == null || text.getTypeface().getStyle() != Typeface.BOLD))
                        return text;
                } else if (vg.getChildAt(i) instanceof ViewGroup) {
                    ViewGroup v_g = (ViewGroup) vg.getChildAt(i);
                    text = recurseGroupTextView(v_g);
                    if (text != null)
                        return text;
                }
            }
        }
        return null;
    }
}
