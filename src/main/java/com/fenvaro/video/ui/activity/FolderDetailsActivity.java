/*
 * Hosts VideoListFragment in one of two modes chosen by the intent: a search when "query" is
 * present, otherwise one folder. The title follows the same choice, and Up closes the screen.
 */
package com.fenvaro.video.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvaro.video.ui.widget.ActionModeListener;
import com.filter.hdcamera.prok.R;

import app.video.list.VideoListFragment;

/**
 * One folder's videos (extras "folder_id", "folder_name") or the videos found by a search (extra
 * "query"), with menu_video.
 */
public class FolderDetailsActivity extends AppCompatActivity implements ActionModeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        String query = getIntent().getStringExtra("query");
        // A query takes precedence over the folder name as the title.
        setTitle(query != null ? query : getIntent().getStringExtra("folder_name"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After recreation the fragment manager restores the fragment, so it is added only on
        // first creation to avoid a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, query != null ? VideoListFragment.newSearchInstance(query)
                            : VideoListFragment.newFolderInstance(getIntent().getLongExtra("folder_id", 0)))
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes this screen instead of navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActionModeChanged(boolean shown) {
        // The action mode takes the action bar's place; nothing else on this screen changes.
    }
}
