package com.zenlevex.bluetooth.api;

import android.bluetooth.BluetoothDevice;

import com.zenlevex.bluetooth.reader.BluetoothReader;

public interface BleCallbacks {
    /**
     * Connect command: hears the finder tags the scan sees until one of them is registered (its
     * button was pressed); that one is the last it hears, and the scan stops.
     */
    interface ConnectCallback extends BluetoothReader.Command {
        void onStart();

        /**
         * sn has 18 upper-case characters; registered is true only on the last call, which comes
         * after the scan has stopped.
         */
        void onConnectResult(BluetoothDevice device, String sn, boolean registered);
    }
}
