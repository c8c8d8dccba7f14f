/*
 * Binds the avatar image and the two text fields of SetUserInfoActivity. It routes debounced
 * clicks from the avatar tile, the OK button and the later link to modifyAvatar, commit and
 * modifyLater. unbind clears those fields and listeners and throws if called again.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class SetUserInfoActivity_ViewBinding implements Unbinder {
    private SetUserInfoActivity target;

    private View viewLayoutModifyAvatar;
    private View viewBtnOk;
    private View viewTvModifyLater;

    // ================= Construct Method =================

    public SetUserInfoActivity_ViewBinding(SetUserInfoActivity target, View source) {
        this.target = target;

        View view;
        // Each lookup throws on a missing id or a wrong type. The handlers are package-private and
        // reachable because this class is in the same package.
        target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'etUserName'", EditText.class);
        target.etWxid = Utils.findRequiredViewAsType(source, R.id.et_wx_id, "field 'etWxid'", EditText.class);
        view = Utils.findRequiredView(source, R.id.layout_modify_avatar, "method 'modifyAvatar'");
        viewLayoutModifyAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyAvatar();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_ok, "method 'commit'");
        viewBtnOk = view;
        // A rapid second tap on OK does not call commit again, so one double tap issues a single
        // updateUser.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.commit();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_modify_later, "method 'modifyLater'");
        viewTvModifyLater = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.modifyLater();
            }
        });
    }

    // ================= Call Method =================
    // Implement method --- Unbinder
    @Override
    public void unbind() {
        SetUserInfoActivity target = this.target;
        // The null check makes unbind one-shot.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing these fields and the listeners below stops the views from holding the activity.
        target.ivAvatar = null;
        target.etUserName = null;
        target.etWxid = null;

        viewLayoutModifyAvatar.setOnClickListener(null);
        viewLayoutModifyAvatar = null;
        viewBtnOk.setOnClickListener(null);
        viewBtnOk = null;
        viewTvModifyLater.setOnClickListener(null);
        viewTvModifyLater = null;
    }
}
