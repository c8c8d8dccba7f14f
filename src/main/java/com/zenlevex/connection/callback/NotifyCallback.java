/*
 * Receives the outcome of enabling notifications as a status code and optional bytes.
 */
package com.zenlevex.connection.callback;

public interface NotifyCallback extends CommandCallback {
    void onNotifyResult(int status, byte[] bytes);
}
