package com.fenvaro.video.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProviders;

import com.fenvaro.video.ui.widget.ActionModeListener;
import com.fenvaro.video.ui.widget.VideoModeListener;
import com.filter.hdcamera.prok.R;

import app.video.DeviceUtils;
import app.video.list.FolderFragment;
import app.video.list.VideoListFragment;
import app.video.util.SettingsStore;
import app.video.viewmodel.VideoViewModel;

/**
 * The video player's start: the folders or all videos, as the "is_video" setting says, with
 * menu_video; the lists switch between the two. It asks for the storage permission and scans
 * the library. On a tablet the menu opens the recycle bin.
 */
public class VideoMainActivity extends AppCompatActivity implements VideoModeListener, ActionModeListener {
    private static final String PERMISSION = Build.VERSION.SDK_INT >= 33
            ? Manifest.permission.READ_MEDIA_VIDEO : Manifest.permission.READ_EXTERNAL_STORAGE;
    private VideoViewModel viewModel;
    private boolean videoMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        SettingsStore settings = SettingsStore.getInstance(this);
        String videoSort = settings.getString("video_sort", "date_modified desc");
        viewModel = ViewModelProviders.of(this, new VideoViewModel.Factory(getApplication())).get(VideoViewModel.class);
        // Both lists observe the orders of this shared view model and set them only when the user sorts.
        viewModel.setVideoSortOrder(videoSort);
        viewModel.setFolderPair(settings.getString("folder_sort", "date_modified desc"), videoSort);
        // The scan runs while its result is observed.
        viewModel.getVideoExistence().observe(this, exists -> { });
        videoMode = settings.getBoolean("is_video", false);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_container, videoMode ? VideoListFragment.newInstance() : new FolderFragment(),
                            getString(videoMode ? R.string.video : R.string.folder))
                    .commit();
        }
        if (ContextCompat.checkSelfPermission(this, PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            viewModel.refresh();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            viewModel.refresh();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video, menu);
        // The item opens the other tab.
        menu.findItem(R.id.action_folder).setTitle(videoMode ? R.string.folder : R.string.video);
        // The recycle bin is offered where the delete dialogs offer it.
        menu.findItem(R.id.action_recycle_bin).setVisible(DeviceUtils.isTablet());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_recycle_bin) {
            startActivity(new Intent(this, RecycleBinActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setVideoMode(boolean video) {
        videoMode = video;
    }

    @Override
    public void onActionModeChanged(boolean shown) {
        // The action mode takes the action bar's place; nothing else on this screen changes.
    }
}
