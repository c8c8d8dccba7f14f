/*
 * Clears the saved auto-start flag that BootReceiver sets, so the flag stays true only between its
 * broadcast and this one.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlevex.ftfinder.util.AppPrefs;

public class ShutdownReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppPrefs.saveAutoStart(context, false);
    }
}
