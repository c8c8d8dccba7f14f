package com.zenlevex.ftfinder.contract;

import android.graphics.Bitmap;

public interface MainContract {
    /**
     * Screen contract for the device list, with progress, connection state and an empty state.
     */
    public interface MainView extends BaseContract.BaseView {
        public void showAvatar(Bitmap avatar);
        public void showConnectState(boolean connected);
        public void showProgress();
        public void hideProgress();

        public void showEmptyState();
        public void resetState();
    }

    /**
     * unregisterReceiver must tolerate being called when nothing is registered.
     */
    public interface MainPresenter extends BaseContract.BasePresenter {
        public void checkUpdate();
        public void onDeviceClick();
        public void unregisterReceiver();
    }
}
