/*
 * Checks that FinderApi answers a failed user_info, position_info or device_binding_list request
 * with the stored answer of the same earlier request. Each request is made once while the server
 * is up. The server is then set offline, the requests are repeated and the results compared. Last
 * comes a position query with different paging that was never answered.
 */
package com.zenlevex.ftfinder.cache;

import static com.zenlevex.ftfinder.net.FinderApiServerTest.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.net.FinderApi;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import finderserver.FinderServer;

/**
 * A failed request of user_info, position_info or device_binding_list gets the last good
 * answer of the same request.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheCallTest {

    /**
     * A fixed phone number starting 1390, outside the 1370 range the tag tests generate, and a
     * fixed sn.
     */
    private static final String MOBILE = "13900000015";
    private static final String SN = "FT0015AABBCCDDEEFF";

    @BeforeClass
    public static void startServer() {
        FinderServer.start();
    }

    @Test
    public void failedRequestsGetTheLastGoodAnswer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FinderApi api = FinderApi.getInstance(context);
        FinderServer.addDevice(MOBILE, SN, "钥匙", "钥匙");
        FinderServer.user(MOBILE).put("user_name", "Wang");
        FinderServer.addPosition(SN, "39.9", "116.4", "北京-长安街", null);
        UserManager.getInstance().getUserSession().saveUid(context, FinderServer.uid(MOBILE));

        // Each result holds a code at [0], 0 on success, and the answer's fields at [1]; for
        // example info[1][1] is the user name "Wang". These first answers are the ones a failure
        // must return later.
        Object[] info = call(api::getUserInfo);
        Object[] positions = call(cb -> api.queryPositionInfo(SN, 0, 3, cb));
        Object[] devices = call(cb -> api.queryDeviceBindingList("", cb));
        assertEquals("Wang", ((String[]) info[1])[1]);
        // Offline is switched back off in finally, so a failed assertion cannot leave the shared
        // server refusing requests for later tests.
        FinderServer.setOffline(true);
        try {
            assertAnswer(info, call(api::getUserInfo));
            assertAnswer(positions, call(cb -> api.queryPositionInfo(SN, 0, 3, cb)));
            assertAnswer(devices, call(cb -> api.queryDeviceBindingList("", cb)));
            // Never answered before: nothing stored, so the failure comes through
            assertEquals(-1, call(cb -> api.queryPositionInfo(SN, 0, 2, cb))[0]);
        } finally {
            FinderServer.setOffline(false);
        }
    }

    private static void assertAnswer(Object[] expected, Object[] actual) {
        // A stored answer counts as a success, code 0, and must equal the first answer field by
        // field.
        assertEquals(0, actual[0]);
        assertArrayEquals((Object[]) expected[1], (Object[]) actual[1]);
    }
}
