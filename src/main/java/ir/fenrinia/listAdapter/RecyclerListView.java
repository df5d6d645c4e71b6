/*
 * RecyclerView subclass that adds nothing; its constructors pass straight through, the second one
 * for inflation from layout XML.
 */
package ir.fenrinia.listAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * The RecyclerView inside sh_ExtraRecyclerview.
 */
public class RecyclerListView extends RecyclerView {

    public RecyclerListView(Context context) {
        super(context);
    }

    public RecyclerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
