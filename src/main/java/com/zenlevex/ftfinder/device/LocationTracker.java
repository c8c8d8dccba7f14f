/*
 * Wraps one location client set for continuous, high-accuracy fixes that include address and POI
 * data. Callers queue one-shot callbacks with addCallback, which starts the client. The next fix
 * is handed to every queued callback once, and the client then stops unless a map is bound. With a
 * map bound through bindMap, each GPS or network fix moves the map's own-location marker, and the
 * first fix after binding can recenter the map.
 */
package com.zenlevex.ftfinder.device;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.zenlevex.ftfinder.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocationTracker {

    private static LocationTracker instance;

    private LocationClient client = null;

    /**
     * Callbacks are one-shot: each is removed right after it receives a fix.
     */
    private List<LocationCallback> callbacks;

    private BaiduMap map;

    /**
     * Reset by bindMap, so only the first usable fix after binding recenters the map.
     */
    private boolean centered;

    private boolean followLocation;

    /**
     * Guards start and stop so the client is started or stopped only on a real change of state.
     */
    private boolean started;

    public interface LocationCallback{
        void onLocation(BDLocation location);
    }

    private LocationTracker(){
        callbacks = new ArrayList<>();
        initClient();
    }

    public static LocationTracker getInstance(){
        if (instance == null){
            synchronized (LocationTracker.class){
                if (instance == null){
                    instance = new LocationTracker();
                }
            }
        }
        return instance;
    }

    /**
     * A null fix gives "". With POIs the result is the city, a dash and the first POI name;
     * otherwise it is the city, a dash, then the street and number with no gap between them, such
     * as "X-Y12".
     */
    public static String formatAddress(BDLocation location){
        if (location == null)
            return "";
        if(location.getPoiList()!=null && location.getPoiList().size()>0){
            return location.getCity()+"-"+location.getPoiList().get(0).getName();
        }
        else{
            return location.getCity()+"-"+location.getStreet()+location.getStreetNumber();
        }
    }

    private void initClient(){
        client = new LocationClient(MyApplication.appContext);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        //使用gcj02坐标系
        option.setCoorType("gcj02");
        //设置连续定位的时间间隔
        option.setScanSpan(1000);
        //设置需要设备方向结果
        option.setNeedDeviceDirect(true);
        //设置需要地址信息
        option.setIsNeedAddress(true);
        //设置需要POI信息
        option.setIsNeedLocationPoiList(true);
        //高精度模式
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        client.setLocOption(option);
        client.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location == null)
                    return;
                if (callbacks!= null && callbacks.size()!=0){
                    Iterator<LocationCallback> iterator = callbacks.iterator();
                    // Each callback is removed right after it runs, so one fix empties the queue.
                    while (iterator.hasNext()){
                        LocationCallback callback = iterator.next();
                        callback.onLocation(location);
                        iterator.remove();
                    }
                    // The client is stopped only when no map is bound, so a bound map keeps
                    // getting fixes.
                    if(map == null) {
                        stop();
                    }
                }
                // Only a GPS or network fix is shown; a failed fix carries no position.
                if (map != null && (location.getLocType() == BDLocation.TypeGpsLocation
                        || location.getLocType() == BDLocation.TypeNetWorkLocation)) {
                    // 当前经度
                    double longitude = location.getLongitude();
                    // 当前纬度
                    double latitude = location.getLatitude();
                    // 当前坐标
                    LatLng point = new LatLng(latitude, longitude);
                    MyLocationData data = new MyLocationData.Builder()
                            .accuracy(location.getRadius())
                            // 方向信息，顺时针0-360
                            .direction(location.getDirection())
                            .latitude(point.latitude)
                            .longitude(point.longitude)
                            .build();
                    map.setMyLocationData(data);
                    // Recenters once, and only when the map was bound with followLocation true.
                    if(!centered && followLocation) {
                        // 将定位到的当前位置作为地图更新的中心点
                        MapStatus status = new MapStatus.Builder().target(point).build();
                        map.animateMapStatus(MapStatusUpdateFactory.newMapStatus(status));
                        centered = true;
                    }
                }
            }
        });

    }

    /**
     * Binding does not start the client; the marker moves only while the client runs, through
     * addCallback or start.
     */
    public void bindMap(BaiduMap map, boolean followLocation) {
        this.map = map;
        this.followLocation = followLocation;
        this.centered = false;
    }

    public void addCallback(LocationCallback callback){
        callbacks.add(callback);
        start();
    }

    public void start() {
        if(started){
            return;
        }
        client.start();
        started = true;
    }

    /**
     * Stopping also unbinds the map, so a later start leaves the marker alone until bindMap is
     * called again.
     */
    public void stop() {
        if(!started){
            return;
        }
        client.stop();
        started = false;
        map = null;
    }
}
