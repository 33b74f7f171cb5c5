package lib.media.player.callback;

/** Told when PlayerController releases its player. */
public interface ReleaseCallback {
    void onRelease();
}
