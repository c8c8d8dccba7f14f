package com.zenlevex.bluetooth.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;

import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.api.BleCallbacks;
import com.zenlevex.bluetooth.connection.BluetoothTransport;
import com.zenlevex.bluetooth.scan.callback.ScanCallback;
import com.zenlevex.util.HexUtil;
import com.zenlevex.util.LogUtil;

import java.util.Collections;

/**
 * Singleton that runs one LE scan at a time for the command last executed and reports the finder
 * tags it sees to that command.
 *
 * A finder tag is an advertisement carrying at least four bytes of service data under the tag's
 * button service (GattUuids.NOTIFY_SERVICE, 0xFFE0): a three-byte product code, then a flag byte.
 * Its sn is the product code in hex (6 characters) followed by the tag's Bluetooth address without
 * colons (12 characters), 18 upper-case characters, so the last 12 give the address back.
 * registered is bit 0 of the flag byte, which the tag sets for a few seconds after its button is
 * pressed: the user asks for this tag to be registered to this phone. A deviceType other than 0
 * keeps only the product family whose code starts with that byte; 0 keeps every tag.
 */
public class BluetoothReader {
    /**
     * Marker type for what execute() runs: a ScanCallback or a BleCallbacks.ConnectCallback.
     */
    public interface Command {
    }

    private static BluetoothReader instance;

    private Context context;
    private BluetoothLeScanner scanner;
    /**
     * Null while no scan runs; results arriving then are dropped. Guarded by this instance's lock.
     */
    private Command command;
    private int deviceType;

    private final android.bluetooth.le.ScanCallback scanCallback =
            new android.bluetooth.le.ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onTagSeen(result);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    // The command has no failure callback; it hears nothing more.
                    LogUtil.logBluetoothError("scan failed: " + errorCode);
                    synchronized (BluetoothReader.this) {
                        // Cleared so a later stopScan() does not stop a scan that already failed.
                        command = null;
                        scanner = null;
                    }
                }
            };

    private BluetoothReader(Context context) {
        this.context = context;
    }

    /**
     * Keeps only the application context, so the singleton never holds an activity.
     */
    public static BluetoothReader getInstance(Context context) {
        if (instance == null) {
            synchronized (BluetoothReader.class) {
                if (instance == null) {
                    instance = new BluetoothReader(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Starts a scan for the command, replacing the scan of any earlier command. Anything but
     * FT_SUCCESS means no scan runs.
     */
    public synchronized ResultCode execute(int deviceType, Command command) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return ResultCode.FT_BT_NOT_SUPPORT;
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            return ResultCode.FT_BLE_NOT_SUPPORT;
        }
        if (!adapter.isEnabled()) {
            return ResultCode.FT_BT_NOT_ENABLED;
        }
        // The earlier command stops hearing results even if the scan below cannot start.
        stopScan();
        // Can still be null if Bluetooth turns off after the check above.
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        if (leScanner == null) {
            return ResultCode.FT_SCAN_FAILED;
        }
        this.deviceType = deviceType;
        this.command = command;
        this.scanner = leScanner;
        // Told before startScan(), so the start always comes before the first tag.
        if (command instanceof ScanCallback) {
            ((ScanCallback) command).onScanStart();
        } else if (command instanceof BleCallbacks.ConnectCallback) {
            ((BleCallbacks.ConnectCallback) command).onStart();
        }
        // Filtered on the tag's service data, so the system also delivers results with the screen
        // off.
        ScanFilter filter = new ScanFilter.Builder()
                .setServiceData(new ParcelUuid(GattUuids.NOTIFY_SERVICE), new byte[0])
                .build();
        ScanSettings settings = new ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        // A scan that fails to start is reported later through onScanFailed(); FT_SUCCESS only
        // means it was requested.
        leScanner.startScan(Collections.singletonList(filter), settings, scanCallback);
        return ResultCode.FT_SUCCESS;
    }

    /**
     * Stops the scan and closes every open link; each link reports its disconnection.
     */
    public void release() {
        // Only the scan stop holds the lock; links report their disconnection outside it.
        synchronized (this) {
            stopScan();
        }
        BluetoothTransport.disconnectAll();
    }

    /**
     * Callers hold this instance's lock.
     */
    private void stopScan() {
        BluetoothLeScanner leScanner = scanner;
        command = null;
        scanner = null;
        if (leScanner == null) {
            return;
        }
        try {
            leScanner.stopScan(scanCallback);
        } catch (IllegalStateException e) {
            // Bluetooth is already off, and the scan ended with it.
        }
    }

    private void onTagSeen(ScanResult result) {
        Command target;
        String sn;
        boolean registered;
        BluetoothDevice device = result.getDevice();
        // Reading the command and stopping the scan under one lock means no result reaches a
        // connect command after its registered tag.
        synchronized (this) {
            target = command;
            ScanRecord record = result.getScanRecord();
            byte[] data = record == null ? null
                    : record.getServiceData(new ParcelUuid(GattUuids.NOTIFY_SERVICE));
            // (byte) deviceType compares only the low byte: deviceType 0x12 keeps service data
            // that starts with 0x12.
            if (target == null || data == null || data.length < 4
                    || (deviceType != 0 && data[0] != (byte) deviceType)) {
                return;
            }
            // Data 12 34 56 01 from AA:BB:CC:DD:EE:FF gives sn "123456AABBCCDDEEFF" and registered
            // true.
            sn = HexUtil.bytesToHex(data, 0, 3) + device.getAddress().replace(":", "");
            registered = (data[3] & 0x01) != 0;
            // A connect command ends with the tag that asks to be registered.
            if (registered && target instanceof BleCallbacks.ConnectCallback) {
                stopScan();
            }
        }
        // Called outside the lock, so a command may call execute() again from its callback.
        if (target instanceof ScanCallback) {
            ((ScanCallback) target).onDeviceFound(device, sn, registered);
        } else if (target instanceof BleCallbacks.ConnectCallback) {
            ((BleCallbacks.ConnectCallback) target).onConnectResult(device, sn, registered);
        }
    }
}
