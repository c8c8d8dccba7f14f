/*
 * Starts MainActivity under Robolectric, opens its camera tab and checks the CameraX capture
 * screen. The checks cover saving and scanning photos, the tag click as a shutter, switching
 * between cameras 0 and 1, the round thumbnail, and gallery picks resolved to a file path for
 * PhotoActivity. They also cover the beauty dialog and the toasts for a missing permission, an
 * unwritable photo folder and a pick with no usable path. FinderServer is started once for the
 * class, and openCameraTab builds the activity that every test then uses. Gallery is a test
 * content provider whose static fields let a test choose the path it answers and later inspect the
 * cursor it returned.
 */
package com.zenlevex.ftfinder.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.TextureView;
import android.widget.ImageView;

import androidx.camera.core.CameraX;

import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.bean.AppPaths;
import com.zenlevex.ftfinder.ui.activity.MainActivity;
import com.zenlevex.ftfinder.ui.activity.PhotoActivity;
import com.zenlevex.ftfinder.util.AppPrefs;

import finderserver.FinderServer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Camera tab: MainActivity's third tab with CameraX (stand-in) on Robolectric's
 * cameras: 0 back, 1 front.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTabTest {
    /**
     * Set by openCameraTab; the tests below need it to be called first.
     */
    private MainActivity activity;

    @BeforeClass
    public static void server() {
        // Started once, before any test of the class runs.
        FinderServer.start();
    }

    @After
    public void tearDown() {
        // Unbinds every CameraX use case from the previous activity, so the next test's tab binds
        // again from scratch.
        CameraX.unbindAll();
        // Empties the photo folder and records the time that photos() uses to ignore late files.
        CameraHelpers.deleteRoot();
    }

    /** Starts the app's main screen without the revoked permissions and clicks the camera tab. */
    private void openCameraTab(String... revoked) {
        CameraHelpers.addCameras();
        for (String permission : revoked) {
            // Unlike the fragment test, nothing is granted first: only the named permissions are
            // taken away.
            CameraHelpers.revoke(permission);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling after the tab click lets the camera open and the tab finish its setup.
        activity.findViewById(R.id.tv_tab_camera).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shutterButtonSavesAPhoto() {
        openCameraTab();
        click(R.id.camera_capture_button);

        File photo = CameraHelpers.onlyPhoto();
        // A successful save shows "Photo capture succeeded: " followed by the absolute path, and
        // the photo is broadcast for scanning.
        assertEquals("Photo capture succeeded: " + photo.getAbsolutePath(), ShadowToast.getTextOfLatestToast());
        assertTrue(CameraHelpers.scanned(photo));
    }

    @Test
    public void tagClickShowsTipUntilAsShutterIsOnThenTakesPhoto() {
        AppPrefs.saveAsShutter(RuntimeEnvironment.getApplication(), false);
        openCameraTab();
        CameraHelpers.tagClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        // No photo is taken while the tip is showing.
        assertEquals(0, CameraHelpers.photos().length);

        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button stores the preference as on.
        assertTrue(AppPrefs.isAsShutter(activity));
        CameraHelpers.tagClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraHelpers.photos().length);
    }

    @Test
    public void switchCameraTurnsBetweenBackAndFront() {
        openCameraTab();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // Each switch toggles the opened camera, 0 to 1 and back to 0.
        click(R.id.camera_switch_button);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.camera_switch_button);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void newestPhotoShowsAsRoundThumbnail() throws Exception {
        CameraHelpers.writeJpeg("old.jpg", 30, 30).setLastModified(1000);
        CameraHelpers.writeJpeg("new.jpg", 40, 20);
        openCameraTab();

        Bitmap thumb = CameraHelpers.awaitBitmap(activity.findViewById(R.id.camera_show));
        // The 40 x 20 newest photo becomes a 20 x 20 square, and its transparent corner pixel
        // shows that it is cut round.
        assertEquals(20, thumb.getWidth());
        assertEquals(20, thumb.getHeight());
        assertEquals(0, thumb.getPixel(0, 0) >>> 24);
    }

    @Test
    public void galleryPickOpensPhotoActivity() throws Exception {
        File picked = CameraHelpers.writeJpeg("picked.jpg", 16, 8);
        openCameraTab();
        click(R.id.camera_show);

        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick asks the external images collection with ACTION_PICK.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent show = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), show.getComponent().getClassName());
        // Building PhotoActivity from the started intent shows the picked 16 x 8 image at its full
        // width of 16.
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, show).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable()).getBitmap();
        assertEquals(16, shown.getWidth());
    }

    @Test
    public void beautyTabShowsBeautyDialog() {
        openCameraTab();
        click(R.id.tv_beauty);
        click(R.id.iv_beauty);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.seek_beauty) != null);
    }

    @Test
    public void withoutCameraPermissionNoCameraOpensAndShutterSaysSo() {
        openCameraTab(Manifest.permission.CAMERA);
        // The missing camera is reported when the tab opens and again at the shutter; no surface
        // is set up and no photo is written.
        assertEquals(activity.getString(R.string.permission_camera_tip), ShadowToast.getTextOfLatestToast());
        click(R.id.camera_capture_button);

        assertEquals(activity.getString(R.string.permission_camera_tip), ShadowToast.getTextOfLatestToast());
        assertNull(((TextureView) activity.findViewById(R.id.view_finder)).getSurfaceTexture());
        assertEquals(0, CameraHelpers.photos().length);
    }

    @Test
    public void withoutStoragePermissionShutterSaysSo() {
        // With only storage revoked, the shutter shows permission_write_tip and writes nothing.
        openCameraTab(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.camera_capture_button);

        assertEquals(activity.getString(R.string.permission_write_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CameraHelpers.photos().length);
    }

    @Test
    public void photoThatCannotBeWrittenIsReported() throws IOException {
        openCameraTab();
        // The photo folder is removed and an empty plain file is created at its path, so the save
        // cannot put a photo there and the failure toast is shown.
        CameraHelpers.deleteRoot();
        File root = new File(AppPaths.rootDir);
        // The parent must exist for FileOutputStream to create the blocking file.
        root.getParentFile().mkdirs();
        new FileOutputStream(root).close();
        click(R.id.camera_capture_button);

        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Photo capture failed: "));
    }

    @Test
    public void pickWithoutPathShowsError() {
        openCameraTab();
        click(R.id.camera_show);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // An http URI gives no file path, so err_open_photo is shown and PhotoActivity is not
        // started.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("http://example.com/a.jpg")));

        assertEquals(activity.getString(R.string.err_open_photo), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A file in Downloads whose document id is not a number
        ResolveInfo downloads = new ResolveInfo();
        // Registering a documents provider under the downloads authority lets the URI below be
        // taken for a document of that provider.
        downloads.providerInfo = new ProviderInfo();
        downloads.providerInfo.authority = "com.android.providers.downloads.documents";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), downloads);
        // The earlier toast is cleared, so the assertion below can only pass on a new one.
        ShadowToast.reset();
        click(R.id.camera_show);
        pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.downloads.documents/document/msf%3A24")));

        assertEquals(activity.getString(R.string.err_open_photo), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void galleryRowPickOpensItsFileAndClosesTheCursor() throws IOException {
        // The path is set before the provider is created, since every query answers it.
        Gallery.path = CameraHelpers.writeJpeg("row.jpg", 16, 8).getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        openCameraTab();
        click(R.id.camera_show);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        // The path read from the cursor is passed to PhotoActivity as "file_path".
        assertEquals(Gallery.path, shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("file_path"));
        // The activity must close the cursor after reading it.
        assertTrue(Gallery.rows.isClosed());
    }

    /** The gallery's media rows: each query answers the one file, in a cursor the test keeps. */
    public static class Gallery extends ContentProvider {
        /**
         * Static, so a test can set it before Robolectric creates the provider.
         */
        static String path;
        /**
         * The last cursor returned, kept so a test can check that it was closed.
         */
        static MatrixCursor rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The projection's columns become the cursor's, and each row holds just the one path,
            // so MatrixCursor accepts it only for a one-column projection.
            rows = new MatrixCursor(projection);
            rows.addRow(new Object[]{path});
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // The tests only query; the other operations answer null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
