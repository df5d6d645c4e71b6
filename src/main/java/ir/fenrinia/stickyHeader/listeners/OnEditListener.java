package ir.fenrinia.stickyHeader.listeners;

/**
 * Just simple listener to listen to edit events.
 */
public interface OnEditListener {
    /**
     * Receives the position of the item being edited.
     */
    void onEdit(int position);
}
