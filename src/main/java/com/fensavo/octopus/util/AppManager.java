/*
 * Keeps a static registry of open activities and posts or clears the app's status-bar
 * notification. Activities register through addActivity and removeActivity. exit finishes every
 * registered one, then releases globals, pending download and image requests, and clears
 * notifications. Both notify methods cancel and post under id 1, so each new notification replaces
 * the last one of either kind.
 */
package com.fensavo.octopus.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fensavo.octopus.R;
import com.fensavo.octopus.app.AppGlobals;
import com.fensavo.octopus.down.DownManager;
import com.fensavo.octopus.net.cache2.ImageLoader;
import com.fensavo.octopus.ui.activity.DownloadActivity;
import com.fensavo.octopus.ui.activity.MainTabActivity;
import com.fensavo.octopus.ui.activity.WelcomeActivity;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class AppManager {
    /**
     * Holds strong references to registered activities until removeActivity is called.
     */
    private static List<Activity> activities = new LinkedList<Activity>();

    public final static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Builds a notification that opens WelcomeActivity when tapped, cancels itself on tap and
     * plays the default sound.
     */
    public final static void addAlarmNotification(Context context, String title, String description) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        android.app.Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        // Title and description are joined with no separator, so "Done" and "Ready" give ticker
        // text "DoneReady".
        notification.tickerText = title + description;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;

        Intent intent = new Intent(context, WelcomeActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, description, contentIntent);

        notificationManager.notify(1, notification);
    }

    public final static void addNotification(Context context, String title, String description) {
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);

        android.app.Notification notification = new Notification();
        notification.icon = R.drawable.ic_launcher;
        notification.tickerText = title + description;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_SOUND;
        notification.audioStreamType = Notification.STREAM_DEFAULT;

        // Identical to addAlarmNotification except that tapping opens DownloadActivity.
        Intent intent = new Intent(context, DownloadActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, title, description, contentIntent);

        notificationManager.notify(1, notification);
    }

    /**
     * Uses the global main context, so it works without a caller context, but it also removes
     * notifications that did not come from addNotification.
     */
    public final static void clearNotification() {
        NotificationManager notificationManager = (NotificationManager) AppGlobals.sMainContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public final static void exit() {
        MainTabActivity.STARTAPP = false;
        // Each activity is only asked to finish; this loop does not change the list itself.
        Iterator<Activity> iterator = activities.iterator();

        while(iterator.hasNext()) {
            iterator.next().finish();
        }

        AppGlobals.destroy();
        DownManager.getInstance().clearDownRequests();
        ImageLoader.getInstance().clearImageRequests();
        clearNotification();
    }

    public final static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
