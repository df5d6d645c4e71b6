/*
 * Help overlay added to the activity's decor view over the whole window. Builder creates the view
 * at once and its setters write straight into it; show then waits delay ms, measures the target's
 * window position, draws a white frame around it and places the text box in the half of the screen
 * away from the target. The dismiss button removes the overlay and then tells the listener, which
 * mCaseSQ uses to chain its items.
 */
package ir.fenrinia;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Help overlay over the whole window: it dims the screen, frames the target view and shows the
 * content text with a dismiss button below or above the target. Built and shown by Builder; with
 * singleUse(id) it shows only once per id (kept in the "mCase" preferences).
 */
public class mCase extends FrameLayout {
    View target;
    TextView contentText;
    Button dismissButton;
    LinearLayout box;
    /**
     * Milliseconds before the overlay is added; 0 means the next main-loop pass.
     */
    int delay;
    String singleUseId;
    IShowcaseListeners listener;
    /**
     * Window coordinates; the overlay fills the decor view, so they match its own drawing
     * coordinates.
     */
    Rect targetRect = new Rect();
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public mCase(Context context) {
        this(context, null);
    }

    public mCase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Having a background also makes this FrameLayout run onDraw, where the frame is drawn.
        setBackgroundColor(0xCC000000);
        // Touches stop here: the screen below waits for the dismiss button.
        setClickable(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(G.dpToPixels(2));
        paint.setColor(Color.WHITE);
        box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        box.setPadding(G.dpToPixels(16), G.dpToPixels(16), G.dpToPixels(16), G.dpToPixels(16));
        contentText = new TextView(context);
        contentText.setTextColor(Color.WHITE);
        contentText.setGravity(Gravity.CENTER);
        contentText.setTypeface(G.tf3);
        box.addView(contentText);
        dismissButton = new Button(context);
        dismissButton.setTypeface(G.tf3);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(mCase.this);
                if (listener != null) {
                    listener.onShowcaseDismissed(mCase.this);
                }
            }
        });
        box.addView(dismissButton);
        addView(box);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (target != null) {
            canvas.drawRect(targetRect, paint);
        }
    }

    void show(final Activity activity) {
        if (singleUseId != null) {
            SharedPreferences prefs = activity.getSharedPreferences("mCase", Context.MODE_PRIVATE);
            if (prefs.getBoolean(singleUseId, false)) {
                return;
            }
            // The id is stored before the delay runs out, so the overlay counts as shown even if
            // it is never added.
            prefs.edit().putBoolean(singleUseId, true).apply();
        }
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
                LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
                if (target != null) {
                    int[] p = new int[2];
                    // Read when the delay ends rather than at build time, once the target has been
                    // laid out.
                    target.getLocationInWindow(p);
                    targetRect.set(p[0], p[1], p[0] + target.getWidth(), p[1] + target.getHeight());
                    // On a 1920 px decor, a target from 100 to 300 (centre 200) puts the box at
                    // the top with margin 300, just below it; a target with top 1500 puts it at
                    // the bottom with margin 420, ending at the target's top.
                    if (targetRect.centerY() < decor.getHeight() / 2) {
                        lp.gravity = Gravity.TOP;
                        lp.topMargin = targetRect.bottom;
                    } else {
                        lp.gravity = Gravity.BOTTOM;
                        lp.bottomMargin = decor.getHeight() - targetRect.top;
                    }
                }
                // With no target the box keeps the centred gravity set above.
                box.setLayoutParams(lp);
                decor.addView(mCase.this, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                if (listener != null) {
                    listener.onShowcaseDisplayed(mCase.this);
                }
            }
        }, delay);
    }

    public static class Builder {
        Activity activity;
        mCase showcase;

        public Builder(Activity activity) {
            this.activity = activity;
            // The overlay exists from the start; each setter changes it directly rather than
            // storing values.
            showcase = new mCase(activity);
        }

        public Builder setTarget(View target) {
            showcase.target = target;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            showcase.dismissButton.setText(text);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            showcase.contentText.setText(text);
            return this;
        }

        public Builder setDelay(int delay) {
            showcase.delay = delay;
            return this;
        }

        public Builder singleUse(String id) {
            showcase.singleUseId = id;
            return this;
        }

        public Builder setListener(IShowcaseListeners listener) {
            showcase.listener = listener;
            return this;
        }

        public void show() {
            showcase.show(activity);
        }
    }
}
