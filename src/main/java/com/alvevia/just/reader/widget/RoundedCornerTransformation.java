/*
 * Glide bitmap transformation that redraws each loaded image with rounded corners at its original
 * size. The constructor turns the given size into a pixel radius once, transform hands the bitmap
 * to drawRoundedBitmap, which paints it through a shader onto a pooled or newly created ARGB_8888
 * bitmap, and getId builds the cache key from the class name and the rounded radius.
 */
package com.alvevia.just.reader.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransformation extends BitmapTransformation {
    /**
     * Corner radius in pixels, held per instance and set once by the constructor.
     */
    private float radius = 0.0f;

    public RoundedCornerTransformation(Context context, int pixels) {
        super(context);

        // Density comes from the system resources rather than the passed context, so 8 at density
        // 2.0 gives a radius of 16.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        radius = (pixels * scale);
    }

    private Bitmap drawRoundedBitmap(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }

        // A pooled bitmap of matching size and config is reused when available; otherwise a new
        // one is allocated.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);

        Paint paint = new Paint();
        // The shader fills the drawn shape with source pixels at the same coordinates, and the
        // rectangle matches the source size, so nothing is scaled.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);

        paint.setShader(shader);
        paint.setAntiAlias(true);

        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);

        return result;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // outWidth and outHeight are ignored; the output always keeps the source dimensions.
        return drawRoundedBitmap(pool, toTransform);
    }

    @Override
    public String getId() {
        // A radius of 16.0 yields the class name followed by 16, so instances whose radii round
        // alike share cached results.
        return getClass().getName() + Math.round(radius);
    }
}
