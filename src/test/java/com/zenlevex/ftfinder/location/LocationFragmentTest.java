/*
 * Robolectric tests for LocationFragment, hosted in a bare FragmentActivity. Owned devices go
 * straight into DeviceCache, and other users' devices go into FinderServer. Each test then feeds
 * GPS fixes or pans the map, and polls the main looper until the expected markers appear or
 * vanish. markersAt only looks within ±1e-6 degrees of the exact coordinates, so every device here
 * gets its own coordinates. The last test checks LocationTracker's callback queue on its own, with
 * no fragment shown.
 */
package com.zenlevex.ftfinder.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.ui.fragment.LocationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import finderserver.FinderServer;

/**
 * The location tab draws the user's devices and, around the map's centre, the lost ones.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFragmentTest extends MapTests {

    /**
     * Mobile of the other user who owns every device made by seen; it differs from each signed-in
     * mobile, so those devices never count as the viewer's own.
     */
    private static final String FINDER = "13900007999";

    private BaiduMap map;

    /**
     * Puts the device into DeviceCache as if the signed-in user had bound it; an empty latitude
     * and longitude pair stands for a device with no known position.
     */
    private void own(String sn, String latitude, String longitude) {
        DeviceInfo device = new DeviceInfo();
        device.setSn(sn);
        device.setUse_type("钥匙");
        device.setDevice_status("0");
        device.setLatitude(latitude);
        device.setLongitude(longitude);
        DeviceCache.getInstance().updateDevice(app, device);
    }

    /** A device of another user last seen there. */
    private String seen(String sn, String latitude, String longitude, boolean lost) {
        // Registers the device under FINDER, gives it one position and sets its lost flag on the
        // server; the serial is returned so a test can keep using it.
        FinderServer.addDevice(FINDER, sn, "钱包", "钱包");
        FinderServer.addPosition(sn, latitude, longitude, "成都-天府大道", null);
        FinderServer.setLost(sn, lost);
        return sn;
    }

    /**
     * commitNow makes the fragment's view exist before this returns, so the map can be read at
     * once; the cast holds only while the fragment's root view is the MapView.
     */
    private void showTab() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LocationFragment tab = new LocationFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        map = ((MapView) tab.getView()).getMap();
    }

    /**
     * Moves the map centre to the point; in the tests this is what makes the fragment ask again
     * for lost devices around the new centre.
     */
    private void panTo(double latitude, double longitude) {
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(latitude, longitude)).build()));
    }

    @Test
    public void lostDevicesNearTheCentreAppearAndOlderOnesGoAfterAPan() throws Exception {
        signIn("13900007001");
        LocationManager lm = locationOn();
        own("FTMAP0000000000701", "31.1001", "105.0001");
        seen("FTMAP0000000000702", "31.2001", "105.1001", true);
        seen("FTMAP0000000000703", "31.6001", "105.1001", true);
        showTab();
        // The owned device is drawn as soon as the tab shows, before any fix or pan.
        assertEquals(1, markersAt(map, 31.1001, 105.0001).size());

        // The phone's first fix centres the map on it: the lost device 0.01 km away is drawn, the one 44 km away not.
        fix(lm, 31.2, 105.1);
        assertEquals(31.2, map.getLocationData().latitude, 1e-9);
        waitFor(() -> markersAt(map, 31.2001, 105.1001).size() == 1);
        assertEquals(0, markersAt(map, 31.6001, 105.1001).size());

        // After the pan, the device at 31.2001 is about 44 km from the centre, so its marker must
        // go, while the owned device's marker stays.
        panTo(31.6, 105.1);
        waitFor(() -> markersAt(map, 31.6001, 105.1001).size() == 1);
        assertEquals(0, markersAt(map, 31.2001, 105.1001).size());
        assertEquals(1, markersAt(map, 31.1001, 105.0001).size());
    }

    /**
     * The second pan goes to the same centre and still triggers a fresh query, which is how the
     * cleared lost flag is noticed.
     */
    @Test
    public void aDeviceMarkedLostOnTheServerAppearsAtTheNextStopAndGoesWhenFound() throws Exception {
        signIn("13900007011");
        String sn = seen("FTMAP0000000000711", "31.9001", "105.9001", true);
        FinderServer.device(sn).remove("use_type"); // its owner never chose a use type
        showTab();

        panTo(31.9, 105.9);
        waitFor(() -> markersAt(map, 31.9001, 105.9001).size() == 1);
        FinderServer.setLost(sn, false);
        panTo(31.9, 105.9);
        waitFor(() -> markersAt(map, 31.9001, 105.9001).isEmpty());
    }

    /**
     * Neither signIn nor locationOn is needed: owned markers come from DeviceCache alone, and
     * markerCount spans the whole globe, so 1 means only 722 was drawn.
     */
    @Test
    public void anOwnDeviceWithoutAPositionGetsNoMarker() {
        own("FTMAP0000000000721", "", "");
        own("FTMAP0000000000722", "31.3001", "105.3001");
        showTab();

        assertEquals(1, markerCount(map));
    }

    @Test
    public void withLocationOffTheMapStaysWhereItWas() throws Exception {
        LocationManager lm = locationOn();
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        showTab();
        LatLng before = map.getMapStatus().target;
        // settle is used because nothing on screen should change, so there is no condition to wait
        // for.
        settle();

        // With both providers off, no location data is ever set and the centre keeps its first
        // value.
        assertNull(map.getLocationData());
        assertEquals(before, map.getMapStatus().target);
    }

    @Test
    public void eachQueuedCallbackGetsOneFix() {
        LocationManager lm = locationOn();
        List<BDLocation> first = new ArrayList<>();
        List<BDLocation> second = new ArrayList<>();
        LocationTracker.getInstance().addCallback(first::add);
        LocationTracker.getInstance().addCallback(second::add);

        fix(lm, 31.5, 105.5);
        fix(lm, 31.6, 105.6);

        // Each callback is served once, by the first fix (105.5); the second fix reaches neither.
        assertEquals(1, first.size());
        assertEquals(1, second.size());
        assertEquals(105.5, second.get(0).getLongitude(), 1e-9);
        // No map is bound, so the tracker stops once its callbacks are served.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
    }
}
