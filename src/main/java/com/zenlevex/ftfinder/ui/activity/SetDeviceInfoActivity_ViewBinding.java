/*
 * Binds six view fields of SetDeviceInfoActivity and three click handlers, then releases them on
 * unbind. The constructor fills each field with a required, type-checked lookup. It then finds the
 * image tile, the add button and the protocol text, and gives each a debouncing listener that
 * calls into the activity. unbind nulls the activity's fields, removes the listeners, and rejects
 * a second call.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class SetDeviceInfoActivity_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, which uses null to detect a repeated call.
     */
    private SetDeviceInfoActivity target;

    /**
     * Click-only views are kept here because their listeners must be removed later, and they have
     * no activity field of their own.
     */
    private View viewLayoutSetDeviceImg;
    private View viewBtnAddDevice;
    private View viewTvAgreeProtocol;

    // ================= Construct Method =================
    public SetDeviceInfoActivity_ViewBinding(SetDeviceInfoActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws when the id is missing or the view is not of the given
        // class. The fields are package-private, so this same-package class can assign them.
        target.etDeviceName = Utils.findRequiredViewAsType(
                source, R.id.et_device_name, "field 'etDeviceName'",
                EditText.class);
        target.tvNameWordCount = Utils.findRequiredViewAsType(
                source, R.id.tv_name_word_count, "field 'tvNameWordCount'",
                TextView.class);
        target.etInputWx = Utils.findRequiredViewAsType(
                source, R.id.et_input_wx, "field 'etInputWx'",
                EditText.class);
        target.tvWxWordCount = Utils.findRequiredViewAsType(
                source, R.id.tv_wx_word_count, "field 'tvWxWordCount'",
                TextView.class);
        target.cbAgreeProtocol = Utils.findRequiredViewAsType(
                source, R.id.cb_agree_protocol, "field 'cbAgreeProtocol'",
                CheckBox.class);
        target.ivDeviceImg = Utils.findRequiredViewAsType(
                source, R.id.iv_device_img, "field 'ivDeviceImg'",
                ImageView.class);
        // The local view is reused for each click-only lookup.
        view = Utils.findRequiredView(source, R.id.layout_set_device_img, "method 'setDeviceImg'");
        viewLayoutSetDeviceImg = view;
        // Debouncing keeps a double tap from calling setDeviceImg twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setDeviceImg();
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_add_device, "method 'setDeviceInfo'");
        viewBtnAddDevice = view;
        // Only the first of two rapid taps reaches setDeviceInfo.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.setDeviceInfo();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_agree_protocol, "method 'showAgreeProtocol'");
        viewTvAgreeProtocol = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showAgreeProtocol();
            }
        });
    }

    // ================= Call Method =================
    // Implement method --- Unbinder
    @Override
    public void unbind() {
        SetDeviceInfoActivity target = this.target;
        // A second unbind fails here before any field is touched.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this the activity's view fields are null, so any later use of them by the activity
        // would throw.
        target.etDeviceName = null;
        target.tvNameWordCount = null;
        target.etInputWx = null;
        target.tvWxWordCount = null;
        target.cbAgreeProtocol = null;
        target.ivDeviceImg = null;

        // Removing the listeners drops their captured reference to the activity.
        viewLayoutSetDeviceImg.setOnClickListener(null);
        viewLayoutSetDeviceImg = null;
        viewBtnAddDevice.setOnClickListener(null);
        viewBtnAddDevice = null;
        viewTvAgreeProtocol.setOnClickListener(null);
        viewTvAgreeProtocol = null;
    }
}
