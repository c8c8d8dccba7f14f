/*
 * Shows a map with a marker for each cached device that has a position, and builds the markers
 * again each time the fragment becomes visible. onCreateView binds the map view once and passes it
 * the saved state. The lifecycle overrides pass pause, resume, save and destroy on to the map
 * view, which it needs to manage its own resources. When the fragment is hidden, the shared
 * location tracker is stopped.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mapapi.map.MapView;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.util.BaiduMapHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;

import java.util.List;

public class LocationFragment extends LazyFragment {
    @BindView(R.id.map)
    MapView mapView;

    private void initMap() {
        BaiduMapHelper.setupMap(getActivity(), mapView, true, true);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            // The map is set up again on every visible report, before any marker is added.
            initMap();

            List<DeviceInfo> devices = DeviceCache.getInstance().getDevices();
            // With no cached list there is nothing to mark, so the map is left without device
            // markers.
            if (devices == null) {
                return;
            }
            // The colour is resolved once and used for every marker in the loop.
            int color = getResources().getColor(R.color.self_device_marker);
            // The loop bound is the cache's remote count, not devices.size(), so the list must
            // hold at least that many entries.
            for (int i = 0; i < DeviceCache.getInstance().getRemoteCount(); i++) {
                DeviceInfo device = devices.get(i);
                // Devices with status "1" or without a position get no marker; a null status
                // would throw here.
                if (device.getDevice_status().equals("1") || TextUtils.isEmpty(device.getLatitude())) {
                    continue;
                }

                // Each marker image is built from the device's use type, the shared colour and a
                // bitmap decoded from the base64 files field.
                Bitmap bitmap = BitmapUtils.getDeviceMarker(getActivity(), device.getUse_type(), color, BitmapUtils.base64ToBitmap(device.getFiles()));
                BaiduMapHelper.addMarker(getActivity(), mapView, bitmap, device.getLatitude(), device.getLongitude());
            }
        } else {
            LocationTracker.getInstance().stop();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_location, container, false);

            ButterKnife.bind(this, rootView);
            mapView.onCreate(getActivity(), savedInstanceState);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // mapView is bound in onCreateView, so these forwards rely on the view having been created
        // before pause or resume.
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mapView is null before the view exists, and then only the fragment's own state is saved.
        if (mapView != null) {
            mapView.onSaveInstanceState(outState);
        }
    }
}
