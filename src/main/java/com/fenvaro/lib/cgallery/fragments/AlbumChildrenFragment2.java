/*
 * Shows one album's media as a paged thumbnail grid for picking, starting from a given click count
 * and pending selection. newInstance packs the album, media type and selection into arguments, and
 * onAttach unpacks them before building the adapter. onViewCreated attaches that adapter to the
 * grid, and onStart subscribes to AlbumViewModel for the album's paged media. The subscription
 * sits in a CompositeDisposable that onStop clears, so loading is active only between onStart and
 * onStop. Outside callers reach the grid through the MediaSelectionCallback methods, and
 * selectItem and clear forward to the adapter.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import app.gallery.IdRes;
import app.gallery.LayoutRes;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.grid.ThumbnailGridAdapter;
import app.gallery.viewmodel.AlbumViewModel;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

/**
 * Picker grid for one album's media. It starts from the count and selection passed in. Item
 * actions go to the host activity when it implements OnMediaActionListener. The screen closes
 * itself through getFragmentManager().popBackStack() when the album has no media.
 */
@SuppressWarnings({"unused", "Convert2Lambda", "Anonymous2MethodRef"})
public class AlbumChildrenFragment2 extends StorageAccessFragment
        implements BackPressHandler, MediaSelectionCallback {
    private int mediaType;
    private AlbumItem album;

    private ThumbnailGridAdapter adapter;
    // Stays null when the arguments are missing or hold no list, and is passed to setPendingItems
    // as it is.
    private ArrayList<MediaItem> selectedItems;
    private int selectCount = 0;
    // Holds the album media subscription added in onStart.
    private final CompositeDisposable disposables = new CompositeDisposable();
    private RecyclerView recyclerView;


    /* Creates a new instance of AlbumChildrenFragment2 with the album,
     * media type and current selection passed as arguments. */
    public static AlbumChildrenFragment2 newInstance(AlbumItem album, int mediaType, int selectCount, ArrayList<MediaItem> selectedItems) {
        AlbumChildrenFragment2 f = new AlbumChildrenFragment2();

        // These keys must match the ones onAttach reads. A key spelled differently there falls
        // back to null or 0 without any error.
        Bundle args = new Bundle();
        args.putParcelable("args-album", album);
        args.putInt("key-media-type", mediaType);
        args.putInt("key_select_count", selectCount);
        args.putParcelableArrayList("key_select_list", selectedItems);

        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.cgallery_fragment_grid_picker_children, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        androidx.fragment.app.FragmentActivity activity = getActivity();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }

        // Without arguments, album stays null so onStart loads nothing, and mediaType and selectCount
        // stay 0.
        if (getArguments() != null) {
            album = getArguments().getParcelable("args-album");
            mediaType = getArguments().getInt("key-media-type", 0);
            selectCount = getArguments().getInt("key_select_count", 0);
            selectedItems = getArguments().getParcelableArrayList("key_select_list");
        }

        // Built here, before any view exists, so onViewCreated and the selection callbacks can use
        // it. Before onAttach the field is null, which is why selectItem and clear check it.
        adapter = new ThumbnailGridAdapter(context, diffCallback);
        adapter.setClickCount(selectCount);
        adapter.setPendingItems(selectedItems);
        // The listener is set only when the host implements the interface. Otherwise item actions
        // reach no one.
        if (activity instanceof OnMediaActionListener) {
            adapter.setActionListener((OnMediaActionListener) activity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(IdRes.cgallery_album_children_recyclerView);
        // The span of 4 is replaced at once by the adapter's column count, so the adapter decides
        // the column count.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        gridLayoutManager.setSpanCount(adapter.getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    // Both checks use MediaItem.equals. An item whose equals result changes is treated as one
    // entry removed and another inserted, not as one entry with new contents.
    private final androidx.recyclerview.widget.DiffUtil.ItemCallback<MediaItem> diffCallback = new androidx.recyclerview.widget.DiffUtil.ItemCallback<MediaItem>() {
        @Override
        public boolean areContentsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    @Override
    public void selectItem(MediaItem item) {
        if (adapter != null) {
            adapter.selectItem(item);
        }
    }

    @Override
    public void deselectItem(MediaItem item) {
        // nothing to do.
    }

    @Override
    public void clear() {
        if (adapter != null) {
            // Nothing is removed here. The adapter is only told to redraw its selection state.
            adapter.notifySelectionChanged();
        }
    }

    @Override
    public boolean handleBackPress() {
        // Always returns true, so the press counts as handled after this screen is popped.
        getFragmentManager().popBackStack();
        return true;
    }

    @Override
    public void onDetach() {
        androidx.fragment.app.FragmentActivity attachActivity = getActivity();
        if (attachActivity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) attachActivity).removeBackPressHandler(this);
        }
        super.onDetach();
    }

    // The load is started on every onStart call. An empty result closes this screen instead of showing
    // an empty grid.
    @Override
    public void onStart() {
        super.onStart();
        if (album != null) {
            // Scoped to this fragment, so each onStart gets the same view model instance for as
            // long as the fragment lives.
            AlbumViewModel albumViewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
            disposables.add(albumViewModel.loadAlbumMedia(mediaType, album)
                    .subscribe(new Consumer<PagedList<MediaItem>>() {
                        @Override
                        public void accept(PagedList<MediaItem> mediaItems) {
                            // With 0 items the adapter never gets a list and the screen is popped
                            // instead.
                            if (mediaItems.size() <= 0) {
                                getFragmentManager().popBackStack();
                            } else {
                                adapter.setItemList(mediaItems);
                            }
                        }
                    }));
        }
    }

    @Override
    public void onStop() {
        // clear() disposes the running subscription but keeps the composite usable, so the add in
        // the next onStart still takes effect. After dispose(), later adds would be disposed right
        // away.
        disposables.clear();
        super.onStop();
    }
}
