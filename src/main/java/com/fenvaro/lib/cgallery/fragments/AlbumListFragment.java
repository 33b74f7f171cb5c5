/*
 * Shows a paged grid of albums for one media type and passes item actions to whichever host
 * implements OnMediaActionListener. onAttach builds the adapter and wires the listener. onCreate
 * reads the media type and hands it to the adapter. onViewCreated sets up the grid and subscribes
 * to AlbumViewModel, whose paged lists go into the adapter. The first visible position is saved
 * with the instance state and scrolled back to when the first list arrives after re-creation.
 */
package com.fenvaro.lib.cgallery.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.R;
import app.gallery.grid.AlbumAdapter;
import app.gallery.grid.OnMediaActionListener;
import app.gallery.viewmodel.AlbumViewModel;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;

public class AlbumListFragment extends Fragment {
    private AlbumAdapter adapter;
    private GridLayoutManager layoutManager;
    /**
     * Read from the "media-type" argument in onCreate; stays 0 when the fragment has no arguments.
     */
    private int mediaType = 0;

    /**
     * Position to return to after re-creation; restoringScroll makes that jump happen once, on the
     * first list delivered.
     */
    private int scrollPosition = RecyclerView.NO_POSITION;
    private boolean restoringScroll = false;
    private static final String KEY_SCROLL_ITEM = "firstVisibleItem";

    /**
     * Both checks use equals, so an item only matches an equal item; a changed album is handled as
     * one removal plus one insertion, not as an in-place update.
     */
    private DiffUtil.ItemCallback<AlbumItem> diffCallback = new DiffUtil.ItemCallback<AlbumItem>() {
        @Override
        public boolean areItemsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areContentsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
            return oldItem.equals(newItem);
        }
    };

    public static AlbumListFragment newInstance(int mediaType) {
        AlbumListFragment fragment = new AlbumListFragment();
        Bundle args = new Bundle();
        args.putInt("media-type", mediaType);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cgallery_fragment_album, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // Created here because onAttach runs before onCreate, which calls setCountMode on this
        // adapter.
        adapter = new AlbumAdapter(context, diffCallback, 1);
        OnMediaActionListener clickListener;
        // The parent fragment is tried first, then the activity; a host that implements neither
        // makes attaching fail at once.
        Object object = getParentFragment();
        if (!(object instanceof OnMediaActionListener)) {
            object = getActivity();
            if (!(object instanceof OnMediaActionListener)) {
                throw new ClassCastException("Host Fragment|Activity must impl OnMediaClickListener.");
            }
        }
        clickListener = (OnMediaActionListener) object;
        adapter.setClickListener(clickListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable final Bundle savedInstanceState) {
        RecyclerView recyclerView = view.findViewById(R.id.cgallery_album_recycler_view);
        // The span count of 2 given here is replaced by the adapter's own count on the next line.
        layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanCount(adapter.getSpanCount());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        ((androidx.recyclerview.widget.DefaultItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        recyclerView.setAdapter(adapter);

        AlbumViewModel viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
        // LiveData delivers only once the view lifecycle is started, so the restore flags set
        // below are in place before the first list reaches this observer.
        viewModel.observeAlbums(mediaType).observe(getViewLifecycleOwner(), new Observer<PagedList<AlbumItem>>() {
            @Override
            public void onChanged(PagedList<AlbumItem> items) {
                adapter.submitList(items);
                // restore the saved scroll position once the first list arrives
                if (restoringScroll && scrollPosition != RecyclerView.NO_POSITION) {
                    restoringScroll = false;
                    layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
                }
            }
        });

        if (savedInstanceState != null) {
            restoringScroll = true;
            // Defaults to 0, the top of the grid, if the key is missing.
            scrollPosition = savedInstanceState.getInt(KEY_SCROLL_ITEM);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            mediaType = bundle.getInt("media-type", 0);
            adapter.setCountMode(mediaType);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Without a created view, layoutManager is null and the last restored position is kept; an
        // empty grid gives NO_POSITION (-1), which the observer then skips.
        outState.putInt(KEY_SCROLL_ITEM, layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : scrollPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
