/*
 * Exercises MainActivity's four pager tabs, how it handles a phone without a binding, and the
 * device tab's list, pull-to-refresh, empty state and links to other screens. main builds the
 * activity and flushes the main looper once. The list tests also create BootService before they
 * wait on the list's contents.
 */
package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.ui.activity.AccountActivity;
import com.zenlevex.ftfinder.ui.activity.LoginActivity;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.SetDeviceInfoActivity;
import com.zenlevex.ftfinder.ui.activity.WebActivity;
import com.zenlevex.ftfinder.ui.fragment.CameraFragment;
import com.zenlevex.ftfinder.ui.fragment.DeviceFragment;
import com.zenlevex.ftfinder.ui.fragment.LocationFragment;
import com.zenlevex.ftfinder.ui.fragment.SettingFragment;
import com.zenlevex.ftfinder.ui.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import finderserver.FinderServer;

/** Jobs 2 and 4: the main screen's tabs and the device list tab. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pump with a supplier that is already true skips its loop and runs only the final idle,
        // so work already posted is run once.
        pump(() -> true);
        return main;
    }

    @Test
    public void fourTabsSwitchedByTheTabBar() {
        signIn();
        MainActivity main = main();
        CustomViewPager pager = main.findViewById(R.id.vp_main);
        // Positions 0 to 3 of the pager's adapter must give these fragment classes in this order.
        Class<?>[] tabs = {DeviceFragment.class, LocationFragment.class, CameraFragment.class, SettingFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            assertEquals(tabs[i], pager.getAdapter().instantiateItem(pager, i).getClass());
        }
        main.findViewById(R.id.tv_tab_setting).performClick();
        pump(() -> true);
        // The setting tab is position 3, the last one.
        assertEquals(3, pager.getCurrentItem());
        TextView name = main.findViewById(R.id.tv_name);
        // No user_name was put on the server, so the shown name starts with the user string.
        assertTrue(name.getText().toString().startsWith(main.getString(R.string.user)));
        main.findViewById(R.id.tv_tab_camera).performClick();
        assertEquals(2, pager.getCurrentItem());
        // keepScreenOn is a static field of CameraFragment and is set while the camera tab is
        // shown.
        assertTrue(CameraFragment.keepScreenOn);
        // Leaving the camera tab clears its static flag, which would otherwise mute rings later on.
        main.findViewById(R.id.tv_tab_device).performClick();
        assertFalse(CameraFragment.keepScreenOn);
    }

    @Test
    public void unboundUserIsSentHomeAndToLogin() {
        // There is no signIn here, so the phone has no uid and no binding.
        MainActivity main = main();
        CustomViewPager pager = main.findViewById(R.id.vp_main);
        main.findViewById(R.id.tv_tab_setting).performClick();
        // The tab bar moves to settings at once; the move back to tab 0 only comes after pumping.
        assertEquals(3, pager.getCurrentItem());
        // For an unbound user, work run on the main looper sends the pager back to position 0.
        pump(() -> pager.getCurrentItem() == 0);
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_zero_device).getVisibility());
        // Adding a device without a binding opens LoginActivity.
        main.findViewById(R.id.btn_add_device).performClick();
        started(main, LoginActivity.class);
    }

    @Test
    public void deviceListComesFromTheServer() throws Exception {
        signIn();
        // The tag id is "F10001" followed by the mobile without its first digit, so each test gets
        // its own id: mobile 13600012345 gives F100013600012345.
        FinderServer.addDevice(mobile, "F10001" + mobile.substring(1), "钥匙", "我的钥匙");
        MainActivity main = main();
        // Robolectric starts no services on its own, so BootService is created by hand.
        Robolectric.buildService(BootService.class).create();
        RecyclerView list = main.findViewById(R.id.rv_device);
        pump(() -> list.getAdapter().getItemCount() == 1 && list.getVisibility() == View.VISIBLE);
        // The list is measured with unspecified sizes and laid out by hand so that getChildAt(0)
        // returns a bound row.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        TextView name = list.getChildAt(0).findViewById(R.id.tv_device_name);
        assertEquals("我的钥匙", name.getText().toString());

        SwipeRefreshLayout refresh = main.findViewById(R.id.swipe_refresh);
        refresh.setRefreshing(true);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a swipe would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // Refreshing must be switched off once the reload has finished.
        pump(() -> !refresh.isRefreshing());

        main.findViewById(R.id.iv_add_device).performClick();
        started(main, SetDeviceInfoActivity.class);
        // Flushing between clicks lets each started intent be taken before the next click.
        pump(() -> true);
        main.findViewById(R.id.tv_buy_device).performClick();
        // The buy link must be an https address.
        assertTrue(started(main, WebActivity.class).getStringExtra(WebActivity.EXTRA_URL).startsWith("https://"));
        pump(() -> true);
        main.findViewById(R.id.iv_user_avatar).performClick();
        started(main, AccountActivity.class);
    }

    @Test
    public void emptyListShowsTheZeroState() {
        signIn();
        MainActivity main = main();
        Robolectric.buildService(BootService.class).create();
        // With no devices on the server, the zero-device layout is shown in place of the list.
        pump(() -> main.findViewById(R.id.layout_zero_device).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.rv_device).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iv_user_avatar).getVisibility());
        // The refresh spinner is off after the empty answer.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh)).isRefreshing());
    }
}
