package ir.fenrinia;

import android.content.Context;
import android.util.AttributeSet;

import com.github.clans.fab.FloatingActionButton;

/**
 * The post screen's comment button: a clans FloatingActionButton, whose hide(boolean) and
 * show(boolean) make it invisible and visible again.
 */
public class myFloatingActionButton extends FloatingActionButton {

    public myFloatingActionButton(Context context) {
        super(context);
    }

    public myFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
