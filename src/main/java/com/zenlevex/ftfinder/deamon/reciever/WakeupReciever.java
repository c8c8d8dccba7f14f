/*
 * Starts BootService through BootService.startBootService on every broadcast it receives, whatever
 * the intent's action or extras.
 */
package com.zenlevex.ftfinder.deamon.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenlevex.ftfinder.service.BootService;

public class WakeupReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        BootService.startBootService(context);
    }
}
