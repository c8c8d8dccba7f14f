/*
 * Stand-in for the cyranor camera library's PhotoSavedListener: told the path and type of each
 * media file the camera has saved.
 */
package com.cyranor.camera.listener;

import com.cyranor.camera.engine.model.MediaType;

public interface PhotoSavedListener {
    void onMediaSaved(String path, MediaType type);
}
