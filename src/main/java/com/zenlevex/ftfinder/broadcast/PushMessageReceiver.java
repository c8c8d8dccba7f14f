/*
 * Handles JPush broadcasts by action. A registration event stores the id in AppPaths. A custom
 * message of type "1" whose sn equals this phone's device id starts the ring. Tapping a
 * notification stops the ring and launches SplashActivity. A received notification is only logged.
 */
package com.zenlevex.ftfinder.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.ui.activity.SplashActivity;
import com.zenlevex.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The id lives only in this static field, so it lasts for the process and is not
            // written to storage.
            AppPaths.registrationId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogUtil.logBluetoothError("regid : " + AppPaths.registrationId);
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            LogUtil.logBluetoothError("push msg : " + message);
            try {
                // Text that is not JSON, or that lacks one of the keys read below, lands in the
                // catch. It is printed there, and nothing else happens.
                JSONObject jsonObject = new JSONObject(message);
                // these fields are required; a missing one aborts handling
                jsonObject.getString("message_content");
                String message_type = jsonObject.getString("message_type");
                String sn = jsonObject.getString("sn");
                jsonObject.getString("device_name");
                // Only type "1" gets past this point; any other value returns after the required
                // keys have been checked.
                if (!message_type.equals("1")) {
                    return;
                }
                // The message sn is compared with the id that DeviceIdUtils reports for this
                // phone. For example, sn "A1" rings only on the phone whose id is "A1"; pushes for
                // other devices are ignored.
                if (DeviceIdUtils.getDeviceId(context).equals(sn)) {
                    RingPlayer.getInstance().startAlarm("", false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogUtil.logBluetoothError("push notify.");
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogUtil.logBluetoothError("push notification opened");
            // Stopping first silences a ring started by an earlier message before the app comes
            // forward.
            RingPlayer.getInstance().stopAlarm();

            Intent mainIntent = new Intent(context, SplashActivity.class);
            // The receiver's Context is not an Activity, so the launch needs
            // FLAG_ACTIVITY_NEW_TASK.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.setAction(Intent.ACTION_MAIN);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(mainIntent);
        }
    }
}
