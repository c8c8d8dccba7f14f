/*
 * Stand-in for the cyranor common library's BrightnessUtils: sets an activity window's screen
 * brightness.
 */
package com.cyranor.common.utils;

import android.app.Activity;
import android.view.WindowManager;

public class BrightnessUtils {
    /**
     * brightness 0..255; below 0 gives the window back the system's brightness.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.screenBrightness = brightness < 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                                                 : brightness / 255f;
        activity.getWindow().setAttributes(params);
    }
}
