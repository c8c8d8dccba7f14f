/*
 * Shows the user's profile and two on/off settings, and opens the account, volume and about
 * screens. showUserInfo reads the current session from UserManager and the switch states from
 * AppPrefs. It runs once when the view is created and again each time the fragment becomes
 * visible. Each switch tap flips its stored preference and redraws the icon from the stored value.
 * If no device is bound, becoming visible sends the host back to its first tab shortly afterwards.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.bean.UserSession;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceBindingUtils;
import com.zenlevex.ftfinder.ui.activity.AboutActivity;
import com.zenlevex.ftfinder.ui.activity.AccountActivity;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.SetVolumeActivity;

public class SettingFragment extends LazyFragment {
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;
    @BindView(R.id.iv_as_shutter)
    ImageView ivAsShutter;
    @BindView(R.id.iv_new_msg_remind)
    ImageView ivMsgRemind;
    @BindView(R.id.tv_name)
    TextView tvName;
    @BindView(R.id.tv_wx_id)
    TextView tvWx;

    private void showUserInfo() {
        UserSession session = UserManager.getInstance().getUserSession();
        // The avatar is decoded from the session; if decoding gives null, the default image
        // is used instead.
        Bitmap bitmap = BitmapUtils.toCircleBitmap(BitmapUtils.base64ToBitmap(session.getAvatar()));
        if (bitmap == null) {
            bitmap = BitmapUtils.getBitmapFromResource(getActivity(), R.mipmap.default_avatar);
        }

        // Without a name, the label is the user string plus at most the last six characters of the
        // uid. For example, uid 123456789 gives the suffix 456789, while a shorter uid is used
        // whole.
        String name = session.getUserName();
        if (name == null || name.equals("")) {
            String uid = session.getUid(getActivity());
            if (uid.length() >= 6) {
                uid = uid.substring(uid.length() - 6);
            }

            name = getString(R.string.user) + uid;
        }

        // An empty WeChat id shows the "unfilled" text instead.
        String wx = session.getWxId();
        if (wx == null || wx.equals("")) {
            wx = getString(R.string.unfilled);
        }

        ivAvatar.setImageBitmap(bitmap);
        tvName.setText(name);
        tvWx.setText(wx);

        // Switch icons are read from the stored preferences each time rather than kept in fields,
        // so the screen matches what is saved.
        boolean isOpen = AppPrefs.isAsShutter(getActivity());
        ivAsShutter.setImageResource(isOpen ? R.mipmap.icon_switch_open : R.mipmap.icon_switch_off);
        isOpen = AppPrefs.isDisconnectRemind(getActivity());
        ivMsgRemind.setImageResource(isOpen ? R.mipmap.icon_switch_open : R.mipmap.icon_switch_off);
    }

    /**
     * The host activity must be a MainActivity, or the cast throws.
     */
    private void selectHomeTab() {
        ((MainActivity) getActivity()).selectTab(0);
    }

    @OnClick(R.id.layout_about)
    void about() {
        startActivity(new Intent(getActivity(), AboutActivity.class));
    }

    @OnClick(R.id.iv_as_shutter)
    void asShutter() {
        // Reads, negates and saves the value, then reads it again to pick the icon, so the icon
        // reflects what was stored.
        AppPrefs.saveAsShutter(getActivity(), !AppPrefs.isAsShutter(getActivity()));
        ivAsShutter.setImageResource(AppPrefs.isAsShutter(getActivity()) ? R.mipmap.icon_switch_open : R.mipmap.icon_switch_off);
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        if (visible) {
            showUserInfo();
            if (!DeviceBindingUtils.isBound(getActivity())) {
                // The 50 ms delay runs the tab switch after this visibility callback has returned,
                // not from within it.
                new Handler().postDelayed(() -> selectHomeTab(), 50);
            }
        }
    }

    /**
     * Four views open the account screen: the edit icon, the avatar, the wxid layout and the name.
     */
    @OnClick({R.id.iv_edit, R.id.iv_avatar, R.id.layout_wxid, R.id.tv_name})
    void editUserInfo() {
        startActivity(new Intent(getActivity(), AccountActivity.class));
    }

    @OnClick(R.id.iv_new_msg_remind)
    void msgRemind() {
        AppPrefs.saveDisconnectRemind(getActivity(), !AppPrefs.isDisconnectRemind(getActivity()));
        // Works the same way as asShutter, but for the disconnect-reminder preference.
        ivMsgRemind.setImageResource(AppPrefs.isDisconnectRemind(getActivity()) ? R.mipmap.icon_switch_open : R.mipmap.icon_switch_off);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same rootView guard as the other fragments means binding and the first fill happen
        // once per instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_setting, container, false);
            ButterKnife.bind(this, rootView);
            showUserInfo();
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @OnClick(R.id.layout_set_volume)
    void setVolume() {
        startActivity(new Intent(getActivity(), SetVolumeActivity.class));
    }
}
