// Stand-in for the JPush Android SDK's cn.jpush.android.api.JPushInterface (not served). The push
// service state (stopped or not, alias, tags, silence time) is kept in memory. A push reaches the
// app as JPush delivers it: a broadcast with one of the ACTION_* actions and the EXTRA_* extras,
// which the app's receiver takes.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";

    private static boolean stopped;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static int[] silenceTime;

    /** The push service here is this class itself, so there is nothing to start. */
    public static void init(Context context) {
    }

    public static synchronized void stopPush(Context context) {
        stopped = true;
    }

    public static synchronized void resumePush(Context context) {
        stopped = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return stopped;
    }

    /**
     * A null alias or null tags leave the stored value as it is. The callback runs later on the
     * main thread with the stored alias and tags. While the service is stopped nothing is changed
     * and no answer comes, as with JPush.
     */
    public static synchronized void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
                                                    final TagAliasCallback callback) {
        if (stopped) {
            return;
        }
        if (newAlias != null) {
            alias = newAlias;
        }
        if (newTags != null) {
            tags = Collections.unmodifiableSet(new LinkedHashSet<String>(newTags));
        }
        final String a = alias;
        final Set<String> t = tags;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, a, t);
                }
            });
        }
    }

    /** Start and end of the daily period in which pushes stay quiet. */
    public static synchronized void setSilenceTime(Context context, int startHour, int startMinute,
                                                   int endHour, int endMinute) {
        silenceTime = new int[]{startHour, startMinute, endHour, endMinute};
    }

    public static synchronized int[] getSilenceTime(Context context) {
        return silenceTime;
    }

    /** This stand-in shows no notifications of its own, so there are none to clear. */
    public static void clearAllNotifications(Context context) {
    }
}
