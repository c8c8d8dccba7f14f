/*
 * Tests MainActivity's settings tab, with profile data from FinderServer and switches stored in
 * AppPrefs. It also tests SetVolumeActivity's guard against a very low volume. For AboutActivity
 * it checks the version text, the update check against a release set on the server, and the help
 * link. A test that changes the server's release clears it again in a finally block.
 */
package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.ui.activity.AboutActivity;
import com.zenlevex.ftfinder.ui.activity.HelpActivity;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.SetVolumeActivity;
import com.zenlevex.ftfinder.util.AppPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import finderserver.FinderServer;

/** The settings tab, the volume screen and the about screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void profileSwitchesAndSubScreens() {
        signIn();
        FinderServer.user(mobile).put("user_name", "小明");
        FinderServer.user(mobile).put("weixin_id", "wx_ming");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the session holds the server's name before opening the settings tab, so the
        // tab shows that name at once.
        pump(() -> "小明".equals(UserManager.getInstance().getUserSession().getUserName()));
        main.findViewById(R.id.tv_tab_setting).performClick();
        assertEquals("小明", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("wx_ming", ((TextView) main.findViewById(R.id.tv_wx_id)).getText().toString());

        // The shutter switch starts on, and one click stores it as off in AppPrefs before the next
        // line runs.
        assertTrue(AppPrefs.isAsShutter(app));
        main.findViewById(R.id.iv_as_shutter).performClick();
        assertFalse(AppPrefs.isAsShutter(app));
        pump(() -> true);
        main.findViewById(R.id.iv_new_msg_remind).performClick();
        // Only the value after one click is checked, not the starting value.
        assertFalse(AppPrefs.isDisconnectRemind(app));
        pump(() -> true);
        main.findViewById(R.id.layout_set_volume).performClick();
        started(main, SetVolumeActivity.class);
        main.findViewById(R.id.layout_about).performClick();
        started(main, AboutActivity.class);
    }

    @Test
    public void volumeTooLowAsksFirst() {
        SetVolumeActivity volume = Robolectric.buildActivity(SetVolumeActivity.class).setup().get();
        SeekBar seek = volume.findViewById(R.id.seek_volume);
        // The listener is called directly with progress 0 and fromUser true, as a drag to the left
        // end would call it.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 0, true);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        // The seek bar is disabled while the dialog asks.
        assertFalse(seek.isEnabled());
        // The stored volume is 20% of the max cut down to an int: a max of 100 gives 20, a max of
        // 15 gives 3.
        assertEquals((int) (seek.getMax() * 0.2), AppPrefs.getVolume(app));
    }

    @Test
    public void aboutShowsVersionChecksUpdateAndHelp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("V1.0.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.layout_update).performClick();
        // With no release set, the server reports no newer version, so the newest-version toast is
        // shown.
        toastShown(about.getString(R.string.newest_version_tip));

        // Release 1.0.1 is newer than the shown 1.0.0, is not forced, and has a download URL.
        FinderServer.setRelease("1.0.1", false, "http://127.0.0.1/finder.apk", "");
        try {
            pump(() -> true);
            about.findViewById(R.id.layout_update).performClick();
            Intent[] view = new Intent[1];
            // The assignment inside the lambda keeps the started intent for the check below.
            pump(() -> (view[0] = shadowOf(about).getNextStartedActivity()) != null);
            // The update opens the release's download URL.
            assertEquals("http://127.0.0.1/finder.apk", view[0].getDataString());
        } finally {
            FinderServer.setRelease(null, false, null, null);
        }
        about.findViewById(R.id.layout_help).performClick();
        started(about, HelpActivity.class);
        // HelpActivity is also built on its own, so it must set up without throwing.
        Robolectric.buildActivity(HelpActivity.class).setup();
    }
}
