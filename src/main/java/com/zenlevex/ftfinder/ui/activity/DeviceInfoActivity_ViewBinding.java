/*
 * Assigns each annotated view field of DeviceInfoActivity from the source view by id. It also
 * attaches click listeners that call setDeviceImg, loss, modifyWxid and delDevice. A view that is
 * both a field and a click target is looked up once, cast for the field and kept for unbind. The
 * delete button has no field. unbind clears the fields and the listeners and can run only once.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class DeviceInfoActivity_ViewBinding implements Unbinder {
    /**
     * Nulled by unbind, which uses it to detect a second call.
     */
    private DeviceInfoActivity target;

    private View setDeviceImgView;

    private View btnLossView;

    private View tvWxView;

    private View delDeviceView;

    public DeviceInfoActivity_ViewBinding(final DeviceInfoActivity target, View source) {
        this.target = target;

        View view;
        target.ivDevice = Utils.findRequiredViewAsType(source, R.id.iv_device_img, "field 'ivDevice'", ImageView.class);
        target.tvActivtingTime = Utils.findRequiredViewAsType(source, R.id.tv_activiting_time, "field 'tvActivtingTime'", TextView.class);
        target.tvDeviceSn = Utils.findRequiredViewAsType(source, R.id.tv_device_sn, "field 'tvDeviceSn'", TextView.class);
        // The listener attached here is removed again by initDeviceView for "手机" devices, which
        // only works because binding happens first.
        view = Utils.findRequiredView(source, R.id.layout_set_device_img, "field 'layoutDeviceImg' and method 'setDeviceImg'");
        target.layoutDeviceImg = Utils.castView(view, R.id.layout_set_device_img, "field 'layoutDeviceImg'", LinearLayout.class);
        setDeviceImgView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setDeviceImg();
            }
        });
        // The debouncing listener drops a fast second tap, and loss also disables the button until
        // its reply arrives.
        view = Utils.findRequiredView(source, R.id.btn_loss, "field 'btnLoss' and method 'loss'");
        target.btnLoss = Utils.castView(view, R.id.btn_loss, "field 'btnLoss'", Button.class);
        btnLossView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.loss();
            }
        });
        // A field only, with no click handler; initDeviceView hides it for "手机" devices.
        target.tvImg = Utils.findRequiredViewAsType(source, R.id.tv_img, "field 'tvImg'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_wx, "field 'tvWx' and method 'modifyWxid'");
        target.tvWx = Utils.castView(view, R.id.tv_wx, "field 'tvWx'", TextView.class);
        tvWxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.modifyWxid();
            }
        });
        target.tvWxTitle = Utils.findRequiredViewAsType(source, R.id.tv_wx_title, "field 'tvWxTitle'", TextView.class);
        // lineWx is declared as a plain View, so it needs no cast.
        target.lineWx = Utils.findRequiredView(source, R.id.line_wx, "field 'lineWx'");
        // The delete button is a click target only; no field refers to it.
        view = Utils.findRequiredView(source, R.id.btn_del_device, "method 'delDevice'");
        delDeviceView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.delDevice();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceInfoActivity target = this.target;
        // Throws on a second call rather than clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivDevice = null;
        target.tvActivtingTime = null;
        target.tvDeviceSn = null;
        target.layoutDeviceImg = null;
        target.btnLoss = null;
        target.tvImg = null;
        target.tvWx = null;
        target.tvWxTitle = null;
        target.lineWx = null;

        // Each listener captures target, so detaching them keeps the views from holding the
        // activity after unbind.
        setDeviceImgView.setOnClickListener(null);
        setDeviceImgView = null;
        btnLossView.setOnClickListener(null);
        btnLossView = null;
        tvWxView.setOnClickListener(null);
        tvWxView = null;
        delDeviceView.setOnClickListener(null);
        delDeviceView = null;
    }
}
