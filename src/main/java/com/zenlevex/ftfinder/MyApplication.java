/*
 * Starts the app's process-wide services when the process is created and tracks whether any
 * activity is visible. onCreate stores the context statically, initializes the push and map SDKs,
 * registers the lifecycle callbacks, and then starts the boot service and logcat recording. The
 * callbacks count started activities and tell DeviceConnector when the app enters or leaves the
 * foreground.
 */
package com.zenlevex.ftfinder;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.device.DeviceConnector;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.util.AppManager;
import com.zenlevex.ftfinder.util.LogcatRecorder;

public class MyApplication extends Application {

    /**
     * Set in onCreate, so it is null until the application object has been created.
     */
    public static Context appContext;
    /**
     * Number of activities started and not yet stopped. Only the lifecycle callbacks below change
     * it.
     */
    private int activityCount = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        AppManager.getInstance().init(this);

        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
        AppPaths.registrationId = JPushInterface.getRegistrationID(this);

        SDKInitializer.initialize(this);
        SDKInitializer.setCoordType(CoordType.GCJ02);

        // Registered in onCreate, before any activity can start, so the count begins at zero.
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        BootService.startBootService(this);
        LogcatRecorder.getInstance(this).start();
    }

    /**
     * 通过 activity 的生命周期回调判断 app 是不是在前台
     */
    Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            // Only the step from 0 to 1 reports the foreground. When activity A opens B, B starts
            // before A stops, so the count goes 1, 2, 1 and no change is reported.
            if (activityCount == 1) {
                DeviceConnector.getInstance().setForeground(true);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            // Reaching 0 means no activity is visible, for example after the home button is
            // pressed.
            if (activityCount == 0) {
                DeviceConnector.getInstance().setForeground(false);
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };
}
