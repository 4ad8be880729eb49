/*
 * Masks images for Picasso. transform draws the mask drawable into an empty bitmap of the source's
 * size, then draws the source over it with SRC_IN, and key names the result for Picasso's cache.
 */
package ru.cn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/** Picasso transformation that keeps the image only where the mask drawable is opaque. */
public class MaskTransformation implements Transformation {
    private final Context context;
    private final int maskResId;

    public MaskTransformation(Context context, int maskResId) {
        // Holds the application context, so the transformation does not keep an activity alive.
        this.context = context.getApplicationContext();
        this.maskResId = maskResId;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Drawable mask = ContextCompat.getDrawable(context, maskResId);
        // Without the drawable the canvas stays fully transparent, and SRC_IN then yields an empty
        // image.
        if (mask != null) {
            mask.setBounds(0, 0, width, height);
            mask.draw(canvas);
        }

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // Picasso expects a transformation that returns a new bitmap to recycle its source.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "mask(" + maskResId + ")";
    }
}
