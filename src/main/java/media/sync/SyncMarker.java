/*
 * Declares a memberless interface, so implementing it adds no methods.
 */
package media.sync;

public interface SyncMarker {
}
