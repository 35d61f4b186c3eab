package com.iqiyi.hcim.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.iqiyi.hcim.api.HttpActions;
import com.iqiyi.hcim.service.IMService;

import java.util.concurrent.TimeUnit;

/**
 * Server-corrected clock. syncTime fetches the standard time and keeps the offset to the local
 * clock; now() applies it.
 */
public class TimeUtils {

    private static volatile long offset = 0L;

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static long now() {
        return currentTimeMillis();
    }

    /**
     * Seconds since the epoch, server-corrected.
     */
    public static long currentTimestamp() {
        return TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis());
    }

    /**
     * Blocks on the time request; a failed request (0) keeps the old offset.
     */
    public static void syncTime(Context context) {
        long standard = HttpActions.getStandardTime();
        if (standard > 0) {
            offset = standard - System.currentTimeMillis();
            Logger.debug("TimeUtils syncTime, offset: " + offset);
        }
    }

    /**
     * Keeps IMService alive: an inexact alarm starts it again every 15 minutes.
     */
    public static void scheduleAlarm(Context context) {
        try {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager == null) return;
            Intent intent = new Intent(context, IMService.class);
            PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                    AlarmManager.INTERVAL_FIFTEEN_MINUTES, pendingIntent);
        } catch (Throwable e) {
            Logger.error("TimeUtils scheduleAlarm", e);
        }
    }
}
