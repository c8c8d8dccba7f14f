/*
 * Stand-in for the cyranor camera library's CameraManager: holds the one open
 * android.hardware.Camera (opened by facing, released), its orientation for a display rotation,
 * and tap-to-focus (a focus area in the camera's -1000..1000 coordinates, then autofocus).
 */
package com.cyranor.camera.engine.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.util.Log;

import java.util.Collections;

public class CameraManager {
    private static final String TAG = "CameraManager";
    private static final CameraManager INSTANCE = new CameraManager();

    private Camera camera;
    private final Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

    public static CameraManager getInstance() {
        return INSTANCE;
    }

    /**
     * The open camera, or null.
     */
    public Camera getCamera() {
        return camera;
    }

    /**
     * Releases the open camera and opens the first one with the given Camera.CameraInfo facing;
     * null when there is none or it cannot be opened.
     */
    public Camera openCamera(int facing) {
        releaseCamera();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, cameraInfo);
            if (cameraInfo.facing == facing) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    Log.e(TAG, "Camera " + id + " cannot be opened", e);
                }
                return camera;
            }
        }
        return null;
    }

    public void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Degrees to turn the open camera's image clockwise to show it upright on a display at the
     * given Surface.ROTATION_* rotation (front images are mirrored in the preview).
     */
    public int getDisplayOrientation(int surfaceRotation) {
        int degrees = surfaceRotation * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (cameraInfo.orientation + degrees) % 360) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * Degrees the saved picture is turned to be upright for that display rotation.
     */
    public int getPictureRotation(int surfaceRotation) {
        int degrees = surfaceRotation * 90;
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (cameraInfo.orientation + degrees) % 360;
        }
        return (cameraInfo.orientation - degrees + 360) % 360;
    }

    /**
     * Focuses the open camera on the area (from calculateFocusArea).
     */
    public void setFocusArea(Rect area) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        if (parameters.getMaxNumFocusAreas() > 0) {
            parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
        }
        camera.cancelAutoFocus();
        camera.setParameters(parameters);
        camera.autoFocus(null);
    }

    /**
     * The square of areaSize (in the camera's -1000..1000 coordinates) around the point (x, y) of
     * a width x height view, kept inside the camera's bounds.
     */
    public static Rect calculateFocusArea(int x, int y, int width, int height, int areaSize) {
        int centerX = x * 2000 / Math.max(width, 1) - 1000;
        int centerY = y * 2000 / Math.max(height, 1) - 1000;
        int left = Math.max(-1000, Math.min(1000 - areaSize, centerX - areaSize / 2));
        int top = Math.max(-1000, Math.min(1000 - areaSize, centerY - areaSize / 2));
        return new Rect(left, top, left + areaSize, top + areaSize);
    }
}
