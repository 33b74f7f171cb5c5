/*
 * Lists the recycle bin's entries from the VideoViewModel in a VideoListAdapter kept in selection
 * mode, so a tap toggles a row's check. Menu actions gather the selected rows as RecycleBinEntity
 * objects and pass them to the view model. Emptying the bin and deleting for good first ask for
 * confirmation in a dialog, while recovery runs at once. Each new list from the view model resets
 * the adapter's rows and the empty view.
 */
package com.fenvaro.video.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.video.mediadiscoverer.data.entity.RecycleBinEntity;
import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;
import com.filter.hdcamera.prok.R;

import java.util.ArrayList;
import java.util.List;

import app.video.adapter.VideoListAdapter;
import app.video.viewmodel.VideoViewModel;

/**
 * The videos in the recycle bin, in the library's list rows with their check boxes: a tap selects
 * one; the menu recovers the selected videos to where they were, deletes them for good, or empties
 * the bin.
 */
public class RecycleBinActivity extends AppCompatActivity implements VideoListAdapter.ClickListener {
    private VideoViewModel viewModel;
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        View emptyLayout = findViewById(R.id.empty_layout);
        ((AppCompatImageView) findViewById(R.id.iv_empty)).setImageResource(R.drawable.ic_no_video);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new VideoListAdapter(this, true);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        viewModel = ViewModelProviders.of(this, new VideoViewModel.Factory(getApplication())).get(VideoViewModel.class);
        // Every emission from the bin redraws the whole screen, including after recover, delete or
        // empty.
        viewModel.getRecycleBinVideos().observe(this, videos -> {
            // The empty layout shows only when the bin has no entries.
            emptyLayout.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
            // The list is replaced at once, not diffed, so that the selection covers its rows.
            adapter.submitList(null);
            adapter.submitList(new ArrayList<>(videos));
            // Selection mode is set again after each new list so that every row keeps its check
            // box.
            adapter.setSelectionMode(true);
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_recycle_bin, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The selection is gathered before the item is known, even for Up; the cast needs every
        // selected row to be a RecycleBinEntity, as rows come from getRecycleBinVideos.
        List<RecycleBinEntity> selected = new ArrayList<>();
        for (VideoEntity video : adapter.getSelectedItems()) {
            selected.add((RecycleBinEntity) video);
        }
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.action_empty) {
            // Emptying the bin needs no selection, so it is checked before the empty-selection
            // test.
            confirm(() -> viewModel.clearRecycleBin());
        } else if (selected.isEmpty()) {
            // Recover and delete forever both need at least one selected row.
            Toast.makeText(this, R.string.nothing_selectd, Toast.LENGTH_SHORT).show();
        } else if (item.getItemId() == R.id.action_recover) {
            // Each call starts its work at once; the bin's list shows what it did.
            viewModel.restoreRecycleBinItems(selected);
        } else if (item.getItemId() == R.id.action_delete_forever) {
            // The selected list is captured, and deletion runs only when the user presses OK.
            confirm(() -> viewModel.deleteRecycleBinItems(selected));
        } else {
            // Items not handled here go to the default handling.
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void confirm(Runnable delete) {
        // The negative button has no listener, so Cancel only closes the dialog.
        new AlertDialog.Builder(this, R.style.AppTheme_VideoAlertDialog)
                .setTitle(R.string.delete_warning)
                .setPositiveButton(R.string.ok, (dialog, which) -> delete.run())
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onItemClick(View view, int index) {
        // Rows are always selectable here, so a tap only toggles its check.
        adapter.toggleSelection(index);
    }

    @Override
    public boolean onItemLongClick(View view, int index) {
        // Returning false leaves the long click unconsumed; it does nothing on this screen.
        return false;
    }

    @Override
    public void onMoreClick(View view, int index) {
        // The more button is hidden while the rows are selectable.
    }
}
