/*
 * Covers LoginActivity's two sign-in modes against FinderServer. typeCode requests an SMS code,
 * waits for the sent toast and reads the issued code from the server. The tests then sign in with
 * that code, fail with a wrong one, or use it to set a password in SetPasswordActivity and sign in
 * with the password. login builds the screen with this test's mobile already typed in.
 */
package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.ui.activity.LoginActivity;
import com.zenlevex.ftfinder.ui.activity.SetPasswordActivity;
import com.zenlevex.ftfinder.ui.activity.SetUserInfoActivity;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import finderserver.FinderServer;

/** Sign in with an SMS code or a password; SetPasswordActivity. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    private LoginActivity login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        return login;
    }

    /** Asks for a code and types it (or the wrong one); returns the code. */
    private String typeCode(LoginActivity login, boolean wrong) {
        login.findViewById(R.id.btn_send_code).performClick();
        // Waiting for the toast makes sure the server has issued the code before lastSmsCode reads
        // it.
        toastShown(login.getString(R.string.sms_code_sent));
        // The wrong code is "000000", or "111111" when the real code happens to be "000000", so it
        // never equals the real one.
        String code = FinderServer.lastSmsCode(mobile);
        ((EditText) login.findViewById(R.id.et_sms_code)).setText(wrong ? (code.equals("000000") ? "111111" : "000000") : code);
        return code;
    }

    @Test
    public void firstSmsSignInBindsThePhoneAndAsksForTheProfile() {
        LoginActivity login = login();
        typeCode(login, false);
        login.findViewById(R.id.btn_login).performClick();
        // The login screen finishes only after the server answers, so pump waits for that.
        pump(login::isFinishing);

        // No user was added beforehand, so this first SMS sign-in creates the user; the saved
        // session must hold that new uid.
        String uid = FinderServer.uid(mobile);
        assertEquals(uid, UserManager.getInstance().getUserSession().getUid(app));
        String phoneId = DeviceIdUtils.getDeviceId(app);
        assertEquals(phoneId, UserManager.getInstance().getBinding().getDeviceId(app));
        // The phone itself is registered on the server as a device under the new uid, with the use
        // type and device type checked below.
        Map<String, String> phone = FinderServer.device(phoneId);
        assertEquals(uid, phone.get("uid"));
        assertEquals("手机", phone.get("use_type"));
        assertEquals("1", phone.get("device_type"));
        // The broadcast with action finder_add_device is looked for among all intents sent so far.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "finder_add_device".equals(i.getAction())));
        // A first sign-in goes on to SetUserInfoActivity.
        started(login, SetUserInfoActivity.class);
    }

    @Test
    public void wrongSmsCodeKeepsTheUserSignedOut() {
        LoginActivity login = login();
        typeCode(login, true);
        login.findViewById(R.id.btn_login).performClick();
        // Waits for the exact error toast text.
        toastShown("验证码错误");
        assertFalse(login.isFinishing());
        // An empty device id means no binding was saved.
        assertEquals("", UserManager.getInstance().getBinding().getDeviceId(app));
        // A failed SMS sign-in leaves no user on the server.
        assertNull(FinderServer.uid(mobile));
    }

    @Test
    public void passwordSetWithTheCodeThenSignInWithIt() {
        // The user exists without a password, so the password must be set through the code flow.
        FinderServer.addUser(mobile, null);
        LoginActivity login = login();
        typeCode(login, false);
        // The code is typed before tv_set_password is clicked, and the intent started from that
        // click is passed to SetPasswordActivity unchanged.
        login.findViewById(R.id.tv_set_password).performClick();
        Intent intent = started(login, SetPasswordActivity.class);
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, intent).setup().get();
        ((EditText) set.findViewById(R.id.et_password)).setText("pw4321");
        set.findViewById(R.id.btn_ok).performClick();
        pump(set::isFinishing);
        assertEquals("pw4321", FinderServer.user(mobile).get("password"));

        // tv_switch_mode moves the same login screen into password mode.
        login.findViewById(R.id.tv_switch_mode).performClick();
        ((EditText) login.findViewById(R.id.et_password)).setText("pw4321");
        login.findViewById(R.id.btn_login).performClick();
        pump(login::isFinishing);
        assertEquals(FinderServer.uid(mobile), UserManager.getInstance().getUserSession().getUid(app));
        // A returning user who signs in with a password is sent to no further screen, unlike after
        // the first SMS sign-in.
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
