/*
 * Runs as a started background service that keeps the bound device list in step with the server
 * and reacts to device add, remove and activities-killed broadcasts. onCreate shows the keep-alive
 * notification on Android O and later, takes the cached device list, gives RingPlayer a context,
 * registers the receivers and starts connection monitoring. It then requests the device binding
 * list and the service terms URL. Server replies come back through FinderApi callbacks, which
 * update DeviceCache, refresh the location of connected devices and broadcast an update.
 * onStartCommand starts DeamonService and returns START_STICKY, and onDestroy unregisters the
 * receivers and calls startBootService again.
 */
package com.zenlevex.ftfinder.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.broadcast.ActivitiesKilledReceiver;
import com.zenlevex.ftfinder.broadcast.DeviceChangeReceiver;
import com.zenlevex.ftfinder.broadcast.DeviceUpdateReceiver;
import com.zenlevex.ftfinder.deamon.service.DeamonService;
import com.zenlevex.ftfinder.deamon.service.RemoveForegroundNotificationService;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.DeviceConnector;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.DeviceBindingUtils;
import com.zenlevex.ftfinder.util.NotificationHelper;
import com.zenlevex.ftfinder.util.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class BootService extends Service {
    private Context context;

    /**
     * Handles the add and delete device broadcasts registered in registerReceivers. An added
     * device triggers a full reload from the server, and a removed serial number is looked up in
     * deviceList.
     */
    DeviceChangeReceiver deviceReceiver = new DeviceChangeReceiver(new DeviceChangeReceiver
            .DeviceChangeListener() {
        @Override
        public void onDeviceAdded() {
            loadDevices();
        }

        @Override
        public void onDeviceRemoved(String sn) {
            if (deviceList != null) {
                for(DeviceInfo deviceInfo : deviceList) {
                    if (deviceInfo.getSn().equals(sn)) {
                        // sendCode3 is called for the removed device only while its link is still
                        // up, before the entry leaves the list.
                        if(ConnectionManager.getInstance(context).isConnected(sn)) {
                            ConnectionManager.getInstance(context).sendCode3(sn);
                        }
                        deviceList.remove(deviceInfo);
                        // Only the first entry with a matching serial number is removed, and the
                        // loop stops rather than continuing over the list it has just changed.
                        break;
                    }
                }
            }
        }
    });

    /**
     * When the activities-killed broadcast arrives, RingPlayer is handed this service as its
     * context again.
     */
    ActivitiesKilledReceiver activityKilledReceiver = new ActivitiesKilledReceiver(
            () -> {
                setRingPlayerContext();
            }
    );

    /**
     * Filled from DeviceCache in onCreate and shrunk by onDeviceRemoved, which checks it for null
     * before use.
     */
    private List<DeviceInfo> deviceList;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding is refused with null.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = this;

        // Shown from Android O upward, where startBootService starts this service with
        // startForegroundService. On API 26 exactly, RemoveForegroundNotificationService is
        // started as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationHelper.showKeepAliveNotification(this);
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                startForegroundService(new Intent(context, RemoveForegroundNotificationService.class));
            }
        }

        // context and deviceList are set before the receivers are registered, so their handlers
        // never see them unset.
        deviceList = DeviceCache.getInstance().getDevices();
        RingPlayer.getInstance().setContext(context);

        registerReceivers();
        DeviceConnector.getInstance().startMonitoring();

        loadDevices();

        loadServiceTerms();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command, including a restart under START_STICKY, starts DeamonService again.
        Intent deamonService = new Intent(this, DeamonService.class);
        startService(deamonService);
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceivers();

        // This runs after the receivers are removed. It starts a new instance only if
        // isServiceRunning finds none.
        startBootService(this);
    }

    /**
     * Without a device binding, no request is made and no update broadcast is sent.
     */
    private void loadDevices() {
        if (!DeviceBindingUtils.isBound(context)) {
            return;
        }

        FinderApi.getInstance(this).queryDeviceBindingList("",
                (code, data) -> onDeviceListLoaded(code, data));
    }

    /**
     * A code of 0 means success. On any other code, data[0] holds a message that is shown as a
     * toast. In both cases the update broadcast at the end is sent, so listeners refresh even
     * after a failure.
     */
    private void onDeviceListLoaded(int code, String[] data) {
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
        } else {
            //device list
            String deviceJson = data[0];

            Gson gson = new GsonBuilder().disableHtmlEscaping().create();
            // TypeToken keeps the generic List<DeviceInfo> type for Gson. If the JSON yields null,
            // the cache is cleared instead of synced.
            List<DeviceInfo> devices = gson.fromJson(deviceJson, new TypeToken<List<DeviceInfo>>() {
            }.getType());
            if (devices == null) {
                DeviceCache.getInstance().clearDevices();
            } else {
                // The whole list is synced first, and then each entry is updated on its own.
                DeviceCache.getInstance().syncDevices(context, devices);
                for (DeviceInfo deviceInfo : devices) {
                    DeviceCache.getInstance().updateDevice(context, deviceInfo);

                    // Devices whose link is already up get a fresh location with the new server
                    // data.
                    if (ConnectionManager.getInstance(context).isConnected(deviceInfo.getSn())) {
                        DeviceConnector.getInstance().updateLocationAsync(deviceInfo);
                    }
                }
            }
        }

        DeviceUpdateReceiver.sendUpdateBroadcast(context);
    }

    private void setRingPlayerContext() {

        RingPlayer.getInstance().setContext(context);
    }

    /**
     * Only the first 30 entries from getRunningServices are checked, by class name. If BootService
     * is not among them, the result is false.
     */
    public static boolean isServiceRunning(Context context){
        android.app.ActivityManager activityManager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        List<android.app.ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(30);

        boolean isRunning = false;
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().equals(BootService.class.getName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    private void registerReceivers() {
        // These action strings must match the ones used by the senders of the add, delete and
        // killed broadcasts.
        IntentFilter intentFilter = new IntentFilter("finder_add_device");
        intentFilter.addAction("finder_del_device");
        registerReceiver(deviceReceiver, intentFilter);

        IntentFilter killedFilter = new IntentFilter("finder_activities_killed");
        registerReceiver(activityKilledReceiver, killedFilter);
    }

    private void unregisterReceivers() {
        // Both receivers are registered in onCreate. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(deviceReceiver);
        unregisterReceiver(activityKilledReceiver);
    }

    private void loadServiceTerms() {
        FinderApi.getInstance(context).getServiceTerms((code, data) -> {
            onServiceTermsLoaded(code, data);
        });
    }

    /**
     * Only on success: data[0] becomes the shared service terms URL. On failure the old value
     * stays.
     */
    private static void onServiceTermsLoaded(int code, String[] data) {
        if (code != 0) {
            return;
        }

        // data[0] is stored as given; no null or format check is made here.
        AppPaths.serviceTermsUrl = data[0];
    }

    public static void startBootService(Context context) {

        // Does nothing if an instance is already listed as running. Otherwise O and later use
        // startForegroundService, and older versions use startService.
        if (isServiceRunning(context)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent bootServiceIntent = new Intent(context, BootService.class);
            context.startForegroundService(bootServiceIntent);
        } else {
            Intent bootServiceIntent = new Intent(context, BootService.class);
            context.startService(bootServiceIntent);
        }
    }
}
