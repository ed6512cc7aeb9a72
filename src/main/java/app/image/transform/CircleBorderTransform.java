/*
 * Glide bitmap transformation that draws the source image as a circle inside a colored ring of the
 * given stroke width. The output bitmap is taken from the pool at the source's own size, not
 * outWidth and outHeight. The cache key, equals and hashCode all derive from borderWidth and
 * borderColor, so transforms with the same settings are treated as identical for caching.
 */
package app.image.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import app.util.CommonUtils;

import java.security.MessageDigest;
import java.util.Objects;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class CircleBorderTransform extends BitmapTransformation {
    public float borderWidth;  // 边框宽度
    public int borderColor;    // 边框颜色

    /**
     * 构造函数
     * @param borderWidth 边框宽度
     * @param borderColor 边框颜色
     */
    public CircleBorderTransform(float borderWidth, int borderColor) {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Encodes both settings into the disk cache key, e.g. width 2.0 and color -1 give
        // "borderTransformation2.0-1".
        String uniqueKey = "borderTransformation" + borderWidth + borderColor;
        messageDigest.update(uniqueKey.getBytes());
    }

    @Override
    public Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        final Bitmap destBitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        // The ARGB_8888 config keeps an alpha channel, so pixels outside the drawn circles can be
        // transparent.
        destBitmap.setHasAlpha(true);

        Canvas canvas = new Canvas(destBitmap);

        // 位图为圆形，根据图片的最小宽高决定圆的直径
        int diameter = Math.min(width, height);
        // Uses the shorter side, e.g. a 200x120 bitmap gives diameter 120 and radius 60.
        float radius = diameter / 2f;

        // 将圆稍微缩小一点（1dp）
        float adjustedRadius = radius - CommonUtils.dpToPx(1f);

        // 画边框圆圈
        Paint strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(borderColor);   // 设置边框颜色
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);  // 设置边框宽度
        // The stroke is centered on this radius, so half of borderWidth lies outside it and half
        // inside.
        canvas.drawCircle(width / 2f, height / 2f, adjustedRadius, strokePaint);

        // 画图片
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        // The shader samples the source at matching coordinates, so the circle reveals the
        // centered part of the image. CLAMP only matters outside the source bounds.
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // E.g. radius 60, 1dp = 3px and borderWidth 4 put the ring at 57 and the image circle at
        // 53.
        canvas.drawCircle(width / 2f, height / 2f, adjustedRadius - borderWidth, bitmapPaint);  // 使用内部半径给边框留出空间

        return destBitmap;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if(o instanceof CircleBorderTransform) {
            CircleBorderTransform  other = (CircleBorderTransform ) o;
            // The floats are compared exactly, so width and color must both match, in line with
            // hashCode and the cache key.
            return borderWidth == other.borderWidth && borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(borderWidth, borderColor);
    }
}
