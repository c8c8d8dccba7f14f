/*
 * Stand-in for the cyranor camera library's MediaType: what the camera records; the app takes
 * pictures only.
 */
package com.cyranor.camera.engine.model;

public enum MediaType {
    PICTURE
}
