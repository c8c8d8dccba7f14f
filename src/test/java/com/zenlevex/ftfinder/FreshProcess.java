package com.zenlevex.ftfinder;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new Application for every test but keeps the app's statics and its main
 * looper, as if one process ran them all; a phone runs MyApplication.onCreate once per process.
 * Before each test's Application is made, this forgets the log recorder, whose reader thread can
 * start only once, and lets the server requests an earlier test left running finish, dropping
 * their answers from the main looper so they do not reach this test's screens.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try {
            // Passing false loads the class without running its static initializers, just to clear
            // the field. Using the context loader means the sandbox's copy of the class is the one
            // cleared.
            Class<?> recorder = Class.forName("com.zenlevex.ftfinder.util.LogcatRecorder", false, loader);
            Field instance = recorder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);

            // OkHttp names the thread of a running call "OkHttp <url>" until its callback is posted.
            for (int i = 0; i < 1000 && requestRunning(); i++) {
                Thread.sleep(10);
            }
            // The reset comes after the wait, so answers the finished requests posted are dropped
            // too.
            Class.forName("org.robolectric.shadows.ShadowPausedLooper", true, loader)
                    .getMethod("resetLoopers").invoke(null);
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The prefix matches calls to both http and https URLs.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }
}
