/*
 * Builds a RelativeLayout whose content comes from R.layout.dardid_looading, inflated in init and
 * added as a child. Each of the three constructors stores the context before calling init, because
 * init uses that context to obtain the layout inflater; calling init first would fail on a null
 * context. The listener setter only stores the callback it is given.
 */
package ir.fenrinia.listAdapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.R;

public class ViewLoading extends RelativeLayout {
    private ActionbarClickedListener actionbarClickedListener;
    public TextView lblDate;
    public TextView lblTitle;
    public TextView lblPlace;
    public TextView lblPay;
    public ImageView imgAvatar;
    private LayoutInflater mInflater;
    private Context context;

    public ViewLoading(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public ViewLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public ViewLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void init() {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent drops the root's layout_ attributes, so addView gives the
        // child this layout's default parameters instead.
        RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.dardid_looading, null);
        this.addView(barView);
    }

    public void setOnItemClickedListener(ActionbarClickedListener listener) {
        // Replaces any earlier listener; passing null clears it.
        this.actionbarClickedListener = listener;
    }

    public interface ActionbarClickedListener {
        public void eventOccured(int eventNum);
    }

}
