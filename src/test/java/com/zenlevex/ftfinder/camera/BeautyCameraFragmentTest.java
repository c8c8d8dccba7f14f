/*
 * Runs the library's BeautyCameraFragment inside a bare FragmentActivity under Robolectric and
 * checks what its controls do. The checks cover saving a photo and broadcasting it for the media
 * scanner, switching to camera 1, the round thumbnail of the newest photo, a gallery pick that
 * opens PhotoActivity, the beauty level dialog, delayed capture and the toast when the camera
 * permission is missing. Each test must call hostFragment before any click, because hostFragment
 * builds host. tearDown resets the singletons and the photo folder so every test starts with no
 * photos and an undelayed shutter.
 */
package com.zenlevex.ftfinder.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import com.cyranor.camera.beauty.BeautyCameraFragment;
import com.cyranor.camera.engine.camera.CameraManager;
import com.cyranor.camera.engine.camera.CameraSettings;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.ui.activity.PhotoActivity;
import com.zenlevex.ftfinder.util.AppPrefs;

import org.junit.After;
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
import java.time.Duration;

/**
 * The cyranor BeautyCameraFragment hosted as a library fragment by a plain
 * activity, as README's example does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeautyCameraFragmentTest {
    /**
     * Built by hostFragment; it stays null until then, so click would throw before it.
     */
    private FragmentActivity host;

    @After
    public void tearDown() {
        // CameraSettings is a singleton that outlives the test, so the delayed test's true is
        // undone here; left on, later shutters would wait 3 s and their photo counts would read 0.
        CameraSettings.getInstance().delayCapture = false;
        // CameraManager is also a singleton, so its open camera is released here rather than
        // carried into the next test's fragment.
        CameraManager.getInstance().releaseCamera();
        // deleteRoot also records the time, so photos() ignores timestamp-named files that a
        // still-running thumbnail thread recreates afterwards.
        CameraHelpers.deleteRoot();
    }

    /** The README example: a plain activity adds the fragment; the system then hands its preview a surface. */
    private void hostFragment(String... revoked) {
        // The two cameras are registered before the activity is built, so the fragment can find
        // camera 0 (back) and camera 1 (front) when it opens one.
        CameraHelpers.addCameras();
        // Both permissions are granted first, so the only missing ones are those revoke then takes
        // away, which also hides them from Robolectric's manifest grants.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                                                                       Manifest.permission.WRITE_EXTERNAL_STORAGE);
        for (String permission : revoked) {
            CameraHelpers.revoke(permission);
        }
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist for the findViewById just
        // below.
        host.getSupportFragmentManager().beginTransaction()
            .add(android.R.id.content, new BeautyCameraFragment())
            .commitNow();
        ViewGroup frame = host.findViewById(R.id.layout_aspect_beauty);
        // Without the camera permission the fragment puts no TextureView in this frame (the last
        // test checks for zero children), so the surface is only handed over when a preview
        // exists.
        if (frame.getChildCount() > 0) {
            TextureView preview = (TextureView) frame.getChildAt(0);
            // Robolectric never makes the preview's surface available by itself, so the test calls
            // the listener as the system would, with a 480 x 640 size.
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        }
        // Runs the main-thread work posted while the preview started, before any test acts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idling after the click lets posted results, such as the saved photo or a shown dialog, land
     * before the assertions.
     */
    private void click(int id) {
        host.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shutterSavesAPhotoAndTellsTheGallery() {
        hostFragment();
        click(R.id.btn_shutter_beauty);

        // onlyPhoto fails unless exactly one photo exists; scanned looks for an
        // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast carrying that file's URI.
        assertTrue(CameraHelpers.scanned(CameraHelpers.onlyPhoto()));
    }

    @Test
    public void storageAllowedAfterOpeningLetsTheShutterCapture() {
        // Storage is missing when the fragment opens and granted back before the shutter; one
        // photo is expected, so the permission has to be checked at the click, not only at
        // opening.
        hostFragment(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CameraHelpers.grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.btn_shutter_beauty);

        assertEquals(1, CameraHelpers.photos().length);
    }

    @Test
    public void photoSavedAsTheHostRemovesTheFragmentIsStillScanned() {
        hostFragment();
        // No idle after this click, so the capture is still pending when the fragment is removed;
        // the idle afterwards runs it, and the scan broadcast must still go out.
        host.findViewById(R.id.btn_shutter_beauty).performClick();
        host.getSupportFragmentManager().beginTransaction()
            .remove(host.getSupportFragmentManager().findFragmentById(android.R.id.content))
            .commitNow();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(CameraHelpers.scanned(CameraHelpers.onlyPhoto()));
    }

    @Test
    public void tagClickShowsTipUntilAsShutterIsOnThenTakesPhoto() {
        // Stored as false before hosting, so the first tag click shows the tip instead of
        // shooting.
        AppPrefs.saveAsShutter(RuntimeEnvironment.getApplication(), false);
        hostFragment();
        CameraHelpers.tagClick();
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());

        // The positive button turns the preference on; the second tag click then takes exactly one
        // photo.
        tip.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CameraHelpers.tagClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, CameraHelpers.photos().length);
    }

    @Test
    public void switchButtonOpensTheFrontCamera() {
        hostFragment();
        // The back camera, id 0, is the one opened first.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        click(R.id.btn_switch_beauty);

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void newestPhotoShowsAsRoundThumbnail() throws Exception {
        // old.jpg's modification time becomes 1000 ms, long before new.jpg's, so new.jpg is the
        // newest.
        CameraHelpers.writeJpeg("old.jpg", 30, 30).setLastModified(1000);
        CameraHelpers.writeJpeg("new.jpg", 40, 20);
        hostFragment();

        Bitmap thumb = CameraHelpers.awaitBitmap(host.findViewById(R.id.btn_view_photo_beauty));
        // new.jpg is 40 x 20, and a width of 20 means the shorter side is kept; an alpha of 0 (the
        // top byte, taken by >>> 24) at the corner shows the image is cut round.
        assertEquals(20, thumb.getWidth());
        assertEquals(0, thumb.getPixel(0, 0) >>> 24);
    }

    @Test
    public void galleryPickOpensPhotoActivity() throws Exception {
        File picked = CameraHelpers.writeJpeg("picked.jpg", 16, 8);
        hostFragment();
        click(R.id.btn_view_photo_beauty);
        // The thumbnail click starts a pick for a result; receiveResult answers it with the file's
        // URI, as a gallery would.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent show = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(PhotoActivity.class.getName(), show.getComponent().getClassName());
        // PhotoActivity receives the picked file's absolute path under the "file_path" extra.
        assertEquals(picked.getAbsolutePath(), show.getStringExtra("file_path"));
    }

    @Test
    public void beautyTabOpensLevelDialogAtDefaults() {
        hostFragment();
        click(R.id.tv_beauty);
        click(R.id.iv_beauty);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The beauty level starts at 50 on its seek bar.
        assertEquals(50, ((SeekBar) dialog.findViewById(R.id.seek_beauty)).getProgress());
    }

    @Test
    public void delayedCaptureTakesThePhotoThreeSecondsLater() {
        CameraSettings.getInstance().delayCapture = true;
        hostFragment();
        click(R.id.btn_shutter_beauty);
        // Right after the click nothing is written yet.
        assertEquals(0, CameraHelpers.photos().length);

        // Advances the main looper's clock by 3 s, which runs the delayed capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(1, CameraHelpers.photos().length);
    }

    @Test
    public void withoutCameraPermissionNoPreviewIsShown() {
        hostFragment(Manifest.permission.CAMERA);

        // With the camera revoked, the toast shows permission_camera_tip and the frame gets no
        // preview.
        assertEquals(host.getString(R.string.permission_camera_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewGroup) host.findViewById(R.id.layout_aspect_beauty)).getChildCount());
    }
}
