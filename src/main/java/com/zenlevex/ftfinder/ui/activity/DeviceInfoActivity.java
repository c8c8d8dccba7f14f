/*
 * Shows the details of one device and lets the user change its picture and type, its wx id or its
 * lost status, or unbind it. Picture and wx-id edits both go through submitInfo, which re-sends
 * the whole binding to FinderApi.bindDevice. The imgUpdate flag tells submitInfo and
 * onUpdateResult which of those two edits is in flight. Every successful edit is written to
 * DeviceCache and set as a RESULT_OK carrying the updated DeviceInfo, which DeviceCenterActivity
 * reads back. Unbinding removes the cached device, sends sendCode3 to it and returns to
 * MainActivity.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.view.LoadingDialog;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.Md5Util;
import com.zenlevex.ftfinder.util.ToastUtils;

public class DeviceInfoActivity extends BaseActivity {


    @BindView(R.id.iv_device_img)
    ImageView ivDevice;
    @BindView(R.id.tv_activiting_time)
    TextView tvActivtingTime;
    @BindView(R.id.tv_device_sn)
    TextView tvDeviceSn;
    @BindView(R.id.layout_set_device_img)
    LinearLayout layoutDeviceImg;
    @BindView(R.id.btn_loss)
    Button btnLoss;
    @BindView(R.id.tv_img)
    TextView tvImg;
    @BindView(R.id.tv_wx)
    TextView tvWx;
    @BindView(R.id.tv_wx_title)
    TextView tvWxTitle;
    @BindView(R.id.line_wx)
    View lineWx;

    private DeviceInfo deviceInfo;
    /**
     * True while a picture change is being submitted, false for a wx-id change. It decides which
     * wx id submitInfo sends and which fields onUpdateResult stores.
     */
    private boolean imgUpdate;
    /**
     * New wx id returned by the edit screen, held until the server accepts it.
     */
    private String tempWxid;
    /**
     * Created in initDeviceView. onUpdateResult dismisses it on every reply, so it must exist
     * before any submit.
     */
    LoadingDialog loadingDialog;


    @OnClick(R.id.btn_del_device)
    public void delDevice() {
        // A connected device or a "手機"-type device is unbound at once; an unconnected tag first
        // asks for confirmation with the del_tip message.
        if (ConnectionManager.getInstance(context).isConnected(deviceInfo.getSn()) || deviceInfo.getUse_type().equals("手机")) {
            unbindDevice();
        } else {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setMessage(context.getString(R.string.del_tip))
                    .setPositiveButton(context.getString(R.string.ok), (dialogInterface, which) -> unbindDevice())
                    .setNegativeButton(context.getString(R.string.cancel), null).create();

            BitmapUtils.showDialogCentered(context, dialog);
        }
    }

    /**
     * On success the cached entry is removed and sendCode3 goes to the device.
     * FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity, and finish
     * closes this one.
     */
    private void onUnbindResult(int errorCode, String[] message) {

        if (errorCode != 0) {
            ToastUtils.showToast(context, message[0]);
        } else {
            DeviceCache.getInstance().removeDevice(context, deviceInfo.getSn());
            ConnectionManager.getInstance(context).sendCode3(deviceInfo.getSn());
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();

        }
    }

    @OnClick(R.id.btn_loss)
    void loss() {

        // Toggles the status. "1" means currently lost, so the request asks for the opposite; for
        // example, status "1" sends loss=false.
        final boolean loss = !deviceInfo.getDevice_status().equals("1");
        // Disabled until the reply arrives, so a second tap cannot send a conflicting request.
        // onLossStatusResult re-enables it on both outcomes.
        btnLoss.setClickable(false);
        FinderApi.getInstance(context).updateDeviceStatus(deviceInfo.getSn(), loss, (i, s) -> onLossStatusResult(loss, i, s));

    }

    @OnClick(R.id.tv_wx)
    void modifyWxid() {

        Intent intent = new Intent(this, UserinfoEditActivity.class);
        intent.putExtra("user_title", getString(R.string.wx_id));
        intent.putExtra("user_data", tvWx.getText().toString());
        intent.putExtra("edit_hint", getString(R.string.wxid_edit_hint));
        // Request code 4 routes the reply to the wx-id branch of onActivityResult.
        startActivityForResult(intent, 4);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A child that returns no data skips both branches.
        if (data == null)
            return;
        String bitmapData;
        String deviceType;
        switch (requestCode) {
            case 2:
                // The picture flow needs write permission; without it only a toast is shown and
                // nothing is submitted.
                if (context.getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, context.getPackageName()) == PackageManager.PERMISSION_DENIED) {
                    ToastUtils.showToast(context, getString(R.string.permission_write_tip));
                    return;
                }


                // Set before either picture path, so submitInfo keeps the device's current wx id.
                imgUpdate = true;
                deviceType = data.getStringExtra("type");
                // A custom picture is decoded, cropped to a square and base64-encoded for upload.
                // A separately sampled copy, sized to the image view, is shown as a circle.
                if (deviceType.equals("自定义")) {
                    String imgPath = data.getStringExtra("img_path");

                    if (!TextUtils.isEmpty(imgPath)) {
                        if(loadingDialog!=null)
                            loadingDialog.showWithMessage(getString(R.string.device_image_uploading));
                        // This copy is needed because deviceType is assigned in both switch
                        // branches, so it is not effectively final and cannot be captured by the
                        // lambda.
                        final String type = deviceType;
                        // Decode and encode the picture off the UI thread
                        new Thread(() -> {
                            Bitmap bitmap = BitmapUtils.decodeBitmapRotated(imgPath);
                            Bitmap square = BitmapUtils.cropToSquare(bitmap);
                            String files = BitmapUtils.bitmapToBase64(square);
                            Bitmap circleBitmap = BitmapUtils.decodeSampledBitmap(imgPath,ivDevice.getWidth(),ivDevice.getHeight());
                            runOnUiThread(() -> {
                                        ivDevice.setImageBitmap(BitmapUtils.toCircleBitmap(circleBitmap));
                                        submitInfo(type, files);
                                    }
                            );
                        }).start();

                    }
                    // A custom picture is submitted from the thread's UI callback, so the shared
                    // code below is skipped, including when no path came back.
                    return;
                }
                // A built-in type uploads its generated icon, so the server receives the same
                // base64 form as for a custom picture.
                Bitmap idBitmap = BitmapUtils.getDeviceIcon(context, deviceType, true, null);
                ivDevice.setImageBitmap(idBitmap);
                bitmapData = BitmapUtils.bitmapToBase64(idBitmap);
                submitInfo(deviceType, bitmapData);
                break;

            case 4:
                // The wx-id branch re-sends the current type and picture unchanged.
                bitmapData = deviceInfo.getFiles();
                deviceType = deviceInfo.getUse_type();
                imgUpdate = false;
                // Null if the edit screen set no new_data; onUpdateResult then leaves the shown id
                // unchanged.
                tempWxid = data.getStringExtra("new_data");

                submitInfo(deviceType, bitmapData);
        }
    }

    /**
     * Re-sends the full binding. The device key is the MD5 of the sn, so the same sn always yields
     * the same key. type "1" and isPush false are fixed, and online reflects the current Bluetooth
     * connection.
     */
    private void submitInfo(String deviceType, String bitmapData) {
        String deviceName = deviceInfo.getDevice_name();
        String sn = deviceInfo.getSn();
        String wxid = imgUpdate ? deviceInfo.getWeixin_id() : tempWxid;
        String imei = deviceInfo.getImei();
        String deviceKey = Md5Util.md5(sn);
        String type = "1";
        boolean isPush = false;
        boolean online = ConnectionManager.getInstance(context).isConnected(sn);
        FinderApi.getInstance(context).bindDevice(sn, deviceName, imei, deviceKey, wxid, bitmapData, type, deviceType, isPush, online, null, null, null, (i, s) -> onUpdateResult(deviceType, bitmapData, i, s));
    }

    private void onUpdateResult(String deviceType, String bitmapData, int errorCode, String[] message) {
        // Dismissed before the error check, so a failure also clears it.
        loadingDialog.dismiss();
        if (errorCode != 0) {
            ToastUtils.showToast(context, message[0]);
            return;
        } else {
            // Only the edit that was sent is applied locally. The failure branch returns before
            // the cache and the result are touched.
            if (imgUpdate) {
                deviceInfo.setUse_type(deviceType);
                deviceInfo.setFiles(bitmapData);
            } else {
                if (tempWxid != null) {
                    tvWx.setText(tempWxid);
                    deviceInfo.setWeixin_id(tempWxid);
                }
            }
        }
        // The activity is not finished here, so a later successful edit replaces this result with
        // a newer copy.
        DeviceCache.getInstance().updateDevice(context, deviceInfo);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DeviceCenterActivity.requestDataDeviceInfo, deviceInfo);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
    }

    private void onLossStatusResult(final boolean lossStatus, int errorCode, String[] message) {

        if (errorCode != 0) {
            btnLoss.setClickable(true);
            ToastUtils.showToast(context, message[0]);
        } else {
            ToastUtils.showToast(context, lossStatus ? getString(R.string.loss_tip) : getString(R.string.cancel_loss_tip));
            btnLoss.setText(lossStatus ? getString(R.string.cancel_loss) : getString(R.string.loss));

            // The local status follows the request. For example, lossStatus true stores "1", and
            // the next tap turns that into a false request.
            deviceInfo.setDevice_status(lossStatus ? "1" : "0");
            DeviceCache.getInstance().updateDevice(context, deviceInfo);
            Bundle bundle = new Bundle();
            bundle.putSerializable(DeviceCenterActivity.requestDataDeviceInfo, deviceInfo);
            Intent intent = new Intent();
            intent.putExtras(bundle);
            setResult(Activity.RESULT_OK, intent);
            btnLoss.setClickable(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        ButterKnife.bind(this);
        initDeviceView();
    }

    @OnClick(R.id.layout_set_device_img)
    public void setDeviceImg() {

        // The result returns to onActivityResult with code 2.
        Intent intent = new Intent(context, SelectDeviceImgActivity.class);
        startActivityForResult(intent, 2);
    }

    private void initDeviceView() {
        loadingDialog = new LoadingDialog(context);
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra(getString(R.string.bundle_key_device));
        // A custom device shows its own base64 picture cut to a circle; any other type shows the
        // built-in icon for that type.
        Bitmap bitmap = deviceInfo.getUse_type().equals("自定义") ? BitmapUtils.toCircleBitmap(BitmapUtils.base64ToBitmap(deviceInfo.getFiles())) : BitmapUtils.getDeviceIcon(context, deviceInfo.getUse_type(), true, null);
        if (deviceInfo.getUse_type().equals("手机")) {
            // ButterKnife.bind has already attached this listener in onCreate, so clearing it here
            // leaves the picture row of a "手机" device inert.
            layoutDeviceImg.setOnClickListener(null);
            tvImg.setVisibility(View.GONE);
            tvWx.setVisibility(View.GONE);
            tvWxTitle.setVisibility(View.GONE);
            lineWx.setVisibility(View.GONE);
        }
        if (deviceInfo.getDevice_status().equals("1"))
            btnLoss.setText(getString(R.string.cancel_loss));
        ivDevice.setImageBitmap(bitmap);
        tvActivtingTime.setText(deviceInfo.getBind_time());
        tvDeviceSn.setText(deviceInfo.getSn());
        tvWx.setText(deviceInfo.getWeixin_id());
    }

    private void unbindDevice() {

        FinderApi.getInstance(context).unbindDevice(deviceInfo.getSn(), deviceInfo.getDevice_name(), (i, s) -> onUnbindResult(i, s));

    }
}
