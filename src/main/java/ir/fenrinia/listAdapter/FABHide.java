package ir.fenrinia.listAdapter;

import android.support.v7.widget.RecyclerView;

/**
 * Calls onHide when the list scrolls down and onShow when it scrolls up.
 */
public abstract class FABHide extends RecyclerView.OnScrollListener {

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0) {
            onHide();
        } else if (dy < 0) {
            onShow();
        }
    }

    public abstract void onHide();

    public abstract void onShow();
}
