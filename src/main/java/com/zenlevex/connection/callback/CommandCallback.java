/*
 * Marker type shared by every callback and command task; it has no methods.
 */
package com.zenlevex.connection.callback;

public interface CommandCallback {
}
