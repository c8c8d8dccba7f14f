/* Stand-in for the Baidu map SDK's Overlay: something drawn on a BaiduMap until it is removed. */
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    /** Takes this overlay off its map; removing it again does nothing. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }
}
