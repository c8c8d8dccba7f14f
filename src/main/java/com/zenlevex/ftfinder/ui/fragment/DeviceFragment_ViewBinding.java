/*
 * Binds the device fragment's layout by finding each view by id and writing it into the fragment's
 * package-visible fields. Four clickable views get a listener that calls a fragment handler. Both
 * add controls call addDevice, the buy text calls buyDevice and the avatar calls editUserInfo.
 * unbind only drops the fragment reference.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class DeviceFragment_ViewBinding implements Unbinder {
    private DeviceFragment target;

    /**
     * Each view that got a listener is kept in one of these fields, next to the fragment
     * reference.
     */
    private View viewBtnAddDevice;

    private View viewTvBuyDevice;

    private View viewIvAddDevice;

    private View viewIvUserAvatar;

    /**
     * Any missing id or wrong view type throws during construction, with the quoted field or
     * method name in the message. Every id here must therefore exist in the inflated layout with
     * the type named.
     */
    public DeviceFragment_ViewBinding(final DeviceFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.btn_add_device, "field 'btnAddDevice' and method 'addDevice'");
        target.btnAddDevice = Utils.castView(view, R.id.btn_add_device, "field 'btnAddDevice'", Button.class);
        viewBtnAddDevice = view;
        // The debouncing listener ignores further clicks until the current one has been handled,
        // so a double tap calls addDevice once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDevice();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_buy_device, "field 'tvBuyDevice' and method 'buyDevice'");
        target.tvBuyDevice = Utils.castView(view, R.id.tv_buy_device, "field 'tvBuyDevice'", TextView.class);
        viewTvBuyDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.buyDevice();
            }
        });
        // The list, refresh layout, empty layout and title have no listener, so they are found and
        // cast in one step.
        target.rvDevice = Utils.findRequiredViewAsType(source, R.id.rv_device, "field 'rvDevice'", RecyclerView.class);
        // This second add control goes to the same addDevice handler as btn_add_device.
        view = Utils.findRequiredView(source, R.id.iv_add_device, "field 'ivAddDevice' and method 'addDevice'");
        target.ivAddDevice = Utils.castView(view, R.id.iv_add_device, "field 'ivAddDevice'", ImageView.class);
        viewIvAddDevice = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.addDevice();
            }
        });
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.iv_user_avatar, "field 'ivAvatar' and method 'editUserInfo'");
        target.ivAvatar = Utils.castView(view, R.id.iv_user_avatar, "field 'ivAvatar'", ImageView.class);
        viewIvUserAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUserInfo();
            }
        });
        target.layoutZero = Utils.findRequiredViewAsType(source, R.id.layout_zero_device, "field 'layoutZero'", LinearLayout.class);
        target.layoutTitle = Utils.findRequiredViewAsType(source, R.id.layout_title, "field 'layoutTitle'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        target = null;
    }
}
