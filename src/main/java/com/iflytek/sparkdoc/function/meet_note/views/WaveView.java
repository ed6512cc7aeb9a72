/*
 * Draws a scrolling amplitude chart as vertical bars centred on a horizontal baseline. addSample
 * stores absolute values in a list bounded by the view width, dropping the oldest sample once the
 * list is full. onDraw moves the origin to mid-height and scales each bar by maxAmplitude. Once
 * postRefresh is called, refreshTask invalidates and re-posts itself every invalidateTime ms until
 * stopWave or detaching removes it. XML attributes override the field defaults before the paints
 * are built.
 */
package com.iflytek.sparkdoc.function.meet_note.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

import ui.res.CustomViewAttrIds;

public class WaveView extends View {

    public final ArrayList<Short> samples = new ArrayList<>();

    public float viewWidth;

    public float viewHeight;

    /**
     * Grows to the largest sample seen unless maxConstant is set, so bars never exceed the view
     * height in that mode.
     */
    public short maxAmplitude = 300;

    /**
     * Horizontal pixels between adjacent bars; it also sets how many samples fit on screen.
     */
    public float sampleSpacing = 1;

    public int waveColor = Color.BLACK;

    public Paint wavePaint;

    public int baseLineColor = Color.BLACK;

    public Paint baseLinePaint;

    public float strokeWidth = 4;

    /**
     * Delay in milliseconds between refreshTask frames.
     */
    public int invalidateTime = 50;

    public boolean maxConstant = false;

    public boolean running = false;

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs, defStyleAttr);
    }

    public final void readAttributes(AttributeSet attrs, int defStyleAttr) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, CustomViewAttrIds.WaveView, defStyleAttr, 0);
        waveColor = a.getColor(CustomViewAttrIds.WaveView_waveColor, waveColor);
        baseLineColor = a.getColor(CustomViewAttrIds.WaveView_baselineColor, baseLineColor);
        strokeWidth = a.getDimension(CustomViewAttrIds.WaveView_waveStokeWidth, strokeWidth);
        maxAmplitude = (short) a.getInt(CustomViewAttrIds.WaveView_maxValue, maxAmplitude);
        invalidateTime = a.getInt(CustomViewAttrIds.WaveView_invalidateTime, invalidateTime);
        sampleSpacing = a.getDimension(CustomViewAttrIds.WaveView_space, sampleSpacing);
        // The TypedArray must be recycled once read; initPaints runs afterwards so the paints use
        // the attribute values.
        a.recycle();
        initPaints();
    }

    public final void initPaints() {
        wavePaint = new Paint();
        wavePaint.setColor(waveColor);
        wavePaint.setStrokeWidth(strokeWidth);
        wavePaint.setAntiAlias(true);
        wavePaint.setFilterBitmap(true);
        // Round caps make each bar's ends rounded, extending it by half the stroke width past its
        // computed length.
        wavePaint.setStrokeCap(Paint.Cap.ROUND);
        wavePaint.setStyle(Paint.Style.FILL);

        baseLinePaint = new Paint();
        baseLinePaint.setColor(baseLineColor);
        baseLinePaint.setStrokeWidth(1);
        baseLinePaint.setAntiAlias(true);
        baseLinePaint.setFilterBitmap(true);
        baseLinePaint.setStyle(Paint.Style.FILL);
    }

    public void refreshPaints() {
        // Paint objects copy their colour and width when built, so colour and width setters must
        // rebuild them; setMax and setSpace take effect on the next draw without this.
        initPaints();
        invalidate();
    }

    public short getMax() {
        return maxAmplitude;
    }

    public void setMax(short max) {
        maxAmplitude = max;
    }

    public float getSpace() {
        return sampleSpacing;
    }

    public void setSpace(float space) {
        sampleSpacing = space;
    }

    public int getmWaveColor() {
        return waveColor;
    }

    public void setmWaveColor(int color) {
        waveColor = color;
        refreshPaints();
    }

    public int getmBaseLineColor() {
        return baseLineColor;
    }

    public void setmBaseLineColor(int color) {
        baseLineColor = color;
        refreshPaints();
    }

    public int getInvalidateTime() {
        return invalidateTime;
    }

    public void setInvalidateTime(int invalidateTime) {
        this.invalidateTime = invalidateTime;
    }

    public float getWaveStrokeWidth() {
        return strokeWidth;
    }

    public void setWaveStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        refreshPaints();
    }

    public void setMaxConstant(boolean maxConstant) {
        this.maxConstant = maxConstant;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both stay 0 until the first layout. Until then the cap in addSample is 0, so the list
        // holds only one sample.
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 将原点移到视图垂直方向的中线上
        canvas.translate(0, viewHeight / 2);
        drawBaseLine(canvas);
        drawWave(canvas);
    }

    public final void drawBaseLine(Canvas canvas) {
        canvas.drawLine(0, 0, viewWidth, 0, baseLinePaint);
    }

    public final void drawWave(Canvas canvas) {
        try {
            for (int i = 0; i < samples.size(); i++) {
                // For example, i 10 with spacing 3 puts the bar at x 30.
                float pos = i * sampleSpacing;
                Short value = samples.get(i);
                if (value != null) {
                    // value 150 with max 300 gives 0.5; with viewHeight 200, posY is 50 and the
                    // bar runs from -50 to 50.
                    float percent = (float) value / maxAmplitude;
                    float posY = percent * viewHeight / 2;
                    canvas.drawLine(pos, -posY, pos, posY, wavePaint);
                }
            }
        } catch (Exception e) {
            // 数组越界或绘制异常
        }
    }

    public void addSample(short sample) {
        // Negating -32768 overflows back to -32768, so that one value stays negative; the bar is
        // symmetric, so it is still drawn at full length.
        if (sample < 0) sample = (short) -sample;
        if (sample > maxAmplitude && !maxConstant) maxAmplitude = sample;
        // With viewWidth 300 and spacing 3 the limit is 100; once the list holds 101 samples, each
        // new sample drops the oldest, and the last bar sits at x 300.
        if (samples.size() > viewWidth / sampleSpacing) {
            synchronized (this) {
                samples.remove(0);
                samples.add(sample);
            }
        } else {
            samples.add(sample);
        }
    }

    public void clearSamples() {
        samples.clear();
    }

    public final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Redraws and then re-posts itself, so the loop runs until its callbacks are removed.
            invalidate();
            scheduleNextFrame(WaveView.this);
        }
    };

    public final void postRefresh() {
        postDelayed(refreshTask, invalidateTime);
    }

    public void stopWave() {
        removeCallbacks(refreshTask);
        this.running = false;
        // One final redraw shows the current samples, which are kept until clearSamples.
        invalidate();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the refresh loop so it does not keep re-posting after the view leaves the window;
        // the samples are discarded as well.
        removeCallbacks(refreshTask);
        samples.clear();
    }

    public static void scheduleNextFrame(WaveView view) {
        view.postRefresh();
    }
}
