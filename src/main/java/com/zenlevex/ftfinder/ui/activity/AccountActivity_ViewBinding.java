/*
 * Connects AccountActivity to its layout. It finds the avatar image, name and WeChat labels. It
 * puts debounced click listeners on the name, WeChat, avatar and quit views, each calling the
 * matching activity method. unbind clears the fields and listeners.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class AccountActivity_ViewBinding implements Unbinder {
  private AccountActivity target;

  private View viewName;

  private View viewWx;

  private View viewAvatar;

  private View viewQuit;

  /**
   * Each required lookup fails, naming its description string, if the ID is absent from source.
   */
  public AccountActivity_ViewBinding(final AccountActivity target, View source) {
    this.target = target;

    View view;
    target.ivAvatar = Utils.findRequiredViewAsType(source, R.id.iv_avatar, "field 'ivAvatar'", ImageView.class);
    target.tvName = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'tvName'", TextView.class);
    target.tvWx = Utils.findRequiredViewAsType(source, R.id.tv_wx, "field 'tvWx'", TextView.class);
    view = Utils.findRequiredView(source, R.id.layout_name, "method 'editName'");
    viewName = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editName();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_wx, "method 'editWx'");
    viewWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.editWx();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_avatar, "method 'changeAvatar'");
    viewAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.changeAvatar();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_quit, "method 'accountQuit'");
    viewQuit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.accountQuit();
      }
    });
  }

  @Override
  public void unbind() {
    AccountActivity target = this.target;
    // unbind works once; after target is cleared, a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivAvatar = null;
    target.tvName = null;
    target.tvWx = null;

    // Clearing each listener drops its reference to the old activity.
    viewName.setOnClickListener(null);
    viewName = null;
    viewWx.setOnClickListener(null);
    viewWx = null;
    viewAvatar.setOnClickListener(null);
    viewAvatar = null;
    viewQuit.setOnClickListener(null);
    viewQuit = null;
  }
}
