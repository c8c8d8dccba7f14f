/*
 * Camera tab built on CameraX. When the fragment becomes visible it makes a Bluetooth single click
 * act as a remote shutter, loads the newest saved image as a round thumbnail, and binds preview,
 * capture and frame-analysis use cases to the TextureView; when hidden it drops the listener and
 * unbinds the camera. Photos are written to a timestamped JPEG, announced to the media scanner and
 * shown as the new thumbnail. The beauty controls only change which tab and option look selected.
 * The thumbnail button opens the gallery and sends the chosen image to PhotoActivity.
 */
package com.zenlevex.ftfinder.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Rational;
import android.util.Size;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.camera.core.CameraX;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageAnalysisConfig;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureConfig;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.Preview;
import androidx.camera.core.PreviewConfig;
import androidx.camera.core.CameraInfoUnavailableException;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenlevex.bluetooth.connection.ConnectionManager;
import com.zenlevex.finder.R;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.MediaFileUtils;
import com.zenlevex.ftfinder.util.ToastUtils;
import com.zenlevex.ftfinder.ui.activity.PhotoActivity;

import java.io.File;

public class CameraFragment extends LazyFragment implements View.OnLayoutChangeListener {
    @BindView(R.id.texture_view)
    TextureView viewFinder;
    @BindView(R.id.iv_beauty)
    ImageView ivBeauty;
    @BindView(R.id.tv_camera)
    TextView tvCamera;
    @BindView(R.id.tv_beauty)
    TextView tvBeauty;
    @BindView(R.id.iv_show)
    ImageView ivShow;
    private Dialog beautyDialog;
    private SeekBar seekBeauty;
    private TextView tvWhitening;
    private TextView tvMicrodermabrasion;
    /**
     * Selects a 9:16 target aspect ratio when true and 3:4 when false, which is the default.
     */
    private boolean isPortrait;
    /**
     * Replaced on every bind in bindCameraUseCases; takePhoto uses the instance bound last.
     */
    private ImageCapture imageCapture;
    /**
     * Starts on the back camera; switchCamera flips it and rebinds all use cases.
     */
    private CameraX.LensFacing lensFacing = CameraX.LensFacing.BACK;
    /**
     * Built on first need and then reused, so repeated remote clicks never stack dialogs.
     */
    private AlertDialog shutterTipDialog;

    /**
     * Static copy of the keep-screen-on state set in onVisibilityChanged, readable without a
     * fragment instance.
     */
    public static boolean keepScreenOn;

    @Override
    protected void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);

        // Keeps the display awake only while the camera tab is visible.
        rootView.setKeepScreenOn(visible);
        keepScreenOn = visible;

        if (visible) {
            // Bluetooth single clicks now reach onCaptureRequested; the listener is set to null
            // again on hide so clicks do not reach a hidden camera.
            ConnectionManager.getInstance(getActivity())
                             .setSingleClickListener(this::onCaptureRequested);

            File file = MediaFileUtils.getLatestImage();

            if (file != null) {
                // Posted so ivShow has been laid out and its width and height can size the decode.
                ivShow.post(() -> loadPreviewAsync(file));
            }

            // Rebinds every time the tab appears, because hiding it calls CameraX.unbindAll.
            restartCamera();
        } else {
            ConnectionManager.getInstance(getActivity()).setSingleClickListener(null);
            // Releases the camera for as long as the tab is not visible.
            CameraX.unbindAll();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // rootView is inflated and bound only once and returned on later calls, so views, bindings
        // and the layout listener survive repeated onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_camera, container, false);
            ButterKnife.bind(this, rootView);

            viewFinder.addOnLayoutChangeListener(this);
        }

        return rootView;
    }

    @Override
    public void onLayoutChange(View view,
                               int left,
                               int top,
                               int right,
                               int bottom,
                               int oldLeft,
                               int oldTop,
                               int oldRight,
                               int oldBottom) {

    }

    /**
     * Highlights the beauty tab: the beauty button appears, the camera label turns grey and loses
     * its camera_select_pot marker, and the beauty label gets dark text and the marker.
     */
    @OnClick(R.id.tv_beauty)
    void showBeautyCamera() {
        ivBeauty.setVisibility(View.VISIBLE);
        tvCamera.setTextColor(getActivity().getResources().getColor(R.color.text_999));
        tvCamera.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        tvBeauty.setTextColor(getActivity().getResources().getColor(R.color.text_333));
        tvBeauty.setCompoundDrawablesWithIntrinsicBounds(null,
                                                         null,
                                                         null,
                                                         getActivity().getDrawable(R.drawable.camera_select_pot));
    }

    /**
     * Builds the beauty panel once, wiring its option, close, capture and reset buttons to this
     * fragment; later calls only show it again.
     */
    @OnClick(R.id.iv_beauty)
    void showBeautyOperate() {
        if (beautyDialog == null) {
            beautyDialog = new Dialog(getActivity());
            View view = View.inflate(getActivity(), R.layout.dialog_beauty, null);
            beautyDialog.setContentView(view);
            seekBeauty = view.findViewById(R.id.seek_beauty);
            tvWhitening = view.findViewById(R.id.tv_whitening);
            tvMicrodermabrasion = view.findViewById(R.id.tv_microdermabrasion);
            tvWhitening.setOnClickListener(this::onWhiteningClick);
            tvMicrodermabrasion.setOnClickListener(this::onMicrodermabrasionClick);
            view.findViewById(R.id.iv_down).setOnClickListener(this::dismissBeautyDialog);
            view.findViewById(R.id.camera_capture_button)
                .setOnClickListener(this::onCaptureClick);

            view.findViewById(R.id.tv_reset).setOnClickListener(this::resetBeauty);
        }

        if (!beautyDialog.isShowing()) {
            // The window is configured on every show: pinned to the bottom, full width, height
            // from dialog_height, a transparent background and no dimming, so the preview stays
            // visible behind it.
            Window win = beautyDialog.getWindow();
            win.setGravity(Gravity.BOTTOM);
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                          (int) getActivity().getResources().getDimension(R.dimen.dialog_height));
            win.setBackgroundDrawableResource(R.color.transparent);
            win.setDimAmount(0);
            beautyDialog.show();
        }
    }

    /**
     * Marks whitening by putting the marker under its icon and removing it from microdermabrasion;
     * the null checks cover calls made before the panel exists.
     */
    void selectWhitening() {
        if (tvWhitening != null) {
            tvWhitening.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                getActivity().getDrawable(R.mipmap.beauty_mask),
                                                                null,
                                                                getActivity().getDrawable(R.drawable.camera_select_pot));
        }
        if (tvMicrodermabrasion != null) {
            tvMicrodermabrasion.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                        getActivity().getDrawable(R.mipmap.beauty_brush),
                                                                        null,
                                                                        null);
        }
    }

    /**
     * Mirror of selectWhitening, with the marker on microdermabrasion.
     */
    void selectMicrodermabrasion() {
        if (tvWhitening != null) {
            tvWhitening.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                getActivity().getDrawable(R.mipmap.beauty_mask),
                                                                null,
                                                                null);
        }
        if (tvMicrodermabrasion != null) {
            tvMicrodermabrasion.setCompoundDrawablesWithIntrinsicBounds(null,
                                                                        getActivity().getDrawable(R.mipmap.beauty_brush),
                                                                        null,
                                                                        getActivity().getDrawable(R.drawable.camera_select_pot));
        }
    }

    @OnClick(R.id.tv_camera)
    void showNativeCamera() {
        // INVISIBLE rather than GONE keeps the beauty button's space in the layout, so the other
        // controls do not shift.
        ivBeauty.setVisibility(View.INVISIBLE);
        tvCamera.setTextColor(getActivity().getResources().getColor(R.color.text_333));
        tvCamera.setCompoundDrawablesWithIntrinsicBounds(null,
                                                         null,
                                                         null,
                                                         getActivity().getDrawable(R.drawable.camera_select_pot));
        tvBeauty.setTextColor(getActivity().getResources().getColor(R.color.text_999));
        tvBeauty.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    @OnClick(R.id.camera_show)
    void showPicture() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2 is handled in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @OnClick(R.id.camera_switch_button)
    @SuppressLint("RestrictedApi")
    void switchCamera() {
        lensFacing = lensFacing == CameraX.LensFacing.BACK ?
            CameraX.LensFacing.FRONT :
            CameraX.LensFacing.BACK;

        restartCamera();
    }

    /**
     * Stops with a toast at the first missing permission, camera before storage. It also needs
     * bindCameraUseCases to have run, because that is where imageCapture is set.
     */
    @OnClick(R.id.camera_capture_button)
    void takePhoto() {
        PackageManager pm = getActivity().getPackageManager();

        if (pm.checkPermission(Manifest.permission.CAMERA,
                               getActivity().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            ToastUtils.showToast(getActivity(), getString(R.string.permission_camera_tip));
            return;
        }

        if (pm.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                               getActivity().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            ToastUtils.showToast(getActivity(), getString(R.string.permission_write_tip));
            return;
        }

        // Named from the current time in milliseconds followed by .jpg.
        File file = MediaFileUtils.getImageFile(System.currentTimeMillis() + ".jpg");
        final ImageCapture.OnImageSavedListener listener = new ImageCapture.OnImageSavedListener() {
            @Override
            public void onImageSaved(File file) {
                String msg = "Photo capture succeeded: " + file.getAbsolutePath();

                // Asks the media scanner to index the new file so other apps listing images can
                // see it.
                getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                                       Uri.fromFile(file)));

                ToastUtils.showToast(getActivity(), msg);

                // Decodes on a new thread; only setImageBitmap goes back to the UI thread, through
                // post.
                new Thread(() -> decodePreview(file)).start();
            }

            @Override
            public void onError(ImageCapture.UseCaseError errorCode, String message, Throwable cause) {
                String msg = "Photo capture failed: " + message;
                ToastUtils.showToast(getActivity(), msg);

                if (cause != null) {
                    cause.printStackTrace();
                }
            }

            private void decodePreview(File file) {
                Bitmap bm = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(),
                                                            ivShow.getWidth(),
                                                            ivShow.getHeight());

                ivShow.post(() -> showPreview(bm));
            }

            private void showPreview(Bitmap bm) {
                ivShow.setImageBitmap(BitmapUtils.toCircleBitmap(bm));
            }
        };

        imageCapture.takePicture(file, listener);

        // View.setForeground exists only from API 23, so older devices take the photo without the
        // flash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The white foreground appears 100 ms after takePicture is called and is removed 50 ms
            // later by flashScreen.
            rootView.postDelayed(this::flashScreen, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick returns no Intent and is ignored.
        if (data == null) {
            return;
        }

        if (requestCode == 2) {
            Uri uri = data.getData();
            // Turns the content URI into a file path; an empty path shows an error toast instead
            // of opening PhotoActivity.
            String path = MediaFileUtils.getPathFromUri(getActivity(), uri);

            if (!TextUtils.isEmpty(path)) {
                Intent intent = new Intent(getActivity(), PhotoActivity.class);
                intent.putExtra("file_path", path);
                startActivityForResult(intent, 3);
            } else {
                ToastUtils.showToast(getActivity(), getString(R.string.err_open_photo));
            }
        }
    }

    private void onCaptureClick(View view) {
        takePhoto();
    }

    private void dismissBeautyDialog(View view) {
        beautyDialog.dismiss();
    }

    private void onMicrodermabrasionClick(View view) {
        selectMicrodermabrasion();
    }

    private void onWhiteningClick(View view) {
        selectWhitening();
    }

    private void resetBeauty(View view) {
        resetSeekBar();
    }

    /**
     * Only the slider goes back to 0; the whitening or microdermabrasion marker is left as it is.
     */
    void resetSeekBar() {
        if (seekBeauty != null) {
            seekBeauty.setProgress(0);
        }
    }

    /**
     * Rebinds for the current lensFacing. It checks the camera permission, unbinds all use cases,
     * blocks the calling thread for 500 ms, confirms that a camera with that facing exists, then
     * posts the binding so it runs after layout, when the view finder has real sizes.
     */
    @SuppressLint("RestrictedApi")
    void restartCamera() {
        if (getActivity().getPackageManager()
                         .checkPermission(Manifest.permission.CAMERA,
                                          getActivity().getPackageName()) == PackageManager.PERMISSION_DENIED) {
            ToastUtils.showToast(getActivity(), getString(R.string.permission_camera_tip));
            return;
        }

        CameraX.unbindAll();

        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        try {
            // The result is not kept; if no camera has this facing, the exception returns before
            // anything is bound.
            CameraX.getCameraWithLensFacing(lensFacing);
        } catch (CameraInfoUnavailableException e) {
            e.printStackTrace();
            return;
        }

        viewFinder.post(() -> bindCameraUseCases());
    }

    /**
     * Builds three use cases and binds them to this fragment's lifecycle, so CameraX also stops
     * them when the fragment stops.
     */
    private void bindCameraUseCases() {
        int width = viewFinder.getWidth();
        int height = viewFinder.getHeight();

        Rational ratio = isPortrait ?
            new Rational(9, 16) :
            new Rational(3, 4);

        // Preview
        Size size = new Size(width, height);
        // The view finder's current size and the ratio are targets for CameraX, not exact values;
        // with isPortrait false, a view of 1080 by 1440 asks for 3:4 at that size.
        PreviewConfig previewConfig = new PreviewConfig.Builder()
            .setLensFacing(lensFacing)
            .setTargetAspectRatio(ratio)
            .setTargetResolution(size)
            .build();

        Preview preview = new Preview(previewConfig);
        preview.setOnPreviewOutputUpdateListener(this::onSurfaceReady);

        // Capturing use case
        ImageCaptureConfig imageCaptureConfig = new ImageCaptureConfig.Builder()
            .setLensFacing(lensFacing)
            .setCaptureMode(ImageCapture.CaptureMode.MIN_LATENCY)
            .setTargetRotation(getActivity().getWindowManager().getDefaultDisplay().getRotation())
            .build();
        // Rotation is read from the display at bind time, so saved photos follow the orientation
        // the device had when the camera was last bound.
        imageCapture = new ImageCapture(imageCaptureConfig);

        // Image analyzer use case
        ImageAnalysisConfig analysisConfig = new ImageAnalysisConfig.Builder()
            .setLensFacing(lensFacing)
            .setImageReaderMode(ImageAnalysis.ImageReaderMode.ACQUIRE_LATEST_IMAGE)
            .build();
        // ACQUIRE_LATEST_IMAGE drops frames the analyzer has not reached and keeps only the
        // newest.
        ImageAnalysis analysis = new ImageAnalysis(analysisConfig);
        analysis.setAnalyzer(CameraFragment::onFrameAnalyzed);

        // Whole cases
        CameraX.bindToLifecycle(this, analysis, imageCapture, preview);
    }

    private static void onFrameAnalyzed(ImageProxy image, int rotationDegrees) {

    }

    /**
     * Runs when the preview output is ready, including after each rebind.
     */
    private void onSurfaceReady(Preview.PreviewOutput output) {
        ViewGroup parent = (ViewGroup) viewFinder.getParent();
        // A TextureView takes a new SurfaceTexture only after being detached and attached again;
        // re-adding it at index 0 keeps it under the other controls.
        parent.removeView(viewFinder);
        parent.addView(viewFinder, 0);
        viewFinder.setSurfaceTexture(output.getSurfaceTexture());

        applyViewFinderRotation();
    }

    /**
     * Rotates the preview transform about the view center by an angle picked from the view's own
     * rotation.
     */
    private void applyViewFinderRotation() {
        Matrix matrix = new Matrix();
        float width = viewFinder.getMeasuredWidth();
        float height = viewFinder.getMeasuredHeight();
        float centerX = width / 2f;
        float centerY = height / 2f;

        int degrees;
        // getRotation returns degrees as a float, which is truncated to int and matched against
        // the Surface.ROTATION_ constants (0 to 3). A rotation of 0 matches ROTATION_0 and applies
        // 0 degrees; any value without a case returns and leaves the transform unchanged.
        switch ((int) viewFinder.getRotation()) {
        case Surface.ROTATION_0:
            degrees = 0;
            break;
        case Surface.ROTATION_90:
            degrees = 90;
            break;
        case Surface.ROTATION_180:
            degrees = 180;
            break;
        case Surface.ROTATION_270:
            degrees = 270;
            break;
        default:
            return;
        }

        matrix.postRotate(degrees, centerX, centerY);
        viewFinder.setTransform(matrix);
    }

    /**
     * Whitens the whole fragment for 50 ms as a shutter flash.
     */
    private void flashScreen() {
        rootView.setForeground(new ColorDrawable(Color.WHITE));
        rootView.postDelayed(this::clearForeground, 50);
    }

    private void clearForeground() {
        rootView.setForeground(null);
    }

    /**
     * Remote shutter for a Bluetooth click; the address argument is not used. The click is dropped
     * unless the fragment is attached, visible and the page the user sees.
     */
    private void onCaptureRequested(String address) {
        if (!(isAdded() && isVisible() && getUserVisibleHint()))
            return;
        // Once the user has agreed, clicks take photos directly. Until then each click asks, and
        // the dialog goes through runOnUiThread so it is built on the main thread whatever thread
        // the click arrives on.
        if (AppPrefs.isAsShutter(getActivity())) {
            takePhoto();
        } else {
            getActivity().runOnUiThread(this::showShutterTip);
        }
    }

    private void showShutterTip() {
        if (shutterTipDialog == null) {
            shutterTipDialog = new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.as_shutter_tip))
                                                                     .setPositiveButton(getString(R.string.ok),
                                                                                        (dialog,
                                                                                         which) -> onShutterTipConfirmed(
                                                                                            dialog,
                                                                                            which))
                                                                     .setNegativeButton(getString(R.string.cancel),
                                                                                        null)
                                                                     .create();
        }

        // Shown only if it is not already on screen, so several clicks leave a single dialog.
        if (!shutterTipDialog.isShowing())
            BitmapUtils.showDialogCentered(getActivity(), shutterTipDialog);
    }

    /**
     * OK stores the choice so later clicks take photos; Cancel only closes the dialog.
     */
    private void onShutterTipConfirmed(DialogInterface dialog, int which) {
        AppPrefs.saveAsShutter(getActivity(), true);
    }

    private void loadPreviewAsync(File file) {
        new Thread(() -> decodePreview(file)).start();
    }

    /**
     * Runs on a worker thread. It passes ivShow's size so the decoded bitmap stays close to the
     * thumbnail size, and a null result leaves the thumbnail unchanged.
     */
    private void decodePreview(File file) {
        Bitmap bm = BitmapUtils.decodeSampledBitmap(file.getAbsolutePath(),
                                                    ivShow.getWidth(),
                                                    ivShow.getHeight());

        if (bm == null)
            return;

        ivShow.post(() -> showPreview(bm));
    }

    /**
     * Runs on the UI thread through post; it sets the circle background drawable behind the
     * circular crop.
     */
    private void showPreview(Bitmap bm) {
        ivShow.setBackgroundResource(R.drawable.image_background_with_black_circle);
        ivShow.setImageBitmap(BitmapUtils.toCircleBitmap(bm));
    }
}
