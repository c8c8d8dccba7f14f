/*
 * Connects AboutActivity to its layout. It finds tvVersion and puts debounced click listeners on
 * the help and update rows, which call the activity's help and update methods. unbind reverses all
 * of it.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class AboutActivity_ViewBinding implements Unbinder {
  private AboutActivity target;

  private View viewHelp;

  private View viewUpdate;

  /**
   * Each required lookup fails, naming its description string, if the ID is absent from source.
   */
  public AboutActivity_ViewBinding(final AboutActivity target, View source) {
    this.target = target;

    View view;
    target.tvVersion = Utils.findRequiredViewAsType(source, R.id.tv_version, "field 'tvVersion'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_help, "method 'help'");
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.help();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_update, "method 'update'");
    viewUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.update();
      }
    });
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // unbind works once; a second call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvVersion = null;

    // Removing the listeners drops their references to the old activity.
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewUpdate.setOnClickListener(null);
    viewUpdate = null;
  }
}
