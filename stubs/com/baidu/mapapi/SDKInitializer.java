/* Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map has no engine to load, so
 * initialize does nothing; the coordinate type the app declares is kept. */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static CoordType coordType = CoordType.GCJ02;

    public static void initialize(Context context) {
    }

    public static void setCoordType(CoordType type) {
        coordType = type;
    }
}
