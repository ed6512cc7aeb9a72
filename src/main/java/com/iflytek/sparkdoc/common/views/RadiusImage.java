/*
 * An ImageView that draws its bitmap with rounded corners and can derive its height from its
 * width. On each draw, onDraw rounds the current BitmapDrawable's bitmap through roundBitmap and
 * stretches the result over the whole view; other drawable types fall back to normal drawing. The
 * corner radius is read once in dp from styled attributes and converted to pixels. The single
 * paint is shared by both drawing steps and reset between them.
 */
package com.iflytek.sparkdoc.common.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.util.CommonUtils;

import ui.res.CustomViewAttrIds;

@SuppressLint("AppCompatCustomView")
public class RadiusImage extends ImageView {

    public Paint paint;

    public int cornerRadius;

    /**
     * This is width divided by height; a value of 0 or less leaves the measured height to the
     * spec.
     */
    public double imageRatio = 0;

    public void setImageRatio(double ratio) {
        imageRatio = ratio;
    }

    /**
     * Example: width 300 with ratio 1.5 gives height 200, and the cast truncates any fraction.
     */
    public final int scaleByRatio(int size) {
        return (int) (size / imageRatio);
    }

    /**
     * Description: 将源图片变成圆角
     */
    public final Bitmap roundBitmap(Bitmap bitmap, int cornerRadius) {
        // Each call allocates a fresh ARGB_8888 bitmap of the source's size, so every draw
        // allocates one.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        // The clip rectangle is inset by the view's padding, but the inset is measured in the
        // bitmap's own pixels.
        Rect rect = new Rect(
                getPaddingLeft(),
                getPaddingTop(),
                bitmap.getWidth() - getPaddingRight(),
                bitmap.getHeight() - getPaddingBottom());
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        // A white rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where the mask is opaque, so the corners outside it stay transparent.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public RadiusImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    public final void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        initRadius(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public final void initRadius(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.RadiusImage, defStyleAttr, 0);
        // Index 0 is an integer dp value that defaults to 10 dp before conversion.
        int radius = typedArray.getInt(0, 10);
        cornerRadius = CommonUtils.dpToPx(radius);
        typedArray.recycle();
    }

    @Override
    public void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            try {
                // A drawable that is not a BitmapDrawable throws here; the catch then falls back
                // to the default drawing.
                BitmapDrawable bd = (BitmapDrawable) drawable;
                Bitmap bitmap = roundBitmap(bd.getBitmap(), cornerRadius);
                Rect rect1 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect rect2 = new Rect(0, 0, getWidth(), getHeight());
                // This clears the SRC_IN xfermode and other settings that roundBitmap left on the
                // shared paint, so the rounded result is drawn normally. It also drops
                // antialiasing for this draw.
                paint.reset();
                // This scales the whole rounded bitmap to the view's full size and ignores the
                // ImageView scale type.
                canvas.drawBitmap(bitmap, rect1, rect2, paint);
            } catch (Exception e) {
                super.onDraw(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Width always takes the spec size, whatever its mode. Height is width / imageRatio when a
        // ratio is set and the spec size otherwise.
        setMeasuredDimension(width, imageRatio > 0 ? scaleByRatio(width) : height);
    }
}
