/*
 * Shows a list of VideoEntity items from the arguments in a vertical RecyclerView through
 * PlaylistAdapter, with the current index highlighted. Tapping a different item reports
 * onItemSelected to the host activity and closes the dialog. Removing an item reports
 * onItemRemoved, deletes the row locally, shifts currentPosition to keep the selection consistent
 * and refreshes the count in the title. Arguments are read in onCreate, the list is built in
 * onViewCreated and the window is sized in onStart. The host activity must implement
 * PlaylistDialogListener for the casts to succeed.
 */
package com.fenvaro.video.ui.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.video.adapter.PlaylistAdapter;

import app.video.ui.LayoutIds;
import app.video.ui.StyleIds;
import app.video.ui.ViewIds;
import app.video.ui.DimenIds;
import app.video.ui.StringIds;

import com.fenvaro.video.mediadiscoverer.data.entity.VideoEntity;

import java.util.ArrayList;

public class PlaylistDialog extends AppCompatDialogFragment {

    public static final String TAG = PlaylistDialog.class.getSimpleName();
    /**
     * Null when no list was passed, in which case no adapter is created and the list stays empty.
     */
    private ArrayList<VideoEntity> videoList;
    /**
     * Index of the highlighted item, -1 when missing from the arguments; kept in step with
     * removals below.
     */
    private int currentPosition;
    private boolean fullscreen;

    /**
     * Set only in onViewCreated when videoList is non-null; setCurrentPosition dereferences it.
     */
    private PlaylistAdapter adapter;
    private Activity activity;
    private AppCompatTextView playlistTitle;

    public interface PlaylistDialogListener {

        void onItemSelected(int index);

        void onItemRemoved(int index);
    }

    /**
     * The list, the selected index and the fullscreen flag travel in the arguments bundle and are
     * read in onCreate().
     */
    public static PlaylistDialog newInstance(ArrayList<VideoEntity> videoList, int currentPosition, boolean fullscreen) {
        PlaylistDialog fragment = new PlaylistDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("video_list", videoList);
        bundle.putInt("position", currentPosition);
        bundle.putBoolean("is_fullscreen", fullscreen);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window win = getDialog().getWindow();
            if (win != null) {
                win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attributes = win.getAttributes();
                    attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    win.setAttributes(attributes);
                }
            }
        }
        return inflater.inflate(LayoutIds.layout_dialog_playlist, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playlistTitle = view.findViewById(ViewIds.tv_playlist);
        RecyclerView recyclerView = view.findViewById(ViewIds.rv_play_list);
        recyclerView.setHasFixedSize(true);
        // The layout manager uses the attached activity as its context, so the view must be
        // created while attached.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        if (videoList != null) {
            // The play_list string is formatted with the current item count.
            playlistTitle.setText(String.format(getString(StringIds.play_list), videoList.size()));
            adapter = new PlaylistAdapter(requireActivity(), videoList);
            recyclerView.setAdapter(adapter);
            // A negative position leaves no item highlighted.
            if (currentPosition >= 0) {
                adapter.setSelectedPosition(currentPosition);
            }
            adapter.setOnPlaylistItemListener(new PlaylistAdapter.OnPlaylistItemListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Tapping the item that is already current does nothing and keeps the dialog
                    // open.
                    if (position == currentPosition) {
                        return;
                    }
                    currentPosition = position;
                    ((PlaylistDialogListener) activity).onItemSelected(position);
                    // currentPosition is updated before the refresh so the adapter can redraw the
                    // new selection before the dialog closes.
                    adapter.refresh();
                    dismiss();
                }

                @Override
                public void onRemoveClick(View view, int position) {
                    ((PlaylistDialogListener) activity).onItemRemoved(position);
                    // Removing the current item keeps the index, which now points at the next
                    // item; if it was the last one, the index steps back. For example, with 5
                    // items and current 4, removing 4 gives a count of 4, so current becomes 3;
                    // removing the only item gives -1.
                    if (currentPosition == position) {
                        adapter.removeItem(position);
                        if (currentPosition == adapter.getItemCount()) {
                            currentPosition--;
                        }
                        adapter.setSelectedPosition(currentPosition);
                        adapter.updateSelection(currentPosition);
                    } else {
                        // Removing an item before the current one shifts the index down by one,
                        // for example current 3 becomes 2 after removing 1; a later removal leaves
                        // it unchanged.
                        if (currentPosition > position) {
                            currentPosition--;
                        }
                        adapter.removeItem(position);
                    }
                    // The title is rebuilt from the adapter's count after the removal.
                    playlistTitle.setText(String.format(getString(StringIds.play_list), adapter.getItemCount()));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoList = getArguments().getParcelableArrayList("video_list");
            // Defaults: no selection (-1) and non-fullscreen.
            currentPosition = getArguments().getInt("position", -1);
            fullscreen = getArguments().getBoolean("is_fullscreen", false);
        }
        // 2: dialog style without frame
        setStyle(2,
                fullscreen ? StyleIds.AppTheme_Video_Dialog_FullScreen : StyleIds.AppTheme_Video_Dialog_Normal);
    }

    /**
     * Needs the adapter, so it must be called after onViewCreated with a non-null list.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
        adapter.setSelectedPosition(currentPosition);
        adapter.refresh();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The item listeners cast activity without a null check, so they rely on the dialog no
        // longer being shown once it is detached.
        activity = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.dimAmount = 0.0f;
            DisplayMetrics dm = getResources().getDisplayMetrics();
            if (!fullscreen) {
                window.setGravity(Gravity.TOP);
                // Short lists of three items or fewer get one item height per video plus one more;
                // for example, with an item height of 150 px and 2 videos the window is 450 px
                // tall. Longer lists get half the screen height.
                if (videoList != null && videoList.size() <= 3) {
                    int itemHeight = getResources().getDimensionPixelSize(DimenIds.playlist_item_height);
                    window.setLayout(dm.widthPixels, itemHeight * (videoList.size() + 1));
                } else {
                    window.setLayout(dm.widthPixels, (int) (dm.heightPixels * 0.5));
                }
            } else {
                window.setGravity(Gravity.END);
                // The fullscreen panel takes 55% of the width at full height, on the end side.
                window.setLayout((int) (dm.widthPixels * 0.55), dm.heightPixels);
            }
            window.setAttributes(wlp);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
