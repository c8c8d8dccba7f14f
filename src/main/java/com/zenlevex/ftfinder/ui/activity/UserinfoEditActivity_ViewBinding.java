/*
 * ButterKnife-style binder for UserinfoEditActivity. The constructor looks up the four views by id
 * and stores them in the activity's fields, then routes taps on the save view to save(). unbind
 * clears those fields and the listener, and may run only once.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlevex.finder.R;

public class UserinfoEditActivity_ViewBinding implements Unbinder {
    private UserinfoEditActivity target;
    private View saveView;

    public UserinfoEditActivity_ViewBinding(UserinfoEditActivity activity, View sourceView) {
        target = activity;
        // findRequiredViewAsType throws if the id is missing or the view is not of the given
        // class; the quoted text names the field in that error.
        activity.editText = Utils.findRequiredViewAsType(sourceView, R.id.et_user_info, "field 'editText'", EditText.class);
        activity.tvHint = Utils.findRequiredViewAsType(sourceView, R.id.tv_user_edit_hint, "field 'tvHint'", TextView.class);
        activity.tvCount = Utils.findRequiredViewAsType(sourceView, R.id.tv_wx_word_count, "field 'tvCount'", TextView.class);
        activity.tvTitle = Utils.findRequiredViewAsType(sourceView, R.id.tv_title, "field 'tvTitle'", TextView.class);
        saveView = Utils.findRequiredView(sourceView, R.id.tv_save, "method 'save'");
        // DebouncingOnClickListener ignores a click that follows another too closely, so a quick
        // double tap calls save only once.
        saveView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p) {
                activity.save();
            }
        });
    }

    @Override
    public void unbind() {
        UserinfoEditActivity target = this.target;
        // A second unbind throws, because the first one nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editText = null;
        target.tvHint = null;
        target.tvCount = null;
        target.tvTitle = null;

        saveView.setOnClickListener(null);
        saveView = null;
    }
}
