package com.zenlevex.ftfinder.contract;

import android.graphics.Bitmap;

public interface DeviceSetupContract {
    /**
     * showTip takes a string resource id; showImage shows the tip's image in place of the progress bar.
     */
    public interface DeviceSetupView extends BaseContract.BaseView {
        public void showWxId(String wxId);
        public void showTip(int rid, boolean showImage);
    }

    public interface DeviceSetupPresenter extends BaseContract.BasePresenter {
        public void setUseType(String useType);
        /**
         * Bluetooth must be enabled before a device is submitted; each field is validated first.
         */
        public void submitDevice(String deviceName, String wxid, boolean isAgree, Bitmap bitmap);
        public void openWebPage();
        public void loadUserInfo();
        public void disconnectDevice();
        public void pickDeviceImage();
    }
}
