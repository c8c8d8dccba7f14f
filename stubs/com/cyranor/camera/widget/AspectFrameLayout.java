/*
 * Stand-in for the cyranor camera library's AspectFrameLayout: the frame that holds the camera
 * preview in the library's layouts. Nothing sets an aspect ratio on it, so it lays out as a
 * FrameLayout.
 */
package com.cyranor.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectFrameLayout extends FrameLayout {
    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
