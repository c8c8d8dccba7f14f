/*
 * Reads and writes single app settings, each in its own private SharedPreferences file under its
 * own key. Every setter writes synchronously with commit and returns whether the write reached
 * storage, and every getter falls back to a fixed default when nothing was saved. Each setter and
 * its getter repeat the same file and key strings instead of sharing constants, so a change to one
 * must be copied to the other.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPrefs {

    /**
     * Auto start is off until saveAutoStart stores true.
     */
    public static boolean isAutoStart(Context ctx){
        String filename = "auto_start";
        String key = "key_auto_start";
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    public static boolean saveVolume(Context ctx, int volume){
        String filename = "name_volume";
        String key = "key_volume";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putInt(key, volume);
        // commit blocks until the value is written and returns the result, so callers can tell
        // whether the volume was stored.
        return editor.commit();
    }

    public static boolean savePhoneNumber(Context ctx, String phoneNumber){
        String filename = "name_phone_number";
        String key = "key_phone_number";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putString(key, phoneNumber);
        return editor.commit();
    }


    public static boolean saveAutoStart(Context ctx, boolean autoStart){
        String filename = "auto_start";
        String key = "key_auto_start";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, autoStart);
        return editor.commit();
    }



    /**
     * Unlike auto start, this flag defaults to true when never saved.
     */
    public static boolean isAsShutter(Context ctx){
        String filename = "name_as_shutter";
        String key = "key_as_shutter";
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static boolean saveAppUid(Context ctx, String appUid){
        String filename = "name_app_uid";
        String key = "key_app_uid";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putString(key, appUid);
        return editor.commit();
    }


    public static boolean saveAsShutter(Context ctx, boolean asShutter){
        String filename = "name_as_shutter";
        String key = "key_as_shutter";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, asShutter);
        return editor.commit();
    }

    /**
     * Defaults to true, so disconnect reminders stay on until saveDisconnectRemind stores false.
     */
    public static boolean isDisconnectRemind(Context ctx){
        String filename = "name_disconnect_remind";
        String key = "key_disconnect_remind";
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static boolean saveDisconnectRemind(Context ctx, boolean disconnectRemind){
        String filename = "name_disconnect_remind";
        String key = "key_disconnect_remind";
        SharedPreferences.Editor editor = ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, disconnectRemind);
        return editor.commit();
    }

    /**
     * With no saved volume, the default is three quarters of the music stream maximum, truncated:
     * a maximum of 15 gives (int) 11.25 = 11. A saved value is returned as stored, with no check
     * against the current maximum.
     */
    public static int getVolume(Context ctx){
        String filename = "name_volume";
        String key = "key_volume";
        int maxVolume = AudioHelper.getMaxVolume(ctx);
        int defValue = (int)(maxVolume * 0.75);
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    /**
     * An empty string, not null, means no phone number was ever saved.
     */
    public static String getPhoneNumber(Context ctx){
        String filename = "name_phone_number";
        String key = "key_phone_number";
        String defValue = "";
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, defValue);
    }

    /**
     * As with the phone number, an empty string means no id was saved.
     */
    public static String getAppUid(Context ctx){
        String filename = "name_app_uid";
        String key = "key_app_uid";
        String defValue = "";
        return ctx.getSharedPreferences(filename, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
