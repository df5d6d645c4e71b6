package com.libs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose content views tagged "sticky" (children of its one child layout) stay pinned at
 * the top once scrolled past, until the next sticky view pushes them up. A shadow of
 * setShadowHeight pixels (10dp at first) is drawn under the pinned view, and touches on the pinned
 * view go to it.
 */
public class ParallaxScrollView extends ScrollView {
    int shadowHeight;
    GradientDrawable shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0x55000000, 0});
    View pinned;
    int pinnedTop;
    boolean redirect;

    public ParallaxScrollView(Context context) {
        this(context, null);
    }

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        shadowHeight = (int) (10 * getResources().getDisplayMetrics().density);
    }

    public void setShadowHeight(int height) {
        shadowHeight = height;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        pinned = null;
        if (!(getChildAt(0) instanceof ViewGroup)) {
            return;
        }
        ViewGroup content = (ViewGroup) getChildAt(0);
        for (int i = 0; content.getChildCount() > i; i++) {
            View v = content.getChildAt(i);
            if (v.getVisibility() != VISIBLE || !"sticky".equals(v.getTag())) {
                continue;
            }
            int top = content.getTop() + v.getTop();
            if (top > getScrollY()) {
                if (pinned != null) {
                    pinnedTop = Math.min(pinnedTop, top - pinned.getHeight());
                }
                break;
            }
            pinned = v;
            pinnedTop = getScrollY();
        }
        if (pinned != null) {
            canvas.save();
            canvas.translate(content.getLeft() + pinned.getLeft(), pinnedTop);
            pinned.draw(canvas);
            shadow.setBounds(0, pinned.getHeight(), pinned.getWidth(), pinned.getHeight() + shadowHeight);
            shadow.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            redirect = pinned != null && ev.getY() < pinnedTop - getScrollY() + pinned.getHeight();
        }
        if (redirect && pinned != null) {
            // Moves the touch from where the view is drawn to where it really lies.
            ev.offsetLocation(0, getChildAt(0).getTop() + pinned.getTop() - pinnedTop);
        }
        return super.dispatchTouchEvent(ev);
    }
}
