package com.zenlevex.ftfinder.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.zenlevex.bluetooth.connection.ConnectionApi;
import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.ftfinder.bean.AppPaths;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/** What the camera tests share: cameras, the photo folder, the tag's click. */
final class CameraHelpers {
    private CameraHelpers() {
    }

    /** Camera 0 faces back, camera 1 front. */
    static void addCameras() {
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(id, info);
        }
    }

    /**
     * Takes a permission away. Robolectric's PackageManager grants its own package every permission
     * the manifest asks for, so the permission is dropped from the package's list.
     */
    static void revoke(String permission) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(permission);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // indexOf gives -1 when the manifest does not ask for the permission, and the write below
        // then throws ArrayIndexOutOfBoundsException.
        int index = Arrays.asList(info.requestedPermissions).indexOf(permission);
        // The entry is renamed, not removed, so the array keeps its length and grant can find it
        // again.
        info.requestedPermissions[index] = "revoked." + permission;
    }

    /** Gives back a permission that revoke took, as the user does in the system settings. */
    static void grant(String permission) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permission);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Looks for the name revoke left, so grant only works on a permission revoked before;
        // otherwise the index is -1 and this throws.
        info.requestedPermissions[Arrays.asList(info.requestedPermissions).indexOf("revoked." + permission)] = permission;
    }

    /** The tag's single click, as ConnectionManager hands it to its listener once the second is over. */
    static void tagClick() {
        ConnectionManager manager = ConnectionManager.getInstance(RuntimeEnvironment.getApplication());
        // Read from ConnectionManager's private field, so renaming that field breaks this helper
        // only when it runs.
        ConnectionApi.SingleClickListener listener = ReflectionHelpers.getField(manager, "singleClickListener");
        listener.onClick("AA:BB:CC:DD:EE:FF");
    }

    /**
     * Photos named before this time are an earlier test's: under Robolectric the thumbnail's
     * decoding thread opens the file for writing, so it can make it again after deleteRoot.
     */
    private static long since;

    static File[] photos() {
        // Keeps .jpg files but drops those named by a number below since; with since at 5000,
        // 4999.jpg is dropped while 5000.jpg and old.jpg are kept.
        File[] files = new File(AppPaths.rootDir).listFiles((dir, name) -> name.endsWith(".jpg")
                && !(name.matches("\\d+\\.jpg") && Long.parseLong(name.replace(".jpg", "")) < since));
        // listFiles gives null when the folder is missing, as after deleteRoot; an empty array is
        // returned then.
        return files == null ? new File[0] : files;
    }

    static File onlyPhoto() {
        File[] photos = photos();
        if (photos.length != 1) {
            throw new AssertionError(photos.length + " photos " + Arrays.toString(photos));
        }
        return photos[0];
    }

    static boolean scanned(File photo) {
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(intent.getAction())
                    && Uri.fromFile(photo).equals(intent.getData())) {
                return true;
            }
        }
        return false;
    }

    static File writeJpeg(String name, int width, int height) throws IOException {
        new File(AppPaths.rootDir).mkdirs();
        File file = new File(AppPaths.rootDir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The bitmap a worker thread puts into the view (through the main thread), waited for up to 5 s. */
    static Bitmap awaitBitmap(ImageView view) throws InterruptedException {
        // 100 tries of 50 ms make the 5 s; idling the main looper each time lets the posted image
        // reach the view.
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no bitmap came, the cast or getBitmap throws and the test fails.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void deleteRoot() {
        // Set before deleting, so a photo a late decoding thread writes again has a lower name and
        // is left out by photos.
        since = System.currentTimeMillis();
        delete(new File(AppPaths.rootDir));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        // listFiles is null for a plain file or a missing path; the loop is then skipped.
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        // Children go first because File.delete fails on a folder that is not empty.
        file.delete();
    }
}
