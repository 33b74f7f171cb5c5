/*
 * Builds the shutter bar in code and turns touches on it into OnBottomActionListener calls. The
 * bar has a 0 to 100 zoom slider on top and a centred row below holding the thumbnail, the pause
 * button, the round shutter, the snapshot button and the mode switch. The photoMode flag picks
 * which mode call the switch makes, and the running flag picks pause or resume. updateCaptureState
 * stores what the camera supports and updateRecordState applies it to visibility, so the capture
 * state must be set before the record state. Touches are dropped while no listener is set.
 */
package com.fenvaro.camera10.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.fenvaro.camera10.utils.DensityUtils;
import com.filter.hdcamera.prok.R;

/**
 * The shutter bar under the preview: a zoom slider above a row with the gallery thumbnail, the
 * shutter (white for photos, red for video), the photo/video switch, and, while recording, the
 * pause/resume and snapshot buttons.
 */
public class BottomView extends LinearLayout {

    public interface OnBottomActionListener {
        void onRecordResume();

        /** zoom is a percentage, 0 to 100, of the camera's maximum zoom. */
        void onZoomChanged(float zoom);

        void onZoomEnd();

        void onPhotoMode();

        void onCaptureClick();

        void onGalleryClick();

        void onRecordPause();

        void onVideoMode();

        void onTakePicture();
    }

    private final SeekBar zoomBar;
    private final ImageView thumbnail;
    private final TextView pauseButton;
    private final View shutter;
    private final TextView snapshotButton;
    private final TextView modeButton;
    private final GradientDrawable shutterShape = new GradientDrawable();
    private OnBottomActionListener listener;
    private boolean photoMode = true;
    private boolean running;
    private boolean pauseSupported;
    private boolean snapshotSupported;

    public BottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        zoomBar = new SeekBar(context);
        zoomBar.setMax(100);
        addView(zoomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int size = DensityUtils.dpToPx(context, 48);
        int margin = DensityUtils.dpToPx(context, 12);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        pauseButton = button(context);
        shutter = new View(context);
        shutterShape.setShape(GradientDrawable.OVAL);
        shutter.setBackground(shutterShape);
        snapshotButton = button(context);
        snapshotButton.setText(R.string.bottom_snapshot);
        modeButton = button(context);
        View[] views = {thumbnail, pauseButton, shutter, snapshotButton, modeButton};
        for (View view : views) {
            // The shutter is half again as large as the other views: 48dp gives 72dp, so at
            // density 3 it is 216px against 144px.
            int side = view == shutter ? size * 3 / 2 : size;
            // Text buttons take the width their label needs and only the row height; the thumbnail
            // and shutter are fixed squares.
            LayoutParams params = new LayoutParams(view instanceof TextView ? LayoutParams.WRAP_CONTENT : side, side);
            params.setMargins(margin, margin, margin, margin);
            row.addView(view, params);
        }

        zoomBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are forwarded, so progress set from code is never
                // reported as a zoom change; the progress goes out as the 0 to 100 percentage.
                if (fromUser && listener != null) {
                    listener.onZoomChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sent each time a drag ends, whatever the final value.
                if (listener != null) {
                    listener.onZoomEnd();
                }
            }
        });
        thumbnail.setOnClickListener(v -> {
            if (listener != null) listener.onGalleryClick();
        });
        shutter.setOnClickListener(v -> {
            if (listener != null) listener.onCaptureClick();
        });
        snapshotButton.setOnClickListener(v -> {
            if (listener != null) listener.onTakePicture();
        });
        pauseButton.setOnClickListener(v -> {
            if (listener == null) return;
            // running holds what the last updateRecordState reported: while recording the button
            // pauses, and while paused it resumes.
            if (running) listener.onRecordPause();
            else listener.onRecordResume();
        });
        modeButton.setOnClickListener(v -> {
            if (listener == null) return;
            // The switch only asks for the other mode; the shown mode changes when the owner calls
            // updateCaptureState.
            if (photoMode) listener.onVideoMode();
            else listener.onPhotoMode();
        });
        // The bar starts in photo mode with no pause or snapshot support, not recording, and with
        // the switch visible. The capture state goes first because updateRecordState reads its
        // support flags.
        updateCaptureState(true, false, false);
        updateRecordState(true, false, true);
    }

    private static TextView button(Context context) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.WHITE);
        return button;
    }

    public void setListener(OnBottomActionListener listener) {
        this.listener = listener;
    }

    /**
     * photo selects the shutter's mode; in video mode the pause and snapshot buttons show while
     * recording if the camera supports them.
     */
    public void updateCaptureState(boolean photo, boolean pauseSupported, boolean snapshotSupported) {
        this.photoMode = photo;
        this.pauseSupported = pauseSupported;
        this.snapshotSupported = snapshotSupported;
        // The visibility of the pause and snapshot buttons is not changed here; new support flags
        // take effect at the next updateRecordState call.
        shutterShape.setColor(photo ? Color.WHITE : Color.RED);
        modeButton.setText(photo ? R.string.bottom_video : R.string.bottom_photo);
    }

    /**
     * stopped: no recording (the thumbnail shows); running: recording and not paused (the
     * pause button offers pause, else resume); switchable: the photo/video switch shows.
     */
    public void updateRecordState(boolean stopped, boolean running, boolean switchable) {
        this.running = running;
        // INVISIBLE rather than GONE keeps the thumbnail's slot, so the centred row does not shift
        // while recording.
        thumbnail.setVisibility(stopped ? VISIBLE : INVISIBLE);
        modeButton.setVisibility(switchable ? VISIBLE : GONE);
        // Both extra buttons need a recording in progress, paused or not, and camera support. When
        // GONE they give up their space in the row.
        pauseButton.setVisibility(!stopped && pauseSupported ? VISIBLE : GONE);
        pauseButton.setText(running ? R.string.bottom_pause : R.string.bottom_resume);
        snapshotButton.setVisibility(!stopped && snapshotSupported ? VISIBLE : GONE);
    }

    public void setThumbnailVisible(boolean visible) {
        thumbnail.setVisibility(visible ? VISIBLE : INVISIBLE);
    }

    /** Shows the placeholder alone when there is no fragment or path to load from. */
    public void showThumbnail(Fragment fragment, String path, int placeholder) {
        // If either value is missing, the placeholder resource is set directly. Otherwise Glide
        // shows the placeholder until the file loads and ties the load to the fragment.
        if (fragment == null || path == null) {
            thumbnail.setImageResource(placeholder);
        } else {
            Glide.with(fragment).load(path).placeholder(placeholder).into(thumbnail);
        }
    }
}
