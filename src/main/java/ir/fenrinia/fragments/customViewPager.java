/*
 * ViewPager whose two touch handlers both return false, so a drag never turns the page.
 */
package ir.fenrinia.fragments;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores swipes: only the tabs change its page, through setCurrentItem.
 */
public class customViewPager extends ViewPager {

    public customViewPager(Context context) {
        super(context);
    }

    public customViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves touches with each page's own views, so taps and scrolling inside
        // a page still work.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }
}
