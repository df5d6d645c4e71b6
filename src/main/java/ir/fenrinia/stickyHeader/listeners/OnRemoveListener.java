package ir.fenrinia.stickyHeader.listeners;

/**
 * Just simple listener to listen to remove events.
 */
public interface OnRemoveListener {
    /**
     * Receives the position of the item being removed.
     */
    void onRemove(int position);
}
