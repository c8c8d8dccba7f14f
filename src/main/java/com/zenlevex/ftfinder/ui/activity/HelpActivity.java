/*
 * Inflates the activity_help layout after BaseActivity's own set-up, and keeps no state or
 * listeners of its own.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.os.Bundle;

import com.zenlevex.finder.R;

/**
 * Shows the help text.
 */
public class HelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
    }
}
