/*
 * Stand-in for CameraX 1.0.0-alpha's ImageAnalysisConfig and its Builder: lens facing and image
 * reader mode of an ImageAnalysis.
 */
package androidx.camera.core;

public final class ImageAnalysisConfig {
    final CameraX.LensFacing lensFacing;
    final ImageAnalysis.ImageReaderMode imageReaderMode;

    private ImageAnalysisConfig(Builder builder) {
        lensFacing = builder.lensFacing;
        imageReaderMode = builder.imageReaderMode;
    }

    public static final class Builder {
        private CameraX.LensFacing lensFacing;
        private ImageAnalysis.ImageReaderMode imageReaderMode = ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE;

        public Builder setLensFacing(CameraX.LensFacing lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public Builder setImageReaderMode(ImageAnalysis.ImageReaderMode mode) {
            this.imageReaderMode = mode;
            return this;
        }

        public ImageAnalysisConfig build() {
            return new ImageAnalysisConfig(this);
        }
    }
}
