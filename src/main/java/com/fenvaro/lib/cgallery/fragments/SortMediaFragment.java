/*
 * Shows a grid of media items of one type from AlbumViewModel through a SelectableMediaAdapter.
 * The adapter is created in onAttach and wired to listeners taken from the parent fragment, or
 * else from the activity. newInstance writes the arguments, and onCreate reads them back.
 * onViewCreated then observes the items and switches on the adapter's selection mode when video
 * editing was requested. The MediaSelectionCallback methods are implemented as calls on the
 * adapter.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.MediaItem;

import gallery.core.R;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.grid.SelectableMediaAdapter;
import app.gallery.viewmodel.AlbumViewModel;

public class SortMediaFragment extends Fragment implements MediaSelectionCallback {

    /**
     * Media type passed to getMediaItems; it is set from the arguments in onCreate and is 0 by
     * default.
     */
    private int mediaType;
    private SelectableMediaAdapter mediaAdapter;
    /**
     * When true, onViewCreated switches the adapter into selection mode.
     */
    private boolean videoEdit = false;

    /**
     * The arguments are read back in onCreate(Bundle), where mediaType and videoEdit default to 0 and
     * false when absent.
     */
    public static SortMediaFragment newInstance(final int mediaType, final boolean videoEdit) {
        SortMediaFragment f = new SortMediaFragment();
        Bundle args = new Bundle();
        args.putInt("media-type", mediaType);
        args.putBoolean("video-edit", videoEdit);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cgallery_fragment_sort_media, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The adapter is built here, before onCreate and onViewCreated, so it already exists when
        // the grid is set up. An action listener is required: the parent fragment wins over the
        // activity, and a ClassCastException is thrown when neither implements
        // OnMediaActionListener. The select listener is optional and follows the same precedence.
        mediaAdapter = new SelectableMediaAdapter(context, diffCallback);
        Fragment parent = this.getParentFragment();
        FragmentActivity activity = this.getActivity();
        if (parent instanceof OnMediaActionListener) {
            mediaAdapter.setActionListener((OnMediaActionListener) parent);
        } else if (activity instanceof OnMediaActionListener) {
            mediaAdapter.setActionListener((OnMediaActionListener) activity);
        } else {
            throw new ClassCastException("Host Fragment|Activity must impl OnMediaClickListener.");
        }

        if (parent instanceof SelectableMediaAdapter.OnMediaSelectListener) {
            mediaAdapter.setItemClickListener((SelectableMediaAdapter.OnMediaSelectListener) parent);
        } else if (activity instanceof SelectableMediaAdapter.OnMediaSelectListener) {
            mediaAdapter.setItemClickListener((SelectableMediaAdapter.OnMediaSelectListener) activity);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.cgallery_sort_recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 4);
        // The span count of 4 is replaced right away by the adapter's span count.
        layoutManager.setSpanCount(mediaAdapter.getSpanCount());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mediaAdapter);

        AlbumViewModel viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
        // Observes with getViewLifecycleOwner() as the owner; each delivery replaces the adapter's items.
        viewModel
                .getMediaItems(0, mediaType)
                .observe(this.getViewLifecycleOwner(), new Observer<PagedList<MediaItem>>() {
                    @Override
                    public void onChanged(PagedList<MediaItem> items) {
                        mediaAdapter.setItems(items);
                    }
                });
        // videoEdit was read in onCreate, which runs before onViewCreated, so the argument value
        // is the one applied here.
        mediaAdapter.setSelectionMode(videoEdit);
    }

    @Override
    public void selectItem(MediaItem item) {
        mediaAdapter.findSelectedIndex(item);
    }

    @Override
    public void deselectItem(MediaItem item) {
        mediaAdapter.isSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mediaType = args.getInt("media-type", 0);
            videoEdit = args.getBoolean("video-edit", false);
        }
    }

    /**
     * Both checks use MediaItem.equals, so item identity and content equality follow one rule.
     */
    private DiffUtil.ItemCallback<MediaItem> diffCallback = new DiffUtil.ItemCallback<MediaItem>() {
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
    public void clear() {
        mediaAdapter.notifySelectionChanged();
    }

    /**
     * Only delegates to super.
     */
    @Override
    public void onStop() {
        super.onStop();
    }
}
