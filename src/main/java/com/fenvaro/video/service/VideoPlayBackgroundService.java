/*
 * Keeps the shared PlayerController playing from a foreground service after the screens let go of
 * it. onCreate locks the controller, clears its player callback, makes this service its playback
 * listener, registers the control receiver and posts the notification. Each completed item goes
 * through playNext. When playNext refuses, or a close broadcast arrives, stopPlaying unlocks and
 * releases the controller and ends the service. showNotification runs again after every change of
 * item so that its title follows the current data source, and onDestroy unregisters the receiver
 * that onCreate registered.
 */
package com.fenvaro.video.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.ViewGroup;

import androidx.core.app.NotificationCompat;

import com.fenvaro.coplayer.entity.DataSource;
import com.fenvaro.video.ui.widget.player.PlayerController;
import com.filter.hdcamera.prok.R;

import lib.media.player.event.PlaybackListener;

/**
 * Plays PlayerController's queue on without a screen, under a notification. While it runs,
 * PlayerController.isLocked() is true. The lists steer it by broadcast: a new current item
 * (UPDATE_VIDEO, REFRESH), a new list from its start index (PLAY_NEW_LIST), stop (CLOSE, STOP).
 */
public class VideoPlayBackgroundService extends Service implements PlaybackListener {
    public static final String ACTION_UPDATE_VIDEO = "com.fenvaro.video.action.UPDATE_VIDEO";
    /**
     * REFRESH is the same string as UPDATE_VIDEO, so the receiver handles the two alike.
     */
    public static final String ACTION_REFRESH = ACTION_UPDATE_VIDEO;
    public static final String ACTION_CLOSE = "com.fenvaro.video.action.STOP_BACKGROUND";
    /**
     * STOP is the same string as CLOSE, so the notification's stop button, which broadcasts
     * ACTION_STOP, reaches the CLOSE branch of the receiver.
     */
    public static final String ACTION_STOP = ACTION_CLOSE;
    public static final String ACTION_PLAY_NEW_LIST = "com.fenvaro.video.action.PLAY_NEW_LIST";
    private static final String CHANNEL_ID = "video_background_play";
    /**
     * Every startForeground call uses this id, so each showNotification replaces the one
     * notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 1016;

    private PlayerController player;

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_CLOSE.equals(intent.getAction())) {
                stopPlaying();
            } else {
                // Only PLAY_NEW_LIST restarts playback at the controller's current index;
                // UPDATE_VIDEO only redraws the notification with the current title.
                if (ACTION_PLAY_NEW_LIST.equals(intent.getAction())) {
                    player.playCurrent();
                }
                showNotification();
            }
        }
    };

    /**
     * Moves to the next item and plays it in container (null: without a view). After the last
     * one the list starts again in repeat mode 1 (list loop); otherwise false.
     */
    public static boolean playNext(PlayerController player, ViewGroup container) {
        // Example: on index 4 of a 5-item list, next is 5, which is not below 5; repeat mode 1
        // wraps it to 0, and any other mode returns false with the index unchanged.
        int next = player.getCurrentIndex() + 1;
        if (next >= player.getVideoList().size()) {
            if (player.getRepeatMode() != 1) {
                return false;
            }
            next = 0;
        }
        player.setCurrentIndex(next);
        player.playAttached(container);
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The controller is a shared instance, so the lock and the listener set here affect every
        // screen that uses it.
        player = PlayerController.getInstance(getApplicationContext());
        player.setLocked(true);
        player.setPlayerCallback(null);
        // With the callback cleared and this service set as the playback listener, completion
        // events reach onPlayerEvent.
        player.setPlaybackListener(this);
        IntentFilter filter = new IntentFilter(ACTION_UPDATE_VIDEO);
        filter.addAction(ACTION_CLOSE);
        filter.addAction(ACTION_PLAY_NEW_LIST);
        // On TIRAMISU and later the receiver is registered as not exported, so only this app's
        // broadcasts reach it; the stop intent names this package for the same reason.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
        // Posting here puts the service in the foreground as soon as it exists, before any
        // broadcast arrives.
        showNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service if it kills it.
        return START_NOT_STICKY;
    }

    @Override
    public void onPlayerEvent(int eventCode, Bundle bundle) {
        // Completion is the only event handled; it either moves on or ends background play.
        if (eventCode == EVENT_PLAY_COMPLETE) {
            if (playNext(player, null)) {
                showNotification();
            } else {
                // The list is finished and repeat mode is not list loop, so background play ends.
                stopPlaying();
            }
        }
    }

    /** The notification naming the item playing, with a button that stops. */
    private void showNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists again does nothing, so calling this on every
            // refresh is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.background_play), NotificationManager.IMPORTANCE_LOW));
        }
        Intent stop = new Intent(ACTION_STOP).setPackage(getPackageName());
        PendingIntent stopIntent = PendingIntent.getBroadcast(this, 0, stop, PendingIntent.FLAG_IMMUTABLE);
        // With no current data source the notification has no title.
        DataSource item = player.getCurrentDataSource();
        startForeground(NOTIFICATION_ID, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(item == null ? null : item.getTitle())
                .setContentText(getString(R.string.background_play))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.stop_play), stopIntent)
                .setOngoing(true)
                .build());
    }

    private void stopPlaying() {
        // The controller is unlocked before it is released; stopForeground(true) also removes the
        // notification.
        player.setLocked(false);
        player.release();
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
