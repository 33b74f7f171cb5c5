package lib.media.player.extension.listener;

import android.view.MotionEvent;

/** Covers implementing this get the gestures made on the player's view. */
public interface GestureListener {
    void onSingleTapConfirmed(MotionEvent e);

    void onDown(MotionEvent e);

    void onScroll(MotionEvent downEvent, MotionEvent currentEvent, float dx, float dy);

    void onDoubleTap(MotionEvent e);
}
