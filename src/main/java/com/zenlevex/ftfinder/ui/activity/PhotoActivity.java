package com.zenlevex.ftfinder.ui.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.util.BitmapUtils;

/**
 * Shows one photo, the file named by the extra "file_path" (a picture taken or picked in the
 * camera tab), turned upright.
 */
public class PhotoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_photo);
        ImageView ivPhoto = findViewById(R.id.iv_photo);
        ivPhoto.setImageBitmap(BitmapUtils.decodeBitmapRotated(getIntent().getStringExtra("file_path")));
    }
}
