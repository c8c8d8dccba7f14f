package com.zenlevex.ftfinder.device;

import android.content.Context;

import com.zenlevex.ftfinder.bean.UserSession;

/**
 * Holds the signed-in user's session and the binding of this phone. The session keeps the uid in
 * preferences itself; the binding keeps the bound device id in preferences, and an empty id means
 * nobody is signed in.
 */
public class UserManager {

    private static UserManager instance;

    private final UserSession userSession = new UserSession();
    private final Binding binding = new Binding();

    private UserManager() {
    }

    /**
     * Created lazily; one instance per process, and the session and binding live as long as it.
     */
    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    public UserSession getUserSession() {
        return userSession;
    }

    public Binding getBinding() {
        return binding;
    }

    /**
     * The device id this phone is bound under, read from and written to the "binding" preferences
     * on every call, so it survives a restart.
     */
    public static class Binding {
        private static final String PREFS_NAME = "binding";
        private static final String KEY_DEVICE_ID = "key_device_id";

        /**
         * Read each time, so an id written elsewhere shows at once; "" means none is stored.
         */
        public String getDeviceId(Context ctx) {
            return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(KEY_DEVICE_ID, "");
        }

        public void setDeviceId(Context ctx, String deviceId) {
            // commit() writes synchronously, so the id is stored before this returns; it blocks
            // the calling thread meanwhile.
            ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                      .putString(KEY_DEVICE_ID, deviceId).commit();
        }
    }
}
