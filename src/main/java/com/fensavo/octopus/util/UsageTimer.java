/*
 * Measures how long a target package stays in the foreground and schedules two daily alarms, at
 * 12:00 and 22:00. startTimer launches a TimerRunnable thread that checks every 5 seconds while
 * running is true and adds 5000 ms to elapsedTime when isTargetOnTop reports the target on top.
 * stopTimer clears running, interrupts the sleep and returns the total. setTime independently
 * registers repeating alarms delivered to AlarmBroadcastReceiver.
 */
package com.fensavo.octopus.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fensavo.octopus.receiver.AlarmBroadcastReceiver;

import java.util.Calendar;
import java.util.List;

/**
 * 使用时间计时器
 *
 */
public class UsageTimer {

    private Context context;
    /**
     * Package-private so TimerRunnable can read running and add to elapsedTime; time grows in 5000
     * ms steps.
     */
    long elapsedTime = 0L;
    boolean running = false;
    private Runnable timerRunnable = new TimerRunnable(this);
    private Thread thread;
    private String targetPackage;

    public UsageTimer(Context context) {
        this.context = context;
    }

    /**
     * 创建设置闹钟
     *
     * @param context
     */

    private static void scheduleAlarm(Context context, int style, long time) {
        Intent intent = new Intent(context, AlarmBroadcastReceiver.class);
        intent.setAction("com.fensavo.octopus.receiver.clockAction");
        intent.putExtra("id", style);
        // The style doubles as request code, so styles 1 and 2 get separate alarms, and scheduling
        // the same style again replaces its earlier alarm through FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, style, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    final boolean isTargetOnTop() {

        // Get the topmost task
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

        // Check if the current app is on top
        if (targetPackage == null) {
            // With no target set, every tick counts as foreground time.
            return true;
        } else if (targetPackage.equals(tasks.get(0).topActivity.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * 设置中午12点和晚上10点的闹钟
     *
     * @param context
     */
    public static void setTime(Context context) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());

        // 获取当前时间
        long now = c.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000
                + c.get(Calendar.MINUTE) * 60 * 1000 + c.get(Calendar.SECOND)
                * 1000;

        // now is milliseconds since midnight without the millisecond field, so 14:00 gives
        // 50,400,000. A target already passed today is moved a day ahead by adding 86,400,000.
        long twelve, ten;
        if (43200000L < now) {
            twelve = 24 * 60 * 60 * 1000 + 43200000L;
        } else {
            twelve = 43200000L;
        }

        if (79200000L < now) {
            ten = 24 * 60 * 60 * 1000 + 79200000L;
        } else {
            ten = 79200000L;
        }

        // c.getTimeInMillis() - now is today's midnight plus the leftover milliseconds. At 14:00
        // the noon alarm lands 129,600,000 ms after midnight (tomorrow noon) and the 22:00 alarm
        // lands today.
        scheduleAlarm(context, 1, twelve + (c.getTimeInMillis() - now));
        scheduleAlarm(context, 2, ten + (c.getTimeInMillis() - now));
    }

    /**
     * 开始计时
     *
     * @param targetPackage
     */
    public void startTimer(String targetPackage) {
        this.targetPackage = targetPackage;
        elapsedTime = 0L;
        // If the timer is already running, only the target and count are reset, and the existing
        // thread keeps ticking.
        if (!running) {
            running = true;
            thread = new Thread(timerRunnable);
            thread.start();
        }
    }

    /**
     * 计时器停止
     */
    public long stopTimer() {
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
        return elapsedTime;
    }
}
