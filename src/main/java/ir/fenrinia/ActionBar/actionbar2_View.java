/*
 * Builds a custom toolbar by inflating the daradid_actionbar2 layout into this RelativeLayout and
 * exposing its child views as public fields for the hosting screen to set up. All three
 * constructors store the context and then call init, so the fields are filled as soon as the view
 * exists. A click listener can be stored through setOnItemClickedListener.
 */
package ir.fenrinia.ActionBar;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.R;

public class actionbar2_View extends RelativeLayout {
    private Context context;

    private LayoutInflater mInflater;
    public Button btn1;
    public Button btn2;
    public Toolbar toolbar;
    public TextView lblTitile;
    public View toolbar_bakck;
    public ImageView img_shadow_heder;

    public actionbar2_View(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public actionbar2_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public actionbar2_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void init() {
        // Inflating with a null parent means layout parameters declared on the inflated root are
        // not applied; the inflated tree is attached as a plain child by addView.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.daradid_actionbar2, null);
        addView(barView);

        // findViewById searches this view's descendants, so these lookups only succeed after
        // addView; an id missing from the layout gives null.
        btn1 = (Button) findViewById(R.id.btnTitle1);
        btn2 = (Button) findViewById(R.id.btnTitle2);
        lblTitile = (TextView) findViewById(R.id.exTitle);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar_bakck = findViewById(R.id.idstatousbar);
        img_shadow_heder = (ImageView) findViewById(R.id.shadow_heder);
    }

    public void setOnItemClickedListener(ActionbarClickedListener actionbarClickedListener) {
        this.actionbarClickedListener = actionbarClickedListener;
    }

    private actionbar2_View.ActionbarClickedListener actionbarClickedListener;

    public interface ActionbarClickedListener {
        public void eventOccured(int todoPage);
    }
}
