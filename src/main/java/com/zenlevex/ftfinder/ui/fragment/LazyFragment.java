/*
 * Turns lifecycle calls and user-visible hints into a single onVisibilityChanged callback for
 * subclasses. loaded records whether the last report was "visible", so onPause and a false hint
 * report "hidden" only after a "visible" report, and onResume reports "visible" again. userHintSet
 * keeps onViewCreated from reporting once a hint has arrived while the view existed. A true hint
 * always reports "visible", even if loaded is already set.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import me.jessyan.autosize.internal.CustomAdapt;

// Base fragment that reports when it becomes visible or hidden to the user.
public class LazyFragment extends Fragment implements CustomAdapt {
    private boolean userHintSet;
    private boolean loaded;
    /**
     * Set by subclasses in onCreateView. While it is null, visibility hints are ignored.
     */
    protected View rootView;

    private void resetState() {
        userHintSet = false;
        loaded = false;
    }

    protected void onVisibilityChanged(boolean visible) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        resetState();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (loaded) {
            onVisibilityChanged(false);
            loaded = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!loaded) {
            if (getUserVisibleHint()) {
                onVisibilityChanged(true);
                loaded = true;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!userHintSet) {
            if (getUserVisibleHint()) {
                onVisibilityChanged(true);
                loaded = true;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Hints that arrive before the view exists are dropped. onViewCreated and onResume later
        // report from getUserVisibleHint instead.
        if (rootView == null) {
            return;
        }

        userHintSet = true;
        if (visible) {
            onVisibilityChanged(true);
            loaded = true;
        } else {
            if (loaded) {
                onVisibilityChanged(false);
                loaded = false;
            }
        }
    }

    @Override
    public float getSizeInDp() {
        // Because isBaseOnWidth returns false, the autosize library scales layouts so that the
        // screen height counts as 640 dp.
        return 640;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
