/* Stand-in for the Baidu map SDK's MapView: a plain view (no map is drawn) that holds one
 * BaiduMap; the map's status is kept across onSaveInstanceState / onCreate. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class MapView extends View {

    private static final String KEY_LATITUDE = "baidu_map_latitude";
    private static final String KEY_LONGITUDE = "baidu_map_longitude";
    private static final String KEY_ZOOM = "baidu_map_zoom";

    private final BaiduMap map = new BaiduMap();
    private String customStylePath;
    private boolean customStyleEnabled;
    private boolean zoomControlsShown = true;
    private boolean scaleControlShown = true;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            MapStatus saved = new MapStatus.Builder()
                    .target(new LatLng(savedInstanceState.getDouble(KEY_LATITUDE), savedInstanceState.getDouble(KEY_LONGITUDE)))
                    .zoom(savedInstanceState.getFloat(KEY_ZOOM))
                    .build();
            map.setMapStatus(MapStatusUpdateFactory.newMapStatus(saved));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        MapStatus status = map.getMapStatus();
        outState.putDouble(KEY_LATITUDE, status.target.latitude);
        outState.putDouble(KEY_LONGITUDE, status.target.longitude);
        outState.putFloat(KEY_ZOOM, status.zoom);
    }

    /** Nothing is drawn, so there is nothing to resume or pause. */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
        map.setOnMapStatusChangeListener(null);
    }

    /**
     * The stub only stores the path, whereas the Baidu SDK reads the style file at that path to
     * draw the map.
     */
    public void setMapCustomStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomStyleEnable(boolean enable) {
        customStyleEnabled = enable;
    }

    /**
     * The stub only keeps the flag, whereas the Baidu SDK shows or hides the map's zoom buttons.
     */
    public void showZoomControls(boolean show) {
        zoomControlsShown = show;
    }

    public void showScaleControl(boolean show) {
        scaleControlShown = show;
    }
}
