/*
 * Stand-in for the cyranor camera library's CameraSettings: the one set of camera settings the
 * library shares (beauty levels 0..1 for the renderer, screen brightness, media type, delayed
 * capture and the listener told of each saved photo).
 */
package com.cyranor.camera.engine.camera;

import com.cyranor.camera.engine.model.MediaType;
import com.cyranor.camera.listener.PhotoSavedListener;

public class CameraSettings {
    /**
     * Beauty levels, 0 (off) to 1.
     */
    public static class BeautyParam {
        public float brighteningLevel = 0.5f;
        public float microdermabrasionLevel = 0.5f;
    }

    private static final CameraSettings INSTANCE = new CameraSettings();

    public final BeautyParam beautyParam = new BeautyParam();
    /**
     * Full screen brightness while the camera shows, instead of brightness.
     */
    public boolean maxBrightness;
    /**
     * Screen brightness 0..255 while the camera shows; below 0 keeps the system's.
     */
    public int brightness = -1;
    public MediaType mediaType = MediaType.PICTURE;
    /**
     * Take each picture 3 s after the shutter is pressed.
     */
    public boolean delayCapture;
    public PhotoSavedListener photoSavedListener;

    public static CameraSettings getInstance() {
        return INSTANCE;
    }
}
