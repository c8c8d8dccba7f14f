/*
 * Runs a camera screen with a live preview, photo capture through CameraHelper, and two beauty
 * levels (brightening and microdermabrasion) stored on the shared CameraSettings singleton. The
 * lifecycle and visibility callbacks (onViewCreated, onResume, onPause, setUserVisibleHint) all
 * lead into setCameraActive, and most of those paths check isCameraActive first. Turning the
 * camera on adds a fresh CameraPreviewView whose surface callbacks drive CameraHelper. It also
 * registers a single-click listener for remote capture, applies screen brightness and decodes the
 * newest image into a circular thumbnail off the main thread. takePicture checks camera and
 * storage permission, optionally waits three seconds, and flashes the content view white;
 * mediaCallback, registered on CameraSettings, refreshes the thumbnail when a save is reported.
 * cameraHelper exists only between onAttach and onDetach, so code that uses it must run in that
 * window.
 */
package com.cyranor.camera.beauty;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyranor.resource.R;
import com.zenlevex.ftfinder.ui.activity.PhotoActivity;
import com.cyranor.camera.engine.camera.CameraManager;
import com.cyranor.camera.engine.camera.CameraSettings;
import com.cyranor.camera.engine.model.MediaType;
import com.cyranor.camera.listener.PhotoSavedListener;
import com.cyranor.camera.helper.CameraHelper;
import com.zenlevex.ftfinder.util.BitmapUtils;
import com.zenlevex.ftfinder.util.MediaFileUtils;
import com.zenlevex.ftfinder.util.AppPrefs;
import com.zenlevex.ftfinder.util.ToastUtils;
import com.cyranor.camera.widget.AspectFrameLayout;
import com.cyranor.camera.widget.CameraPreviewView;
import com.cyranor.common.utils.BrightnessUtils;
import com.cyranor.common.utils.PermissionUtils;
import com.zenlevex.bluetooth.connection.ConnectionManager;

import java.io.File;
import java.util.List;

/**
 * 美颜相机页面
 */
public class BeautyCameraFragment extends CameraFragment  {

    /**
     * Static, so every instance shares it; setCameraActive writes it and takePicture reads it to
     * ignore capture requests while the camera is off.
     */
    public static boolean isFragmentVisible = false;
    /**
     * Selects which of the two float fields in cameraSettings.beautyParam the dialog's seek bar
     * edits.
     */
    private enum BeautyType { BRIGHTENING, MICRODERMABRASION }

    /**
     * Inflated once in onCreateView and reused when the view is created again; setUserVisibleHint
     * treats null as "no view yet" and does nothing.
     */
    protected View rootView;
    private Context context;
    /**
     * Set in onAttach and cleared in onDetach; the preview view and brightness call use it.
     */
    private Activity activity;
    private View contentView;
    /**
     * Created in onAttach on the context's main looper; work from other threads (thumbnail decode,
     * save callback, focus feedback) is posted through it.
     */
    private Handler mainHandler;

    /**
     * Fetched in the constructor so onAttach can register mediaCallback on it; beauty levels,
     * brightness, the delay flag and the media type are all read from this shared object.
     */
    private CameraSettings cameraSettings;
    /**
     * Created in onAttach and set to null in onDetach; the surface listener checks for null so
     * that late surface events are dropped.
     */
    private CameraHelper cameraHelper;

    // views
    private CameraPreviewView previewView;
    /**
     * Holds the preview view, which setCameraActive adds on activation and removes on
     * deactivation.
     */
    private AspectFrameLayout previewContainer;
    private ImageView switchButton;
    private ImageView shutterButton;
    private ImageView thumbnailView;

    private TextView beautyTabView;
    private TextView cameraTabView;
    /**
     * Visible only while the beauty tab is selected; tapping it opens the beauty dialog.
     */
    private ImageView beautyIndicator;

    // dialog
    private Dialog beautyDialog;
    private TextView whiteningTab;
    private TextView microdermabrasionTab;
    /**
     * Stays null until the dialog is first built, which is why resetBeauty checks it.
     */
    private SeekBar beautySeekBar;
    /**
     * Built lazily and reused, so the tip text and buttons are created only once.
     */
    private AlertDialog shutterTipDialog;

    // 一些状态
    private boolean isVisibilityHintSet;
    /**
     * True after setCameraActive(true) has been applied; onPause and onResume use it to avoid
     * repeating a transition.
     */
    private boolean isCameraActive;
    private boolean hasCameraPermission = false;
    private boolean hasStoragePermission = false;
    /**
     * True while a three-second countdown is pending. A press during the countdown goes to the
     * else branch and captures at once. For example, a press at 0 s starts the timer, a press at 1
     * s shoots immediately, and the timer shoots again at 3 s.
     */
    private boolean isCaptureDelayed = false;
    /**
     * Kept across dialog dismissals, so reopening the dialog edits the same level that was last
     * chosen.
     */
    private BeautyType beautyType = BeautyType.BRIGHTENING;

    /**
     * Registered on the shared CameraSettings from onAttach to onDetach. The UI work is posted to
     * mainHandler so the thumbnail is updated on the main thread whichever thread reports the
     * save. The media-scan broadcast lets the gallery list the new file.
     */
    PhotoSavedListener mediaCallback = new PhotoSavedListener(){

        @Override
        public void onMediaSaved(String path, MediaType type) {

            // The save report may come from any thread, so the broadcast and view updates run on
            // the main looper.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The media-scan broadcast lets the gallery and MediaFileUtils.getLatestImage
                    // see the new file.
                    context.sendBroadcast(new Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
                    // Decodes the saved file with its rotation applied, so the thumbnail matches
                    // the photo's orientation.
                    Bitmap bitmap = BitmapUtils.decodeBitmapRotated(path);

                    // Same styling as showThumbnail: a circular bitmap drawn over a black-circle
                    // background.
                    thumbnailView.setBackgroundResource(R.drawable.image_background_with_black_circle);
                    thumbnailView.setImageBitmap(BitmapUtils.toCircleBitmap(bitmap));

                }
            });
        }

    };


    /**
     * 美颜相机Fragment构造函数
     */
    public BeautyCameraFragment() {
        super();
        // Taking the singleton here, before onAttach, means the listener registration in onAttach
        // always has a target.
        cameraSettings = CameraSettings.getInstance();
    }

    /**
     * 手势滑动监听回调
     */
    private CameraPreviewView.SwipeListener swipeListener = new CameraPreviewView.SwipeListener() {
        // Left and right swipes are ignored; up and down swipes are only logged.
        @Override
        public void swipeLeft() {

        }

        @Override
        public void swipeRight() {

        }

        @Override
        public void swipeUpper(boolean startInLeft, float distance) {
            Log.d("BeautyCameraFragment", "swipeUpper, startInLeft ? " + startInLeft + ", distance = " + distance);

        }

        @Override
        public void swipeDown(boolean startInLeft, float distance) {
            Log.d("BeautyCameraFragment", "swipeDown, startInLeft ? " + startInLeft + ", distance = " + distance);

        }
    };

    /**
     * 相机预览视图监听回调
     */
    private CameraPreviewView.FocusListener focusListener = new CameraPreviewView.FocusListener() {

        @Override
        public void onSingleTap(float x, float y) {
            // 先判断相机是否支持自动对焦
            if (CameraManager.getInstance().getCamera() != null) {
                // The supported focus modes are read on every tap, so switching between cameras
                // with different modes is handled without caching.
                List<String> focusModes = CameraManager.getInstance().getCamera().getParameters().getSupportedFocusModes();
                if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    // Tap coordinates are truncated to int and mapped against the preview's
                    // current width and height to build the focus area.
                    CameraManager.getInstance().setFocusArea(CameraManager.calculateFocusArea((int) x, (int) y, previewView.getWidth(), previewView.getHeight(), 100));
                    // The focus indicator is posted to the main thread because it is a view
                    // update.
                    mainHandler.post(() -> previewView.showFocus());
                }
            }
        }

        // A double tap goes through switchCamera, so it gets the same camera-permission check as
        // the switch button.
        @Override
        public void onDoubleTap(float x, float y) {
            // 双击切换摄像头
            switchCamera();
        }
    };

    /**
     * 相机预览视图生命周期回调
     */
    private TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {

        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Skipped once onDetach has cleared cameraHelper.
            if (cameraHelper != null) {
                cameraHelper.onSurfaceCreated(surface);
                // The initial size is passed right after creation so the helper can configure the
                // preview without waiting for a resize.
                cameraHelper.onSurfaceChanged(width, height);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (cameraHelper != null) {
                cameraHelper.onSurfaceChanged(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            if (cameraHelper != null) {
                cameraHelper.onSurfaceDestroyed();
            }
            // Under the TextureView contract, returning false means the TextureView does not
            // release the SurfaceTexture itself; releasing it is left to whoever holds it.
            return false;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears both flags on each creation, so onViewCreated decides activation from scratch.
        resetFlags();
    }

    @Override
    public void onCameraPreviewShown(boolean show) {

    }

    @Override
    public void onCameraPreviewHidden(boolean hide) {

    }

    /**
     * 以屏幕宽度的95%居中显示对话框
     * @param context 上下文
     * @param dialog 需要显示的Dialog
     */
    public static void showFullWidthDialog(Context context, Dialog dialog) {
        // A null dialog is ignored.
        if (dialog == null) {
            return;
        }
        // The width is set after show(), so it is the last layout the window receives.
        dialog.show();
        Window window = dialog.getWindow();
        // The cast requires the context to be an Activity.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // The width is 95% of the display width; for example, a 1080 px display gives (int)(1080 ×
        // 0.95) = 1026 px.
        layoutParams.width = (int) (windowManager.getDefaultDisplay().getWidth() * 0.95);
        window.setAttributes(layoutParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only once keeps the same views and listeners when the view is recreated, so
        // initViews runs only for the first inflation.
        if (rootView == null) {
            // 需要Inflate一个布局
            rootView = inflater.inflate(R.layout.fragment_camera_beauty, container, false);
            // 初始化控件
            contentView = rootView;
            initViews(contentView);
        }
        return rootView;
    }

    /**
     * 快门提示确认点击回调
     */
    private void onShutterTipConfirmed(DialogInterface dialog, int id) {
        // Once this flag is saved, onCaptureRequested skips the tip and captures directly on every
        // later remote click.
        AppPrefs.saveAsShutter(getActivity(), true);
    }

    private void showThumbnail(Bitmap bitmap) {
        thumbnailView.setBackgroundResource(R.drawable.image_background_with_black_circle);
        thumbnailView.setImageBitmap(BitmapUtils.toCircleBitmap(bitmap));
    }

    /**
     * 初始化布局控件
     */
    private void initViews(View view) {
        // 预览控件
        previewContainer = view.findViewById(R.id.layout_aspect_beauty);
        // Cleared here; setCameraActive creates the preview view lazily the first time the camera
        // is turned on.
        previewView = null;
        previewContainer.requestLayout();
        // 切换相机
        switchButton = view.findViewById(R.id.btn_switch_beauty);
        // All buttons share the fragment as click listener, and onClick tells them apart by view
        // id.
        switchButton.setOnClickListener(this);
        // 拍摄按钮
        shutterButton = view.findViewById(R.id.btn_shutter_beauty);
        shutterButton.setOnClickListener(this);
        // 缩略图
        thumbnailView = view.findViewById(R.id.btn_view_photo_beauty);
        thumbnailView.setOnClickListener(this);

        // 选择美颜
        beautyTabView = view.findViewById(R.id.tv_beauty);
        beautyTabView.setOnClickListener(this);
        // 普通相机标签
        cameraTabView = view.findViewById(R.id.tv_camera);
        cameraTabView.setOnClickListener(this);
        // 美颜设置按钮
        beautyIndicator = view.findViewById(R.id.iv_beauty);
        beautyIndicator.setOnClickListener(this);

    }

    /**
     * Converts a stored 0..1 level to 0..100 progress; for example, 0.5 becomes 50. Because the
     * listener ignores fromUser, this setProgress also calls setBeautyLevel and writes the level
     * back.
     */
    private void updateSeekBarProgress(BeautyType type) {
        if (type == BeautyType.BRIGHTENING) {
            beautySeekBar.setProgress((int) (cameraSettings.beautyParam.brighteningLevel * 100f));
        } else if (type == BeautyType.MICRODERMABRASION) {
            beautySeekBar.setProgress((int)(cameraSettings.beautyParam.microdermabrasionLevel * 100f));
        }
    }

    /**
     * 设置美颜等级
     */
    private void setBeautyLevel(BeautyType type, int level) {
        // Inverse of updateSeekBarProgress: a progress of 37 becomes 0.37 in the field for the
        // given type.
        if (type == BeautyType.BRIGHTENING) {
            cameraSettings.beautyParam.brighteningLevel = level / 100f;
        } else if (type == BeautyType.MICRODERMABRASION) {
            cameraSettings.beautyParam.microdermabrasionLevel = level / 100f;

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * 异步加载缩略图
     */
    private void loadThumbnailAsync(File latestImage) {
        // Decoding runs on a new thread; decodeThumbnail posts the finished bitmap back through
        // mainHandler.
        new Thread(() -> decodeThumbnail(latestImage)).start();
    }

    private void onCaptureRequested(String address) {
        // Remote clicks are ignored unless the fragment is attached, shown and has a visible hint.
        if (isAdded() && isVisible() && getUserVisibleHint()) {
            // 显示拍照提示信息
            if (!AppPrefs.isAsShutter(getActivity())) {
                // Until the user confirms the tip, a click only shows the tip; the dialog is built
                // on the UI thread through runOnUiThread.
                getActivity().runOnUiThread(() -> showShutterTip());
            } else {
                takePicture();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the picker is cancelled it returns no data, and nothing happens.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            // Request code 2 comes from pickImageFromGallery; the chosen image is opened in
            // PhotoActivity under request code 3.
            case 2:
                Uri uri = data.getData();
                if (uri == null) {
                    return;
                }
                String filePath = MediaFileUtils.getPathFromUri(getActivity(), uri);
                // If the URI cannot be resolved to a path, a toast is shown instead of opening the
                // photo screen.
                if (!TextUtils.isEmpty(filePath)) {
                    // 跳转到图片显示界面
                    Intent intent = new Intent(getActivity(), PhotoActivity.class);
                    intent.putExtra("file_path", filePath);
                    startActivityForResult(intent, 3);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(getActivity(), "查看图片失败");
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.activity = getActivity();
        // Built from the context's main looper, so posts always run on the UI thread even though
        // the handler is created here.
        this.mainHandler = new Handler(context.getMainLooper());
        // Both flags are read at attach; takePicture refreshes the storage flag with its live check.
        this.hasCameraPermission = PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA);
        this.hasStoragePermission = PermissionUtils.hasPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        cameraHelper = new CameraHelper(this);
        // Overwrites any listener already registered; onDetach removes this one only if it is
        // still the registered listener.
        cameraSettings.photoSavedListener = mediaCallback;
        cameraHelper.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; the dialog's own buttons have separate listeners.
        int id = view.getId();
        if (id == R.id.btn_switch_beauty) {
            switchCamera();
        }  else if (id == R.id.btn_view_photo_beauty) {
            pickImageFromGallery();
        } else if (id == R.id.btn_shutter_beauty) {
            takePicture();
        } else if (id == R.id.tv_camera) {
            // The plain camera tab hides the beauty button, moves the selection dot and sets both
            // beauty levels to zero.
            beautyIndicator.setVisibility(View.INVISIBLE);
            cameraTabView.setTextColor(getActivity().getResources().getColor(R.color.text_333));
            cameraTabView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getActivity().getDrawable(R.drawable.camera_select_pot));
            beautyTabView.setTextColor(getActivity().getResources().getColor(R.color.text_999));
            beautyTabView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            zeroBeauty();
        } else if (id == R.id.tv_beauty) {
            // The beauty tab restores both levels to 0.5, replacing any custom values set before.
            beautyIndicator.setVisibility(View.VISIBLE);
            cameraTabView.setTextColor(getActivity().getResources().getColor(R.color.text_999));
            cameraTabView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            beautyTabView.setTextColor(getActivity().getResources().getColor(R.color.text_333));
            beautyTabView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, getActivity().getDrawable(R.drawable.camera_select_pot));
            setDefaultBeauty();
        } else if (id == R.id.iv_beauty) {
            // The dialog and its listeners are built once and then reused on every open.
            if (beautyDialog == null) {
                beautyDialog = new Dialog(getActivity());
                beautyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                View dialogView = View.inflate(getActivity(), R.layout.dialog_beauty, null);

                beautyDialog.setContentView(dialogView);
                beautySeekBar = dialogView.findViewById(R.id.seek_beauty);
                // A maximum of 100 matches the ×100 and ÷100 conversions between progress and
                // level.
                beautySeekBar.setMax(100);
                beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // beautyType is read on each change, so the bar edits whichever tab is
                        // currently selected.
                        setBeautyLevel(beautyType, progress);
                    }
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }

                });
                whiteningTab = dialogView.findViewById(R.id.tv_whitening);
                microdermabrasionTab= dialogView.findViewById(R.id.tv_microdermabrasion);

                whiteningTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateTabsForWhitening();
                        // The type must change before updateSeekBarProgress, otherwise the bar
                        // would load the other tab's level.
                        beautyType = BeautyType.BRIGHTENING;
                        updateSeekBarProgress(beautyType);
                    }
                });
                microdermabrasionTab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateTabsForMicrodermabrasion();
                        beautyType = BeautyType.MICRODERMABRASION;
                        updateSeekBarProgress(beautyType);
                    }
                });

                dialogView.findViewById(R.id.iv_down).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        beautyDialog.dismiss();
                    }
                });

                // The dialog's capture button goes through the same checks as the main shutter
                // button.
                dialogView.findViewById(R.id.camera_capture_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        takePicture();
                    }
                });

                dialogView.findViewById(R.id.tv_reset).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetBeauty();
                    }
                });
            }
            // Progress is reloaded on every open, because tab taps or reset may have changed the
            // stored level.
            updateSeekBarProgress(beautyType);
            if (!beautyDialog.isShowing()) {
                // Before each show the window is placed at the bottom, full width and at a fixed
                // height, with a transparent background and no dimming, so the preview stays
                // visible.
                Window window = beautyDialog.getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int)getActivity().getResources().getDimension(R.dimen.dialog_height));
                window.setBackgroundDrawableResource(R.color.transparent);
                window.setDimAmount(0f);
                beautyDialog.show();
            }
        }

    }
    /**
     * Sets both levels to 0.5, then progress 50, which through the listener writes 0.5 to the
     * current type again.
     */
    void resetBeauty() {
        setDefaultBeauty();
        if (beautySeekBar != null) {
            beautySeekBar.setProgress(50);
        }
    }

    /**
     * Only the stored levels change; the seek bar catches up the next time the dialog opens.
     */
    void zeroBeauty() {

        cameraSettings.beautyParam.brighteningLevel = 0;
        cameraSettings.beautyParam.microdermabrasionLevel = 0;

    }

    void setDefaultBeauty() {

        cameraSettings.beautyParam.brighteningLevel = .5f;
        cameraSettings.beautyParam.microdermabrasionLevel = 0.5f;

    }

    /**
     * Marks the whitening tab with the bottom dot and clears the dot from the other tab.
     */
    void updateTabsForWhitening() {
        if (whiteningTab != null) {
            whiteningTab.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.beauty_mask),  null, getActivity().getDrawable(R.drawable.camera_select_pot));
        }

        if (microdermabrasionTab != null) {
            microdermabrasionTab.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.beauty_brush),  null, null);
        }
    }

    void updateTabsForMicrodermabrasion() {
        if (whiteningTab != null) {
            whiteningTab.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.beauty_mask),  null, null);
        }

        if (microdermabrasionTab != null) {
            microdermabrasionTab.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getDrawable(R.mipmap.beauty_brush),  null, getActivity().getDrawable(R.drawable.camera_select_pot));
        }
    }
    /**
     * Picks from external image media; the result arrives in onActivityResult under request code
     * 2.
     */
    void pickImageFromGallery() {
        Intent mediaPickerIntent = new Intent(Intent.ACTION_PICK, null);
        mediaPickerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(mediaPickerIntent, 2);
    }

    private void resetFlags() {
        isVisibilityHintSet = false;
        isCameraActive = false;
    }

    /**
     * When maxBrightness is set, brightness is forced to 255, the top of the platform's 0–255
     * scale; otherwise the stored brightness is used.
     */
    private void applyBrightness() {

        BrightnessUtils.setBrightness(activity, cameraSettings.maxBrightness ? 255 : cameraSettings.brightness );
    }

    private void switchCamera() {
        // Checks the permission live instead of using the flag read in onAttach, so a grant made
        // later takes effect.
        int checkPermission = getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA, getActivity().getPackageName());
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            ToastUtils.showToast(getActivity(), getString(R.string.permission_camera_tip));
            return;
        }


        // 切换相机
        cameraHelper.switchCamera();
    }

    /**
     * 拍照
     */
    private void takePicture() {
        // Requests are dropped while the camera is inactive, including remote clicks that arrive
        // during a transition.
        if (!isFragmentVisible) {
            return;
        }

        PackageManager manager = getActivity().getPackageManager();
        int checkPermission = manager.checkPermission(Manifest.permission.CAMERA, getActivity().getPackageName());
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getActivity(), getString(R.string.permission_camera_tip));
                }
            });
            return;
        }
        checkPermission = manager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getActivity().getPackageName());
        // The storage flag is refreshed from the live check on every capture attempt.
        hasStoragePermission = checkPermission == PackageManager.PERMISSION_GRANTED;
        if (checkPermission == PackageManager.PERMISSION_DENIED) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(getActivity(), getString(R.string.permission_write_tip));
                }
            });
            return;
        }

        if (hasStoragePermission) {
            // Only the PICTURE media type triggers a capture.
            if (cameraSettings.mediaType == MediaType.PICTURE) {
                // With delayCapture set, the first press starts a three-second countdown and
                // finishDelayedCapture takes the shot.
                if (cameraSettings.delayCapture && !isCaptureDelayed) {
                    isCaptureDelayed = true;
                    // 3s延迟拍照
                    mainHandler.postDelayed(() -> finishDelayedCapture(), 3 * 1000);
                } else {

                    cameraHelper.takePicture();
                }
            }
        } else {
            // 申请文件写入权限
            PermissionUtils.requestStoragePermission(this);
        }

        // View.setForeground exists from API 23. The flash starts 100 ms after any request that
        // passes the permission checks, so in delay mode it marks the start of the countdown, not
        // the shot.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 拍照快门光效
            contentView.postDelayed(() -> showShutterFlash(), 100);
        }
    }

    /**
     * 拍照快门光效
     */
    private void showShutterFlash() {
        // White covers the whole content view for 50 ms, then hideShutterFlash clears it.
        contentView.setForeground(new ColorDrawable(Color.WHITE));
        contentView.postDelayed(() -> hideShutterFlash(), 50);
    }

    private void hideShutterFlash() {
        contentView.setForeground(null);
    }

    /**
     * 完成定时拍照
     */
    private void finishDelayedCapture() {
        // The flag is cleared before capturing, so the next press can start a new countdown.
        isCaptureDelayed = false;
        cameraHelper.takePicture();
    }

    private void decodeThumbnail(File latestImage) {
        // Sampled down to the thumbnail's size; the caller reaches here through
        // thumbnailView.post, so the view has already been laid out and reports a real size.
        Bitmap thumbnail = BitmapUtils.decodeSampledBitmap(latestImage.getAbsolutePath(),
                thumbnailView.getWidth(), thumbnailView.getHeight());
        // A failed decode leaves the current thumbnail unchanged.
        if (thumbnail == null) {
            return ;
        }
        mainHandler.post(() -> showThumbnail(thumbnail));
    }

    /**
     * 显示快门提示
     */
    private void showShutterTip() {
        if (shutterTipDialog == null) {
            shutterTipDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.as_shutter_tip))
                    .setPositiveButton(getString(R.string.ok),
                            (dialog, id) -> onShutterTipConfirmed(dialog, id))
                    .setNegativeButton(getString(R.string.cancel), null)
                    .create();
        }
        // Prevents stacking a second tip while the first one is still open.
        if (!shutterTipDialog.isShowing()) {
            showFullWidthDialog(getActivity(), shutterTipDialog);
        }
    }

    @Override
    public void onDestroy() {
        // The helper is destroyed before the superclass tears down the fragment.
        cameraHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // After this, surface callbacks find cameraHelper null and do nothing.
        cameraHelper.onDetach();
        cameraHelper = null;
        activity = null;
        // Later saves are no longer this fragment's; a fragment attached since keeps its listener.
        if (cameraSettings.photoSavedListener == mediaCallback) {
            cameraSettings.photoSavedListener = null;
        }
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns the camera off only if it was on, so a pause while hidden does nothing.
        if (isCameraActive) {
            setCameraActive(false);
            isCameraActive = false;
        }
    }

    @Override
    protected void setCameraActive(boolean active) {
        // All activation paths lead here; keep-screen-on and the static visibility flag follow the
        // active state.
        super.setCameraActive(active);
        rootView.setKeepScreenOn(active);
        isFragmentVisible = active;
        if (active) {
            applyBrightness();

            // 注册设备单击拍照回调
            ConnectionManager.getInstance(getActivity()).setSingleClickListener(address -> {
                // Each activation replaces the remote single-click listener; clicks reach
                // onCaptureRequested, which checks visibility again.
                onCaptureRequested(address);
            });
            // 打开摄像头
            if (getActivity().getPackageManager().checkPermission(Manifest.permission.CAMERA, getActivity().getPackageName()) == PackageManager.PERMISSION_DENIED) {
                // Without camera permission, activation stops here: brightness, the listener and
                // the flags are set, but no preview or thumbnail is created.
                ToastUtils.showToast(getActivity(), getString(R.string.permission_camera_tip));
                return;
            }

            // A new preview view is added on each activation, so its surface callbacks start the
            // camera surface again.
            if (previewView == null) {
                previewView = new CameraPreviewView(activity);
                previewView.setSwipeListener(swipeListener);
                previewView.setFocusListener(focusListener);
                previewView.setSurfaceTextureListener(surfaceListener);
                previewContainer.addView(previewView);
            }

            File latestImage = MediaFileUtils.getLatestImage();
            // The thumbnail load is posted to the view so that it runs after layout.
            if (latestImage != null) {
                thumbnailView.post(() -> loadThumbnailAsync(latestImage));
            }
        } else {
            // The tag's click takes no photo here until the camera is active again.
            ConnectionManager.getInstance(context).setSingleClickListener(null);

            // Removing the TextureView detaches it from the window, which ends its surface and
            // calls onSurfaceTextureDestroyed.
            if (previewView != null) {
                previewContainer.removeView(previewView);
                previewView = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming turns the camera on only when the fragment has a visible hint and is not
        // already active.
        if (!isCameraActive && getUserVisibleHint()) {
            setCameraActive(true);
            isCameraActive = true;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // onViewCreated activates only if no visibility hint has arrived yet; once one has,
        // setUserVisibleHint controls activation.
        if (!isVisibilityHintSet) {
            if (getUserVisibleHint()) {
                setCameraActive(true);
                isCameraActive = true;
            }
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint that arrives before the view exists is only recorded by super, and onViewCreated
        // acts on it later.
        if (rootView == null) {
            return;
        }
        isVisibilityHintSet = true;
        if (isVisibleToUser) {
            // Unlike the other paths, a true hint activates even when the camera is already
            // active, which re-registers the listener and reloads the thumbnail.
            setCameraActive(true);
            isCameraActive = true;
        } else {
            if (isCameraActive) {
                setCameraActive(false);
                isCameraActive = false;
            }
        }
    }
}
