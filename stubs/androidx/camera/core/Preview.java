/*
 * Stand-in for CameraX 1.0.0-alpha's Preview: when bound, the camera's preview goes into a new
 * SurfaceTexture, handed to the OnPreviewOutputUpdateListener as the PreviewOutput (the app shows
 * it in a TextureView). The preview size is the camera's supported size nearest the target aspect
 * ratio, then the target resolution.
 */
package androidx.camera.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

public class Preview extends UseCase {
    /**
     * Told each time the preview gets a new output.
     */
    public interface OnPreviewOutputUpdateListener {
        void onUpdated(PreviewOutput output);
    }

    public static final class PreviewOutput {
        private final SurfaceTexture surfaceTexture;

        PreviewOutput(SurfaceTexture surfaceTexture) {
            this.surfaceTexture = surfaceTexture;
        }

        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }
    }

    private final PreviewConfig config;
    private OnPreviewOutputUpdateListener listener;

    public Preview(PreviewConfig config) {
        super(config.lensFacing);
        this.config = config;
    }

    public void setOnPreviewOutputUpdateListener(OnPreviewOutputUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    void onBind(Camera camera, Camera.CameraInfo cameraInfo) {
        super.onBind(camera, cameraInfo);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = chooseSize(parameters);
        SurfaceTexture texture = new SurfaceTexture(0);
        // Detached from any GL context, so the app's TextureView can take it over.
        texture.detachFromGLContext();
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            texture.setDefaultBufferSize(size.width, size.height);
        }
        try {
            camera.setPreviewTexture(texture);
        } catch (IOException e) {
            throw new IllegalStateException("Unable to set the preview texture", e);
        }
        if (listener != null) {
            listener.onUpdated(new PreviewOutput(texture));
        }
    }

    private Camera.Size chooseSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        double bestScore = Double.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            // Camera sizes are landscape; ratios and areas are compared orientation-free.
            double score = 0;
            if (config.targetAspectRatio != null) {
                double ratio = config.targetAspectRatio.doubleValue();
                score += 1e9 * Math.abs(Math.min(ratio, 1 / ratio)
                                        - (double) Math.min(size.width, size.height) / Math.max(size.width, size.height));
            }
            if (config.targetResolution != null) {
                score += Math.abs((double) size.width * size.height
                                  - (double) config.targetResolution.getWidth() * config.targetResolution.getHeight());
            }
            if (score < bestScore) {
                best = size;
                bestScore = score;
            }
        }
        return best;
    }
}
