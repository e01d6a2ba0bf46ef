/*
 * Picasso transformation that crops a bitmap to its centered square and paints that square as an
 * anti-aliased circle on a new bitmap of the same side length, returning the new bitmap and
 * releasing both intermediate bitmaps.
 */
package com.bralevex.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class CircleTransformation implements Transformation {
    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    public Bitmap transform(Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());

        // Offsets center the crop, e.g. a 300x200 source gives size 200, x 50 and y 0.
        int x = (source.getWidth() - size) / 2;
        int y = (source.getHeight() - size) / 2;

        Bitmap squaredBitmap = Bitmap.createBitmap(source, x, y, size, size);
        // createBitmap can hand back the source itself when the crop covers it entirely, so the
        // source is recycled only when a separate copy exists; otherwise the square would be
        // recycled before drawing.
        if (squaredBitmap != source) {
            source.recycle();
        }

        Bitmap bitmap = Bitmap.createBitmap(size, size, source.getConfig());

        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // CLAMP tiling paints the square's pixels through the circle; anything outside the circle
        // stays unpainted in the new bitmap.
        BitmapShader shader = new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        // With radius half the side, the circle centered at (r, r) touches all four edges, e.g.
        // size 200 gives r 100.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        squaredBitmap.recycle();
        return bitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key to tell the transformed result apart in its cache, so it must
        // change if the output shape changes.
        return "circle";
    }
}
