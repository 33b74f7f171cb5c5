package lib.media.player.widget;

/** What a PlayerEventAdapter may ask of the player. */
public interface MediaVisitor {
    void start(boolean prepare);

    void pause();

    void seekTo(int position);
}
