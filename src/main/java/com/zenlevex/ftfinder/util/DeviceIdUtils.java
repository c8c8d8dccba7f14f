package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * This phone's own id, used as both its sn and its imei when it is bound as a device. The id is
 * fixed the first time it is asked for (the Android id, or a random one where there is none) and
 * kept in preferences, so it stays the same for this install.
 */
public class DeviceIdUtils {

    private static String deviceId;

    public static String getDeviceId(Context context) {
        if (deviceId != null) {
            return deviceId;
        }
        synchronized (DeviceIdUtils.class) {
            if (deviceId == null) {
                String filename = "name_device_id";
                String key = "key_device_id";
                SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
                String id = sp.getString(key, "");
                if (TextUtils.isEmpty(id)) {
                    id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    if (TextUtils.isEmpty(id)) {
                        id = UUID.randomUUID().toString().replace("-", "");
                    }
                    sp.edit().putString(key, id).commit();
                }
                deviceId = id;
            }
        }
        return deviceId;
    }

    /**
     * True when the default locale's language is Chinese, whatever the region.
     */
    public static boolean isChineseLanguage() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
