/*
 * Reads a password, rejects an empty one, and sends it through FinderApi.setPassword together with
 * the three extras from the launching Intent. The result arrives in onSetPasswordResult. Code 0
 * shows a success toast and closes the screen; any other code shows the first message string and
 * leaves the screen open for another try.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.ToastUtils;

/**
 * Password entry screen; OK sets the password with the mobile, unique id and SMS code that
 * LoginActivity passes in ("mobile", "unique_id", "valid_code").
 */
public class SetPasswordActivity extends BaseActivity {

    // ================= Field =================
    @BindView(R.id.et_password)
    EditText etPassword;

    // ================= Call Method =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        ButterKnife.bind(this);
    }

    // ================= Lister Method =================
    @OnClick(R.id.btn_ok)
    void setPassword(){
        // Whitespace is trimmed first, so an entry of only spaces counts as empty.
        String password = etPassword.getText().toString().trim();
        if (password.equals("")) {
            ToastUtils.showToast(context, getString(R.string.input_password_tip));
            return;
        }

        Intent intent = getIntent();
        // Extras missing from the Intent are passed on as null.
        FinderApi.getInstance(context).setPassword(intent.getStringExtra("mobile"), password,
                intent.getStringExtra("unique_id"), intent.getStringExtra("valid_code"),
                (code, data) -> onSetPasswordResult(code, data));
    }

    private void onSetPasswordResult(int code, String[] data) {
        // A non-zero code means failure, and data[0] is shown as the message.
        if (code != 0) {
            ToastUtils.showToast(context, data[0]);
            return;
        }

        ToastUtils.showToast(context, getString(R.string.set_password_success));
        finish();
    }

}
