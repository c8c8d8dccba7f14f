/*
 * Stand-in for CameraX 1.0.0-alpha's ImageProxy: one camera frame handed to an
 * ImageAnalysis.Analyzer. The app's analyzer reads nothing from it, so no accessor is kept.
 */
package androidx.camera.core;

public interface ImageProxy {
}
