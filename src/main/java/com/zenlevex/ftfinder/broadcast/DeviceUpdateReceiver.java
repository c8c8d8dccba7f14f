/*
 * Lets one component announce device changes with sendUpdateBroadcast and another hear them
 * through onDeviceUpdate. register and unregister wrap the receiver's own registration on a
 * Context.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class DeviceUpdateReceiver extends BroadcastReceiver {
    private OnDeviceUpdateListener listener;
    /**
     * Stops register from registering the same instance twice.
     */
    private boolean registered;

    public DeviceUpdateReceiver(OnDeviceUpdateListener listener) {
        this.listener = listener;
    }

    public static void sendUpdateBroadcast(Context context) {
        Intent intent = new Intent("finder_device_update");
        context.sendBroadcast(intent);
    }

    public void register(Context context) {
        if (registered) {
            return;
        }

        registered = true;
        context.registerReceiver(this, new IntentFilter("finder_device_update"));
    }

    /**
     * Call this only after register. Android's unregisterReceiver throws IllegalArgumentException
     * for a receiver that is not registered, and the flag does not guard this path.
     */
    public void unregister(Context context) {
        registered = false;
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("finder_device_update")) {
            // The listener must not be null, because it is called without checking.
            listener.onDeviceUpdate();
        }
    }

    public interface OnDeviceUpdateListener {
        void onDeviceUpdate();
    }
}
