/*
 * Wires DeviceCenterActivity to its views. Each annotated field is looked up by id in the source
 * view and cast to its declared type. The four clickable views get listeners that call
 * searchDevice, gotoDeviceLocation, gotoDeviceMoreInfo and gotoDeviceHelp. Those views are kept in
 * fields so that unbind can detach their listeners, and unbind undoes every assignment and may run
 * only once.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.view.BatteryView;

public class DeviceCenterActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind; a null here marks the bindings as already cleared.
     */
    private DeviceCenterActivity target;

    private View btnCallView;

    private View historyLocationView;

    private View moreView;

    private View helpView;

    public DeviceCenterActivity_ViewBinding(final DeviceCenterActivity target, View source) {
        this.target = target;

        View view;
        // When the id is missing, the lookup throws an exception that names the described field,
        // rather than leaving the field null.
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map, "field 'mapView'", MapView.class);
        target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
        target.tvDeviceLocation = Utils.findRequiredViewAsType(source, R.id.tv_location, "field 'tvDeviceLocation'", TextView.class);
        target.batteryView = Utils.findRequiredViewAsType(source, R.id.battery_view, "field 'batteryView'", BatteryView.class);
        target.ivLoading = Utils.findRequiredViewAsType(source, R.id.iv_loading, "field 'ivLoading'", ImageView.class);
        // btn_call is both a field and a click target, so it is found once as a plain View, then
        // cast, and kept for unbind.
        view = Utils.findRequiredView(source, R.id.btn_call, "field 'btnCall' and method 'searchDevice'");
        target.btnCall = Utils.castView(view, R.id.btn_call, "field 'btnCall'", Button.class);
        btnCallView = view;
        // DebouncingOnClickListener ignores further taps on any bound view until the main thread
        // has handled its posted re-enable, so a quick double tap does not run searchDevice twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.searchDevice();
            }
        });
        // This view and the next two are click targets only; the activity has no field for them.
        view = Utils.findRequiredView(source, R.id.iv_history_location, "method 'gotoDeviceLocation'");
        historyLocationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoDeviceLocation();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_more, "method 'gotoDeviceMoreInfo'");
        moreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoDeviceMoreInfo();
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_help, "method 'gotoDeviceHelp'");
        helpView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.gotoDeviceHelp();
            }
        });
    }

    @Override
    public void unbind() {
        DeviceCenterActivity target = this.target;
        // A second call throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fields are nulled first and the listeners removed after, so the activity no longer
        // holds the views and the views no longer hold the activity.
        target.mapView = null;
        target.tvDeviceName = null;
        target.tvDeviceLocation = null;
        target.batteryView = null;
        target.ivLoading = null;
        target.btnCall = null;

        btnCallView.setOnClickListener(null);
        btnCallView = null;
        historyLocationView.setOnClickListener(null);
        historyLocationView = null;
        moreView.setOnClickListener(null);
        moreView = null;
        helpView.setOnClickListener(null);
        helpView = null;
    }
}
