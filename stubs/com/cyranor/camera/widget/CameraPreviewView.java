/*
 * Stand-in for the cyranor camera library's CameraPreviewView: the TextureView the camera preview
 * is drawn on. It reads gestures: a single tap and a double tap go to the FocusListener, a fling
 * to the SwipeListener (left / right, or up / down with whether it started in the left half and
 * how far it went); showFocus draws a focus ring at the last tap for a second.
 */
package com.cyranor.camera.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.ViewGroup;

public class CameraPreviewView extends TextureView {
    public interface SwipeListener {
        void swipeLeft();

        void swipeRight();

        void swipeUpper(boolean startInLeft, float distance);

        void swipeDown(boolean startInLeft, float distance);
    }

    public interface FocusListener {
        void onSingleTap(float x, float y);

        void onDoubleTap(float x, float y);
    }

    private final GestureDetector gestureDetector;
    private SwipeListener swipeListener;
    private FocusListener focusListener;
    private float tapX;
    private float tapY;

    public CameraPreviewView(Context context) {
        this(context, null);
    }

    public CameraPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                tapX = e.getX();
                tapY = e.getY();
                if (focusListener != null) {
                    focusListener.onSingleTap(tapX, tapY);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (focusListener != null) {
                    focusListener.onDoubleTap(e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (swipeListener == null || down == null) {
                    return false;
                }
                float dx = up.getX() - down.getX();
                float dy = up.getY() - down.getY();
                boolean startInLeft = down.getX() < getWidth() / 2f;
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (dx < 0) {
                        swipeListener.swipeLeft();
                    } else {
                        swipeListener.swipeRight();
                    }
                } else if (dy < 0) {
                    swipeListener.swipeUpper(startInLeft, -dy);
                } else {
                    swipeListener.swipeDown(startInLeft, dy);
                }
                return true;
            }
        });
    }

    public void setSwipeListener(SwipeListener listener) {
        swipeListener = listener;
    }

    public void setFocusListener(FocusListener listener) {
        focusListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * A TextureView draws no overlay of its own, so the ring goes on its parent's overlay.
     */
    public void showFocus() {
        if (!(getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) getParent();
        int radius = (int) (36 * getResources().getDisplayMetrics().density);
        int x = getLeft() + (int) tapX;
        int y = getTop() + (int) tapY;
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        ring.setStroke(Math.max(2, radius / 18), Color.WHITE);
        ring.setBounds(x - radius, y - radius, x + radius, y + radius);
        parent.getOverlay().add(ring);
        postDelayed(() -> parent.getOverlay().remove(ring), 1000);
    }
}
