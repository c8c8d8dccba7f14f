/*
 * Binds a HistroyLocationViewHolder to its row layout. The constructor fills five view fields by
 * id and sets a debounced click listener on the row container that calls showLocation. unbind
 * clears those fields and the listener, and it throws if called a second time.
 */
package com.zenlevex.ftfinder.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class HistroyLocationAdapter$HistroyLocationViewHolder_ViewBinding implements Unbinder {
  /**
   * Non-null between the constructor and unbind.
   */
  private HistroyLocationAdapter.HistroyLocationViewHolder target;

  /**
   * Kept only so that unbind can remove its click listener.
   */
  private View itemLocationView;

  public HistroyLocationAdapter$HistroyLocationViewHolder_ViewBinding(
      final HistroyLocationAdapter.HistroyLocationViewHolder target, View source) {
    this.target = target;

    View view;
    target.tvDeviceLocationTime = Utils.findRequiredViewAsType(source, R.id.tv_device_location_time, "field 'tvDeviceLocationTime'", TextView.class);
    target.ivDeviceLocationSpot = Utils.findRequiredViewAsType(source, R.id.iv_device_location_spot, "field 'ivDeviceLocationSpot'", ImageView.class);
    target.tvDeviceLocation = Utils.findRequiredViewAsType(source, R.id.tv_device_location, "field 'tvDeviceLocation'", TextView.class);
    target.tvLocationCity = Utils.findRequiredViewAsType(source, R.id.tv_location_city, "field 'tvLocationCity'", TextView.class);
    target.ivDotLine = Utils.findRequiredViewAsType(source, R.id.iv_dotted_line, "field 'ivDotLine'", ImageView.class);
    // The row container has no field of its own; only its click is bound.
    view = Utils.findRequiredView(source, R.id.rv_item_location, "method 'showLocation'");
    itemLocationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showLocation();
      }
    });
  }

  @Override
  public void unbind() {
    HistroyLocationAdapter.HistroyLocationViewHolder target = this.target;
    // target is nulled first, so any later unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvDeviceLocationTime = null;
    target.ivDeviceLocationSpot = null;
    target.tvDeviceLocation = null;
    target.tvLocationCity = null;
    target.ivDotLine = null;

    // Detaching the listener drops its captured reference to the holder.
    itemLocationView.setOnClickListener(null);
    itemLocationView = null;
  }
}
