/*
 * Splash screen that asks FinderApi for the latest app version each time it resumes. If the reply
 * succeeds, reports a newer version and marks the update as forced, it shows a non-cancelable
 * dialog whose button opens the update URL. In every other case it waits one second on a
 * background thread, starts MainActivity and finishes. The static context is set in onCreate and
 * cleared in onDestroy.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.AppVersion;
import com.zenlevex.ftfinder.util.BitmapUtils;

public class SplashActivity extends AppCompatActivity {
    /**
     * Static so other code can reach the splash while it exists; it is null outside the span from
     * onCreate to onDestroy.
     */
    public static Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        context = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from the update link triggers another version
        // check.
        FinderApi.getInstance(context).getAppVersion(this::handleUpdateResponse);
    }

    /**
     * A result of 0 counts as success; strings holds the version, the force flag and the URL in
     * that order, and the update is forced only for the exact string "1".
     */
    private void handleUpdateResponse(int result, String[] strings) {
        // An answer that comes after the user has left the splash opens nothing.
        if (isDestroyed()) {
            return;
        }
        if (result == 0) {
            String version = strings[0];
            boolean force = "1".equals(strings[1]);
            String url = strings[2];

            // Both conditions must hold; a newer but optional version, or a failed request, falls
            // through to MainActivity.
            if (AppVersion.isNewerVersion(context, version) && force) {
                AlertDialog dialog = new AlertDialog.Builder(context).setMessage(getString(R.string.update_version_tip))
                                                                     .setPositiveButton(getString(R.string.ok_1),
                                                                                        (dialogInterface, i) -> openUpdateUrl(
                                                                                                url,
                                                                                                dialogInterface,
                                                                                                i))
                                                                     .create();
                // Back and outside taps cannot dismiss it, and this path returns without
                // scheduling MainActivity.
                dialog.setCancelable(false);
                BitmapUtils.showDialogCentered(context, dialog);
                return;
            }
        }

        scheduleMainActivity();
    }

    private void scheduleMainActivity() {
        new Thread(this::enterMainActivity).start();
    }

    /**
     * Sleeps one second off the main thread, then starts MainActivity and finishes; an interrupt
     * skips both steps.
     */
    private void enterMainActivity() {
        try {
            Thread.sleep(1000);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void openUpdateUrl(String url, DialogInterface dialogInterface, int i) {
        // A null or empty URL does nothing when the button is pressed.
        if (url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
