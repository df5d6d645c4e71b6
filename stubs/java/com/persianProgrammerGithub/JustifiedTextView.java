// Small stand-in for com.persianProgrammerGithub.JustifiedTextView (library not served): a TextView
// whose lines are justified (inter-word, Android 8.0+).
package com.persianProgrammerGithub;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

public class JustifiedTextView extends TextView {

    public JustifiedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }
    }

    public void setTypeFace(Typeface typeface) {
        setTypeface(typeface);
    }

    // Extra space between lines, in pixels.
    public void setLineSpacing(int spacing) {
        setLineSpacing(spacing, 1f);
    }
}
