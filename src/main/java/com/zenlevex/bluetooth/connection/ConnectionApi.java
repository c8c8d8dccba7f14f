package com.zenlevex.bluetooth.connection;

/**
 * Click callbacks receive the name that connect() keyed the session by.
 */
public interface ConnectionApi {
    interface DoubleClickListener {
        void onClick(String name);
    }

    interface SingleClickListener {
        void onClick(String name);
    }

    interface ConnectionListener {
        void onConnected();

        void onDisconnected();

        void onFailed();
    }
}
