/*
 * When its broadcast arrives, it records that auto start is on and then starts BootService.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.util.LogUtil;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.logBluetoothError("system broadcast start boot service.");
        // The flag is saved before the service starts. ShutdownReceiver sets it back to false, so
        // the two receivers together track the device's power cycle.
        AppPrefs.saveAutoStart(context, true);
        BootService.startBootService(context);
    }
}
