/*
 * Stand-in for CameraX 1.0.0-alpha's ImageCapture: takes a JPEG with the bound
 * android.hardware.Camera (rotated for the target rotation, full quality unless the capture mode is
 * MIN_LATENCY), writes it to the given file and tells the OnImageSavedListener, on the thread the
 * camera calls back on, that it was saved or why it was not.
 */
package androidx.camera.core;

import android.hardware.Camera;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCapture extends UseCase {
    public enum CaptureMode { MAX_QUALITY, MIN_LATENCY }

    public enum UseCaseError { UNKNOWN_ERROR, FILE_IO_ERROR }

    public interface OnImageSavedListener {
        void onImageSaved(File file);

        void onError(UseCaseError useCaseError, String message, Throwable cause);
    }

    private final ImageCaptureConfig config;

    public ImageCapture(ImageCaptureConfig config) {
        super(config.lensFacing);
        this.config = config;
    }

    public void takePicture(File saveLocation, OnImageSavedListener listener) {
        if (camera == null) {
            listener.onError(UseCaseError.UNKNOWN_ERROR, "Not bound to a camera", null);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(CameraX.rotationDegrees(cameraInfo, config.targetRotation));
        parameters.setJpegQuality(config.captureMode == CaptureMode.MIN_LATENCY ? 85 : 100);
        camera.setParameters(parameters);
        camera.takePicture(null, null, (data, pictureCamera) -> {
            // Taking a picture stops the preview; it goes on afterwards.
            pictureCamera.startPreview();
            try (FileOutputStream out = new FileOutputStream(saveLocation)) {
                out.write(data);
            } catch (IOException e) {
                listener.onError(UseCaseError.FILE_IO_ERROR, "Failed to write the image file", e);
                return;
            }
            listener.onImageSaved(saveLocation);
        });
    }
}
