/*
 * Shows audio as a red curve. setWaveform averages incoming bytes down to 20 points, stores them
 * and requests a redraw. onDraw then joins those points with cubic curves across the view's width,
 * centred vertically, reusing the single Path built in initPaint.
 */
package com.iflytek.sparkdoc.function.meet_note.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义视图，用于绘制音频波形。
 */
public class WaveFormView extends View {
    public byte[] waveform; // 存储音频波形数据
    public Paint paint; // 用于绘制波形的画笔
    public Path path; // 用于绘制波形的路径

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    /**
     * Each output point is the mean of one block of step bytes. For 100 bytes and targetSize 20,
     * step is 5, so output[0] averages input[0..4]. For 45 bytes, step is 2, so only the first 40
     * bytes are used.
     */
    public final byte[] downsample(byte[] input, int targetSize) {
        // The input itself comes back here, so waveform stays null or empty and onDraw draws its
        // flat line.
        if (input == null || input.length == 0) {
            return input;
        }

        int inputLength = input.length;
        int step = Math.max(1, inputLength / targetSize);
        byte[] output = new byte[targetSize];

        for (int i = 0; i < targetSize; i++) {
            int start = i * step;
            int end = Math.min(start + step, inputLength);
            int sum = 0;
            for (int j = start; j < end; j++) {
                sum += input[j];
            }
            // 输入不足目标点数时，多出的点保持为0
            output[i] = end > start ? (byte) (sum / (end - start)) : 0;
        }

        return output;
    }



    public final void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);  // 设置波形颜色为红色
        paint.setStrokeWidth(2f);   // 设置笔触宽度
        paint.setAntiAlias(true);   // 开启抗锯齿
        paint.setStyle(Paint.Style.STROKE);  // 设置画笔样式为线条，而非填充

        path = new Path();  // 初始化路径对象
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();   // 获取视图的宽度
        int height = getHeight(); // 获取视图的高度

        // 检查波形数据是否为空，如果为空则绘制一条直线
        if (waveform == null || waveform.length == 0) {
            path.reset();  // 清空之前的路径
            path.moveTo(0, height / 2);  // 从左侧中间开始
            path.lineTo(width, height / 2);  // 绘制一条直线到右侧
            canvas.drawPath(path, paint);  // 绘制路径
            return;
        }

        int waveformLength = waveform.length;

        // 计算波形数据缩放比例
        float scaleY = (float) height / 256f;
        float centerY = height / 2f;

        path.reset();  // 重置路径以便重新绘制
        path.moveTo(0, centerY);  // 移动到波形起点

        // 平滑曲线绘制
        for (int i = 0; i < waveformLength - 1; i++) {
            float x1 = i * ((float) width / (waveformLength - 1));  // 当前点x坐标
            // Bytes run from -128 to 127 and scaleY is height/256, so points stay within about
            // half the height of centerY. Positive values move down, since canvas y grows
            // downward.
            float y1 = centerY + waveform[i] * scaleY;  // 当前点y坐标

            float x2 = (i + 1) * ((float) width / (waveformLength - 1));  // 下一个点x坐标
            float y2 = centerY + waveform[i + 1] * scaleY;  // 下一个点y坐标

            float controlX = (x1 + x2) / 2;  // 控制点x坐标
            float controlY = (y1 + y2) / 2;  // 控制点y坐标

            // 绘制贝塞尔曲线
            path.cubicTo(x1, y1, controlX, controlY, x2, y2);
        }

        // The last curve already ends at x = width, so this adds a vertical stroke there back to
        // the centre line.
        path.lineTo(width, centerY);
        canvas.drawPath(path, paint);  // 绘制路径
    }

    public void setWaveform(byte[] waveform) {
        // 降采样至20个点
        this.waveform = downsample(waveform, 20);
        invalidate();  // 刷新视图，以便绘制新的波形
    }

}
