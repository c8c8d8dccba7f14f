package com.zenlevex.ftfinder;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * Robolectric builds a new Application for every test but keeps the app's statics, as if one
 * process ran them all; a phone runs MyApplication.onCreate once per process. Before each test's
 * Application is made, this forgets the log recorder, whose reader thread can start only once.
 */
public class FreshProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Class<?> recorder = Class.forName("com.zenlevex.ftfinder.util.LogcatRecorder", false,
                    Thread.currentThread().getContextClassLoader());
            Field instance = recorder.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
