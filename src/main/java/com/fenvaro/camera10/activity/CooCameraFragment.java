/*
 * Runs the camera screen. It binds a CooCamera to a GL preview view and answers the camera's
 * callbacks for sizes, capture, recording and preview start, while it drives the shutter button,
 * countdown, zoom, exposure bar, filter swipes and the settings menu. A photo goes from
 * onCaptureButtonClicked through the countdown on timerHandler to takePicture. onPictureTaken then
 * saves the JPEG through MediaSaveService, or, when a filter effect is active, queues it on
 * FilterRenderThread, which renders it off screen before saving. A recording starts when video
 * mode restarts the preview and setupPhotoMenu sees video mode with videoState ready; the shutter
 * button or onPause stops it. Sizes chosen in fillPhotoParams and fillPreviewParams are stored per
 * facing in PreferenceStore and drive applyPreviewLayout, and fields such as captureMode,
 * videoState, effectId, cameraFacing and the manual-control values are shared by all these
 * listeners, handlers and callbacks.
 */
package com.fenvaro.camera10.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaActionSound;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import app.gallery.GalleryLauncher;
import app.gallery.viewmodel.SingleMediaViewModel;

import com.fenvaro.camera10.CameraPreferences;
import com.fenvaro.camera10.OrientationMap;
import com.fenvaro.camera10.observer.ChangeObserver;
import com.fenvaro.camera10.utils.BarUtils;
import com.fenvaro.camera10.utils.ClickThrottle;
import com.fenvaro.camera10.utils.FilterTable;
import com.fenvaro.camera10.utils.PreferenceStore;
import com.fenvaro.camera10.utils.SizeUtils;
import com.fenvaro.camera10.view.BalanceView;
import com.fenvaro.camera10.view.BottomView;
import com.fenvaro.camera10.view.FocusView;
import com.fenvaro.camera10.view.GridLineView;
import com.fenvaro.camera10.view.MainInterceptFrameLayout;
import com.fenvaro.camera10.view.PhotoMenu;
import com.fenvaro.camera10.view.VerticalSeekBar;
import com.fenvaro.cfilters.CameraGLSurfaceView;
import com.fenvaro.cfilters.OffScreenRender;
import com.fenvaro.cfilters.Size;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.CameraSettings;
import com.fenvaro.lib.cameracompat.CameraStorage;
import com.fenvaro.lib.cameracompat.CooCamera;
import com.fenvaro.lib.cameracompat.FocusManager;
import com.fenvaro.lib.cameracompat.LocationTracker;
import com.fenvaro.lib.cameracompat.MediaSaveService;
import com.fenvaro.lib.cameracompat.PreviewGestures;
import com.fenvaro.lib.cameracompat.SoundPlayer;
import com.fenvaro.lib.cameracompat.VideoRecorder;
import com.fenvaro.lib.cameracompat.VideoSize;
import com.fenvaro.lib.cameracompat.exif.ExifUtil;
import com.fenvaro.lib.cameracompat.exif.ImageWriter;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.fenvaro.lib.cameracompat.preferences.PreferenceLoader;
import com.fenvaro.lib.cameracompat.util.DeviceSupport;
import com.fenvaro.lib.cameracompat.util.CameraUtil;
import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.ImageItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.video.trimmer.VideoTrimmer;
import com.filter.hdcamera.prok.R;

import org.apache.commons.collections4.multimap.ArrayListValuedHashMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fenvaro.android.xmlparser.AppInfo;
import net.fenvaro.android.xmlparser.AppListCallback;
import net.fenvaro.android.xmlparser.PromotionHelper;
import net.fenvaro.android.xmlparser.util.NotchUtils;
import net.fenvaro.kximagefilter.filtershow.FilterShowActivity;
import net.fenvaro.kximagefilter.filtershow.FilterShowConfig;

/**
 * The SharedPreferences listener only logs changes. AppListCallback receives the promotion app
 * list loaded in onCreate.
 */
public class CooCameraFragment extends Fragment implements SharedPreferences.OnSharedPreferenceChangeListener , AppListCallback {

    private static final String TAG = "CooCameraFragment";

    //拍摄模式
    private static final int Picture = 0;
    /**
     * captureMode value for video. Picture, just above, is 0 and is the mode restored by
     * loadPreferences, by onPause and by the stop branch of onCaptureButtonClicked.
     */
    private static final int VideoMode = 1;
    //视频录制状态
    private static final int VideoRecording = 0;
    /**
     * videoState values. VideoReady is the idle state in which setupPhotoMenu may start a
     * recording. VideoRecording and VideoRecordPuse both count as an active recording, which the
     * shutter button and onPause stop.
     */
    private static final int VideoReady = 1;
    private static final int VideoRecordPuse = 2;

    /**
     * Keys of the settings menu entries. filterPreferences removes entries by these keys, and
     * menuListener dispatches value changes on them.
     */
    private static final String KEY_CAMERA_FILTER_MODE = "pref_camera_filter_mode_key";
    private static final String KEY_CAMERA_FILTER_CLICK = "pref_camera_filter_cilck_key";
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";
    private static final String KEY_CAMERA_FLASH_MODE = "pref_camera_flash_mode_key";
    private static final String KEY_CAMERA_TIMER = "pref_camera_timer_key";
    private static final String KEY_CAMERA_SHUTTERSOUND = "pref_camera_shuttersound_key";
    private static final String KEY_GRID_PREFERENCE = "pref_grid_key";
    private static final String KEY_MORE_TOUCH = "pref_more_touch_key";
    private static final String KEY_CAMERA_SCENE_MODE = "pref_camera_scene_mode_key";
    private static final String KEY_CAMERA_EXPOSURE_TIME = "pref_camera_exposure_time_key";
    private static final String KEY_CAMERA_FOCUS_DISTANCE = "pref_camera_focus_distance_key";
    private static final String KEY_CAMERA_WHITE_BALANCE = "pref_camera_white_balance_key";
    private static final String KEY_CAMERA_ISO = "pref_camera_iso_key";
    private static final String KEY_PICTURE_RATIO = "pref_camera_picture_ratio_key";
    private static final String KEY_CAMERA_MANUAL = "pref_camera_manual_key";
    private static final String KEY_PHOTO_MORE = "pref_photo_more_key";

    /**
     * PreferenceStore keys, mostly read in loadPreferences. The size keys hold either a list of
     * sizes or one size written as "WxH", kept apart for the back and the front facing.
     */
    private static final String PREF_MIRROR = "pref_mirror";
    private static final String PREG_PICTURE_NOW = "pref_picture_now";
    private static final String PREG_PICTURE_VOLUME = "pref_setting_picture_volume";
    private static final String PREG_COUNTDOWN = "pref_count_down";
    private static final String PREG_PICTURE_SOUND = "pref_picture_sound";
    private static final String PREG_PICTURE_TIME = "pref_picture_camera_time";
    private static final String PREF_PICTURE_SAVE = "pref_picture_save";
    private static final String PREG_CAMERA_ID = "sp_cameraid";
    private static final String PREG_GRID_ID = "sp_is_have_grid";
    private static final String PREG_MORETOUCH_ID = "sp_more_touch";
    private static final String PREG_LOCATION_ID = "pref_camera_location_key";
    /**
     * Supported-size lists per facing. configureSizes writes them only while one of the two
     * picture list keys is still absent.
     */
    private static final String PREG_PICTURE_BACK_SIZES = "pictureBackSizeValue";
    private static final String PREG_PICTURE_FRONT_SIZES = "pictureFrontSizeValue";
    /**
     * Chosen photo size per facing as "WxH". fillPhotoParams writes it on first use and the ratio
     * menu entry writes it later; fillPhotoParams reads it back each time the photo preview is
     * configured.
     */
    private static final String PREG_PICTURE_SIZE_BACK = "pref_photo_size_back";
    private static final String PREG_PICTURE_SIZE_FRONT = "pref_photo_camera_size_front";
    private static final String PREG_VIDEO_SIZES_BACK = "videoBackSizesValue";
    private static final String PREG_VIDEO_SIZES_FRONT = "videoFrontSizesValue";
    /**
     * Chosen video size per facing as "WxH". configureSizes and fillPreviewParams write it, and
     * fillPreviewParams reads it.
     */
    private static final String PREG_VIDEO_SIZE_BACK = "pref_video_camera_size_back";
    private static final String PREG_VIDEO_SIZE_FRONT = "pref_video_camera_size_front";

    /**
     * The SurfaceTexture of the preview.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Button to take picture or start/stop video capture.
     */
    private BottomView bottomView;

    /**
     * Returned to the camera through getFocusUI. Its onFocused callback turns a manual focus
     * distance back to auto.
     */
    private FocusView focusView;

    /**
     * Indicator that stays visible while any manual setting is away from auto (see
     * updateManualControlsVisibility). Tapping it resets all manual settings.
     */
    private RelativeLayout proView;

    //相机
    private CooCamera cooCamera;

    /**
     * Root layout that can swallow touches. setIsIntercept(true) is set while a capture, camera
     * switch, size change or mode change is in flight; onResume, the last countdown tick and
     * setActive release it.
     */
    private MainInterceptFrameLayout interceptLayout;
    /**
     * Menu background. Its visibility is set directly from the value of the filter-click menu key.
     */
    private View bottomBackground;
    private FrameLayout previewFrame;
    /**
     * Preview view. setEffectId applies the live filter, and its SurfaceTexture listener tells the
     * camera when the surface can be used.
     */
    private CameraGLSurfaceView glSurfaceView;
    private GridLineView gridLineView;
    /**
     * Shown for each countdown tick; uiHandler hides it 500 ms later.
     */
    private TextView countdownText;//倒计时
    private TextView clockText;//视频录制时间
    private LinearLayout timeClockLayout;
    private TextView zoomText;//变焦倍数
    /**
     * Covers the preview while the camera switches or the photo size changes. menuListener fades
     * it in, and onPreviewStarted fades it out once the new preview runs in photo mode.
     */
    private View cameraChangeView;//切换页面View
    /**
     * Flashes for 50 ms after each shot.
     */
    private View takePictureView;//拍照效果
    /**
     * Exposure-compensation bar. A single tap shows it, and it hides 3 s after the last touch or
     * tap.
     */
    private VerticalSeekBar balanceSeekBar;

    /**
     * Current video size: the saved preference, else the first supported size that matches
     * SizeUtils.videoSizes, else 1280x720. It feeds the preview params, the layout and the
     * MediaStore resolution column.
     */
    private VideoSize videoSize = null;
    /**
     * Set by fillPhotoParams. saveJpeg reads it for the saved image dimensions, fillPreviewParams
     * passes it on as the picture size, and populateRatios preselects the ratio entry that matches
     * it.
     */
    private VideoSize pictureSize = null;
    /**
     * Last size that fillPhotoParams or fillPreviewParams handed to applyPreviewLayout. The window
     * insets listener replays it.
     */
    private VideoSize layoutSize;

    /**
     * Directory under which photos and videos are saved; updateSavePath also uses it to find the
     * album shown as the thumbnail.
     */
    private String saveDirectory;
    /**
     * Registered on the image and video MediaStore URIs in onCreate. Observing is turned on in
     * onPause, and onResume reloads the album when either one reports a change.
     */
    private ChangeObserver imageObserver;
    private ChangeObserver videoObserver;
    /**
     * Inflated through a posted runnable in onViewCreated, so photoMenu is null until that
     * runnable has run.
     */
    private ViewStub photoMenuStub;
    private PhotoMenu photoMenu;
    //旋转角度
    private int jpegRotation;
    /**
     * EXIF data of the last picture, set in onPictureTaken together with jpegRotation. saveJpeg
     * passes both to MediaSaveService.
     */
    private ImageWriter imageInfo;
    //位置
    private Location lastLocation;

    /**
     * Feeds the last known location into capture and record params. onResume switches reception on
     * from the location preference, and onPause switches it off.
     */
    private LocationTracker locationTracker;
    private ContentResolver contentResolver;

    /**
     * MediaStore values for the video being recorded. createVideoPath builds them; they go to
     * addVideo when recording stops, or are cleared when the file is missing or empty.
     */
    private ContentValues contentValues;

    /**
     * Gesture layer over the preview. It gets the camera in onCameraOpened, the single-tap
     * listener for taps and the swipe listener for filter changes.
     */
    private PreviewGestures previewGestures;

    /**
     * Enabled in onResume and disabled in onPause. It keeps lastOrientation current for
     * fillCaptureParams.
     */
    private OrientationListener orientationListener;
    /**
     * Rounded device orientation in degrees, -1 until the first known reading.
     */
    private int lastOrientation = -1;

    /**
     * Countdown length in seconds, from the preference or the timer menu entry. A value of 0
     * captures on the first tick.
     */
    private int timerSeconds;
    //倒计时
    private int countdownValue = 0;
    //是否是镜像
    private boolean mirror;
    //是否即刻拍照
    private boolean pictureNow;
    //是否按音量键拍照
    private boolean volumeKeyCapture;
    //是否开启倒计时
    private boolean countDownEnabled;
    //是否开启快门声
    private boolean shutterSoundOn;
    //是否开启倒计时声
    private boolean countdownSoundOn = false;
    //视频是否支持拍照
    private boolean videoSnapshotSupported;
    //是否有闪光灯、对焦等预览功能
    private boolean flashSupported;
    private boolean focusAreaSupported;
    private boolean meteringAreaSupported;
    private boolean isoSupported;
    private boolean exposureTimeSupported;
    private boolean apertureSupported;
    private boolean whiteBalanceSupported;
    private boolean sceneSupported;

    private boolean moreTouch;
    /**
     * Camera id used as facing. It is compared with CAMERA_FACING_BACK and CAMERA_FACING_FRONT,
     * toggled between 0 and 1 on switch, set from the opened id, and saved in onPause.
     */
    private int cameraFacing = 0;

    /**
     * Cover item of the latest album. It picks the thumbnail and the item the gallery opens on.
     */
    private MediaItem mediaItem = null;
    private AlbumItem albumItem;
    /**
     * Whether the grid overlay is shown; setupPhotoMenu and the grid menu entry apply it to
     * gridLineView.
     */
    private boolean gridOn = false;
    /**
     * Row of FilterTable.filterTable for the current filter. The effect id is column 2 of that
     * row, and the name shown in zoomText is column 0.
     */
    private int filterIndex;
    //ISO
    private CameraCapabilities.Iso isoMode;
    /**
     * Manual focus as a percentage of the maximum focus distance, or -1 for auto.
     */
    private int focusDistance;
    //场景模式
    private CameraCapabilities.SceneMode sceneMode;
    /**
     * Manual exposure time from the menu; -1 means auto. updateManualControlsVisibility treats any
     * value above 0 as manual.
     */
    private long exposureTime;
    /**
     * Set in onPreviewStarted only when exposure time is supported, and read by filterPreferences
     * only in that case.
     */
    private Range<Long> exposureRange;
    //白平衡
    private CameraCapabilities.WhiteBalance whiteBalanceMode;

    //特效模式
    private int effectId = 0;
    //底部拍摄模式
    private int captureMode = 0;
    //视频录制状态 ==1 未开始  ==0 录制中 ==2 录制暂停
    private int videoState = 1;
    /**
     * Created fresh on each photo shutter press and played on each tick while countdown sound is
     * on. stopCountdownSound releases it.
     */
    private MediaPlayer countdownPlayer;
    //视频录制时间
    private int recordingCounter = 0;
    //快门声
    private MediaActionSound shutterSound;
    //视频保存路径
    private String outputPath;
    //最大曝光补偿
    private int maxExposureIndex;
    //最小曝光补偿
    private int minExposureIndex;
    //是否可以拍照
    private boolean previewReady = true;

    /**
     * Writable descriptor for the pending MediaStore video under scoped storage. fillRecordParams
     * opens it and onRecordingStopped closes it.
     */
    private ParcelFileDescriptor pendingFileDescriptor;

    /**
     * Plays the shutter sound in onShutter. onDestroy releases it, and loadPreferences gets a new
     * one if it is null.
     */
    private SoundPlayer.Player soundPlayer;

    /**
     * MediaStore entry created for the recording under scoped storage. finishPendingVideo
     * completes it when recording stops.
     */
    private Uri pendingVideoUri;
    /**
     * Set by the window insets listener just before it replays applyPreviewLayout. The next layout
     * pass to run clears it instead of applying the frame params.
     */
    private final AtomicBoolean layoutPending = new AtomicBoolean(false);

    /**
     * Plain factory with no arguments.
     */
    public static CooCameraFragment newInstance() {
        CooCameraFragment fragment = new CooCameraFragment();
        return fragment;
    }

    /**
     * Background saver for JPEGs and finished videos, started in onCreate and stopped in
     * onDestroy.
     */
    private MediaSaveService mediaSaver;

    /**
     * Inflates the screen and makes the root focusable and focused, so that its key listener
     * receives the hardware keys.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");
        View view = inflater.inflate(R.layout.fragment_camera2_video, container, false);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                Log.d(TAG, "onKey: ");
                // Only key-down events are handled. Other keys, and all key-up events, return
                // false and keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 音量键
                    if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
                            keyCode == KeyEvent.KEYCODE_VOLUME_UP) && volumeKeyCapture) {
                        // With the volume-key preference on, either volume key acts as the
                        // shutter. Returning true consumes the event, so the volume does not
                        // change.
                        onCaptureButtonClicked();
                        return true;

                    }

                    // Back closes the settings panel when it is open, and otherwise shows the exit
                    // dialog. Either way the event is consumed, so the activity does not finish
                    // here.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (photoMenu != null && photoMenu.isPanelShowing()) {
                            photoMenu.hide();
                        } else {
                            PromotionHelper.showExitDialog(getActivity());
                        }
                        return true;
                    }
                }
                return false;
            }
        });
        return view;
    }

    /**
     * Binds views and wires the listeners for the focus view, gestures, exposure bar and bottom
     * controls. The camera itself is attached later through the callback, so listeners that touch
     * the camera check cooCamera first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        interceptLayout = view.findViewById(R.id.fl_main);
        bottomBackground = view.findViewById(R.id.view_main_bottom_background);
        previewFrame = view.findViewById(R.id.rl_main_preview);
        gridLineView = view.findViewById(R.id.glv_main_gridlineview);
        glSurfaceView = view.findViewById(R.id.texture);
        countdownText = view.findViewById(R.id.tv_main_time_count_down);
        clockText = view.findViewById(R.id.tv_main_time_clock);
        timeClockLayout = view.findViewById(R.id.ll_main_time_clock);
        cameraChangeView = view.findViewById(R.id.view_main_camera_change);
        takePictureView = view.findViewById(R.id.view_main_take_picture);
        balanceSeekBar = view.findViewById(R.id.bv_main_balance_judge);
        zoomText = view.findViewById(R.id.tv_main_zoom);
        focusView = view.findViewById(R.id.focus_view);
        focusView.setFocusCallback(new FocusView.FocusCallback() {
            @Override
            public void onFocused() {
                // A tap-to-focus while a manual focus distance is set (0 or more) returns to auto
                // focus: the menu's AF control is reset, the distance becomes -1 and the manual
                // indicator is updated.
                if (focusDistance >= 0) {
                    if (photoMenu != null) {
                        photoMenu.resetAfJudge();
                    }
                    focusDistance = -1;
                    updateManualControlsVisibility();
                }

            }
        });
        previewGestures = view.findViewById(R.id.preview_gestures);
        previewGestures.setUICallback(cameraCallback);
        previewGestures.setOnSingleTapListener(tapListener);
        photoMenuStub = view.findViewById(R.id.phtot_menu_ViewStub);
        // Inflating the stub is posted, so photoMenu stays null until the main looper runs this.
        // That is why later uses of photoMenu guard against null.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                photoMenu = (PhotoMenu) photoMenuStub.inflate();
            }
        });
        bottomView = view.findViewById(R.id.bottom_view);

        proView = view.findViewById(R.id.pro_view);
        proView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click only resets when a camera is attached.
                if (cooCamera != null) {
                    resetManualControls();
                }
            }
        });


        // Without this listener the camera would never learn that the preview surface became
        // available.
        glSurfaceView.setSurfaceTextureListener(surfaceListener);

        balanceSeekBar.setMinimumHeight(200);
        balanceSeekBar.setThumbSize(25, 25);
        balanceSeekBar.setmInnerProgressWidthPx(2);
        // Each touch cancels the pending hide, and lifting the finger schedules it again 3 s
        // later, so the bar stays while in use. Every event sets the thumb from y, and lifting
        // also hides the exposure readout.
        balanceSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                uiHandler.removeMessages(MSG_HIDE_BALANCE_JUDGE);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BALANCE_JUDGE, 3000);
                }

                float x = event.getX();
                float y = event.getY();
                // 设置索引
                balanceSeekBar.setIndex(y);

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            zoomText.setVisibility(View.GONE);
                        }
                    });
                }
                return true;
            }
        });
        balanceSeekBar.setJudgeBalance(new BalanceView.OnBalanceChangeListener() {
            @Override
            public void onBalanceChanged(float progress) {

                // Maps progress 0 to 100 onto the compensation range, snapping within half a step
                // of either end. Example with min -4 and max 4: progress 75 gives 8*75/100-4 =
                // 2.0, so 2; progress 5 gives -3.6, below -3.5, so -4; progress 97 gives 3.76,
                // above 3.5, so 4. The cast truncates toward zero, so progress 12 gives -3.04,
                // which becomes -3.
                double progress1 = (maxExposureIndex - minExposureIndex) * progress;
                double v = progress1 / 100.0 + minExposureIndex;
                int intValue;
                if (v < (minExposureIndex + 0.5)) {
                    intValue = minExposureIndex;
                } else if (v > (maxExposureIndex - 0.5)) {
                    intValue = maxExposureIndex;
                } else {
                    intValue = (int) v;
                }
                // Clamps again so the value always stays within the camera's supported range.
                if (intValue < minExposureIndex) {
                    intValue = minExposureIndex;
                }
                if (intValue > maxExposureIndex) {
                    intValue = maxExposureIndex;
                }
                balanceSeekBar.setProgress((int) progress);
                zoomText.setVisibility(View.VISIBLE);
                zoomText.setText(getContext().getResources()
                        .getString(R.string.manual_exposure_compensation) + " :" + intValue);
                // The compensation is applied through a settings round trip: read the current
                // settings, change one field, then apply them.
                CameraSettings params = cooCamera.getSettings();
                if (params != null) {
                    params.setExposureCompensation(intValue);
                    if (cooCamera != null) {
                        cooCamera.applySettings(params);
                    }
                }
            }
        });

        bottomView.setListener(new BottomView.OnBottomActionListener() {

            @Override
            public void onRecordResume() {
                videoState = VideoRecording;
                if (cooCamera != null) {
                    cooCamera.resumeRecording();
                }
                timerHandler.sendEmptyMessage(MSG_VIDEO_RECORDING_RESUME);
                bottomView.updateRecordState(false, true, false);
            }

            @Override
            public void onZoomChanged(float f) {
                Log.d(TAG, "onZoomChanged: ");
                if (photoMenu != null) {
                    // Hiding the menu first keeps the panel from covering the zoom readout.
                    photoMenu.hide();
                }
                if (cooCamera != null) {
                    Message message = new Message();
                    message.what = MSG_SHOW_ZOON_JUDGE;
                    message.arg1 = (int) ((8.0f * f) / 100);
                    uiHandler.sendMessage(message);
                    CameraCapabilities capabilities = cooCamera.getCapabilities();
                    if (capabilities == null) {
                        return;
                    }
                    float max = capabilities.getMaxZoomRatio();
                    CameraSettings params = cooCamera.getSettings();
                    float v = max * (f / 100.0f);
                    if (params != null) {
                        params.setZoomRatio(v);
                        cooCamera.applySettings(params);
                    }
                }
            }

            @Override
            public void onZoomEnd() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        zoomText.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onPhotoMode() {
                interceptLayout.setIsIntercept(true);
                timeClockLayout.setVisibility(View.INVISIBLE);
                captureMode = Picture;
                if (photoMenu != null) {
                    photoMenu.setmNowMode(captureMode);
                }
                if (cooCamera != null) {
                    cooCamera.switchMode(false, CooCamera.CameraMode.PHOTO);
                }
                bottomView.updateCaptureState(true, true, true);

            }

            @Override
            public void onCaptureClick() {

                onCaptureButtonClicked();
            }

            @Override
            public void onGalleryClick() {
                if (photoMenu != null) {
                    photoMenu.hide();
                }
                openGallery();
            }

            @Override
            public void onRecordPause() {
                if (cooCamera != null) {
                    cooCamera.pauseRecording();
                }
                timerHandler.sendEmptyMessage(MSG_VIDEO_RECORDING_PAUSE);
                videoState = VideoRecordPuse;
                bottomView.updateRecordState(false, false, false);
            }

            @Override
            public void onVideoMode() {
                interceptLayout.setIsIntercept(true);
                // The pause button needs DeviceSupport.supportsRecordingPause, and the snapshot button
                // needs videoSnapshotSupported.
                bottomView.updateCaptureState(false, DeviceSupport.supportsRecordingPause, videoSnapshotSupported);
                captureMode = VideoMode;
                if (photoMenu != null) {
                    photoMenu.setmNowMode(captureMode);
                    photoMenu.hide();
                }
                // With videoState set to VideoReady, the shutter call below cannot take its stop
                // branch. The recording itself starts once switchMode restarts the preview and
                // setupPhotoMenu sees video mode and VideoReady.
                videoState = VideoReady;
                onCaptureButtonClicked();
                // Starts from zero so that a press within the first second of the new recording
                // does not stop it.
                recordingCounter = 0;
                if (cooCamera != null) {
                    if (effectId != 0) {
                        effectId = 0;
                        glSurfaceView.setEffectId(effectId);
                    }
                    resetManualControls();
                    if (cooCamera != null) {
                        cooCamera.switchMode(false, CooCamera.CameraMode.VIDEO);
                    }
                }
            }

            @Override
            public void onTakePicture() {
                if (mirror && cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    cooCamera.captureWith(false, CooCamera.Direction.HORIZONTAL);
                } else {
                    cooCamera.takePicture(false);
                }
                takePictureView.setVisibility(View.VISIBLE);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        takePictureView.setVisibility(View.GONE);
                    }
                }, 50);
            }
        });
        // View.setOnApplyWindowInsetsListener needs API 20, hence the version check.
        if (Build.VERSION.SDK_INT >= 20) {
            view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    // Insets arriving before any preview size is known are ignored. layoutSize is
                    // set by fillPhotoParams and fillPreviewParams.
                    if (insets != null && layoutSize != null) {
                        // Marks the pass as started from insets; applyPreviewLayout clears the
                        // flag in that pass.
                        layoutPending.set(true);
                        applyPreviewLayout(layoutSize);
                    }
                    return insets;
                }
            });
        }
    }

    /**
     * Loads the album at the given path and shows its cover item as the gallery thumbnail. When
     * isOpenGallery is true, it opens the gallery once the data arrives.
     */
    public void observeLatestAlbum(String permissionReadStoragePath, final boolean isOpenGallery) {
        int permission1 = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean isGetData = true;
        // Loading is skipped only when both the read and the write storage permission are denied;
        // either one is enough to go on.
        if (permission1 != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            isGetData = false;
        }

        if (isGetData) {
            // The ViewModel is scoped to this fragment and observed with the fragment as lifecycle
            // owner, so updates stop when the fragment is destroyed.
            SingleMediaViewModel singleMediaViewModel = ViewModelProviders.of(CooCameraFragment.this).get(SingleMediaViewModel.class);
            singleMediaViewModel.loadAlbumByPath(contentResolver, permissionReadStoragePath).observe(CooCameraFragment.this, new Observer<AlbumItem>() {
                @Override
                public void onChanged(AlbumItem result) {
                    albumItem = result;
                    if (result != null)
                        mediaItem = result.getCoverItem();
                    if (mediaItem != null) {
                        //显示图片视频
                        bottomView.setThumbnailVisible(true);
                        // The overlay icon depends on the item type: photo6 for images and as the
                        // default, photo5 for videos.
                        int resId = R.mipmap.icon_photo6;
                        if (mediaItem instanceof ImageItem) {
                            resId = R.mipmap.icon_photo6;
                        } else if (mediaItem instanceof VideoItem) {
                            resId = R.mipmap.icon_photo5;
                        }
                        bottomView.showThumbnail(CooCameraFragment.this, mediaItem.getPath(), resId);
                    } else {
                        //查询数据库不存在数据，显示默认图片
                        bottomView.showThumbnail(null, null, R.mipmap.icon_photo6);
                        bottomView.setThumbnailVisible(false);
                    }
                    // Set after a save when "picture now" is on, so the new photo opens in the
                    // gallery right away.
                    if (isOpenGallery) {
                        openGallery();
                    }

                }
            });
        }
    }

    @Override
    public void onAppListLoaded(ArrayList<AppInfo> appList) {
        PromotionHelper.setAppList(appList);
        if (Build.VERSION.SDK_INT >= 11 && getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Opens the gallery on the current album, starting at the cover item, with the filter editor
     * for photos and the trimmer for videos as edit targets. It does nothing until
     * observeLatestAlbum has loaded an album.
     */
    private void openGallery() {
        if (albumItem == null)
            return;
        GalleryLauncher.Builder builder = new GalleryLauncher.Builder(getActivity(), "cgallery.intent.action.Camera2Detail");
        // 打开之后可以编辑的
        Intent pictureEditIntent = new Intent(getActivity(), FilterShowActivity.class);
        // 打开之后可以裁剪的
        VideoTrimmer.Builder videoCutOutEditor = new VideoTrimmer.Builder(getActivity());
        videoCutOutEditor.setEditable(true);
        Intent editIntent = videoCutOutEditor.buildIntent();
        builder.setAlbum(albumItem);
        builder.setCurrentId(mediaItem.getId());
        builder.setPhotoEditIntent(pictureEditIntent);
        builder.setVideoEditIntent(editIntent);
        builder.build().start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 21 and up the content is laid out behind the status and navigation bars, which
        // are drawn with a tinted background color; on API 19 and 20 only translucent navigation
        // is requested.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getActivity().getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setNavigationBarColor(0x19000000);

            window.setStatusBarColor(0x19000000);

        } else if (Build.VERSION.SDK_INT >= 19) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        // On notched displays the status bar gets the same tint and the fullscreen helper is
        // called.
        if (NotchUtils.hasNotch(getActivity())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(0x19000000);
            }
            setFullscreenMode(getActivity(), true);
        }
        contentResolver = getActivity().getContentResolver();
        // Starts the promotion app list load; onAppListLoaded receives the result.
        PromotionHelper.loadAppList(this, getActivity(), "V2/PhotoAppList.xml");
        PromotionHelper.refresh(getContext());
        // cooCamera is assigned only in onCameraAttached, so callbacks that run before then see
        // null.
        CooCamera.bind(this, cameraCallback);
        //添加内容观察
        imageObserver = new ChangeObserver();
        // Both observers are registered for descendant URIs too, so a change to any single image
        // or video row is seen.
        videoObserver = new ChangeObserver();
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, imageObserver);
        contentResolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, videoObserver);

        // Created here and again in loadPreferences when null.
        this.soundPlayer = SoundPlayer.getPlayer(getContext(), true);


        // Camera preferences whose local id is set per opened camera in onCameraOpened. This
        // fragment listens for changes on them.
        sharedPreferences = new CameraPreferences(getContext());
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
        // Loader for the settings menu that adds two steps: filterPreferences drops entries the
        // camera or the mode cannot use, and populateRatios fills the picture-ratio entry from the
        // supported photo sizes.
        preferenceSource = new PreferenceLoader(sharedPreferences, getContext()) {
            // Builds one entry per aspect ratio, ordered by the area of the first size listed for
            // each ratio, largest first. The ratio that matches the screen gets the full-screen
            // icon; other ratios get the 1:1, 4:3 or 16:9 icon, and any other ratio is left out.
            // Each description is the first size's "WxH".
            private void populateRatios(IconListPreference pref, List<VideoSize> cameraSupportSize) {
                if (CooCameraFragment.this.getContext() == null)
                    return;
                AspectRatio item = AspectRatio.fromScreen(CooCameraFragment.this.getContext());
                ArrayList<String> entryValues = new ArrayList<>();
                ArrayList<String> entries = new ArrayList<>();
                ArrayList<String> descriptions = new ArrayList<>();
                ArrayList<Integer> iconIds = new ArrayList<>();

                // Groups the sizes by aspect ratio, keeping list order inside each group; sizes
                // with no ratio are skipped.
                ArrayListValuedHashMap<AspectRatio, VideoSize> videoSizes = new ArrayListValuedHashMap<>();
                for (VideoSize size : cameraSupportSize) {
                    AspectRatio aspectRatio = size.aspectRatio;
                    if (aspectRatio != null) {
                        videoSizes.put(aspectRatio, size);
                    }
                }

                // Each pass removes the ratio whose first size has the largest area. Example:
                // 4000x3000 at 4:3 (12,000,000) comes before 4000x2250 at 16:9 (9,000,000). On a
                // tie the ratio met first in keySet order wins, because the comparison is strict.
                while (!videoSizes.isEmpty()) {
                    AspectRatio key = null;
                    AspectRatio maxKey = null;
                    int maxValue = 0;
                    for (AspectRatio ra : videoSizes.keySet()) {
                        VideoSize s = videoSizes.get(ra).get(0);
                        int i = s.getWidth() * s.getHeight();
                        if (i > maxValue) {
                            maxKey = ra;
                            maxValue = i;
                        }
                    }
                    List<VideoSize> removed = videoSizes.remove(maxKey);

                    int iconId;
                    // Identity comparison is used here; AspectRatio is switched on below as an
                    // enum.
                    if (item == maxKey) {
                        iconId = R.drawable.ic_aspect_ratio_full;
                        iconIds.add(iconId);
                        key = maxKey;
                    } else {
                        switch (maxKey) {
                            case OneOne:
                                iconId = R.drawable.ic_aspect_ratio_11;
                                iconIds.add(iconId);
                                key = maxKey;
                                break;
                            case FourThree:
                                iconId = R.drawable.ic_aspect_ratio_43;
                                iconIds.add(iconId);
                                key = maxKey;
                                break;
                            case SixteenNine:
                                iconId = R.drawable.ic_aspect_ratio_169;
                                iconIds.add(iconId);
                                key = maxKey;
                                break;
                            default:
                                break;
                        }
                    }
                    // key stays null for ratios without an icon, so these add nothing to any of
                    // the lists.
                    if (key != null) {
                        VideoSize videoSize = removed.get(0);
                        // The entry value is the ratio's ordinal as a string, and the description
                        // is the first size's "WxH", e.g. "4000x3000".
                        entryValues.add(String.valueOf(key.ordinal()));
                        descriptions.add(videoSize.getWidth() + "x" + videoSize.getHeight());
                        if (key.getLabel(CooCameraFragment.this.getContext()) != null)
                            entries.add(key.getLabel(CooCameraFragment.this.getContext()));


                    }
                }


                CharSequence[] entriesArray = entryValues.toArray(new CharSequence[entries.size()]);
                pref.setEntries(entriesArray);
                pref.setEntryValues(entryValues.toArray(new CharSequence[entryValues.size()]));

                CharSequence[] descriptionsArray = descriptions.toArray(new CharSequence[entryValues.size()]);
                pref.setLabels(descriptionsArray);

                int[] iconIdArray = new int[iconIds.size()];
                for (int i = 0; i < iconIds.size(); i++)
                    iconIdArray[i] = iconIds.get(i);
                pref.setIconIds(iconIdArray);
                // Preselect the entry whose ratio matches the current pictureSize and store its
                // "WxH" label as the value. This needs pictureSize to have been set by
                // fillPhotoParams.
                for (int i = 0; i < entriesArray.length; i++) {
                    // Entry strings are AspectRatio ordinals, so parsing one and indexing values()
                    // gives the ratio back.
                    int value = Integer.valueOf(String.valueOf(entriesArray[i]));
                    AspectRatio mRatio = AspectRatio.values()[value];
                    if (mRatio == pictureSize.aspectRatio) {
                        // Stores the matching "WxH" description as the value without notifying
                        // listeners, and stops at the first match.
                        pref.setValue(String.valueOf(descriptionsArray[i]), false);
                        return;
                    }
                }
            }

            @Override
            public void filterPreferences(PreferenceGroup group, CameraCapabilities capability) {
                // The camera switch entry needs at least two cameras.
                if (cooCamera != null && cooCamera.getCameraCount() < 2) {
                    group.removePreference(KEY_CAMERA_ID);
                }
                if (!flashSupported) {
                    group.removePreference(KEY_CAMERA_FLASH_MODE);
                }
                if (!isoSupported) {
                    group.removePreference(KEY_CAMERA_ISO);
                }
                // The focus-distance entry depends on the APERTURE feature flag.
                if (!apertureSupported) {
                    group.removePreference(KEY_CAMERA_FOCUS_DISTANCE);
                }
                if (!whiteBalanceSupported) {
                    group.removePreference(KEY_CAMERA_WHITE_BALANCE);
                }
                if (!sceneSupported) {
                    group.removePreference(KEY_CAMERA_SCENE_MODE);
                }
                if (!exposureTimeSupported) {
                    group.removePreference(KEY_CAMERA_EXPOSURE_TIME);
                } else {
                    // The exposure slider gets the camera's exposure-time range in the units that
                    // getExposureTimeRange reports.
                    if (photoMenu != null) {
                        long maxExposure = exposureRange.getUpper();
                        long minExposure = exposureRange.getLower();
                        photoMenu.setExposureRange(minExposure, maxExposure);
                    }
                }
                // The manual entry goes when none of the five manual features is supported.
                if (!sceneSupported && !isoSupported && !apertureSupported && !whiteBalanceSupported && !exposureTimeSupported) {
                    group.removePreference(KEY_CAMERA_MANUAL);
                }
                // Video mode keeps only entries that apply while recording; manual, filter, ratio,
                // camera switch and "more" are all removed.
                if (captureMode == VideoMode) {
                    group.removePreference(KEY_CAMERA_MANUAL);
                    group.removePreference(KEY_CAMERA_FILTER_MODE);
                    group.removePreference(KEY_PICTURE_RATIO);
                    group.removePreference(KEY_CAMERA_ID);
                    group.removePreference(KEY_PHOTO_MORE);
                }
                IconListPreference sizePref = (IconListPreference) group.findPreference(KEY_PICTURE_RATIO);
                // Uses the same filtering as fillPhotoParams and configureSizes: sizes no larger
                // than the off-screen renderer's maximum that also suit the display.
                if (sizePref != null && capability != null) {
                    Size pReSize = OffScreenRender.getMaxSize();
                    List<VideoSize> unSelectSizes = capability.getSupportedPhotoSizes();
                    Collections.sort(unSelectSizes);
                    List<VideoSize> pictureSizes = SizeUtils.filterForDisplay(
                            SizeUtils.filterByMaxSize(unSelectSizes, pReSize), CooCameraFragment.this.getActivity());
                    populateRatios(sizePref, pictureSizes);
                }

            }
        };
        // The queue-full callback does nothing, so a full queue has no visible effect here.
        mediaSaver = new MediaSaveService(new MediaSaveService.SaveQueueListener() {
            @Override
            public void onQueueFull(boolean b) {

            }
        });
        mediaSaver.start();
        // The render thread starts only on the first setPreviewSize from fillPhotoParams.
        frameRenderer = new FilterRenderThread(getContext().getAssets());
        // Location errors are ignored. Reception itself is switched on in onResume.
        locationTracker = new LocationTracker(getContext(), new LocationTracker.LocationErrorCallback() {
            @Override
            public void onError(int errorRes) {

            }
        });
        locationTracker.setSuppressed(false);
        orientationListener = new OrientationListener(getContext());
        // Shows the latest album's thumbnail without opening the gallery.
        updateSavePath(false);
    }

    /**
     * Reads the saved directory preference even under scoped storage, where it is then prefixed
     * with the external storage root to find the album. isCountdown is passed as the "open
     * gallery" flag.
     */
    public void updateSavePath(boolean isCountdown) {
        saveDirectory = PreferenceStore.getString(getActivity(), PREF_PICTURE_SAVE, CameraStorage.cameraDir);
        observeLatestAlbum(CameraStorage.isScopedStorage ? Environment.getExternalStorageDirectory() + "/" + saveDirectory : saveDirectory, isCountdown);
    }

    /**
     * Reloads the user settings on every resume and resets to photo mode with no recording. It
     * must run before any capture, because the countdown and shutter read these fields.
     */
    private void loadPreferences() {
        if (this.soundPlayer == null) {
            this.soundPlayer = SoundPlayer.getPlayer(getContext(), true);
        }
        this.videoState = VideoReady;
        captureMode = Picture;
        mirror = PreferenceStore.getBoolean(getActivity(), PREF_MIRROR, true);
        pictureNow = PreferenceStore.getBoolean(getActivity(), PREG_PICTURE_NOW, false);
        volumeKeyCapture = PreferenceStore.getBoolean(getActivity(), PREG_PICTURE_VOLUME, false);
        countDownEnabled = PreferenceStore.getBoolean(getActivity(), PREG_COUNTDOWN, false);
        shutterSoundOn = PreferenceStore.getBoolean(getActivity(), PREG_PICTURE_SOUND, true);
        timerSeconds = PreferenceStore.getInt(getActivity(), PREG_PICTURE_TIME, 0);
        // Under scoped storage the default camera directory is always used, whatever the saved
        // preference holds.
        saveDirectory = !CameraStorage.isScopedStorage ? PreferenceStore.getString(getActivity(), PREF_PICTURE_SAVE, CameraStorage.cameraDir)
                : CameraStorage.cameraDir;
        // The filter editor saves its output into the same directory as the camera.
        FilterShowConfig.savePath = saveDirectory;

        cameraFacing = PreferenceStore.getInt(getActivity(), PREG_CAMERA_ID, Camera.CameraInfo.CAMERA_FACING_BACK);
        gridOn = PreferenceStore.getBoolean(getActivity(), PREG_GRID_ID, false);
        moreTouch = PreferenceStore.getBoolean(getActivity(), PREG_MORETOUCH_ID, false);
        if (shutterSound == null) {
            shutterSound = new MediaActionSound();
        }
        // Blocks touches until onResume, which calls this, releases them at its end.
        interceptLayout.setIsIntercept(true);
    }


    /**
     * Shows proView when any of scene, white balance and ISO is not auto, or when exposure time or
     * focus distance is above 0.
     */
    private void updateManualControlsVisibility() {
        if ((sceneMode != null && sceneMode != CameraCapabilities.SceneMode.AUTO) ||
                exposureTime > 0 ||
                focusDistance > 0 ||
                (whiteBalanceMode != null && whiteBalanceMode != CameraCapabilities.WhiteBalance.AUTO) ||
                (isoMode != null && isoMode != CameraCapabilities.Iso.AUTO)) {
            proView.setVisibility(View.VISIBLE);
        } else {
            proView.setVisibility(View.GONE);
        }
    }

    /**
     * Handles a shutter press for both modes. In photo mode it starts the countdown chain on
     * timerHandler, which ends in the capture. In video mode it stops an active recording, but
     * only once at least one second has been counted. Presses that come too fast after the last
     * one are dropped.
     */
    private void onCaptureButtonClicked() {
        if (ClickThrottle.isFastClick()) {
            return;
        }
        Log.d(TAG, "judgeCapturState: ");
        if (captureMode == Picture) {
            // Nothing happens while the camera reports the preview as not ready.
            if (previewReady) {
                interceptLayout.setIsIntercept(true);
                countdownValue = 0;
                // Clears any countdown in progress, so a second press starts again from
                // timerSeconds instead of stacking a second chain.
                timerHandler.removeCallbacksAndMessages(null);
                timerHandler.sendEmptyMessage(MSG_COUNT_DOWN);
                // The previous player is released before a new one is created for this countdown.
                stopCountdownSound();
                countdownPlayer = MediaPlayer.create(getActivity(), R.raw.count);
                // Reads the countdown preference fresh from storage for this press; the tick sound
                // plays only when it is on.
                countdownSoundOn = PreferenceStore.getBoolean(getActivity(), PREG_COUNTDOWN, false);
            }
        } else if (captureMode == VideoMode) {
            // A recording shorter than one counted second cannot be stopped. After stopping, the
            // camera goes back to photo mode and the photo buttons and flash entry are restored.
            if ((videoState == VideoRecording || videoState == VideoRecordPuse) && recordingCounter != 0) {
                Log.d(TAG, "judgeCapturState: stopVideoRecording");
                interceptLayout.setIsIntercept(true);
                cooCamera.stopRecording();
                timeClockLayout.setVisibility(View.INVISIBLE);
                timerHandler.sendEmptyMessage(MSG_VIDEO_RECORDING_STOP);
                bottomView.updateRecordState(true, true, true);
                videoState = VideoReady;
                captureMode = Picture;
                cooCamera.switchMode(false, CooCamera.CameraMode.PHOTO);
                bottomView.updateCaptureState(true, true, true);
                if (photoMenu != null) {
                    photoMenu.setmNowMode(captureMode);
                    photoMenu.updateFlash(true, flashSupported);
                }
            }
        }
    }

    /**
     * Stops and releases the player, then nulls it, so calling this twice is harmless.
     */
    private void stopCountdownSound() {
        if (countdownPlayer != null) {
            countdownPlayer.stop();
            countdownPlayer.release();
            countdownPlayer = null;
        }
    }

    /**
     * Looks up the platform "navigation_bar_height" dimension by name. If that resource is absent
     * the id is 0, and getDimensionPixelSize throws Resources.NotFoundException.
     */
    public static int getSystemNavigationBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    /**
     * Unregisters the observers, releases the sounds and the saver, and drops both handlers.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        //结束观察
        contentResolver.unregisterContentObserver(imageObserver);
        contentResolver.unregisterContentObserver(videoObserver);

        stopCountdownSound();
        if (shutterSound != null) {
            shutterSound.release();
            shutterSound = null;
        }
        Log.d(TAG, "onDestroy: ");
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
            // Nulling the handler makes mediaSavedCallback skip its delayed refresh after
            // destruction.
            uiHandler = null;
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
            timerHandler = null;
        }
        this.mediaSaver.stop();
        soundPlayer.release();
        PromotionHelper.release();
        if (sharedPreferences != null) {
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        }
    }


    /**
     * Changes to CameraPreferences are only logged; settings take effect through menuListener
     * instead.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.d(TAG, "onSharedPreferenceChanged: ");
    }

    public void setFullscreenMode(Activity activity, boolean isFullscreen) {
        Window window = activity.getWindow();
        if (isFullscreen) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Turns on change tracking, resets manual settings to auto, cancels pending overlays and
     * ticks, and stops any active recording. It then pauses the GL view, stops the render thread
     * and saves the facing and the multi-touch setting for the next resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        // While paused, the observers record media changes so that onResume knows whether to
        // reload the thumbnail.
        imageObserver.setObserving(true);
        videoObserver.setObserving(true);
        interceptLayout.setIsIntercept(true);

        if (photoMenu != null) {
            photoMenu.resetManualSettings();
            photoMenu.hide();
        }
        if (proView != null) {
            proView.setVisibility(View.GONE);

            // These fields are reset here directly, not through resetManualControls, because that
            // method posts its work to uiHandler, whose queue is cleared just below.
            focusDistance = -1;
            exposureTime = -1L;
            isoMode = CameraCapabilities.Iso.AUTO;
            sceneMode = CameraCapabilities.SceneMode.AUTO;
            whiteBalanceMode = CameraCapabilities.WhiteBalance.AUTO;
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacksAndMessages(null);
        }

        countdownText.setVisibility(View.GONE);
        zoomText.setVisibility(View.GONE);
        timeClockLayout.setVisibility(View.INVISIBLE);
        effectId = 0;
        // A recording that is active or paused is stopped here. Its file is finalized through
        // onRecordingStopped.
        if (videoState == VideoRecording || videoState == VideoRecordPuse) {
            cooCamera.stopRecording();
            timeClockLayout.setVisibility(View.INVISIBLE);
            // Sent after the queue was cleared; it only removes tick messages, so it is harmless
            // when none are left.
            timerHandler.sendEmptyMessage(MSG_VIDEO_RECORDING_STOP);
            bottomView.updateRecordState(true, true, true);
            videoState = VideoReady;
            captureMode = Picture;
            bottomView.updateCaptureState(true, true, true);
            if (photoMenu != null) {
                photoMenu.setmNowMode(captureMode);
                photoMenu.updateFlash(true, flashSupported);

            }
        }
        glSurfaceView.onPause();

        // Ends the render thread's loop; the next fillPhotoParams starts a new thread.
        frameRenderer.stopRendering();
        // The facing is saved so that loadPreferences reopens the same camera after resume.
        PreferenceStore.putInt(getActivity(), PREG_CAMERA_ID, cameraFacing);
        PreferenceStore.putBoolean(getActivity(), PREG_MORETOUCH_ID, moreTouch);

        if (locationTracker != null) {
            locationTracker.setReceiving(false);
        }
        orientationListener.disable();
    }

    /**
     * Reloads the album if media changed while paused, shows any pending promotion dialog, reloads
     * preferences, resumes the GL view and location, and finally releases touches.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Only a change seen while paused causes a reload; without one the thumbnail stays as it
        // was.
        if (videoObserver.isChanged() || imageObserver.isChanged()) {
            // 媒体发生了改变，重新获取路径
            updateSavePath(false);
        }
        imageObserver.setObserving(false);
        videoObserver.setObserving(false);
        if (PromotionHelper.hasPendingDialog()) {
            PromotionHelper.showPendingDialog(getActivity());
        }
        PromotionHelper.refresh(getActivity());
        //初始化变量
        loadPreferences();
        // Resuming the GL view recreates its surface, which goes through surfaceListener to the
        // camera.
        glSurfaceView.onResume();
        // Location is received only when the location preference is on.
        boolean gpsOn = PreferenceStore.getBoolean(getContext(), PREG_LOCATION_ID, false);
        locationTracker.setReceiving(gpsOn);
        orientationListener.enable();
        // Touches are released last, after the state they depend on has been reloaded.
        if (interceptLayout != null) {
            interceptLayout.setIsIntercept(false);
        }
    }

    /**
     * One filtered capture handed from onPictureTaken to the render thread: the JPEG bytes, the
     * effect id, the output width and height computed there, and the time, name and location used
     * when saving.
     */
    private static class CaptureRequest {
        private final int effectId;
        private final byte[] data;
        private final long time;
        private final String timestamp;
        private final Location location;
        private final int width;
        private final int height;

        CaptureRequest(int effectId, byte[] data, String timestamp,
                       long time, Location location, int width, int height,
                       int jpegRotation, ImageWriter imageInfo) {
            this.effectId = effectId;
            this.data = data;
            this.time = time;
            this.timestamp = timestamp;
            this.location = location;
            this.width = width;
            this.height = height;
        }
    }


    /**
     * Handler for short-lived overlays: the zoom and exposure readout, the countdown text and the
     * balance bar. Its message codes are separate from timerHandler's, so equal numbers on the two
     * handlers do not clash.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int mode = message.what;
            switch (mode) {
                // Shows the zoom factor passed in arg1, e.g. " X 4".
                case MSG_SHOW_ZOON_JUDGE:
                    Log.d(TAG, "handleMessage: " + message.arg1);
                    if (zoomText.getVisibility() != View.VISIBLE) {
                        zoomText.setVisibility(View.VISIBLE);
                    }
                    zoomText.setText(" X " + message.arg1);
                    break;
                // Hiding is skipped when the readout is already hidden.
                case MSG_HIDE_ZOON_JUDGE:
                    if (zoomText.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    zoomText.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_COUNTDOWN_TIME:
                    if (countdownText.getVisibility() != View.VISIBLE) {
                        break;
                    }
                    countdownText.setVisibility(View.GONE);
                    break;
                // Sent 3 s after the last touch or tap on the exposure bar.
                case MSG_HIDE_BALANCE_JUDGE:
                    balanceSeekBar.setVisibility(View.GONE);
                    break;
            }
        }
    };

    /**
     * uiHandler message codes; the countdown and recording codes belong to timerHandler.
     */
    private final static int MSG_SHOW_ZOON_JUDGE = 1;
    private final static int MSG_HIDE_BALANCE_JUDGE = 2;
    private final static int MSG_HIDE_COUNTDOWN_TIME = 3;
    private final static int MSG_HIDE_ZOON_JUDGE = 4;

    /**
     * Drives the photo countdown. MSG_COUNT_DOWN starts it, and MSG_COUNT_DOWN_END ticks once per
     * second until the capture.
     * It also counts the seconds recorded into recordingCounter: the shutter stops a recording
     * only once a second has been recorded.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d(TAG, "handleMessage: " + msg.what);
            switch (msg.what) {
                case MSG_COUNT_DOWN:
                    // A countdown already running makes a new start a no-op.
                    // onCaptureButtonClicked zeroes countdownValue first, so a press always starts
                    // a fresh countdown.
                    if (countdownValue != 0) {
                        break;
                    }
                    // Example: a timerSeconds of 3 shows 3, 2 and 1 at one-second steps, and the
                    // following tick at about 3 s captures. With 0 the first tick captures at
                    // once.
                    countdownValue = timerSeconds;
                    sendEmptyMessage(MSG_COUNT_DOWN_END);
                    break;
                case MSG_COUNT_DOWN_END:
                    // Captures when the count reaches 0: touches are released, the frame is
                    // captured flipped horizontally on the front camera with mirror on, and the
                    // flash view shows for 50 ms.
                    if (countdownValue <= 0) {
                        interceptLayout.setIsIntercept(false);
                        if (mirror && cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            cooCamera.captureWith(false, CooCamera.Direction.HORIZONTAL);
                        } else {
                            cooCamera.takePicture(false);
                        }
                        takePictureView.setVisibility(View.VISIBLE);
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                takePictureView.setVisibility(View.GONE);
                            }
                        }, 50);
                        break;
                    }
                    // The focus-complete system sound doubles as the tick sound, gated by the
                    // countdown preference read in loadPreferences.
                    if (countDownEnabled) {
                        shutterSound.play(MediaActionSound.FOCUS_COMPLETE);
                    }
                    if (countdownSoundOn && countdownPlayer != null) {
                        countdownPlayer.start();
                    }
                    countdownText.setText("" + countdownValue);
                    countdownText.setVisibility(View.VISIBLE);
                    if (countdownValue == 0) {
                        stopCountdownSound();
                    }
                    // Each tick restarts the 500 ms hide timer, so the number flashes once per
                    // second.
                    uiHandler.removeMessages(MSG_HIDE_COUNTDOWN_TIME);
                    uiHandler.sendEmptyMessageDelayed(MSG_HIDE_COUNTDOWN_TIME, 500);
                    countdownValue--;
                    sendEmptyMessageDelayed(MSG_COUNT_DOWN_END, 1000);
                    break;
                // The first counted second arrives one second after the recording starts.
                case MSG_VIDEO_RECORDING_START:
                    sendEmptyMessageDelayed(MSG_VIDEO_RECORDING_RESUME, 1000);
                    break;
                case MSG_VIDEO_RECORDING_RESUME:
                    // Counts a second and schedules the next one until paused or stopped.
                    recordingCounter++;
                    sendEmptyMessageDelayed(MSG_VIDEO_RECORDING_RESUME, 1000);
                    break;
                // Pausing and stopping both remove the pending tick; resuming sends the resume
                // message again.
                case MSG_VIDEO_RECORDING_PAUSE:
                case MSG_VIDEO_RECORDING_STOP:
                    removeMessages(MSG_VIDEO_RECORDING_RESUME);
                    break;
            }
        }
    };

    /**
     * timerHandler codes for the countdown; the recording codes 0 to 3 are declared at the end of
     * the class.
     */
    private final static int MSG_COUNT_DOWN = 5;
    private final static int MSG_COUNT_DOWN_END = 6;

    /**
     * A single tap on the preview hides the menu and shows the exposure bar for 3 s. On the front
     * camera with multi-touch on, in photo mode, the tap also fires the shutter.
     */
    private PreviewGestures.OnSingleTapListener tapListener = new PreviewGestures.OnSingleTapListener() {
        @Override
        public void onSingleTap(int x, int y) {
            if (photoMenu != null) {
                photoMenu.hide();
            }
            if (balanceSeekBar != null) {
                balanceSeekBar.setVisibility(View.VISIBLE);
            }
            uiHandler.removeMessages(MSG_HIDE_BALANCE_JUDGE);
            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_BALANCE_JUDGE, 3000);
            // The back camera fires the shutter from onActiveFocusFinish instead, after focusing
            // has finished.
            if (captureMode == Picture && moreTouch && cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                onCaptureButtonClicked();
            }
        }
    };

    /**
     * Builds the MediaStore row for a video written to a file path: title, display name, capture
     * time, the file path, the mime type, and the resolution from videoSize, plus latitude and
     * longitude when a location is known.
     */
    private ContentValues createVideoValuse(String title, String fileName, long dateTaken, Location location,
                                            String filePath, String mimeType) {
        ContentValues values = new ContentValues(9);
        values.put("title", title);
        values.put("_display_name", fileName);
        values.put("datetaken", Long.valueOf(dateTaken));
        // date_modified is stored in seconds, e.g. a dateTaken of 5000 ms becomes 5.
        values.put("date_modified", Long.valueOf(dateTaken / 1000));
        values.put("mime_type", mimeType);
        values.put("_data", filePath);
        values.put("resolution", videoSize.getWidth() + "x" + videoSize.getHeight());
        if (location != null) {
            values.put("latitude", Double.valueOf(location.getLatitude()));
            values.put("longitude", Double.valueOf(location.getLongitude()));
        }
        return values;
    }

    /**
     * Names the file "VIDEO_" plus the yyyyMMdd_HHmmssSSS time and ".mp4" under saveDirectory. It
     * stores the matching MediaStore values in contentValues for onRecordingStopped to use.
     */
    private String createVideoPath(Location location) {
        long currentTimeMillis = System.currentTimeMillis();
        String title = "VIDEO_" + new SimpleDateFormat("yyyyMMdd_HHmmssSSS").format(Long.valueOf(currentTimeMillis));
        String fileName = title + ".mp4";
        String path = saveDirectory + "/" + fileName;
        contentValues = createVideoValuse(title, fileName, currentTimeMillis, location, path, "video/mp4");
        return path;
    }

    /**
     * Tracks the rounded device orientation for capture rotation. Unknown readings are ignored,
     * and each known reading is rounded by CameraUtil.roundOrientation against the previous value.
     */
    private class OrientationListener extends OrientationEventListener {

        OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            lastOrientation = CameraUtil.roundOrientation(orientation, lastOrientation);
        }
    }

    /**
     * Computes and stores the supported-size lists for camera id 0 (back) or 1 (front), and the
     * default video size for that id. It runs only while either picture list key is missing, so
     * once both facings have been stored it never runs again. An empty photo or video size list
     * throws NullPointerException.
     */
    private void configureSizes(int cameraId, CameraCapabilities baseCapabilities) {
        if (PreferenceStore.getString(getActivity(), PREG_PICTURE_BACK_SIZES, null) == null || PreferenceStore.getString(getActivity(), PREG_PICTURE_FRONT_SIZES, null) == null) {
            Size pReSize = OffScreenRender.getMaxSize();
            List<VideoSize> unSelectSizes = baseCapabilities.getSupportedPhotoSizes();
            if (unSelectSizes.size() == 0) {
                throw new NullPointerException("Photo size is null");
            }
            Collections.sort(unSelectSizes);
            // Picture sizes are limited to what the off-screen filter renderer can handle, then to
            // sizes that suit the display.
            List<VideoSize> pictureSizes = SizeUtils.filterByMaxSize(unSelectSizes, pReSize);
            pictureSizes = SizeUtils.filterForDisplay(pictureSizes, getContext());
            List<VideoSize> videoSizes = baseCapabilities.getSupportedVideoSizes();
            if (videoSizes.size() == 0) {
                throw new NullPointerException("Video size is null");
            }
            Collections.sort(videoSizes);
            ArrayList<VideoSize> videoSelectSizes = new ArrayList<>();
            // Keeps only the supported video sizes whose width and height exactly match an entry
            // in SizeUtils.videoSizes, in sorted order.
            for (VideoSize videoSize : videoSizes) {
                for (VideoSize currentVideoSize : SizeUtils.videoSizes) {
                    if ((videoSize.getWidth() == currentVideoSize.getWidth())
                            && (videoSize.getHeight() == currentVideoSize.getHeight())) {
                        videoSelectSizes.add(videoSize);
                    }
                }
            }
            // Ids other than 0 and 1 store nothing.
            String keyPicture = null;
            if (cameraId == 0) {
                keyPicture = PREG_PICTURE_BACK_SIZES;
            } else if (cameraId == 1) {
                keyPicture = PREG_PICTURE_FRONT_SIZES;
            }
            if (keyPicture != null) {
                PreferenceStore.putString(getActivity(), keyPicture, SizeUtils.formatSizes(pictureSizes));
            }
            String keyVideo = null;
            if (cameraId == 0) {
                keyVideo = PREG_VIDEO_SIZES_BACK;
            } else if (cameraId == 1) {
                keyVideo = PREG_VIDEO_SIZES_FRONT;
            }
            if (keyVideo != null) {
                PreferenceStore.putString(getActivity(), keyVideo, SizeUtils.formatSizes(videoSelectSizes));
                // The first matching size becomes the default video size for this facing,
                // replacing any earlier choice.
                if (videoSelectSizes.size() > 0) {
                    VideoSize defaultVideoSize = videoSelectSizes.get(0);
                    String spKey = cameraId == 0 ? PREG_VIDEO_SIZE_BACK : PREG_VIDEO_SIZE_FRONT;
                    String defaultCameraVideoSize = defaultVideoSize.getWidth() + "x" + defaultVideoSize.getHeight();
                    PreferenceStore.putString(getActivity(), spKey, defaultCameraVideoSize);
                }
            }
        }
    }

    private FilterRenderThread frameRenderer;

    /**
     * Renders filtered captures off screen on its own thread. Requests arrive through
     * enqueueCapture, and the thread takes them one at a time, resizes the renderer when the size
     * differs, draws the JPEG with the request's effect and saves the result with saveJpeg.
     * setPreviewSize starts the thread, and stopRendering ends it.
     */
    private class FilterRenderThread implements Runnable, OffScreenRender.FrameListener {

        /**
         * Guards captureQueue and is used to wake the thread for new requests and for shutdown.
         */
        private final Object lock = new Object();
        private OffScreenRender renderer;
        private int previewHeight = 0;
        private int previewWidth = 0;
        private Thread renderThread;
        private AssetManager assets;
        private boolean running = false;
        /**
         * Pending filtered captures, handled in arrival order.
         */
        private Queue<CaptureRequest> captureQueue = new ArrayDeque<>();

        FilterRenderThread(AssetManager assets) {
            this.assets = assets;
        }


        /**
         * Clears running and wakes the thread, so it leaves its loop and releases the renderer.
         * Requests still queued are not rendered.
         */
        void stopRendering() {
            if (running) {
                running = false;
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }

        @Override
        public void onEvent(int eventType, int param1, int param2) {

        }

        /**
         * The first call starts the thread and creates the renderer. Later calls with a new size
         * release the old renderer and create one for the new size; a call with the same size does
         * nothing. Example: 4000x3000 followed by 4000x3000 is a no-op.
         */
        synchronized void setPreviewSize(int width, int height) {
            if (!running) {
                running = true;
                renderThread = new Thread(this);
                renderThread.start();
            } else if (previewWidth != width || previewHeight != height) {
                if (renderer != null) {
                    renderer.requestRelease();
                }
            } else {
                return;
            }

            initFilter(width, height);
        }

        /**
         * Creates a fresh renderer and records the size it was built for; run compares incoming
         * requests against that size.
         */
        private void initFilter(int width, int height) {
            renderer = OffScreenRender.create(assets, this);
            renderer.init(width, height);
            previewWidth = width;
            previewHeight = height;
        }

        /**
         * Adds the request and wakes the render thread.
         */
        void enqueueCapture(CaptureRequest request) {
            synchronized (lock) {
                captureQueue.add(request);
                lock.notifyAll();
            }
        }

        @Override
        public void run() {
            while (running) {
                final CaptureRequest request;
                synchronized (lock) {
                    // Waits only while the queue is empty. Shutdown wakes it too, and then poll
                    // returns null and the loop checks running again.
                    if (captureQueue.isEmpty()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    request = captureQueue.poll();
                }
                if (request == null) {
                    continue;
                }
                // The renderer is built with the request's height as its width and its width as
                // its height, so the match test swaps them in the same way. Example: a 3000x4000
                // request matches a renderer built at 4000x3000.
                boolean sizeMatches = request.height == previewWidth && request.width == previewHeight;
                if (!sizeMatches) {
                    renderer.requestRelease();
                    initFilter(request.height, request.width);
                    renderer.waitForIdle();
                }
                // A renderer that has not finished initializing is rebuilt before drawing.
                if (!renderer.isInitialized()) {
                    renderer.requestRelease();
                    initFilter(request.height, request.width);
                    renderer.waitForIdle();
                }
                // Only the JPEG result is used; its bytes are saved with the request's time, name
                // and location.
                renderer.drawJpeg(request.data, request.effectId,
                        new OffScreenRender.ResultCallback() {
                            @Override
                            public void onBitmapReady(Bitmap bitmap) {

                            }

                            @Override
                            public void onJpegReady(byte[] data) {
                                saveJpeg(data, request.time, request.timestamp, request.location);
                            }
                        });


            }
            // Reached after stopRendering; the renderer is released and nulled so a new thread
            // starts clean.
            if (renderer != null) {
                renderer.requestRelease();
                renderer = null;
            }
        }
    }

    /**
     * Queues one JPEG on MediaSaveService, using pictureSize for its dimensions and the
     * jpegRotation and imageInfo fields set in onPictureTaken. After saving, the thumbnail is
     * refreshed, and the gallery opens when "picture now" is on in photo mode. Nothing is saved
     * once the fragment has no context.
     */
    private void saveJpeg(byte[] data, long dateTaken,
                          final String pictureFormat, Location location) {
        Context context = getContext();
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            int width = pictureSize.getWidth();
            int height = pictureSize.getHeight();
            this.mediaSaver.addImage(data, saveDirectory, pictureFormat, dateTaken, location,
                    width, height, jpegRotation, imageInfo, new MediaSaveService.SaveCompleteListener() {
                        @Override
                        public void onSaved(Uri uri) {
                            Log.d(TAG, "onMediaSaved: ");
                            // The save callback may not arrive on the main thread, so the refresh
                            // is posted to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    updateSavePath(captureMode == Picture && pictureNow);
                                }
                            });
                        }
                    }, resolver, "jpeg");
        }
    }


    /**
     * Runs the task on the activity's UI thread only while the fragment is added; otherwise the
     * task is dropped.
     */
    public void runOnUiThread(Runnable runnable) {
        if (isAdded()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    /**
     * Hides the menu and resets its manual values at once. It then posts the reset of the fields
     * and camera settings to auto (continuous-picture focus, no exposure time) and hides proView.
     */
    private void resetManualControls() {
        if (photoMenu != null) {
            photoMenu.resetManualSettings();
            photoMenu.hide();
        }
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                focusDistance = -1;
                exposureTime = -1L;
                isoMode = CameraCapabilities.Iso.AUTO;
                sceneMode = CameraCapabilities.SceneMode.AUTO;
                whiteBalanceMode = CameraCapabilities.WhiteBalance.AUTO;
                if (cooCamera != null) {
                    CameraSettings params = cooCamera.getSettings();
                    if (params == null) {
                        return;
                    }
                    params.setIso(CameraCapabilities.Iso.AUTO);
                    params.setSceneMode(CameraCapabilities.SceneMode.AUTO);
                    params.setExposureTime(-1L);
                    params.setFocusMode(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
                    params.setWhiteBalance(CameraCapabilities.WhiteBalance.AUTO);
                    cooCamera.applySettings(params);

                }
                proView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the GL view's surface to the camera. The camera reads it through getSurfaceTexture
     * and is told when it becomes usable and when it goes away.
     */
    private TextureView.SurfaceTextureListener surfaceListener =
            new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    // Assumes the camera was attached before the surface becomes available, since
                    // cooCamera is used without a null check.
                    surfaceTexture = surface;
                    cooCamera.setSurfaceReady(true);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                    surfaceTexture = surface;
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    cooCamera.setSurfaceReady(false);
                    surfaceTexture = null;
                    // Returning true lets TextureView release the SurfaceTexture.
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            };

    //滑动切换滤镜
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Swipe state for filter changes: the down position and one change per gesture (canTouch),
        // re-armed when the finger lifts.
        float downX = 0;
        float x = 0;
        float downY = 0;
        float y = 0;
        boolean canTouch = true;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            Log.d(TAG, "onScroll: distanceX " + event.getX() + "distanceY " + event.getY());
            // Swipes are handled only while the manual panel is hidden. The event is always
            // consumed.
            if (photoMenu != null && photoMenu.isManualHidden()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下事件
                    downX = event.getX();
                    downY = event.getY();

                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {//移动事件
                    x = event.getX();
                    y = event.getY();
                    float moveX = x - downX;
                    float moveY = y - downY;
                    // A move counts as a swipe when it is mostly horizontal and longer than 200
                    // px, e.g. moveX -250 with moveY 40. Only one filter step happens per gesture,
                    // and only in photo mode.
                    if (Math.abs(moveX) > Math.abs(moveY) && Math.abs(moveX) > 200) {
                        if (canTouch && captureMode == CooCameraFragment.Picture) {
                            // 左右滑动
                            canTouch = false;
                            // A left swipe moves to the next filter and a right swipe to the
                            // previous one, clamped to the first and last rows of the table.
                            if (moveX <= 0) {
                                // 向左滑动
                                filterIndex += 1;
                                if (filterIndex > FilterTable.filterTable.size() - 1) {
                                    filterIndex = FilterTable.filterTable.size() - 1;
                                }
                                glSurfaceView.setEffectId(
                                        FilterTable.filterTable.get(filterIndex).get(2));
                                if (photoMenu != null) {
                                    photoMenu.setFilterIndex(filterIndex);
                                }
                                effectId = FilterTable.filterTable.get(filterIndex).get(2);
                            } else if (moveX > 0) {
                                // 向右滑动
                                filterIndex -= 1;
                                if (filterIndex <= 0) {
                                    filterIndex = 0;
                                }
                                glSurfaceView.setEffectId(
                                        FilterTable.filterTable.get(filterIndex).get(2));
                                if (photoMenu != null) {
                                    photoMenu.setFilterIndex(filterIndex);
                                }
                                effectId = FilterTable.filterTable.get(filterIndex).get(2);
                            }
                            photoMenu.showFilter();
                            // Column 0 goes to TextView.setText(int), so it is read as a string
                            // resource id for the filter's name, shown for 500 ms.
                            zoomText.setText(FilterTable.filterTable.get(filterIndex).get(0).intValue());
                            zoomText.setVisibility(View.VISIBLE);
                            uiHandler.removeMessages(MSG_HIDE_ZOON_JUDGE);
                            uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOON_JUDGE, 500);
                        }
                    } else if (Math.abs(moveX) < Math.abs(moveY) && Math.abs(moveY) > 200) {
                        // 上下滑动
                        if (canTouch && captureMode == CooCameraFragment.Picture) {
                            // Vertical swipes only use up the gesture and change nothing else.
                            canTouch = false;
                        }
                    }
                }
                // Lifting the finger allows the next swipe to change the filter again.
                if (event.getAction() == MotionEvent.ACTION_UP) {//抬起事件
                    canTouch = true;
                }
            }
            return true;
        }
    };

    /**
     * Callbacks from CooCamera into this screen: lifecycle events, the size and parameter fill-ins
     * for photo, preview and recording, picture results, and access to the surface, focus UI and
     * crop rect.
     */
    private CooCamera.PreviewHost cameraCallback = new CooCamera.PreviewHost() {

        // Shows a failure toast and relaunches the app's launch activity with CLEAR_TOP.
        private void showRecordingFailure() {
            Toast toast = Toast.makeText(getActivity(),
                    getResources().getString(R.string.Recording_failed), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            Intent intent = getContext().getPackageManager()
                    .getLaunchIntentForPackage(getContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CooCameraFragment.this.startActivity(intent);
        }

        @Override
        public void onActiveFocusFinish() {
            Log.d(TAG, "onActiveFocusFinish: ");
            if (captureMode == Picture && moreTouch && cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                onCaptureButtonClicked();
            }
        }

        @Override
        public void onCameraOpened(int id) {
            Log.d(TAG, "onCameraOpened: " + id);
            sharedPreferences.setLocalId(getContext(), id);
            if (cooCamera == null)
                return;
            CameraCapabilities capabilities = cooCamera.getCapabilities();
            if (capabilities != null) {
                configureSizes(id, capabilities);
                maxExposureIndex = capabilities.getMaxExposureCompensation();
                minExposureIndex = capabilities.getMinExposureCompensation();
                //更新摄像头id
                cameraFacing = id;
                // The preview starts only while the fragment is attached; the filter reset below
                // runs in either case.
                if (isAdded()) {

                    previewGestures.setCamera(cooCamera);
                    previewGestures.setTouchListener(touchListener);
                    cooCamera.startPreviewAsync(false, CooCamera.CameraMode.PHOTO);
                    if (balanceSeekBar != null) {
                        balanceSeekBar.setVisibility(View.GONE);
                    }
                    if (balanceSeekBar != null) {
                        // 50 is the middle of the bar, i.e. compensation near 0 on a symmetric
                        // range.
                        balanceSeekBar.setProgress(50);
                    }
                }
            }
            filterIndex = 0;
            effectId = 0;
            glSurfaceView.setEffectId(effectId);
            if (photoMenu != null) {
                photoMenu.setFilterIndex(0);
            }
        }

        @Override
        public void onCameraError(int cameraId, int error) {
            Log.d("reg", "onCameraError==id:" + cameraId);
            Log.d("reg", "onCameraError==error:" + error);
            if (error == -1) {
                showRecordingFailure();
            }

        }

        @Override
        public void fillCaptureParams(CooCamera.CaptureParams params) {
            params.rotation = lastOrientation;
            Location l = locationTracker.getLastLocation();
            if (l != null) {
                l = new Location(l);
                l.setTime(l.getTime() / 1000);
                params.location = l;
            }
            lastLocation = l;
        }

        @Override
        public void fillPhotoParams(CooCamera.SizeParams params) {
            if (cooCamera == null)
                return;
            CameraCapabilities capabilities = cooCamera.getCapabilities();
            if (capabilities == null) {
                return;
            }
            List<VideoSize> previewSizes = capabilities.getSupportedPreviewSizes();
            String savedPictureSize = PreferenceStore.getString(getActivity(), cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? PREG_PICTURE_SIZE_FRONT : PREG_PICTURE_SIZE_BACK, null);
            // Requires at least 3 characters, the shortest "WxH" form such as "1x1", before
            // splitting on "x".
            if ((savedPictureSize != null) && (savedPictureSize.length() >= 3)) {
                String[] arrSize = savedPictureSize.split("x");
                int width = Integer.parseInt(arrSize[0]);
                int height = Integer.parseInt(arrSize[1]);
                pictureSize = new VideoSize(width, height);
            } else {
                List<VideoSize> rawSizes = capabilities.getSupportedPhotoSizes();
                if (rawSizes != null) {
                    Collections.sort(rawSizes);
                    Size pReSize = OffScreenRender.getMaxSize();
                    List<VideoSize> pictureSizes = SizeUtils.filterByMaxSize(rawSizes, pReSize);
                    List<VideoSize> supportSizes = SizeUtils.filterForDisplay(pictureSizes, getContext());
                    if (supportSizes.size() > 0) {
                        pictureSize = supportSizes.get(0);
                        String spKey = cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT ? PREG_PICTURE_SIZE_BACK : PREG_PICTURE_SIZE_FRONT;
                        String defaultPictureSize = pictureSize.getWidth() + "x" + pictureSize.getHeight();
                        //更新照片尺寸
                        PreferenceStore.putString(getContext(), spKey, defaultPictureSize);
                    }
                }
            }
            // Only when nothing else gave a size, the camera's proposed picture size is kept.
            if (pictureSize == null) {
                pictureSize = new VideoSize(params.pictureWidth, params.pictureHeight);
            }
            // The preview size is matched to the picture's aspect ratio, e.g. 4000x3000 asks for a
            // ratio of 1.333.
            VideoSize layoutPreviewSize = CameraUtil.getOptimalPreviewSize(getActivity(), previewSizes, (double) pictureSize.getWidth() / (double) pictureSize.getHeight());
            if (layoutPreviewSize != null) {
                params.previewWidth = layoutPreviewSize.getWidth();
                params.previewHeight = layoutPreviewSize.getHeight();
            }
            // Stored even when null, so a later insets event replays the same layout;
            // applyPreviewLayout returns early for null.
            layoutSize = layoutPreviewSize;
            params.pictureWidth = pictureSize.getWidth();
            params.pictureHeight = pictureSize.getHeight();
            params.pictureFormat = ImageFormat.JPEG;
            // On the first call this starts the render thread; later calls rebuild the renderer
            // only when the size changed.
            frameRenderer.setPreviewSize(pictureSize.getWidth(), pictureSize.getHeight());
            applyPreviewLayout(layoutPreviewSize);
        }

        @Override
        public void fillPreviewParams(CooCamera.PreviewParams previewParams) {
            if (cooCamera != null) {
                CameraCapabilities capabilities = cooCamera.getCapabilities();
                if (capabilities == null) {
                    return;
                }
                String defaultSize = PreferenceStore.getString(getActivity(), cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? PREG_VIDEO_SIZE_FRONT : PREG_VIDEO_SIZE_BACK, null);
                if ((defaultSize != null) && (defaultSize.length() >= 3)) {
                    String[] arrSize = defaultSize.split("x");
                    int width = Integer.parseInt(arrSize[0]);
                    int height = Integer.parseInt(arrSize[1]);
                    videoSize = new VideoSize(width, height);
                } else {
                    // An empty supported-size list throws NullPointerException.
                    List<VideoSize> videoSizes = capabilities.getSupportedVideoSizes();
                    if (videoSizes.size() == 0) {
                        throw new NullPointerException("Video size is null");
                    }
                    Collections.sort(videoSizes);
                    ArrayList<VideoSize> videoSelectSizes = new ArrayList<>();
                    if (videoSizes.size() > 0) {
                        for (VideoSize size : videoSizes) {
                            for (VideoSize currentVideoSize : SizeUtils.videoSizes) {
                                if (size.getWidth() == currentVideoSize.getWidth()
                                        && size.getHeight() == currentVideoSize.getHeight()) {
                                    videoSelectSizes.add(size);
                                }
                            }
                        }
                    }
                    if (videoSelectSizes.size() > 0) {
                        videoSize = videoSelectSizes.get(0);
                        String spKey = cameraFacing != Camera.CameraInfo.CAMERA_FACING_FRONT ? PREG_VIDEO_SIZE_BACK : PREG_VIDEO_SIZE_FRONT;
                        String currentSize = videoSize.getWidth() + "x" + videoSize.getHeight();
                        //更新视频尺寸
                        PreferenceStore.putString(getContext(), spKey, currentSize);
                    }
                }
                // 1280x720 is used when neither the saved value nor the supported list gave a
                // size.
                if (videoSize == null) {
                    videoSize = new VideoSize(1280, 720);
                }
                previewParams.pictureHeight = pictureSize.getHeight();
                previewParams.pictureWidth = pictureSize.getWidth();
                previewParams.previewHeight = videoSize.getHeight();
                previewParams.previewWidth = videoSize.getWidth();
                // The layout follows the video size, so the preview frame takes its aspect ratio.
                layoutSize = videoSize;
                applyPreviewLayout(videoSize);
                Log.d(TAG, "applyVideoInitialParams: " + pictureSize.getWidth() + "x" + pictureSize.getHeight() + "," + videoSize.getWidth() + "x" + videoSize.getHeight());
            }
        }

        @Override
        public void fillRecordParams(CooCamera.RecordParams params) {
            int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            Log.d(TAG, "applyCaptureJpegParams: " + rotation);
            // Back and front cameras use separate rotation tables, since the front image is
            // mirrored.
            if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                params.orientation = OrientationMap.rotations.get(rotation);
            } else if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                params.orientation = OrientationMap.inverseRotations.get(rotation);
            }
            Location l = locationTracker.getLastLocation();
            if (l != null) {
                l = new Location(l);
                l.setTime(l.getTime() / 1000);
                params.location = l;
            }
            lastLocation = l;
            if (CameraStorage.isScopedStorage) {
                pendingVideoUri = CameraStorage.insertVideo(contentResolver, saveDirectory, videoSize, l);
                try {
                    Log.d(TAG, "applyVideoRecordingParams mVideoPendingUri:" + String.valueOf(pendingVideoUri));
                    // If opening fails, the error is logged and no file descriptor is set on
                    // params.
                    pendingFileDescriptor = contentResolver.openFileDescriptor(pendingVideoUri, "w", null);
                    if (pendingFileDescriptor != null) {
                        params.fileDescriptor = pendingFileDescriptor.getFileDescriptor();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "" + e.getMessage());
                }
            } else {
                // createVideoPath also builds the MediaStore values that onRecordingStopped hands
                // to addVideo.
                outputPath = createVideoPath(l);
                params.outputPath = outputPath;
            }
            params.audioEnabled = true;
            params.recordingCallback = new VideoRecorder.Callback() {
                private AudioManager.OnAudioFocusChangeListener focusListener;
                private AudioManager audioManager;

                @Override
                public void onRecordingStopped() {
                    // For a file path: if the file exists and is non-empty, its duration is read
                    // and the file is handed to the saver with the prepared values. A missing or
                    // empty file is logged and its values are dropped.
                    if (!CameraStorage.isScopedStorage) {
                        File file = new File(outputPath);
                        if (file.exists()) {
                            long length = file.length();
                            long duration = 0L;
                            if (length > 0L) {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                try {
                                    retriever.setDataSource(outputPath);
                                    FileInputStream input = new FileInputStream(new File(outputPath)
                                            .getAbsolutePath());
                                    try {
                                        retriever.setDataSource(input.getFD());
                                    } finally {
                                        input.close();
                                    }
                                    // Duration in milliseconds as a string from the metadata. A
                                    // read failure leaves it at 0 and the video is still saved.
                                    duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                                } catch (RuntimeException e) {
                                    Log.e(TAG, "cannot access the file");
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                try { retriever.release(); } catch (IOException e) { Log.e(TAG, "" + e.getMessage()); }
                                mediaSaver.addVideo(outputPath, duration, contentValues, mediaSavedCallback, contentResolver);
                                return;
                            }
                        }
                        Log.e(TAG, "Invalid file");
                        contentValues = null;
                        return;
                    }
                    // Under scoped storage the writer descriptor is closed before the pending
                    // entry is completed.
                    if (pendingFileDescriptor != null) {
                        try {
                            pendingFileDescriptor.close();
                        } catch (IOException e) {
                            Log.e(TAG, "" + e.getMessage());
                        }
                        pendingFileDescriptor = null;
                    }
                    mediaSaver.finishPendingVideo(pendingVideoUri, contentResolver, mediaSavedCallback);
                }

                @Override
                public void onRecordingTimeChanged(long time) {
                    clockText.setText(CameraUtil.formatDuration(time, false, true));
                }

                @Override
                public void abandonAudioFocus() {
                    AudioManager manager = audioManager;
                    if (manager != null) {
                        manager.abandonAudioFocus(focusListener);
                    }
                }

                @Override
                public void requestAudioFocus() {
                    Log.d(TAG, "requestAudioFocus: ");
                    Context context = getContext();
                    if (context != null) {
                        focusListener = new AudioManager.OnAudioFocusChangeListener() {
                            @Override
                            public void onAudioFocusChange(int focusChange) {
                                Log.d(TAG, "onAudioFocusChange: ");
                            }
                        };
                        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                        AudioManager manager = audioManager;
                        if (manager != null) {
                            manager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        }
                    }
                }
            };
        }

        @Override
        public void onCameraAttached(CooCamera camera) {
            cooCamera = camera;
        }

        @Override
        public void setPreviewEnabled(boolean ready) {
            previewReady = ready;
        }

        @Override
        public void onPictureTaken(byte[] data, int time) {
            imageInfo = ExifUtil.parse(data);
            jpegRotation = ExifUtil.getOrientation(imageInfo);
            Log.d(TAG, "run: " + imageInfo.toString() + "  " + jpegRotation);
            final long currentTime = System.currentTimeMillis();
            final String timestamp = CameraUtil.createJpegName(currentTime);
            if (effectId == 0) {
                saveJpeg(data, currentTime, timestamp, lastLocation);
                return;
            }
            int width;
            int height;
            CameraSettings params = cooCamera.getSettings();
            VideoSize outputSize = params.getPhotoSize();
            // Width and height are swapped when the sensor orientation plus the EXIF rotation is
            // 90 or 270. Example: orientation 90 and rotation 0 give 90 % 180 = 90, so a 4000x3000
            // photo size becomes 3000x4000.
            if ((params.getOrientation() + jpegRotation) % 180 == 0) {
                width = outputSize.getWidth();
                height = outputSize.getHeight();
            } else {
                width = outputSize.getHeight();
                height = outputSize.getWidth();
            }
            CaptureRequest request = new CaptureRequest(effectId, data, timestamp, currentTime,
                    lastLocation, width, height, jpegRotation, imageInfo);
            frameRenderer.enqueueCapture(request);
        }

        @Override
        public SurfaceTexture getSurfaceTexture() {
            return surfaceTexture;
        }

        @Override
        public void onPreviewStarted(int cameraId) {
            Log.d(TAG, "onPreviewStarted: " + captureMode);
            CameraCapabilities capabilities = cooCamera.getCapabilities();
            if (capabilities == null) {
                return;
            }
            // The cover is faded only when it was shown for a camera switch or size change in
            // photo mode.
            if (captureMode == Picture && cameraChangeView.getVisibility() == View.VISIBLE) {
                Animation.AnimationListener listener = new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Log.d(TAG, "myPreviewCallback onAnimationEnd: ");
                        cameraChangeView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, "myPreviewCallback onAnimationStart: ");
                    }
                };
                fadeView(cameraChangeView, 1.0f, 0.0f, listener);
            }
            glSurfaceView.setEffectId(effectId);
            exposureTimeSupported = capabilities.isSupported(CameraCapabilities.Feature.EXPOSURE_TIME);
            isoSupported = capabilities.isSupported(CameraCapabilities.Feature.ISO);
            apertureSupported = capabilities.isSupported(CameraCapabilities.Feature.APERTURE);
            videoSnapshotSupported = capabilities.isSupported(CameraCapabilities.Feature.VIDEO_SNAPSHOT);
            // White balance and scene count as supported when the list is null or non-empty; only
            // an empty list marks them unsupported.
            whiteBalanceSupported = capabilities.getSupportedWhiteBalances() == null || capabilities.getSupportedWhiteBalances().size() != 0;
            sceneSupported = capabilities.getSupportedSceneModes() == null || capabilities.getSupportedSceneModes().size() != 0;
            if (exposureTimeSupported) {
                exposureRange = capabilities.getExposureTimeRange();
            }
            Log.d(TAG, "onPreviewStarted: mIsoSupported :" + isoSupported + " mFocusSupported: " + apertureSupported
                    + " mWhiteBalanceSupported: " + whiteBalanceSupported + " mSenceSupported: " + sceneSupported
                    + " mTimeSupported: " + exposureTimeSupported);
            flashSupported = CameraUtil.isFlashSupported(capabilities);
            focusAreaSupported = CameraUtil.isFocusAreaSupported(capabilities);
            meteringAreaSupported = CameraUtil.isMeteringAreaSupported(capabilities);
            Log.d(TAG, "onCameraOpened: mFlashSupported: " + flashSupported + " mFocusAreaSupported " + focusAreaSupported
                    + " mMeteringAreaSupported:" + meteringAreaSupported);
            // Must run after the flags above, which the menu filtering reads.
            setupPhotoMenu(capabilities);
        }

        @Override
        public void setActive(boolean active) {
            Log.d(TAG, "enableUI: " + active);
            interceptLayout.setIsIntercept(!active);
            previewReady = active;
        }

        @Override
        public FocusManager.FocusUI getFocusUI() {
            return focusView;
        }

        @Override
        public Rect getCropRect() {
            Rect rect = new Rect();
            glSurfaceView.getDrawingRect(rect);
            Log.d(TAG, "getPreviewRect: " + rect.toString());
            return rect;
        }

        @Override
        public int getCameraPosition() {
            return cameraFacing;
        }

        @Override
        public void onShutter() {
            if (shutterSoundOn) {
                soundPlayer.play(3);
            }
        }

        @Override
        public Context getContext() {
            return CooCameraFragment.this.getContext();
        }

        @Override
        public int getOrientation() {
            return 0;
        }
    };

    /**
     * Sizes the preview frame to the screen width and sets its gravity and margins according to
     * the aspect ratio, the status and navigation bars and the room the bottom controls need. It
     * runs on the UI thread and returns early for a null size.
     */
    private void applyPreviewLayout(final VideoSize size) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (size == null) {
                    return;
                }
                RelativeLayout.LayoutParams captureData = (RelativeLayout.LayoutParams) bottomView.getLayoutParams();
                FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) previewFrame.getLayoutParams();
                if (getContext() != null) {
                    WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    wm.getDefaultDisplay().getMetrics(dm);
                    frameParams.width = dm.widthPixels;
                    // The size is in landscape terms, so the frame height is the screen width
                    // times width/height. Example: 1080 px wide with 1920x1080 gives
                    // 1080*1920/1080 = 1920; with 1440x1080 it gives 1440.
                    frameParams.height = frameParams.width * size.getWidth() / size.getHeight();
                }

                View rootView = getView();
                int h = rootView.getHeight();
                int rlHeight = frameParams.height;
                // Height reserved for the bottom capture controls.
                int baseCapture = getResources().getDimensionPixelOffset(R.dimen.rl_main_camera);
                frameParams.topMargin = 0;
                frameParams.bottomMargin = 0;
                Activity activity = getActivity();
                switch (size.aspectRatio) {
                    case SixteenNine: {
                        int navigationBarHeight = BarUtils.getNavigationBarHeight(activity);
                        // When the frame plus the navigation bar fits, the frame sits just above
                        // the navigation bar. Example: root 2340, frame 1920, bar 130 gives 2050 ≤
                        // 2340, so it is anchored at the bottom.
                        if (navigationBarHeight > 0 && rlHeight + navigationBarHeight <= h) {
                            //不需要状态栏
                            frameParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            frameParams.bottomMargin += navigationBarHeight;
                            captureData.bottomMargin = 0;
                        } else {
                            //需要状态栏
                            int statusBarHeight;
                            // The status bar height counts only on notched displays; without a
                            // notch the frame stays at the top and the bottom view is left as it
                            // is.
                            if (NotchUtils.hasNotch(getActivity())) {
                                statusBarHeight = BarUtils.getStatusBarHeight((Context) activity);
                            } else {
                                statusBarHeight = 0;
                            }
                            frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                            if (statusBarHeight <= 0) {
                                break;
                            }
                            // Space left below the frame after both bars. If it is at least the
                            // controls' height the frame stays at the top, and any surplus becomes
                            // its bottom margin; otherwise the frame moves to the bottom above the
                            // system navigation bar.
                            int distance = h - rlHeight - statusBarHeight - navigationBarHeight;
                            if (distance >= baseCapture) {
                                //留空当拍照功能按钮
                                if (distance > baseCapture) {
                                    frameParams.bottomMargin = distance;
                                }
                                break;
                            }
                            frameParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                            frameParams.bottomMargin += getSystemNavigationBarHeight(getActivity());
                            captureData.bottomMargin = getSystemNavigationBarHeight(getActivity());
                        }
                        // Reached only by the two bottom-anchored paths; the paths that break out
                        // leave the bottom view's params unchanged.
                        bottomView.setLayoutParams(captureData);
                    }
                    break;
                    case OneOne: {
                        // Square previews sit a third of the free height from the top. Example:
                        // root 2340 and frame 1080 give a top margin of 420.
                        frameParams.topMargin = (h - rlHeight) / 3;
                        frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    }
                    break;
                    default: {
                        frameParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        //按照正常比例处理
                        int captureHeight = activity.getResources().getDimensionPixelOffset(R.dimen.rl_main_camera);
                        int statusBarHeight = BarUtils.getStatusBarHeight((Context) activity);
                        int navigationBarHeight = BarUtils.getNavigationBarHeight(activity);
                        boolean hasStatusBar = NotchUtils.hasNotch(activity);
                        if (hasStatusBar) {
                            statusBarHeight = BarUtils.getStatusBarHeight((Context) activity);
                            if (statusBarHeight > 0) {
                                frameParams.topMargin += statusBarHeight;
                            }
                        }
                        // Checks whether the controls, the status bar, the frame and the
                        // navigation bar all fit. Example: 300 + 80 + 1440 + 130 = 1950 fits a
                        // 2340 px root, so the status-bar offset logic below applies.
                        int totalHeight = captureHeight + statusBarHeight + rlHeight + navigationBarHeight;
                        if (totalHeight > h) {
                            //预览图没有显示  需要压缩预览图
                            frameParams.topMargin = 0;
                            // When they do not fit, the frame goes to the top with no margin, or
                            // moves to the bottom when it nearly fills the height (within a
                            // navigation bar of the root height).
                            if (Math.abs(h - rlHeight) < navigationBarHeight) {
                                // This turns TOP|CENTER_HORIZONTAL into BOTTOM|CENTER_HORIZONTAL
                                // when the frame nearly fills the height.
                                frameParams.gravity &= Gravity.CENTER_HORIZONTAL;
                                frameParams.gravity |= Gravity.BOTTOM;
                            }
                            break;
                        }
                        //屏幕仍有空余
                        if (!hasStatusBar && totalHeight - statusBarHeight >= h) {
                            // Without a notch the frame moves below the status bar only when the
                            // total, minus the status bar, still fills the root.
                            frameParams.topMargin += statusBarHeight;
                        }
                    }
                    break;
                }

                // A pass started by the insets listener clears the flag and skips applying the
                // frame params and aspect ratio; every other pass applies them.
                if (!layoutPending.compareAndSet(true, false)) {
                    previewFrame.setLayoutParams(frameParams);
                    glSurfaceView.setAspectRatio(size.getWidth(), size.getHeight(), true);
                }
            }
        });
    }

    //相机偏好设置 菜单选项
    private PreferenceGroup preferenceGroup;
    /**
     * Listened to by this fragment from onCreate until onDestroy.
     */
    private CameraPreferences sharedPreferences;
    /**
     * Builds the menu group from XML through the overridden filter and ratio steps.
     */
    private PreferenceLoader preferenceSource;

    /**
     * Rebuilds the settings menu from the capabilities and pushes the current flash, sound, timer,
     * grid and multi-touch state into it. In video mode with videoState ready, it also starts the
     * recording. It ends by hiding and centering the exposure bar.
     */
    private void setupPhotoMenu(CameraCapabilities capabilities) {
        preferenceGroup = preferenceSource.load(R.xml.photo_menu_preferences, capabilities);
        if (photoMenu != null) {
            photoMenu.setCameraAndCallback(menuListener);
            photoMenu.bindPreferences(preferenceGroup, cameraFacing);
            photoMenu.updateFlashMode();
            photoMenu.setShutterSound(shutterSoundOn);
            photoMenu.setTimerMode(timerSeconds);
            photoMenu.setGridEnabled(gridOn);
            photoMenu.setMoreTouch(moreTouch);
        }
        if (gridOn) {
            gridLineView.setVisibility(View.VISIBLE);
        } else {
            gridLineView.setVisibility(View.GONE);
        }
        // Video recording begins only here, after the video preview has started; the filter is
        // cleared first because recording runs without one.
        if (captureMode == VideoMode && videoState == VideoReady) {
            effectId = 0;
            filterIndex = 0;
            glSurfaceView.setEffectId(effectId);
            if (photoMenu != null) {
                photoMenu.setFilterIndex(0);
            }
            Log.d(TAG, "onPreviewStarted: startVideoRecording");
            try {
                // Only a successful start shows the clock, begins the second counter and marks the
                // state as recording. A failure leaves videoState at VideoReady, and an
                // IllegalStateException is logged.
                if (cooCamera.startRecording()) {
                    timeClockLayout.setVisibility(View.VISIBLE);
                    timerHandler.sendEmptyMessage(MSG_VIDEO_RECORDING_START);
                    bottomView.updateRecordState(false, true, false);
                    videoState = VideoRecording;
                }
            } catch (IllegalStateException e) {
                Log.e(TAG, e.getMessage());
            }
        }
        if (balanceSeekBar != null) {
            balanceSeekBar.setVisibility(View.GONE);
        }
        if (balanceSeekBar != null) {
            balanceSeekBar.setProgress(50);
        }

    }

    /**
     * Applies each menu change by key. Camera and photo settings go through a settings round trip
     * to the camera, and each manual setting updates proView. The camera switch and ratio change
     * run after a 200 ms fade of the switch cover.
     */
    private PhotoMenu.PreferenceListener menuListener = new PhotoMenu.PreferenceListener() {
        @Override
        public void onPreferenceChanged(String key, Object value) {
            Log.d(TAG, "onValueChange:  " + key);
            if (KEY_CAMERA_FILTER_MODE.equals(key)) {
                // A filter change sets the effect from column 2 of the row and shows the filter's
                // name for 500 ms.
                filterIndex = (Integer) value;
                effectId = FilterTable.filterTable.get(filterIndex).get(2);
                glSurfaceView.setEffectId(effectId);
                zoomText.setText(FilterTable.filterTable.get(filterIndex).get(0).intValue());
                zoomText.setVisibility(View.VISIBLE);
                uiHandler.removeMessages(MSG_HIDE_ZOON_JUDGE);
                uiHandler.sendEmptyMessageDelayed(MSG_HIDE_ZOON_JUDGE, 500);
            } else if (KEY_CAMERA_FILTER_CLICK.equals(key)) {
                // The value is a View visibility constant applied directly to the menu background.
                bottomBackground.setVisibility((Integer) value);
            } else if (KEY_CAMERA_ID.equals(key)) {
                //拦截点击事件
                interceptLayout.setIsIntercept(true);

                // Clears any countdown, so no capture fires during the switch.
                timerHandler.removeCallbacksAndMessages(null);
                Animation.AnimationListener listener = new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        Log.d(TAG, " changecamera onAnimationStart: ");
                        //显示切换动画
                        cameraChangeView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                        Log.d(TAG, "changecamera onAnimationEnd: ");
                        //摄像头运行方式 0后摄 1前摄
                        cameraFacing = (++cameraFacing) % 2;
                        effectId = 0;
                        filterIndex = 0;
                        if (photoMenu != null) {
                            photoMenu.setFilterIndex(filterIndex);
                        }
                        proView.setVisibility(View.GONE);
                        glSurfaceView.setEffectId(FilterTable.filterTable.get(0).get(2));
                        cooCamera.switchCamera(cameraFacing);
                    }

                };
                fadeView(cameraChangeView, 0, 1, listener);
                balanceSeekBar.setVisibility(View.GONE);
            } else if (KEY_CAMERA_FLASH_MODE.equals(key)) {
                // Flash mode is applied at once; a null settings object skips it.
                CameraSettings updater = cooCamera.getSettings();
                if (updater != null) {
                    updater.setFlashMode((CameraCapabilities.FlashMode) value);
                    cooCamera.applySettings(updater);
                }
            } else if (KEY_CAMERA_TIMER.equals(key)) {
                timerSeconds = (Integer) value;
            } else if (KEY_CAMERA_SHUTTERSOUND.equals(key)) {
                shutterSoundOn = (Boolean) value;
            } else if (KEY_GRID_PREFERENCE.equals(key)) {
                gridOn = (Boolean) value;
                if (gridOn) {
                    gridLineView.setVisibility(View.VISIBLE);
                } else {
                    gridLineView.setVisibility(View.GONE);
                }
            } else if (KEY_MORE_TOUCH.equals(key)) {
                moreTouch = (Boolean) value;
            } else if (KEY_CAMERA_SCENE_MODE.equals(key)) {
                // Scene mode is stored before it is applied, so proView reflects it even if
                // applying changes nothing.
                sceneMode = (CameraCapabilities.SceneMode) value;
                CameraSettings updater = cooCamera.getSettings();
                updater.setSceneMode(sceneMode);
                cooCamera.applySettings(updater);
                updateManualControlsVisibility();
            } else if (KEY_CAMERA_EXPOSURE_TIME.equals(key)) {
                Long time = (Long) value;
                exposureTime = time;
                // -1 is the auto value. It leaves setExposureTime uncalled and sets
                // continuous-picture focus instead.
                if (time == -1L) {
                    CameraSettings updater = cooCamera.getSettings();
                    if (updater != null) {
                        updater.setFocusMode(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
                        cooCamera.applySettings(updater);
                    }
                    updateManualControlsVisibility();
                    return;
                }
                CameraSettings updater = cooCamera.getSettings();
                updater.setExposureTime(time);
                cooCamera.applySettings(updater);
                updateManualControlsVisibility();
            } else if (KEY_CAMERA_FOCUS_DISTANCE.equals(key)) {
                focusDistance = (Integer) value;
                // -1 returns to continuous-picture auto focus.
                if (focusDistance == -1) {
                    CameraSettings updater = cooCamera.getSettings();
                    if (updater != null) {
                        updater.setFocusMode(CameraCapabilities.FocusMode.CONTINUOUS_PICTURE);
                        cooCamera.applySettings(updater);
                    }
                    updateManualControlsVisibility();
                    return;
                }
                CameraSettings updater = cooCamera.getSettings();
                if (updater != null) {
                    updater.setFocusMode(CameraCapabilities.FocusMode.MANUAL);
                    // The percentage becomes a manual distance. Example: 25 with a maximum focus
                    // distance of 10 gives 25*10/100 = 2.5.
                    float maxValue = cooCamera.getCapabilities().getMaxFocusDistance();
                    float destance =
                            (focusDistance * maxValue) / 100.0f;
                    updater.setFocusDistance(destance);
                    cooCamera.applySettings(updater);
                }
                updateManualControlsVisibility();
            } else if (KEY_CAMERA_WHITE_BALANCE.equals(key)) {
                // White balance and ISO are stored, applied when settings exist, and proView is
                // then updated.
                whiteBalanceMode = (CameraCapabilities.WhiteBalance) value;
                CameraSettings updater = cooCamera.getSettings();
                if (updater != null) {
                    updater.setWhiteBalance(whiteBalanceMode);
                    cooCamera.applySettings(updater);
                }
                updateManualControlsVisibility();
            } else if (KEY_CAMERA_ISO.equals(key)) {
                isoMode = (CameraCapabilities.Iso) value;
                CameraSettings updater = cooCamera.getSettings();
                if (updater != null) {
                    updater.setIso(isoMode);
                    cooCamera.applySettings(updater);
                }
                updateManualControlsVisibility();
            } else if (KEY_PICTURE_RATIO.equals(key)) {
                // The chosen "WxH" size is stored for the current facing, and
                // fillPhotoParams reads it back. The preview restarts in photo mode after
                // the fade.
                CharSequence uPreviewSize = (CharSequence) value;
                // A null value changes nothing. Otherwise touches are blocked and the cover is
                // shown until the preview restarts in photo mode.
                if (uPreviewSize != null) {
                    interceptLayout.setIsIntercept(true);
                    cameraChangeView.setVisibility(View.VISIBLE);
                    //保存照片尺寸
                    PreferenceStore.putString(getContext(), cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT ? PREG_PICTURE_SIZE_FRONT : PREG_PICTURE_SIZE_BACK, String.valueOf(uPreviewSize));
                    Animation.AnimationListener listener = new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                            Log.d(TAG, " mSizeOnClickListener onAnimationStart: ");
                            //显示切换动画
                            cameraChangeView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            Log.d(TAG, "mSizeOnClickListener onAnimationEnd: ");
                            if (photoMenu != null) {
                                photoMenu.resetManualSettings();
                                photoMenu.hide();
                            }
                            proView.setVisibility(View.GONE);
                            cooCamera.switchMode(false, CooCamera.CameraMode.PHOTO);
                        }

                    };
                    fadeView(cameraChangeView, 0, 1, listener);
                }
            }
        }
    };

    /**
     * Fades the view's alpha over 200 ms. Fill-after keeps the end alpha, and the listener runs
     * the follow-up step at the end.
     */
    private void fadeView(View view, float from, float to, Animation.AnimationListener listener) {
        AlphaAnimation animation = new AlphaAnimation(from, to);
        animation.setFillAfter(true);
        animation.setDuration(200);
        animation.setAnimationListener(listener);
        view.startAnimation(animation);
    }


    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * timerHandler recording codes. START waits a second before the first count, RESUME counts and
     * reschedules itself, and PAUSE and STOP cancel the next count.
     */
    private static final int MSG_VIDEO_RECORDING_START = 0;
    private static final int MSG_VIDEO_RECORDING_PAUSE = 1;
    private static final int MSG_VIDEO_RECORDING_RESUME = 2;
    private static final int MSG_VIDEO_RECORDING_STOP = 3;

    /**
     * Called when a video is saved. After a one-second delay it refreshes the thumbnail on the UI
     * thread, unless onDestroy has already dropped uiHandler.
     */
    private MediaSaveService.SaveCompleteListener mediaSavedCallback = new MediaSaveService.SaveCompleteListener() {
        @Override
        public void onSaved(Uri uri) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != uiHandler) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                updateSavePath(false);
                            }
                        }, 1000);
                    }
                }
            });
        }
    };

}
