// Small stand-in for com.amulyakhare.textdrawable.TextDrawable (library not served): a filled circle
// with a text centred on it.
package com.amulyakhare.textdrawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public class TextDrawable extends ShapeDrawable {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String text;

    private TextDrawable(String text, int color, int textColor, Typeface font) {
        super(new OvalShape());
        getPaint().setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTypeface(font);
        textPaint.setTextAlign(Paint.Align.CENTER);
        this.text = text;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Rect r = getBounds();
        textPaint.setTextSize(Math.min(r.width(), r.height()) / 2f);
        canvas.drawText(text, r.centerX(), r.centerY() - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }

    public static class Builder {
        /**
         * Without a call to textColor() the text colour stays 0, fully transparent, in this stub;
         * the library's builder starts from white.
         */
        private int textColor;
        private Typeface font;

        public Builder beginConfig() {
            return this;
        }

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        public Builder useFont(Typeface font) {
            this.font = font;
            return this;
        }

        public Builder endConfig() {
            return this;
        }

        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, textColor, font);
        }
    }
}
