/*
 * Assigns the seven child views of a TitleBarView, including the title label, by id from the given
 * root view, as ButterKnife.bind does for @BindView fields. Every lookup is required, so a missing
 * id or a wrong view type throws through ButterKnife's Utils, with the quoted field name in the
 * message.
 */
package com.zenlevex.ftfinder.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class TitleBarView_ViewBinding implements Unbinder {

    private TitleBarView target;

    public TitleBarView_ViewBinding(TitleBarView target, View view) {
        this.target = target;

        target.layoutLeft = Utils.findRequiredViewAsType(view, R.id.layout_tb_left, "field 'layoutLeft'", LinearLayout.class);
        target.layoutRight = Utils.findRequiredViewAsType(view, R.id.layout_tb_right, "field 'layoutRight'", LinearLayout.class);
        target.tvLeft = Utils.findRequiredViewAsType(view, R.id.tv_tb_left, "field 'tvLeft'", TextView.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tv_tb_title, "field 'tvTitle'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(view, R.id.tv_tb_right, "field 'tvRight'", TextView.class);
        target.ivLeft = Utils.findRequiredViewAsType(view, R.id.iv_tb_left, "field 'ivLeft'", ImageView.class);
        target.ivRight = Utils.findRequiredViewAsType(view, R.id.iv_tb_right, "field 'ivRight'", ImageView.class);
    }

    /**
     * Clears only this binding's target reference; the view fields set on the TitleBarView stay
     * assigned.
     */
    @Override
    public void unbind() {
        target = null;
    }
}
