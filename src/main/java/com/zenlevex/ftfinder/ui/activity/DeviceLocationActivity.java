package com.zenlevex.ftfinder.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.adapter.HistroyLocationAdapter;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.bean.TrackPoint;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.ui.view.TitleBarView;
import com.zenlevex.ftfinder.util.BaiduMapHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;

/**
 * Location history of the device passed under bundle_key_device: the list holds its last three
 * points (loaded by HistroyLocationAdapter) and the map shows the device's marker at the chosen
 * one. With the "share" extra the title bar's right label shares the chosen point as text.
 */
public class DeviceLocationActivity extends BaseActivity implements HistroyLocationAdapter.OnLocationSelectedListener {

    private DeviceInfo deviceInfo;
    private MapView mapView;
    /**
     * The device's marker; it is removed before the marker is drawn at a newly chosen point.
     */
    private Overlay marker;
    private TrackPoint selectedPoint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_location);

        // The device must be in the extras; the adapter, the marker and sharing all read it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(getString(R.string.bundle_key_device));
        // Read once; the listener below captures it.
        boolean share = getIntent().getBooleanExtra("share", false);

        TitleBarView titleBar = findViewById(R.id.title_bar);
        if (share) {
            titleBar.setRightText(getString(R.string.share));
        }
        titleBar.setOnViewClick(new TitleBarView.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // Without the share extra, clicks on the right label are ignored.
                if (share) {
                    shareLocation();
                }
            }
        });

        mapView = findViewById(R.id.map);
        // The map view follows the activity only through the forwarded lifecycle calls: onCreate,
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(context, savedInstanceState);
        BaiduMapHelper.setupMap(context, mapView, false, false);

        RecyclerView rvLocation = findViewById(R.id.rv_location);
        rvLocation.setLayoutManager(new LinearLayoutManager(context));
        // The adapter reports the chosen point through onLocationSelected().
        rvLocation.setAdapter(new HistroyLocationAdapter(context, deviceInfo, this));
    }

    /**
     * Moves the device's marker to the point and centres the map on it.
     */
    @Override
    public void onLocationSelected(TrackPoint point) {
        selectedPoint = point;
        if (marker != null) {
            marker.remove();
        }
        // The helper takes strings; x goes in as latitude and y as longitude.
        String latitude = point.getX() + "";
        String longitude = point.getY() + "";
        int color = getResources().getColor(R.color.self_device_marker);
        // The marker bitmap is rebuilt from the device's type, colour and stored image on every
        // selection.
        Bitmap bitmap = BitmapUtils.getDeviceMarker(context, deviceInfo.getUse_type(), color, BitmapUtils.base64ToBitmap(deviceInfo.getFiles()));
        marker = BaiduMapHelper.addMarker(context, mapView, bitmap, latitude, longitude);
        BaiduMapHelper.animateTo(mapView, latitude, longitude);
    }

    /**
     * Nothing is shared until a point is chosen (the device may have no positions).
     */
    private void shareLocation() {
        if (selectedPoint == null) {
            return;
        }
        // A point with a name shows it straight before the address: "Park" and "Main St" give
        // "ParkMain St".
        String address = selectedPoint.getName() != null ? selectedPoint.getName() + selectedPoint.getAddress() : selectedPoint.getAddress();
        String text = getString(R.string.share_location, deviceInfo.getDevice_name(), selectedPoint.getDate(), selectedPoint.getTime(), address);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the app that receives the text.
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the shared LocationTracker when this screen is destroyed.
        LocationTracker.getInstance().stop();
        mapView.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mapView.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }
}
