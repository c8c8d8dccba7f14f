package com.zenlevex.ftfinder.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevex.finder.R;

/**
 * User identity and credentials for the session; only uid is persisted here.
 */
public class UserSession {
    private String uid;
    private String account;
    private String mobile;
    private String avatar;
    private String nickname;
    private String token;
    private String sessionKey;
    private String region;

    public String getAccount() {
        return this.account;
    }

    /**
     * A null or empty cached uid is reloaded from preferences; returns an empty string if none was
     * ever saved, and never null in that case.
     */
    public String getUid(Context context) {
        if (this.uid == null || this.uid.equals("")) {
            this.uid = context.getSharedPreferences(context.getString(R.string.sp_key_user_info), Context.MODE_PRIVATE).getString(context.getString(R.string.sp_key_uid), "");
        }
        return this.uid;
    }

    /**
     * The cache updates at once, while apply() writes to disk asynchronously, so a crash right
     * after may lose the stored value.
     */
    public void saveUid(Context context, String uid) {
        this.uid = uid;
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.sp_key_user_info), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.sp_key_uid), uid);
        editor.apply();
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getToken() {
        return this.token;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getSessionKey() {
        return this.sessionKey;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setRegion(String region) {
        this.region = region;
    }
}
