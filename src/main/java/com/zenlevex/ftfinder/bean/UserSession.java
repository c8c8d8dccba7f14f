/*
 * Keeps the user's profile fields in memory for the running process. getUid fills uid from
 * SharedPreferences only while the field is null or empty. saveUid updates the field and the
 * stored value together. The other fields are plain accessors.
 */
package com.zenlevex.ftfinder.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenlevex.finder.R;

/**
 * The signed-in user and the profile the server last sent; only uid is persisted here.
 */
public class UserSession {
    private String uid;
    private String userName;
    private String sex;
    private String area;
    private String signature;
    private String avatar;
    private String wxId;
    private String mobile;

    public String getUserName() {
        return this.userName;
    }

    /**
     * Reads the key sp_key_uid from the preference file named by sp_key_user_info and defaults to
     * "". Because "" triggers the read again, every call rereads storage until a non-empty uid has
     * been saved.
     */
    public String getUid(Context context) {
        if (this.uid == null || this.uid.equals("")) {
            this.uid = context.getSharedPreferences(context.getString(R.string.sp_key_user_info), Context.MODE_PRIVATE).getString(context.getString(R.string.sp_key_uid), "");
        }
        return this.uid;
    }

    /**
     * The field is set before the asynchronous apply, so getUid returns the new uid at once
     * without waiting for the disk write.
     */
    public void saveUid(Context context, String uid) {
        this.uid = uid;
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getString(R.string.sp_key_user_info), Context.MODE_PRIVATE).edit();
        editor.putString(context.getString(R.string.sp_key_uid), uid);
        editor.apply();
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAvatar() {
        return this.avatar;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getWxId() {
        return this.wxId;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setWxId(String wxId) {
        this.wxId = wxId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
