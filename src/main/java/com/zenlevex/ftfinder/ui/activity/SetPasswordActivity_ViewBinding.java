/*
 * Binds the password field and routes debounced clicks on the OK button to setPassword, then
 * releases both on unbind, which may run only once.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class SetPasswordActivity_ViewBinding implements Unbinder {
    private SetPasswordActivity target;

    private View viewBtnOk;

    // ================= Construct Method =================

    public SetPasswordActivity_ViewBinding(SetPasswordActivity target, View source) {
        this.target = target;

        View view;
        // Throws if et_password is missing or is not an EditText. setPassword is package-private,
        // which works because this class shares its package.
        target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'setPassword'");
        viewBtnOk = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setPassword();
            }
        });
    }

    // ================= Call Method =================
    // Implement method --- Unbinder
    @Override
    public void unbind() {
        SetPasswordActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the field and removing the OK listener stops the views from holding on to the
        // activity.
        target.etPassword = null;

        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
    }
}
