package com.zenlevex.ftfinder.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    /**
     * Shows a short toast. Calls from other threads (network and worker callbacks) are posted to
     * the main thread; the application context is used, so a screen that closes meanwhile does not
     * matter.
     */
    public static void showToast(Context context, String message) {
        // Toast.makeText needs a thread with a looper, so calls from elsewhere are posted; on the
        // main thread the toast shows before this returns.
        Context appContext = context.getApplicationContext();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(
                    () -> Toast.makeText(appContext, message, Toast.LENGTH_SHORT).show());
        }
    }
}
