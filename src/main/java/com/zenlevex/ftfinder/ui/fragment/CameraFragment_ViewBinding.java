/*
 * Connects a camera fragment's views to its fields and click handlers once its layout has been
 * inflated. The constructor looks up each view by resource id and writes the typed views into the
 * fragment's fields. It gives each clickable view a listener that calls one fragment method, and
 * the six View fields keep those clickable views. unbind only drops the fragment reference.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class CameraFragment_ViewBinding implements Unbinder {
    private CameraFragment target;

    private View viewCameraShow;

    private View viewTvCamera;

    private View viewTvBeauty;

    private View viewIvBeauty;

    private View viewCameraSwitchButton;

    private View viewCameraCaptureButton;

    /**
     * Each lookup throws if the id is absent from source, and castView throws if the view has
     * another type. The quoted text names the field or method in that error, so a layout without
     * one of these ids fails here rather than at first use.
     */
    public CameraFragment_ViewBinding(final CameraFragment target, View source) {
        this.target = target;

        View view;
        // The preview surface is stored in the fragment but gets no listener.
        target.viewFinder = Utils.findRequiredViewAsType(source, R.id.view_finder, "field 'viewFinder'", TextureView.class);
        view = Utils.findRequiredView(source, R.id.camera_show, "field 'ivShow' and method 'showPicture'");
        target.ivShow = Utils.castView(view, R.id.camera_show, "field 'ivShow'", ImageView.class);
        viewCameraShow = view;
        // The debouncing listener drops a click that arrives before the previous one has been
        // handled, so a quick double tap calls showPicture once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showPicture();
            }
        });
        // The same find, cast and listen steps repeat for each clickable view. Each listener calls
        // exactly one fragment method, here showNativeCamera.
        view = Utils.findRequiredView(source, R.id.tv_camera, "field 'tvCamera' and method 'showNativeCamera'");
        target.tvCamera = Utils.castView(view, R.id.tv_camera, "field 'tvCamera'", TextView.class);
        viewTvCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showNativeCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_beauty, "field 'tvBeauty' and method 'showBeautyCamera'");
        target.tvBeauty = Utils.castView(view, R.id.tv_beauty, "field 'tvBeauty'", TextView.class);
        viewTvBeauty = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showBeautyCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_beauty, "field 'ivBeauty' and method 'showBeautyOperate'");
        target.ivBeauty = Utils.castView(view, R.id.iv_beauty, "field 'ivBeauty'", ImageView.class);
        viewIvBeauty = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showBeautyOperate();
            }
        });
        // The switch and capture buttons are bound only for clicks. The fragment has no fields for
        // them, so only viewCameraSwitchButton and viewCameraCaptureButton hold them.
        view = Utils.findRequiredView(source, R.id.camera_switch_button, "method 'switchCamera'");
        viewCameraSwitchButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.switchCamera();
            }
        });
        // With debouncing, a burst of taps on the capture button calls takePhoto once per handled
        // click, not once per touch.
        view = Utils.findRequiredView(source, R.id.camera_capture_button, "method 'takePhoto'");
        viewCameraCaptureButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.takePhoto();
            }
        });
    }

    @Override
    public void unbind() {
        target = null;
    }
}
