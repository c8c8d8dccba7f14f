/*
 * Holds process-wide static values: storage folders under external storage, plus globals set at
 * runtime, such as the push registration id.
 */
package com.zenlevex.ftfinder.bean;

import android.os.Environment;

public class AppPaths {
    public static final String rootDir = Environment.getExternalStorageDirectory() + "/zenlevex/finder/";
    public static final String logDir = Environment.getExternalStorageDirectory() + "/zenlevex/finder/logs/";
    public static String registrationId;
    public static String serviceTermsUrl = "";
}
