/*
 * Shows a tag name and a count from the sh_tag_view layout, both in G.tf3. setData fills both
 * labels and makes the whole view clickable. A tap opens showMoreActivity with the tag name under
 * the extra "tagString".
 */
package ir.fenrinia.Views;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.G;
import ir.fenrinia.R;
import ir.fenrinia.showMoreActivity;

public class TagView extends RelativeLayout {

    Context context;
    LayoutInflater inflater;
    TextView txtName, numTxt;

    public TagView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) inflater.inflate(R.layout.sh_tag_view, null);
        addView(barView);

        txtName = (TextView) findViewById(R.id.txtName);

        txtName.setTypeface(G.tf3);

        numTxt = (TextView) findViewById(R.id.numTxt);
        numTxt.setTypeface(G.tf3);

    }


    /**
     * name is final because the anonymous click listener captures it. Each call replaces the
     * previous click listener, so the last name set is the one sent.
     */
    public void setData(final String name, String num, String tagId) {
        txtName.setText(name);
        numTxt.setText(num);

        // The listener is set on this whole view, not on one label, so a tap anywhere on the tag
        // counts.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(G.contex, showMoreActivity.class);
                // The flag lets G.contex start the activity even when it is not an Activity
                // context.
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mIntent.putExtra("tagString", name);
                G.contex.startActivity(mIntent);
            }
        });
    }
}
