/*
 * RadioGroup of four aspect-ratio buttons (full screen, 16:9, 4:3, 1:1) bound to an
 * IconListPreference. setIconListPreference shows only the buttons whose ratios appear in the
 * preference's entries, then checks the one matching the stored "WxH" value. When the user checks
 * a button, onCheckedChanged maps it back to a ratio and reports the label of the first matching
 * entry value to the PhotoMenu.PreferenceListener. onFinishInflate must run before
 * setIconListPreference, because that is where the button fields are set. The full button stands
 * for the screen ratio, read once when the view is built.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fenvaro.lib.cameracompat.AspectRatio;
import com.fenvaro.lib.cameracompat.VideoSize;
import com.fenvaro.lib.cameracompat.preferences.IconListPreference;
import com.filter.hdcamera.prok.R;

public class PhotoAspectRatioView extends RadioGroup implements RadioGroup.OnCheckedChangeListener {

    private IconListPreference preference;
    private RadioButton fullButton;
    private RadioButton ratio16x9Button;

    public PhotoAspectRatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The last ratio applied or reported. Checking the same ratio again reports nothing.
     */
    private AspectRatio currentRatio;
    private AspectRatio defaultRatio;
    private RadioButton ratio4x3Button;
    private RadioButton ratio1x1Button;

    private void init(Context context) {
        check(-1);
        // Both mappings test the screen ratio first. So if the screen ratio equals 16:9, 4:3 or
        // 1:1, that ratio always goes to the full button and its own button is never shown or
        // checked.
        defaultRatio = AspectRatio.fromScreen(context);
        setOnCheckedChangeListener(this);
    }

    private void checkRatio(AspectRatio ratio) {
        // A ratio matching no button checks -1, which clears the selection.
        int id = -1;
        if (ratio == defaultRatio) {
            id = R.id.iv_mian_full;
        } else if (ratio == AspectRatio.SixteenNine) {
            id = R.id.iv_mian_16_9;
        } else if (ratio == AspectRatio.FourThree) {
            id = R.id.iv_mian_4_3;
        } else if (ratio == AspectRatio.OneOne) {
            id = R.id.iv_mian_1_1;
        }
        check(id);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        AspectRatio ratio = null;
        switch (checkedId) {
            case R.id.iv_mian_full:
                ratio = defaultRatio;
                break;
            case R.id.iv_mian_16_9:
                ratio = AspectRatio.SixteenNine;
                break;
            case R.id.iv_mian_4_3:
                ratio = AspectRatio.FourThree;
                break;
            case R.id.iv_mian_1_1:
                ratio = AspectRatio.OneOne;
                break;
        }

        // ratio is null for -1 (clearCheck) and for unknown ids. preference is null until
        // setIconListPreference runs. In either case nothing is reported.
        if (ratio != null && preference != null && currentRatio != ratio) {
            currentRatio = ratio;

            // Reports the size ("WxH" label) of the first entry that maps to the chosen ratio; if
            // none maps, nothing is reported.
            for (CharSequence ratio2 : preference.getEntryValues()) {
                if (currentRatio == AspectRatio.fromValue(String.valueOf(ratio2))) {
                    if (photoCallback != null) {
                        photoCallback.onPreferenceChanged("pref_camera_picture_ratio_key", preference.getLabel(ratio2));
                    }
                    return;
                }
            }
        }
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        fullButton = (RadioButton) findViewById(R.id.iv_mian_full);
        ratio16x9Button = (RadioButton) findViewById(R.id.iv_mian_16_9);

        ratio4x3Button = (RadioButton) findViewById(R.id.iv_mian_4_3);
        ratio1x1Button = (RadioButton) findViewById(R.id.iv_mian_1_1);
    }

    public void setIconListPreference(IconListPreference preference) {
        // The clearCheck fires onCheckedChanged with -1, which maps to null and is ignored.
        this.clearCheck();

        this.preference = preference;

        // Entries hold ratio ordinals, while entry values are used for matching and labels in
        // onCheckedChanged.
        CharSequence[] ratios = preference.getEntries();

        fullButton.setVisibility(GONE);
        ratio16x9Button.setVisibility(GONE);
        ratio1x1Button.setVisibility(GONE);
        ratio4x3Button.setVisibility(GONE);

        for (CharSequence value : ratios) {
            // Each entry is parsed as an index into AspectRatio.values(). A non-numeric entry
            // throws NumberFormatException, and an out-of-range one throws
            // ArrayIndexOutOfBoundsException.
            int tag = Integer.valueOf(String.valueOf(value));
            AspectRatio ratio = AspectRatio.values()[tag];
            RadioButton content = null;
            if (ratio == defaultRatio) {
                content = fullButton;
            } else if (ratio == AspectRatio.SixteenNine) {
                content = ratio16x9Button;
            } else if (ratio == AspectRatio.FourThree) {
                content = ratio4x3Button;
            } else if (ratio == AspectRatio.OneOne) {
                content = ratio1x1Button;
            }
            if (content != null) {
                content.setVisibility(VISIBLE);
            }
        }

        String tag = preference.getValue();
        if (tag != null) {
            // The stored value must be "WxH": "4000x3000" splits into 4000 and 3000. A value
            // without "x" throws, and a null value leaves nothing checked.
            String[] nums = TextUtils.split(tag, "x");
            int width = Integer.parseInt(nums[0]);
            int height = Integer.parseInt(nums[1]);
            VideoSize videoSize = new VideoSize(width, height);
            // currentRatio is set before checkRatio, so the check it causes finds an equal ratio
            // and reports nothing back.
            currentRatio = videoSize.aspectRatio;
            checkRatio(currentRatio);
        }
    }
    /**
     * Until this is set, user changes update currentRatio but reach no one.
     */
    private PhotoMenu.PreferenceListener photoCallback;
    public void setPhotoCallback(PhotoMenu.PreferenceListener callback) {
        this.photoCallback = callback;
    }

}
