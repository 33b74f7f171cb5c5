package gallery.core;

import app.gallery.PendingAction;

/**
 * The recycle bin's name for a PendingAction.
 */
public interface RootAccessCallback extends PendingAction {
}
