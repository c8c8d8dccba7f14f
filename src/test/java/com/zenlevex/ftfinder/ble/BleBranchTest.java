/*
 * Checks Bluetooth branches using BleTestBase's adapter, tag sn and mac. A disabled or unsupported
 * adapter is reported by toast, and a scan with no LE scanner reports failure. A monitoring scan
 * that cannot start is retried until it runs. Presses on a connected tag count as singles or
 * doubles, and a failing write task is retried before the queue moves on. settle, seen, advert,
 * link, press, bindTag, fillTagForm and await all come from BleTestBase.
 */
package com.zenlevex.ftfinder.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothGatt;
import android.provider.Settings;

import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.bluetooth.connection.ConnectionApi;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.bluetooth.connection.DeviceConnector;
import com.zenlevex.bluetooth.reader.GattUuids;
import com.zenlevex.connection.callback.CommandCallback;
import com.zenlevex.connection.callback.WriteCallback;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.activity.HelpActivity;
import com.zenlevex.ftfinder.ui.activity.SetDeviceInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BleBranchTest extends BleTestBase {

    @Test
    public void bluetoothOffOrMissingIsTold() {
        // With the adapter disabled, building HelpActivity leads to the open-Bluetooth toast once
        // settle has run.
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildActivity(HelpActivity.class).setup();
        settle();
        assertEquals(app.getString(R.string.open_bluetooth_tip), ShadowToast.getTextOfLatestToast());

        // This static shadow setting makes Bluetooth unsupported, and scanAndConnect then shows
        // err_bluetooth.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // The app's DeviceConnector is named in full because this file imports the library class
        // with the same simple name.
        com.zenlevex.ftfinder.device.DeviceConnector.getInstance().scanAndConnect();
        settle();
        assertEquals(app.getString(R.string.err_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    /** No LE scanner to be had (the shadow gives none in airplane mode): setup says the scan failed. */
    @Test
    public void failedScanIsTold() {
        SetDeviceInfoActivity screen = Robolectric.buildActivity(SetDeviceInfoActivity.class).setup().get();
        fillTagForm(screen);
        // In airplane mode the shadow adapter gives no LE scanner, so the scan cannot start.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        screen.findViewById(R.id.btn_add_device).performClick();
        settle();
        assertEquals("扫描失败", ShadowToast.getTextOfLatestToast());
    }

    /** A monitoring scan that cannot start is tried again until it runs, and it finds the tag. */
    @Test
    public void monitoringScanThatCannotStartIsTriedUntilItRuns() {
        bindTag();
        // Airplane mode is on only while scanAndConnect is called and is off again before settle.
        // The first start therefore fails, and a later try can succeed.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        com.zenlevex.ftfinder.device.DeviceConnector.getInstance().scanAndConnect();
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);
        settle();
        // The tag's advertisement is delivered to the scan that now runs, and then the GATT link
        // is made.
        seen(advert(mac, false));
        link(mac);
        // The tag ends up connected through that retried scan.
        await(() -> ConnectionManager.getInstance(app).isConnected(sn));
    }

    /** Presses within one second make one double click; a press after the window is a single. */
    @Test
    public void pressesWithinASecondAreADoubleClick() {
        List<String> clicks = Collections.synchronizedList(new ArrayList<>());
        ConnectionManager manager = ConnectionManager.getInstance(app);
        manager.setSingleClickListener(name -> clicks.add("single " + name));
        manager.setDoubleClickListener(name -> clicks.add("double " + name));
        // The listener does nothing; the test needs only the connection.
        manager.connect(sn, mac, 15000, new ConnectionApi.ConnectionListener() {
            @Override
            public void onConnected() {
            }

            @Override
            public void onDisconnected() {
            }

            @Override
            public void onFailed() {
            }
        });
        BluetoothGatt gatt = link(mac);
        // Two presses made close together are reported as one double click for the tag's sn.
        press(gatt);
        press(gatt);
        // The double is awaited before the third press, so that press starts a new window.
        await(() -> clicks.size() == 1);
        // A lone press with no second press inside the window ends as a single.
        press(gatt);
        await(() -> clicks.size() == 2);
        assertEquals(Arrays.asList("double " + sn, "single " + sn), clicks);
    }

    /** A write the tag keeps failing is tried four times, then the next task runs. */
    @Test
    public void failingTaskIsRetriedThenTheQueueMovesOn() {
        List<CommandCallback> tasks = new ArrayList<>();
        int[] writes = {0};
        // send keeps each task's callback instead of running it, and writeCharacteristic counts
        // its calls and reports each write as started.
        BluetoothTransport link = new BluetoothTransport(app, mac) {
            @Override
            public void send(CommandCallback callback) {
                tasks.add(callback);
            }

            @Override
            public boolean writeCharacteristic(UUID service, UUID characteristic, byte[] value) {
                writes[0]++;
                return true;
            }
        };
        DeviceConnector connector = new DeviceConnector(null, link);
        List<Integer> results = Collections.synchronizedList(new ArrayList<>());
        UUID service = GattUuids.WRITE_SERVICE;
        UUID alert = GattUuids.WRITE_CHARACTERISTIC;
        // Two writes are queued; only the first is sent until it ends.
        connector.writeCharacteristic(service, alert, new byte[]{2}, (WriteCallback) (i, data) -> results.add(i));
        connector.writeCharacteristic(service, alert, new byte[]{0}, (WriteCallback) (i, data) -> results.add(i));
        // Waits for the first try of the first task.
        await(() -> writes[0] == 1);
        // The first task receives four failures. The first three each cause another write, taking
        // the count from 1 to 4, and the fourth ends that task.
        for (int i = 0; i < 4; i++) {
            ((WriteCallback) tasks.get(0)).onWriteResult(BluetoothGatt.GATT_FAILURE, null);
        }
        assertEquals(4, writes[0]);
        // The second task's write follows as the fifth write.
        await(() -> writes[0] == 5);
        ((WriteCallback) tasks.get(1)).onWriteResult(BluetoothGatt.GATT_SUCCESS, null);
        // Each task's callback gets one final result: failure for the first task, success for the
        // second.
        assertEquals(Arrays.asList(BluetoothGatt.GATT_FAILURE, BluetoothGatt.GATT_SUCCESS), results);
    }
}
