/*
 * Runs the user-facing tag tasks end to end against the local server. These are adding a tag
 * through the form and a press, the terms page link, and ringing the tag from its centre. They
 * also cover battery readings on link and on a three-hour schedule, and marking a tag lost and
 * unbinding it. Screens get the tag's DeviceInfo as an extra through deviceIntent, and the tag is
 * scanned and linked with the base class helpers. What the app writes to the tag is read back
 * through assertAlert.
 */
package com.zenlevex.ftfinder.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.bluetooth.reader.GattUuids;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.ui.activity.DeviceCenterActivity;
import com.zenlevex.ftfinder.ui.activity.DeviceInfoActivity;
import com.zenlevex.ftfinder.ui.activity.HelpActivity;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.SetDeviceInfoActivity;
import com.zenlevex.ftfinder.ui.activity.WebActivity;
import com.zenlevex.ftfinder.ui.view.BatteryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import finderserver.FinderServer;

@RunWith(RobolectricTestRunner.class)
public class TagJobsTest extends BleTestBase {

    /** Add a tag: details, scan, press, location, bind; the device list then holds it. */
    @Test
    public void addsThePressedTag() {
        // setup runs the activity up to resumed, so its views exist for fillTagForm.
        SetDeviceInfoActivity screen = Robolectric.buildActivity(SetDeviceInfoActivity.class).setup().get();
        fillTagForm(screen);
        // Pressing add starts the search for the tag; its dialog tells the user what to do next.
        screen.findViewById(R.id.btn_add_device).performClick();

        // An advert without the pressed flag only shows the tip asking for a press; the tag is not
        // bound yet.
        seen(advert(mac, false));
        TextView tip = ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip);
        assertEquals(screen.getString(R.string.device_click_tip), tip.getText().toString());
        // The pressed advert picks this tag; the screen then binds it, getting a fix every round,
        // and finishes when done.
        seen(advert(mac, true));
        await(() -> {
            fix(app);
            return screen.isFinishing();
        });
        // The server must now tie the tag to this user's uid and store the type picked in the
        // form.
        assertEquals(FinderServer.uid(mobile), FinderServer.device(sn).get("uid"));
        assertEquals("钥匙", FinderServer.device(sn).get("use_type"));

        // A new BootService loads the bound list, which must now hold the tag.
        Robolectric.buildService(BootService.class).create();
        await(() -> DeviceCache.getInstance().containsDevice(sn));
    }

    /** The terms link of the add-tag screen opens the server's terms page. */
    @Test
    public void termsOpenTheServersPage() {
        SetDeviceInfoActivity screen = Robolectric.buildActivity(SetDeviceInfoActivity.class).setup().get();
        screen.findViewById(R.id.tv_agree_protocol).performClick();
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The expected address is the server's base with api/ replaced by terms, so a base ending
        // in /api/ gives one ending in /terms.
        assertEquals(FinderServer.start().replace("api/", "terms"), web.getStringExtra(WebActivity.EXTRA_URL));
    }

    /** Ring the tag from its centre; a second press, the tag's click or 30 s stops it. */
    @Test
    public void ringsTheTagUntilStopped() {
        // bindTag puts the tag on the server and in the cache before the centre opens for it.
        DeviceCenterActivity screen = Robolectric.buildActivity(DeviceCenterActivity.class,
                deviceIntent(DeviceCenterActivity.class, bindTag())).setup().get();
        seen(advert(mac, false));
        BluetoothGatt gatt = link(mac);
        View call = screen.findViewById(R.id.btn_call);

        // Each click of the call button flips ringing: level 2 is written when it starts, 0 when
        // it stops.
        call.performClick();
        assertAlert(gatt, 2);
        call.performClick();
        assertAlert(gatt, 0);

        call.performClick();
        assertAlert(gatt, 2);
        // A single press from the tag also stops ringing; the write of 0 is awaited because it
        // comes after the callback returns.
        press(gatt);
        await(() -> shadowOf(gatt).getLatestWrittenBytes()[0] == 0);

        call.performClick();
        assertAlert(gatt, 2);
        // Moves the main clock 30 s at once, so the ring timeout falls due and 0 is written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertAlert(gatt, 0);

        // A double click rings the phone and also ends the search.
        call.performClick();
        assertAlert(gatt, 2);
        press(gatt);
        press(gatt);
        // The double click must both start the phone's ring and write 0 to the tag.
        await(() -> RingPlayer.ringing && shadowOf(gatt).getLatestWrittenBytes()[0] == 0);
    }

    /**
     * The battery level, read once the link is up and then every three hours, reaches the device
     * list and the centre.
     */
    @Test
    public void showsTheBatteryReadOnLinkAndEveryThreeHours() {
        bindTag();
        Robolectric.buildService(BootService.class).create();
        await(() -> DeviceCache.getInstance().containsDevice(sn));
        Robolectric.buildActivity(HelpActivity.class).setup();
        seen(advert(mac, false));
        BluetoothGatt gatt = link(mac);
        // 57 is the value link gave the battery characteristic, read once the link came up.
        assertEquals(57, ConnectionManager.getInstance(app).getBattery(sn));

        // The next scheduled read will find 64, so a change in the level proves that a read
        // happened.
        gatt.getService(GattUuids.READ_SERVICE).getCharacteristic(GattUuids.READ_CHARACTERISTIC)
                .setValue(new byte[]{64});
        // Three hours of main looper time make the periodic read fall due; settle lets its answer
        // arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        settle();
        assertEquals(64, ConnectionManager.getInstance(app).getBattery(sn));
        // After this broadcast the cached DeviceInfo must take on the new level.
        app.sendBroadcast(new Intent("finder_add_device"));
        await(() -> DeviceCache.getInstance().findDevice(sn).getPower() == 64);

        // The centre is opened with the cached device, whose battery view must show 64.
        DeviceCenterActivity screen = Robolectric.buildActivity(DeviceCenterActivity.class,
                deviceIntent(DeviceCenterActivity.class, DeviceCache.getInstance().findDevice(sn)))
                .setup().get();
        BatteryView battery = screen.findViewById(R.id.battery_view);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(64, battery.getPower());
    }

    /** Device info: mark the tag lost, then unbind it (the connected tag is told so). */
    @Test
    public void marksLostThenUnbinds() {
        DeviceInfoActivity screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                deviceIntent(DeviceInfoActivity.class, bindTag())).setup().get();
        seen(advert(mac, false));
        BluetoothGatt gatt = link(mac);

        TextView loss = screen.findViewById(R.id.btn_loss);
        // Marking lost is confirmed when the button's text turns to the cancel-lost string and the
        // server's device_status reads "1".
        loss.performClick();
        await(() -> screen.getString(R.string.cancel_loss).contentEquals(loss.getText()));
        assertEquals("1", FinderServer.device(sn).get("device_status"));

        // Unbinding must remove the tag from the server and the cache, write level 3 to the still
        // connected tag and return to MainActivity.
        screen.findViewById(R.id.btn_del_device).performClick();
        await(screen::isFinishing);
        assertNull(FinderServer.device(sn));
        assertFalse(DeviceCache.getInstance().containsDevice(sn));
        assertAlert(gatt, 3);
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    private Intent deviceIntent(Class<?> screen, DeviceInfo device) {
        return new Intent(app, screen).putExtra(app.getString(R.string.bundle_key_device), device);
    }

    /** The alert level last written to the tag. */
    private static void assertAlert(BluetoothGatt gatt, int level) {
        // Settles first so writes the app queued have reached the shadow GATT; the comparison
        // covers the whole last write, one byte long.
        settle();
        assertArrayEquals(new byte[]{(byte) level}, shadowOf(gatt).getLatestWrittenBytes());
    }
}
