/*
 * Finishes with one picked album or media item. CGalleryActivity builds the first page through
 * newMainFragment, and each click arrives at onViewClick. getMediaType decides what both the album
 * list and an opened album show. A result is set just before finish, so the caller gets it only
 * once, when the activity ends.
 */
package com.fenvaro.lib.cgallery.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.cgallery.datas.bean.AlbumItem;
import com.fenvaro.lib.cgallery.datas.bean.BaseItem;
import com.fenvaro.lib.cgallery.datas.bean.MediaItem;
import com.fenvaro.lib.cgallery.fragments.AlbumChildrenFragment;
import com.fenvaro.lib.cgallery.fragments.PickerFragment;

import app.gallery.R;
import app.gallery.grid.OnMediaActionListener;

/**
 * Picks from the albums (PickerFragment). "cgallery.intent.action.ALBUM-PICK" returns the album
 * tapped as "key-result-pick-album"; "cgallery.intent.action.MEDIA-PICK" opens the album
 * (AlbumChildrenFragment) and returns the item tapped as "key-result-pick-media" and as the data Uri.
 * Without an action (the collage editor's replace) it does the same with photos only.
 */
public class CGalleryPickerActivity extends CGalleryActivity implements OnMediaActionListener {

    private int getMediaType() {
        // An explicit "key-media-type" extra wins. Without it, an intent with no action gives 1
        // (photos) and one with an action gives 0. For example, the collage editor's replace
        // intent carries neither, so it gets 1.
        return getIntent().getIntExtra("key-media-type", getIntent().getAction() == null ? 1 : 0);
    }

    @Override
    protected Fragment newMainFragment() {
        Fragment fragment = new PickerFragment();
        Bundle args = new Bundle();
        args.putInt("key-media-type", getMediaType());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewClick(View view, BaseItem... items) {
        if (items[0] instanceof AlbumItem) {
            AlbumItem album = (AlbumItem) items[0];
            // Only this action returns an album; every other action, or none, opens the album so
            // that a media item can be picked instead.
            if ("cgallery.intent.action.ALBUM-PICK".equals(getIntent().getAction())) {
                setResult(RESULT_OK, new Intent().putExtra("key-result-pick-album", album));
                finish();
            } else {
                // The album page gets the launching intent and the same media type as the list,
                // and Back pops it to return to the albums.
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.cgallery_main_fragment_container, AlbumChildrenFragment.newInstance(1, album, getIntent(), getMediaType()))
                        .addToBackStack("picker2AlbumChildren").commit();
            }
        } else if (items[0] instanceof MediaItem) {
            MediaItem item = (MediaItem) items[0];
            // The item's content Uri is set as the result data, for callers that read only the
            // data, and the whole item is parcelled as the extra.
            setResult(RESULT_OK, new Intent().setData(item.getUri()).putExtra("key-result-pick-media", item));
            finish();
        }
    }

    @Override
    public void onItemLongClick(MediaItem item, int position) {
    }
}
