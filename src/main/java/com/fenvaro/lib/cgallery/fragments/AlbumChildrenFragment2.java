package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.e0;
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

/**
 * Picker grid for one album's media. It starts from the count and selection passed in. Item
 * actions go to the host activity when it implements OnMediaActionListener. The screen closes
 * itself through I().y() when the album has no media.
 */
@SuppressWarnings({"unused", "Convert2Lambda", "Anonymous2MethodRef"})
public class AlbumChildrenFragment2 extends StorageAccessFragment
        implements BackPressHandler, MediaSelectionCallback {
    private int mediaType;
    private AlbumItem album;

    private ThumbnailGridAdapter adapter;
    // Null when no arguments were supplied.
    private ArrayList<MediaItem> selectedItems;
    private int selectCount = 0;
    // Holds the album media subscription added in t0.
    private final d.a.o.a_2 disposables = new d.a.o.a_2();
    private RecyclerView recyclerView;


    /* Creates a new instance of AlbumChildrenFragment2 with the album,
     * media type and current selection passed as arguments. */
    public static AlbumChildrenFragment2 newInstance(AlbumItem album, int mediaType, int selectCount, ArrayList<MediaItem> selectedItems) {
        AlbumChildrenFragment2 f = new AlbumChildrenFragment2();

        Bundle args = new Bundle();
        args.putParcelable("args-album", album);
        args.putInt("key-media-type", mediaType);
        args.putInt("key_select_count", selectCount);
        args.putParcelableArrayList("key_select_list", selectedItems);

        f.m(args);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.cgallery_fragment_grid_picker_children, container, false);
    }

    @Override
    public void a(Context context) {
        super.a(context);
        androidx.fragment.app.c_2 activity = w();
        if (activity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) activity).addBackPressHandler(this);
        }

        // Without arguments, album stays null so t0 loads nothing, and mediaType and selectCount
        // stay 0.
        if (B() != null) {
            album = B().getParcelable("args-album");
            mediaType = B().getInt("key-media-type", 0);
            selectCount = B().getInt("key_select_count", 0);
            selectedItems = B().getParcelableArrayList("key_select_list");
        }

        // Built before any view exists, using the passed count and pending selection.
        adapter = new ThumbnailGridAdapter(context, diffCallback);
        adapter.setClickCount(selectCount);
        adapter.setPendingItems(selectedItems);
        if (activity instanceof OnMediaActionListener) {
            adapter.setActionListener((OnMediaActionListener) activity);
        }
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);

        recyclerView = view.findViewById(IdRes.cgallery_album_children_recyclerView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(D(), 4);
        gridLayoutManager.l(adapter.getColumnCount());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
    }

    private final androidx.recyclerview.widget.h_2.d_2<MediaItem> diffCallback = new androidx.recyclerview.widget.h_2.d_2<MediaItem>() {
        @Override
        public boolean a(MediaItem oldItem, MediaItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean b(MediaItem oldItem, MediaItem newItem) {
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

    // Only asks the adapter to refresh its selection state.
    @Override
    public void clear() {
        if (adapter != null) {
            adapter.notifySelectionChanged();
        }
    }

    // Back is always consumed here.
    @Override
    public boolean onBackPressed2() {
        I().y();
        return true;
    }

    @Override
    public void q0() {
        androidx.fragment.app.c_2 attachActivity = w();
        if (attachActivity instanceof FragmentCallbacks) {
            ((FragmentCallbacks) attachActivity).removeBackPressHandler(this);
        }
        super.q0();
    }

    // The load is started on every t0 call. An empty result closes this screen instead of showing
    // an empty grid.
    @Override
    public void t0() {
        super.t0();
        if (album != null) {
            AlbumViewModel albumViewModel = e0.a(this).a(AlbumViewModel.class);
            disposables.c(albumViewModel.loadAlbumMedia(mediaType, album)
                    .a(new d.a.q.e_2<a.q.f_2<MediaItem>>() {
                        @Override
                        public void a(a.q.f_2<MediaItem> mediaItems) {
                            if (mediaItems.size() <= 0) {
                                I().y();
                            } else {
                                adapter.setItemList(mediaItems);
                            }
                        }
                    }));
        }
    }
}
