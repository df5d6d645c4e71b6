/*
 * Scans a TextView's text for '#' runs and puts spans on them in a copy of the text, then sets
 * that copy back on the view. Creator fixes the colour, optional listener and allowed extra chars,
 * which handle reads on each call.
 */
package ir.fenrinia.listAdapter;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Colours the #hashtags of a TextView's text: '#' followed by letters, digits, '_', the
 * zero-width non-joiner or the extra chars given. With a listener the tags are also clickable and
 * report their text without the '#'.
 */
public class myHashTagHelper {
    int color;
    OnHashTagClickListener listener;
    String chars;

    public interface OnHashTagClickListener {
        void onHashTagClicked(String hashTag);
    }

    public static class Creator {
        public static myHashTagHelper create(int color, OnHashTagClickListener listener, char[] chars) {
            myHashTagHelper helper = new myHashTagHelper();
            helper.color = color;
            helper.listener = listener;
            // '_' and the zero-width non-joiner are always allowed; null extra chars add nothing.
            helper.chars = "_\u200c" + (chars == null ? "" : new String(chars));
            return helper;
        }
    }

    public void handle(TextView textView) {
        SpannableString text = new SpannableString(textView.getText());
        String s = text.toString();
        // Each search resumes one past the last '#', so in "##a" the first '#' is skipped and "#a"
        // is marked, and "#a#b" yields two tags.
        for (int start = s.indexOf('#'); start != -1; start = s.indexOf('#', start + 1)) {
            int end = start + 1;
            while (end < s.length() && (Character.isLetterOrDigit(s.charAt(end)) || chars.indexOf(s.charAt(end)) != -1)) {
                end++;
            }
            // A '#' followed by no tag char, or at the end of the text, gets no span.
            if (end == start + 1) {
                continue;
            }
            text.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (listener != null) {
                // The tag text is captured per span, so each span reports its own tag.
                final String tag = s.substring(start + 1, end);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        listener.onHashTagClicked(tag);
                    }
                }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (listener != null) {
            // ClickableSpan receives clicks only through LinkMovementMethod.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setText(text);
    }
}
