/*
 * A spinning ring loading indicator: a full circle stroked with a sweep gradient between two
 * colors and redrawn at an increasing rotation. The view posts itself as a Runnable. start posts
 * the first tick, each run advances angle by speed degrees, invalidates and posts the next tick,
 * and stop removes pending ticks. The running flag keeps start and stop from acting twice.
 * Attaching to the window starts the loop when autoStart is set, and detaching stops it.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.util.CommonUtils;

import ui.res.CustomViewAttrIds;

public class RingLoadingView extends View implements Runnable {

    public Paint paint;

    /**
     * These are the default gradient colors used when the attributes give none.
     */
    public final int grayColor = Color.argb(255, 180, 180, 180), whiteColor = Color.argb(255, 255, 255, 255);

    public int[] colors;

    public float radius;

    public float strokeWidth;

    public int viewWidth;

    public int viewHeight;

    public RectF arcRect;

    public boolean autoStart;

    public boolean running = false;

    /**
     * This is the current rotation in degrees, applied around the view's center in onDraw.
     */
    public int angle = 1;

    public int speed;

    public RingLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RingLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context, attrs, defStyleAttr);
    }

    public final int measureSize(int measureSpec) {
        // The 100 px default is used when the spec is not EXACTLY: AT_MOST 60 gives 60, AT_MOST
        // 300 gives 100, and UNSPECIFIED gives 100.
        int result = 100;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        if (mode == MeasureSpec.EXACTLY) {
            result = size;
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size);
        }
        return result;
    }

    public final void initPaint(Context context, AttributeSet attrs, int defStyleAttr) {
        initAttributes(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // The gradient is centered on 0,0, which is the ring's center after onDraw translates the
        // canvas, so the color sweep turns with the ring.
        paint.setShader(new SweepGradient(0, 0, colors, null));
    }


    public final void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.RingLoadingView, defStyleAttr, 0);
        // Index 5 gives the first gradient color and index 1 the second. Stroke width defaults to
        // 2 dp, speed to 30 degrees per tick, and radius to 11 dp, which is read as an integer dp
        // and converted.
        colors = new int[] {typedArray.getColor(5, grayColor), typedArray.getColor(1, whiteColor)};
        strokeWidth = typedArray.getDimensionPixelSize(4, CommonUtils.dpToPx(2.0F));
        autoStart = typedArray.getBoolean(0, true);
        speed = typedArray.getInt(2, 30);
        radius = CommonUtils.dpToPx(typedArray.getInt(3, 11));
        typedArray.recycle();
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        // 1000/66 is integer division, so ticks are about 15 ms apart.
        postDelayed(this, 1000/ 66);
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        removeCallbacks(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // viewWidth and viewHeight come from onSizeChanged, and their integer halves move the
        // origin to the center.
        canvas.translate(viewWidth / 2, viewHeight / 2);
        canvas.rotate(angle, 0, 0);
        if (arcRect == null) {
            // The rectangle is built once on the first draw, so a radius change after that is not
            // picked up.
            arcRect = new RectF(-radius, -radius, radius, radius);
        }
        // The sweep covers a full 360 degrees, so the only visible motion comes from the rotating
        // gradient.
        canvas.drawArc(arcRect, 0, 360, false, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // This replaces the size that super.onMeasure set with measureSize for each axis.
        setMeasuredDimension(measureSize(widthMeasureSpec), measureSize(heightMeasureSpec));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void run() {
        // Example at speed 30: angle runs 1, 31, ... up to 361, then drops back to 1. The value
        // can exceed 360 for one tick, which rotate draws the same as the wrapped angle.
        if (this.angle < 360) {
            this.angle += speed;
        } else {
            this.angle = this.angle - 360;
        }
        invalidate();
        postDelayed(this, 1000/ 66);
    }
}
