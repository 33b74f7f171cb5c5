package com.fenvaro.video.trimmer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Starts the trimmer screen, {@link VideoTrimmerActivity}, for a video. The video goes in the
 * intent's data as a file Uri: {@code Builder(Context, String)} puts it there; an intent from
 * {@link Builder#buildIntent()} without a path gets it from whoever starts it (the gallery).
 */
public class VideoTrimmer {

    private final Context context;
    private final Intent intent;

    private VideoTrimmer(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    /** The context given to the builder must be an activity; it receives the result. */
    public void start(int requestCode) {
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static class Builder {
        private final Context context;
        private final Intent intent;

        public Builder(Context context) {
            this.context = context;
            intent = new Intent(context, VideoTrimmerActivity.class);
        }

        public Builder(Context context, String path) {
            this(context);
            intent.setData(Uri.fromFile(new File(path)));
        }

        /** Whether the user may choose a range and save it; true unless set otherwise. */
        public Builder setEditable(boolean editable) {
            intent.putExtra(VideoTrimmerActivity.EXTRA_EDITABLE, editable);
            return this;
        }

        public Intent buildIntent() {
            return intent;
        }

        public VideoTrimmer build() {
            return new VideoTrimmer(context, intent);
        }
    }
}
