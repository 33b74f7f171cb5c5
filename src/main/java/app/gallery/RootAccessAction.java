package app.gallery;

/**
 * The album screen's name for a PendingAction.
 */
public interface RootAccessAction extends PendingAction {
}
