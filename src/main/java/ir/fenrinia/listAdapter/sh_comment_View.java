/*
 * Shows one comment row: init inflates sh_comment_view into this RelativeLayout and looks up the
 * name, time, content and avatar views. setData then fills them and shows a round letter avatar
 * until Picasso loads the user's image into the same view.
 */
package ir.fenrinia.listAdapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.squareup.picasso.Picasso;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class sh_comment_View extends RelativeLayout{
    private Context context;
    private LayoutInflater mInflater ;
    TextView txtTimr ;
    TextView txtName ;
    TextView txtContent ;
    ImageView imgAvatar ;
    private ActionbarClickedListener actionbarClickedListener ;




    public sh_comment_View(Context context) {
        super(context);
        this.context = context;
        init();
    }


    public sh_comment_View(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    public sh_comment_View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        this.context = context;
        init();
    }



    /**
     * All three text views get typeface G.tf3, and the content text is fixed at 14.1sp.
     */
    public void init() {
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout barView = (RelativeLayout) mInflater.inflate(R.layout.sh_comment_view,null);
        addView(barView);
        txtName = (TextView) findViewById(R.id.txtName);
        txtTimr = (TextView) findViewById(R.id.txtTime);
        txtContent = (TextView) findViewById(R.id.txtContent);
        imgAvatar = (ImageView) findViewById(R.id.imgAvatar);
        txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setTypeface(G.tf3);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.1f);
        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(G.tf3);
        txtTimr.setTypeface(G.tf3);

    }

    public void setData(String id,String txt,String date,String name,String idP){

        txtContent.setText(txt);
        txtTimr.setText(date);
        txtName.setText(name);
        // The placeholder avatar is the first character of name on a round drawable, so name must
        // be non-empty or substring throws.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .textColor(Color.WHITE)
                .useFont(G.tf3)
                .endConfig()
                .buildRound(name.substring(0, 1), 0);
        imgAvatar.setImageDrawable(drawable);
        // The image URL is G.imgUrld + "pu" + idP + ".png", cropped round by CircleTransform; the
        // letter drawable shows while it loads.
        Picasso.with(context).load(G.imgUrld+"pu"+idP+".png").transform(new CircleTransform()).placeholder(drawable).into(imgAvatar);





    }

    public void setOnItemClickedListener(ActionbarClickedListener actionbarClickedListener) {
        this.actionbarClickedListener = actionbarClickedListener;
    }

    public interface ActionbarClickedListener {
        void eventOccured(int position);
    }

}
