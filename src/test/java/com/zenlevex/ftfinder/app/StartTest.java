/*
 * Tests SplashActivity's start. It asks FinderServer for the current release and then takes one of
 * three paths. It opens MainActivity after at least one second, or shows a dialog that cannot be
 * cancelled for a forced update, or opens nothing if it was destroyed before the answer came.
 * Without a network it still opens MainActivity. Each test that sets a release clears it in
 * finally so that later tests see no update.
 */
package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import finderserver.FinderServer;

/** The splash asks the server for the app version, then gives way to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    @Test
    public void optionalUpdateGoesOnToMainAfterOneSecond() {
        // 9.9.9 is above the app's version, so an update exists but is not forced.
        FinderServer.setRelease("9.9.9", false, "http://127.0.0.1/finder.apk", "");
        try {
            long start = System.currentTimeMillis();
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            started(splash, MainActivity.class);
            // At least 1000 ms of wall time must have passed between before setup and the start of
            // MainActivity.
            assertTrue(System.currentTimeMillis() - start >= 1000);
            pump(splash::isFinishing);
            // An optional update shows no dialog.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            FinderServer.setRelease(null, false, null, null);
        }
    }

    @Test
    public void forcedUpdateShowsTheDialogOnly() throws Exception {
        FinderServer.setRelease("9.9.9", true, "http://127.0.0.1/finder.apk", "");
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            pump(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.update_version_tip), shadowOf(dialog).getMessage());
            // The forced-update dialog cannot be cancelled.
            assertFalse(shadowOf(dialog).isCancelable());
            // Sleeping past the one-second wait and then pumping shows that the forced dialog
            // keeps MainActivity from opening.
            Thread.sleep(1200);
            pump(() -> true);
            assertNull(shadowOf(splash).getNextStartedActivity());
            // The positive button opens the download URL with ACTION_VIEW.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            pump(() -> true);
            Intent view = shadowOf(splash).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("http://127.0.0.1/finder.apk", view.getDataString());
        } finally {
            FinderServer.setRelease(null, false, null, null);
        }
    }

    @Test
    public void answerAfterTheSplashIsGoneOpensNothing() throws Exception {
        FinderServer.setRelease("9.9.9", false, "http://127.0.0.1/finder.apk", "");
        try {
            ActivityController<SplashActivity> splash;
            // The server answers under its class's lock, so holding it keeps the answer back.
            synchronized (Class.forName(FinderServer.class.getName(), true, ClassLoader.getSystemClassLoader())) {
                splash = Robolectric.buildActivity(SplashActivity.class).setup();
                // The splash is paused, stopped and destroyed while the answer is held back.
                splash.pause().stop().destroy();
            }
            // Once the lock is released, 1.5 s gives the answer and the one-second wait time to
            // pass before pumping.
            Thread.sleep(1500);
            pump(() -> true);
            assertNull(shadowOf(splash.get()).getNextStartedActivity());
        } finally {
            FinderServer.setRelease(null, false, null, null);
        }
    }

    @Test
    public void withoutNetworkMainOpensAnyway() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the splash sees no network.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // MainActivity opens even so.
        started(splash, MainActivity.class);
    }
}
