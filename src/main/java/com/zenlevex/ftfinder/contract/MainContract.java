/*
 * Declares the main screen's contract: the view shows an avatar, an empty layout or the device
 * list, a signed-in or signed-out state, and ends a refresh; the presenter checks for updates,
 * handles device clicks and unregisters its receiver.
 */
package com.zenlevex.ftfinder.contract;

import android.graphics.Bitmap;

public interface MainContract {
    /**
     * Screen contract for the device list: avatar, empty layout, signed-in state and refresh.
     */
    public interface MainView extends BaseContract.BaseView {
        public void showAvatar(Bitmap avatar);
        public void showEmptyLayout(boolean empty);
        public void showSignedInState();
        public void showDeviceList();

        public void finishRefresh();
        public void showSignedOutState();
    }

    public interface MainPresenter extends BaseContract.BasePresenter {
        public void checkUpdate();
        public void onDeviceClick();
        public void unregisterReceiver();
    }
}
