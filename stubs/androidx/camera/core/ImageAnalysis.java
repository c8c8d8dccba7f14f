/*
 * Stand-in for CameraX 1.0.0-alpha's ImageAnalysis: while bound, each preview frame of the
 * android.hardware.Camera goes to the Analyzer with the degrees that turn it upright. The camera
 * hands over a new frame only after the analyzer returns, so the analyzer always gets the latest
 * image (ACQUIRE_LATEST_IMAGE).
 */
package androidx.camera.core;

import android.hardware.Camera;
import android.view.Surface;

public class ImageAnalysis extends UseCase {
    public enum ImageReaderMode { ACQUIRE_LATEST_IMAGE }

    public interface Analyzer {
        void analyze(ImageProxy image, int rotationDegrees);
    }

    private Analyzer analyzer;

    public ImageAnalysis(ImageAnalysisConfig config) {
        super(config.lensFacing);
    }

    public void setAnalyzer(Analyzer analyzer) {
        this.analyzer = analyzer;
    }

    @Override
    void onBind(Camera camera, Camera.CameraInfo cameraInfo) {
        super.onBind(camera, cameraInfo);
        int degrees = CameraX.rotationDegrees(cameraInfo, Surface.ROTATION_0);
        camera.setPreviewCallback((data, frameCamera) -> {
            if (analyzer != null) {
                analyzer.analyze(new ImageProxy() { }, degrees);
            }
        });
    }
}
