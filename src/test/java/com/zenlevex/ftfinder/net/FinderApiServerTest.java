/*
 * Tests the app's FinderApi against the FinderServer started before the class.
 * everyFunctionIsAnswered runs every call in one order, where later steps need what earlier ones
 * left: the SMS unique id and code, the saved uid, and the bound device. badSignIsRefused skips
 * FinderApi and posts a raw JSON request whose sign is wrong. Every answer arrives through the
 * main looper, so call idles it until the callback fires.
 */
package com.zenlevex.ftfinder.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.zenlevex.ftfinder.device.UserManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import finderserver.FinderServer;

/**
 * Every function FinderApi posts, answered by the finder stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class FinderApiServerTest {

    private static final String MOBILE = "13900000001";
    private static final String SN = "FT0001AABBCCDDEEFF";

    @BeforeClass
    public static void startServer() {
        FinderServer.start();
    }

    /** Sends one request and idles the main looper until FinderApi answers: code, then the strings. */
    public static Object[] call(Consumer<FinderApi.Callback2<String>> request) throws InterruptedException {
        // A one-element array lets the lambda below store the answer, since a lambda cannot assign
        // to a local.
        Object[][] answer = new Object[1][];
        request.accept((code, data) -> answer[0] = new Object[]{code, data});
        // Up to 500 rounds of idle plus 10 ms sleep, so about 5 s before failing with "no answer".
        for (int i = 0; i < 500 && answer[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("no answer", answer[0] != null);
        return answer[0];
    }

    private static String[] ok(Consumer<FinderApi.Callback2<String>> request) throws InterruptedException {
        Object[] answer = call(request);
        // The failure message prints the returned strings, so a non-zero status shows what the
        // server sent; 0 is success.
        assertEquals(java.util.Arrays.toString((Object[]) answer[1]), 0, answer[0]);
        return (String[]) answer[1];
    }

    @Test
    public void everyFunctionIsAnswered() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FinderApi api = FinderApi.getInstance(context);

        // The first string is a unique id that login and setPassword must send back.
        String uniqueId = ok(cb -> api.sendSmsCode(MOBILE, cb))[0];
        String code = FinderServer.lastSmsCode(MOBILE);
        // Picks a code certain to differ from the real one: "111111" when the real code is
        // "000000", otherwise "000000".
        String wrong = code.equals("000000") ? "111111" : "000000";
        assertEquals(103, call(cb -> api.login(MOBILE, false, wrong, uniqueId, "116.4", "39.9", cb))[0]);
        String[] login = ok(cb -> api.login(MOBILE, false, code, uniqueId, "116.4", "39.9", cb));
        assertEquals(FinderServer.uid(MOBILE), login[0]);
        // The second string is "1" for this first code login, while the password login below gives
        // "0".
        assertEquals("1", login[1]);
        // Stores the uid the way signIn in MapTests does, so the calls after this run as this
        // user.
        UserManager.getInstance().getUserSession().saveUid(context, login[0]);

        ok(cb -> api.setPassword(MOBILE, "secret", uniqueId, code, cb));
        // Login takes longitude first ("116.4", "39.9"), and the same holds for bindDevice and
        // updateOnlineStatus.
        assertEquals("0", ok(cb -> api.login(MOBILE, true, "secret", null, "116.4", "39.9", cb))[1]);
        ok(cb -> api.updateUser("2", null, "Li", "女", "北京", "hi", "wx_li", cb));
        String[] info = ok(api::getUserInfo);
        // Fields 1, 2, 3 and 6 of the user info are compared with what updateUser sent and with
        // the mobile.
        assertEquals("Li " + MOBILE + " 女 wx_li", info[1] + " " + info[2] + " " + info[3] + " " + info[6]);

        ok(cb -> api.bindDevice(SN, "钥匙", "imei", "key", "wx", null, "1", "钥匙", false, false,
                "116.40", "39.90", "北京-长安街", cb));
        ok(cb -> api.updateOnlineStatus(SN, true, "116.41", "39.91", "北京-王府井", cb));
        String positions = ok(cb -> api.queryPositionInfo(SN, 1, 1, cb))[0];
        // Only the position from updateOnlineStatus (王府井) is expected, not the one given at
        // binding (长安街).
        assertTrue(positions, positions.contains("王府井") && !positions.contains("长安街"));
        ok(cb -> api.updateDeviceStatus(SN, true, cb));
        String devices = ok(cb -> api.queryDeviceBindingList("", cb))[0];
        assertTrue(devices, devices.contains(SN) && devices.contains("\"device_status\":\"1\""));
        // queryLostDeviceList takes latitude first, the reverse of login and bindDevice; 39.95,
        // 116.45 is close to the device's last position.
        String[] lost = ok(cb -> api.queryLostDeviceList("39.95", "116.45", cb));
        assertTrue(lost[0], lost[0].contains(SN));
        // Far from the device, so the second string reports "0".
        assertEquals("0", ok(cb -> api.queryLostDeviceList("31.2", "121.5", cb))[1]);
        ok(cb -> api.sendMessage(SN, "", "1", cb));
        assertEquals("1", FinderServer.lastMessage(SN).get("message_type"));
        assertEquals("钥匙", ok(cb -> api.unbindDevice(SN, "钥匙", cb))[0]);
        // Unbinding an already unbound device gives status 105.
        assertEquals(105, call(cb -> api.unbindDevice(SN, "钥匙", cb))[0]);

        FinderServer.setRelease("9.0.0", true, "http://127.0.0.1/finder.apk", "");
        String[] version = ok(api::getAppVersion);
        // The release is reset before the assertion, so a failing check cannot leave it set for
        // other tests on the same server.
        FinderServer.setRelease(null, false, null, null);
        assertEquals("9.0.0 1 http://127.0.0.1/finder.apk", version[0] + " " + version[1] + " " + version[2]);
        assertTrue(ok(api::getServiceTerms)[0].startsWith("http://127.0.0.1:"));
    }

    @Test
    public void badSignIsRefused() throws Exception {
        // Posts straight to the configure function under the finder.api base URL, so no valid sign
        // is added.
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("finder.api") + "configure").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write("{\"head\":{\"uid\":\"\",\"sign\":\"00\"},\"body\":{}}".getBytes(StandardCharsets.UTF_8));
        }
        // The refusal comes as a readable body carrying status_code 101; HttpURLConnection would
        // throw here if the HTTP status were an error.
        String answer = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(answer, answer.contains("\"status_code\":\"101\""));
    }
}
