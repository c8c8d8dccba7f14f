/*
 * Checks the tag's monitoring against the local server, from start-up to alerts. It covers the
 * keep-alive services and their schedules, and connecting a bound tag while the app shows and
 * again after it leaves. It also covers reporting a dropped tag with the phone's position, and
 * ringing the phone from a double click or a push message. Each test binds its tag, shows
 * HelpActivity so the app is in the foreground, then drives the tag with the base class helpers
 * and waits with await.
 */
package com.zenlevex.ftfinder.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.deamon.reciever.WakeupReciever;
import com.zenlevex.ftfinder.deamon.service.DeamonService;
import com.zenlevex.ftfinder.deamon.service.JobSchedulerService;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.ui.activity.HelpActivity;
import com.zenlevex.ftfinder.ui.activity.SplashActivity;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import finderserver.FinderServer;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends BleTestBase {

    /** BootService: scan and connect while the app shows, direct connect once it goes away. */
    @Test
    public void bootServiceConnectsBoundTags() {
        // The tag exists only on the server here, so DeviceCache can hold it only once the app has
        // loaded the bound list itself.
        FinderServer.addDevice(mobile, sn, "钥匙", "钥匙");
        ServiceController<BootService> boot = Robolectric.buildService(BootService.class).create();
        // Creating the service must put it in the foreground with the keep-alive notification.
        assertEquals(app.getString(R.string.notification_keep_alive), text(
                shadowOf(boot.get()).getLastForegroundNotification()));
        // Clears the services started during create, so the next started service is the one
        // startCommand launches.
        shadowOf(app).clearStartedServices();
        boot.startCommand(0, 1);
        assertEquals(DeamonService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Robolectric only records a service start, so DeamonService is created and started by
        // hand; its start must schedule a JobSchedulerService job and an alarm aimed at
        // WakeupReciever.
        Robolectric.buildService(DeamonService.class).create().startCommand(0, 1);
        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(JobSchedulerService.class.getName(),
                jobs.getAllPendingJobs().get(0).getService().getClassName());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(WakeupReciever.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm()
                .operation).getSavedIntent().getComponent().getClassName());
        await(() -> DeviceCache.getInstance().containsDevice(sn));

        // setup takes the activity to resumed, so the app counts as visible.
        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        // An advert from an address not bound to the user comes first; no GATT client may be
        // opened for it.
        String stranger = "11:22:33:44:55:66";
        seen(advert(stranger, false));
        seen(advert(mac, false));
        link(mac);
        ConnectionManager manager = ConnectionManager.getInstance(app);
        assertTrue(manager.isConnected(sn));
        assertTrue(DeviceCache.getInstance().findDevice(sn).isConnected());
        assertNull(openGatt(adapter.getRemoteDevice(stranger)));

        // Pausing and stopping the only screen sends the app to the background; the link must
        // close, and link then waits for the direct connection the app opens without a new advert.
        screen.pause().stop();
        assertFalse(manager.isConnected(sn));
        link(mac);
        assertTrue(manager.isConnected(sn));
    }

    /** A tag that drops its link: the reminder, and the phone's position uploaded for it. */
    @Test
    public void droppedTagIsReportedWhereThePhoneIs() {
        bindTag();
        Robolectric.buildActivity(HelpActivity.class).setup();
        seen(advert(mac, false));
        link(mac);
        drop(mac);
        // fix is sent every round because the app may ask for a position only after it sees the
        // drop; the server must show online_status "2" and a latitude from the fix, 31.2304.
        await(() -> {
            fix(app);
            return "2".equals(FinderServer.device(sn).get("online_status"))
                    && FinderServer.device(sn).get("latitude").startsWith("31.23");
        });
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must be the disconnect reminder naming the tag.
        assertEquals("您的“钥匙”已断开连接", text(shadowOf(nm).getAllNotifications().get(0)));
    }

    /** The tag's double click rings the phone; the stop dialog ends it. */
    @Test
    public void doubleClickRingsThePhone() {
        bindTag();
        Robolectric.buildActivity(HelpActivity.class).setup();
        seen(advert(mac, false));
        BluetoothGatt gatt = link(mac);
        // Two presses in a row, with no pumping between them, make a double click.
        press(gatt);
        press(gatt);
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RingPlayer.ringing);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(RingPlayer.ringing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A push of type 1 for this phone rings it; opening the push notification stops it. */
    @Test
    public void pushRingsThePhoneAndOpeningItStops() {
        Robolectric.buildActivity(HelpActivity.class).setup();
        // Sends a broadcast in the form the JPush receiver gets, with message type 1 and an sn
        // equal to this phone's device id, so the push is meant for this phone.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra(
                "cn.jpush.android.MESSAGE", "{\"message_content\":\"\",\"message_type\":\"1\",\"sn\":\""
                        + DeviceIdUtils.getDeviceId(app) + "\",\"device_name\":\"手机\"}"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RingPlayer.ringing);
        // Opening the push notification must stop the ring and start SplashActivity.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        settle();
        assertFalse(RingPlayer.ringing);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Notification notification) {
        // Returns null when the notification has no text extra.
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
