/*
 * Writes error messages to the Android log while enabled is true. logBluetoothError uses the
 * FT_BLUETOOTH tag.
 */
package com.zenlevex.util;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = true;

    public static void logError(String tag, String message) {
        if(enabled) Log.e(tag, message);
    }

    public static void logBluetoothError(String message) {
        logError("FT_BLUETOOTH", message);
    }
}
