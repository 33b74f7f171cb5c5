package lib.media.player.receiver.group;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import lib.media.player.core.control.PlayerOptions;
import lib.media.player.receiver.cover.BaseCover;
import lib.media.player.widget.VideoPlayer;

/**
 * The covers shown over one player and the values they share with it. Set on the player with
 * VideoPlayer.setReceiverGroup: the player then shows the covers' views and hands them its
 * events; what a cover sends goes to the player.
 */
public class ReceiverGroup {
    private final List<BaseCover> covers = new ArrayList<>();
    private final PlayerOptions values = new PlayerOptions();
    private VideoPlayer player;

    public interface OnValueChangeListener {
        void onValueChanged(String key, Object value);

        /** The keys this listener hears. */
        String[] keys();
    }

    /** Binds the cover to this group (its onBind runs). */
    public void addCover(BaseCover cover) {
        covers.add(cover);
        cover.bindGroup(this);
        cover.onBind();
    }

    public List<BaseCover> getCovers() {
        return covers;
    }

    public PlayerOptions getValues() {
        return values;
    }

    public void setPlayer(VideoPlayer player) {
        this.player = player;
    }

    /** An event from one cover: the other covers hear it, then the player. */
    public void sendEvent(BaseCover from, int eventCode, Bundle bundle) {
        for (BaseCover cover : covers) {
            if (cover != from) {
                cover.onReceiverEvent(eventCode, bundle);
            }
        }
        if (player != null) {
            player.onReceiverEvent(eventCode, bundle);
        }
    }
}
