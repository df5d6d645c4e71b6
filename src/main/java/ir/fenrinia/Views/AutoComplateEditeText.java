/*
 * Wraps an EditText inflated from sh_auto_complate_edite_text and gives it the shared G.tf3
 * typeface. Only a Context constructor exists, so instances are built in code.
 */
package ir.fenrinia.Views;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.RelativeLayout;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class AutoComplateEditeText extends RelativeLayout {

    Context context;
    LayoutInflater inflater;
    public EditText mEdittext;

    public AutoComplateEditeText(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public void init() {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        RelativeLayout barView = (RelativeLayout) inflater.inflate(R.layout.sh_auto_complate_edite_text, null);
        addView(barView);

        // The public mEdittext field is how callers read or change the text.
        mEdittext = (EditText) findViewById(R.id.mAEdittext);
        mEdittext.setTypeface(G.tf3);
    }
}
