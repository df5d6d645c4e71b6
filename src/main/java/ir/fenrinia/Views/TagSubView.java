/*
 * Shows a single tag name in a layout inflated from sh_tag_sub_view, styled with G.tf3. Each
 * constructor stores the context and calls init, and setData then fills in the label.
 */
package ir.fenrinia.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class TagSubView extends RelativeLayout {

    Context context;
    LayoutInflater inflater;
    TextView txtName;

    public TagSubView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TagSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TagSubView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) inflater.inflate(R.layout.sh_tag_sub_view, null);
        addView(barView);

        // The lookup works only because the inflated layout was added to this view on the line
        // above.
        txtName = (TextView) findViewById(R.id.txtName);

        txtName.setTypeface(G.tf3);

    }


    /**
     * Only the label text changes; the view has no click behaviour of its own.
     */
    public void setData(String name) {
        txtName.setText(name);

    }
}
