/*
 * Maps two custom broadcasts to listener calls. finder_add_device goes to onDeviceAdded, and
 * finder_del_device goes to onDeviceRemoved with the device_sn extra.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DeviceChangeReceiver extends BroadcastReceiver {
    private DeviceChangeListener listener;

    public DeviceChangeReceiver(DeviceChangeListener listener) {
        // The listener must not be null, because onReceive calls it without checking.
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("finder_add_device")) {
            listener.onDeviceAdded();
        } else if (intent.getAction().equals("finder_del_device")) {
            // If the sender left out the device_sn extra, sn is null and is passed on as it is.
            String sn = intent.getStringExtra("device_sn");
            listener.onDeviceRemoved(sn);
        }
    }

    public interface DeviceChangeListener {
        void onDeviceAdded();

        void onDeviceRemoved(String sn);
    }
}
