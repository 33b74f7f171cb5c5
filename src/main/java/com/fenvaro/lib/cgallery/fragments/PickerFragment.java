/*
 * Shows the device's albums as a grid for picking one, filtered by the media type given in the
 * arguments. onAttach() builds the album adapter and, if the host activity listens for media
 * actions, sends item clicks to it. onViewCreated() wires the toolbar and grid, and onStart()
 * subscribes to the paged album list, passing each new page list to the adapter. onStop() drops
 * that subscription.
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
import androidx.fragment.app.FragmentActivity;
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
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.google.android.material.appbar.MaterialToolbar;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

public class PickerFragment extends Fragment {


    private AlbumAdapter adapter;
    private MaterialToolbar toolbar;
    private RecyclerView recyclerView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters from the container are not applied to
        // the root view.
        return inflater.inflate(R.layout.cgallery_fragment_picker, null);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Built in onAttach(), so the adapter exists before onViewCreated() and onStart() use it.
        adapter = new AlbumAdapter(context, new DiffUtil.ItemCallback<AlbumItem>() {
            @Override
            public boolean areContentsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
                MediaItem oldCoverItem = oldItem.getCoverItem();
                MediaItem newCoverItem = newItem.getCoverItem();
                // Albums count as having equal contents when their cover items have the same id,
                // so a new cover makes the cell rebind.
                return oldCoverItem.getId() == newCoverItem.getId();
            }

            @Override
            public boolean areItemsTheSame(@NonNull AlbumItem oldItem, @NonNull AlbumItem newItem) {
                return oldItem.equals(newItem);
            }
        },1);
        FragmentActivity activity = getActivity();
        // Item clicks go to the activity only when it implements the listener; otherwise none is
        // set here.
        if (activity instanceof OnMediaActionListener) {
            adapter.setClickListener((OnMediaActionListener) activity);
        }
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        toolbar = view.findViewById(R.id.cgallery_picker_album_toolbar);
        recyclerView = view.findViewById(R.id.cgallery_picker_album_recyclerView);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back from the toolbar closes the whole activity, not just this fragment.
                getActivity().finish();
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
        layoutManager.setSpanCount(adapter.getSpanCount());
        // Orientation 1 is vertical; the span count of 2 given to the constructor is replaced by
        // the adapter's span count.
        layoutManager.setOrientation(1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
        AlbumViewModel viewModel = ViewModelProviders.of(this).get(AlbumViewModel.class);
        Bundle bundle = getArguments();
        int mediaType = 0;
        if(bundle != null){
            // With no arguments or no key the type stays 0.
            mediaType = getArguments().getInt("key-media-type",0);
        }
        // The adapter's count mode follows the same media type used to load the albums.
        adapter.setCountMode(mediaType);
        // The subscription is kept in disposables so onStop() can cancel it.
        disposables.add(viewModel
                .loadAlbums(mediaType)
                .subscribe(new Consumer<PagedList<AlbumItem>>() {
                    @Override
                    public void accept(PagedList<AlbumItem> albumItems) {
                        adapter.submitList(albumItems);
                    }
                }));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing stops updates while stopped; the next onStart() subscribes again.
        disposables.clear();
    }


}
