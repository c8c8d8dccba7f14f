/*
 * Opens DeviceCenterActivity under Robolectric with a DeviceInfo extra and checks its Baidu map:
 * one marker and the map's centre at the device's stored position, and no marker when that
 * position is empty. A second test signs in, registers the device on FinderServer and checks that
 * the call button makes the server record a message of type "1" for the device.
 */
package com.zenlevex.ftfinder.location;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.ui.activity.DeviceCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import finderserver.FinderServer;

/**
 * The device centre's map shows its device where it was last seen; the phone, which has reported
 * no position right after sign-in, opens with no marker. Another phone is rung through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceCenterTest extends MapTests {

    private DeviceCenterActivity screen;

    /**
     * Builds the device from fixed serial and IMEI values, using the use type as its name too,
     * passes it under bundle_key_device and returns the map of the new screen.
     */
    private BaiduMap open(String useType, String latitude, String longitude) {
        DeviceInfo device = new DeviceInfo();
        device.setSn("FTMAP0000000000701");
        device.setUse_type(useType);
        device.setImei("860000000000701");
        device.setDevice_name(useType);
        device.setLatitude(latitude);
        device.setLongitude(longitude);
        Intent intent = new Intent(app, DeviceCenterActivity.class)
                .putExtra(app.getString(R.string.bundle_key_device), device);
        screen = Robolectric.buildActivity(DeviceCenterActivity.class, intent).setup().get();
        return ((MapView) screen.findViewById(R.id.map)).getMap();
    }

    @Test
    public void showsTheDeviceWhereItWasLastSeen() {
        BaiduMap map = open("钥匙", "30.6", "104.06");
        assertEquals(1, markersAt(map, 30.6, 104.06).size());
        assertEquals(30.6, map.getMapStatus().target.latitude, 1e-9);

        // Empty latitude and longitude strings leave the map with no markers.
        assertEquals(0, markerCount(open("手机", "", "")));
    }

    @Test
    public void ringsAnotherPhoneThroughTheServer() throws Exception {
        signIn("13900007001");
        FinderServer.addDevice("13900007001", "FTMAP0000000000701", "手机", "手机");
        open("手机", "", "");
        screen.findViewById(R.id.btn_call).performClick();
        // The call is sent asynchronously, so the test polls until the server holds a message for
        // this serial.
        waitFor(() -> FinderServer.lastMessage("FTMAP0000000000701") != null);
        assertEquals("1", FinderServer.lastMessage("FTMAP0000000000701").get("message_type"));
    }
}
