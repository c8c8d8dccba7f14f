package com.zenlevex.ftfinder.deamon.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenlevex.ftfinder.util.NotificationHelper;

/**
 * Started by BootService on Android 8.0: it takes the same keep-alive notification into the
 * foreground and leaves at once, which removes the notification while BootService stays in the
 * foreground.
 */
public class RemoveForegroundNotificationService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationHelper.showKeepAliveNotification(this);
        // true also removes the notification just shown; BootService keeps its foreground state.
        stopForeground(true);
        stopSelf();
        // Not restarted after being killed: it has nothing left to do.
        return START_NOT_STICKY;
    }
}
