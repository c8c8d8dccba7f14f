/*
 * Presents the device list screen. checkUpdate fetches the app version: a forced newer version
 * shows a non-cancelable dialog, and every other case runs refreshDevice. refreshDevice switches
 * between a signed-out state and a signed-in state that shows the cached avatar, fetches user info
 * on a new thread and registers the device receiver. Each device update picks the empty layout or
 * the list by comparing two DeviceCache counts. The Context must be an Activity and attachView
 * must run before any callback.
 */
package com.zenlevex.ftfinder.presenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.UserSession;
import com.zenlevex.ftfinder.broadcast.DeviceUpdateReceiver;
import com.zenlevex.ftfinder.contract.BaseContract;
import com.zenlevex.ftfinder.contract.MainContract;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.activity.LoginActivity;
import com.zenlevex.ftfinder.ui.activity.SetDeviceInfoActivity;
import com.zenlevex.ftfinder.util.AppVersion;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceBindingUtils;
import com.zenlevex.ftfinder.util.ToastUtils;

public class MainPresenterImpl implements MainContract.MainPresenter {

    private Context context;
    private MainContract.MainView mainView;

    /**
     * Equal total and local counts mean the empty layout, e.g. 3 and 3 shows empty while 4 and 3
     * shows the list; the refresh indicator is finished either way.
     */
    DeviceUpdateReceiver deviceReceiver = new DeviceUpdateReceiver(new DeviceUpdateReceiver.OnDeviceUpdateListener() {
        @Override
        public void onDeviceUpdate() {
            if(DeviceCache.getInstance().getDeviceCount() == DeviceCache.getInstance().getLocalCount()) {
                mainView.showEmptyLayout(true);
            }else {
                mainView.showDeviceList();
            }
            mainView.finishRefresh();
        }
    });

    public MainPresenterImpl(Context ctx) {
        this.context = ctx;
    }

    /**
     * Ignores any nonzero result. On success infos must hold at least seven entries, in the order
     * avatar, user name, mobile, sex, area, signature, WeChat id.
     */
    private void saveUserInfo(int result, String[] infos){
        if (result != 0) {
            return;
        }
        // The image is decoded from the same entry that is stored as the avatar.
        Bitmap bmp = BitmapUtils.base64ToBitmap(infos[0]);
        mainView.showAvatar(bmp);

        // The setters act on the session object UserManager returns, so refreshDevice later reads
        // this avatar from it.
        UserSession userSession = UserManager.getInstance().getUserSession();
        userSession.setAvatar(infos[0]);
        userSession.setUserName(infos[1]);
        userSession.setMobile(infos[2]);
        userSession.setSex(infos[3]);
        userSession.setArea(infos[4]);
        userSession.setSignature(infos[5]);
        userSession.setWxId(infos[6]);
    }

    /**
     * A null or empty URL leaves no way to update, so the Activity finishes after a toast;
     * otherwise the URL opens through an ACTION_VIEW intent.
     */
    private void openUpdateUrl(String url, DialogInterface dialog, int which){
        if (url == null || url.equals("")) {
            ToastUtils.showToast(context,context.getString(R.string.app_will_quit_now));
            ((Activity)context).finish();
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            context.startActivity(intent);
        }
    }

    /**
     * infos holds version, forced flag and URL; only "1" counts as forced and null as not forced.
     * A failed reply or a non-forced or not-newer version falls through to refreshDevice; a forced
     * newer one shows the layout and the dialog and returns without refreshing.
     */
    private void handleVersionResult(int result, String[] infos) {
        if (result == 0) {
            String version = infos[0];
            boolean isForced = false;
            if (infos[1] != null) {
                isForced = infos[1].equals("1");
            }
            final String url = infos[2];
            if (AppVersion.isNewerVersion(context, version) && isForced) {

                if(DeviceCache.getInstance().getDeviceCount() == DeviceCache.getInstance().getLocalCount()) {
                    mainView.showEmptyLayout(true);
                }else{
                    mainView.showDeviceList();
                }

                AlertDialog alertDialog = new AlertDialog.Builder(context)
                        .setMessage(context.getString(R.string.update_version_tip))
                        .setPositiveButton(context.getString(R.string.ok_1), (dialog, which) -> openUpdateUrl(url, dialog, which))
                        .create();
                // Not cancelable, so the only exit is OK, which either opens the update URL or
                // quits.
                alertDialog.setCancelable(false);
                BitmapUtils.showDialogCentered(context, alertDialog);
                return;
            }
        }

        refreshDevice();
    }

    private void requestUserInfo() {
        FinderApi.getInstance(context).getUserInfo( (result,infos)->{this.saveUserInfo(result, infos);});
    }

    @Override
    public void checkUpdate() {
        FinderApi.getInstance(context).getAppVersion( (result,infos)->{this.handleVersionResult(result,infos);});
    }

    @Override
    public void attachView(BaseContract.BaseView view) {
        this.mainView = (MainContract.MainView) view;
    }

    /**
     * Also used by onDeviceClick when no device binding exists.
     */
    public void startLogin(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onDeviceClick() {
        // A bound account goes to the device info screen; otherwise the user is sent to login.
        if (DeviceBindingUtils.isBound(context)) {
            Intent intent = new Intent(context, SetDeviceInfoActivity.class);
            context.startActivity(intent);
        } else {
            startLogin((Activity) context);
        }
    }

    @Override
    public void unregisterReceiver() {
        // refreshDevice calls this on every signed-out refresh, including when the receiver was
        // never registered.
        try{
            deviceReceiver.unregister(context);
        }catch(IllegalArgumentException ex) {
            // receiver was not registered
        }
    }

    public void refreshDevice() {
        if (DeviceBindingUtils.isBound(context)) {
            mainView.showSignedInState();

            // The cached avatar shows at once; requestUserInfo runs on a new thread and
            // saveUserInfo then shows the fetched avatar.
            Bitmap bitmap = BitmapUtils.base64ToBitmap(UserManager.getInstance().getUserSession().getAvatar());
            mainView.showAvatar(bitmap);
            new Thread(()->{this.requestUserInfo();}).start();
            registerDeviceReceiver();
        }else{
            mainView.finishRefresh();
            mainView.showSignedOutState();
            unregisterReceiver();
        }
    }

    public void registerDeviceReceiver() {
        // The binding is checked again, so a call made while unbound only ends the refresh.
        if(DeviceBindingUtils.isBound(context)) {
            deviceReceiver.register(context);

            // The "finder_add_device" broadcast is sent only after deviceReceiver has been
            // registered.
            Intent i = new Intent();
            i.setAction("finder_add_device");
            context.sendBroadcast(i);
        }else{
            mainView.finishRefresh();
        }
    }
}
