package com.zenlevex.ftfinder.contract;

import android.graphics.Bitmap;

public interface DeviceSetupContract {
    /**
     * showTip takes a string resource id; showButton controls whether the tip offers a button.
     */
    public interface DeviceSetupView extends BaseContract.BaseView {
        public void showDeviceUrl(String url);
        public void showTip(int rid, boolean showButton);
    }

    public interface DeviceSetupPresenter extends BaseContract.BasePresenter {
        public void setImagePath(String path);
        /**
         * Bluetooth must be enabled before a device is submitted; each field is validated first.
         */
        public void submitDevice(String deviceName, String wxid, boolean isAgree, Bitmap bitmap);
        public void openWebPage();
        public void loadDeviceInfo();
        public void disconnectDevice();
        public void pickDeviceImage();
    }
}
