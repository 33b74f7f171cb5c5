/*
 * Checks that the trimmer copies only the chosen time range into a new file and reports that file
 * to the media scanner. A 100-byte source holds ten 10-byte samples, each filled with its own
 * second number. The trimmer is started as the video list starts it, and the player is prepared by
 * hand. An empty range must raise a toast and keep the activity open. Then seconds 3 to 6 are
 * saved, and the output must equal bytes 30 to 59.
 */
package com.fenvaro.video.trimmer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.filter.hdcamera.prok.PlainActivity;
import com.filter.hdcamera.prok.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * Robolectric has no MP4 demuxer: the extractor below reads the handed file as one track of
 * 10-byte samples, one a second, each a sync sample. Robolectric's own MediaMuxer shadow writes
 * the samples it gets to the output file as they are.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoTrimmerTest.SecondsExtractor.class)
public class VideoTrimmerTest {

    @Implements(MediaExtractor.class)
    public static class SecondsExtractor {
        /**
         * seekTo and advance move the current sample index, and readSampleData and getSampleTime
         * read from it.
         */
        private byte[] file;
        private int sample;

        @Implementation
        protected void setDataSource(Context context, Uri uri, Map<String, String> headers) throws java.io.IOException {
            file = Files.readAllBytes(new File(uri.getPath()).toPath());
        }

        @Implementation
        protected int getTrackCount() {
            return 1;
        }

        @Implementation
        protected MediaFormat getTrackFormat(int index) {
            return MediaFormat.createVideoFormat("video/avc", 16, 16);
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // Microseconds are truncated to whole seconds: 3,000,000 µs gives sample 3.
            sample = (int) (timeUs / 1_000_000);
        }

        @Implementation
        protected int readSampleData(ByteBuffer buffer, int offset) {
            // A 100-byte file has samples 0 to 9; sample 10 starts at byte 100 and signals the end
            // with -1.
            if (sample * 10 >= file.length) {
                return -1;
            }
            // This is an absolute put at the given offset, so the buffer's position does not move.
            buffer.put(offset, file, sample * 10, 10);
            return 10;
        }

        @Implementation
        protected long getSampleTime() {
            return sample * 1_000_000L;
        }

        @Implementation
        protected int getSampleFlags() {
            return MediaExtractor.SAMPLE_FLAG_SYNC;
        }

        @Implementation
        protected boolean advance() {
            sample++;
            // This always returns true; the end of data is signalled only by the -1 from
            // readSampleData.
            return true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void chosenRangeIsWrittenToANewShorterFileThatTheScannerAdds() throws Exception {
        byte[] video = new byte[100];
        for (int i = 0; i < video.length; i++) {
            // Each byte holds its second: bytes 0 to 9 are 0, and bytes 30 to 39 are 3.
            video[i] = (byte) (i / 10);
        }
        File source = folder.newFile("VID_1.mp4");
        Files.write(source.toPath(), video);

        // Started as the video list's cut action starts it.
        PlainActivity list = Robolectric.buildActivity(PlainActivity.class).setup().get();
        // The started intent is captured by the activity shadow and reused to build the trimmer.
        new VideoTrimmer.Builder(list, source.getPath()).build().start(65281);
        VideoTrimmerActivity trimmer = Robolectric.buildActivity(VideoTrimmerActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
        VideoView player = trimmer.findViewById(R.id.trimmer_video);
        // The 10,000 ms duration matches the ten one-second samples. onPrepared is fired by hand
        // because no real player runs.
        shadowOf(player).setDuration(10_000);
        shadowOf(player).getOnPreparedListener().onPrepared(null);

        // The start handle dragged to the end: nothing to save.
        ((SeekBar) trimmer.findViewById(R.id.trimmer_start)).setProgress(10_000);
        trimmer.findViewById(R.id.trimmer_save).performClick();
        assertEquals(trimmer.getString(R.string.trimmer_empty_range), ShadowToast.getTextOfLatestToast());
        // After the toast the activity stays open.
        assertFalse(trimmer.isFinishing());

        ((SeekBar) trimmer.findViewById(R.id.trimmer_start)).setProgress(3_000);
        ((SeekBar) trimmer.findViewById(R.id.trimmer_end)).setProgress(6_000);
        // The range 3,000 to 6,000 ms covers samples 3, 4 and 5, which are bytes 30 to 59. The
        // loop polls for up to 500 × 10 ms until the trimmer finishes.
        trimmer.findViewById(R.id.trimmer_save).performClick();
        for (int i = 0; i < 500 && !trimmer.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // The output lands beside the source in the temporary folder, so every file except the
        // source counts as made.
        File[] made = folder.getRoot().listFiles((dir, name) -> !name.equals("VID_1.mp4"));
        assertEquals(1, made.length);
        assertArrayEquals(Arrays.copyOfRange(video, 30, 60), Files.readAllBytes(made[0].toPath()));
        // getSavedPaths lists every path handed to the scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(made[0].getPath()));
    }
}
