/*
 * Every notification goes through build, which first registers its channel on Android O and later
 * and then attaches an intent that relaunches SplashActivity as a launcher start. Keep-alive posts
 * to a low-importance channel and stays until removed; alerts post to a high-importance channel
 * and clear when tapped. Keep-alive and ring have fixed ids, so each new post replaces the
 * previous one, while disconnect reminders use the text's hash, so a repeated text replaces itself
 * and different texts stack.
 */
package com.zenlevex.ftfinder.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.activity.SplashActivity;

/**
 * The app's notifications: the keep-alive one that BootService runs in the foreground with, the
 * disconnect reminder (one per device text) and the ringing phone. Tapping one opens the app,
 * where a ringing alarm shows its stop dialog.
 */
public class NotificationHelper {
    private static final String CHANNEL_KEEP_ALIVE = "keep_alive";
    private static final String CHANNEL_ALERT = "alert";
    private static final int ID_KEEP_ALIVE = 1;
    private static final int ID_RING = 2;

    /**
     * Puts the service in the foreground with the keep-alive notification.
     */
    public static void showKeepAliveNotification(Service service) {
        // startForeground both posts the notification and marks the service foreground, so the
        // service must call this itself.
        service.startForeground(ID_KEEP_ALIVE, build(service, CHANNEL_KEEP_ALIVE,
                service.getString(R.string.notification_keep_alive), NotificationCompat.PRIORITY_LOW));
    }

    public static void showDisconnectNotification(Context context, String content) {
        // The id comes from the text, so a second reminder with the same text replaces the first
        // instead of adding one.
        notify(context, content.hashCode(), build(context, CHANNEL_ALERT, content,
                NotificationCompat.PRIORITY_HIGH));
    }

    public static void showRingNotification(Context context) {
        notify(context, ID_RING, build(context, CHANNEL_ALERT,
                context.getString(R.string.notification_ring), NotificationCompat.PRIORITY_HIGH));
    }

    private static void notify(Context context, int id, Notification notification) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    private static Notification build(Context context, String channel, String text, int priority) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            boolean keepAlive = channel.equals(CHANNEL_KEEP_ALIVE);
            // Re-creating an existing channel with the same values does nothing, so it is
            // registered on every build rather than once.
            manager.createNotificationChannel(new NotificationChannel(channel,
                    context.getString(keepAlive ? R.string.notification_channel_keep_alive
                            : R.string.notification_channel_alert),
                    keepAlive ? NotificationManager.IMPORTANCE_LOW
                            : NotificationManager.IMPORTANCE_HIGH));
        }
        // ACTION_MAIN with the launcher category makes the tap act like opening the app from its
        // icon; NEW_TASK is needed because the context may be a service.
        Intent intent = new Intent(context, SplashActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 and one identical intent mean every notification shares a single
        // PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // Auto-cancel is off only for keep-alive, so the foreground notification is not cleared by
        // a tap.
        return new NotificationCompat.Builder(context, channel)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setPriority(priority)
                .setContentIntent(open)
                .setAutoCancel(!channel.equals(CHANNEL_KEEP_ALIVE))
                .build();
    }
}
