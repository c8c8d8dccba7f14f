/*
 * Screen where the user names a device, enters a wx id, accepts a protocol and chooses an icon
 * before adding the device. The actual work is delegated to a DeviceSetupPresenter. onCreate binds
 * the views, installs the character counters, creates and attaches the presenter, and asks it to
 * load user info. The icon choice is read in onActivityResult under request code 2 from a "type"
 * extra and, for "自定义", an "img_path" extra. A custom image is decoded on a worker thread, while a
 * fixed type is drawn at once. The chosen bitmap and the form fields go to presenter.submitDevice,
 * and presenter messages reach the user through showTip.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.contract.DeviceSetupContract;
import com.zenlevex.ftfinder.presenter.DeviceSetupPresenterImpl;
import com.zenlevex.ftfinder.ui.view.LoadingDialog;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.ToastUtils;

public class SetDeviceInfoActivity extends BaseActivity implements DeviceSetupContract.DeviceSetupView {

    // ================= Field =================
    @BindView(R.id.et_device_name)
    EditText etDeviceName;

    @BindView(R.id.tv_name_word_count)
    TextView tvNameWordCount;

    @BindView(R.id.et_input_wx)
    EditText etInputWx;

    @BindView(R.id.tv_wx_word_count)
    TextView tvWxWordCount;

    @BindView(R.id.cb_agree_protocol)
    CheckBox cbAgreeProtocol;

    @BindView(R.id.iv_device_img)
    ImageView ivDeviceImg;

    /**
     * Created in initTextWatchers, shown while a custom image decodes, and dismissed by
     * showDeviceImage.
     */
    LoadingDialog loadingDialog;

    /**
     * tipDialog, tipView and tipText are built by the first showTip and reused by later calls, so
     * later calls only change the text and the image/progress toggle.
     */
    Dialog tipDialog;
    View tipView;
    private TextView tipText;

    /**
     * Square bitmap submitted with the device, taken from a fixed icon or, for a custom image, set
     * by the worker thread in loadDeviceImage. It stays null until an icon is chosen.
     */
    private Bitmap deviceBitmap;
    /**
     * Default type until onActivityResult replaces it with the "type" extra.
     */
    private String deviceType = "钱包";

    private DeviceSetupContract.DeviceSetupPresenter presenter;

    // ================= Call Method =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_info);
        ButterKnife.bind(this);
        initTextWatchers();

        presenter = new DeviceSetupPresenterImpl(this);
        presenter.attachView(this);
        presenter.loadUserInfo();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here. The reference is cleared only in that case.
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
    }

    // Implement method --- DeviceSetupView
    @Override
    public void showTip(final int rid, boolean showImage) {
        // Showing a dialog on a finishing activity can fail on its window token, so tips that
        // arrive late are dropped.
        if (isFinishing()) {
            return;
        }
        if (tipDialog == null) {
            tipDialog = new Dialog(this);
            // Cancelling the tip asks the presenter to disconnect the device.
            tipDialog.setOnCancelListener(dialog -> onTipCancelled(dialog));
        }

        if (tipView == null) {
            tipView = View.inflate(this, R.layout.dialog_click_tip, null);
            tipDialog.setContentView(tipView);
        }

        // True shows the static image and false shows the progress spinner, so exactly one of the
        // two is visible.
        if (showImage) {
            tipView.findViewById(R.id.dialog_img).setVisibility(View.VISIBLE);
            tipView.findViewById(R.id.dialog_progress).setVisibility(View.GONE);
        } else {
            tipView.findViewById(R.id.dialog_img).setVisibility(View.GONE);
            tipView.findViewById(R.id.dialog_progress).setVisibility(View.VISIBLE);
        }

        if (tipText == null) {
            tipText = tipView.findViewById(R.id.tv_tip);
        }

        tipText.setText(getString(rid));

        // Bottom gravity, full width and a transparent background are applied only when the dialog
        // is about to appear. A tip already on screen just gets its new text.
        if (!tipDialog.isShowing()) {
            Window win = tipDialog.getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
            win.setBackgroundDrawableResource(R.color.transparent);
            tipDialog.show();
        }
    }

    @Override
    public void showWxId(String wxId) {
        etInputWx.setText(wxId);
    }

    // ================= Lister Method =================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        //相册选图结果处理
        if (requestCode == 2) {
            // The choice is applied only when write-external-storage is granted. Otherwise a toast
            // is shown and deviceType keeps its old value.
            if (PackageManager.PERMISSION_GRANTED ==
                    context.getPackageManager().checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            context.getPackageName())) {

                deviceType = data.getStringExtra("type");
                // The presenter gets the type before the bitmap is ready, even for a custom image
                // that is still decoding.
                presenter.setUseType(deviceType);
                if (deviceType.equals("自定义")) {
                    String imgPath = data.getStringExtra("img_path");
                    // An empty path leaves the shown icon and deviceBitmap unchanged, although
                    // deviceType is already "自定义".
                    if (!TextUtils.isEmpty(imgPath)) {
                        if (loadingDialog != null) {
                            loadingDialog.showWithMessage(getString(R.string.device_image_setting));
                        }

                        // Decoding runs off the UI thread, and loadDeviceImage posts the display
                        // step back with runOnUiThread.
                        new Thread(() -> loadDeviceImage(imgPath)).start();


                    }
                } else {
                    // For fixed types, the same bitmap is both displayed and submitted.
                    deviceBitmap = BitmapUtils.getDeviceIcon(context, deviceType, true, null);
                    ivDeviceImg.setImageBitmap(deviceBitmap);
                }

            } else {
                ToastUtils.showToast(context, getString(R.string.permission_write_tip));
            }
        }

    }

    /**
     * Reached through the tip dialog's cancel listener.
     */
    private void onTipCancelled(DialogInterface dialog) {
        presenter.disconnectDevice();
    }

    @OnClick(R.id.layout_set_device_img)
    public void setDeviceImg() {
        presenter.pickDeviceImage();
    }

    @OnClick(R.id.btn_add_device)
    public void setDeviceInfo() {
        // Passes the raw field text, the checkbox state and deviceBitmap, which is null if no icon
        // was chosen. This method checks none of them itself.
        presenter.submitDevice(
                etDeviceName.getText().toString(),
                etInputWx.getText().toString(),
                cbAgreeProtocol.isChecked(),
                deviceBitmap);
    }

    @OnClick(R.id.tv_agree_protocol)
    public void showAgreeProtocol() {
        presenter.openWebPage();
    }

    //==========================helper method==============================
    //在线程中加载设备头像图片，加载完成之后在UI线程中显示
    private void loadDeviceImage(String filePath) {

        //加载图片
        final Bitmap bm = BitmapUtils.decodeSampledBitmap(
                filePath, ivDeviceImg.getWidth(), ivDeviceImg.getHeight());

        // This is a second, separate decode. The view-sized bm above is only displayed, while this
        // rotated, square-cropped full decode becomes the submitted bitmap.
        deviceBitmap = BitmapUtils.cropToSquare(BitmapUtils.decodeBitmapRotated(filePath));

        // Views may only be touched on the UI thread, hence the post. bm is final so the lambda
        // can capture it.
        runOnUiThread(() -> showDeviceImage(bm));
    }

    //在UI线程中显示设备头像
    private void showDeviceImage(Bitmap bm) {
        // The preview is made circular. loadingDialog is always created in initTextWatchers during
        // onCreate, so dismiss here finds a dialog.
        ivDeviceImg.setImageBitmap(BitmapUtils.toCircleBitmap(bm));
        loadingDialog.dismiss();
    }

    private void initTextWatchers() {
        // The loading dialog is created here, so this method must run before any image can be
        // picked.
        loadingDialog = new LoadingDialog(context);

        etDeviceName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the current length over a fixed 10; for example, four typed characters
                // show "4/10". This code does not cap the input.
                tvNameWordCount.setText(
                        etDeviceName.getText().toString().length() + "/10");
            }
        });

        etInputWx.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The same counter for the wx id, with 20 as the label limit; for example,
                // "12/20".
                tvWxWordCount.setText(
                        etInputWx.getText().toString().length() + "/20");
            }
        });
    }
}
