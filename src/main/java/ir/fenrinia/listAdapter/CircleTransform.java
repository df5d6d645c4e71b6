/*
 * Picasso Transformation that returns a new ARGB bitmap holding a circle painted from the centre
 * square of the input, and frees the input.
 */
package ir.fenrinia.listAdapter;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation cropping the image's centre square to a circle.
 */
public class CircleTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        // Centre crop: a 300x200 source gives size 200 and offsets (50, 0).
        Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = size / 2f;
        new Canvas(circle).drawCircle(r, r, r, paint);
        squared.recycle();
        // createBitmap can return the source itself when the square covers it whole, and that
        // bitmap is already recycled.
        if (squared != source) {
            source.recycle();
        }
        return circle;
    }

    @Override
    public String key() {
        // One fixed cache key, as the result depends on nothing but the input.
        return "circle";
    }
}
