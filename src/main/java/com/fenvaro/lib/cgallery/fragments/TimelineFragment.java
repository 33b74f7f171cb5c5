/*
 * Shows a paged, selectable grid of media thumbnails and passes clicks and long-presses up to the
 * parent fragment. onAttach builds the adapter and requires the parent to implement
 * OnMediaActionListener. onViewCreated wires the RecyclerView, Glide preloading, item decoration
 * and touch selection once, then feeds the adapter from AlbumViewModel's paged list. The first
 * visible position is saved with instance state and reapplied when the next list arrives.
 * onFragmentResult and getTransitionOptions work together on the return shared-element transition:
 * the returned item is scrolled into view before the transition starts, and the shared name is
 * then mapped to that cell's thumbnail.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.transition.Fade;
import androidx.transition.Transition;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.recyclerview.RecyclerViewPreloader;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.widget.MediaItemDecoration;
import com.fenvaro.lib.cgallery.widget.MyGridLayoutManager;
import com.fenvaro.lib.cgallery.widget.SelectionTouchListener;

import app.gallery.R;
import app.gallery.grid.SelectableMediaGridAdapter;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.grid.TimelineGridAdapter;
import app.gallery.listener.SelectionListener;
import app.gallery.listener.SelectionProvider;
import app.gallery.viewmodel.AlbumViewModel;

import java.util.List;
import java.util.Map;

public class TimelineFragment extends Fragment implements SelectionProvider, OnMediaActionListener, FragmentHost {

    /**
     * Guards the one-time setup in onViewCreated, because onCreateView hands back the same cached
     * rootView each time and its RecyclerView is already wired.
     */
    private boolean viewCreated = false;
    private TimelineGridAdapter mediaAdapter;
    private SelectionTouchListener selectionDecoration;
    private OnMediaActionListener onMediaClickListener;
    private View rootView;
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    /**
     * Saved position to restore, or -1 for nothing to restore; the list observer reads it.
     */
    private int firstVisibleItem = -1;
    /**
     * Set when instance state is restored and cleared once the scroll has been applied, so later
     * list updates do not keep jumping back to the saved position.
     */
    private Boolean restoringPosition = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and then reused, so the grid and its scroll position
        // survive when the fragment's view is torn down and created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.cgallery_fragment_timeline, null);
        }
        return rootView;
    }


    @Override
    public void onFragmentResult(int resultCode, Intent result) {
        // Cancels any pending restore so a later list emission does not override the scroll made
        // for the returned item.
        restoringPosition = false;
        if(resultCode == Activity.RESULT_OK && result != null) {
            // Without the library's class loader, the MediaItem extra cannot be unparcelled.
            result.setExtrasClassLoader(MediaItem.class.getClassLoader());
            MediaItem sharedItem = result.getParcelableExtra("key-result-shared");
            if(sharedItem != null && mediaAdapter != null) {
                int sharedItemIndex =  mediaAdapter.indexOfItem(sharedItem);
                // This local shadows the field of the same name and leaves the saved restore
                // position unchanged.
                int firstVisibleItem = gridLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();

                // Bring the returning shared item into view and hold the enter transition until it is laid out
                if(sharedItemIndex >= 0 && (sharedItemIndex < firstVisibleItem || sharedItemIndex > lastVisibleItem)) {
                    // Scrolls only when the item is off screen; for example, index 50 with rows 0
                    // to 23 visible scrolls, while index 10 does not.
                    recyclerView.scrollToPosition(sharedItemIndex);
                    FragmentActivity activity = getActivity();
                    if(activity != null) {
                        // The activity's enter transition waits until the scrolled cell exists.
                        // requestLayout forces a layout pass so the listener below fires.
                        activity.postponeEnterTransition();
                        recyclerView.requestLayout();
                        recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if(Build.VERSION.SDK_INT >= 16) {
                                    // The listener removes itself so it runs only on the first
                                    // layout after the scroll; older API levels have only the
                                    // deprecated method name.
                                    recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                } else {
                                    recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                                // Fetched again because the fragment may have been detached while
                                // the layout was pending.
                                FragmentActivity activity = getActivity();
                                if(activity != null) {
                                    activity.startPostponedEnterTransition();
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // diffCallback is a field initializer, so it is already set when onAttach runs.
        mediaAdapter = new TimelineGridAdapter(context, diffCallback);
        mediaAdapter.setActionListener(this);

        // Throws if the parent does not implement the listener, including when there is no parent
        // fragment at all.
        Fragment parent = getParentFragment();
        if (parent instanceof OnMediaActionListener) {
            onMediaClickListener = (OnMediaActionListener) parent;
        } else {
            throw new ClassCastException("Host Fragment must impl OnMediaClickListener.");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        // Read before the viewCreated guard so a restored position is honoured even when the view
        // is reused.
        if (savedInstanceState != null) {
            restoringPosition = true;
            firstVisibleItem = savedInstanceState.getInt("firstVisibleItem");
        }


        if (viewCreated) return;
        viewCreated = true;
        recyclerView = view.findViewById(R.id.cgallery_timeline_recyclerView);

        // The span count of 4 is replaced straight away by the adapter's own span count and span
        // size lookup.
        gridLayoutManager = new MyGridLayoutManager(getContext(), 4);

        gridLayoutManager.setSpanCount(mediaAdapter.getSpanCount());
        gridLayoutManager.setSpanSizeLookup(mediaAdapter.getSpanSizeLookup());
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The adapter supplies both the preload models and their sizes, and Glide preloads up to
        // 20 items ahead of the scroll direction.
        RecyclerViewPreloader<?> preloader = new RecyclerViewPreloader<>(
                Glide.with(this), mediaAdapter, mediaAdapter, 20);
        recyclerView.addOnScrollListener(preloader);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // 将数据传递到MediaItemDecoration
        MediaItemDecoration itemDecoration = new MediaItemDecoration(mediaAdapter);
        recyclerView.addItemDecoration(itemDecoration);

        recyclerView.setAdapter(mediaAdapter);

        // Selection changes should not play the change animation
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }


        // The ViewModel is scoped to this fragment, and because of the viewCreated guard the
        // observer is registered only once.
        ViewModelProviders
                .of(this)
                .get(AlbumViewModel.class)
                .observeFolders()
                .observe(this, new Observer<PagedList<BaseItem>>() {
                    @Override
                    public void onChanged(PagedList<BaseItem> folderEntries) {
                        // submitList diffs against the current list using diffCallback.
                        mediaAdapter.submitList(folderEntries);

                        // Applied once, on the first list after a restore; a saved value of 120
                        // puts item 120 at the top with no offset.
                        if (restoringPosition && firstVisibleItem != -1) {
                            restoringPosition = false;
                            gridLayoutManager.scrollToPositionWithOffset(firstVisibleItem, 0);
                        }
                    }
                });


        // Kept in a field so that a long-press can start a drag selection through startSelection.
        SelectionTouchListener.Builder builder = new SelectionTouchListener.Builder(getContext());
        builder.setAdapter(mediaAdapter);

        selectionDecoration = builder.build();
        recyclerView.addOnItemTouchListener(selectionDecoration);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Transition transition = new Fade();
        setEnterTransition(transition);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // findFirstVisibleItemPosition gives -1 when nothing is visible, which the observer treats
        // as nothing to restore.
        outState.putInt("firstVisibleItem", gridLayoutManager.findFirstVisibleItemPosition());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onViewClick(View v, BaseItem... galleryEntries) {
        if (onMediaClickListener != null) {
            onMediaClickListener.onViewClick(v, galleryEntries);
        }
    }

    @Override
    public void onItemLongClick(MediaItem mediaItem, int position) {
        // Drag selection starts at the pressed cell before the parent is told about the
        // long-press.
        selectionDecoration.startSelection(position);
        if (onMediaClickListener != null) {
            onMediaClickListener.onItemLongClick(mediaItem, position);
        }
    }

    @Override
    public void requestRootAccess(FragmentActivity activity) {}

    @Override
    public SelectionListener getSelectionProvider() {
        // The adapter itself tracks the selection, so it serves as the selection listener.
        return mediaAdapter;
    }

    @Override
    public SharedElementCallback getTransitionOptions() {
        return new SharedElementCallback() {
            @Override
            public void onMapSharedElements(List<String> names, Map<String, View> sharedElements) {
                // Returning early leaves the framework's default mapping in place.
                if (!isAdded()) {
                    return;
                }
                if(names == null || names.size() < 1) {
                    return;
                }

                String name = names.get(0);
                if(name == null || recyclerView == null) {
                    return;
                }

                // Map the shared element name to the thumbnail of the matching grid cell
                View thumbView = recyclerView.findViewWithTag(name);
                if(thumbView == null) {
                    return;
                }

                // Only media cells qualify; the map is replaced by a single entry pointing at that
                // cell's thumbnail view.
                RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(thumbView);
                if(viewHolder instanceof SelectableMediaGridAdapter.MediaViewHolder) {
                    sharedElements.clear();
                    sharedElements.put(name, ((SelectableMediaGridAdapter.MediaViewHolder)viewHolder).getThumbView());
                }
            }
        };
    }

    /**
     * Both checks rely on MediaItem.equals, so items that are not MediaItem never match and
     * DiffUtil treats them as removed and re-inserted on every update.
     */
    private DiffUtil.ItemCallback<BaseItem> diffCallback = new DiffUtil.ItemCallback<BaseItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull BaseItem oldItem, @NonNull BaseItem newItem) {
            if (oldItem instanceof MediaItem && newItem instanceof MediaItem) { // Only MediaItem will be compare by this way
                return ((MediaItem) newItem).equals((MediaItem) oldItem);
            } else {
                return false;
            }
        }

        @Override
        public boolean areContentsTheSame(@NonNull BaseItem oldItem, @NonNull BaseItem newItem) {
            if (oldItem instanceof MediaItem && newItem instanceof MediaItem) {
                return ((MediaItem) oldItem).equals((MediaItem) newItem);
            } else {
                return false;
            }
        }
    };
}
