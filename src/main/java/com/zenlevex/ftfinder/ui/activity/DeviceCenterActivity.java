/*
 * Shows one bound device: its name, a cleaned-up address, a map marker, the battery level and a
 * call button that starts or stops a search. For the "手机" use type a search is a server message
 * sent through FinderApi. For any other device it is a Bluetooth code sent through
 * ConnectionManager, with a 30-second timeout posted on the handler. The isSearching flag is
 * shared by startSearch, stopSearch, the timeout, the single-click listener and onStop, and it
 * decides whether a tap starts or stops a search. Edits made on DeviceInfoActivity come back
 * through onActivityResult and redraw the battery state and the marker.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.MapView;
import com.bumptech.glide.Glide;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.broadcast.DeviceUpdateReceiver;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.view.BatteryView;
import com.zenlevex.ftfinder.util.BaiduMapHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.util.ToastUtils;

public class DeviceCenterActivity extends BaseActivity {

    /**
     * Read from the launching intent in bindDeviceInfo. Nearly every method dereferences it, so it
     * must be set before refreshPowerState, showDeviceOnMap or the receiver run.
     */
    private DeviceInfo deviceInfo;
    @BindView(R.id.tv_device_name)
    TextView tvDeviceName;
    @BindView(R.id.map)
    MapView mapView;
    @BindView(R.id.battery_view)
    BatteryView batteryView;
    @BindView(R.id.btn_call)
    Button btnCall;
    @BindView(R.id.iv_loading)
    ImageView ivLoading;
    @BindView(R.id.tv_location)
    TextView tvDeviceLocation;
    /**
     * Calls refreshPowerState on each device update broadcast. It is registered in onCreate only
     * after deviceInfo has been read.
     */
    DeviceUpdateReceiver deviceUpdateReceiver = new DeviceUpdateReceiver(this::refreshPowerState);
    /**
     * True from a started search until stopSearch. It blocks a second start code and makes
     * searchDevice choose between start and stop.
     */
    private boolean isSearching;
    private Handler handler;
    /**
     * Request code for DeviceInfoActivity, matched again in onActivityResult.
     */
    private int requestCodeDeviceInfo = 1;
    /**
     * Extra key under which DeviceInfoActivity returns the edited DeviceInfo.
     */
    public static String requestDataDeviceInfo = "request_data_device_info";


    /**
     * Callback of the server search message. A non-zero errorCode shows message[0] and leaves
     * isSearching false. Zero marks the search as started and swaps the button text for the
     * loading animation, posted with runOnUiThread so the callback may run on any thread.
     */
    private void onSearchResponse(int errorCode, String[] message) {

        if (errorCode != 0) {
            ToastUtils.showToast(context, message[0]);
        } else {
            isSearching = true;
            runOnUiThread(this::showLoadingUi);
        }

    }

    /**
     * Posts the change to the UI thread, so it can be called from any thread.
     */
    private void updateCallButtonAsync(boolean isConnected) {

        runOnUiThread(() -> setCallButtonState(isConnected));
    }

    private void setCallButtonState(boolean isConnected) {

        // Only the background reflects the state. The button stays clickable, and searchDevice
        // decides what a tap does.
        btnCall.setBackground(isConnected ? getDrawable(R.drawable.button_shape) : getDrawable(R.drawable.button_shape_disabled));
    }

    private void bindDeviceInfo() {

        // The launching intent must carry the DeviceInfo under bundle_key_device; every later
        // method relies on it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(getString(R.string.bundle_key_device));
        refreshPowerState();
        tvDeviceName.setText(deviceInfo.getDevice_name());
        String address = deviceInfo.getAddress();

        // Null, empty and the literal strings "null" and "(null)" all count as no address, so none
        // of them is shown as text.
        if (address == null || address.equals("") || address.equals("null") || address.equals("(null)")) {
            tvDeviceLocation.setText(context.getString(R.string.err_get_address));
        } else {
            // For a dashed address only the second segment is shown, e.g. "A-B-C" shows "B"; a
            // lone "A-" is shown whole.
            if (address.contains("-")) {
                // A leading dash, as in "-B", yields ["", "B"], so "B" is shown.
                String[] split = address.split("-");
                if (split.length > 1)
                    tvDeviceLocation.setText(split[1]);
                else
                    tvDeviceLocation.setText(address);
            } else {
                tvDeviceLocation.setText(address);
            }

        }

    }

    private void showDeviceOnMap() {
        // Runs before the early return, so the map is set up even when no marker can be placed.
        BaiduMapHelper.setupMap(context, mapView, false, false);
        // A device that has reported no position yet (the phone right after sign-in) gets no marker.
        if (TextUtils.isEmpty(deviceInfo.getLatitude())) {
            return;
        }
        BaiduMapHelper.animateTo(mapView, deviceInfo.getLatitude(), deviceInfo.getLongitude());
        int selfColor = getResources().getColor(R.color.self_device_marker);
        // The marker combines the icon for the use type, the self-device colour and the device's
        // own base64 picture from getFiles.
        Bitmap bitmap = BitmapUtils.getDeviceMarker(context, deviceInfo.getUse_type(), selfColor, BitmapUtils.base64ToBitmap(deviceInfo.getFiles()));
        BaiduMapHelper.addMarker(this, mapView, bitmap, deviceInfo.getLatitude(), deviceInfo.getLongitude());
    }


    /**
     * For the "手机" type the battery is hidden and the button state depends on whether the device
     * is this phone. For any other device both follow the Bluetooth connection. The power value is
     * set in every case, even while the battery view is hidden.
     */
    private void refreshPowerState() {

        if (deviceInfo.getUse_type().equals("手机")) {
            checkIsSelfDevice();
            batteryView.setVisibility(View.GONE);
        } else {
            if (ConnectionManager.getInstance(this).isConnected(deviceInfo.getSn())) {
                updateCallButtonAsync(true);
                batteryView.setVisibility(View.VISIBLE);
            } else {
                updateCallButtonAsync(false);
                batteryView.setVisibility(View.GONE);
            }
        }
        batteryView.setPower(deviceInfo.getPower());
    }

    private void startSearch() {

        // The phone branch only sends the request. isSearching and the loading UI are set in
        // onSearchResponse once the server accepts it.
        if (deviceInfo.getUse_type().equals("手机") && !isSearching) {
            FinderApi.getInstance(context).sendMessage(deviceInfo.getSn(), "", "1", (i, s) -> onSearchResponse(i, s));
        } else {
            String sn = deviceInfo.getSn();
            if (ConnectionManager.getInstance(context).isConnected(sn) && !isSearching) {
                // Set before the code is sent, so a quick second tap takes the stop path in
                // searchDevice.
                isSearching = true;
                // The start code goes out before the UI changes. stopSearch sends sendCode0 only
                // while the device is still connected.
                ConnectionManager.getInstance(context).sendCode2(sn);
                btnCall.setText("");
                ivLoading.setVisibility(View.VISIBLE);
                Glide.with(context).load(Uri.parse("file:///android_asset/loading.gif")).into(ivLoading);
                // Stop the search automatically if the device does not answer
                handler.postDelayed(timeoutRunnable, 30 * 1000);
            }
        }
    }

    private void checkIsSelfDevice() {

        // Compares the device IMEI with this phone's id. Another phone gets the enabled look; this
        // phone itself shows as disabled.
        if (!deviceInfo.getImei().equals(DeviceIdUtils.getDeviceId(context))) {
            updateCallButtonAsync(true);
        } else {
            updateCallButtonAsync(false);
        }

    }

    private void resetSearchUi() {
        btnCall.setText(getString(R.string.search_device));
        ivLoading.setVisibility(View.GONE);

    }


    private void showLoadingUi() {
        btnCall.setText("");
        ivLoading.setVisibility(View.VISIBLE);
        Glide.with(context).load(Uri.parse("file:///android_asset/loading.gif")).into(ivLoading);
    }

    /**
     * Public so that the single-click listener, the timeout and onAlarmStarted can end a search.
     * The "手机" branch ignores sn and only clears the flag. The Bluetooth branch returns early for
     * another device's sn; for example, a click from a different tag leaves this search running.
     * resetSearchUi runs whenever that early return is not taken, even if no search was active.
     */
    public void stopSearch(String sn) {
        if (deviceInfo.getUse_type().equals("手机") && isSearching) {
            isSearching = false;
        } else {
            if (!sn.equals(deviceInfo.getSn())) {
                return;
            }
            // A tag that went away during the search gets no stop command, but its search ends too.
            if (ConnectionManager.getInstance(context).isConnected(sn) && isSearching) {
                ConnectionManager.getInstance(context).sendCode0(sn);
            }
            isSearching = false;
            // Cancels the pending timeout, so it cannot stop a later search early.
            handler.removeCallbacks(timeoutRunnable);
        }
        runOnUiThread(this::resetSearchUi);
    }

    /**
     * Called by RingPlayer when a tag's double click rings the phone on this screen: the press has
     * found that tag, so its search ends as with a single click.
     */
    public void onAlarmStarted(String sn) {
        stopSearch(sn);
    }


    @OnClick(R.id.iv_help)
    public void gotoDeviceHelp() {

        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.iv_history_location)
    public void gotoDeviceLocation() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(context.getString(R.string.bundle_key_device), deviceInfo);
        Intent intent = new Intent(context, DeviceLocationActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("share", true);
        startActivity(intent);
    }

    @OnClick(R.id.iv_more)
    public void gotoDeviceMoreInfo() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(context.getString(R.string.bundle_key_device), deviceInfo);
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCodeDeviceInfo);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from DeviceInfoActivity carries the edited device. Only its type,
        // picture and status are copied, so the other fields of the local DeviceInfo stay as
        // loaded.
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCodeDeviceInfo) {
                // This local variable shadows the field; the copies below go into this.deviceInfo.
                DeviceInfo deviceInfo = (DeviceInfo) data.getSerializableExtra(requestDataDeviceInfo);
                this.deviceInfo.setUse_type(deviceInfo.getUse_type());
                this.deviceInfo.setFiles(deviceInfo.getFiles());
                this.deviceInfo.setDevice_status(deviceInfo.getDevice_status());
                refreshPowerState();
                showDeviceOnMap();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_center);
        ButterKnife.bind(this);
        // This call and the ones in onPause, onResume, onSaveInstanceState and onDestroy pass the
        // activity lifecycle on to the MapView.
        mapView.onCreate(context, savedInstanceState);
        // Created on the main thread, so timeoutRunnable also runs there.
        handler = new Handler();
        // Must precede showDeviceOnMap, the receiver registration and the listener, because all of
        // them read deviceInfo.
        bindDeviceInfo();
        showDeviceOnMap();
        deviceUpdateReceiver.register(context);
        ConnectionManager.getInstance(context).setSingleClickListener(this::stopSearch);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocationTracker.getInstance().stop();
        mapView.onDestroy();
        unregisterReceiver(deviceUpdateReceiver);
        // Cleared so that ConnectionManager no longer calls stopSearch on this activity after it
        // is destroyed.
        ConnectionManager.getInstance(context).setSingleClickListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();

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

        mapView.onSaveInstanceState(outState);
    }

    /**
     * Posted by startSearch with a 30-second delay and removed again in stopSearch.
     */
    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            stopSearch(deviceInfo.getSn());
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends any search, so no search outlives the visible activity.
        stopSearch(deviceInfo.getSn());
    }

    @OnClick(R.id.btn_call)
    public void searchDevice() {
        // A "手机" device can be searched regardless of Bluetooth. Any other device can be searched
        // only while it is connected; otherwise the tap shows a hint.
        if (deviceInfo.getUse_type().equals("手机") || ConnectionManager.getInstance(this).isConnected(deviceInfo.getSn())) {
            if (isSearching) {
                stopSearch(deviceInfo.getSn());
            } else {
                startSearch();
            }
        } else {
            // enable() asks for Bluetooth to be turned on and returns true when that request is
            // accepted. True selects the out-of-range tip; false selects the open-Bluetooth tip.
            ToastUtils.showToast(context, BluetoothAdapter.getDefaultAdapter().enable() ? getString(R.string.device_out_of_range_tip) : getString(R.string.open_bluetooth_tip));

        }
    }

}
