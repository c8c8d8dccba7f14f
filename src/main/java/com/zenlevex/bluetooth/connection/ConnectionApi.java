package com.zenlevex.bluetooth.connection;

/**
 * Callbacks receive the session key used in connect(), under the parameter name deviceName.
 */
public interface ConnectionApi {
    interface DoubleClickListener {
        void onClick(String deviceName);
    }

    interface SingleClickListener {
        void onClick(String deviceName);
    }

    interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onFailed();
    }
}
