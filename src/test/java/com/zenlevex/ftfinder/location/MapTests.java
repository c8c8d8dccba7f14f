package com.zenlevex.ftfinder.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.util.BaiduMapHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.BooleanSupplier;

import finderserver.FinderServer;

/** What the location tests share: the stand-in server, a fresh app state, waiting for answers, reading the map. */
abstract class MapTests {

    protected Application app;

    @BeforeClass
    public static void server() {
        FinderServer.start();
    }

    @Before
    public void app() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The app's singletons outlive a test in Robolectric's sandbox (and keep that test's application). */
    @After
    public void dropSingletons() throws Exception {
        // Each entry is a class and the name of its static field. A renamed field makes every test
        // fail here with NoSuchFieldException.
        for (Object[] f : new Object[][]{{LocationTracker.class, "instance"}, {DeviceCache.class, "instance"},
                {BaiduMapHelper.class, "overlays"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Signs in the user of that mobile, as LoginActivity leaves it. */
    void signIn(String mobile) {
        UserManager.getInstance().getUserSession().saveUid(app, FinderServer.addUser(mobile, null));
    }

    LocationManager locationOn() {
        // Both permissions are granted and GPS is enabled. The network provider stays as the
        // shadow has it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    static void fix(LocationManager lm, double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(location);
        // The main looper is idled so the listener runs before fix returns, because callers assert
        // right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper (where the finder server's answers arrive) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms is about five seconds before "timed out". The sleep lets the
        // server's answer be posted to the looper.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** For answers that change nothing on screen: idles the main looper for half a second. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static List<Marker> markersAt(BaiduMap map, double latitude, double longitude) {
        // The box is ±1e-6 degrees, about 0.1 m, around the point. Markers 1e-4 degrees apart, as
        // the tests place them, are told apart.
        return map.getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(latitude - 1e-6, longitude - 1e-6))
                .include(new LatLng(latitude + 1e-6, longitude + 1e-6)).build());
    }

    static int markerCount(BaiduMap map) {
        return map.getMarkersInBounds(new LatLngBounds.Builder()
                .include(new LatLng(-90, -180)).include(new LatLng(90, 180)).build()).size();
    }
}
