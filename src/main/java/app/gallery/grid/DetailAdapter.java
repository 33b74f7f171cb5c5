/*
 * Shows a full-screen list of photos and videos from a paged list, using a zoomable photo holder
 * or a video holder according to item type. One Glide template, fit-centered and sized to the
 * screen, serves both binding and the ListPreloader callbacks. Layout changes of the bottom bar
 * and of other watched views become margin shifts that are pushed into every video holder recorded
 * in videoHolders, so the play label and mute button move with the bars. A volume receiver,
 * registered in the constructor and removed by unregisterVolumeReceiver, updates the mute state of
 * the holder that trackVideoHolder last marked active.
 */
package app.gallery.grid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;
import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.load.engine.GlideException;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.CompatVideoView;

import app.gallery.media.core.R;
import app.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailAdapter extends PagedListAdapter<MediaItem, RecyclerView.ViewHolder>
        implements ListPreloader.PreloadModelProvider<MediaItem>, ListPreloader.PreloadSizeProvider<MediaItem>, View.OnLayoutChangeListener
{
    private Context context;
    private LayoutInflater inflater;

    private DetailListener listener;

    private com.bumptech.glide.request.RequestOptions thumbOptions;
    private com.bumptech.glide.RequestBuilder<Drawable> thumbRequest;

    private int screenWidth;
    private int screenHeight;
    /**
     * Full physical display height, including system bars, on API 17 and later; otherwise the same
     * as screenHeight. applyInset compares lastBottom against it to tell whether the bottom bar
     * reaches the screen's bottom edge.
     */
    private int fullHeight;

    /**
     * The holder last passed to trackVideoHolder if it was a video holder, or null after a photo
     * holder. Only this holder reacts to volume broadcasts.
     */
    private VideoViewHolder activeVideoHolder;
    /**
     * Video holders that receive inset updates. Entries come from trackVideoHolder and from the
     * first video bind; nothing in this class removes them.
     */
    private ArrayList<VideoViewHolder> videoHolders;
    private VolumeReceiver volumeReceiver;

    /**
     * Bottom edge of the bottom bar from its latest layout pass. It is updated after the shift is
     * applied, so applyInset sees the previous value during onLayoutChange.
     */
    private int lastBottom;
    /**
     * oldBottom minus bottom from the bottom bar's last counted move. It is positive when the
     * bar's bottom edge moved up.
     */
    private int bottomShift;
    /**
     * New height from the last height change of a watched view other than the bottom bar. Each
     * holder adds it to its margins once, as its initial offset.
     */
    private int layoutShift;

    public DetailAdapter(Context context, DiffUtil.ItemCallback<MediaItem> diffCallback) {
        super(diffCallback);
        // The receiver registration and the Glide manager use the application context. The
        // inflater uses the passed context, so that context's theme applies to inflated layouts.
        this.context = context.getApplicationContext();
       	this.inflater = LayoutInflater.from(context);
        // Get screen dimensions for glide request size
        DisplayMetrics screenMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(screenMetrics);

        screenWidth = screenMetrics.widthPixels;
        screenHeight = screenMetrics.heightPixels;

        // Find device's display height for application of bottom margin offset
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point p = new Point();
            wm.getDefaultDisplay().getRealSize(p);
            fullHeight = p.y;
        } else {
            fullHeight = screenHeight;
        }
        // fitCenter with an override of the screen size asks Glide to scale each image to fit
        // within, for example, 1080 by 2160 pixels, whatever the size of the source.
        thumbOptions = com.bumptech.glide.request.RequestOptions.fitCenterTransform()
                .override(screenMetrics.widthPixels, screenMetrics.heightPixels)
                .error(R.drawable.icon_photo6)
                .placeholder(R.drawable.icon_photo2);

        thumbRequest = com.bumptech.glide.Glide.with(this.context).asDrawable().apply(thumbOptions);

        // Setup volume change monitor
        registerVolumeReceiver();

        videoHolders = new ArrayList<>();
    }

    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeReceiver();

        IntentFilter filter = new IntentFilter();
        // This action fires for volume changes on any stream; VolumeReceiver narrows it to the
        // music stream.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");

        context.registerReceiver(volumeReceiver, filter);
    }

    public void unregisterVolumeReceiver() {
        // The registration is on the application context, so it stays active until the owner calls
        // this. Calling it for a receiver that isn't registered throws IllegalArgumentException.
        context.unregisterReceiver(volumeReceiver);
    }

    // Notifies the listener once a new list arrives
    @Override
    public void onCurrentListChanged(PagedList<MediaItem> pagedList) {
        super.onCurrentListChanged(pagedList);
        // A null list doesn't notify the listener.
        if (pagedList != null && listener != null) {
            listener.onListChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for video items, 0 for photos and for positions whose item is null or not loaded.
        // onCreateViewHolder treats 0 as photo and any other value as video.
        MediaItem item = getMediaItem(position);
        if (item instanceof VideoItem) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }

    @Override
    public List<MediaItem> getPreloadItems(int position) {
        MediaItem item = getMediaItem(position);
        if (item == null) {
            return Collections.emptyList();
        } else {
            return Collections.singletonList(item);
        }
    }

    @Override
    public com.bumptech.glide.RequestBuilder<?> getPreloadRequestBuilder(MediaItem item) {
        // Uses the same source order as the holders' bind methods: mini thumbnail path first, then
        // thumbnail path, then the full path.
        String uri = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : (item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath());
        // Builds a new request instead of using thumbRequest, so preloading leaves the shared
        // template untouched.
        com.bumptech.glide.RequestBuilder<Drawable> request = com.bumptech.glide.Glide.with(context).asDrawable()
                .apply(thumbOptions);
        request.load(uri);
        return request;
    }

    @Override
    public int[] getPreloadSize(MediaItem item, int adapterPosition, int perItemPosition) {
        // Matches the override size in thumbOptions, so preloaded images are decoded at the size
        // the display request uses.
        return new int[] { screenWidth, screenHeight };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean isImage = (viewType == 0);
        int layoutId = isImage ? R.layout.cgallery_item_detail_image : R.layout.cgallery_item_detail_video;
        View view = inflater.inflate(layoutId, parent, false);

        return isImage ? new PhotoViewHolder(view) : new VideoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaItem item = getMediaItem(position);
        if (item != null)
            ((MediaViewHolder) holder).bind(item);
    }

    /**
     * Called by the owner with the holder of the item now shown. A video holder becomes active and
     * is added to videoHolders once; a photo holder clears the active one; any other holder
     * changes nothing.
     */
    public void trackVideoHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof MediaViewHolder) {
            MediaViewHolder mediaHolder = (MediaViewHolder) holder;

            if (mediaHolder instanceof VideoViewHolder) {
                activeVideoHolder = (VideoViewHolder) mediaHolder;
                if (! videoHolders.contains(activeVideoHolder))
                    videoHolders.add(activeVideoHolder);
            } else {
                activeVideoHolder = null;
            }
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom)
    {
        // Bottom bar moves shift every tracked video holder's controls. oldBottom 0 is a first
        // layout and is skipped, as is any move while the bar is hidden; for example, oldBottom
        // 2160 and bottom 2034 give a bottomShift of 126. listener must be set before this runs,
        // because it is dereferenced here.
        if (v.getId() == R.id.cgallery_detail_bottom) {
            if (oldBottom != 0 && oldBottom != bottom && ! listener.isBottomBarHidden()) {
                bottomShift = oldBottom - bottom;
                int toBottom = videoHolders.size();
                if (toBottom != 0) {
                    for (int i=0; i<toBottom; i++) {
                        VideoViewHolder dirty = videoHolders.get(i);
                        dirty.applyInset(bottomShift);
                    }
                }
            }
            // Save last dimension, regardless of changing state
            lastBottom = bottom;
        } else {
            // For any other view this listener is attached to, a height change stores the new
            // height as layoutShift; for example, a first layout from 0 to 1920 stores 1920. Each
            // tracked holder that hasn't yet been offset adds it once.
            int startHeight = oldBottom - oldTop;
            int endHeight = bottom - top;

            if (endHeight != startHeight) {
                layoutShift = endHeight;
                // Track initial layout display and ensure a controls margin exists
                if (videoHolders.size() != 0) {
                    for (VideoViewHolder dirty: videoHolders) {
                        dirty.applyInitialInset(layoutShift);
                    }
                }
            }
        }
    }

    public MediaItem getMediaItem(int position) {
        // Out-of-range positions give null instead of throwing. In-range positions can also give
        // null while their page isn't loaded.
        return (position > -1 && position < getItemCount()) ? super.getItem(position) : null;
    }

    private class PhotoViewHolder extends MediaViewHolder {

        final GestureImageView photoView;

        PhotoViewHolder(View itemView) {
            super(itemView);

            photoView = itemView.findViewById(R.id.cgallery_detail_photo);

            // Allows zoom up to 5x with pan, double-tap zoom and restricted rotation. The INSIDE
            // fit method and CENTER gravity place the whole image centered in the view.
            Settings imgSettings = photoView.getController().getSettings();
            imgSettings.setMaxZoom(5f);
            imgSettings.enableGestures();
            imgSettings.setPanEnabled(true);
            imgSettings.setZoomEnabled(true);
            imgSettings.setDoubleTapEnabled(true);
            imgSettings.setRotationEnabled(true);
            imgSettings.setRestrictRotation(true);
            imgSettings.setFillViewport(true);
            imgSettings.setFitMethod(Settings.Fit.INSIDE);
            imgSettings.setGravity(Gravity.CENTER);

            photoView.getController().setOnGesturesListener(new GestureController.OnGestureListener() {
                @Override
                public void onUpOrCancel(MotionEvent event) {
                }

                @Override
                public boolean onDoubleTap(MotionEvent event) {
                    return false;
                }

                // Only a confirmed single tap, one that is not part of a double tap, goes to the
                // listener. A double-tap zoom therefore doesn't also report a tap.
                @Override
                public boolean onSingleTapConfirmed(MotionEvent event) {
                    if (listener != null)
                        listener.onSingleTap();
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    return false;
                }

                @Override
                public void onDown(MotionEvent event) {
                }

                @Override
                public void onLongPress(MotionEvent event) {
                }
            });
        }

        @Override
        public View getMediaView() {
            return photoView;
        }

        @Override
        void bind(final MediaItem item) {
            // Uses the same source order as getPreloadRequestBuilder: mini thumbnail, then
            // thumbnail, then the full path.
            String uri = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : (item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath());
            com.bumptech.glide.RequestBuilder<Drawable> builder = thumbRequest;
            builder.load(uri);
            builder = builder.signature(item.getSignature());
            // onMediaClicked is called when the image either loads or fails to load. Returning
            // false in both callbacks lets Glide still set the drawable or error image on the
            // view.
            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onMediaClicked(item);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onMediaClicked(item);
                    }
                    return false;
                }
            });
            builder.into(photoView);

            // The item id as transition name lets a shared-element transition pair this view with
            // a view carrying the same id.
            ViewCompat.setTransitionName(photoView, String.valueOf(item.getId()));
        }

        @Override
        public void setControlsHidden(boolean hidden) { }
    }

    public class VideoViewHolder extends MediaViewHolder
            implements View.OnClickListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnPreparedListener, CompatVideoView.OnProgressListener, SeekBar.OnSeekBarChangeListener
    {
        /**
         * Set by play() when playback can't start yet; onPrepared clears it and calls play()
         * again.
         */
        private boolean playWhenReady;
        /**
         * Makes applyInitialInset add its value to the margins at most once per holder.
         */
        private boolean marginApplied;

        CompatVideoView videoView;
        ImageView thumbnailView;
        ImageButton playButton;
        TextView positionText;
        TextView durationText;
        AppCompatSeekBar seekBar;
        TextView playLabel;
        ImageView muteButton;

        private MediaItem item;
        /**
         * True while the user drags the seek bar, so onProgress doesn't move the thumb under the
         * finger.
         */
        private boolean seeking;

        VideoViewHolder(View itemView) {
            super(itemView);

            videoView = itemView.findViewById(R.id.cgallery_detail_video);
            thumbnailView = itemView.findViewById(R.id.cgallery_detail_video_thumb);
            playButton = itemView.findViewById(R.id.cgallery_detail_video_indicator);
            RelativeLayout group = itemView.findViewById(R.id.cgallery_detail_video_seek_group);
            positionText = itemView.findViewById(R.id.cgallery_detail_video_process_time);
            durationText = itemView.findViewById(R.id.cgallery_detail_video_end_time);
            seekBar = itemView.findViewById(R.id.cgallery_detail_video_seek_bar);
            playLabel = itemView.findViewById(R.id.cgallery_detail_video_playVideo);
            muteButton = itemView.findViewById(R.id.cgallery_detail_video_mute);

            muteButton.setSelected(false);

            itemView.setOnClickListener(this);
            playButton.setOnClickListener(this);

            videoView.setOnProgressListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnInfoListener(this);

            seekBar.setOnSeekBarChangeListener(this);

            playLabel.setOnClickListener(this);
            muteButton.setOnClickListener(this);

            // Prepare layout insets for UI handling of nav bar items
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On API 23 and later, the bottom system window inset, for example a 126 px
                // navigation bar, is added once to both control margins after the first layout
                // pass that has insets.
                itemView.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // View margins are applied as needed, and listener is no longer needed
                                WindowInsets insets = itemView.getRootWindowInsets();
                                if (insets != null) {
                                    // The listener is removed before the layout params change, so
                                    // the relayout those changes cause can't add the inset a
                                    // second time.
                                    itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                                    ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playLabel.getLayoutParams();
                                    params.bottomMargin += insets.getSystemWindowInsetBottom();
                                    playLabel.setLayoutParams(params);

                                    params = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                                    params.bottomMargin += insets.getSystemWindowInsetBottom();
                                    muteButton.setLayoutParams(params);
                                }
                            }
                        }
                );
            }
        }

        @Override
        public View getMediaView() {
            // The thumbnail, not the video surface, carries the transition name set in bind.
            return thumbnailView;
        }

        public void play() {
            // Starts right away when prepared, otherwise playback waits for onPrepared
            if (! videoView.isPlaying() && videoView.isPrepared()) {
                videoView.start();
                playButton.setSelected(true);

                // At position 0 the thumbnail stays and mute stays disabled; onInfo reveals them
                // when rendering actually starts.
                if (videoView.getCurrentPosition() != 0) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                    muteButton.setEnabled(true);
                }
            } else {
                playWhenReady = true;
            }
        }

        /**
         * Pauses without seeking, so the position is kept. It also shows the thumbnail, resets
         * mute to unselected and disabled, and clears playWhenReady so a start that play()
         * deferred is dropped.
         */
        public void stop() {
            playWhenReady = false;
            thumbnailView.setVisibility(View.VISIBLE);
            muteButton.setEnabled(false);
            muteButton.setSelected(false);
            if (videoView.isPlaying()) {
                playButton.setSelected(false);
                videoView.pause();
            }
        }

        @Override
        public void onProgress(int progress, long duration, long elapsedRealtime) {
            if (! seeking) {
                seekBar.setProgress(progress);
                positionText.setText(TimeFormatUtils.formatDuration(elapsedRealtime));
            }
        }

        @Override
        void bind(final MediaItem item) {
            // The first video holder bound is recorded before any trackVideoHolder call, so layout
            // shifts reach it at once.
            if (videoHolders.isEmpty()) {
                videoHolders.add(this);
            }

            this.item = item;
            String uri = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : (item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath());
            videoView.setVideoPath(uri);

            com.bumptech.glide.RequestBuilder<Drawable> builder = thumbRequest;
            builder.load(uri);
            builder = builder.signature(item.getSignature());
            builder.listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, com.bumptech.glide.request.target.Target<Drawable> target, com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onMediaClicked(item);
                    }
                    return false;
                }

                @Override
                public boolean onLoadFailed(GlideException e, Object model, com.bumptech.glide.request.target.Target<Drawable> target, boolean isFirstResource) {
                    if (listener != null) {
                        listener.onMediaClicked(item);
                    }
                    return false;
                }
            });
            builder.into(thumbnailView);

            ViewCompat.setTransitionName(thumbnailView, String.valueOf(item.getId()));

            // Mute control stays disabled until playback starts
            muteButton.setEnabled(false);

            // Update bottom controls
            if (listener != null) {
                // Controls follow the bottom bar's current state, so a recycled holder doesn't
                // show controls while the bar is hidden.
                muteButton.setVisibility(listener.isBottomBarHidden() ? View.INVISIBLE : View.VISIBLE);
                playLabel.setVisibility(listener.isBottomBarHidden() ? View.INVISIBLE : View.VISIBLE);
            }

            // Apply any saved controls insets to margins
            applyInitialInset(layoutShift);
            applyInset(bottomShift);
        }

        @Override
        public void setControlsHidden(boolean hidden) {
            muteButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            playLabel.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * Adds insetValue to both control bottom margins on the first non-zero call only. A call
         * with zero doesn't use up the one-time offset.
         */
        public void applyInitialInset(int insetValue) {
            if (insetValue != 0 && ! marginApplied) {

                marginApplied = true;

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playLabel.getLayoutParams();
                params.bottomMargin += insetValue;
                playLabel.setLayoutParams(params);

                params = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                params.bottomMargin += insetValue;
                muteButton.setLayoutParams(params);
            }
        }

        /**
         * Adds insetValue to both margins unless the shift is skipped. For example, with
         * fullHeight 2160: a shift of -126 when lastBottom is 2160 adds nothing; 126 when
         * lastBottom is 2034 adds nothing; 126 when lastBottom is 2160 adds 126; -126 when
         * lastBottom is 2034 subtracts 126.
         */
        public void applyInset(int insetValue) {
            if (insetValue != 0) {

                // No shift when shrinking at full display height or growing below it
                int margin = 0;
                if ( ! (((insetValue < 0) && (lastBottom == fullHeight))
                        || ((insetValue > 0) && (lastBottom < fullHeight)))) {
                    margin = insetValue;
                }

                ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) playLabel.getLayoutParams();
                params.bottomMargin += margin;
                playLabel.setLayoutParams(params);

                params = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                params.bottomMargin += margin;
                muteButton.setLayoutParams(params);
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // playButton's selected state records whether this toggle last started playback.
            if (id == R.id.cgallery_detail_video_indicator) {
                if (playButton.isSelected()) {
                    playButton.setSelected(false);
                    videoView.pause();
                    thumbnailView.setVisibility(View.VISIBLE);
                } else {
                    playButton.setSelected(true);
                    videoView.start();

                    // Keep the thumbnail while playback is still at the start
                    if (videoView.getCurrentPosition() != 0)
                        thumbnailView.setVisibility(View.INVISIBLE);
                }
            } else if (id == R.id.cgallery_detail_video_playVideo) {
                if (listener != null) {
                    if (videoView.isPlaying())
                        videoView.pause();

                    // Pauses inline playback before the item's uri is handed to the listener.
                    listener.onVideoUriRequested(item.getUri());
                }
            } else if (id == R.id.cgallery_detail_video_mute) {
                if (listener != null) {
                    // Selected means sound on. A selected button becomes unselected and reports
                    // isMuted true, and the reverse; the value sent is the state before the
                    // toggle.
                    boolean mute = muteButton.isSelected();

                    muteButton.setSelected(! mute);
                    listener.onMuteToggled(mute);
                }
            } else {
                // Taps elsewhere on the item report a single tap, then read back the bar's hidden
                // state so these controls match it.
                if (listener != null) {
                    listener.onSingleTap();
                    setControlsHidden(listener.isBottomBarHidden());
                }
            }
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            // Returns to the idle state: seek bar at 0, play button unselected and thumbnail
            // shown.
            seekBar.setProgress(0);
            playButton.setSelected(false);
            thumbnailView.setVisibility(View.VISIBLE);
            positionText.setText(TimeFormatUtils.formatDuration(-1));
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            // Video rendering has started, so the hidden elements can be revealed
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {

                muteButton.setEnabled(true);
                thumbnailView.setVisibility(View.INVISIBLE);

                return true;
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            // MediaPlayer reports duration in milliseconds.
            int duration = mp.getDuration();
            durationText.setText(TimeFormatUtils.formatDuration(duration));

            // Start playback that was requested before the player was prepared
            if (playWhenReady) {
                playWhenReady = false;
                play();
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Treats progress as thousandths of the duration; for example, 250 on a 60000 ms
                // video seeks to 15000 ms. The long cast keeps duration times progress from
                // overflowing int: 2400000 ms times 1000 would exceed it. Programmatic setProgress
                // calls arrive with fromUser false, so they never seek.
                long skipTime = (long) videoView.getDuration() * progress / 1000L;
                videoView.seekTo((int) skipTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seeking = false;
        }
    }

    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ((intent.getAction() == "android.media.VOLUME_CHANGED_ACTION")
                    && (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1) == AudioManager.STREAM_MUSIC)) {

                Context appContext = DetailAdapter.this.context.getApplicationContext();
                if (appContext != null) {
                    AudioManager manager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
                    if (manager != null) {
                        // The following should reset a muted mediaplayer when conditions are met
                        /* Only the currently active video player is updated.
                         */
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // On API 23 and later, the active holder is updated only if the music
                            // stream isn't muted and its video is playing. The button turns
                            // selected (sound on), and the listener gets isMuted false.
                            if (activeVideoHolder != null) {
                                if ((! manager.isStreamMute(AudioManager.STREAM_MUSIC))
                                        && (activeVideoHolder.videoView.isPlaying()) ) {
                                    activeVideoHolder.muteButton.setSelected(true);
                                    if (listener != null) {
                                        listener.onMuteToggled(false);
                                    }
                                }
                            }
                        } else {
                            // Below API 23, a music volume above 0 is the only test, and playback
                            // state isn't checked.
                            if ((manager.getStreamVolume(AudioManager.STREAM_MUSIC) > 0)
                                    && (activeVideoHolder != null))
                            {
                                activeVideoHolder.muteButton.setSelected(true);
                                if (listener != null) {
                                    listener.onMuteToggled(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * isBottomBarHidden is queried during binding, layout changes and taps, not only notified. The
     * other methods carry events out to the host.
     */
    public interface DetailListener {

        void onListChanged();

        void onSingleTap();

        boolean isBottomBarHidden();

        void onVideoUriRequested(Uri uri);

        /**
         * isMuted is the mute button's selected state before the toggle; true means the button has
         * just been unselected.
         */
        void onMuteToggled(boolean isMuted);

        /**
         * Called when an item's image load finishes or fails, not on a user click.
         */
        void onMediaClicked(MediaItem item);
    }
}
