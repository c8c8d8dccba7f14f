/*
 * Receives a bare status code; ConnectedCheckTask treats 0 as success.
 */
package com.zenlevex.connection.callback;

public interface StatusCallback extends CommandCallback {
    void onStatus(int status);
}
