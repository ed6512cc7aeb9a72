/*
 * A single-line text view that draws its string itself, fakes heavier font weights by stroking the
 * glyphs, and picks a color from its enabled and selected state on each draw. Attributes set the
 * size, three state colors, weight, text and a maximum measured length. onMeasure sizes the view
 * to the text, or to its first maxLength characters, and onDraw shortens the text with an ellipsis
 * to the width left after padding and centers it. Setters change the fields and then request a new
 * measure, a new draw, or both.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import kotlin.jvm.internal.Intrinsics;
import ui.res.CustomViewAttrIds;

// 字重化的TextView
public final class CustomWeightTextView extends View {

    /**
     * Shared by measuring and drawing, so its size and stroke settings apply to both.
     */
    public final TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    public int normalTextColor;
    public int selectedTextColor;
    public int disabledTextColor;
    public String text = "";
    /**
     * Any value of 0 or less means the whole text is measured.
     */
    public int maxLength;

    public CustomWeightTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWeightTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        Intrinsics.checkNotNullParameter(context, "context");
        // Set before the attribute check so that a view built without attributes measures the full
        // text; such a view also keeps the paint's default size and colors of 0.
        maxLength = -1;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustomWeightTextView);
            Intrinsics.checkNotNullExpressionValue(a, "obtainStyledAttributes(...)");
            // Without the attribute the size defaults to 12dp, converted with CommonUtils.dpToPx.
            float textSize = a.getDimension(5, CommonUtils.dpToPx(12.0F));
            normalTextColor = context.getColor(a.getResourceId(3, R.color.color2_primary_gray1));
            selectedTextColor = context.getColor(a.getResourceId(1, R.color.color2_primary_gray1));
            disabledTextColor = context.getColor(a.getResourceId(0, R.color.color2_primary_gray1));
            textPaint.setTextSize(textSize);
            // The default weight of 400 takes the plain fill branch in setTypeface.
            int textWeight = a.getInt(6, 400);
            maxLength = a.getInt(4, -1);
            // A resource reference wins; otherwise the same attribute is read as a literal string,
            // and with neither the empty default stays.
            int textResIdValue = a.getResourceId(2, -1);
            if (textResIdValue != -1) {
                this.text = context.getString(textResIdValue);
                Intrinsics.checkNotNull(text);
            } else {
                String textValue = a.getString(2);
                if (textValue != null) {
                    text = textValue;
                }
            }
            a.recycle();
            setTypeface(textWeight);
        }
    }

    public final void setText(int resId) {
        setText(getContext().getString(resId));
    }

    /**
     * A null argument is ignored, and a string that CommonUtils.isEqual finds unchanged returns
     * early, which skips a needless measure and draw; otherwise both are requested because the
     * width depends on the text.
     */
    public final void setText(String text) {
        if (text == null) {
            return;
        }
        if (CommonUtils.isEqual(this.text, text)) {
            return;
        }
        this.text = text;
        requestLayout();
        invalidate();
    }

    /**
     * Weight 500 strokes the glyph outlines 1 pixel wide over the fill and 700 strokes them 2
     * pixels wide; every other value, 400 included, clears the stroke.
     */
    private final void setTypeface(int weight) {
        switch (weight) {
            case 500:
                textPaint.setStrokeWidth(1f);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            case 700:
                textPaint.setStrokeWidth(2f);
                textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                break;
            default:
                textPaint.setStrokeWidth(0f);
                textPaint.setStyle(Paint.Style.FILL);
                break;
        }
    }

    public final String getText() {
        return text;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        super.onDraw(canvas);

        // 设置当前文字颜色
        if (!isEnabled()) {
            textPaint.setColor(disabledTextColor);
        } else if (isSelected()) {
            textPaint.setColor(selectedTextColor);
        } else {
            textPaint.setColor(normalTextColor);
        }

        // 实际文字绘制区域 = View宽度 - padding
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();

// 计算省略后的文本
        String ellipsized = TextUtils.ellipsize(text, textPaint, contentWidth, TextUtils.TruncateAt.END).toString();

// 获取文字的宽度和高度
        float textWidth = textPaint.measureText(ellipsized);
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;

// 获取 View 的中心位置
        float x = (getWidth() - textWidth) / 2;  // 水平居中
        // Baseline that centers the font box vertically: with height 40, top -20 and bottom 5, the
        // box is 25 high and the baseline lands at (40 + 25) / 2 - 5 = 27.5.
        float y = (getHeight() + textHeight) / 2 - textPaint.getFontMetrics().bottom;  // 垂直居中

// 绘制文字
        canvas.drawText(ellipsized, x, y, textPaint);
    }

    // 重写 onMeasure，用于根据文字内容动态计算 View 尺寸
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec); // 获取测量规格中的宽度（父容器给的最大可用空间）
        int height = MeasureSpec.getSize(heightMeasureSpec); // 获取测量规格中的高度（父容器给的最大可用空间）

        float textWidth;

        String modeText = text;
        // maxLength caps only the measured width; onDraw still draws the full text, ellipsized to
        // whatever width the view ends up with. Example: maxLength 4 on "abcdefg" sizes the view
        // for "abcd".
        if (maxLength > 0) {
            modeText = text.substring(0, Math.min(text.length(), maxLength));
        }

        textWidth = textPaint.measureText(modeText); // 测量文字宽度（不换行，整段测量）

        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top; // 获取文本高度（包括上下边距）

        // 根据 padding 和文字宽高，计算期望的 View 的宽高
        int desiredWidth = (int) textWidth + getPaddingLeft() + getPaddingRight();  // 期望宽度 = 文字宽度 + 左右内边距
        int desiredHeight = (int) textHeight + getPaddingTop() + getPaddingBottom();  // 期望高度 = 文字高度 + 上下内边距

        // 处理测量模式：如果是 AT_MOST，要取 minimum；如果是 EXACTLY，则直接用 spec 里给定的大小
        int finalWidth;
        int finalHeight;

        // 处理宽度
        switch (MeasureSpec.getMode(widthMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                finalWidth = Math.min(desiredWidth, width); // 限制不能超过最大宽度
                break;
            case MeasureSpec.EXACTLY:
                finalWidth = width; // 父布局强制指定 View 的具体大小
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                finalWidth = desiredWidth; // 父布局没有限制，直接用期望值
                break;
        }

        // 处理高度
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.AT_MOST:
                finalHeight = Math.min(desiredHeight, height);
                break;
            case MeasureSpec.EXACTLY:
                finalHeight = height;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                finalHeight = desiredHeight;
                break;
        }

        // 设置最终的测量结果
        setMeasuredDimension(finalWidth, finalHeight);
    }


    /**
     * Takes a color resource id and resolves it at once; the state color is picked on the next
     * draw.
     */
    public final void setDisableTextColor(int colorId) {
        disabledTextColor = getContext().getColor(colorId);
        invalidate();
    }

    public final void setNormalTextColor(int colorId) {
        normalTextColor = getContext().getColor(colorId);
        invalidate();
    }

    public final void setSelectedTextColor(int colorId) {
        selectedTextColor = getContext().getColor(colorId);
        invalidate();
    }

    // 设置字重
    public final void setWeight(int weight) {
        // Both a new measure and a redraw follow, since the stroke settings sit on the paint used
        // for measuring.
        setTypeface(weight);
        requestLayout();
        invalidate();
    }

}
