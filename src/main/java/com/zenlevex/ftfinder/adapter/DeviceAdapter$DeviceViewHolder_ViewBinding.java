/*
 * Binds a DeviceAdapter.DeviceViewHolder to its item layout. The constructor looks up each
 * required view by id, stores it in the holder's fields, and attaches debounced click listeners
 * that call gotoDeviceLocation, gotoDeviceInfo and gotoDeviceCenter on the holder. The three
 * clickable views are also kept in fields, so unbind can detach their listeners and clear every
 * reference. unbind can run only once.
 */
package com.zenlevex.ftfinder.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.view.BatteryView;

public class DeviceAdapter$DeviceViewHolder_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind. A null value means the bindings are gone.
   */
  private DeviceAdapter.DeviceViewHolder target;

  private View itemDeviceView;

  private View deviceMoreView;

  private View deviceLocationView;

  public DeviceAdapter$DeviceViewHolder_ViewBinding(DeviceAdapter.DeviceViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from the layout. The description string names
    // the field and method for that error message.
    view = Utils.findRequiredView(source, R.id.iv_device_location, "field 'ivDeviceLocation' and method 'gotoDeviceLocation'");
    target.ivDeviceLocation = Utils.castView(view, R.id.iv_device_location, "field 'ivDeviceLocation'", ImageView.class);
    deviceLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoDeviceLocation();
      }
    });
    target.batteryView = Utils.findRequiredViewAsType(source, R.id.battery_view, "field 'batteryView'", BatteryView.class);
    view = Utils.findRequiredView(source, R.id.iv_device_more, "field 'ivDeviceMore' and method 'gotoDeviceInfo'");
    target.ivDeviceMore = Utils.castView(view, R.id.iv_device_more, "field 'ivDeviceMore'", ImageView.class);
    deviceMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoDeviceInfo();
      }
    });
    target.ivDeviceImg = Utils.findRequiredViewAsType(source, R.id.iv_device_img, "field 'ivDeviceImg'", ImageView.class);
    target.tvDeviceName = Utils.findRequiredViewAsType(source, R.id.tv_device_name, "field 'tvDeviceName'", TextView.class);
    target.tvDeviceRoughLocation = Utils.findRequiredViewAsType(source, R.id.tv_device_rough_location, "field 'tvDeviceRoughLocation'", TextView.class);
    // The whole item has only a click target and no field, so the view is kept just for unbind.
    view = Utils.findRequiredView(source, R.id.item_device, "method 'gotoDeviceCenter'");
    itemDeviceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gotoDeviceCenter();
      }
    });
  }

  @Override
  public void unbind() {
    DeviceAdapter.DeviceViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivDeviceImg = null;
    target.tvDeviceName = null;
    target.ivDeviceLocation = null;
    target.tvDeviceRoughLocation = null;
    target.batteryView = null;
    target.ivDeviceMore = null;

    // Removing the listeners drops their captured reference to the holder.
    deviceLocationView.setOnClickListener(null);
    deviceLocationView = null;
    deviceMoreView.setOnClickListener(null);
    deviceMoreView = null;
    itemDeviceView.setOnClickListener(null);
    itemDeviceView = null;
  }
}
