/*
 * Gives the tag tests a shared setting: a local FinderServer started once per class, a fresh user
 * with its own phone number and tag address for each test, and Bluetooth, location and permissions
 * turned on in Robolectric. Helpers then act as the tag. Tests call advert and seen to put the tag
 * in the app's scan, and link to wait for the app's GATT client and answer it. They call press,
 * drop and fix to send button presses, link loss and phone positions. Helpers that let the app
 * react end in pump, which steps the main looper's clock, idles the other loopers and sleeps
 * briefly.
 */
package com.zenlevex.ftfinder.ble;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.bluetooth.reader.BluetoothReader;
import com.zenlevex.bluetooth.reader.GattUuids;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.DeviceConnector;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.ui.activity.SetDeviceInfoActivity;
import com.zenlevex.ftfinder.ui.fragment.CameraFragment;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;

import finderserver.FinderServer;

/**
 * What the tag tests share: the stand-in server, a signed-in user, Bluetooth on, and a tag played by
 * Robolectric's Bluetooth shadows (advertising, GATT link, presses).
 */
public abstract class BleTestBase {
    /**
     * Counter behind each test's phone number and tag address, seeded from the clock so tests
     * sharing the server in one run get records that do not collide; setUpBle takes one value and
     * moves it on.
     */
    private static int next = (int) (System.nanoTime() % 90000);

    protected Application app;
    protected BluetoothAdapter adapter;
    protected String mobile;
    /** A tag: its address and the sn it advertises (product code F10001 + address). */
    protected String mac;
    protected String sn;

    @BeforeClass
    public static void server() {
        FinderServer.start();
    }

    /** The app's singletons outlive a test in Robolectric's sandbox: each test starts and ends afresh. */
    @After
    public void forgetApp() throws Exception {
        // Nulls the static instance field of each singleton by reflection, so the next getInstance
        // builds it against the new test's Application; a class without a field of that name makes
        // the test fail with NoSuchFieldException.
        for (Class<?> c : new Class<?>[]{ConnectionManager.class, DeviceConnector.class,
                BluetoothReader.class, RingPlayer.class, DeviceCache.class, LocationTracker.class,
                UserManager.class}) {
            setStatic(c, "instance", null);
        }
        // Static flags outside the singletons are reset as well, so ringing or screen-on state
        // from one test does not carry into the next.
        RingPlayer.ringing = false;
        CameraFragment.keepScreenOn = false;
        // BluetoothTransport keeps its open links in a static collection read here by reflection;
        // clearing it keeps links from an earlier test out of this one.
        Field links = BluetoothTransport.class.getDeclaredField("openLinks");
        links.setAccessible(true);
        ((Collection<?>) links.get(null)).clear();
    }

    @Before
    public void setUpBle() throws Exception {
        // The reset also runs before setup, so the first test of a run starts from the same empty
        // state as the rest, whatever ran before it.
        forgetApp();
        app = RuntimeEnvironment.getApplication();
        // Grants the scan, connect, location, storage, phone, camera and notification permissions
        // up front, so the app's permission checks pass without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Any media source the app plays is reported as 100 ms long with no preparation delay;
        // without a provider the shadow MediaPlayer rejects a source it does not know, and the
        // ring sound could not play.
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(100, 0));

        // Worked example: n = 70000 gives mobile 13700070000, mac AA:BB:CC:01:11:70 (70000 is
        // 0x011170) and sn F10001AABBCC011170; only the low 24 bits of n reach the address.
        int n = next++;
        mobile = String.format("1370%07d", n);
        mac = String.format("AA:BB:CC:%02X:%02X:%02X", (n >> 16) & 0xFF, (n >> 8) & 0xFF, n & 0xFF);
        sn = "F10001" + mac.replace(":", "");
        // Stores the uid the server returned for the new account and binds this phone's device id,
        // so the app acts as a signed-in user on this phone.
        UserManager.getInstance().getUserSession().saveUid(app, FinderServer.addUser(mobile, "123456"));
        UserManager.getInstance().getBinding().setDeviceId(app, DeviceIdUtils.getDeviceId(app));
    }

    /** Binds the tag to the user on the server and puts it in the device list. */
    protected DeviceInfo bindTag() {
        Gson gson = new Gson();
        FinderServer.addDevice(mobile, sn, "钥匙", "钥匙");
        FinderServer.addPosition(sn, "31.2304", "121.4737", "上海市-人民广场", null);
        // The server's record goes to JSON and back into DeviceInfo, so the cached device is built
        // from the same record the server holds, position included.
        DeviceInfo device = gson.fromJson(gson.toJson(FinderServer.device(sn)), DeviceInfo.class);
        DeviceCache.getInstance().updateDevice(app, device);
        return device;
    }

    /** Fills the add-tag screen: a preset image, name, WeChat id, terms agreed. */
    protected static void fillTagForm(SetDeviceInfoActivity screen) {
        // Settles first so the screen's posted start-up work has run before any view is clicked.
        settle();
        screen.findViewById(R.id.layout_set_device_img).performClick();
        // Clicking the image area starts an activity for a result; answering that request with
        // RESULT_OK and type 钥匙 acts as choosing a preset image.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("type", "钥匙"));
        ((EditText) screen.findViewById(R.id.et_device_name)).setText("钥匙");
        ((EditText) screen.findViewById(R.id.et_input_wx)).setText("wx_key");
        ((CheckBox) screen.findViewById(R.id.cb_agree_protocol)).setChecked(true);
        settle();
    }

    /** One advertisement of the tag; pressed sets its registration flag. */
    protected ScanResult advert(String address, boolean pressed) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName("iTag");
        // The last byte is the registration flag, 1 when pressed and 0 otherwise; every other byte
        // is the same in each advert.
        byte[] record = {2, 0x01, 0x06, 7, 0x16, (byte) 0xE0, (byte) 0xFF, (byte) 0xF1, 0x00, 0x01,
                (byte) (pressed ? 1 : 0)};
        // RSSI -50 and timestamp 0 are fixed for every advert.
        return new ScanResult(device, ScanRecord.parseFromBytes(record), -50, 0);
    }

    protected void seen(ScanResult result) {
        // Delivers the result to each callback registered with the shadow scanner at this moment;
        // if the app is not scanning, nothing receives it.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        settle();
    }

    /**
     * Waits for the app to open a GATT link to the address, then lets the tag answer it with its
     * services (battery 57 %, button, alert).
     */
    protected BluetoothGatt link(String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        // The app opens its client on its own after a scan or for a reconnect, so this waits up to
        // 600 pump rounds and fails the test if none appears.
        await(() -> openGatt(device) != null);
        BluetoothGatt gatt = openGatt(device);
        // Services are made discoverable before the connection is reported, so service discovery
        // the app runs after connecting already finds them.
        BluetoothGattCharacteristic battery = add(gatt, GattUuids.READ_SERVICE,
                GattUuids.READ_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_READ);
        battery.setValue(new byte[]{57});
        BluetoothGattCharacteristic button = add(gatt, GattUuids.NOTIFY_SERVICE,
                GattUuids.NOTIFY_CHARACTERISTIC, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        // 2902 is the Bluetooth client characteristic configuration descriptor; with
        // allowCharacteristicNotification the shadow accepts the app's request to be notified of
        // the button.
        button.addDescriptor(new BluetoothGattDescriptor(
                java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        shadowOf(gatt).allowCharacteristicNotification(button);
        add(gatt, GattUuids.WRITE_SERVICE, GattUuids.WRITE_CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        // Reporting STATE_CONNECTED with GATT_SUCCESS reaches the app's GATT callback; settle then
        // gives the app time to act on it, such as reading the battery.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        settle();
        return gatt;
    }

    /** The app's newest GATT client of the device, unless it has been closed. */
    protected static BluetoothGatt openGatt(BluetoothDevice device) {
        // Each connectGatt on the device adds a client to this list, so the last is the app's
        // latest attempt; a closed one counts as no link, which lets callers wait for a reconnect.
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        BluetoothGatt gatt = gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
        return gatt == null || shadowOf(gatt).isClosed() ? null : gatt;
    }

    private static BluetoothGattCharacteristic add(BluetoothGatt gatt, java.util.UUID service,
                                                   java.util.UUID uuid, int property) {
        // Each call makes its own primary service holding one characteristic, readable and
        // writable whatever its properties.
        BluetoothGattService s = new BluetoothGattService(service,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid, property,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        s.addCharacteristic(c);
        shadowOf(gatt).addDiscoverableService(s);
        return c;
    }

    /** A press of the tag's button: the button characteristic notifies 0x01. */
    protected static void press(BluetoothGatt gatt) {
        BluetoothGattCharacteristic c = gatt.getService(GattUuids.NOTIFY_SERVICE)
                .getCharacteristic(GattUuids.NOTIFY_CHARACTERISTIC);
        // The callback runs on the test thread right away; work it posts waits for the caller's
        // settle or await.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, c, new byte[]{1});
    }

    /** The tag drops the link. */
    protected void drop(String address) {
        shadowOf(adapter.getRemoteDevice(address)).simulateGattConnectionChange(
                BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        settle();
    }

    protected static void fix(Context context) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(31.2304);
        location.setLongitude(121.4737);
        // The fix is stamped with the current time and reaches only listeners registered at that
        // moment, so tests call this inside await to reach a listener the app registers later.
        location.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main looper (the clock moves 5 ms a round) and the command queues' threads. */
    protected static boolean pump(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Each round moves the main looper's clock by 5 ms and runs what falls due, then idles
            // every other live looper.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
            // done is checked after each round's work, so even a condition already true costs one
            // round; true returns at once, false only after all rounds.
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // The 5 ms real sleep gives threads outside Robolectric's loopers time to progress
                // before the next round.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    protected static void settle() {
        // 12 rounds: 60 ms of looper time and at least 60 ms of real sleep, with no condition to
        // end early.
        pump(() -> false, 12);
    }

    protected static void await(BooleanSupplier done) {
        // 600 rounds bound the wait at 3 s of looper time plus the sleeps; running out fails the
        // test through assertTrue.
        assertTrue(pump(done, 600));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared by c itself, not inherited ones; null is the
        // target because the field is static.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
