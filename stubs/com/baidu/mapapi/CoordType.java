/* Stand-in for the Baidu map SDK's CoordType: the coordinate system of the app's coordinates. */
package com.baidu.mapapi;

public enum CoordType {
    GCJ02
}
