/*
 * Callback interface that receives one integer index through onSelect.
 */
package media.sync;

public interface IndexCallback {
    void onSelect(int index);
}
