/*
 * Feeds a ViewPager2 through DetailAdapter from one of two sources that the detail action picks.
 * Actions 4, 5 and 6 observe a LiveData list, which is wrapped as a single-page PagedList. Any
 * other action subscribes to an Rx stream of PagedLists from AlbumViewModel. The adapter calls
 * back through DetailListener: onListChanged seeks to the requested item once, and both it and
 * onMediaClicked can release the enter transition postponed in onCreate. The edit button and the
 * returned result both follow the pager's current page.
 */
package com.fenvaro.lib.cgallery.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.paging.PositionalDataSource;
import androidx.recyclerview.widget.DiffUtil;
import androidx.viewpager2.widget.ViewPager2;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.datas.bean.VideoItem;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executor;

import app.gallery.R;
import app.gallery.grid.DetailAdapter;
import app.gallery.viewmodel.AlbumViewModel;
import app.gallery.viewmodel.MediaListViewModel;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * The viewer: pages through the list a screen opened it from (the Bundle "args": "args-detail-action"
 * 4 favourites, 5 private, 6 recycle bin, else the album "args-album" or all media of
 * "key-media-type"), starting at "args-item" (or the id "args-current-id"). It shares the page's
 * picture with the grid cell of the same transition name, offers the editor intent of the page's kind
 * ("intent-image-editor", "intent-video-editor") on the item's file, and returns the item shown last
 * as "key-result-shared".
 */
public class CGalleryDetailActivity extends AppCompatActivity implements DetailAdapter.DetailListener {
    /**
     * Items are matched by id and compared with equals, so an item that changed but kept its id is
     * rebound in place rather than removed and inserted.
     */
    private static final DiffUtil.ItemCallback<MediaItem> DIFF = new DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.getId() == newItem.getId();
        }

        @Override
        public boolean areContentsTheSame(@NonNull MediaItem oldItem, @NonNull MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };
    /**
     * Runs each task on the calling thread, so pagedList builds and delivers its data
     * synchronously inside build().
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    private ViewPager2 pager;
    private DetailAdapter adapter;
    private View bottomBar;
    private View editButton;
    private Intent imageEditor;
    private Intent videoEditor;
    /**
     * -1 means no item is left to seek to.
     */
    private int currentId;
    private Disposable subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared-element enter transition waits until the page's picture is ready.
        // onMediaClicked releases it, and onListChanged releases it for an empty list, so it never
        // stays on hold.
        supportPostponeEnterTransition();
        setContentView(R.layout.cgallery_activity_detail);
        Bundle args = getIntent().getBundleExtra("args");
        MediaItem item = args.getParcelable("args-item");
        // "args-item" takes precedence over "args-current-id". Without either, currentId is -1 and
        // no seek happens.
        currentId = item != null ? item.getId() : args.getInt("args-current-id", -1);
        imageEditor = args.getParcelable("intent-image-editor");
        videoEditor = args.getParcelable("intent-video-editor");

        adapter = new DetailAdapter(this, DIFF);
        adapter.setListener(this);
        bottomBar = findViewById(R.id.cgallery_detail_bottom);
        // The adapter is also a layout-change listener of the bottom bar.
        bottomBar.addOnLayoutChangeListener(adapter);
        editButton = findViewById(R.id.cgallery_detail_edit);
        pager = findViewById(R.id.cgallery_detail_pager);
        pager.setAdapter(adapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Each page change re-checks whether the new page's kind has an editor.
                showEditor();
            }
        });
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem shown = getCurrentItem();
                // new Intent(...) copies the stored editor intent, so setData does not change the
                // template used for later clicks. The button is visible only when editorOf
                // returned non-null.
                startActivity(new Intent(editorOf(shown)).setData(Uri.fromFile(new File(shown.getPath()))));
            }
        });

        AlbumItem album = args.getParcelable("args-album");
        int mediaType = args.getInt("key-media-type", 0);
        int action = args.getInt("args-detail-action");
        MediaListViewModel lists = ViewModelProviders.of(this).get(MediaListViewModel.class);
        AlbumViewModel albums = ViewModelProviders.of(this).get(AlbumViewModel.class);
        // For example, action 5 observes getMediaItems(null), and action 6 observes the recycle
        // bin.
        if (action == 4 || action == 5 || action == 6) {
            LiveData<List<MediaItem>> list = action == 4 ? lists.getMediaList(null)
                    : action == 5 ? lists.getMediaItems(null) : lists.getRecycleBinItems(null);
            list.observe(this, new Observer<List<MediaItem>>() {
                @Override
                public void onChanged(List<MediaItem> items) {
                    // Each change builds a whole new PagedList, and DIFF lets the adapter update
                    // only the pages that changed.
                    adapter.submitList(pagedList(items));
                }
            });
        } else {
            // With an album, that album's media of mediaType loads. Without one, loadMediaPage(0,
            // mediaType) loads. The Disposable is kept for onDestroy.
            subscription = (album != null ? albums.loadAlbumMedia(mediaType, album) : albums.loadMediaPage(0, mediaType))
                    .subscribe(new Consumer<PagedList<MediaItem>>() {
                        @Override
                        public void accept(PagedList<MediaItem> items) {
                            adapter.submitList(items);
                        }
                    });
        }
    }

    /**
     * The edit button shows where the page's kind of media has an editor.
     */
    private void showEditor() {
        MediaItem shown = getCurrentItem();
        // Hidden when there is no current item yet or when no editor intent was passed for its
        // kind.
        editButton.setVisibility(shown != null && editorOf(shown) != null ? View.VISIBLE : View.GONE);
    }

    private Intent editorOf(MediaItem item) {
        return item instanceof VideoItem ? videoEditor : imageEditor;
    }

    private MediaItem getCurrentItem() {
        return adapter.getMediaItem(pager.getCurrentItem());
    }

    /**
     * The whole list as one page.
     */
    private static PagedList<MediaItem> pagedList(final List<MediaItem> items) {
        PositionalDataSource<MediaItem> source = new PositionalDataSource<MediaItem>() {
            @Override
            public void loadInitial(@NonNull LoadInitialParams params, @NonNull LoadInitialCallback<MediaItem> callback) {
                // Delivers every item at position 0 with a total equal to the list size. Because
                // the page size equals the size, this one load covers the whole list.
                callback.onResult(items, 0, items.size());
            }

            @Override
            public void loadRange(@NonNull LoadRangeParams params, @NonNull LoadRangeCallback<MediaItem> callback) {
                // The end is clamped to the list size, so the last range cannot run past it.
                callback.onResult(items.subList(params.startPosition, Math.min(items.size(), params.startPosition + params.loadSize)));
            }
        };
        // The page size has to be positive, so an empty list uses 1. Placeholders are off because
        // the whole list is already present.
        PagedList.Config config = new PagedList.Config.Builder().setPageSize(Math.max(1, items.size())).setEnablePlaceholders(false).build();
        return new PagedList.Builder<>(source, config).setNotifyExecutor(DIRECT).setFetchExecutor(DIRECT).build();
    }

    @Override
    public void onListChanged() {
        // the first list opens at the item asked for
        if (currentId != -1) {
            // Linear search by id. If the id is not in the list, the pager stays where it is.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getMediaItem(i).getId() == currentId) {
                    pager.setCurrentItem(i, false);
                    break;
                }
            }
            // Cleared even when nothing matched, so later list updates never jump back to this
            // item.
            currentId = -1;
        }
        showEditor();
        // An empty list has no picture to wait for, so the transition is released here.
        if (adapter.getItemCount() == 0) {
            supportStartPostponedEnterTransition();
        }
    }

    @Override
    public void onSingleTap() {
        // Each tap flips the bottom bar between visible and gone.
        bottomBar.setVisibility(isBottomBarHidden() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isBottomBarHidden() {
        return bottomBar.getVisibility() != View.VISIBLE;
    }

    @Override
    public void onVideoUriRequested(Uri uri) {
        // Opens the video in another app through an ACTION_VIEW intent with a video MIME type.
        startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/*"));
    }

    @Override
    public void onMuteToggled(boolean isMuted) {
    }

    @Override
    public void onMediaClicked(MediaItem item) {
        // the page's picture is there: the shared element can move in
        supportStartPostponedEnterTransition();
    }

    @Override
    public void finish() {
        // The result is set before super.finish() so that it is delivered to the caller. It is set
        // only when a page is shown.
        MediaItem shown = getCurrentItem();
        if (shown != null) {
            setResult(RESULT_OK, new Intent().putExtra("key-result-shared", shown));
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Null on the LiveData path, whose observer is removed with the activity's lifecycle.
        if (subscription != null) {
            subscription.dispose();
        }
        // The adapter's volume receiver is unregistered before the activity goes away.
        adapter.unregisterVolumeReceiver();
        super.onDestroy();
    }
}
