/*
 * Starts BootService each time the scheduler runs this job: onStartJob logs, starts the service,
 * reports the job finished without rescheduling and returns false, since no work continues after
 * it returns.
 */
package com.zenlevex.ftfinder.deamon.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.util.LogUtil;

public class JobSchedulerService extends JobService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        LogUtil.logBluetoothError("JobScheduler start boot service.");
        Intent intent = new Intent(this, BootService.class);
        startService(intent);
        jobFinished(params, false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a stopped job.
        return false;
    }
}
