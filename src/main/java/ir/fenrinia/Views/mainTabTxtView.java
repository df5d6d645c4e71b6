/*
 * Draws one tab label with an optional icon from sh_main_tab_txt. setData stores the text, the two
 * icon resource ids and two parsed colours. setSelected and setUnSelected then switch the label
 * between a fixed blue and grey and swap the icon. An icon id of 0 hides the ImageView instead.
 */
package ir.fenrinia.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class mainTabTxtView extends RelativeLayout {

    Context context;
    public TextView txtTab;
    int icon, iconun;
    public int color;
    public int color2;

    public mainTabTxtView(Context context) {
        super(context);

        this.context = context;
        init();
    }


    private void init() {
        RelativeLayout barView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sh_main_tab_txt, null);
        addView(barView);

        txtTab = (TextView) findViewById(R.id.text1);
        // A placeholder text that setData overwrites.
        txtTab.setText("send");

        txtTab.setGravity(Gravity.CENTER);

    }

    /**
     * Colours are given without the '#': "2996CC" becomes "#2996CC". Color.parseColor throws
     * IllegalArgumentException for a malformed value. Returns this, so the call can pass the tab
     * straight to a caller that needs a view.
     */
    public RelativeLayout setData(String txt, int icon, int iconun, String color, String color2) {
        txtTab.setText(txt);
        this.icon = icon;
        this.iconun = iconun;
        if (icon != 0)
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(context.getResources().getDrawable(icon));
        else {
            ((ImageView) findViewById(R.id.icon)).setVisibility(GONE);
        }


        txtTab.setTypeface(G.tf3);
        txtTab.setTextColor(Color.parseColor("#" + color));

        // Both parsed colours are kept in public fields for other code to read; the selection
        // methods below do not use them.
        this.color = Color.parseColor("#" + color);
        this.color2 = Color.parseColor("#" + color2);

        return this;
    }


    /**
     * Uses iconun, stored by setData, so setData must run first; otherwise both ids are 0 and the
     * icon is hidden.
     */
    public void setUnSelected() {
        txtTab.setTextColor(Color.parseColor("#747474"));
        if (iconun != 0)
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(context.getResources().getDrawable(iconun));
        else {
            ((ImageView) findViewById(R.id.icon)).setVisibility(GONE);
        }
    }

    public void setSelected() {
        txtTab.setTextColor(Color.parseColor("#2996CC"));
        if (icon != 0)
            ((ImageView) findViewById(R.id.icon)).setImageDrawable(context.getResources().getDrawable(icon));
        else {
            ((ImageView) findViewById(R.id.icon)).setVisibility(GONE);
        }
    }
}
