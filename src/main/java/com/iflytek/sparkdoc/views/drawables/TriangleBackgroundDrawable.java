/*
 * Fills a solid triangle whose base runs along the bottom of the bounds and whose apex sits at the
 * top centre. The path is rebuilt from the current bounds on every draw.
 */
package com.iflytek.sparkdoc.views.drawables;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class TriangleBackgroundDrawable extends Drawable {
    private Path path;
    private Paint paint = new Paint();

    public TriangleBackgroundDrawable(Integer color) {
        // A null colour falls back to red.
        paint.setColor(color != null ? color : Color.RED);
        paint.setStyle(Paint.Style.FILL);
        path = new Path();
    }


    @Override
    public void draw(Canvas canvas) {
        int width = getBounds().width(), height = getBounds().height();

        // The path object is reused across draws, so it is cleared first to avoid stacking the
        // previous triangle.
        path.reset();
        path.moveTo(0, height);
        path.lineTo(width, height);
        // Integer division puts the apex at x=4 when the width is 9.
        path.lineTo(width / 2, 0);
        path.close();

        canvas.drawPath(path, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
}
