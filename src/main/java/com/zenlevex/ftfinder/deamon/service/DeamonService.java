/*
 * Re-registers both fifteen-minute wake-ups each time the service is started, and asks the system
 * to restart it if it is killed.
 */
package com.zenlevex.ftfinder.deamon.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;

import com.zenlevex.ftfinder.deamon.reciever.WakeupReciever;

/**
 * Keeps BootService coming back: it schedules a periodic JobSchedulerService job and a repeating
 * alarm to WakeupReciever, both every fifteen minutes; each starts BootService if it is not running.
 */
public class DeamonService extends Service {
    /**
     * The job id is fixed, so scheduling again on a later start replaces the earlier job instead
     * of adding another.
     */
    private static final int JOB_ID = 1;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(new JobInfo.Builder(JOB_ID, new ComponentName(this, JobSchedulerService.class))
                .setPeriodic(AlarmManager.INTERVAL_FIFTEEN_MINUTES)
                .build());

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 and the same target give an equal PendingIntent on each start, so the new
        // repeating alarm replaces the earlier one.
        PendingIntent wakeup = PendingIntent.getBroadcast(this, 0,
                new Intent(this, WakeupReciever.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        // The first alarm fires fifteen minutes from now on the elapsed-realtime clock, which
        // keeps counting during sleep, and it wakes the device.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, wakeup);
        return START_STICKY;
    }
}
