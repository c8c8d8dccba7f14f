/*
 * Wires the seven icon tiles of SelectDeviceImgActivity's layout to its click methods and undoes
 * that wiring on unbind. The constructor looks up each tile by id in the source view and keeps it
 * in a field. It then installs a debouncing listener that forwards to the matching target method.
 * unbind removes every listener and clears every field, so the views no longer reference the
 * activity. The constructor must run before unbind, and unbind may run only once.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

/**
 * 选择设备图标页面
 */
public class SelectDeviceImgActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses null here to detect a second call.
     */
    private SelectDeviceImgActivity target;

    /**
     * Each tile view is kept only so unbind can remove its listener later.
     */
    private View viewLayoutWallet;
    private View viewLayoutKey;
    private View viewLayoutRemoteController;
    private View viewLayoutPet;
    private View viewLayoutCamera;
    private View viewLayoutBackpack;
    private View viewLayoutCustomize;

    // ================= Construct Method =================

    public SelectDeviceImgActivity_ViewBinding(SelectDeviceImgActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the bound method in that error.
        view = Utils.findRequiredView(source, R.id.layout_wallet, "method 'selectWallet'");
        viewLayoutWallet = view;
        // DebouncingOnClickListener ignores further clicks until the main loop has moved on, so a
        // quick double tap calls the target method once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectWallet();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_key, "method 'selectKey'");
        viewLayoutKey = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectKey();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_remote_controller, "method 'selectRemoteController'");
        viewLayoutRemoteController = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectRemoteController();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_pet, "method 'selectPet'");
        viewLayoutPet = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectPet();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_camera, "method 'selectCamera'");
        viewLayoutCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCamera();
            }
        });
        view = Utils.findRequiredView(source, R.id.layout_backpack, "method 'selectBag'");
        viewLayoutBackpack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectBag();
            }
        });
        // The customize tile is wired like the others, but its method opens the gallery instead of
        // finishing.
        view = Utils.findRequiredView(source, R.id.layout_customize, "method 'selectCustomize'");
        viewLayoutCustomize = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.selectCustomize();
            }
        });
    }

    // ================= Call Method =================
    // Implement method --- Unbinder
    @Override
    public void unbind() {
        SelectDeviceImgActivity target = this.target;
        // Copying the field to a local before clearing it makes a second unbind fail fast instead
        // of dereferencing views that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Removing each listener drops the anonymous classes that capture target, so the views no
        // longer keep the activity reachable.
        viewLayoutWallet.setOnClickListener(null);
        viewLayoutWallet = null;
        viewLayoutKey.setOnClickListener(null);
        viewLayoutKey = null;
        viewLayoutRemoteController.setOnClickListener(null);
        viewLayoutRemoteController = null;
        viewLayoutPet.setOnClickListener(null);
        viewLayoutPet = null;
        viewLayoutCamera.setOnClickListener(null);
        viewLayoutCamera = null;
        viewLayoutBackpack.setOnClickListener(null);
        viewLayoutBackpack = null;
        viewLayoutCustomize.setOnClickListener(null);
        viewLayoutCustomize = null;
    }
}
