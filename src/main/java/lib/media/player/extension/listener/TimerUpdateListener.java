package lib.media.player.extension.listener;

/** Covers implementing this get the play position once a second while playing. */
public interface TimerUpdateListener {
    void onTimerUpdate(int position, int duration, int bufferPercent);
}
