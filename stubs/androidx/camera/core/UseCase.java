/*
 * Stand-in for CameraX 1.0.0-alpha's UseCase: the base of Preview, ImageCapture and
 * ImageAnalysis; CameraX attaches each to the open android.hardware.Camera when it is bound.
 */
package androidx.camera.core;

import android.hardware.Camera;

public abstract class UseCase {
    /**
     * The lens facing from the use case's config; null means the default (back).
     */
    final CameraX.LensFacing lensFacing;
    Camera camera;
    Camera.CameraInfo cameraInfo;

    UseCase(CameraX.LensFacing lensFacing) {
        this.lensFacing = lensFacing;
    }

    void onBind(Camera camera, Camera.CameraInfo cameraInfo) {
        this.camera = camera;
        this.cameraInfo = cameraInfo;
    }

    void onUnbind() {
        camera = null;
    }
}
