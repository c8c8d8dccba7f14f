package com.zenlevex.ftfinder.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.ui.activity.SplashActivity;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.ui.activity.HelpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import finderserver.FinderServer;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest extends BleTestBase {

    /** BootService: scan and connect while the app shows, direct connect once it goes away. */
    @Test
    public void bootServiceConnectsBoundTags() {
        FinderServer.addDevice(mobile, sn, "钥匙", "钥匙");
        BootService service = Robolectric.buildService(BootService.class).create().get();
        assertEquals(app.getString(R.string.notification_keep_alive), text(
                shadowOf(service).getLastForegroundNotification()));
        await(() -> DeviceCache.getInstance().containsDevice(sn));

        ActivityController<HelpActivity> screen = Robolectric.buildActivity(HelpActivity.class).setup();
        String stranger = "AA:BB:CC:00:00:99";
        seen(advert(stranger, false));
        seen(advert(mac, false));
        link(mac);
        ConnectionManager manager = ConnectionManager.getInstance(app);
        assertTrue(manager.isConnected(sn));
        assertTrue(DeviceCache.getInstance().findDevice(sn).isConnected());
        assertNull(openGatt(adapter.getRemoteDevice(stranger)));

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
        await(() -> {
            fix(app);
            return "2".equals(FinderServer.device(sn).get("online_status"))
                    && FinderServer.device(sn).get("latitude").startsWith("31.23");
        });
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("您的“钥匙”已断开连接", text(shadowOf(nm).getAllNotifications().get(0)));
    }

    /** The tag's double click rings the phone; the stop dialog ends it. */
    @Test
    public void doubleClickRingsThePhone() {
        bindTag();
        Robolectric.buildActivity(HelpActivity.class).setup();
        seen(advert(mac, false));
        BluetoothGatt gatt = link(mac);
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
        app.sendBroadcast(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra(
                "cn.jpush.android.MESSAGE", "{\"message_content\":\"\",\"message_type\":\"1\",\"sn\":\""
                        + DeviceIdUtils.getDeviceId(app) + "\",\"device_name\":\"手机\"}"));
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(RingPlayer.ringing);
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        settle();
        assertFalse(RingPlayer.ringing);
        assertEquals(SplashActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static String text(Notification notification) {
        return notification.extras.getString(Notification.EXTRA_TEXT);
    }
}
