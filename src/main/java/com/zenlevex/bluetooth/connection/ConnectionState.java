/*
 * The three connection phases a transport reports.
 */
package com.zenlevex.bluetooth.connection;

public enum ConnectionState {
    CONNECTED, CONNECTING, DISCONNECT
}
