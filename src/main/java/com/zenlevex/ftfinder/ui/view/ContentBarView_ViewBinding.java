/*
 * Assigns the six child views of a ContentBarView by id from the given root view, as
 * ButterKnife.bind does for classes with @BindView fields. Every lookup is required, so a missing
 * id or a view of another type makes ButterKnife's Utils throw, with the quoted field name in the
 * error.
 */
package com.zenlevex.ftfinder.ui.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class ContentBarView_ViewBinding implements Unbinder {

    private ContentBarView target;

    public ContentBarView_ViewBinding(ContentBarView target, View view) {
        this.target = target;

        target.layoutLeft = Utils.findRequiredViewAsType(view, R.id.layout_cb_left, "field 'layoutLeft'", LinearLayout.class);
        target.layoutRight = Utils.findRequiredViewAsType(view, R.id.layout_cb_right, "field 'layoutRight'", LinearLayout.class);
        target.tvLeft = Utils.findRequiredViewAsType(view, R.id.tv_cb_left, "field 'tvLeft'", TextView.class);
        target.tvRight = Utils.findRequiredViewAsType(view, R.id.tv_cb_right, "field 'tvRight'", TextView.class);
        target.ivLeft = Utils.findRequiredViewAsType(view, R.id.iv_cb_left, "field 'ivLeft'", ImageView.class);
        target.ivRight = Utils.findRequiredViewAsType(view, R.id.iv_cb_right, "field 'ivRight'", ImageView.class);
    }

    /**
     * Only drops this object's reference to the target; the view fields already assigned on it
     * keep their values.
     */
    @Override
    public void unbind() {
        target = null;
    }
}
