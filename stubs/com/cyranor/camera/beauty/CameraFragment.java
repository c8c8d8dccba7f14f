/*
 * Stand-in for the cyranor camera library's base CameraFragment: a fragment that listens to its
 * views' clicks and is told when its camera becomes active or inactive (setCameraActive), which
 * it reports to onCameraPreviewShown / onCameraPreviewHidden.
 */
package com.cyranor.camera.beauty;

import android.view.View;

import androidx.fragment.app.Fragment;

public abstract class CameraFragment extends Fragment implements View.OnClickListener {

    protected void setCameraActive(boolean active) {
        if (active) {
            onCameraPreviewShown(true);
        } else {
            onCameraPreviewHidden(true);
        }
    }

    public abstract void onCameraPreviewShown(boolean show);

    public abstract void onCameraPreviewHidden(boolean hide);
}
