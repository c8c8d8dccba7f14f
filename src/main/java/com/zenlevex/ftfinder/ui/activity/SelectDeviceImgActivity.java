/*
 * Lets the user pick a device icon type and returns it to the caller as a result Intent. A click
 * on a fixed tile finishes at once with that tile's type string under "type". The customize tile
 * first opens the system image picker with request code 2. onActivityResult then turns the
 * returned Uri into a file path and finishes with type "自定义" and that path under "img_path".
 * finishWithType is the one exit point, so every finishing path ends with RESULT_OK.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.util.MediaFileUtils;

public class SelectDeviceImgActivity extends BaseActivity {

    // ================= Call Method =================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_device_img);
        ButterKnife.bind(this);
    }

    // ================= Lister Method =================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without data nothing was picked, so the screen stays open for another choice.
        if (data == null) {
            return;
        }

        //相册选图结果处理
        if (requestCode == 2) {
            // Request code 2 matches the one selectCustomize passes to startActivityForResult. The
            // content Uri is resolved to a path here, so the caller gets a plain file path rather
            // than a Uri.
            String imgPath = MediaFileUtils.getPathFromUri(this, data.getData());
            finishWithType("自定义", imgPath);
        }

    }

    @OnClick(R.id.layout_wallet)
    public void selectWallet() {
        finishWithType("钱包", null);
    }

    @OnClick(R.id.layout_key)
    public void selectKey() {
        finishWithType("钥匙", null);
    }

    @OnClick(R.id.layout_remote_controller)
    public void selectRemoteController() {
        finishWithType("遥控器", null);
    }

    @OnClick(R.id.layout_pet)
    public void selectPet() {
        finishWithType("宠物", null);
    }

    @OnClick(R.id.layout_camera)
    public void selectCamera() {
        finishWithType("照相机", null);
    }


    @OnClick(R.id.layout_backpack)
    public void selectBag() {
        finishWithType("背包", null);
    }

    @OnClick(R.id.layout_customize)
    public void selectCustomize() {
        Intent photo = new Intent(Intent.ACTION_PICK, null);
        photo.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(photo, 2);
    }

    //==========================helper method==============================


    private void finishWithType(String deviceType, String imgPath) {
        Intent data = new Intent();
        data.putExtra("type", deviceType);
        // Only the "自定义" type carries an image path, since the fixed types send just the type
        // string. Callers must check "type" before reading "img_path".
        if (deviceType.equals("自定义")) {
            data.putExtra("img_path", imgPath);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}
