/*
 * Runs a camera screen's menu bar as a RelativeLayout that inflates its own layout, wires its top
 * icons and manual sub-selectors, and turns each user choice into a key and value sent through one
 * PreferenceListener. bindPreferences decides which icons and manual items appear, based on the
 * keys in a PreferenceGroup. The ratio view, manual panel, more grid and filter list follow one
 * rule: opening one closes the others and resets their icons. Flash, timer, grid, shutter sound,
 * touch and filter choices live in fields that the click handlers read and update. A Handler hides
 * the parameter readout 500 ms after the latest manual change.
 */
package com.fenvaro.camera10.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvaro.camera10.GotoSettingEvent;
import com.fenvaro.camera10.adapter.FilterGridAdapter;
import com.fenvaro.camera10.adapter.FilterListAdapter;
import com.fenvaro.camera10.adapter.ManualSelectAdapter;
import com.fenvaro.camera10.utils.FilterTable;
import com.fenvaro.camera10.utils.MoreMenuConfig;
import com.fenvaro.camera10.utils.PreferenceStore;
import com.fenvaro.camera10.utils.ShootingModeConfig;
import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.CameraCapabilities;
import com.fenvaro.lib.cameracompat.preferences.CameraPreference;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.fenvaro.lib.cameracompat.preferences.PreferenceGroup;
import com.filter.hdcamera.prok.R;

public class PhotoMenu extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "PhotoMenu";
    /**
     * Cast to Activity in setupCallbacks, so the view must be built with an Activity context or
     * construction throws ClassCastException.
     */
    private Context context;

    private ImageView filterIcon;
    private ImageView sizeIcon;
    private ImageView flashIcon;
    private ImageView manualIcon;
    private ImageView settingIcon;
    private ImageView cameraIcon;
    private GridView moreGrid;
    private HorizontalListView awbList;
    private HorizontalListView sceneList;

    private ManualSelectAdapter sceneAdapter;
    private FilterListAdapter filterAdapter;
    private ManualLinearLayout isoLayout;
    private ManualLinearLayout sceneLayout;
    private ManualLinearLayout awbLayout;
    private ManualLinearLayout afLayout;
    private ManualLinearLayout timeLayout;
    private PhotoAspectRatioView ratioView;
    private RelativeLayout manualPanel;
    private FilterHorizontalListView filterList;
    private AFJudgeView afJudgeView;
    private TimeJudgeView timeJudgeView;
    private IsoJudgeView isoJudgeView;
    private TextView paramText;
    /**
     * Receives every change. Most callbacks call it without a null check, so it must be set
     * through setCameraAndCallback before the menu takes input.
     */
    private PreferenceListener listener;
    private FilterGridAdapter modeAdapter;
    private ManualSelectAdapter awbAdapter;
    /**
     * Mirror the more-grid toggles at positions 2, 1 and 3. Each click flips the field, then
     * pushes the new value to the adapter, the PreferenceStore and the listener.
     */
    private boolean shutterSoundOn = false;
    private boolean gridOn = false;
    private boolean moreTouchOn = false;
    /**
     * Position of the chosen filter. It is also multiplied by the item height to scroll the filter
     * list back to the selection.
     */
    private int filterIndex = 0;
    /**
     * Timer value in the more grid. Clicks cycle it 0, 3, 6, 9, 0, and setTimerMode may set it to
     * other values.
     */
    private int timerMode = 0;

    /**
     * Incremented on each camera-switch click. Its parity (1, 0, 1, …) is the value reported for
     * the camera id key.
     */
    private int cameraSwitchCount = 0;
    /**
     * Set once the exposure-time selector has run initPosition; resetManualSettings clears it so
     * the next opening runs initPosition again.
     */
    private boolean manualInitialized = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the view. Message 4 is
     * the delayed hide of paramText, which each manual callback reschedules.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 4:
                    // The visibility check means the hide does nothing if the readout was already
                    // hidden some other way.
                    if (paramText.getVisibility() == View.VISIBLE) {
                        paramText.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Both shorter constructors chain down to the three-argument one, so init always runs exactly
     * once per instance.
     */
    public PhotoMenu(Context context) {
        this(context, null);
    }

    public PhotoMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    /**
     * 隐藏除当前控制面板外的所有面板
     */
    private void hidePanels(View targetView) {
        // Only when the target is not visible, meaning it is about to open, are the other three
        // panels closed and all three toolbar icons reset. Closing an open panel leaves the rest
        // untouched.
        if (targetView.getVisibility() != View.VISIBLE) {
            ratioView.setVisibility(GONE);
            manualPanel.setVisibility(GONE);
            moreGrid.setVisibility(GONE);
            filterList.setVisibility(GONE);
            manualIcon.setImageResource(R.drawable.home_ic_adjust);
            settingIcon.setImageResource(R.drawable.home_ic_more);
            filterIcon.setImageResource(R.drawable.home_ic_filter);
        }
        // Runs on every call, before the caller flips the target. The filter-visibility report
        // sent here therefore reflects the state before the toggle.
        updateFilterState();
    }

    /**
     * 切换面板显示状态
     */
    private void togglePanel(View panelView, ImageView icon, int activeResId, int inactiveResId) {
        // hidePanels must run first. It may set panelView itself to GONE and reset its icon, after
        // which the read below sees GONE and reopens it with the active icon. Swapping the order
        // would make the reset overwrite the active icon.
        hidePanels(panelView);
        int visibility = panelView.getVisibility();
        if (visibility == View.VISIBLE) {
            panelView.setVisibility(GONE);
            icon.setImageResource(inactiveResId);
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            panelView.setVisibility(View.VISIBLE);
            icon.setImageResource(activeResId);
        }
    }

    /**
     * 切换手动模式子参数面板的显示
     */
    private void toggleManual(ManualLinearLayout layout, View view) {
        // setVisibility(false) always hides all five selectors and deselects all five layouts. At
        // most one selector is ever open, and tapping an open one closes it without selecting
        // anything.
        if (view.getVisibility() == View.VISIBLE) {
            setVisibility(false);
        } else if (view.getVisibility() == View.INVISIBLE || view.getVisibility() == View.GONE) {
            setVisibility(false);
            view.setVisibility(View.VISIBLE);
            layout.setIsSelect(true);
        }
    }

    /**
     * 重置手动模式某些参数为默认值
     */
    private void resetManualParams(int excludeId) {
        // Scene mode and ISO/AWB exclude each other. Picking ISO or AWB resets the scene to AUTO,
        // and picking a scene resets both ISO and AWB to AUTO, in the UI and through the listener.
        // Any other id does nothing.
        switch (excludeId) {
            case R.id.iv_main_manual_iso:
            case R.id.iv_main_manual_awb:
                sceneAdapter.setSelectedPosition(0);
                sceneLayout.setTextData(R.string.manual_iso_auto);
                sceneLayout.setIsSelect(false);
                listener.onPreferenceChanged("pref_camera_scene_mode_key", CameraCapabilities.SceneMode.AUTO);
                break;
            case R.id.iv_main_manual_sce:
                isoJudgeView.setIndex(-1);
                awbAdapter.setSelectedPosition(0);
                isoLayout.setTextData(R.string.manual_iso_auto);
                awbLayout.setTextData(R.string.manual_iso_auto);
                isoLayout.setIsSelect(false);
                awbLayout.setIsSelect(false);
                listener.onPreferenceChanged("pref_camera_iso_key", CameraCapabilities.Iso.AUTO);
                listener.onPreferenceChanged("pref_camera_white_balance_key", CameraCapabilities.WhiteBalance.AUTO);
                break;
        }
    }

    /**
     * 切换视图显示/隐藏
     */
    private void toggleView(View view) {
        // Works like togglePanel but swaps no icon. The ratio view's selected state is shown
        // through sizeIcon.setSelected in updateFilterState instead.
        hidePanels(view);
        int visibility = view.getVisibility();
        if (visibility == View.VISIBLE) {
            view.setVisibility(GONE);
        } else if (visibility == View.INVISIBLE || visibility == View.GONE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every id must exist in layout_photo_menu, which init inflates just before. The six top icons
     * share this view's onClick, while the five manual layouts go to manualClickListener.
     */
    private void initViews() {
        moreGrid = findViewById(R.id.gv_main_more_list);
        awbList = findViewById(R.id.hlv_manual_awb_judge);
        sceneList = findViewById(R.id.hlv_manual_sense_judge);
        filterList = findViewById(R.id.hlv_filter);
        filterIcon = findViewById(R.id.iv_main_filter);
        sizeIcon = findViewById(R.id.iv_main_picture_size);
        flashIcon = findViewById(R.id.iv_main_flash);
        manualIcon = findViewById(R.id.iv_main_manual);
        settingIcon = findViewById(R.id.iv_main_setting);
        cameraIcon = findViewById(R.id.iv_main_changecamera);
        ratioView = findViewById(R.id.ll_main_setsize);
        manualPanel = findViewById(R.id.ll_manual_judge);
        paramText = findViewById(R.id.tv_main_manual_parameter);
        afJudgeView = findViewById(R.id.mdjv_manual_focus_judge);
        timeJudgeView = findViewById(R.id.mdjv_manual_time_judge);
        isoJudgeView = findViewById(R.id.hlv_manual_iso_judge);
        isoLayout = findViewById(R.id.iv_main_manual_iso);
        sceneLayout = findViewById(R.id.iv_main_manual_sce);
        awbLayout = findViewById(R.id.iv_main_manual_awb);
        afLayout = findViewById(R.id.iv_main_manual_af);
        timeLayout = findViewById(R.id.iv_main_manual_time);

        filterIcon.setOnClickListener(this);
        sizeIcon.setOnClickListener(this);
        flashIcon.setOnClickListener(this);
        manualIcon.setOnClickListener(this);
        settingIcon.setOnClickListener(this);
        cameraIcon.setOnClickListener(this);
        isoLayout.setOnClickListener(manualClickListener);
        sceneLayout.setOnClickListener(manualClickListener);
        awbLayout.setOnClickListener(manualClickListener);
        afLayout.setOnClickListener(manualClickListener);
        timeLayout.setOnClickListener(manualClickListener);
    }

    /**
     * Posts on the default EventBus. Whichever subscriber handles GotoSettingEvent does the
     * navigation; this view only announces the request.
     */
    private void openSettings() {
        GotoSettingEvent event = new GotoSettingEvent(0, "GOTOSETTING");
        org.greenrobot.eventbus.EventBus.getDefault().post(event);
    }

    /**
     * 初始化菜单控件、回调与监听器
     */
    private void init() {
        // Attaches the layout to this view. Both steps that follow depend on that: initViews looks
        // up the inflated children, and setupCallbacks then uses those fields.
        LayoutInflater.from(context).inflate(R.layout.layout_photo_menu, this, true);
        initViews();
        setupCallbacks();
    }

    /**
     * 刷新闪光灯图标
     */
    private void updateFlashIcon() {
        // Maps flashState to an icon: 0 is off, 1 (torch) and 2 (on) share the on icon, and 3 is
        // auto. Values outside 0–3 leave the icon unchanged.
        switch (flashState) {
            case 0:
                flashIcon.setImageResource(R.drawable.selector_flash_off);
                break;
            case 1:
            case 2:
                flashIcon.setImageResource(R.drawable.selector_flash_on);
                break;
            case 3:
                flashIcon.setImageResource(R.drawable.selector_flash_auto);
                break;
        }
    }

    /**
     * A private overload that takes a boolean, separate from View.setVisibility(int). It affects
     * only the five manual selectors and always deselects all five layouts.
     */
    private void setVisibility(boolean visible) {
        if (visible) {
            sceneList.setVisibility(View.VISIBLE);
            isoJudgeView.setVisibility(View.VISIBLE);
            awbList.setVisibility(View.VISIBLE);
            afJudgeView.setVisibility(View.VISIBLE);
            timeJudgeView.setVisibility(View.VISIBLE);
        } else {
            sceneList.setVisibility(View.GONE);
            isoJudgeView.setVisibility(View.GONE);
            awbList.setVisibility(View.GONE);
            afJudgeView.setVisibility(View.GONE);
            timeJudgeView.setVisibility(View.GONE);
        }
        isoLayout.setIsSelect(false);
        sceneLayout.setIsSelect(false);
        afLayout.setIsSelect(false);
        awbLayout.setIsSelect(false);
        timeLayout.setIsSelect(false);
    }

    /**
     * 根据当前可见状态更新滤镜相关标记
     */
    private void updateFilterState() {
        // The ratio view's visibility drives sizeIcon's selected state, so the size icon stays
        // highlighted exactly while its panel is open.
        boolean showRatio = ratioView.getVisibility() == View.VISIBLE;
        sizeIcon.setSelected(showRatio);
        if (listener != null) {
            // Sends the raw int visibility of the filter list: View.VISIBLE is 0 and View.GONE is
            // 8. The null check matters because hide and hidePanels can run before a listener is
            // set.
            listener.onPreferenceChanged("pref_camera_filter_cilck_key", filterList.getVisibility());
        }
    }

    /**
     * 配置所有布局与控件的回调事件（手动参数、更多菜单、滤镜等）
     */
    private void setupCallbacks() {
        // The display width in pixels is measured once and passed to both ManualSelectAdapters,
        // which size their items from it.
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Index -1 means auto. Indexes 0 to 8 map in order to ISO100 through ISO25600, so index 3
        // sends ISO800. Any other index leaves value null, which is passed on as is.
        isoJudgeView.setDataCallback((index, text) -> {
            paramText.setVisibility(View.VISIBLE);
            // The auto branch skips resetManualParams, so returning ISO to auto leaves any chosen
            // scene in place.
            if (index == -1) {
                isoLayout.setTextData(R.string.manual_iso_auto);
                paramText.setText(R.string.manual_iso_auto);
                listener.onPreferenceChanged("pref_camera_iso_key", CameraCapabilities.Iso.AUTO);
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 500);
            } else {
                // Runs before the new value is applied, so the scene reset reaches the listener
                // ahead of the ISO change.
                resetManualParams(R.id.iv_main_manual_iso);
                isoLayout.setTextData(text);
                paramText.setText(text);
                CameraCapabilities.Iso value = null;
                switch (index) {
                    case 0: value = CameraCapabilities.Iso.ISO100; break;
                    case 1: value = CameraCapabilities.Iso.ISO200; break;
                    case 2: value = CameraCapabilities.Iso.ISO400; break;
                    case 3: value = CameraCapabilities.Iso.ISO800; break;
                    case 4: value = CameraCapabilities.Iso.ISO1600; break;
                    case 5: value = CameraCapabilities.Iso.ISO3200; break;
                    case 6: value = CameraCapabilities.Iso.ISO6400; break;
                    case 7: value = CameraCapabilities.Iso.ISO12800; break;
                    case 8: value = CameraCapabilities.Iso.ISO25600; break;
                }
                listener.onPreferenceChanged("pref_camera_iso_key", value);
                // Removing first, then posting, restarts the 500 ms countdown, so the readout
                // stays up until half a second after the last change.
                handler.removeMessages(4);
                handler.sendEmptyMessageDelayed(4, 500);
            }
        });

        // Each awbModes entry is a list: element 0 holds the mode code used in the switch and
        // element 3 holds the label shown. Codes not listed, such as 4, leave wb null.
        awbAdapter = new ManualSelectAdapter((Activity) context, ShootingModeConfig.awbModes, dm.widthPixels);
        awbList.setAdapter(awbAdapter);
        awbList.setOnItemClickListener((parent, view, position, id) -> {
            // Runs before the selection is applied, which forces the scene back to AUTO.
            // setSelectedPosition comes next because the reset does not touch the AWB adapter.
            resetManualParams(R.id.iv_main_manual_awb);
            awbAdapter.setSelectedPosition(position);
            awbLayout.setTextData(ShootingModeConfig.awbModes.get(position).get(3));
            CameraCapabilities.WhiteBalance wb = null;
            switch (ShootingModeConfig.awbModes.get(position).get(0)) {
                case 1: wb = CameraCapabilities.WhiteBalance.AUTO; break;
                case 2: wb = CameraCapabilities.WhiteBalance.INCANDESCENT; break;
                case 3: wb = CameraCapabilities.WhiteBalance.FLUORESCENT; break;
                case 5: wb = CameraCapabilities.WhiteBalance.DAYLIGHT; break;
                case 6: wb = CameraCapabilities.WhiteBalance.CLOUDY_DAYLIGHT; break;
                case 7: wb = CameraCapabilities.WhiteBalance.TWILIGHT; break;
                case 8: wb = CameraCapabilities.WhiteBalance.SHADE; break;
            }
            listener.onPreferenceChanged("pref_camera_white_balance_key", wb);
            paramText.setVisibility(View.VISIBLE);
            paramText.setText(ShootingModeConfig.awbModes.get(position).get(3));
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 500);
        });

        // sceneModes entries use the same layout: element 0 is the code and element 3 the label.
        // Code 13 gives SPORTS and 18 gives HDR, and unknown codes send null.
        sceneAdapter = new ManualSelectAdapter((Activity) context, ShootingModeConfig.sceneModes, dm.widthPixels);
        sceneList.setAdapter(sceneAdapter);
        sceneList.setOnItemClickListener((parent, view, position, id) -> {
            // Picking a scene, including position 0, resets ISO and AWB to AUTO before the scene
            // itself is sent.
            resetManualParams(R.id.iv_main_manual_sce);
            sceneAdapter.setSelectedPosition(position);
            sceneLayout.setTextData(ShootingModeConfig.sceneModes.get(position).get(3));
            CameraCapabilities.SceneMode scene = null;
            switch (ShootingModeConfig.sceneModes.get(position).get(0)) {
                case 0:  scene = CameraCapabilities.SceneMode.AUTO; break;
                case 13: scene = CameraCapabilities.SceneMode.SPORTS; break;
                case 5:  scene = CameraCapabilities.SceneMode.NIGHT; break;
                case 18: scene = CameraCapabilities.SceneMode.HDR; break;
                case 10: scene = CameraCapabilities.SceneMode.SUNSET; break;
                case 14: scene = CameraCapabilities.SceneMode.PARTY; break;
            }
            listener.onPreferenceChanged("pref_camera_scene_mode_key", scene);
            paramText.setVisibility(View.VISIBLE);
            paramText.setText(ShootingModeConfig.sceneModes.get(position).get(3));
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 500);
        });

        // Index -1 shows the auto label; any other index is shown as its plain number. The raw
        // index, -1 included, is what the listener receives for focus distance.
        afJudgeView.setDataCallback(index -> {
            if (index == -1) {
                afLayout.setTextData(R.string.manual_iso_auto);
                paramText.setText(R.string.manual_iso_auto);
            } else {
                afLayout.setTextData("" + index);
                paramText.setText("" + index);
            }
            paramText.setVisibility(View.VISIBLE);
            listener.onPreferenceChanged("pref_camera_focus_distance_key", index);
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 500);
        });

        // time is a long where -1 means auto. Unlike the other callbacks, the listener is told
        // only after the hide is rescheduled, and -1 is sent unchanged.
        timeJudgeView.setDataCallback((time, text) -> {
            if (time == -1L) {
                timeLayout.setTextData(R.string.manual_iso_auto);
                paramText.setText(R.string.manual_iso_auto);
            } else {
                timeLayout.setTextData(text);
                paramText.setText(text);
            }
            paramText.setVisibility(View.VISIBLE);
            handler.removeMessages(4);
            handler.sendEmptyMessageDelayed(4, 500);
            listener.onPreferenceChanged("pref_camera_exposure_time_key", time);
        });

        // Grid positions are fixed by the handlers: 0 timer, 1 grid, 2 shutter sound, 3 more
        // touch, 4 settings. setGridEnabled, setShutterSound and setMoreTouch rely on the same
        // indexes.
        modeAdapter = new FilterGridAdapter(context, MoreMenuConfig.menuItems, MoreMenuConfig.itemStates, MoreMenuConfig.defaultStates);
        moreGrid.setAdapter(modeAdapter);
        moreGrid.setOnItemClickListener(moreItemListener);

        filterAdapter = new FilterListAdapter((Activity) context, FilterTable.filterTable);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener((parent, view, position, id) -> {
            Log.d(TAG, "onItemClick: " + position);
            // Stored before the adapter and listener are updated, so showFilter and the filter
            // icon can later scroll to index × item height.
            filterIndex = position;
            filterAdapter.setSelectedPosition(filterIndex);
            listener.onPreferenceChanged("pref_camera_filter_mode_key", filterIndex);
        });
    }

    /**
     * Maps a timer value to its grid highlight: 0→0, 3→1, 6→2, 9→3. Other values are stored but
     * leave the highlight as it was.
     */
    public void setTimerMode(int time) {
        timerMode = time;
        switch (time) {
            case 0: modeAdapter.setSelectedIndex(0); break;
            case 3: modeAdapter.setSelectedIndex(1); break;
            case 6: modeAdapter.setSelectedIndex(2); break;
            case 9: modeAdapter.setSelectedIndex(3); break;
        }
    }

    /**
     * 设置手动曝光时间的可用范围
     */
    public void setExposureRange(long min, long max) {
        // Only forwards the bounds; the selector's own code decides how they limit its choices.
        timeJudgeView.setTimeRange(min, max);
    }

    /**
     * 根据偏好列表动态显示/隐藏菜单项并绑定对应偏好
     */
    public void bindPreferences(PreferenceGroup preferenceGroup, int mode) {
        // A null group returns before anything changes. Otherwise every icon and manual layout is
        // first set GONE, so after the loop only those whose keys appear are visible.
        if (preferenceGroup == null) return;

        filterIcon.setVisibility(View.GONE);
        sizeIcon.setVisibility(View.GONE);
        flashIcon.setVisibility(View.GONE);
        manualIcon.setVisibility(View.GONE);
        settingIcon.setVisibility(View.GONE);
        cameraIcon.setVisibility(View.GONE);
        sceneLayout.setVisibility(View.GONE);
        afLayout.setVisibility(View.GONE);
        awbLayout.setVisibility(View.GONE);
        isoLayout.setVisibility(View.GONE);
        timeLayout.setVisibility(View.GONE);

        // Refreshes the flash icon from the stored flashState, because hiding and re-showing the
        // icon does not redraw it.
        updateFlashIcon();

        for (int i = 0, size = preferenceGroup.size(); i < size; i++) {
            CameraPreference preference = preferenceGroup.get(i);
            String key = preference.getKey();

            if ("pref_camera_filter_mode_key".equals(key)) {
                filterIcon.setVisibility(View.VISIBLE);
                filterIcon.setTag(preference);
            } else if ("pref_camera_picture_ratio_key".equals(key)) {
                String value = preference.getValue();
                if (value != null) {
                    // Each entry value is an index into AspectRatio.values(). With entries
                    // {"0","1"} and a current value matching values()[1], sizeIcon gets icons[1].
                    // The cast assumes this key is always an IconListPreference.
                    AspectRatio ratio = AspectRatio.fromValue(value);
                    IconListPreference iconPref = (IconListPreference) preference;
                    CharSequence[] entries = iconPref.getEntryValues();
                    int[] icons = iconPref.getIconIds();
                    for (int j = 0; j < entries.length; j++) {
                        if (AspectRatio.values()[Integer.valueOf(String.valueOf(entries[j]))] == ratio) {
                            sizeIcon.setImageResource(icons[j]);
                        }
                    }
                }
                // Shown and bound even when the value is null, in which case the icon keeps its
                // previous image.
                sizeIcon.setVisibility(View.VISIBLE);
                sizeIcon.setTag(preference);
                // Hands the listener to the ratio view at bind time, so a later
                // setCameraAndCallback does not reach it until bindPreferences runs again.
                ratioView.setPhotoCallback(listener);
                ratioView.setIconListPreference((IconListPreference) preference);
            } else if ("pref_camera_flash_mode_key".equals(key)) {
                flashIcon.setVisibility(View.VISIBLE);
                flashIcon.setTag(preference);
            } else if ("pref_camera_manual_key".equals(key)) {
                manualIcon.setVisibility(View.VISIBLE);
                manualIcon.setTag(preference);
            } else if ("pref_photo_more_key".equals(key)) {
                settingIcon.setVisibility(View.VISIBLE);
                settingIcon.setTag(preference);
            } else if ("pref_camera_id_key".equals(key)) {
                cameraIcon.setVisibility(View.VISIBLE);
                cameraIcon.setTag(preference);
            }

            // 处理手动子项：若 preference 是 PreferenceGroup，则遍历其子项
            if (preference instanceof PreferenceGroup) {
                // A sub-key makes its manual layout visible, but the layout is tagged with the
                // parent group, not with the sub-preference.
                for (int j = 0, subSize = ((PreferenceGroup) preference).size(); j < subSize; j++) {
                    CameraPreference subPref = ((PreferenceGroup) preference).get(j);
                    String subKey = subPref.getKey();

                    if ("pref_camera_scene_mode_key".equals(subKey)) {
                        sceneLayout.setVisibility(View.VISIBLE);
                        sceneLayout.setTag(preference);
                    } else if ("pref_camera_exposure_time_key".equals(subKey)) {
                        timeLayout.setVisibility(View.VISIBLE);
                        timeLayout.setTag(preference);
                    } else if ("pref_camera_focus_distance_key".equals(subKey)) {
                        // Mode 0 shows the focus item and mode 1 hides it. Any other mode leaves
                        // it GONE from the reset at the top of the method.
                        if (mode == 0) {
                            afLayout.setVisibility(View.VISIBLE);
                            afLayout.setTag(preference);
                        } else if (mode == 1) {
                            afLayout.setVisibility(View.GONE);
                            afLayout.setTag(preference);
                        }
                    } else if ("pref_camera_white_balance_key".equals(subKey)) {
                        awbLayout.setVisibility(View.VISIBLE);
                        awbLayout.setTag(preference);
                    } else if ("pref_camera_iso_key".equals(subKey)) {
                        isoLayout.setVisibility(View.VISIBLE);
                        isoLayout.setTag(preference);
                    }
                }
            }
        }
    }

    /**
     * Updates the field and the grid highlight only; nothing is stored and the listener is not
     * told.
     */
    public void setGridEnabled(boolean grid) {
        gridOn = grid;
        modeAdapter.setItemEnabled(1, grid);
    }

    /**
     * flashVisible alone decides the flash icon at the end, overriding whatever the first block
     * set for it.
     */
    public void updateFlash(boolean visible, boolean flashVisible) {
        if (visible) {
            filterIcon.setVisibility(View.VISIBLE);
            flashIcon.setVisibility(View.VISIBLE);
            manualIcon.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.VISIBLE);
            sizeIcon.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.VISIBLE);
        } else {
            filterIcon.setVisibility(View.GONE);
            flashIcon.setVisibility(View.VISIBLE);
            manualIcon.setVisibility(View.GONE);
            settingIcon.setVisibility(View.GONE);
            sizeIcon.setVisibility(View.GONE);
            cameraIcon.setVisibility(View.GONE);
        }

        if (flashVisible) {
            flashIcon.setVisibility(View.VISIBLE);
        } else {
            flashIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Like setGridEnabled, this syncs the field and grid position 2 without persisting the value
     * or notifying the listener.
     */
    public void setShutterSound(boolean sound) {
        shutterSoundOn = sound;
        modeAdapter.setItemEnabled(2, sound);
    }

    /**
     * Syncs the field and grid position 3 only.
     */
    public void setMoreTouch(boolean moreTouch) {
        this.moreTouchOn = moreTouch;
        modeAdapter.setItemEnabled(3, moreTouch);
    }

    /**
     * Closes all four panels and resets their icons unconditionally, the same work hidePanels does
     * when its target is closed.
     */
    public void hide() {
        ratioView.setVisibility(GONE);
        manualPanel.setVisibility(GONE);
        moreGrid.setVisibility(GONE);
        filterList.setVisibility(GONE);
        manualIcon.setImageResource(R.drawable.home_ic_adjust);
        settingIcon.setImageResource(R.drawable.home_ic_more);
        filterIcon.setImageResource(R.drawable.home_ic_filter);
        updateFilterState();
    }

    /**
     * True only when all five manual selectors are not visible. Visibility of the manual panel
     * itself is not checked.
     */
    public boolean isManualHidden() {
        return awbList.getVisibility() != View.VISIBLE
                && sceneList.getVisibility() != View.VISIBLE
                && timeJudgeView.getVisibility() != View.VISIBLE
                && afJudgeView.getVisibility() != View.VISIBLE
                && isoJudgeView.getVisibility() != View.VISIBLE;
    }

    /**
     * True when any one of the four panels is visible.
     */
    public boolean isPanelShowing() {
        return ratioView.getVisibility() == View.VISIBLE
                || manualPanel.getVisibility() == View.VISIBLE
                || moreGrid.getVisibility() == View.VISIBLE
                || filterList.getVisibility() == View.VISIBLE;
    }

    /**
     * Only opens the filter list; it never closes it. It always scrolls, even when the list was
     * already open.
     */
    public void showFilter() {
        Log.d(TAG, "showFilter: ");
        if (filterList.getVisibility() != View.VISIBLE) {
            togglePanel(filterList, filterIcon, R.drawable.home_ic_filter_on, R.drawable.home_ic_filter);
        }
        // The offset is index × item height. With filterIndex 3 and a 60 px item it scrolls to
        // 180.
        filterList.scrollToOffset((int) (filterIndex * getResources().getDimension(R.dimen.item_filter_hight)));
    }

    /**
     * Resets the focus UI to auto without notifying the listener.
     */
    public void resetAfJudge() {
        afJudgeView.setIndex(-1);
        afLayout.setTextData(R.string.manual_iso_auto);
        afLayout.setIsSelect(false);
    }

    /**
     * Re-sends the current flashState as a FlashMode: 0 OFF, 1 TORCH, 2 ON, 3 AUTO. Any other
     * value falls back to OFF.
     */
    public void updateFlashMode() {
        CameraCapabilities.FlashMode mode = CameraCapabilities.FlashMode.OFF;
        switch (flashState) {
            case 0: mode = CameraCapabilities.FlashMode.OFF; break;
            case 1: mode = CameraCapabilities.FlashMode.TORCH; break;
            case 2: mode = CameraCapabilities.FlashMode.ON; break;
            case 3: mode = CameraCapabilities.FlashMode.AUTO; break;
        }
        listener.onPreferenceChanged("pref_camera_flash_mode_key", mode);
    }

    /**
     * Resets the UI of all five manual controls but sends nothing to the listener. Callers that
     * need the camera reset must report it themselves.
     */
    public void resetManualSettings() {
        // Cleared so the next opening of the time selector runs initPosition again.
        manualInitialized = false;
        isoJudgeView.setIndex(-1);
        awbAdapter.setSelectedPosition(0);
        sceneAdapter.setSelectedPosition(0);
        afJudgeView.setIndex(-1);
        timeJudgeView.setIndex(-1);

        isoLayout.setTextData(R.string.manual_iso_auto);
        afLayout.setTextData(R.string.manual_iso_auto);
        awbLayout.setTextData(R.string.manual_iso_auto);
        sceneLayout.setTextData(R.string.manual_iso_auto);
        timeLayout.setTextData(R.string.manual_iso_auto);

        isoLayout.setIsSelect(false);
        afLayout.setIsSelect(false);
        awbLayout.setIsSelect(false);
        sceneLayout.setIsSelect(false);
        timeLayout.setIsSelect(false);

        setVisibility(false);
        // Calling togglePanel on an open panel skips hidePanels' reset, sets it GONE, and restores
        // the inactive adjust icon.
        if (manualPanel.getVisibility() == View.VISIBLE) {
            togglePanel(manualPanel, manualIcon, R.drawable.home_ic_adjust_on, R.drawable.home_ic_adjust);
        }
    }

    @Override
    public void onClick(View v) {
        Log.d(TAG, "onClick: ");
        // Tags are set in bindPreferences. An untagged view gives null here, and pref is
        // dereferenced only in the camera-switch case.
        CameraPreference pref = (CameraPreference) v.getTag();
        switch (v.getId()) {
            case R.id.iv_main_manual:
                togglePanel(manualPanel, manualIcon, R.drawable.home_ic_adjust_on, R.drawable.home_ic_adjust);
                break;
            case R.id.iv_main_filter:
                togglePanel(filterList, filterIcon, R.drawable.home_ic_filter_on, R.drawable.home_ic_filter);
                // Sent again after the toggle because the report made inside hidePanels carried
                // the state from before the toggle.
                listener.onPreferenceChanged("pref_camera_filter_cilck_key", filterList.getVisibility());
                filterList.scrollToOffset((int) (filterIndex * getResources().getDimension(R.dimen.item_filter_hight)));
                break;
            case R.id.iv_main_picture_size:
                toggleView(ratioView);
                // Called after toggleView so that sizeIcon's selected state matches the ratio
                // view's new visibility.
                updateFilterState();
                break;
            case R.id.iv_main_changecamera:
                // Before reporting the switch, flash, filter, open panels and manual settings are
                // all reset, so the new camera starts from defaults.
                flashState = 0;
                setFilterIndex(0);
                hide();
                resetManualSettings();
                // Pre-increment, then modulo: the first click sends 1, the second 0, the third 1.
                listener.onPreferenceChanged(pref.getKey(), ++cameraSwitchCount % 2);
                break;
            case R.id.iv_main_setting:
                togglePanel(moreGrid, settingIcon, R.drawable.home_ic_more_on, R.drawable.home_ic_more);
                break;
            case R.id.iv_main_flash:
                // Any open panel closes before the flash changes.
                hide();
                // 模式 0 下在关闭、开启、自动之间循环，其他模式只在关闭与常亮之间切换
                int currentFlash = 0;
                if (modeFlag == 0) {
                    // In mode 0, starting at 0: 1 is bumped to 2 (ON), then 3 (AUTO), then 0
                    // (OFF). State 1 (TORCH) is skipped.
                    currentFlash = (flashState + 1) % 4;
                    if (currentFlash == 1) currentFlash = 2;
                } else {
                    // In other modes, 0 goes to 1 (TORCH) and 1 goes back to 0. A leftover 2
                    // becomes 1, and 3 becomes 0.
                    currentFlash = (flashState + 1) % 2;
                }
                flashState = currentFlash;
                CameraCapabilities.FlashMode flashMode = CameraCapabilities.FlashMode.OFF;
                switch (flashState) {
                    case 0: flashMode = CameraCapabilities.FlashMode.OFF; break;
                    case 1: flashMode = CameraCapabilities.FlashMode.TORCH; break;
                    case 2: flashMode = CameraCapabilities.FlashMode.ON; break;
                    case 3: flashMode = CameraCapabilities.FlashMode.AUTO; break;
                }
                // Notifies the listener first and refreshes the icon after, both from the new
                // flashState.
                listener.onPreferenceChanged("pref_camera_flash_mode_key", flashMode);
                updateFlashIcon();
                break;
        }
    }

    /**
     * Each manual layout opens its own selector through toggleManual, which keeps at most one
     * selector visible.
     */
    private final OnClickListener manualClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_main_manual_awb:
                    toggleManual(awbLayout, awbList);
                    break;
                case R.id.iv_main_manual_sce:
                    toggleManual(sceneLayout, sceneList);
                    break;
                case R.id.iv_main_manual_iso:
                    toggleManual(isoLayout, isoJudgeView);
                    break;
                case R.id.iv_main_manual_af:
                    toggleManual(afLayout, afJudgeView);
                    break;
                case R.id.iv_main_manual_time:
                    toggleManual(timeLayout, timeJudgeView);
                    // The first opening of the time selector defers initPosition with post, so it
                    // runs after the now-visible view has been laid out. manualInitialized keeps
                    // it to once, until resetManualSettings clears the flag.
                    if (!manualInitialized && timeJudgeView.getVisibility() == View.VISIBLE) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                timeJudgeView.initPosition();
                                manualInitialized = true;
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * Each toggle updates its field, the grid highlight, the PreferenceStore and the listener, so
     * a restored value can later be pushed back through the public setters.
     */
    private final AdapterView.OnItemClickListener moreItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.d(TAG, "onItemClick: " + position);
            switch (position) {
                // Cycles 0→3→6→9→0. If timerMode holds any other value, no branch matches; the
                // value stays the same but is still stored and reported.
                case 0: // timer
                    if (timerMode == 0) {
                        timerMode = 3;
                        modeAdapter.setSelectedIndex(1);
                    } else if (timerMode == 3) {
                        timerMode = 6;
                        modeAdapter.setSelectedIndex(2);
                    } else if (timerMode == 6) {
                        timerMode = 9;
                        modeAdapter.setSelectedIndex(3);
                    } else if (timerMode == 9) {
                        timerMode = 0;
                        modeAdapter.setSelectedIndex(0);
                    }
                    // Stored as a string, while the listener receives the int.
                    PreferenceStore.putString(context, "pref_picture_camera_time", String.valueOf(timerMode));
                    listener.onPreferenceChanged("pref_camera_timer_key", timerMode);
                    break;
                case 1: // grid
                    gridOn = !gridOn;
                    modeAdapter.setItemEnabled(position, gridOn);
                    PreferenceStore.putBoolean(context, "sp_is_have_grid", gridOn);
                    listener.onPreferenceChanged("pref_grid_key", gridOn);
                    break;
                // Flips shutterSoundOn in explicit branches, with the same effect as the negation
                // used for grid and touch.
                case 2: // shutter sound
                    if (shutterSoundOn) {
                        shutterSoundOn = false;
                        modeAdapter.setItemEnabled(position, false);
                    } else {
                        shutterSoundOn = true;
                        modeAdapter.setItemEnabled(position, true);
                    }
                    listener.onPreferenceChanged("pref_camera_shuttersound_key", shutterSoundOn);
                    PreferenceStore.putBoolean(context, "pref_picture_sound", shutterSoundOn);
                    break;
                case 3: // more touch
                    moreTouchOn = !moreTouchOn;
                    modeAdapter.setItemEnabled(position, moreTouchOn);
                    PreferenceStore.putBoolean(context, "sp_more_touch", moreTouchOn);
                    listener.onPreferenceChanged("pref_more_touch_key", moreTouchOn);
                    break;
                // Position 4 is not a toggle; it only posts the settings event.
                case 4: // settings
                    openSettings();
                    break;
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Centers the ratio view under sizeIcon after measuring. getLeft and getRight come from the
     * last layout pass, so they are 0 before the first layout and the margin clamps to 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int left = sizeIcon.getLeft();
        int right = sizeIcon.getRight();
        int ratioWidth = ratioView.getMeasuredWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ratioView.getLayoutParams();
        // Each half is rounded down separately. With left 200, right 300 and width 400: 150 + 100
        // − 200 = 50.
        int margin = right / 2 + left / 2 - ratioWidth / 2;
        params.leftMargin = margin < 0 ? 0 : margin;
        ratioView.setLayoutParams(params);
        Log.d(TAG, "onMeasure: left: " + left + " right: " + right + " width: " + ratioWidth);
    }

    /**
     * Store this before input arrives. ratioView receives the listener only when bindPreferences
     * runs.
     */
    public void setCameraAndCallback(PreferenceListener listener) {
        this.listener = listener;
    }

    /**
     * filterAdapter is created in setupCallbacks during construction, so this works any time after
     * the constructor returns.
     */
    public void setFilterIndex(int filterIndex) {
        this.filterIndex = filterIndex;
        filterAdapter.setSelectedPosition(filterIndex);
    }

    /**
     * Set through setmNowMode. A value of 0 gives the four-state flash cycle in onClick; anything
     * else gives the two-state off/torch cycle.
     */
    private int modeFlag = 0;
    /**
     * Flash state: 0 OFF, 1 TORCH, 2 ON, 3 AUTO. It is shared by updateFlashIcon, updateFlashMode
     * and the flash click.
     */
    private int flashState = 0;

    /**
     * Resets flashState to 0 without redrawing the icon or notifying the listener; updateFlashIcon
     * and updateFlashMode do those steps.
     */
    public void setmNowMode(int nowMode) {
        modeFlag = nowMode;
        flashState = 0;
    }

    /**
     * The single outlet for every change. Value types depend on the key: CameraCapabilities enums,
     * Integer, Long or Boolean.
     */
    public interface PreferenceListener {
        void onPreferenceChanged(String key, Object result);
    }
}
