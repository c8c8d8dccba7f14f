/*
 * Profile editor for the signed-in user's avatar, name and wx id, backed by the UserSession from
 * UserManager. initViews fills the form from the session. Picking an avatar opens the gallery with
 * request code 2, and the chosen file is decoded on a worker thread into a round preview and a
 * Base64 string. commit sends only the fields that differ from the session. After a zero result
 * code, onCommitResult copies those same values into the session. Leaving the screen, whether by
 * skipping or after success, goes through the overridden finish, which returns to MainActivity.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.UserSession;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.ui.view.LoadingDialog;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.MediaFileUtils;
import com.zenlevex.ftfinder.util.ToastUtils;

public class SetUserInfoActivity extends BaseActivity {

    // ================= Field =================
    @BindView(R.id.iv_avatar)
    ImageView ivAvatar;

    @BindView(R.id.et_user_name)
    EditText etUserName;

    @BindView(R.id.et_wx_id)
    EditText etWxid;

    LoadingDialog loadingDialog;
    /**
     * Read once in onCreate. It supplies the form's starting values and the comparison values used
     * in commit.
     */
    UserSession userSession;
    /**
     * Set by loadAvatar on the worker thread; null means no new avatar has been picked.
     */
    private String avatarBase64;

    // ================= Call Method =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_user_info);
        ButterKnife.bind(this);
        userSession = UserManager.getInstance().getUserSession();

        initViews();
    }

    // ================= Lister Method =================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }

        //相册选图结果处理
        if (requestCode == 2) {
            // Without write-external-storage permission the pick only produces a toast.
            if (PackageManager.PERMISSION_GRANTED ==
                    context.getPackageManager().checkPermission(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            context.getPackageName())) {

                String avatarPath = MediaFileUtils.getPathFromUri(this, data.getData());
                // An empty path leaves the current avatar and avatarBase64 unchanged.
                if (!TextUtils.isEmpty(avatarPath)) {
                    if (loadingDialog != null) {
                        loadingDialog.showWithMessage(getString(R.string.avatar_uploading));
                    }

                    // Decoding runs off the UI thread while the loading dialog is showing.
                    new Thread(() -> loadAvatar(avatarPath)).start();
                }

            } else {
                ToastUtils.showToast(context, getString(R.string.permission_write_tip));
            }
        }

    }

    @OnClick(R.id.layout_modify_avatar)
    void modifyAvatar() {
        Intent photo = new Intent(Intent.ACTION_PICK, null);
        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is the value onActivityResult checks for.
        startActivityForResult(photo, 2);
    }

    @OnClick(R.id.btn_ok)
    void commit() {
        String name = null;
        String wxid = null;
        // A field is sent only when it is non-empty and differs from the session value. An
        // unchanged name stays null, so it is neither sent nor written back to the session.
        if (!etUserName.getText().toString().equals("") &&
                !etUserName.getText().toString().equals(userSession.getUserName())) {
            name = etUserName.getText().toString();
        }
        if (!etWxid.getText().toString().equals("") &&
                !etWxid.getText().toString().equals(userSession.getWxId())) {
            wxid = etWxid.getText().toString();
        }

        // Lambdas need effectively final locals, hence these copies of name and wxid.
        String finalName = name;
        String finalWxid = wxid;
        // The avatar stays null when no new image was picked.
        FinderApi.getInstance(context).updateUser("2", avatarBase64, name, null, null,
                null, wxid, (code, msg) -> onCommitResult(finalName, finalWxid, code, msg));

    }

    @OnClick(R.id.tv_modify_later)
    void modifyLater() {
        finish();
    }

    @Override
    public void finish() {
        // Instead of calling super.finish(), starts MainActivity with CLEAR_TOP. If MainActivity
        // is already in the task, this removes every activity above it, this one included.
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    //==========================helper method==============================
    //在线程中加载用户头像图片，加载完成之后在UI线程中显示
    private void loadAvatar(String filePath) {

        //加载图片
        final Bitmap bm = BitmapUtils.decodeSampledBitmap(
                filePath, ivAvatar.getWidth(), ivAvatar.getHeight());

        // This full-size decode is rotated and cropped to a square before Base64 encoding. It is
        // separate from the view-sized bm used only for display.
        Bitmap bitmap = BitmapUtils.decodeBitmapRotated(filePath);
        bitmap = BitmapUtils.cropToSquare(bitmap);
        avatarBase64 = BitmapUtils.bitmapToBase64(bitmap);

        // avatarBase64 is assigned before the post, so it is already set when the preview appears.
        runOnUiThread(() -> showAvatar(bm));
    }

    //在UI线程中显示用户头像
    private void showAvatar(Bitmap bm) {
        ivAvatar.setImageBitmap(BitmapUtils.toCircleBitmap(bm));
        loadingDialog.dismiss();
    }

    private void onCommitResult(String name, String wxid, int code, String[] msg) {
        // On failure the session is left untouched and msg[0] is shown.
        if (code != 0) {
            ToastUtils.showToast(context, msg[0]);
        } else {
            // Only the values commit actually sent are written back, keeping the session in line
            // with what was transmitted.
            if (avatarBase64 != null) {
                userSession.setAvatar(avatarBase64);
            }
            if (name != null) {
                userSession.setUserName(name);
            }
            if (wxid != null) {
                userSession.setWxId(wxid);
            }
            ToastUtils.showToast(context, getString(R.string.set_user_info_success));
            finish();
        }
    }

    private void initViews() {
        // Created before any pick is possible, which showAvatar's unchecked dismiss relies on.
        loadingDialog = new LoadingDialog(context);
        // The stored avatar is Base64; a null result means no avatar, so the
        // default image stays.
        Bitmap avatar = BitmapUtils.base64ToBitmap(userSession.getAvatar());
        if (avatar != null) {
            ivAvatar.setImageBitmap(BitmapUtils.toCircleBitmap(avatar));
        }
        String userName = userSession.getUserName();
        // A null session value leaves its field empty, and commit then treats that empty field as
        // unchanged.
        if (userName != null) {
            etUserName.setText(userName);
        }
        String wxId = userSession.getWxId();
        if (wxId != null) {
            etWxid.setText(wxId);
        }
    }
}
