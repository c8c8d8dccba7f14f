/*
 * Base screen for the app's activities. On creation it runs ActivityInitializer and, on Android
 * 6.0 or later when the app also targets that level, asks for the four runtime permissions in one
 * request if any is missing. The result handler asks again while the system still offers a
 * rationale for any of them; otherwise it shows a toast saying whether everything was granted.
 * Each resume passes the activity to the RingPlayer singleton and starts BootService. Screen
 * scaling follows AndroidAutoSize on a 640 dp design height.
 */
package com.zenlevex.ftfinder.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.device.RingPlayer;
import com.zenlevex.ftfinder.service.BootService;
import com.zenlevex.ftfinder.util.ActivityInitializer;
import com.zenlevex.ftfinder.util.ToastUtils;

import me.jessyan.autosize.internal.CustomAdapt;

public class BaseActivity extends AppCompatActivity implements CustomAdapt {
    /**
     * Set to this in onCreate so subclasses and callbacks can use it as a Context; it is null
     * until onCreate runs.
     */
    public Context context;
    /**
     * Code for every permission request made here; onRequestPermissionsResult reacts to any result
     * without comparing it.
     */
    private final int requestCode = 1;
    private final String[] permissions =
    {
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
    };

    /**
     * Takes a View so it can be named as an android:onClick handler in a layout; it only finishes
     * the activity.
     */
    public void back(View view) {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        ActivityInitializer.init(this);

        // Runtime permissions exist from API 23 (M); below it, or when the app targets a lower
        // level, permissions are granted at install and nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                PackageManager pm = getPackageManager();

                if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION,
                                       getPackageName()) == PackageManager.PERMISSION_DENIED ||
                    pm.checkPermission(Manifest.permission.READ_PHONE_STATE,
                                       getPackageName()) == PackageManager.PERMISSION_DENIED ||
                    pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                       getPackageName()) == PackageManager.PERMISSION_DENIED ||
                    pm.checkPermission(Manifest.permission.CAMERA,
                                       getPackageName()) == PackageManager.PERMISSION_DENIED) {
                    // All four are requested together even if only one is missing; the answer
                    // arrives in onRequestPermissionsResult.
                    requestPermissions(permissions, requestCode);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        boolean anyDenied = false;

        // anyDenied is true if any permission in the result was denied.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                anyDenied = true;
                break;
            }
        }

        boolean shouldRequest = false;

        // shouldShowRequestPermissionRationale is true only for a permission the user denied
        // without choosing "don't ask again", so a permanent refusal makes this false and leads to
        // the toast instead of another prompt.
        for (String permission : permissions) {
            if (shouldShowRequestPermissionRationale(permission)) {
                shouldRequest = true;
                break;
            }
        }

        if (anyDenied) {
            if (shouldRequest) {
                // Uses the field this.requestCode because the parameter of the same name hides it.
                // Example: camera denied once, so the rationale is true and the prompt repeats;
                // denied with "don't ask again", so the refusal toast shows.
                requestPermissions(permissions, this.requestCode);
            } else {
                ToastUtils.showToast(context, getString(R.string.permission_refused_tip));
            }
        } else {
            ToastUtils.showToast(context, getString(R.string.permission_allowed_tip));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only the first, so the activity resumed most recently is the
        // one passed to RingPlayer and to startBootService.
        RingPlayer.getInstance().setContext(context);
        BootService.startBootService(this);
    }

    /**
     * For AutoSize's CustomAdapt, false makes scaling follow screen height, and getSizeInDp
     * supplies the 640 dp design height.
     */
    @Override
    public boolean isBaseOnWidth() {
        return false;
    }

    @Override
    public float getSizeInDp() {
        return 640;
    }
}
