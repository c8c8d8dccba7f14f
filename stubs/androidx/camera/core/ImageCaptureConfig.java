/*
 * Stand-in for CameraX 1.0.0-alpha's ImageCaptureConfig and its Builder: lens facing, capture
 * mode and target rotation (a Surface.ROTATION_* value) of an ImageCapture.
 */
package androidx.camera.core;

import android.view.Surface;

public final class ImageCaptureConfig {
    final CameraX.LensFacing lensFacing;
    final ImageCapture.CaptureMode captureMode;
    final int targetRotation;

    private ImageCaptureConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        captureMode = builder.captureMode;
        targetRotation = builder.targetRotation;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing;
        private ImageCapture.CaptureMode captureMode = ImageCapture.CaptureMode.MIN_LATENCY;
        private int targetRotation = Surface.ROTATION_0;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setCaptureMode(ImageCapture.CaptureMode captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            this.targetRotation = rotation;
            return this;
        }

        public ImageCaptureConfig build() {
            return new ImageCaptureConfig(this);
        }
    }
}
