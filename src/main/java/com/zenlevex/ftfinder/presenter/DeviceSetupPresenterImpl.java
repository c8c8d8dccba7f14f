/*
 * Registers a Bluetooth device to the user's account. submitDevice validates the form, may push
 * the WeChat id to the profile, enables Bluetooth and stores the name, id and image, then
 * connectDevice asks ConnectionManager to connect. A registered device's sn becomes deviceAddress,
 * requestLocation waits for a location fix, and uploadWithLocation binds the device on the server.
 * On success the connection is released, DeviceConnector monitoring restarts and the activity
 * finishes. The Context must be an Activity, and attachView must run before any callback that
 * touches the view.
 */
package com.zenlevex.ftfinder.presenter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.baidu.location.BDLocation;
import com.zenlevex.bluetooth.ResultCode;
import com.zenlevex.bluetooth.api.BleCallbacks;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.contract.BaseContract;
import com.zenlevex.ftfinder.contract.DeviceSetupContract;
import com.zenlevex.ftfinder.device.DeviceConnector;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.activity.SelectDeviceImgActivity;
import com.zenlevex.ftfinder.ui.activity.WebActivity;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.util.Md5Util;
import com.zenlevex.ftfinder.util.ToastUtils;

public class DeviceSetupPresenterImpl implements DeviceSetupContract.DeviceSetupPresenter {
    private Context context;
    private Bitmap deviceImage;
    private String deviceName;
    private String wxId;
    /**
     * Stays empty until setUseType is called; submitDevice refuses to submit while it is empty.
     */
    private String useType = "";
    private DeviceSetupContract.DeviceSetupView view;
    /**
     * Cleared once the server returns a WeChat id, which skips the user update on submit.
     */
    private boolean needsWxId = true;
    /**
     * Receives the sn of a registered device from the connect callback; while it is empty,
     * requestLocation stops with a disconnect tip.
     */
    private String deviceAddress = "";

    /**
     * On failure data[0] carries the message to toast; an empty or null id at index 6 leaves
     * needsWxId true, so submit still updates the user.
     */
    private void handleUserInfo(int result, String[] data) {
        if (result != 0) {
            ToastUtils.showToast(context, data[0]);
            return;
        }

        // A success reply shorter than seven entries carries no WeChat id and is ignored.
        if (data.length < 7) {
            return;
        }

        String wxId = data[6];
        if (wxId != null && !wxId.equals("")) {
            needsWxId = false;
            view.showWxId(wxId);
        }
    }

    private void handleWebUrl(Intent intent, int result, String[] data) {
        if (result != 0) {
            return;
        }

        // The URL is cached in the shared AppPaths field, so later openWebPage calls skip the
        // request; an empty URL opens nothing and a failed request is silent.
        AppPaths.serviceTermsUrl = data[0];
        if (AppPaths.serviceTermsUrl.equals("")) {
            return;
        }
        intent.putExtra(WebActivity.EXTRA_URL, AppPaths.serviceTermsUrl);
        context.startActivity(intent);
    }

    /**
     * A fix that is neither GPS nor network still binds the device, but with an empty address and
     * the fallback coordinate strings below; a GPS fix instead supplies its formatted address and
     * its doubles converted with "" + value.
     */
    private void uploadWithLocation(BDLocation bdLocation) {
        String address = "";
        String lng = "116.3972282409668";
        String lat = "39.90960456049752";

        if (bdLocation.getLocType() != BDLocation.TypeGpsLocation
                && bdLocation.getLocType() != BDLocation.TypeNetWorkLocation) {
            ToastUtils.showToast(context, context.getString(R.string.err_get_location));
        } else {
            address = LocationTracker.formatAddress(bdLocation);
            lng = "" + bdLocation.getLongitude();
            lat = "" + bdLocation.getLatitude();
        }

        // Arguments in order: sn, device name, phone device id, MD5 of the sn, WeChat id, Base64
        // image, "1", useType, two false flags, longitude, latitude, address.
        FinderApi.getInstance(context).bindDevice(deviceAddress,
                deviceName,
                DeviceIdUtils.getDeviceId(context),
                Md5Util.md5(deviceAddress),
                wxId,
                BitmapUtils.bitmapToBase64(deviceImage),
                "1",
                useType,
                false,
                false,
                lng,
                lat,
                address,
                (result, data) -> {
                    this.handleSubmitResult(result, data);
                });
    }

    /**
     * On success the presenter's connection is released before DeviceConnector resumes monitoring,
     * then the Activity closes; on failure data[0] is toasted.
     */
    private void handleSubmitResult(int result, String[] data) {
        if (result == 0) {
            ConnectionManager.getInstance(context).release();
            DeviceConnector.getInstance().startMonitoring();
            ((Activity) context).finish();
        } else {
            ToastUtils.showToast(context, data[0]);
        }
    }

    private void handleUpdateUserResult(int result, String[] data) {
        if (result != 0) {
            ToastUtils.showToast(context, data[0]);
        }
    }

    /**
     * Drops DeviceConnector's connections and scan state before ConnectionManager runs command 0;
     * handleSubmitResult and disconnectDevice restart that monitoring afterwards.
     */
    private void connectDevice() {
        DeviceConnector.getInstance().disconnectAll();
        DeviceConnector.getInstance().resetScan();

        ResultCode code = ConnectionManager.getInstance(context).executeCommand(0, new BleCallbacks.ConnectCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onConnectResult(BluetoothDevice bluetoothDevice, String sn, boolean registered) {
                // Results without a device or a device name are ignored, leaving the power-on tip
                // shown.
                if (bluetoothDevice == null || bluetoothDevice.getName() == null) {
                    return;
                }
                // A registered device proceeds to the location and bind step; an unregistered one
                // shows the click tip with its image instead of the progress bar.
                if (registered) {
                    deviceAddress = sn;
                    requestLocation();
                } else {
                    view.showTip(R.string.device_click_tip, true);
                }
            }
        });

        // Only a failure to start the command is reported here, as the ResultCode's string;
        // connection outcomes arrive through the callback.
        if (code != ResultCode.FT_SUCCESS) {
            ToastUtils.showToast(context, code.toString());
        }

    }

    private void requestLocation() {
        if (deviceAddress.equals("")) {
            ToastUtils.showToast(context, context.getString(R.string.disconnect_tip));
            return;
        }
        // The location arrives asynchronously, and uploadWithLocation reads the name, id and image
        // fields stored by submitDevice.
        LocationTracker.getInstance().addCallback((info) -> {
            this.uploadWithLocation(info);
        });
    }


    public DeviceSetupPresenterImpl(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void attachView(BaseContract.BaseView view) {
        this.view = (DeviceSetupContract.DeviceSetupView) view;
    }

    @Override
    public void setUseType(String useType) {
        this.useType = useType;
    }

    @Override
    public void submitDevice(String deviceName, String wxid, boolean isAgree, Bitmap bitmap) {
        // Checks run in order (image type, name, WeChat id, agreement) and the first failure
        // toasts and stops; deviceName and wxid must be non-null because equals is called on them.
        if (this.useType.equals("")) {
            ToastUtils.showToast(context, context.getString(R.string.set_device_img));
            return;
        } else if (deviceName.equals("")) {
            ToastUtils.showToast(context, context.getString(R.string.input_device_name_tip));
            return;
        } else if (wxid.equals("")) {
            ToastUtils.showToast(context, context.getString(R.string.input_wx_hint));
            return;
        } else if (!isAgree) {
            ToastUtils.showToast(context, context.getString(R.string.read_protocol_tip));
            return;
        }

        // The profile update is sent before the Bluetooth check, so it happens even if submission
        // stops there; only an error reply is shown.
        if (needsWxId) {
            FinderApi.getInstance(context).updateUser("",
                    null,
                    null,
                    null,
                    null,
                    null,
                    wxid,
                    (result, data) -> {
                        this.handleUpdateUserResult(result, data);

                    });
        }

        // If enable() returns false nothing is stored and no connection is attempted.
        if (!BluetoothAdapter.getDefaultAdapter().enable()) {
            ToastUtils.showToast(context, context.getString(R.string.open_bluetooth_tip));
            return;
        }

        deviceImage = bitmap;
        this.deviceName = deviceName;
        this.wxId = wxid;

        // Passing false keeps the progress bar rather than an image while the device is powered on
        // and connected.
        view.showTip(R.string.device_poweron_tip, false);
        connectDevice();
    }

    @Override
    public void openWebPage() {
        Intent intent = new Intent(context, WebActivity.class);
        // With no cached URL the server is asked first and handleWebUrl opens the page.
        if (AppPaths.serviceTermsUrl.equals("")) {
            FinderApi.getInstance(context).getServiceTerms((result, data) -> {
                this.handleWebUrl(intent, result, data);
            });
        } else {
            intent.putExtra(WebActivity.EXTRA_URL, AppPaths.serviceTermsUrl);
            context.startActivity(intent);
        }
    }

    @Override
    public void loadUserInfo() {
        FinderApi.getInstance(context).getUserInfo((result, data) -> {
            this.handleUserInfo(result, data);
        });
    }

    @Override
    public void disconnectDevice() {
        // Same release and monitoring restart as a successful submit, without closing the
        // Activity.
        ConnectionManager.getInstance(context).release();
        DeviceConnector.getInstance().startMonitoring();
    }

    @Override
    public void pickDeviceImage() {
        Intent intent = new Intent(context, SelectDeviceImgActivity.class);
        ((Activity) context).startActivityForResult(intent, 2);
    }
}
