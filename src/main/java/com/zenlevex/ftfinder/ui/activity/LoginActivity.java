package com.zenlevex.ftfinder.ui.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.view.LoadingDialog;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.DeviceIdUtils;
import com.zenlevex.ftfinder.util.Md5Util;
import com.zenlevex.ftfinder.util.ToastUtils;

/**
 * Sign-in with the mobile number and either an SMS code (login type 1) or a password (type 2).
 * On success the uid and the binding are saved and this phone is bound on the server as a "手机"
 * device that receives pushes; a first sign-in goes on to SetUserInfoActivity.
 */
public class LoginActivity extends BaseActivity {

    private EditText etMobile;
    private EditText etSmsCode;
    private EditText etPassword;
    private View layoutSmsCode;
    private TextView tvSwitchMode;

    private LoadingDialog loadingDialog;

    private boolean usePassword;
    /**
     * Set by the server when a code is sent; the code is checked against it.
     */
    private String uniqueId;

    /**
     * The phone's position, sent with the login and the phone's binding once a fix has arrived.
     */
    private String longitude;
    private String latitude;
    private String address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        etMobile = findViewById(R.id.et_mobile);
        etSmsCode = findViewById(R.id.et_sms_code);
        etPassword = findViewById(R.id.et_password);
        layoutSmsCode = findViewById(R.id.layout_sms_code);
        tvSwitchMode = findViewById(R.id.tv_switch_mode);
        loadingDialog = new LoadingDialog(context);

        findViewById(R.id.btn_send_code).setOnClickListener(v -> sendSmsCode());
        findViewById(R.id.btn_login).setOnClickListener(v -> login());
        tvSwitchMode.setOnClickListener(v -> switchMode());
        findViewById(R.id.tv_set_password).setOnClickListener(v -> openSetPassword());

        etMobile.setText(AppPrefs.getPhoneNumber(context));
        LocationTracker.getInstance().addCallback(this::onLocation);
    }

    private void onLocation(BDLocation location) {
        if (location.getLocType() == BDLocation.TypeGpsLocation
                || location.getLocType() == BDLocation.TypeNetWorkLocation) {
            longitude = "" + location.getLongitude();
            latitude = "" + location.getLatitude();
            address = LocationTracker.formatAddress(location);
        }
    }

    private void switchMode() {
        usePassword = !usePassword;
        layoutSmsCode.setVisibility(usePassword ? View.GONE : View.VISIBLE);
        etPassword.setVisibility(usePassword ? View.VISIBLE : View.GONE);
        tvSwitchMode.setText(usePassword ? R.string.login_by_sms : R.string.login_by_password);
    }

    private void sendSmsCode() {
        String mobile = etMobile.getText().toString().trim();
        if (mobile.equals("")) {
            ToastUtils.showToast(context, getString(R.string.input_mobile_tip));
            return;
        }

        FinderApi.getInstance(context).sendSmsCode(mobile, (code, data) -> onSmsCodeSent(code, data));
    }

    private void onSmsCodeSent(int code, String[] data) {
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
            return;
        }

        uniqueId = data[0];
        ToastUtils.showToast(context, getString(R.string.sms_code_sent));
    }

    private void login() {
        String mobile = etMobile.getText().toString().trim();
        String secret = (usePassword ? etPassword : etSmsCode).getText().toString().trim();
        if (mobile.equals("")) {
            ToastUtils.showToast(context, getString(R.string.input_mobile_tip));
            return;
        }
        if (!usePassword && uniqueId == null) {
            ToastUtils.showToast(context, getString(R.string.send_sms_code_first));
            return;
        }
        if (secret.equals("")) {
            ToastUtils.showToast(context, getString(usePassword ? R.string.input_password_tip : R.string.input_code_tip));
            return;
        }

        loadingDialog.showWithMessage(getString(R.string.logging_in));
        FinderApi.getInstance(context).login(mobile, usePassword, secret, uniqueId, longitude, latitude,
                (code, data) -> onLoginResult(mobile, code, data));
    }

    /**
     * On success data holds the uid and the user's status; status "1" marks a user signing in
     * for the first time.
     */
    private void onLoginResult(String mobile, int code, String[] data) {
        if (code != 0) {
            loadingDialog.dismiss();
            ToastUtils.showToast(context, data[0]);
            return;
        }

        String deviceId = DeviceIdUtils.getDeviceId(context);
        UserManager.getInstance().getUserSession().saveUid(context, data[0]);
        UserManager.getInstance().getBinding().setDeviceId(context, deviceId);
        AppPrefs.savePhoneNumber(context, mobile);
        boolean firstLogin = "1".equals(data[1]);

        // The phone is bound like a tag, under its own id as sn and imei, and named by its
        // Bluetooth adapter as AccountActivity unbinds it.
        FinderApi.getInstance(context).bindDevice(deviceId,
                BluetoothAdapter.getDefaultAdapter().getName(),
                deviceId,
                Md5Util.md5(deviceId),
                null,
                null,
                "1",
                "手机",
                true,
                true,
                longitude,
                latitude,
                address,
                (result, message) -> onPhoneBound(firstLogin, result, message));
    }

    /**
     * The sign-in stands even if the phone could not be bound; the reason is shown.
     */
    private void onPhoneBound(boolean firstLogin, int code, String[] data) {
        loadingDialog.dismiss();
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
        } else {
            ToastUtils.showToast(context, getString(R.string.login_success));
        }

        sendBroadcast(new Intent("finder_add_device"));
        if (firstLogin) {
            startActivity(new Intent(context, SetUserInfoActivity.class));
        }
        finish();
    }

    /**
     * Setting a password needs the code just sent: the server checks it with the unique id.
     */
    private void openSetPassword() {
        String code = etSmsCode.getText().toString().trim();
        if (uniqueId == null) {
            ToastUtils.showToast(context, getString(R.string.send_sms_code_first));
            return;
        }
        if (code.equals("")) {
            ToastUtils.showToast(context, getString(R.string.input_code_tip));
            return;
        }

        Intent intent = new Intent(context, SetPasswordActivity.class);
        intent.putExtra("mobile", etMobile.getText().toString().trim());
        intent.putExtra("unique_id", uniqueId);
        intent.putExtra("valid_code", code);
        startActivity(intent);
    }
}
