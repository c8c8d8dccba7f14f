package com.zenlevex.bluetooth.scan.callback;

import android.bluetooth.BluetoothDevice;

import com.zenlevex.bluetooth.reader.BluetoothReader;

/**
 * Scan command: hears every finder tag the scan sees, for as long as the scan runs.
 */
public interface ScanCallback extends BluetoothReader.Command {
    void onScanStart();

    /**
     * Called for every matching advertisement, so one tag is reported many times while in range.
     */
    void onDeviceFound(BluetoothDevice device, String sn, boolean registered);
}
