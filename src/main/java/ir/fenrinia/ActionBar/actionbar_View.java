/*
 * Builds the main toolbar from the daradid_actionbar1 layout and wires its search widget.
 * Submitting a query starts showMoreActivity with the query text under the extra "strString". The
 * title label gets the shared G.tf3 typeface. searchViewEnable lets a caller turn any button into
 * the trigger that opens the search field.
 */
package ir.fenrinia.ActionBar;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ocman.searchviewwidget.SearchViewWidget;

import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.showMoreActivity;

public class actionbar_View extends RelativeLayout {
    private Context context;

    private LayoutInflater mInflater;
    public Button btn1;
    public Button btn2;
    public Toolbar toolbar;
    public SearchViewWidget searchViewWidget;

    public TextView lblTitile;

    public actionbar_View(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public actionbar_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public actionbar_View(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public void init() {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.daradid_actionbar1, null);
        addView(barView);

        btn1 = (Button) findViewById(R.id.btnTitle1);
        btn2 = (Button) findViewById(R.id.btnTitle2);
        lblTitile = (TextView) findViewById(R.id.exTitle);
        // The widget must be looked up before the listener below is attached, otherwise the call
        // would run on null.
        searchViewWidget = (SearchViewWidget) findViewById(R.id.search_view_widget);
        searchViewWidget.setOnQueryTextListener(new SearchViewWidget.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {


                // The intent is built and started from G.contex rather than this view's own
                // context; FLAG_ACTIVITY_NEW_TASK lets startActivity work when that context is not
                // an Activity.
                Intent mIntent = new Intent(G.contex, showMoreActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The receiving activity reads the query under the key "strString", so the key
                // must match there.
                mIntent.putExtra("strString", query);
                G.contex.startActivity(mIntent);


                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        // Runs after lblTitile has been assigned by the lookup above.
        lblTitile.setTypeface(G.tf3);
    }

    /**
     * A view holds one click listener, so this replaces any listener already on btn; when btn is
     * tapped the search field is shown.
     */
    public void searchViewEnable(Button btn) {
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                searchViewWidget.showSearch(true);
            }
        });
    }

    public void setOnItemClickedListener(ActionbarClickedListener actionbarClickedListener) {
        this.actionbarClickedListener = actionbarClickedListener;
    }

    private ActionbarClickedListener actionbarClickedListener;

    public interface ActionbarClickedListener {
        public void eventOccured(int todoPage);
    }
}
