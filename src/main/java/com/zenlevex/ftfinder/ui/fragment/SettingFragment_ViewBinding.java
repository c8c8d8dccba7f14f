/*
 * Binds the settings fragment by storing the views it reads or updates and attaching listeners
 * that call its handlers. The two switch icons call asShutter and msgRemind. The avatar, name,
 * edit icon and layout_wxid all call editUserInfo, and the volume and about layouts call setVolume
 * and about. tvWx is bound without a listener, and unbind only drops the fragment reference.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class SettingFragment_ViewBinding implements Unbinder {
    private SettingFragment target;

    /**
     * There is one field for each clickable view, kept next to the fragment reference.
     */
    private View viewIvAsShutter;

    private View viewIvNewMsgRemind;

    private View viewIvAvatar;

    private View viewTvName;

    private View viewIvEdit;

    private View viewLayoutWxid;

    private View viewLayoutSetVolume;

    private View viewLayoutAbout;

    /**
     * Views are looked up in a fixed order, and the first missing id or wrong type throws, leaving
     * the fragment partly bound. The message names the field or method from the quoted text.
     */
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.iv_as_shutter, "field 'ivAsShutter' and method 'asShutter'");
        target.ivAsShutter = Utils.castView(view, R.id.iv_as_shutter, "field 'ivAsShutter'", ImageView.class);
        viewIvAsShutter = view;
        // Each listener is debounced, so a second tap before the first is handled is dropped. A
        // quick double tap therefore flips the switch once rather than back again.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.asShutter();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_new_msg_remind, "field 'ivMsgRemind' and method 'msgRemind'");
        target.ivMsgRemind = Utils.castView(view, R.id.iv_new_msg_remind, "field 'ivMsgRemind'", ImageView.class);
        viewIvNewMsgRemind = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.msgRemind();
            }
        });
        // The avatar and the name are both stored as fields and both call editUserInfo.
        view = Utils.findRequiredView(source, R.id.iv_avatar, "field 'ivAvatar' and method 'editUserInfo'");
        target.ivAvatar = Utils.castView(view, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
        viewIvAvatar = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUserInfo();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_name, "field 'tvName' and method 'editUserInfo'");
        target.tvName = Utils.castView(view, R.id.tv_name, "field 'tvName'", TextView.class);
        viewTvName = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUserInfo();
            }
        });
        // tvWx gets no listener; taps near it reach editUserInfo only through layout_wxid.
        target.tvWx = Utils.findRequiredViewAsType(source, R.id.tv_wx_id, "field 'tvWx'", TextView.class);
        // iv_edit, layout_wxid, layout_set_volume and layout_about are bound only for clicks, so
        // the fragment has no fields for them.
        view = Utils.findRequiredView(source, R.id.iv_edit, "method 'editUserInfo'");
        viewIvEdit = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUserInfo();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_wxid, "method 'editUserInfo'");
        viewLayoutWxid = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.editUserInfo();
            }
        });
        // The volume and about layouts each call a method that only starts an activity.
        view = Utils.findRequiredView(source, R.id.layout_set_volume, "method 'setVolume'");
        viewLayoutSetVolume = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setVolume();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_about, "method 'about'");
        viewLayoutAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.about();
            }
        });
    }

    @Override
    public void unbind() {
        target = null;
    }
}
