/*
 * Shows a non-cancelable progress dialog with a message over a transparent window background, and
 * ignores repeated show or dismiss calls.
 */
package com.zenlevex.ftfinder.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.util.BitmapUtils;

public class LoadingDialog extends Dialog {

    private Context context;

    public LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Returns early when the dialog is already showing, so a second call does not update the
     * message. The content view must be set before findViewById, because the message view exists
     * only after that.
     */
    public void showWithMessage(String message) {
        if (isShowing()) {
            return;
        }
        setCancelable(false);
        setContentView(R.layout.dialog_progress);

        TextView textView = findViewById(R.id.tv_message);
        textView.setText(message);
        BitmapUtils.showDialogCentered(context, this);

        Window window = this.getWindow();
        // A transparent background leaves only the layout's own content visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The isShowing guard lets callers dismiss without first checking whether the dialog is up.
     */
    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }
}
