/* Stand-in for the Baidu map SDK's UiSettings: which gestures and controls the map allows (kept
 * only: the stand-in map takes no gestures). */
package com.baidu.mapapi.map;

public final class UiSettings {

    boolean compassEnabled = true;
    boolean rotateGesturesEnabled = true;
    boolean overlookingGesturesEnabled = true;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlookingGesturesEnabled = enabled;
    }
}
