package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.LocationTracker;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import finderserver.FinderServer;

/**
 * What the app-screen tests share: the finder stand-in server, fresh app singletons (they outlive
 * a test in Robolectric's sandbox), granted permissions and a user of their own.
 */
public abstract class AppTestBase {
    /**
     * The start differs per run and rises by one per test, so each test signs up its own mobile.
     */
    private static int next = (int) (System.nanoTime() % 90000);

    protected Application app;
    protected String mobile;

    @BeforeClass
    public static void server() {
        FinderServer.start();
    }

    @Before
    public void setUpApp() throws Exception {
        // Cleared so the next getInstance builds each singleton against this test's Application,
        // not an earlier test's.
        for (Class<?> c : new Class<?>[]{UserManager.class, DeviceCache.class, FinderApi.class,
                LocationTracker.class, RingPlayer.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so the screens take their permitted path without waiting on a request
        // dialog.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        // For example, 1234 gives 13600001234.
        mobile = String.format("1360%07d", next++);
    }

    /** The user exists on the server and this phone is signed in as it. */
    protected String signIn() {
        String uid = FinderServer.addUser(mobile, "123456");
        UserManager.getInstance().getUserSession().saveUid(app, uid);
        // Binding this phone's own id is what a sign-in leaves behind (see LoginTest).
        UserManager.getInstance().getBinding().setDeviceId(app, DeviceIdUtils.getDeviceId(app));
        return uid;
    }

    /**
     * Runs the main looper until done (server answers arrive there), at most about 5 s; its clock
     * moves 10 ms a round.
     */
    protected static void pump(BooleanSupplier done) {
        // Checked before any idling, so a condition that already holds only gets the final idle.
        // pump(() -> true) just runs the queued main-looper work.
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 500 && !ok; i++) {
            // Idling moves the looper clock 10 ms so delayed posts come due. The real sleep gives
            // network threads time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ok = done.getAsBoolean();
        }
        // A last idle runs what the satisfying answer posted, so the assertions that follow see
        // its effects.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", ok);
    }

    protected static void toastShown(String text) {
        pump(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The next activity the given one started (waiting for it), as its intent. */
    protected static Intent started(Activity from, Class<?> cls) {
        Intent[] seen = new Intent[1];
        pump(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            // Started activities of other classes are consumed and dropped while waiting.
            seen[0] = i != null && i.getComponent() != null
                    && i.getComponent().getClassName().equals(cls.getName()) ? i : null;
            return seen[0] != null;
        });
        return seen[0];
    }
}
