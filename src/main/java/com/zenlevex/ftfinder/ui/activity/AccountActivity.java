/*
 * Shows and edits the signed-in user's profile: avatar, nickname and WeChat id. It also handles
 * logging out. onCreate draws the cached session values, then fetches the profile from the server,
 * which overwrites the session and redraws it. Edits return through onActivityResult: request 3 is
 * the name, 4 the WeChat id and 2 a gallery image. Text edits call updateProfile at once. An image
 * is decoded on a worker thread, and updateProfile runs afterwards on the UI thread. A successful
 * save copies non-empty values into UserSession.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.bean.UserSession;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.view.LoadingDialog;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceBindingUtils;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.util.MediaFileUtils;
import com.zenlevex.ftfinder.util.ToastUtils;

import java.util.List;

public class AccountActivity extends BaseActivity {
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_wx)
    TextView tvWx;

    private LoadingDialog loadingDialog;

    /**
     * These are the pending edits sent by updateProfile. They stay set after a save, so every
     * later save sends them again.
     */
    private String newName;
    private String newWx;
    private String avatarBase64;
    /**
     * The session object is changed in place by handleProfileResult and saveProfile, and
     * refreshProfile reads from it.
     */
    private UserSession userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        ButterKnife.bind(this);

        userInfo = UserManager.getInstance().getUserSession();
        initLoadingDialog();
        requestProfile();
    }

    /**
     * unbindPhone must run before clearDevices, because it checks the cache for this phone. Device
     * disconnects happen before the ConnectionManager release.
     */
    @OnClick(R.id.btn_quit)
    public void accountQuit() {
        unbindPhone();
        disconnectDevices();
        DeviceCache.getInstance().clearDevices();
        ConnectionManager.getInstance(context).release();
        DeviceBindingUtils.clearBinding(context);
        ToastUtils.showToast(context, getString(R.string.quit_success_tip));
        finish();
    }

    @OnClick(R.id.layout_avatar)
    void changeAvatar() {
        Intent picIntent = new Intent(Intent.ACTION_PICK, null);
        picIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 makes onActivityResult treat the result as an image pick.
        startActivityForResult(picIntent, 2);
    }

    @OnClick(R.id.layout_name)
    void editName() {
        // Request codes 3 and 4 choose which label and field receive the "new_data" result.
        startEditActivity(3, getString(R.string.nickname), tvName.getText().toString(),
                getString(R.string.nickname_edit_hint));
    }

    @OnClick(R.id.layout_wx)
    void editWx() {
        startEditActivity(4, getString(R.string.wx_id), tvWx.getText().toString(),
                getString(R.string.wxid_edit_hint));
    }

    private void startEditActivity(int request, String title, String userdata, String hint) {
        Intent intent = new Intent(this, UserinfoEditActivity.class);
        intent.putExtra("user_title", title);
        intent.putExtra("user_data", userdata);
        intent.putExtra("edit_hint", hint);
        startActivityForResult(intent, request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled edit or pick with no result Intent stops here, and nothing is saved.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 3:
                newName = data.getStringExtra("new_data");
                // If the extra is null, the label stays as it was, but updateProfile is still
                // called below.
                if(newName != null) {
                    tvName.setText(newName);
                }
                break;
            case 4:
                newWx = data.getStringExtra("new_data");
                if(newWx != null) {
                    tvWx.setText(newWx);
                }

                break;
            // The image case returns without calling updateProfile here. That call comes later
            // from showAvatar.
            case 2:
                PackageManager packageManager = context.getPackageManager();
                boolean isGranted = (packageManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

                // If write storage permission is missing, a toast is shown and nothing is
                // uploaded.
                if (!isGranted) {
                    ToastUtils.showToast(context, getString(R.string.permission_write_tip));
                    return;
                }

                String path = MediaFileUtils.getPathFromUri(this, data.getData());
                // An empty path ends the flow without showing the dialog or starting the worker.
                if (!TextUtils.isEmpty(path)) {
                    if (loadingDialog != null) {
                        loadingDialog.showWithMessage(getString(R.string.avatar_uploading));
                    }

                    new Thread(() -> processAvatar(path)).start();
                }

                return;
        }

        updateProfile();
    }

    private void updateProfile() {
        // Sends avatarBase64, newName and newWx, with null for the three arguments between them.
        FinderApi.getInstance(context).updateUser("2", avatarBase64, newName, null, null, null, newWx,
                (code, data) -> saveProfile(code, data));
    }

    /**
     * The loading dialog is only shown on the avatar path, so the avatar success toast appears
     * only when that dialog is showing. Null or empty values leave the session unchanged.
     */
    private void saveProfile(int code, String[] data) {

        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
            loadingDialog.dismiss();
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            ToastUtils.showToast(context, getString(R.string.modify_avatar_success));

        }
        if (avatarBase64 != null && !avatarBase64.equals("")) {
            // refreshProfile reads the avatar, user name and WeChat id back from the session.
            userInfo.setAvatar(avatarBase64);
        }

        if (newName != null && !newName.equals("")) {
            userInfo.setUserName(newName);
        }

        if (newWx != null && !newWx.equals("")) {
            userInfo.setWxId(newWx);
        }
    }

    private void initLoadingDialog() {
        // The cached session is drawn right away, before the server reply arrives.
        loadingDialog = new LoadingDialog(context);
        refreshProfile();
    }

    private void refreshProfile() {

        //avatar
        String avatar = userInfo.getAvatar();
        // The literal "null" counts as missing, as do null and empty. If the circle conversion
        // yields null, the default avatar resource is shown instead.
        if (avatar != null && !avatar.equals("") && !avatar.equals("null")) {
            Bitmap bitmap = BitmapUtils.base64ToBitmap(avatar);
            bitmap = BitmapUtils.toCircleBitmap(bitmap);
            if (bitmap == null) {
                bitmap = BitmapUtils.getBitmapFromResource(context, R.mipmap.default_avatar);
            }
            ivAvatar.setImageBitmap(bitmap);
        }

        //account
        String account = userInfo.getUserName();
        // With no user name, the label is the user string plus the last 6 characters of the uid.
        // For example, uid "1234567890" gives "567890". A uid shorter than 6 characters is used
        // whole.
        if (account == null || account.equals("") || account.equals("null")) {
            String uid = userInfo.getUid(context);
            if (uid.length() >= 6) {
                uid = uid.substring(uid.length() - 6);
            }
            account = getString(R.string.user) + uid;
            tvName.setText(account);
        } else {
            tvName.setText(account);
        }

        //wx
        String wx = userInfo.getWxId();
        // An empty WeChat id leaves the label as the layout set it.
        if (wx != null && !wx.equals("")) {
            tvWx.setText(wx);
        }
    }

    private void requestProfile() {
        FinderApi.getInstance(this).getUserInfo((code, data) -> handleProfileResult(code, data));
    }

    private void handleProfileResult(int code, String[] data) {
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
            return;
        }

        // Fields map by position: 0 avatar (Base64), 1 user name, 2 mobile, 3 sex, 4 area,
        // 5 signature, 6 WeChat id.
        userInfo.setAvatar(data[0]);
        userInfo.setUserName(data[1]);
        userInfo.setMobile(data[2]);
        userInfo.setSex(data[3]);
        userInfo.setArea(data[4]);
        userInfo.setSignature(data[5]);
        userInfo.setWxId(data[6]);

        refreshProfile();
    }

    private void unbindPhone() {
        // The unbind request is only sent when this phone's device ID is among the cached devices.
        // It passes the Bluetooth adapter's name.
        if (!DeviceCache.getInstance().containsDevice(DeviceIdUtils.getDeviceId(context))) {
            return;
        }

        FinderApi.getInstance(context).unbindDevice(DeviceIdUtils.getDeviceId(context),
                BluetoothAdapter.getDefaultAdapter().getName(),
                (code, data) -> handleUnbindResult(code, data));
    }

    private void handleUnbindResult(int code, String[] data) {
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
        }
    }

    private void disconnectDevices() {
        List<DeviceInfo> deviceInfos = DeviceCache.getInstance().getDevices();
        // A null or empty list means there is nothing to disconnect.
        if (deviceInfos == null || deviceInfos.size() <= 0) {
            return;
        }

        for (DeviceInfo deviceInfo : deviceInfos) {
            if (ConnectionManager.getInstance(context).isConnected(deviceInfo.getSn())) {
                ConnectionManager.getInstance(context).disconnect(deviceInfo.getSn());
            }
        }
    }

    /**
     * Runs on a worker thread and decodes the image twice. The first decode is sampled to the
     * ImageView's size for display. The second is rotated and cropped to a square, then
     * Base64-encoded for upload.
     */
    private void processAvatar(String path) {

        Bitmap decodeBitmap = BitmapUtils.decodeSampledBitmap(path,
                ivAvatar.getWidth(), ivAvatar.getHeight());

        Bitmap bitmap = BitmapUtils.decodeBitmapRotated(path);
        bitmap = BitmapUtils.cropToSquare(bitmap);

        avatarBase64 = BitmapUtils.bitmapToBase64(bitmap);

        // View and network calls go back to the UI thread. avatarBase64 is already set at this
        // point, so updateProfile sends the new avatar.
        runOnUiThread(() -> showAvatar(decodeBitmap));
    }

    private void showAvatar(Bitmap bitmap) {

        bitmap = BitmapUtils.toCircleBitmap(bitmap);
        ivAvatar.setImageBitmap(bitmap);
        // The upload comes after the new avatar is shown.
        updateProfile();
    }
}
