/*
 * Feeds a full-screen pager that shows one MediaItem per page: a zoomable photo page for ordinary
 * items and a playback page for each VideoItem. The item list lives in an AsyncListDiffer fed by
 * submitList. Every page load and Glide preload request uses one request configuration sized to
 * the screen, and loads the mini thumbnail path when present, else the thumbnail path, else the
 * item path. Video pages are collected in holders, and onLayoutChange, once registered on host
 * views, shifts their play and mute buttons when the bottom bar or another watched view changes. A
 * volume broadcast receiver is registered at construction, stays registered until
 * unregisterVolumeReceiver is called, and updates the mute button of the video page last passed to
 * onHolderAttached.
 */
package app.gallery.grid;

import androidx.core.view.ViewCompat;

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

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.AsyncListDiffer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.ListPreloader;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;
import com.fenvaro.lib.cgallery.widget.CompatVideoView;

import app.gallery.R;
import app.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Adapter for the detail view showing photos and videos one per page.
 */
public class MediaDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements ListPreloader.PreloadModelProvider<MediaItem>,
        ListPreloader.PreloadSizeProvider<MediaItem>,
        View.OnLayoutChangeListener {

    /**
     * Callbacks to the hosting screen; isControlsHidden is read when a video page is bound or
     * tapped so that its play and mute buttons match the host's own controls.
     */
    public interface DetailListener {
        void onUriSelected(Uri uri);

        /**
         * Called when the media of an item has loaded or failed to load
         */
        void onItemSelected(MediaItem item);

        /**
         * Handle OnTap
         */
        void onSingleTap();

        /**
         * Handle Mute
         */
        void onMuteChanged(boolean isMute);

        /**
         * @return true when the detail controls are hidden
         */
        boolean isControlsHidden();
    }

    /**
     * Set through setListener; every callback made from a page holder checks it for null first, so
     * pages bound before it is set skip those calls.
     */
    private DetailListener listener;
    private LayoutInflater inflater;

    /**
     * Holds the current list; getItemCount, getItem and therefore every bind read from it, and
     * diff results are dispatched to this adapter.
     */
    private AsyncListDiffer<MediaItem> itemDiffer;

    /**
     * Fit-center inside a screen-sized box with placeholder and error drawables, shared by the
     * page builder below and by each preload request.
     */
    private RequestOptions requestOptions;
    private RequestBuilder<Drawable> requestBuilder;

    /**
     * The application context is used for Glide and for the receiver, so neither holds on to the
     * context passed to the constructor.
     */
    private Context appContext;

    // region Screen Size
    private int screenWidth;
    private int screenHeight;
    /**
     * Full display height including system decorations; applyBottomMargin compares bottomPosition
     * with it to tell whether the bottom bar reaches the physical screen edge.
     */
    private int realHeight;
    // endregion

    private int bottomPosition;

    /**
     * lastOffset is the latest shift of the bottom bar's bottom edge (old minus new) and
     * bottomOffset the latest height of the other watched view; bind reapplies both to pages
     * created later, and bottomPosition above keeps the bar's last bottom edge.
     */
    private int lastOffset;
    private int bottomOffset;

    /**
     * Screen sizes are read only here, so later display changes do not reach the request size, the
     * preload size or the margin checks.
     */
    public MediaDetailAdapter(Context context, DiffUtil.ItemCallback<MediaItem> diff) {
        super();
        appContext = context.getApplicationContext();

        inflater = LayoutInflater.from(context);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics display = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(display);
        screenWidth = display.widthPixels;
        screenHeight = display.heightPixels;
        // getRealSize needs API 17; on older devices the usable height stands in, so the edge
        // checks in applyBottomMargin compare against that instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Point point = new Point();
            wm.getDefaultDisplay().getRealSize(point);
            realHeight = point.y;
        } else {
            realHeight = screenHeight;
        }

        requestOptions =
                RequestOptions.fitCenterTransform()
                        .override(display.widthPixels, display.heightPixels)
                        .error(R.drawable.icon_photo6)
                        .placeholder(R.drawable.icon_photo2);

        requestBuilder = Glide
                .with(appContext)
                .asDrawable()
                .apply(requestOptions);

        itemDiffer = new AsyncListDiffer<>(this, diff);

        // Registered on the application context, so it keeps receiving until
        // unregisterVolumeReceiver is called.
        registerVolumeReceiver();

        holders = new ArrayList<>();
    }

    private void registerVolumeReceiver() {
        volumeReceiver = new VolumeReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");
        appContext.registerReceiver(volumeReceiver, filter);
    }

    /**
     * Picks the path in the same order as the holders and applies the same options, so the preload
     * asks for the same size as the page request.
     */
    @Override
    public RequestBuilder<?> getPreloadRequestBuilder(MediaItem item) {
        String url =
                item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath();

        return Glide
                .with(appContext)
                .asDrawable()
                .apply(requestOptions)
                .load(url);
    }

    public void setListener(@NonNull DetailListener listener) {
        this.listener = listener;
    }

    /**
     * The callback runs once the new list is committed, which is when getItem and getItemCount
     * start returning the new items.
     */
    public void submitList(List<MediaItem> items, Runnable commitCallback) {
        itemDiffer.submitList(items, commitCallback);
    }

    /**
     * Matches the override size in requestOptions.
     */
    @Override
    public int[] getPreloadSize(MediaItem item, int adapterPosition, int perItemPosition) {
        return new int[] { screenWidth, screenHeight };
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a photo page and any other type a video page; getItemViewType only yields
        // 0 or 1.
        int layoutId =
                viewType == 0 ? R.layout.cgallery_item_detail_image : R.layout.cgallery_item_detail_video;
        View view = inflater.inflate(layoutId, parent, false);
        return viewType == 0 ? new PhotoHolder(view) : new MediaDetailAdapter.VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MediaItem item = getItem(position);
        // getItem returns null for positions outside the current list, and such a bind leaves the
        // recycled page as it was.
        if (item != null) {
            ((MediaViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        return itemDiffer.getCurrentList().size();
    }

    /**
     * Preloads the single item at the position, or nothing when the position is out of range.
     */
    @NonNull
    @Override
    public List<MediaItem> getPreloadItems(int position) {
        MediaItem item = getItem(position);
        return item == null ? Collections.emptyList() : Collections.singletonList(item);
    }

    /**
     * Records the page the volume receiver acts on: a video page becomes currentHolder and joins
     * holders once, while a photo page clears currentHolder so volume changes touch no video.
     */
    public void onHolderAttached(RecyclerView.ViewHolder holder) {
        if (holder instanceof MediaViewHolder) {
            final MediaViewHolder mediaHolder = (MediaViewHolder) holder;
            if (mediaHolder instanceof VideoHolder) {
                currentHolder = (VideoHolder) mediaHolder;
                if (!holders.contains(currentHolder)) {
                    holders.add(currentHolder);
                }
            } else {
                currentHolder = null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        MediaItem item = getItem(position);
        return item instanceof VideoItem ? 1 : 0;
    }

    /**
     * Pairs with the registration in the constructor; Context.unregisterReceiver throws
     * IllegalArgumentException if the receiver is no longer registered, so a second call fails.
     */
    public void unregisterVolumeReceiver() {
        appContext.unregisterReceiver(volumeReceiver);
    }

    /**
     * Bounds-checked lookup into the differ's current list that returns null instead of throwing
     * for -1 or positions past the end.
     */
    public MediaItem getItem(int position) {
        List<MediaItem> list = itemDiffer.getCurrentList();
        if (position > -1 && position < list.size()) {
            return list.get(position);
        }
        return null;
    }

    /**
     * Video pages that get layout-driven margin changes; filled by onHolderAttached and by bind,
     * and entries are only ever added, so recycled pages keep receiving updates.
     */
    private ArrayList<VideoHolder> holders;

    /**
     * Handles two kinds of watched views: the bottom bar with id cgallery_detail_bottom, whose
     * bottom-edge moves shift the buttons, and any other view, whose height becomes the bottom
     * offset.
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (v.getId() == R.id.cgallery_detail_bottom) {
            // Skips the first layout (oldBottom 0), unchanged layouts and moves while the controls
            // are hidden. Example: the bar's bottom goes from 2340 to 2214, so lastOffset is 126
            // and each video page may raise its buttons by 126 px, subject to the edge check in
            // applyBottomMargin.
            if (oldBottom != 0 && oldBottom != bottom && !listener.isControlsHidden()) {
                lastOffset = oldBottom - bottom;
                int size = holders.size();

                if (holders.size() != 0) {
                    for (int i = 0; i < size; i++) {
                        holders.get(i).applyBottomMargin(lastOffset);
                    }
                }
            }
            // Stored after the loop, so applyBottomMargin above sees the previous bottom edge,
            // while a later bind sees this one.
            bottomPosition = bottom;
        } else {
            // For any other view only a change in height counts; the new height goes to every
            // video page, and each page applies it at most once (see setBottomOffset).
            int height = bottom - top;
            int oldHeight = oldBottom - oldTop;
            if (height != oldHeight) {
                bottomOffset = height;
                if (holders.size() != 0) {
                    for (VideoHolder searchHolder : holders) {
                        searchHolder.setBottomOffset(bottomOffset);
                    }
                }
            }
        }
    }

    /**
     * Video page: a thumbnail image covers the CompatVideoView until rendering starts, and a seek
     * bar and time labels follow playback. Play and mute buttons sit above the bottom insets.
     * Playback state lives in the views: playToggleButton selected means playing and muteButton
     * selected means sound on.
     */
    public class VideoHolder extends MediaViewHolder
            implements View.OnClickListener,
            MediaPlayer.OnPreparedListener,
            MediaPlayer.OnInfoListener,
            MediaPlayer.OnCompletionListener,
            SeekBar.OnSeekBarChangeListener,
            CompatVideoView.OnProgressListener {

        CompatVideoView videoView;
        ImageView thumbnailView;
        ImageButton playToggleButton;
        AppCompatSeekBar seekBar;
        TextView processTimeView;
        TextView endTimeView;
        TextView playVideoButton;
        ImageView muteButton;

        /**
         * True while the user drags the seek bar; onProgress then stops updating the bar and the
         * elapsed time so the drag is not overwritten.
         */
        private boolean isSeeking;

        /**
         * Item last bound; the open-video button passes its Uri to the host.
         */
        private MediaItem currentItem;

        /**
         * Set once setBottomOffset has added a non-zero offset, so later height changes do not
         * stack on this page.
         */
        private boolean marginApplied;

        VideoHolder(View itemView) {
            super(itemView);
            videoView = itemView.findViewById(R.id.cgallery_detail_video);
            thumbnailView = itemView.findViewById(R.id.cgallery_detail_video_thumb);
            playToggleButton = itemView.findViewById(R.id.cgallery_detail_video_indicator);
            final RelativeLayout seekGroup =
                    itemView.findViewById(R.id.cgallery_detail_video_seek_group);
            processTimeView = itemView.findViewById(R.id.cgallery_detail_video_process_time);
            endTimeView = itemView.findViewById(R.id.cgallery_detail_video_end_time);
            seekBar = itemView.findViewById(R.id.cgallery_detail_video_seek_bar);
            playVideoButton = itemView.findViewById(R.id.cgallery_detail_video_playVideo);
            muteButton = itemView.findViewById(R.id.cgallery_detail_video_mute);
            muteButton.setSelected(false);
            itemView.setOnClickListener(this);
            playToggleButton.setOnClickListener(this);
            videoView.setOnProgressListener(this);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnInfoListener(this);
            seekBar.setOnSeekBarChangeListener(this);
            playVideoButton.setOnClickListener(this);
            muteButton.setOnClickListener(this);
            // getRootWindowInsets needs API 23. The listener waits for the first layout with known
            // insets, removes itself so the inset is added only once, then raises both buttons by
            // the bottom system inset.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                itemView
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        WindowInsets windowInsets = itemView.getRootWindowInsets();

                                        if (windowInsets != null) {
                                            itemView
                                                    .getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(this);
                                            ConstraintLayout.LayoutParams lp =
                                                    (ConstraintLayout.LayoutParams) playVideoButton
                                                            .getLayoutParams();
                                            lp.bottomMargin += windowInsets
                                                    .getSystemWindowInsetBottom();
                                            playVideoButton.setLayoutParams(lp);

                                            ConstraintLayout.LayoutParams muteLayoutParams = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                                            muteLayoutParams.bottomMargin += windowInsets.getSystemWindowInsetBottom();
                                            muteButton.setLayoutParams(muteLayoutParams);
                                        }
                                    }
                                });
            }
        }

        /**
         * Adds the bar's shift to both buttons' bottom margins, except for a negative offset while
         * bottomPosition equals realHeight, or a positive offset while bottomPosition is below
         * realHeight, which become 0. Example with realHeight 2340: offset 126 with bottomPosition
         * 2340 is applied, while offset 126 with bottomPosition 2214 adds nothing.
         */
        private void applyBottomMargin(int offset) {
            if (offset != 0) {
                int tmpOffset = offset;
                if ((tmpOffset < 0 && bottomPosition == realHeight) || (tmpOffset > 0 && bottomPosition < realHeight)) {
                    tmpOffset = 0;
                }
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playVideoButton.getLayoutParams();
                layoutParams.bottomMargin += tmpOffset;
                playVideoButton.setLayoutParams(layoutParams);

                ConstraintLayout.LayoutParams muteLayoutParams = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                muteLayoutParams.bottomMargin += tmpOffset;
                muteButton.setLayoutParams(muteLayoutParams);
            }
        }

        @Override
        public View getMediaView() {
            return thumbnailView;
        }

        /**
         * Starts only a prepared video that is not playing. At position 0 the thumbnail stays up
         * and the mute button stays disabled until onInfo reports the first rendered frame.
         */
        public void play() {
            if (!videoView.isPlaying() && videoView.isPrepared()) {
                videoView.start();
                playToggleButton.setSelected(true);
                if (videoView.getCurrentPosition() != 0) {
                    thumbnailView.setVisibility(View.INVISIBLE);
                    muteButton.setEnabled(true);
                }
            }
        }

        /**
         * Shows the thumbnail and resets the mute button to disabled and unselected even when the
         * video was not playing.
         */
        public void pause() {
            thumbnailView.setVisibility(View.VISIBLE);
            muteButton.setEnabled(false);
            muteButton.setSelected(false);
            if (videoView.isPlaying()) {
                playToggleButton.setSelected(false);
                videoView.pause();
            }
        }

        @Override
        public void onProgress(int progress, long max, long current) {
            if (!isSeeking) {
                seekBar.setProgress(progress);
                processTimeView.setText(TimeFormatUtils.formatDuration(current));
            }
        }

        /**
         * Loads the thumbnail with the item's signature, sets the chosen path on the video view
         * and matches button visibility to the host's controls. It then reapplies the offsets
         * recorded so far, because a page bound after a layout change missed those calls.
         */
        @Override
        void bind(MediaItem item) {
            currentItem = item;
            // Lets the first bound video page receive layout updates before onHolderAttached has
            // seen any page.
            if (holders.isEmpty()) {
                holders.add(this);
            }
            String uri = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath();

            videoView.setVideoPath(uri);
            RequestBuilder<Drawable> builder =
                    requestBuilder.load(uri).signature(item.getSignature());
            // Both outcomes report the item to the host and return false, so Glide still puts the
            // image or the error drawable on the view.
            builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onItemSelected(item);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onItemSelected(item);
                            }
                            return false;
                        }
                    });
            builder.into(thumbnailView);
            // The item id serves as the transition name, so a shared-element transition can pair
            // this view with another view that carries the same name.
            ViewCompat.setTransitionName(thumbnailView, String.valueOf(item.getId()));
            muteButton.setEnabled(false);
            if (listener != null) {
                muteButton.setVisibility(listener.isControlsHidden() ? View.INVISIBLE : View.VISIBLE);
                playVideoButton.setVisibility(listener.isControlsHidden() ? View.INVISIBLE : View.VISIBLE);
            }
            // Both calls do nothing while the recorded value is 0.
            setBottomOffset(bottomOffset);
            applyBottomMargin(lastOffset);
        }

        @Override
        public void setControlsHidden(boolean hidden) {
            muteButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
            playVideoButton.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        }

        /**
         * One-time raise: the first non-zero offset is added to both buttons, and marginApplied
         * blocks later ones. Example: offsets 150 and then 180 leave the margins 150 px higher.
         */
        public void setBottomOffset(int offset) {
            if (offset != 0 && !marginApplied) {
                marginApplied = true;
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playVideoButton.getLayoutParams();
                layoutParams.bottomMargin += offset;
                playVideoButton.setLayoutParams(layoutParams);

                ConstraintLayout.LayoutParams muteLayoutParams = (ConstraintLayout.LayoutParams) muteButton.getLayoutParams();
                muteLayoutParams.bottomMargin += offset;
                muteButton.setLayoutParams(muteLayoutParams);
            }
        }

        /**
         * Dispatches by view id: the indicator toggles playback, the open button hands the item
         * Uri to the host, the mute button toggles sound, and a tap anywhere else on the page goes
         * to onSingleTap.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.cgallery_detail_video_indicator) {
                if (playToggleButton.isSelected()) {
                    playToggleButton.setSelected(false);
                    videoView.pause();
                    thumbnailView.setVisibility(View.VISIBLE);
                } else {
                    playToggleButton.setSelected(true);
                    videoView.start();
                    // At position 0 it returns early and leaves the thumbnail for onInfo to hide
                    // once the first frame renders.
                    if (videoView.getCurrentPosition() != 0) {
                        thumbnailView.setVisibility(View.INVISIBLE);
                    } else {
                        return;
                    }
                }
            } else if (id == R.id.cgallery_detail_video_playVideo) {
                if (listener != null) {
                    listener.onUriSelected(currentItem.getUri());
                }
            } else if (id == R.id.cgallery_detail_video_mute) {
                if (listener != null) {
                    // The old state is what gets reported: selected means sound on, so tapping a
                    // selected button deselects it and reports isMute true.
                    boolean isSelected = muteButton.isSelected();
                    muteButton.setSelected(!isSelected);
                    listener.onMuteChanged(isSelected);
                }
            } else {
                if (listener != null) {
                    listener.onSingleTap();
                    // Reads the host's state after the tap so this page's buttons follow it.
                    setControlsHidden(listener.isControlsHidden());
                }
            }
        }

        /**
         * Puts the seek bar, indicator and thumbnail back as they were before playback started.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            seekBar.setProgress(0);
            playToggleButton.setSelected(false);
            thumbnailView.setVisibility(View.VISIBLE);
            processTimeView.setText(TimeFormatUtils.formatDuration(-1L));
        }

        @Override
        public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
            // The thumbnail is hidden and mute enabled only once a frame has rendered; returning
            // true marks the event as handled.
            if (MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START == what) {
                muteButton.setEnabled(true);
                thumbnailView.setVisibility(View.INVISIBLE);
                return true;
            }
            return false;
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            int duration = mp.getDuration();
            endTimeView.setText(TimeFormatUtils.formatDuration(duration));
        }

        /**
         * Only user drags seek. Progress is read as thousandths of the duration and the product is
         * taken in long: a 3,000,000 ms video at progress 800 gives 2,400,000 ms, while 3,000,000
         * × 800 would overflow an int.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                long duration = (long) videoView.getDuration() * progress / 1000L;
                videoView.seekTo((int)duration);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isSeeking = false;
        }
    }

    /**
     * Photo page: a gesture image view with pan, zoom, double-tap and restricted rotation, with
     * the image fitted inside and centered; only a confirmed single tap goes to the host.
     */
    private class PhotoHolder extends MediaViewHolder {
        final GestureImageView photoView;

        PhotoHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.cgallery_detail_photo);
            Settings settings = photoView.getController().getSettings();
            settings.enableGestures();

            settings.setPanEnabled(true);

            settings.setZoomEnabled(true);
            settings.setDoubleTapEnabled(true);
            settings.setRotationEnabled(true);
            settings.setRestrictRotation(true);

            settings.setFillViewport(true);

            settings.setFitMethod(Settings.Fit.INSIDE);
            settings.setGravity(Gravity.CENTER);

            photoView.getController().setOnGesturesListener(
                    new GestureController.OnGestureListener() {
                        @Override
                        public void onUpOrCancel(MotionEvent e) {
                        }

                        @Override
                        public void onDown(MotionEvent e) {
                        }

                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            return false;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                        }

                        // A confirmed single tap fires only when no second tap follows, so a
                        // double-tap zoom does not also toggle the host's controls.
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            if (listener != null) {
                                listener.onSingleTap();
                            }
                            return true;
                        }

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            return false;
                        }
                    });
        }

        @Override
        public View getMediaView() {
            return photoView;
        }

        @Override
        void bind(MediaItem item) {
            String url = item.hasMiniThumbnailPath() ? item.getMiniThumbnailPath() : item.hasThumbnailPath() ? item.getThumbnailPath() : item.getPath();
            RequestBuilder<Drawable> builder =
                    requestBuilder.load(url).signature(item.getSignature());
            builder.listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onItemSelected(item);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (listener != null) {
                                listener.onItemSelected(item);
                            }
                            return false;
                        }
                    });
            builder.into(photoView);
            ViewCompat.setTransitionName(photoView, String.valueOf(item.getId()));
        }

        /**
         * Photo pages have no buttons of their own to hide.
         */
        @Override
        public void setControlsHidden(boolean hidden) {

        }
    }

    /**
     * Page the volume receiver updates; set by onHolderAttached and null after a photo page was
     * attached.
     */
    private VideoHolder currentHolder;

    private VolumeReceiver volumeReceiver;

    /**
     * On a volume change for stream type 3, marks the current video's mute button as sound on and
     * tells the host the sound is unmuted. From API 23 this happens only while that stream is not
     * muted and the current video is playing; below API 23 it happens whenever the stream volume
     * is above 0, playing or not.
     */
    private class VolumeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Objects.equals(intent.getAction(), "android.media.VOLUME_CHANGED_ACTION")) {
                int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", -1);
                if (streamType == 3) {
                    Context applicationContext = appContext.getApplicationContext();
                    if (applicationContext != null) {
                        AudioManager audioManager =
                                (AudioManager) applicationContext.getSystemService("audio");
                        if (audioManager != null) {
                            if (Build.VERSION.SDK_INT >= 23) {
                                if (currentHolder != null
                                        && !audioManager.isStreamMute(3)
                                        && currentHolder.videoView.isPlaying()) {
                                    currentHolder.muteButton.setSelected(true);
                                    listener.onMuteChanged(false);
                                }
                            } else {
                                int volume = audioManager.getStreamVolume(3);
                                if (volume > 0 && currentHolder != null) {
                                    currentHolder.muteButton.setSelected(true);
                                    listener.onMuteChanged(false);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
