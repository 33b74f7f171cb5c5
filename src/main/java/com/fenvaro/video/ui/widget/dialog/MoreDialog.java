/*
 * Shows the player's option panel for screen ratio, play speed, sleep timer and play mode, plus
 * audio-play, audio-track and delete actions. The host sets the current values through the setters
 * before the view is built. onViewCreated checks the matching radio buttons, and only after that
 * registers this fragment as the group and click listener. It also hides the audio, delete and
 * play-mode controls when the player's current data source has a URL. User choices go to the
 * attached activity, cast to MoreDialogListener. That reference lives from onAttach to onDetach,
 * so every callback checks it for null first. The fullscreen argument picks the theme in onCreate
 * and the window shape in onStart: a top strip at half the screen height, or a panel on the end
 * side at 55% of the width.
 */
package com.fenvaro.video.ui.widget.dialog;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.video.ui.LayoutIds;
import app.video.ui.StyleIds;
import app.video.ui.ViewIds;
import app.video.ui.DimenIds;
import app.video.ui.StringIds;

import com.fenvaro.coplayer.entity.DataSource;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.fenvaro.video.ui.widget.view.ValueRadioButton;

import java.util.Calendar;

/**
 * The host activity must implement MoreDialogListener, or every cast in the callbacks throws
 * ClassCastException.
 */
public class MoreDialog extends AppCompatDialogFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public static final String TAG = MoreDialog.class.getSimpleName();
    /**
     * Read from the arguments in onCreate and false when absent; used for both the theme and the
     * window layout.
     */
    private boolean fullscreen;

    /**
     * Non-null only between onAttach and onDetach; every listener call is guarded by this check.
     */
    private Activity activity;

    /**
     * Receives the user's choices; the ratio, play mode and preset sleep values are the checked
     * button's value parsed as an int, and speed is its label parsed as a float.
     */
    public interface MoreDialogListener {

        void onAudioPlayClicked();

        void onAudioTrackClicked();

        void onDeleteClicked();

        void onRatioChanged(int ratio);

        void onPlayModeChanged(int playMode);

        void onPlaySpeedChanged(float speed);

        /**
         * isFinishByTime is true only on the custom time-picker path, where duration is the number
         * of minutes until the picked time of day.
         */
        void onSleepTimerChanged(int duration, boolean isFinishByTime);
    }

    /**
     * The flag goes through the arguments bundle and is read back in onCreate(), which picks the theme
     * and, in onStart(), the window shape.
     */
    public static MoreDialog newInstance(boolean fullscreen) {
        MoreDialog fragment = new MoreDialog();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_fullscreen", fullscreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * These four values only preselect buttons in onViewCreated, so setters must be called before
     * the view is created; later calls do not change what is checked.
     */
    private int ratio = 0;
    private float playSpeed = 1.0f;
    private int sleepTimer = 0;
    private int playMode = 0;

    /**
     * The most recent custom sleep picker, kept so dismiss() and onDetach() can close it with this
     * dialog.
     */
    private TimePickerDialog timePickerDialog;

    // Closes the time picker together with this dialog
    @Override
    public void dismiss() {
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog() is assumed non-null here, which holds only when the fragment is shown as a
        // dialog.
        getDialog().setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getDialog().getWindow();
            if (win != null) {
                // Lays the dialog content out behind the status and navigation bars with sticky
                // immersive mode, so the bars stay hidden while the dialog is open.
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = win.getAttributes();
                    // On API 28 and up the window may also extend into a short-edge display
                    // cutout.
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    win.setAttributes(attributes);
                }
            }
        }
        return inflater.inflate(LayoutIds.layout_dialog_more, container, false);
    }

    /**
     * Matched against button labels, so the label must read exactly String.valueOf(playSpeed); for
     * example, 1.0f needs the label "1.0".
     */
    public void setPlaySpeed(float playSpeed) {
        this.playSpeed = playSpeed;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the fragment is attached to a non-Activity context.
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppCompatTextView audioPlayView = view.findViewById(ViewIds.tv_audio_play);
        AppCompatTextView audioTrackView = view.findViewById(ViewIds.tv_audio_track);
        AppCompatTextView deleteView = view.findViewById(ViewIds.tv_delete);
        View audioSeparatorView = view.findViewById(ViewIds.view_audio_separator);
        View sleepSeparatorView = view.findViewById(ViewIds.view_sleep_separator);
        AppCompatTextView ratioView = view.findViewById(ViewIds.tv_ratio);
        AppCompatTextView playModeView = view.findViewById(ViewIds.tv_play_mode);
        RadioGroup ratioGroup = view.findViewById(ViewIds.rg_screen_ratio);
        RadioGroup speedGroup = view.findViewById(ViewIds.rg_play_speed);
        RadioGroup sleepGroup = view.findViewById(ViewIds.rg_sleep);
        RadioGroup playModeGroup = view.findViewById(ViewIds.rg_play_mode);

        // The player singleton is asked for its current source; a source with a non-null URL drops
        // every audio, delete, separator and play-mode view, leaving ratio, speed and sleep.
        DataSource dataSource = PlayerController.getInstance(requireContext().getApplicationContext()).getCurrentDataSource();
        if (dataSource != null && dataSource.getUrl() != null) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) ratioView.getLayoutParams();
            // Clears the ratio label's left, top and bottom margins and sets its right margin to
            // the default spacing dimension.
            layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(DimenIds.recycler_view_default_spacing), 0);
            ratioView.setLayoutParams(layoutParams);

            audioPlayView.setVisibility(View.GONE);
            audioTrackView.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            audioSeparatorView.setVisibility(View.GONE);
            sleepSeparatorView.setVisibility(View.GONE);
            playModeView.setVisibility(View.GONE);
            playModeGroup.setVisibility(View.GONE);
        }
        // Checks each button whose value equals String.valueOf(ratio), so ratio 0 selects the
        // button with value "0"; the RadioGroup keeps only the last match checked, and none is
        // checked when no value matches.
        for (int i = 0; i < ratioGroup.getChildCount(); i++) {
            ValueRadioButton valueRadioButton = (ValueRadioButton) ratioGroup.getChildAt(i);
            if (valueRadioButton.getValue().equals(String.valueOf(ratio))) {
                valueRadioButton.setChecked(true);
            }
        }
        for (int i = 0; i < speedGroup.getChildCount(); i++) {
            ValueRadioButton valueRadioButton = (ValueRadioButton) speedGroup.getChildAt(i);
            // Unlike the other groups, speed is matched on the visible label, not on getValue().
            if (valueRadioButton.getText().equals(String.valueOf(playSpeed))) {
                valueRadioButton.setChecked(true);
            }
        }
        for (int i = 0; i < sleepGroup.getChildCount(); i++) {
            ValueRadioButton valueRadioButton = (ValueRadioButton) sleepGroup.getChildAt(i);
            if (valueRadioButton.getValue().equals(String.valueOf(sleepTimer))) {
                valueRadioButton.setChecked(true);
            }
        }
        for (int i = 0; i < playModeGroup.getChildCount(); i++) {
            ValueRadioButton valueRadioButton = (ValueRadioButton) playModeGroup.getChildAt(i);
            if (valueRadioButton.getValue().equals(String.valueOf(playMode))) {
                valueRadioButton.setChecked(true);
            }
        }

        // Listeners are attached after preselection, so the setChecked calls above never report a
        // change.
        ratioGroup.setOnCheckedChangeListener(this);
        speedGroup.setOnCheckedChangeListener(this);
        sleepGroup.setOnCheckedChangeListener(this);
        playModeGroup.setOnCheckedChangeListener(this);
        audioPlayView.setOnClickListener(this);
        audioTrackView.setOnClickListener(this);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // Without arguments, fullscreen stays false and the normal theme is used.
            fullscreen = getArguments().getBoolean("is_fullscreen", false);
        }

        // 2: dialog style without frame
        setStyle(2,
                fullscreen ? StyleIds.AppTheme_Video_Dialog_FullScreen : StyleIds.AppTheme_Video_Dialog_Normal);
    }

    /**
     * Like the other setters, this takes effect only if called before onViewCreated.
     */
    public void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setSleepTimer(int sleepTimer) {
        this.sleepTimer = sleepTimer;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Looks the button up by id in the group that fired, so checkedId always belongs to that
        // group.
        ValueRadioButton radioButton = group.findViewById(checkedId);
        // Only a finger press passes; programmatic setChecked calls, such as the cancel handler's
        // reset to "off", return here without a callback.
        if (!radioButton.isPressed()) {
            return;
        }
        // The branch is chosen by the id of the checked button, and each branch reads its value
        // differently.
        if (checkedId == ViewIds.rb_ratio_fit
                || checkedId == ViewIds.rb_ratio_fill
                || checkedId == ViewIds.rb_ratio_match
                || checkedId == ViewIds.rb_ratio_origin
                || checkedId == ViewIds.rb_ratio_16_9
                || checkedId == ViewIds.rb_ratio_4_3) {
            // The activity is set to null in onDetach(), so any change that arrives after that is
            // dropped.
            if (activity != null) {
                ((MoreDialogListener) activity).onRatioChanged(Integer.parseInt(radioButton.getValue()));
            }
        } else if (checkedId == ViewIds.rb_play_speed_0_5
                || checkedId == ViewIds.rb_play_speed_0_75
                || checkedId == ViewIds.rb_play_speed_1
                || checkedId == ViewIds.rb_play_speed_1_25
                || checkedId == ViewIds.rb_play_speed_1_5) {
            // The label is parsed directly; for example, "1.25" becomes 1.25f.
            if (activity != null) {
                ((MoreDialogListener) activity).onPlaySpeedChanged(
                        Float.parseFloat(radioButton.getText().toString()));
            }
        } else if (checkedId == ViewIds.rb_sleep_off
                || checkedId == ViewIds.rb_sleep_10
                || checkedId == ViewIds.rb_sleep_30
                || checkedId == ViewIds.rb_sleep_60
                || checkedId == ViewIds.rb_sleep_90) {
            // Preset durations are passed as the button value, with isFinishByTime false.
            if (activity != null) {
                ((MoreDialogListener) activity).onSleepTimerChanged(
                        Integer.parseInt(radioButton.getValue()), false);
            }
        } else if (checkedId == ViewIds.rb_sleep_custom) {
            if (activity != null) {
                // The picker opens at the current time in 24-hour mode, and hour and minute are
                // fixed at that moment; time spent in the picker is not subtracted.
                Calendar now = Calendar.getInstance();
                int hour = now.get(Calendar.HOUR_OF_DAY);
                int minute = now.get(Calendar.MINUTE);
                timePickerDialog = new TimePickerDialog(activity,
                        (view, hourOfDay, minuteOfHour) -> {
                            // Minutes from now until the picked time of day
                            int diffHour;
                            int diffMinute;
                            // The picked hour is earlier than now, so it wraps to tomorrow: from
                            // 22:40 to 07:10 gives diffHour 24-15=9, then 8 with 60-30=30 minutes,
                            // for 510 minutes.
                            if (hourOfDay < hour) {
                                diffHour = 24 - (hour - hourOfDay);
                                if (minute <= minuteOfHour) {
                                    diffMinute = minuteOfHour - minute;
                                } else {
                                    diffHour--;
                                    diffMinute = 60 - (minute - minuteOfHour);
                                }
                            } else {
                                // Same hour: a picked minute at or before now means almost a full
                                // day, for example 10:30 to 10:20 gives 23h50 (1430), and 10:30 to
                                // 10:30 gives 23h60 (1440); a later minute gives just the
                                // difference.
                                if (hourOfDay == hour) {
                                    if (minute >= minuteOfHour) {
                                        diffHour = 23;
                                        diffMinute = 60 - (minute - minuteOfHour);
                                    } else {
                                        diffHour = 0;
                                        diffMinute = minuteOfHour - minute;
                                    }
                                } else {
                                    // The picked hour is later: 10:50 to 12:15 borrows an hour,
                                    // giving 12-10-1=1 and 60-35=25, for 85 minutes.
                                    if (minute <= minuteOfHour) {
                                        diffHour = hourOfDay - hour;
                                        diffMinute = minuteOfHour - minute;
                                    } else {
                                        diffHour = hourOfDay - hour - 1;
                                        diffMinute = 60 - (minute - minuteOfHour);
                                    }
                                }
                            }
                            ((MoreDialogListener) activity).onSleepTimerChanged(
                                    diffHour * 60 + diffMinute, true);
                        },
                        hour,
                        minute,
                        true);
                // Cancel moves the selection back to "off" and turns the sleep timer off to match.
                timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(StringIds.cancel), (dialog, which) -> {
                    ((ValueRadioButton) group.findViewById(ViewIds.rb_sleep_off)).setChecked(true);
                    // The reset above is not pressed, so onCheckedChanged ignores it, and the
                    // timer is turned off explicitly here.
                    if (activity != null) {
                        ((MoreDialogListener) activity).onSleepTimerChanged(0, false);
                    }
                    dialog.dismiss();
                });
                // Each custom press builds a new picker and overwrites the stored reference.
                timePickerDialog.show();
            }
        } else if (checkedId == ViewIds.rb_play_mode_sequential_play
                || checkedId == ViewIds.rb_play_mode_list_loop
                || checkedId == ViewIds.rb_play_mode_single_cycle) {
            // The play-mode value is parsed as an int from the checked button.
            if (activity != null) {
                ((MoreDialogListener) activity).onPlayModeChanged(Integer.parseInt(radioButton.getValue()));
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Audio play and delete leave this dialog open; only audio track dismisses it after
        // reporting.
        if (id == ViewIds.tv_audio_play) {
            if (activity != null) {
                ((MoreDialogListener) activity).onAudioPlayClicked();
            }
        } else if (id == ViewIds.tv_audio_track) {
            if (activity != null) {
                ((MoreDialogListener) activity).onAudioTrackClicked();
                dismiss();
            }
        } else if (id == ViewIds.tv_delete) {
            if (activity != null) {
                ((MoreDialogListener) activity).onDeleteClicked();
            }
        }
    }

    @Override
    public void onDetach() {
        // The picker's time-set callback uses activity without a null check, so the picker is
        // closed before the reference is cleared.
        if (timePickerDialog != null && timePickerDialog.isShowing()) {
            timePickerDialog.dismiss();
        }
        super.onDetach();
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so its size and placement are applied here each time the
        // dialog starts.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            // A dim amount of 0 leaves the content behind the dialog undimmed.
            wlp.dimAmount = 0.0f;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (!fullscreen) {
                window.setGravity(Gravity.TOP);
                // For example, on a 1080x2340 screen the window is 1080x1170 and pinned to the
                // top.
                window.setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.5));
            } else {
                window.setGravity(Gravity.END);
                // For example, on a 2340x1080 screen the panel is 1287 px wide at full height, on
                // the end side.
                window.setLayout((int) (dm.widthPixels * 0.55), dm.heightPixels);
            }
            window.setAttributes(wlp);
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
