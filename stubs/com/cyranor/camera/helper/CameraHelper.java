/*
 * Stand-in for the cyranor camera library's CameraHelper: runs the camera of a CameraFragment on
 * its preview surface with android.hardware.Camera (through CameraManager): opens it when the
 * surface is there, switches between back and front, takes a picture and saves it as a JPEG
 * beside the app's other photos (MediaFileUtils), then tells CameraSettings' photoSavedListener.
 * Beauty levels are for the library's renderer, which is not rebuilt: the picture is the camera's.
 */
package com.cyranor.camera.helper;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;

import com.cyranor.camera.beauty.CameraFragment;
import com.cyranor.camera.engine.camera.CameraManager;
import com.cyranor.camera.engine.camera.CameraSettings;
import com.cyranor.camera.engine.model.MediaType;
import com.zenlevex.ftfinder.util.MediaFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraHelper {
    private static final String TAG = "CameraHelper";

    private final CameraFragment fragment;
    private Activity activity;
    private SurfaceTexture surface;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

    public CameraHelper(CameraFragment fragment) {
        this.fragment = fragment;
    }

    public void onAttach(Activity activity) {
        this.activity = activity;
    }

    public void onSurfaceCreated(SurfaceTexture surface) {
        this.surface = surface;
        startPreview();
    }

    public void onSurfaceChanged(int width, int height) {
        Camera camera = CameraManager.getInstance().getCamera();
        if (camera != null) {
            camera.setDisplayOrientation(CameraManager.getInstance().getDisplayOrientation(displayRotation()));
        }
    }

    /**
     * The view leaves its SurfaceTexture to the helper, which releases it with the camera.
     */
    public void onSurfaceDestroyed() {
        CameraManager.getInstance().releaseCamera();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    /**
     * Turns to the other camera; it opens at once if the surface is there.
     */
    public void switchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT
                                                                : Camera.CameraInfo.CAMERA_FACING_BACK;
        if (surface != null) {
            startPreview();
        }
    }

    public void takePicture() {
        CameraManager manager = CameraManager.getInstance();
        Camera camera = manager.getCamera();
        if (camera == null) {
            Log.w(TAG, "takePicture: no camera open");
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(manager.getPictureRotation(displayRotation()));
        camera.setParameters(parameters);
        camera.takePicture(null, null, (data, pictureCamera) -> {
            // Taking a picture stops the preview; it goes on afterwards.
            pictureCamera.startPreview();
            File file = MediaFileUtils.getImageFile(System.currentTimeMillis() + ".jpg");
            if (file == null) {
                Log.e(TAG, "The photo folder cannot be made");
                return;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data);
            } catch (IOException e) {
                Log.e(TAG, "The picture could not be saved", e);
                return;
            }
            if (CameraSettings.getInstance().photoSavedListener != null) {
                CameraSettings.getInstance().photoSavedListener.onMediaSaved(file.getAbsolutePath(), MediaType.PICTURE);
            }
        });
    }

    public void onDestroy() {
        surface = null;
        CameraManager.getInstance().releaseCamera();
    }

    public void onDetach() {
        activity = null;
    }

    private void startPreview() {
        CameraManager manager = CameraManager.getInstance();
        Camera camera = manager.openCamera(facing);
        if (camera == null) {
            Log.w(TAG, "No camera facing " + facing);
            return;
        }
        try {
            camera.setPreviewTexture(surface);
        } catch (IOException e) {
            Log.e(TAG, "The preview surface cannot be used", e);
            manager.releaseCamera();
            return;
        }
        camera.setDisplayOrientation(manager.getDisplayOrientation(displayRotation()));
        camera.startPreview();
    }

    private int displayRotation() {
        Activity host = activity != null ? activity : fragment.getActivity();
        return host == null ? 0 : host.getWindowManager().getDefaultDisplay().getRotation();
    }
}
