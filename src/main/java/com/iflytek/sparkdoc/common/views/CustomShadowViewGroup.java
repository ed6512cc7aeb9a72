/*
 * Draws a rounded panel with gradient shadows along its enabled sides, a linear-gradient fill and
 * an optional outline, and lays its children out inside the space left after shadows, stroke and
 * padding. The constructor reads styled attributes and then builds the three paints. dispatchDraw
 * paints the shadows first, then the fill, then the stroke, and only then the children, so later
 * layers cover earlier ones and the clip set by the fill and stroke steps also bounds the
 * children. onMeasure and onLayout both count a side's shadow only when its enabled flag is set,
 * and both add strokeWidth, truncated to int and doubled, to the inset. Shape fields are public
 * and are read fresh on every draw, measure and layout pass.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import ui.res.CustomViewAttrIds;

public class CustomShadowViewGroup extends FrameLayout {
    /**
     * Shared by every edge band and corner ring; each one installs its own shader just before it
     * draws, so no gradient carries over from one segment to the next.
     */
    public Paint shadowPaint;        // 用于绘制阴影
    /**
     * Its shader is rebuilt from the gradient colors and the current size on every draw, and that
     * shader decides the fill.
     */
    public Paint backgroundPaint;    // 用于绘制背景色
    public Paint strokePaint;        // 用于绘制描边
    /**
     * Default thickness, replaced by the styled attribute if one is given; it is also the fallback
     * for each per-side depth and sets the ring thickness of all four corner shadows.
     */
    public float shadowWidth = 10f;
    /**
     * drawShadows uses twice this value as the corner-ring radius and as the inset of the edge
     * bands; the fill and stroke rectangles use it directly, truncated to int.
     */
    public float cornerRadius = 8f;

    /**
     * Per-side shadow depths in pixels, used only when the matching enabled flag is true; a
     * disabled side becomes a zero-depth band, but the corner rings are drawn regardless of these
     * flags.
     */
    public float shadowTop;
    public float shadowRight;
    public float shadowBottom;
    public float shadowLeft;

    public boolean leftEnabled;
    public boolean rightEnabled;
    public boolean bottomEnabled;
    public boolean topEnabled;

    /**
     * Each shadow fades from the start color at its content edge to the end color at its outer
     * edge; both colors are transparent unless set.
     */
    public int shadowStartColor;
    public int shadowEndColor;

    /**
     * Fill gradient ends; both fall back to backgroundColor, so a view without gradient attributes
     * gets a solid fill.
     */
    public int gradientStartColor;
    public int gradientEndColor;
    /**
     * Direction in degrees: 0 runs left to right and 90 runs top to bottom, because canvas y grows
     * downward.
     */
    public int gradientAngle;

    public float strokeWidth;
    public int strokeColor;
    public int backgroundColor;

    public CustomShadowViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustomShadowViewGroup);
        cornerRadius = a.getDimension(3, cornerRadius);
        shadowWidth = a.getDimension(15, shadowWidth);
        // Each side falls back to shadowWidth as just read, so one width attribute sets all four
        // sides unless a side is given explicitly; shadowWidth must therefore be read first.
        shadowTop = a.getDimension(14, shadowWidth);
        shadowRight = a.getDimension(12, shadowWidth);
        shadowBottom = a.getDimension(7, shadowWidth);
        shadowLeft = a.getDimension(11, shadowWidth);
        // All four sides are enabled unless the layout turns one off.
        leftEnabled = a.getBoolean(17, true);
        rightEnabled = a.getBoolean(18, true);
        bottomEnabled = a.getBoolean(16, true);
        topEnabled = a.getBoolean(19, true);
        shadowStartColor = a.getColor(13, 0x00000000);
        shadowEndColor = a.getColor(10, 0x00000000);
        backgroundColor = a.getColor(0, 0x00000000);
        strokeWidth = a.getDimension(2, 0);
        strokeColor = a.getColor(1, 0x00000000);
        // backgroundColor is read first so it can serve as the default for both gradient ends.
        gradientStartColor = a.getColor(6, backgroundColor);
        gradientEndColor = a.getColor(5, backgroundColor);
        gradientAngle = a.getInt(4, 0);
        a.recycle();

        // Must follow the attribute reads: strokePaint takes strokeColor here once, and nothing
        // shown copies later changes of that field into the paint.
        initPaints();
    }

    /**
     * Returns {x0, y0, x1, y1} for a line through the view center along gradientAngle, reaching
     * half the diagonal each way. Example: 300x400 at angle 0 gives a half-diagonal of 250 and
     * points (-100, 200) to (400, 200), so only the span from 0.2 to 0.8 of the ramp falls inside
     * the view.
     */
    public final float[] computeGradientPoints(int width, int height) {
        double angleRad = Math.toRadians(gradientAngle);

        double cosA = Math.cos(angleRad);
        double sinA = Math.sin(angleRad);

        // 估算出渐变线的长度
        double lineLength = Math.hypot(width, height) / 2.0;

        // 中心点
        double cx = width / 2f;
        double cy = height / 2f;

        float x0 = (float) (cx - cosA * lineLength);
        float y0 = (float) (cy - sinA * lineLength);
        float x1 = (float) (cx + cosA * lineLength);
        float y1 = (float) (cy + sinA * lineLength);
        return new float[]{x0, y0, x1, y1};
    }

    // --- 背景色
    public final void drawBackground(Canvas canvas, int width, int height) {
        // Rebuilt from the current size on each draw, so a resize or a gradient color change shows
        // on the next frame without other bookkeeping.
        backgroundPaint.setShader(createBackgroundShader(width, height));

        // A disabled side contributes no inset, so the fill reaches the view edge on that side.
        int shadowLeft = leftEnabled ? (int) this.shadowLeft : 0;
        int shadowRight = rightEnabled ? (int) this.shadowRight : 0;
        int shadowTop = topEnabled ? (int) this.shadowTop : 0;
        int shadowBottom = bottomEnabled ? (int) this.shadowBottom : 0;

        // 使用 corner 圆角半径
        int effectiveCornerRadius = (int) cornerRadius;

        strokePaint.setStrokeWidth(strokeWidth);

        float radius = effectiveCornerRadius;
        // Inset by half the stroke so that the outline, centered on this same rectangle, stays
        // inside the shadow boundary. Example: shadowLeft 10 with strokeWidth 2 puts the left edge
        // at 11.
        RectF combinedRect = new RectF(
                shadowLeft + strokeWidth / 2f,
                shadowTop + strokeWidth / 2f,
                width - shadowRight - strokeWidth / 2f,
                height - shadowBottom - strokeWidth / 2f
        );
        // 绘制组合后的圆角矩形（颜色根据参数设置）
        canvas.drawRoundRect(combinedRect, radius, radius, backgroundPaint);
        // The clip stays in force for the rest of dispatchDraw, so the stroke and all children are
        // cut to this rectangle; the clip has square corners, not the rounded outline.
        canvas.clipRect(combinedRect);
    }

    /**
     * Skipped for a zero or negative width, which leaves only the fill's clip in place; otherwise
     * it outlines the same rectangle as the fill, with the STROKE style centering the line on that
     * edge.
     */
    public final void drawStroke(Canvas canvas, int width, int height) {
        if (strokeWidth > 0) {
            int shadowLeft = leftEnabled ? (int) this.shadowLeft : 0;
            int shadowRight = rightEnabled ? (int) this.shadowRight : 0;
            int shadowTop = topEnabled ? (int) this.shadowTop : 0;
            int shadowBottom = bottomEnabled ? (int) this.shadowBottom : 0;

            // 使用 corner 圆角半径
            int effectiveCornerRadius = (int) cornerRadius;

            strokePaint.setStrokeWidth(strokeWidth);

            float radius = effectiveCornerRadius;
            RectF combinedRect = new RectF(
                    shadowLeft + strokeWidth / 2f,
                    shadowTop + strokeWidth / 2f,
                    width - shadowRight - strokeWidth / 2f,
                    height - shadowBottom - strokeWidth / 2f
            );
            // 绘制组合后的圆角矩形（颜色根据参数设置）
            canvas.drawRoundRect(combinedRect, radius, radius, strokePaint);
            // Intersects with the clip already set in drawBackground; because the rectangle is the
            // same, the clip region does not change.
            canvas.clipRect(combinedRect);
        }
    }

    // 通用角阴影绘制
    public final void drawCornerShadow(Canvas canvas,
                                  float centerX, float centerY,
                                  float radius, float startAngle, float sweepAngle) {
        // A zero or negative radius produces no ring.
        if (radius <= 0) return;

        // The ring reaches inward from radius by shadowWidth. Example: radius 16 and shadowWidth
        // 10 give an inner radius of 6.
        float innerR = radius - shadowWidth;
        Path cornerPath = new Path();
        canvas.save();

        RectF outerRect = new RectF(
                centerX - radius,
                centerY - radius,
                centerX + radius,
                centerY + radius
        );
        RectF innerRect = new RectF(
                centerX - innerR,
                centerY - innerR,
                centerX + innerR,
                centerY + innerR
        );

        // Outer arc forward, then the inner arc backward from the outer arc's end angle, which
        // joins both arcs into one closed band.
        cornerPath.addArc(outerRect, startAngle, sweepAngle);
        cornerPath.arcTo(innerRect, startAngle + sweepAngle, -sweepAngle);
        cornerPath.close();

        // The stops begin at innerR / radius so the ramp spans only the ring: with 6 and 16 the
        // start color holds out to 0.375 of the radius and fades to the end color at the outer
        // edge.
        RadialGradient gradient = new RadialGradient(
                centerX, centerY, radius,
                new int[]{shadowStartColor, shadowEndColor},
                new float[]{innerR / radius, 1f},
                Shader.TileMode.CLAMP
        );
        shadowPaint.setShader(gradient);

        canvas.drawPath(cornerPath, shadowPaint);
        cornerPath.reset();
        canvas.restore();
    }


    @Override
    public void dispatchDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        // Order matters: the fill covers the inner parts of the shadow areas, and the clip from
        // the fill and stroke steps has to be in place before super.dispatchDraw draws the
        // children.
        drawShadows(canvas, width, height);
        drawBackground(canvas, width, height);
        drawStroke(canvas, width, height);
        super.dispatchDraw(canvas);
    }

    /**
     * Each straight band runs between points 2*cornerRadius in from both ends, and only when that
     * side is longer than 4*cornerRadius, which leaves room for the corner rings. Example:
     * cornerRadius 8 needs a width above 32, and the top band then spans x from 16 to width - 16.
     */
    public final void drawShadows(Canvas canvas, int width, int height) {
        boolean canDrawHorizontalShadow = width > cornerRadius * 2 * 2;
        boolean canDrawVerticalShadow = height > cornerRadius * 2 * 2;

        int shadowLeft = leftEnabled ? (int) this.shadowLeft : 0;
        int shadowRight = rightEnabled ? (int) this.shadowRight : 0;
        int shadowTop = topEnabled ? (int) this.shadowTop : 0;
        int shadowBottom = bottomEnabled ? (int) this.shadowBottom : 0;

        // 实例化 Path
        Path path = new Path();

        // top
        if (canDrawHorizontalShadow) {
            canvas.save();
            // The band height is the enabled top depth; when the side is disabled it is zero and
            // nothing visible is drawn.
            path.addRect(new RectF(cornerRadius * 2, 0, width - cornerRadius * 2, shadowTop), Path.Direction.CW);
            // The gradient runs from y = shadowTop to y = 0, so the start color sits at the inner
            // edge and fades outward; the other three sides follow the same inner-to-outer
            // direction.
            LinearGradient topGradient = new LinearGradient(
                    0,
                    shadowTop,
                    0,
                    0,
                    shadowStartColor,
                    shadowEndColor,
                    Shader.TileMode.CLAMP
            );
            shadowPaint.setShader(topGradient);
            canvas.drawPath(path, shadowPaint);
            path.reset();
            canvas.restore();
        }


        // bottom
        if (canDrawHorizontalShadow) {
            canvas.save();
            // Spans from height - shadowBottom to the bottom edge, with its gradient again
            // starting at the inner edge.
            path.addRect(new RectF(cornerRadius * 2, height - shadowBottom, width - cornerRadius * 2, height), Path.Direction.CW);
            LinearGradient bottomGradient = new LinearGradient(
                    0,
                    height - shadowBottom,
                    0,
                    height,
                    shadowStartColor,
                    shadowEndColor,
                    Shader.TileMode.CLAMP
            );
            shadowPaint.setShader(bottomGradient);
            canvas.drawPath(path, shadowPaint);
            path.reset();
            canvas.restore();
        }

        // left
        if (canDrawVerticalShadow) {
            canvas.save();
            // Mirrors the top band on the vertical axis: gated on height, with the gradient
            // running from x = shadowLeft out to x = 0.
            path.addRect(new RectF(0, cornerRadius * 2, shadowLeft, height - cornerRadius * 2), Path.Direction.CW);
            LinearGradient leftGradient = new LinearGradient(
                    shadowLeft,
                    0,
                    0,
                    0,
                    shadowStartColor,
                    shadowEndColor,
                    Shader.TileMode.CLAMP
            );
            shadowPaint.setShader(leftGradient);
            canvas.drawPath(path, shadowPaint);
            path.reset();
            canvas.restore();
        }

        // right
        if (canDrawVerticalShadow) {
            canvas.save();
            path.addRect(new RectF(width - shadowRight, cornerRadius * 2, width, height - cornerRadius * 2), Path.Direction.CW);
            LinearGradient rightGradient = new LinearGradient(
                    width - shadowRight,
                    0,
                    width,
                    0,
                    shadowStartColor,
                    shadowEndColor,
                    Shader.TileMode.CLAMP
            );
            shadowPaint.setShader(rightGradient);
            canvas.drawPath(path, shadowPaint);
            path.reset();
            canvas.restore();
        }

        // 四个角
        float radius = cornerRadius * 2;
        // Corners use twice cornerRadius, which matches where the edge bands stop, capped at half
        // the smaller view side so that opposite rings cannot cross. Example: cornerRadius 8 in a
        // 30x12 view gives 16, reduced to 6.
        float minSize = Math.min(width, height);
        if (minSize <= radius) radius = minSize / 2f; // 保证半径不超限

        if (radius > 0) {
            // Each ring is centered radius in from the two edges it joins; start angles 180, 270,
            // 0 and 90 place them at top-left, top-right, bottom-right and bottom-left.
            drawCornerShadow(canvas, radius, radius, radius, 180, 92);            // 左上
            drawCornerShadow(canvas, width - radius, radius, radius, 270, 92);   // 右上
            drawCornerShadow(canvas, width - radius, height - radius, radius, 0, 92); // 右下
            drawCornerShadow(canvas, radius, height - radius, radius, 90, 92);      // 左下
        }
    }


    public final void initPaints() {
        // A ViewGroup skips its own draw pass by default; clearing that flag lets this view draw.
        setWillNotDraw(false);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        // The stroke color is fixed here from the field, and the style draws the outline only.
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);

        // 关闭硬件加速
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * 创建背景渐变着色器
     */
    public final Shader createBackgroundShader(int width, int height) {
        // 从虚拟中心点（一般是控件中心），向外延展距离足够大，覆盖四角
        float[] points = computeGradientPoints(width, height);
        // CLAMP carries the end colors past the two endpoints.
        return new LinearGradient(
            points[0], points[1],
            points[2], points[3],
            gradientStartColor, gradientEndColor,
                Shader.TileMode.CLAMP
        );
    }

    /**
     * Children are placed inside an inset made of enabled shadow, padding and the doubled stroke
     * on every side. The cast applies before the doubling: strokeWidth 1.5 gives 1 * 2 = 2.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // 根据阴影方向计算偏移量
        int shadowLeft = leftEnabled ? (int) this.shadowLeft : 0;
        int shadowRight = rightEnabled ? (int) this.shadowRight : 0;
        int shadowTop = topEnabled ? (int) this.shadowTop : 0;
        int shadowBottom = bottomEnabled ? (int) this.shadowBottom : 0;

        int strokePadding = (int) this.strokeWidth * 2;
        // 计算可用内容区域
        int contentLeft = shadowLeft + getPaddingLeft() + strokePadding;
        int contentTop = shadowTop + strokePadding + getPaddingTop();
        int contentRight = right - left - shadowRight - strokePadding - getPaddingRight();
        int contentBottom = bottom - top - shadowBottom - strokePadding - getPaddingBottom();

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                LayoutParams params = (LayoutParams) child.getLayoutParams();
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();

                // 计算子View位置
                int childLeft = contentLeft + params.leftMargin;
                int childTop = contentTop + params.topMargin;

                // 居中
                if (childWidth < (contentRight - contentLeft)) {
                    // A child narrower than the content area is centered, and its left margin is
                    // then ignored; otherwise it starts at contentLeft plus leftMargin and may
                    // reach past contentRight. Example: content 100 wide and a child 60 wide puts
                    // the child at contentLeft + 20.
                    childLeft = contentLeft + ((contentRight - contentLeft) - childWidth) / 2;
                }
                // Same rule vertically: topMargin applies only when the child fills or overflows
                // the content height.
                if (childHeight < (contentBottom - contentTop)) {
                    childTop = contentTop + ((contentBottom - contentTop) - childHeight) / 2;
                }

                int childRight = childLeft + childWidth;
                int childBottom = childTop + childHeight;

                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 计算阴影偏移量
        int shadowLeft = leftEnabled ? (int) this.shadowLeft : 0;
        int shadowRight = rightEnabled ? (int) this.shadowRight : 0;
        int shadowTop = topEnabled ? (int) this.shadowTop : 0;
        int shadowBottom = bottomEnabled ? (int) this.shadowBottom : 0;

        // Here the stroke counts once per axis, truncated and then doubled.
        int strokePadding = (int) strokeWidth * 2;
        int totalHorizontalShadow = shadowLeft + shadowRight + strokePadding;
        int totalVerticalShadow = shadowTop + shadowBottom + strokePadding;

        // 测量子View时考虑最大宽度/高度限制（扣除阴影）
        int childMaxWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - totalHorizontalShadow);
        // Only shadows and stroke are taken from the child limit, not padding; the parent's mode
        // passes through unchanged and the size floors at 0.
        int childMaxHeight = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - totalVerticalShadow);

        // measureChildren skips GONE children.
        measureChildren(
                MeasureSpec.makeMeasureSpec(childMaxWidth, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(childMaxHeight, MeasureSpec.getMode(heightMeasureSpec))
        );

        // 计算当前ViewGroup自身的宽高（包含阴影）
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int desiredWidth;
        int desiredHeight;

        // For wrap-style or unconstrained width, the size is the widest measured child plus
        // shadows, stroke and padding, with margins left out. Example: child 100, shadows 10 + 10,
        // strokeWidth 1 (strokePadding 2), no padding gives 122.
        if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED) {
            // 尝试自动计算内容宽度
            int contentWidth = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                contentWidth = Math.max(contentWidth, child.getMeasuredWidth()); // 可加上 leftMargin 和 rightMargin
            }
            desiredWidth = contentWidth + totalHorizontalShadow + getPaddingLeft() + getPaddingRight();
        } else {
            // EXACTLY takes the parent's size as is.
            desiredWidth = MeasureSpec.getSize(widthMeasureSpec); // 使用父 View 给予的精确宽度
        }

        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            int contentHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                contentHeight = Math.max(contentHeight, child.getMeasuredHeight()); // 可加上 topMargin 和 bottomMargin
            }
            desiredHeight = contentHeight + totalVerticalShadow + getPaddingTop() + getPaddingBottom();
        } else {
            desiredHeight = MeasureSpec.getSize(heightMeasureSpec);
        }

        // 处理 AT_MOST 模式
        int finalWidth = (widthMode == MeasureSpec.AT_MOST)
                ? Math.min(desiredWidth, MeasureSpec.getSize(widthMeasureSpec))
                : desiredWidth;

        // AT_MOST caps the wrap size at the parent's limit; UNSPECIFIED leaves it uncapped.
        int finalHeight = (heightMode == MeasureSpec.AT_MOST)
                ? Math.min(desiredHeight, MeasureSpec.getSize(heightMeasureSpec))
                : desiredHeight;

        setMeasuredDimension(finalWidth, finalHeight);
    }

    /**
     * Sets both gradient ends to the color so that the shader built on the next draw is solid;
     * that shader, not the paint color set here, decides the fill.
     */
    @Override
    public void setBackgroundColor(int color) {
        // 更新背景颜色字段并刷新视图
        this.backgroundColor = color;
        this.gradientStartColor = color;
        this.gradientEndColor = color;
        backgroundPaint.setColor(color);
        invalidate();
    }

    /**
     * Only redraws, because the radius affects drawing but not measurement or layout.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        invalidate();
    }

    /**
     * Changes the corner ring thickness only; the per-side depths read at construction keep their
     * values, so the layout inset stays the same.
     */
    public void setShadowWidth(float shadowWidth) {
        this.shadowWidth = shadowWidth;
        requestLayout();
    }
}
