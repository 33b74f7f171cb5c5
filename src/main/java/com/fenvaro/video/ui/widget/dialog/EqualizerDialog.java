/*
 * A dialog fragment for tuning audio effects during video playback: five equalizer bands, a
 * music-stream volume slider, a left/right balance slider, bass-boost and virtualizer dials, a
 * preset list and a reverb room picker. onCreate reads the stream volume and the fullscreen flag,
 * onCreateView picks the layout, and onViewCreated restores saved values from SettingsStore into
 * the widgets before attaching listeners. Each user change goes to the PlayerController singleton
 * and is written back to SettingsStore. A ContentObserver, registered in onViewCreated and
 * unregistered in onDestroy, keeps the volume slider in step with outside volume changes. The
 * activity field is set in onAttach and cleared in onDetach, and several callbacks null-check it.
 */
package com.fenvaro.video.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import lib.media.player.receiver.group.ReceiverGroup;
import lib.media.player.core.control.PlayerOptions;
import lib.media.video.ColorIds;
import lib.media.video.DrawableIds;
import lib.media.video.LayoutIds;
import lib.media.video.StringArrayIds;
import lib.media.video.StringIds;
import lib.media.video.StyleIds;
import lib.media.video.ViewIds;
import app.video.util.SettingsStore;
import app.video.adapter.PresetAdapter;

import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.view.ArcProgressView;
import com.fenvaro.video.ui.widget.view.RotateView;
import com.fenvaro.video.ui.widget.view.VerticalSeekBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements both listener interfaces so one onProgressChanged and one onClick serve every slider
 * and both text views, branching on the view id.
 */
public class EqualizerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    public static final String TAG = EqualizerDialog.class.getSimpleName();
    private Activity activity;
    /**
     * Band sliders hold an offset around their midpoint; the volume slider holds a 0..100
     * percentage of the music stream.
     */
    private VerticalSeekBar band100SeekBar, band500SeekBar, band1kSeekBar, band4kSeekBar, band16kSeekBar, volumeSeekBar;
    private AppCompatSeekBar soundTrackSeekBar;
    private AppCompatTextView presetTextView, roomTextView;
    /**
     * Read from the fragment arguments in onCreate; true selects the horizontal layout.
     */
    private boolean fullScreen;
    /**
     * Per-band offsets from each slider's midpoint, indexed by the slider tag, saved under
     * "eq_equalizer_value" and updated in place by onProgressChanged.
     */
    private int[] equalizerValues;
    /**
     * Music-stream volume in device steps; kept as float so currentVolume / maxVolume is not
     * integer division.
     */
    private float currentVolume, maxVolume;

    /**
     * Kept in a field so a second tap on the preset text closes it and onDestroy can dismiss it.
     */
    private PopupWindow presetPopup;
    private AudioManager audioManager;
    private ContentObserver volumeObserver;

    /**
     * The flag goes through the arguments Bundle, so a fragment recreated by the system still gets
     * it back in onCreate.
     */
    public static EqualizerDialog newInstance(boolean fullscreen) {
        EqualizerDialog equalizerDialog = new EqualizerDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_full_screen", fullscreen);
        equalizerDialog.setArguments(bundle);
        return equalizerDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Tapping outside the dialog window closes it; on API 21+ the window also hides the
        // navigation bar in sticky immersive mode.
        getDialog().setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getDialog().getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // fullScreen is already set because onCreate runs before onCreateView.
        View rootView = inflater.inflate(
                fullScreen ? LayoutIds.layout_dialog_equalizer_horizontal : LayoutIds.layout_dialog_equalizer_vertical, container, false);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast means the host context must be an Activity, or a ClassCastException is thrown
        // here.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        SwitchCompat eqSwitch = view.findViewById(ViewIds.switch_eq);
        roomTextView = view.findViewById(ViewIds.tv_room);
        soundTrackSeekBar = view.findViewById(ViewIds.sb_volume_sound_track);
        band100SeekBar = view.findViewById(ViewIds.sb_100);
        band500SeekBar = view.findViewById(ViewIds.sb_500);
        band1kSeekBar = view.findViewById(ViewIds.sb_1k);
        band4kSeekBar = view.findViewById(ViewIds.sb_4k);
        band16kSeekBar = view.findViewById(ViewIds.sb_16k);
        volumeSeekBar = view.findViewById(ViewIds.sb_volume);
        presetTextView = view.findViewById(ViewIds.tv_preset);
        TextView tv_l = view.findViewById(ViewIds.tv_l);
        TextView tv_r = view.findViewById(ViewIds.tv_r);

        RotateView rotateViewBass = view.findViewById(ViewIds.rotate_view_bass);
        RotateView rotateView3d = view.findViewById(ViewIds.rotate_view_3d);
        ArcProgressView bassLevel = view.findViewById(ViewIds.bass_level);
        ArcProgressView arc3d = view.findViewById(ViewIds.arc_3d);
        ArcProgressView bassLevelBg = view.findViewById(ViewIds.bass_level_bg);
        ArcProgressView arc3dBg = view.findViewById(ViewIds.arc_3d_bg);

        // Order matters: the first five entries are bands 0..4, matching the tags and
        // equalizerValues indexes; volumeSeekBar is last so the restore loop can skip it with
        // length - 1.
        VerticalSeekBar[] seekBars = new VerticalSeekBar[]{
                band100SeekBar,
                band500SeekBar,
                band1kSeekBar,
                band4kSeekBar,
                band16kSeekBar,
                volumeSeekBar
        };

        // All effect controls start enabled or disabled together according to the saved switch
        // state.
        boolean isChecked = SettingsStore.getInstance(activity).getBoolean("is_eq_enable", false);
        eqSwitch.setChecked(isChecked);
        roomTextView.setEnabled(isChecked);
        soundTrackSeekBar.setEnabled(isChecked);
        band100SeekBar.setEnabled(isChecked);
        band500SeekBar.setEnabled(isChecked);
        band1kSeekBar.setEnabled(isChecked);
        band4kSeekBar.setEnabled(isChecked);
        band16kSeekBar.setEnabled(isChecked);
        volumeSeekBar.setEnabled(isChecked);
        presetTextView.setEnabled(isChecked);
        rotateViewBass.setEnabled(isChecked);
        rotateView3d.setEnabled(isChecked);

        // On API 28 and up the balance slider and its L/R labels are hidden, and the saved balance
        // is also not restored below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            soundTrackSeekBar.setVisibility(View.GONE);
            tv_l.setVisibility(View.GONE);
            tv_r.setVisibility(View.GONE);
        }

        // The Handler binds to the calling thread's looper, so onChange runs on the UI thread. On
        // each settings change it rereads the stream volume, marks the player as muted at zero and
        // moves the volume slider to the new percentage.
        volumeObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (activity != null) {
                    ReceiverGroup controller = PlayerController.getInstance(activity.getApplicationContext()).getController();
                    if (controller != null) {
                        PlayerOptions params = controller.getValues();
                        if (params != null) {
                            params.putBoolean("is_mute", currentVolume <= 0);
                        }
                    }
                }
                volumeSeekBar.setProgress((int) ((currentVolume / maxVolume) * 100));
            }
        };
        // Registered with descendants so changes under any child URI also fire; it must be
        // unregistered to match, as onDestroy does.
        activity.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);

        // Arc tint follows the enabled state: the accent color when on, dark grey when off.
        int color;
        if (isChecked) {
            color = ContextCompat.getColor(activity, ColorIds.colorAccent);
        } else {
            color = Color.parseColor("#333333");
        }
        bassLevel.setProgressImage(DrawableIds.ic_bass_progress_bg, color);
        arc3d.setProgressImage(DrawableIds.ic_bass_progress_bg, color);
        bassLevelBg.setImageResource(DrawableIds.ic_bass_progress_bg);
        arc3dBg.setImageResource(DrawableIds.ic_bass_progress_bg);

        // Each band's progress is its midpoint plus the saved offset; with the default {3, 0, 0,
        // 0, 3} and a max of 20, the first band shows 10 + 3 = 13. The tag is the band index that
        // onProgressChanged reads back.
        equalizerValues = (int[]) SettingsStore.getInstance(activity).get("eq_equalizer_value", new int[]{3, 0, 0, 0, 3});
        for (int i = 0; i < seekBars.length - 1; i++) {
            seekBars[i].setProgress(seekBars[i].getMax() / 2 + equalizerValues[i]);
            seekBars[i].setTag(i);
        }
        // Percentage from the volume read in onCreate, truncated: 7 of 15 steps gives 46.
        volumeSeekBar.setProgress((int) ((currentVolume / maxVolume) * 100));

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            int progress = SettingsStore.getInstance(activity).get("eq_volume_track_progress", 50);
            soundTrackSeekBar.setProgress(progress);
        }
        presetTextView.setText(SettingsStore.getInstance(activity).get("eq_preset_name", "Normal"));
        roomTextView.setText(SettingsStore.getInstance(activity).get("eq_room_name", "NONE"));

        // Stored values run 0..1000. The default 500 maps to 500 / 1000 * (310 - 50) + 50 = 180
        // degrees. The filled arcs follow the dials, while the background arcs are fixed at 310,
        // the dial maximum.
        float bassVal = SettingsStore.getInstance(activity).get("eq_bass_boot_value", 500f);
        float virtualizerVal = SettingsStore.getInstance(activity).get("eq_virtualizer_value", 500f);
        rotateViewBass.minDegree = 50;
        rotateViewBass.maxDegree = 310;
        rotateView3d.minDegree = 50;
        rotateView3d.maxDegree = 310;
        // Stored values range 0..1000 and are mapped onto the dial's degree range.
        rotateViewBass.setDegree(bassVal / 1000 * (rotateViewBass.maxDegree - rotateViewBass.minDegree) + rotateViewBass.minDegree);
        rotateView3d.setDegree(virtualizerVal / 1000 * (rotateView3d.maxDegree - rotateView3d.minDegree) + rotateView3d.minDegree);
        bassLevel.setDegree(bassVal / 1000 * (rotateViewBass.maxDegree - rotateViewBass.minDegree) + rotateViewBass.minDegree);
        arc3d.setDegree(virtualizerVal / 1000 * (rotateView3d.maxDegree - rotateView3d.minDegree) + rotateView3d.minDegree);
        bassLevelBg.setDegree(310);
        arc3dBg.setDegree(310);

        // Persists the new state, enables or disables every control, recolors the arcs and lets
        // PlayerController apply or drop the effects.
        eqSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            SettingsStore.getInstance(activity).put("is_eq_enable", b);
            eqSwitch.setChecked(b);
            roomTextView.setEnabled(b);
            soundTrackSeekBar.setEnabled(b);
            band100SeekBar.setEnabled(b);
            band500SeekBar.setEnabled(b);
            band1kSeekBar.setEnabled(b);
            band4kSeekBar.setEnabled(b);
            band16kSeekBar.setEnabled(b);
            volumeSeekBar.setEnabled(b);
            presetTextView.setEnabled(b);
            rotateViewBass.setEnabled(b);
            rotateView3d.setEnabled(b);
            int mColor;
            if (b) {
                mColor = ContextCompat.getColor(activity, ColorIds.colorAccent);
            } else {
                mColor = Color.parseColor("#333333");
            }
            bassLevel.setProgressImage(DrawableIds.ic_bass_progress_bg, mColor);
            arc3d.setProgressImage(DrawableIds.ic_bass_progress_bg, mColor);

            PlayerController.getInstance(activity.getApplicationContext()).applyAudioEffects(activity.getApplicationContext(), b);
        });
        // The dial progress is scaled by 1000 into the same 0..1000 range restored above; the cast
        // to short truncates the level sent to the player.
        rotateViewBass.setOnChangeListener((Degree, progress) -> {
            PlayerController.getInstance(activity.getApplicationContext())
                    .updateBassBoost((short) (progress * 1000));
            bassLevel.setDegree(Degree);
            SettingsStore.getInstance(activity).put("eq_bass_boot_value", progress * 1000);
        });
        rotateView3d.setOnChangeListener((Degree, progress) -> {
            PlayerController.getInstance(activity.getApplicationContext())
                    .updateVirtualizer((short) (progress * 1000));
            arc3d.setDegree(Degree);
            SettingsStore.getInstance(activity).put("eq_virtualizer_value", progress * 1000);
        });
        // Listeners are attached only after all restore calls, so setting the saved progress
        // values does not re-apply or re-save them. This loop covers all six sliders, including
        // volume.
        soundTrackSeekBar.setOnSeekBarChangeListener(this);
        for (int i = 0; i < seekBars.length; i++) {
            seekBars[i].setOnSeekBarChangeListener(this);
        }
        presetTextView.setOnClickListener(this);
        roomTextView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach has already run, so activity is set; the volume values are needed before the
        // view is built.
        audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String mPackageName = activity.getPackageName() + "_preferences";
        if (getArguments() != null) {
            fullScreen = getArguments().getBoolean("is_full_screen", false);
        }
    }

    /**
     * Unregisters the observer registered in onViewCreated, and closes the preset popup if it is
     * still open.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.getContentResolver().unregisterContentObserver(volumeObserver);
        if (presetPopup != null && presetPopup.isShowing()) {
            presetPopup.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The preset text acts as a toggle: if the popup is open it is closed and nothing else
        // happens.
        if (id == ViewIds.tv_preset) {
            if (presetPopup != null && presetPopup.isShowing()) {
                presetPopup.dismiss();
                return;
            }
            View popupContentView = getLayoutInflater().inflate(LayoutIds.layout_equalizer_list, null, false);
            // Measured so the popup content has a size before the window shows it.
            popupContentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            RecyclerView rvEq = popupContentView.findViewById(ViewIds.rv_eq);
            rvEq.setHasFixedSize(true);
            rvEq.setItemAnimator(new DefaultItemAnimator());
            rvEq.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

            // The two string arrays are parallel: the entry at a given index in the value array
            // holds the band levels for the name at the same index.
            List<String> eqNameList = new ArrayList<>(Arrays.asList(getResources().getStringArray(StringArrayIds.video_eq_name)));
            List<String> eqValueList = new ArrayList<>(Arrays.asList(getResources().getStringArray(StringArrayIds.video_eq_value)));
            PresetAdapter adapter = new PresetAdapter(eqNameList, presetTextView.getText().toString());
            rvEq.setAdapter(adapter);
            presetPopup = new PopupWindow();
            presetPopup.setContentView(popupContentView);
            // The popup is as wide as the tapped preset text and drops down directly below it.
            presetPopup.setWidth(view.getMeasuredWidth());
            presetPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            presetPopup.setOutsideTouchable(true);
            presetPopup.setAnimationStyle(android.R.style.Animation_Translucent);
            presetPopup.showAsDropDown(view, 0, 0);
            // A value string is split on ", " into up to five band offsets, so "3, 0, 0, 0, 3"
            // yields {3, 0, 0, 0, 3}; missing entries stay 0. Each band is sent as offset * 100.
            // Moving the sliders also fires onProgressChanged, which applies and saves each band
            // again. The popup is dismissed even when the activity is gone.
            adapter.setListener(index -> {
                if (activity != null) {
                    String eqName = eqNameList.get(index);
                    String[] eqValueStr = eqValueList.get(index).split(", ");
                    int[] eqValue = new int[5];
                    for (int i = 0; i < eqValueStr.length; i++) {
                        eqValue[i] = Integer.parseInt(eqValueStr[i]);
                        PlayerController.getInstance(activity.getApplicationContext())
                                .updateEqualizerBand((short) i, (short) (eqValue[i] * 100));
                    }
                    band100SeekBar.setProgress(eqValue[0] + band100SeekBar.getMax() / 2);
                    band500SeekBar.setProgress(eqValue[1] + band500SeekBar.getMax() / 2);
                    band1kSeekBar.setProgress(eqValue[2] + band1kSeekBar.getMax() / 2);
                    band4kSeekBar.setProgress(eqValue[3] + band4kSeekBar.getMax() / 2);
                    band16kSeekBar.setProgress(eqValue[4] + band16kSeekBar.getMax() / 2);
                    SettingsStore.getInstance(activity.getApplicationContext()).put("eq_equalizer_value", eqValue);
                    SettingsStore.getInstance(activity.getApplicationContext()).put("eq_preset_name", eqName);
                    presetTextView.setText(eqName);
                    adapter.updateSelection();
                }
                presetPopup.dismiss();
            });
        } else if (id == ViewIds.tv_room) {
            // The chosen list position goes to the player as the reverb preset; both the name and
            // the position are saved.
            String[] reverbName = getResources().getStringArray(StringArrayIds.video_eq_room);
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setTitle(StringIds.reverb)
                    .setItems(reverbName, (dialog, which) -> {
                        if (activity != null) {
                            PlayerController.getInstance(activity.getApplicationContext())
                                    .updatePresetReverb((short) which);
                            SettingsStore.getInstance(activity.getApplicationContext()).put("eq_room_name", reverbName[which]);
                            SettingsStore.getInstance(activity.getApplicationContext()).put("eq_preset_reverb_value", which);
                            roomTextView.setText(reverbName[which]);
                        }
                    })
                    .create()
                    .show();
        }
    }

    /**
     * Dispatch by slider id: balance, stream volume, or, for any other slider, an equalizer band
     * identified by its tag.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        if (id == ViewIds.sb_volume_sound_track) {
            // Balance between left and right channels along a circular curve.
            float leftVolume = (float) (Math.sqrt(1 - progress * progress / 10000d));
            float rightVolume = (float) (Math.sqrt(1 - (100 - progress) * (100 - progress) / 10000d));
            PlayerController.getInstance(activity.getApplicationContext())
                    .setVolume(leftVolume, rightVolume);
            SettingsStore.getInstance(activity).put("eq_volume_track_progress", progress);
        } else if (id == ViewIds.sb_volume) {
            // Only user drags change the system volume; setProgress calls from the observer would
            // otherwise feed back into setStreamVolume.
            if (((VerticalSeekBar) seekBar).getFromUser()) {
                // Maps 0..100 onto stream steps and truncates, e.g. progress=50 with maxVolume 15
                // gives step 7.
                int volume = (int) ((progress / 100d) * maxVolume);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
                // From API 18 on, if the stream reads lower than requested after the silent set,
                // the set is repeated with FLAG_SHOW_UI so the system volume UI is shown.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) return;
                if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) < volume) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
                }
            }
        } else {
            // The tag set in onViewCreated gives the band index, and the offset from the midpoint
            // is stored. With max 20, progress 14 gives offset 4, sent as level 400.
            int index = (int) seekBar.getTag();
            equalizerValues[index] = progress - seekBar.getMax() / 2;
            PlayerController.getInstance(activity.getApplicationContext())
                    .updateEqualizerBand((short) index, (short) (equalizerValues[index] * 100));
            SettingsStore.getInstance(activity).put("eq_equalizer_value", equalizerValues);
        }
    }

    /**
     * Required by the interface; touch start and end need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so callbacks that check activity for null do nothing after the fragment leaves
        // its host.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizes the dialog to 80% of the screen in each dimension, centered, on a transparent
        // background with no dimming behind it.
        Window window = getDialog().getWindow();
        if (window != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            window.setLayout((int) (dm.widthPixels * 0.8), (int) (dm.heightPixels * 0.8));
            window.setGravity(Gravity.CENTER);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0.0f;
            window.setAttributes(params);
        }
        setStyle(0, StyleIds.AppTheme_VideoAlertDialog);
    }
}
