/*
 * Prepares a Baidu MapView for the app. It clears the map, binds LocationTracker and shows the
 * user's position with a scaled arrow icon. It then applies a custom style copied from assets into
 * internal storage, hides controls and rotation or tilt gestures, and zooms to level 17. In lost
 * mode, every finished camera move asks FinderApi for lost devices around the new center and
 * redraws their markers. The static overlays list holds the markers from the last result, so the
 * next result can remove them first.
 */
package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.net.FinderApi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BaiduMapHelper {

    /**
     * Coordinates come as strings and go through Double.parseDouble, so a null or non-numeric
     * value throws. A null bitmap returns null and adds nothing. The icon is scaled by 0.4 on both
     * axes before it becomes a marker.
     */
    public static Overlay addMarker(Context ctx, MapView mapView, Bitmap bitmap, String lati, String longi) {
        if (bitmap == null) return null;
        double latitude = Double.parseDouble(lati);
        double longitude = Double.parseDouble(longi);
        LatLng ll = new LatLng(latitude, longitude);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromBitmap(BitmapUtils.scaleBitmap(ctx, bitmap, 0.4f, 0.4f));
        OverlayOptions option = new MarkerOptions()
                .position(ll)
                .icon(bd);
        return mapView.getMap().addOverlay(option);
    }

    /**
     * Reads the whole asset into one buffer sized by available(), replaces any same-named file in
     * getFilesDir, and returns that file's absolute path. After a copy IOException the path string
     * is still returned, following the log entry. Null comes back only when closing a stream
     * throws, because the finally block's return overrides the earlier one.
     */
    private static String copyAssetToFiles(Context ctx, String name){
        InputStream is = null;
        FileOutputStream os = null;
        String dir = null;
        try {
            is = ctx.getAssets().open(name);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            File dirFile = ctx.getFilesDir();
            dir = dirFile.getAbsolutePath();
            File file = new File(dir + "/" + name);
            if(file.exists()){
                file.delete();
            }
            file.createNewFile();
            os = new FileOutputStream(file);
            os.write(buffer);
            return dir + "/" + name;
        } catch (IOException ex) {
            Log.e("CustomMapDemo", "Copy custom style file failed", ex);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                Log.e("CustomMapDemo", "Close stream failed", ex);
                return null;
            }
        }
        return dir + "/" + name;
    }

    /**
     * Markers from the most recent lost-device result; created on the first result and emptied
     * before each redraw.
     */
    private static List<Overlay> overlays;

    public static void setupMap(final Context ctx, final MapView mapView, boolean followLocation, boolean lostMode) {
        BaiduMap map = mapView.getMap();
        // Clearing removes any overlays already on this map before location display is switched
        // on.
        map.clear();
        map.setMyLocationEnabled(true);
        LocationTracker.getInstance().bindMap(map, followLocation);
        LocationTracker.getInstance().start();
        Bitmap bitmap = BitmapUtils.scaleBitmapResource(ctx, R.mipmap.location_arrow, 0.5f, 0.5f);
        // The accuracy circle's fill and stroke both use the transparent color, so only the arrow
        // icon marks the position.
        map.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL,
                true, BitmapDescriptorFactory.fromBitmap(bitmap),
                ctx.getResources().getColor(R.color.transparent),
                ctx.getResources().getColor(R.color.transparent)));

        String mapCustomConfig = copyAssetToFiles(ctx, "custom_map_config.json");
        // The style path comes from the asset copy and is null only if closing the copy's streams
        // failed.
        mapView.setMapCustomStylePath(mapCustomConfig);
        mapView.setMapCustomStyleEnable(true);

        mapView.showZoomControls(false);
        mapView.showScaleControl(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setRotateGesturesEnabled(false);
        map.getUiSettings().setOverlookingGesturesEnabled(false);
        map.setMapStatus(MapStatusUpdateFactory.zoomTo(17f));
        if (lostMode) {
            // Only the finish callback does work, so one query runs per completed pan or zoom, not
            // during the gesture.
            map.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus) {
                }

                @Override
                public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
                }

                @Override
                public void onMapStatusChangeFinish(MapStatus mapStatus) {
                    LatLng center = mapStatus.target;
                    // The center goes out as strings built by concatenation. The callback gets a
                    // result code and a string array whose first element holds the JSON device
                    // list.
                    FinderApi.getInstance(ctx)
                            .queryLostDeviceList(center.latitude + "", center.longitude + "", (code, msg) -> renderDevices(ctx, mapView, code, msg));
                }

                @Override
                public void onMapStatusChange(MapStatus mapStatus) {
                }

                private void renderDevices(Context ctx, MapView mapView, int code, String[] msg){
                    // A non-zero code leaves the previous markers in place.
                    if (code != 0) return;
                    if (overlays == null) {
                        overlays = new ArrayList<Overlay>();
                    }
                    // Old markers are removed before parsing, so a JSON result that parses to null
                    // leaves the map with no lost-device markers.
                    for (int i = 0; i < overlays.size(); i++) {
                        Overlay overlay = overlays.get(i);
                        overlay.remove();
                    }
                    overlays.clear();
                    String jsonStr = msg[0];
                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                    List<DeviceInfo> list = gson.fromJson(jsonStr, new TypeToken<List<DeviceInfo>>(){}.getType());
                    if (list == null) return;
                    int color = ctx.getResources().getColor(R.color.lost_device_marker);
                    for (int i = 0; i < list.size(); i++) {
                        DeviceInfo dev = list.get(i);
                        // Each marker combines the device's use type, the lost-device color and
                        // the device image decoded from its Base64 files field.
                        Bitmap bitmap = BitmapUtils.getDeviceMarker(ctx, dev.getUse_type(), color, BitmapUtils.base64ToBitmap(dev.getFiles()));
                        // Custom-type devices are drawn in grayscale.
                        if("自定义".equals(dev.getUse_type())) {
                            bitmap = BitmapUtils.toGrayscale(bitmap);
                        }
                        Overlay overlay = addMarker(ctx, mapView, bitmap, dev.getLatitude(), dev.getLongitude());
                        overlays.add(overlay);
                    }
                }
            });
        }

    }

    /**
     * Builds a status that holds only the target point and animates to it; the coordinate strings
     * are parsed as in addMarker.
     */
    public static void animateTo(MapView mapView, String lati, String longi){
        double latitude = Double.parseDouble(lati);
        double longitude = Double.parseDouble(longi);
        LatLng ll = new LatLng(latitude, longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.target(ll);
        mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
    }
}
