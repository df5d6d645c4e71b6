/*
 * A tab label inflated from R.layout.sh_tab_txt, showing centered text that reads "send" until
 * setData sets the text, icon, typeface and colors. The two parsed colors stay public for other
 * code to read.
 */
package ir.fenrinia.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class tabTxtView extends RelativeLayout {
    public TextView txtTab;
    Context context;
    public int color, color2;

    public tabTxtView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    private void init() {
        RelativeLayout barView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sh_tab_txt, null);
        addView(barView);
        txtTab = (TextView) findViewById(R.id.text1);
        txtTab.setText("send");

        txtTab.setGravity(Gravity.CENTER);


    }


    /**
     * Colors are hex digits without '#', for example "FF0000" becomes Color.parseColor("#FF0000").
     * An icon of 0 hides the image; color is applied to the text, while color2 is only stored. The
     * view itself is returned.
     */
    public RelativeLayout setData(String txt, int icon, String color, String color2) {


        txtTab.setText(txt);
        if (icon != 0)
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(context.getResources().getDrawable(icon));
        else
            ((ImageView) findViewById(R.id.icon)).setVisibility(View.GONE);
        txtTab.setTypeface(G.tf3);
        txtTab.setTextColor(Color.parseColor("#" + color));
        this.color = Color.parseColor("#" + color);
        this.color2 = Color.parseColor("#" + color2);


        return this;
    }


}
