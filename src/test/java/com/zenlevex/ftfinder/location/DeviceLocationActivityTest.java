/*
 * Seeds FinderServer with a signed-in user's device and its positions, opens
 * DeviceLocationActivity for that device and waits until its list has laid out the expected rows.
 * The tests then check the row texts, the selected row's colour, the single map marker and the
 * text shared through the chooser. device() must run before open(), since the activity loads the
 * points from the server for the user signed in there. The zh-rCN qualifier selects the Chinese
 * resources, which the expected date and share texts depend on.
 */
package com.zenlevex.ftfinder.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.ui.activity.DeviceLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import finderserver.FinderServer;

/**
 * The location history of a device, its last three points from the finder server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class DeviceLocationActivityTest extends MapTests {

    private DeviceLocationActivity activity;
    private RecyclerView list;
    private BaiduMap map;

    /** A device of the signed-in user with these positions (latitude, longitude, address, time), oldest first. */
    private DeviceInfo device(String mobile, String sn, String... positions) {
        signIn(mobile);
        FinderServer.addDevice(mobile, sn, "钥匙", "钥匙包");
        // Positions come flattened in groups of four; a count that is not a multiple of four would
        // run past the array.
        for (int i = 0; i < positions.length; i += 4) {
            FinderServer.addPosition(sn, positions[i], positions[i + 1], positions[i + 2], positions[i + 3]);
        }
        DeviceInfo device = new DeviceInfo();
        device.setSn(sn);
        device.setUse_type("钥匙");
        device.setDevice_name("钥匙包");
        return device;
    }

    private void open(DeviceInfo device, int rows) throws InterruptedException {
        Intent intent = new Intent(app, DeviceLocationActivity.class)
                .putExtra(app.getString(R.string.bundle_key_device), device).putExtra("share", true);
        activity = Robolectric.buildActivity(DeviceLocationActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_location);
        map = ((MapView) activity.findViewById(R.id.map)).getMap();
        // The rows load asynchronously, so the wait lasts until both the adapter's count and the
        // laid-out children equal rows.
        waitFor(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
    }

    private String text(int row, int id) {
        // getChildAt only reaches laid-out rows, so row must be one that is on screen.
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheLastThreePointsWithTheNewestSelectedAndShown() throws Exception {
        // Four points are stored but three rows are expected: the oldest is dropped and the newest
        // comes first.
        open(device("13900006001", "FTMAP0000000000601",
                "30.5001", "104.0001", "成都-天府大道1号", "2024-03-01 08:00:00",
                "30.5002", "104.0002", "成都-天府大道2号", "2024-03-02 09:00:00",
                "30.5003", "104.0003", "成都-天府大道3号", "2024-03-05 10:30:00",
                "30.5004", "104.0004", "成都-春熙路4号", "2024-03-05 14:07:00"), 3);

        // "成都-春熙路4号" is split at the dash: the part after it is the location, and the city "成都" is
        // shown with the time 14:07.
        assertEquals("春熙路4号", text(0, R.id.tv_device_location));
        assertEquals("成都 14:07", text(0, R.id.tv_location_city));
        assertEquals("03月05日", text(0, R.id.tv_device_location_time));
        // Row 1 is on the same day (03-05) as row 0, so its date is blank; row 2 is on a new day
        // and shows "03月02日".
        assertEquals("", text(1, R.id.tv_device_location_time));
        assertEquals("03月02日", text(2, R.id.tv_device_location_time));
        // Only the newest row gets location_selected; the others stay text_222.
        int selected = app.getResources().getColor(R.color.location_selected);
        assertEquals(selected, ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_location)).getCurrentTextColor());
        assertEquals(app.getResources().getColor(R.color.text_222),
                ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_location)).getCurrentTextColor());
        assertEquals(1, markerCount(map));
        assertEquals(1, markersAt(map, 30.5004, 104.0004).size());
        assertEquals(30.5004, map.getMapStatus().target.latitude, 1e-9);
    }

    @Test
    public void pickingAnotherPointMovesTheMarkerAndSharesThatPoint() throws Exception {
        open(device("13900006002", "FTMAP0000000000602",
                "30.6001", "104.1001", "成都-天府大道1号", "2024-03-01 08:00:00",
                "30.6002", "104.1002", "成都-天府大道2号", "2024-03-02 09:00:00",
                "30.6003", "104.1003", "成都-春熙路3号", "2024-03-05 14:07:00"), 3);

        // Clicking the third row selects the oldest shown point, 30.6001 / 104.1001.
        list.getChildAt(2).performClick();

        assertEquals(1, markerCount(map));
        assertEquals(1, markersAt(map, 30.6001, 104.1001).size());
        assertEquals(104.1001, map.getMapStatus().target.longitude, 1e-9);
        int selected = app.getResources().getColor(R.color.location_selected);
        // The colour changes only after the rows rebind, so the test waits for it.
        waitFor(() -> ((TextView) list.getChildAt(2).findViewById(R.id.tv_device_location)).getCurrentTextColor() == selected);

        activity.findViewById(R.id.layout_tb_right).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text joins the device name, the date and time, the word "位于", and the city
        // and location without the dash.
        assertEquals("钥匙包 03月01日 08:00 位于 成都天府大道1号", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aDeviceWithoutPositionsShowsAnEmptyListAndSharesNothing() throws Exception {
        // No positions means no rows, so open() waits for zero; settle then lets any late work
        // finish before the checks.
        open(device("13900006003", "FTMAP0000000000603"), 0);
        settle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertNull(ShadowToast.getLatestToast());
        assertEquals(0, markerCount(map));
        activity.findViewById(R.id.layout_tb_right).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anAddressWithoutACityPartIsShownWhole() throws Exception {
        open(device("13900006004", "FTMAP0000000000604",
                "30.7001", "104.2001", "", "2024-03-01 08:00:00",
                "30.7002", "104.2002", "春熙路2号", "2024-03-05 14:07:00"), 2);

        assertEquals("春熙路2号", text(0, R.id.tv_device_location));
        // Without a dash the whole address is the location and the city is empty, so the city text
        // starts with a space.
        assertEquals(" 14:07", text(0, R.id.tv_location_city));
        // An empty address shows err_get_address.
        assertEquals(app.getString(R.string.err_get_address), text(1, R.id.tv_device_location));
    }
}
