/*
 * Stand-in for CameraX 1.0.0-alpha's CameraInfoUnavailableException: no camera information for
 * the requested lens facing could be had.
 */
package androidx.camera.core;

public class CameraInfoUnavailableException extends Exception {
    public CameraInfoUnavailableException(String message) {
        super(message);
    }
}
