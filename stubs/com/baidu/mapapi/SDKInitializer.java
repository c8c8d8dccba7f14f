/* Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map needs no engine, so it only
 * keeps the application context and the coordinate type the app declares. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context context;
    private static CoordType coordType = CoordType.GCJ02;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
