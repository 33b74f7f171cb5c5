/*
 * Collects photos for a collage. A PickerFragment of albums is added first with media type 1.
 * Tapping an album stacks an AlbumChildrenFragment2 over it, and tapping a media item appends it
 * to the horizontal strip's MultiPickerAdapter. The adapter is the one record of picks, and
 * showCount must run after every add or removal so the Done button follows its count. Removing a
 * pick from the strip also tells the page on top, through MediaSelectionCallback, so the page's
 * own selection stays in step. Done turns the picks into content Uris, in strip order, and starts
 * SimpleGridEditActivity with them.
 */
package com.fenvaro.lib.cgallery.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.fragments.AlbumChildrenFragment2;
import com.fenvaro.lib.cgallery.fragments.MediaSelectionCallback;
import com.fenvaro.lib.cgallery.fragments.PickerFragment;
import com.fenvaro.lib.grid.simple.SimpleGridEditActivity;

import java.util.ArrayList;

import app.gallery.R;
import app.gallery.grid.MultiPickerAdapter;
import app.gallery.grid.OnMediaActionListener;

/**
 * The collage's picker: photos from the albums (PickerFragment, then AlbumChildrenFragment2), up to
 * nine, shown in a strip where a tap takes a pick back. "Done" opens the collage editor with 2 to 9
 * of them ("result_multi_pick") and the picker that replaces one ("intent-picker").
 */
public class CGalleryGridEditorPickerActivity extends AppCompatActivity
        implements OnMediaActionListener, MultiPickerAdapter.OnPickerItemRemovedListener {
    /**
     * The picks in the order they were tapped; the album page gets both this count and this list
     * when it opens, so it starts from the current picks.
     */
    private MultiPickerAdapter picks;
    private View doneButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cgallery_activity_grid_editor_picker);
        picks = new MultiPickerAdapter(this);
        picks.setRemovedListener(this);
        RecyclerView strip = findViewById(R.id.cgallery_grid_picker_strip);
        strip.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        strip.setAdapter(picks);
        doneButton = findViewById(R.id.cgallery_grid_picker_done);
        // Each Uri comes from MediaItem.getUri (table Uri plus id), in adapter order. The replace
        // picker is only passed along as an Intent extra; it is not started here.
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                for (MediaItem item : picks.getItems()) {
                    uris.add(item.getUri());
                }
                startActivity(new Intent(CGalleryGridEditorPickerActivity.this, SimpleGridEditActivity.class)
                        .putParcelableArrayListExtra("result_multi_pick", uris)
                        .putExtra("intent-picker", new Intent(CGalleryGridEditorPickerActivity.this, CGalleryPickerActivity.class)));
            }
        });
        // Runs before any pick exists, so an empty adapter (count 0) starts with Done disabled.
        showCount();
        // On recreation the FragmentManager restores the fragment it already holds, so adding it
        // again would stack a second album list.
        if (savedInstanceState == null) {
            Fragment albums = new PickerFragment();
            Bundle args = new Bundle();
            // Media type 1 is the value the album lists treat as photos only.
            args.putInt("key-media-type", 1);
            albums.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.cgallery_main_fragment_container, albums).commit();
        }
    }

    private void showCount() {
        // For example, one pick gives 1 >= 2, false, so Done is disabled; a second pick enables
        // it.
        doneButton.setEnabled(picks.getItemCount() >= 2);
    }

    @Override
    public void onViewClick(View view, BaseItem... items) {
        // Only the first item is looked at, so a caller must pass at least one; anything that is
        // neither an album nor a media item is ignored.
        if (items[0] instanceof AlbumItem) {
            // The page is added on top rather than replaced, and the back-stack entry lets Back
            // return to the album list.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.cgallery_main_fragment_container,
                            AlbumChildrenFragment2.newInstance((AlbumItem) items[0], 1, picks.getItemCount(), picks.getItems()))
                    .addToBackStack("picker2AlbumChildren").commit();
        } else if (items[0] instanceof MediaItem) {
            picks.addItem((MediaItem) items[0]);
            // Re-checked after each add, which is when the count can first reach 2.
            showCount();
        }
    }

    @Override
    public void onItemLongClick(MediaItem item, int position) {
    }

    /**
     * A pick taken back in the strip leaves the album page's count too.
     */
    @Override
    public void onItemRemoved(MediaItem item) {
        // Finds the fragment most recently added to the container, which is the album page when
        // one is open.
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.cgallery_main_fragment_container);
        if (page instanceof MediaSelectionCallback) {
            ((MediaSelectionCallback) page).selectItem(item);
        }
        // Re-checked after each removal; going from 2 picks to 1 disables Done again.
        showCount();
    }
}
