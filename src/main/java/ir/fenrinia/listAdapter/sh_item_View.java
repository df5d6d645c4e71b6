/*
 * A list-row view that inflates its layout once when it is constructed, keeps references to its
 * image and text children, and fills them from plain strings on each setData call. Every
 * constructor runs init, which inflates the layout, looks up the child views and applies the
 * shared typeface and text sizes, so setData can rely on those references. setData sets the texts,
 * shows or hides the header image, stores the two ids and then calls downloadPhoto, which builds
 * the image URIs from those ids.
 */
package ir.fenrinia.listAdapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import ir.fenrinia.G;
import ir.fenrinia.R;

public class sh_item_View extends RelativeLayout {

	private Context context;
	private LayoutInflater mInflater;
	SimpleDraweeView imgAvatar, imgHeader;
	public TextView txtContent;
	TextView txtTag, txtName, txtTime, txtListenTi, txtFaveTi, txtCommentTi;
	String idN, id;

	public sh_item_View(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public sh_item_View(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public sh_item_View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public void init() {
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout is inflated with no parent and then added, so this view wraps it as one child
		// and the findViewById lookups below search inside it.
		RelativeLayout barView = (RelativeLayout) mInflater.inflate(
				R.layout.sh_item_view1, null);
		addView(barView);

		imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);
		imgHeader = (SimpleDraweeView) findViewById(R.id.imgHeader);

        txtContent = (TextView) findViewById(R.id.txtContent);
        txtContent.setTypeface(G.tf3);
        txtContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.1F);

        txtName = (TextView) findViewById(R.id.txtName);
        txtName.setTypeface(G.tf3);
		txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13F);

        txtTime = (TextView) findViewById(R.id.txtTime);
        txtTime.setTypeface(G.tf3);
		txtTime.setTextColor(Color.parseColor("#2996cc"));

		txtListenTi = (TextView) findViewById(R.id.txtListen);
		txtCommentTi = (TextView) findViewById(R.id.txtCmmenttile);
		txtFaveTi = (TextView) findViewById(R.id.txtFaveTi);

		txtListenTi.setTypeface(G.tf3);
		txtCommentTi.setTypeface(G.tf3);
		txtFaveTi.setTypeface(G.tf3);

        txtTag = (TextView) findViewById(R.id.txtTag);

	}

	public void setData(String idK, String content, String tags, String txtTime, String txtName,String listentTi,String cmmenttitle,String txtfavetitle,  String idn, boolean hasImage) {


		txtContent.setText(content);
        txtTag.setText(tags);
		this.txtTime.setText(txtTime);
		this.txtName.setText(txtName);

		txtListenTi.setText(listentTi);
		txtCommentTi.setText(cmmenttitle);

		txtFaveTi.setText(txtfavetitle);





		// Visibility is set before downloadPhoto runs because that method reads it to decide
		// whether to load the header image.
		imgHeader.setVisibility(hasImage ? VISIBLE : GONE);

		this.id = idK;

		this.idN = idn;

		downloadPhoto();

        txtTag.setTypeface(G.tf3);

        // Each call creates a new helper with the same color as the time text and hands it the tag
        // view.
        myHashTagHelper.Creator.create(Color.parseColor("#2996cc"), null, null).handle(txtTag);


	}

	/**
	 * For example, id "42" gives a header URI of the base followed by "42.jpg", and idN "7" gives
	 * an avatar URI of the base followed by "k7.png". Both ids come from the last setData call.
	 */
	public void downloadPhoto() {

		if (imgHeader.getVisibility() == View.VISIBLE) {

			Uri imageUri = Uri.parse(G.imgUrld + id + ".jpg" );
			imgHeader.setImageURI(imageUri);

		}
		Uri imageUri = Uri.parse(G.imgUrld + "k" + idN + ".png" );
		imgAvatar.setImageURI(imageUri);
	}

	public interface ActionbarClickedListener {
		abstract public void eventOccured(int q);
	}

	private ActionbarClickedListener actionbarClickedListener;



	public void setOnItemClickedListener(ActionbarClickedListener actionbarClickedListener) {
		this.actionbarClickedListener = actionbarClickedListener;
	}
}
