package ir.fenrinia;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that keeps the width (in pixels) it was last measured against in widthMeasureSpec.
 */
public class myImageViewWrapContent extends ImageView {
    public int widthMeasureSpec;

    public myImageViewWrapContent(Context context) {
        super(context);
    }

    public myImageViewWrapContent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.widthMeasureSpec = MeasureSpec.getSize(widthMeasureSpec);
    }
}
