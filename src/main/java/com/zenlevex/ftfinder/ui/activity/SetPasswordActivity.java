package com.zenlevex.ftfinder.ui.activity;

import android.os.Bundle;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;

/**
 * Password entry screen; the OK handler is bound but does nothing yet.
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

    }

}
