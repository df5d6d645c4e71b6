package ir.fenrinia.support.widget.helper;

import android.graphics.Canvas;
import android.view.View;

import android.support.v7.widget.RecyclerView;

/**
 * Defines what happens to the View depending on the way user interacts with it.
 */
public interface ItemTouchUIUtil {

    /**
     * Draws over the View.
     *
     * @param c Canvas that RecyclerView uses to draw the children
     * @param recyclerView The RecyclerView the view belongs to
     * @param view The view which is being interacted by the User
     * @param dX The amount of horizontal displacement caused by user's action
     * @param dY The amount of vertical displacement caused by user's action
     * @param actionState The type of interaction on the View.
     * @param isCurrentlyActive True if this view is currently being controlled by the user or
     *                          false it is simply animating back to its original state.
     */
    public void onDrawOver(Canvas c, RecyclerView recyclerView, View view,
            float dX, float dY, int actionState, boolean isCurrentlyActive);

    /**
     * Called when the given view is active.
     *
     * @param view The View which is selected by the user.
     */
    public void onSelected(View view);

    /**
     * Should reset the view to its original state before it was selected.
     *
     * @param view The View that should be cleared
     */
    public void clearView(View view);

    /**
     * Draws the View while it is interacted with or animated.
     *
     * @param c Canvas that RecyclerView uses to draw the children
     * @param recyclerView The RecyclerView the view belongs to
     * @param view The View which is being interacted by the User or it was the last one
     *             interacted before animating back to its original state.
     * @param dX The amount of horizontal displacement caused by user's action
     * @param dY The amount of vertical displacement caused by user's action
     * @param actionState The type of interaction on the View.
     * @param isCurrentlyActive True if this view is currently being controlled by the user or
     *                          false it is simply animating back to its original state.
     */
    public void onDraw(Canvas c, RecyclerView recyclerView, View view,
            float dX, float dY, int actionState, boolean isCurrentlyActive);
}
