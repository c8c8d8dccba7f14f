/*
 * Stand-in for CameraX 1.0.0-alpha's CameraX (androidx.camera:camera-core), which no registry
 * serves: the camera lookup by lens facing, binding use cases to a lifecycle and unbinding them,
 * done on android.hardware.Camera. One camera is open at a time, as with CameraX.
 */
package androidx.camera.core;

import android.hardware.Camera;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public final class CameraX {
    /**
     * The side of the phone a camera faces.
     */
    public enum LensFacing { FRONT, BACK }

    private static Camera camera;
    private static final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private static final List<UseCase> boundUseCases = new ArrayList<>();

    private CameraX() {
    }

    /**
     * Returns the id of the first camera facing that way; a null lens facing means the default,
     * the back camera.
     */
    public static String getCameraWithLensFacing(LensFacing lensFacing)
            throws CameraInfoUnavailableException {
        int facing = lensFacing == LensFacing.FRONT ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                                    : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return String.valueOf(id);
            }
        }
        throw new CameraInfoUnavailableException("No camera with lens facing " + lensFacing);
    }

    /**
     * Opens the camera of the first use case's lens facing (if none is open), attaches every use
     * case to it and starts the preview. The use cases are unbound when the owner is destroyed.
     */
    public static void bindToLifecycle(LifecycleOwner lifecycleOwner, UseCase... useCases) {
        // Opens the camera and starts the preview at once, whatever the owner's state, where
        // CameraX waits until the owner is started.
        if (camera == null) {
            int id;
            try {
                id = Integer.parseInt(getCameraWithLensFacing(useCases[0].lensFacing));
            } catch (CameraInfoUnavailableException e) {
                throw new IllegalArgumentException("Unable to get camera id for the use case", e);
            }
            Camera.getCameraInfo(id, cameraInfo);
            camera = Camera.open(id);
        }
        for (UseCase useCase : useCases) {
            useCase.onBind(camera, cameraInfo);
            boundUseCases.add(useCase);
        }
        camera.startPreview();

        // Only ON_DESTROY is watched, so the camera stays open while the owner is stopped, where
        // CameraX closes it.
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && boundUseCases.contains(useCases[0])) {
                unbindAll();
            }
        });
    }

    /**
     * Detaches every bound use case and releases the camera.
     */
    public static void unbindAll() {
        for (UseCase useCase : boundUseCases) {
            useCase.onUnbind();
        }
        boundUseCases.clear();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Degrees to turn the camera's image clockwise to show it upright on a display at the given
     * Surface.ROTATION_* rotation.
     */
    static int rotationDegrees(Camera.CameraInfo info, int surfaceRotation) {
        int degrees = surfaceRotation * 90;
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
               ? (info.orientation + degrees) % 360
               : (info.orientation - degrees + 360) % 360;
    }
}
