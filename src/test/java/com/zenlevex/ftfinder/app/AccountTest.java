/*
 * Takes AccountActivity through one signed-in user against FinderServer. The profile fields are
 * fetched from the server. The nickname is edited in UserinfoEditActivity and handed back as an
 * activity result, and an avatar is picked from a file and uploaded. Signing out clears the local
 * binding and cached devices and removes the phone's device record on the server. Each step waits
 * with pump, since the server's answers reach the main looper only after they arrive.
 */
package com.zenlevex.ftfinder.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.DeviceInfo;
import com.zenlevex.ftfinder.device.DeviceCache;
import com.zenlevex.ftfinder.device.UserManager;
import com.zenlevex.ftfinder.ui.activity.AccountActivity;
import com.zenlevex.ftfinder.ui.activity.UserinfoEditActivity;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.DeviceIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import finderserver.FinderServer;

/** The account screen: profile, nickname through UserinfoEditActivity, avatar, sign out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    @Test
    public void editProfileThenSignOut() throws Exception {
        signIn();
        // The profile is set on the server after signIn creates the user and before the screen
        // opens, so the screen's fetch returns these values.
        FinderServer.user(mobile).put("user_name", "小红");
        FinderServer.user(mobile).put("weixin_id", "wx_hong");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        TextView name = account.findViewById(R.id.tv_name);
        // Waits until the fetched name is shown; the wx id is checked only after that wait.
        pump(() -> name.getText().toString().equals("小红"));
        assertEquals("wx_hong", ((TextView) account.findViewById(R.id.tv_wx)).getText().toString());

        account.findViewById(R.id.layout_name).performClick();
        // The intent aimed at UserinfoEditActivity is used to build the editor, which starts with
        // the current name in its field.
        Intent edit = started(account, UserinfoEditActivity.class);
        UserinfoEditActivity editor = Robolectric.buildActivity(UserinfoEditActivity.class, edit).setup().get();
        assertEquals("小红", ((EditText) editor.findViewById(R.id.et_user_info)).getText().toString());
        ((EditText) editor.findViewById(R.id.et_user_info)).setText("{小蓝} \"Lan\" \\o/");
        editor.findViewById(R.id.tv_save).performClick();
        // Built activities do not pass results to each other here, so the editor's result intent
        // is handed to the account screen by hand, together with the request intent.
        shadowOf(account).receiveResult(edit, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // The name with braces, quotes and a backslash must reach the server unchanged.
        pump(() -> "{小蓝} \"Lan\" \\o/".equals(FinderServer.user(mobile).get("user_name")));

        File photo = new File(app.getCacheDir(), "avatar.jpg");
        // A 40 by 30 JPEG in the cache dir serves as the picked photo.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        account.findViewById(R.id.layout_avatar).performClick();
        Intent pick = shadowOf(account).getNextStartedActivity();
        // The picker's intent is answered with a file Uri pointing at that photo.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        pump(() -> !TextUtils.isEmpty(UserManager.getInstance().getUserSession().getAvatar()));
        String avatar = FinderServer.user(mobile).get("image");
        assertEquals(avatar, UserManager.getInstance().getUserSession().getAvatar());
        // The check expects a width of 30 from the 40 by 30 source, so the uploaded image does not
        // keep the original width.
        assertEquals(30, BitmapUtils.base64ToBitmap(avatar).getWidth());

        String phoneId = DeviceIdUtils.getDeviceId(app);
        // The Bluetooth name is set to the same name given to addDevice below.
        BluetoothAdapter.getDefaultAdapter().setName("我的手机");
        Gson gson = new Gson();
        // The server's device record goes through a Gson round trip into a DeviceInfo and into the
        // cache, so sign-out has a phone device to clear both locally and on the server.
        DeviceCache.getInstance().updateDevice(app, gson.fromJson(gson.toJson(
                FinderServer.addDevice(mobile, phoneId, "手机", "我的手机")), DeviceInfo.class));
        account.findViewById(R.id.btn_quit).performClick();
        // Sign-out finishes the screen at once. The binding and the cache are checked straight
        // away; the server removal is waited for.
        assertTrue(account.isFinishing());
        assertEquals("", UserManager.getInstance().getBinding().getDeviceId(app));
        assertEquals(0, DeviceCache.getInstance().getDeviceCount());
        pump(() -> FinderServer.device(phoneId) == null);
    }
}
