package lib.media.player.receiver.cover;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import lib.media.player.core.control.PlayerOptions;
import lib.media.player.receiver.group.ReceiverGroup;
import lib.media.player.widget.PlayerEventAdapter;

/**
 * A view shown over the player. It is built with its view (createView), bound when added to a
 * ReceiverGroup (onBind), attached while its view is in a window (onCoverAttached), hears the
 * player's events and sends its own through the group.
 */
public abstract class BaseCover {
    private final Context context;
    private final View view;
    private ReceiverGroup group;

    public BaseCover(Context context) {
        this.context = context;
        view = createView(context);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                onCoverAttached();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                onCoverDetached();
            }
        });
        onInit();
    }

    protected abstract View createView(Context context);

    public abstract void onInit();

    public abstract int getCoverLevel();

    public abstract void onErrorEvent(int event, Bundle bundle);

    public abstract void onPlayerEvent(int event, Bundle bundle);

    public abstract void onReceiverEvent(int event, Bundle bundle);

    public abstract Bundle onPrivateEvent(int event, Bundle bundle);

    public void bindGroup(ReceiverGroup group) {
        this.group = group;
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    protected void onCoverAttached() {
    }

    protected void onCoverDetached() {
    }

    /** Hooks for a cover with controls, as they start to show or hide. */
    protected void onControlsShown() {
    }

    protected void onControlsHidden() {
    }

    public View getView() {
        return view;
    }

    public View findViewById(int id) {
        return view.findViewById(id);
    }

    public Context getContext() {
        return context;
    }

    public PlayerOptions getGroupValue() {
        return group.getValues();
    }

    /** Higher levels lie over lower ones. */
    protected int computeLevel(int level) {
        return level;
    }

    protected void sendEvent(int eventCode, Bundle bundle) {
        if (group != null) {
            group.sendEvent(this, eventCode, bundle);
        }
    }

    protected void requestSeek(Bundle bundle) {
        sendEvent(PlayerEventAdapter.REQUEST_SEEK, bundle);
    }

    protected void requestResume(Bundle bundle) {
        sendEvent(PlayerEventAdapter.REQUEST_RESUME, bundle);
    }

    protected void requestPause(Bundle bundle) {
        sendEvent(PlayerEventAdapter.REQUEST_PAUSE, bundle);
    }
}
