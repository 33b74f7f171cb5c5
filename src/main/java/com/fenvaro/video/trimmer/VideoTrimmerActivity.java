/*
 * Plays a video, lets the user choose a start and an end in milliseconds with two seek bars, and
 * on save copies that range into a new MP4 on a background thread. The handles get their range
 * only once the VideoView knows the duration. save reads the handles, rejects an empty range and
 * passes microsecond bounds to trim, which drives a MediaExtractor and a MediaMuxer together. Back
 * on the UI thread, a written file goes to the media scanner and a failure shows a toast; the
 * screen closes either way.
 */
package com.fenvaro.video.trimmer;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.filter.hdcamera.prok.R;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import app.util.TimeFormatUtils;

/**
 * The trimmer screen. It plays the video in the intent's data (a file Uri), lets the user move a
 * start and an end handle over its length, and copies the samples between them, unchanged, into
 * a new MP4 beside the original, which the media scanner then adds to MediaStore.
 */
public class VideoTrimmerActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Read with a default of true, so an intent without it allows saving.
     */
    static final String EXTRA_EDITABLE = "editable";

    private VideoView video;
    private SeekBar start;
    private SeekBar end;
    private TextView range;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_trimmer_activity);
        video = findViewById(R.id.trimmer_video);
        start = findViewById(R.id.trimmer_start);
        end = findViewById(R.id.trimmer_end);
        range = findViewById(R.id.trimmer_range);
        start.setOnSeekBarChangeListener(this);
        end.setOnSeekBarChangeListener(this);
        // The handles span the whole video once its length is known.
        video.setOnPreparedListener(player -> {
            // Until the video is prepared the seek bars keep their default maximum.
            start.setMax(video.getDuration());
            end.setMax(video.getDuration());
            // The end handle starts at the full length, so the first range is the whole video.
            end.setProgress(video.getDuration());
        });
        video.setVideoURI(getIntent().getData());
        View save = findViewById(R.id.trimmer_save);
        // When the extra is false the save button is disabled and nothing can be written.
        save.setEnabled(getIntent().getBooleanExtra(EXTRA_EDITABLE, true));
        save.setOnClickListener(this::save);
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Only drags seek the preview; the setProgress calls in the prepared listener also land
        // here with fromUser false, so they update the label without seeking.
        if (fromUser) {
            video.seekTo(progress);
        }
        // Redrawn on every change of either handle, so the label always shows both positions.
        range.setText(getString(R.string.trimmer_range,
                TimeFormatUtils.formatDuration(start.getProgress()), TimeFormatUtils.formatDuration(end.getProgress())));
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
    }

    private void save(View button) {
        // Progress is in milliseconds; multiplying by 1000L widens to long first, e.g. 90500 ms
        // becomes 90500000 µs.
        long startUs = start.getProgress() * 1000L;
        long endUs = end.getProgress() * 1000L;
        // The handles are not held in order, so the end can sit at or before the start; such a
        // range is refused.
        if (endUs <= startUs) {
            Toast.makeText(this, R.string.trimmer_empty_range, Toast.LENGTH_SHORT).show();
            return;
        }
        // Disabled so that a second tap cannot start another thread; it is not enabled again,
        // because the screen finishes when the thread ends.
        button.setEnabled(false);
        // The output goes into the source's folder, named from the current time in milliseconds;
        // getPath needs the intent's data to be a file Uri.
        File out = new File(new File(getIntent().getData().getPath()).getParent(), "TRIM_" + System.currentTimeMillis() + ".mp4");
        // trim runs off the main thread, and its result is posted back with runOnUiThread.
        new Thread(() -> {
            boolean written = trim(startUs, endUs, out);
            runOnUiThread(() -> {
                if (written) {
                    // The scanner adds the new file to MediaStore as video/mp4.
                    MediaScannerConnection.scanFile(this, new String[]{out.getPath()}, new String[]{"video/mp4"}, null);
                } else {
                    Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
                }
                finish();
            });
        }).start();
    }

    /**
     * Copies every track's samples from the sync sample at or before startUs up to endUs, with
     * their own timestamps. A failed copy leaves no file behind.
     */
    private boolean trim(long startUs, long endUs, File out) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(this, getIntent().getData(), null);
            muxer = new MediaMuxer(out.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to the muxer's index for the same track.
            int[] tracks = new int[extractor.getTrackCount()];
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // The orientation hint must be set before muxer.start; a track that carries a
                // rotation passes it to the output.
                if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                    muxer.setOrientationHint(format.getInteger(MediaFormat.KEY_ROTATION));
                }
                // Every track, audio included, is added and selected, so samples arrive
                // interleaved in the extractor's order.
                tracks[i] = muxer.addTrack(format);
                extractor.selectTrack(i);
            }
            muxer.start();
            // The seek lands on the sync sample at or before startUs so the output opens on a
            // keyframe; e.g. with keyframes at 8 s and 12 s, a 10 s start copies from 8 s.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // One 4 MiB buffer (4 << 20 bytes) is reused for every sample.
            ByteBuffer buffer = ByteBuffer.allocate(4 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // readSampleData returns a negative size at the end of the stream; otherwise the loop
            // stops at the first sample, from any track, whose time reaches endUs.
            while ((info.size = extractor.readSampleData(buffer, 0)) >= 0 && extractor.getSampleTime() < endUs) {
                // Original timestamps are kept, so the output starts at the keyframe's time, not
                // at zero.
                info.presentationTimeUs = extractor.getSampleTime();
                info.flags = extractor.getSampleFlags();
                muxer.writeSampleData(tracks[extractor.getSampleTrackIndex()], buffer, info);
                extractor.advance();
            }
            // stop finishes the file, and true is returned only after it succeeds.
            muxer.stop();
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e("VideoTrimmer", "Failed to trim " + getIntent().getData(), e);
            out.delete();
            return false;
        } finally {
            // Both are released on success and on failure; the muxer only if it was created.
            extractor.release();
            if (muxer != null) {
                muxer.release();
            }
        }
    }
}
