package com.zenlevex.ftfinder.ui.activity;

import android.os.Bundle;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.view.TitleBarView;

/**
 * Shows the help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        ((TitleBarView) findViewById(R.id.title_bar)).setOnViewClick(new TitleBarView.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }
        });
    }
}
