/*
 * A toggle switch drawn on a canvas: a rounded track across the view with a circular thumb resting
 * at one end. Colors, thumb size and the starting state come from XML attributes, and the checked
 * flag picks both the colors and the thumb's x-position. A touch-down toggles the state through
 * setCheckedAnimated and applyChecked, which either starts a 300 ms linear ValueAnimator that
 * moves thumbPosition and redraws each frame, or places the thumb at its end at once. onDraw
 * recomputes the position from checked whenever no animation is running, so thumbPosition keeps
 * its own value only during an animation.
 */
package com.iflytek.sparkdoc.common.views

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import kotlin.math.min
import ui.res.CustomViewAttrIds
import app.util.CommonUtils

/**
 * @description: 自定义switchBar
 */
class CustomSwitchBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : View(context, attrs, defStyle) {
    /**
     * These values are overwritten by the attribute reads in init, where the attribute defaults
     * apply instead.
     */
    private var uncheckedThumbColor = Color.WHITE
    private var checkedThumbColor = Color.WHITE
    private var uncheckedTrackColor = Color.GRAY
    private var checkedTrackColor = Color.BLUE
    /**
     * Half the track height and a quarter of the default measured width; the drawn circle is
     * smaller by thumbInset.
     */
    private var thumbRadius = 20f
    private var thumbInset = 2f
    private val paint = Paint()
    /**
     * The thumb's x-centre in view pixels: thumbRadius when unchecked, width - thumbRadius when
     * checked.
     */
    private var thumbPosition = 0f
    /**
     * The last animator started; onDraw checks whether it is running before overwriting
     * thumbPosition.
     */
    private var animator: ValueAnimator? = null
    private var checked = false

    init {
        val typedArray =
            context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustomSwitchBar)

        uncheckedThumbColor = typedArray.getColor(
            3,
            Color.WHITE
        )
        checkedThumbColor = typedArray.getColor(
            0,
            Color.WHITE
        )

        uncheckedTrackColor =
            typedArray.getColor(
                6,
                Color.BLUE
            )
        checkedTrackColor =
            typedArray.getColor(
                2,
                Color.BLUE
            )
        // The dpToPx result is multiplied by 1.0f to give a Float default; a set attribute takes
        // its place.
        thumbRadius =
            typedArray.getDimension(
                5,
                CommonUtils.dpToPx(20f) * 1.0f
            )
        thumbInset =
            typedArray.getDimension(
                4,
                CommonUtils.dpToPx(2f) * 1.0f
            )

        checked =
            typedArray.getBoolean(1, false)

        typedArray.recycle()

        paint.isAntiAlias = true

    }

    interface OnCheckedChangeListener

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
    }

    private fun startThumbAnimation() {
        // Starting from the current position lets a reversal mid-animation continue from where the
        // thumb is instead of jumping.
        val startPos = thumbPosition
        // The targets match updateThumbPosition, so the thumb ends where onDraw puts it once the
        // animation is over.
        val endPos = if (checked) (width - thumbRadius) else thumbRadius
        // Cancelled first so two animators never write thumbPosition at once.
        animator?.cancel()
        animator = ValueAnimator.ofFloat(startPos, endPos).apply {
            duration = 300
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                thumbPosition = animation.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    /**
     * animate defaults to true, so setChecked and toggle animate whenever the view has a width.
     */
    fun setCheckedAnimated(checked: Boolean, animate: Boolean = true) {
        applyChecked(checked, animate, true)
    }

    fun setChecked(checked: Boolean) {
        setCheckedAnimated(checked)
    }

    private fun applyChecked(checked: Boolean, animate: Boolean, notifyListener: Boolean) {
        // Setting the current state again does nothing: no animation and no redraw.
        if (this.checked == checked) {
            return
        }
        this.checked = checked
        // Before layout the width is 0 and the checked target width - thumbRadius would be
        // negative, so the thumb is placed directly instead.
        if (animate && width > 0) {
            startThumbAnimation()
        } else {
            updateThumbPosition()
            invalidate()
        }
    }

    fun toggle() {
        setCheckedAnimated(!checked, true)
    }

    private fun updateThumbPosition() {
        // E.g. width 160 and thumbRadius 40 give 120 when checked and 40 when unchecked.
        thumbPosition = if (checked) width - thumbRadius else thumbRadius
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Recomputed from checked on every draw unless an animation is running.
        if (animator?.isRunning != true) {
            updateThumbPosition()
        }

        // 绘制轨道
        val trackColor = if (checked) checkedTrackColor else uncheckedTrackColor
        paint.color = trackColor
        // trackRadius holds the track height, twice thumbRadius; half of it as corner radius
        // rounds the ends into semicircles.
        val trackRadius = thumbRadius * 2
        // Centres the track vertically: height 100 and thumbRadius 20 give trackTop 30 and a track
        // from 30 to 70.
        val trackTop = (height - trackRadius) / 2
        val trackRect = RectF(
            paddingLeft.toFloat(),
            trackTop,
            (width - paddingRight).toFloat(),
            trackTop + trackRadius
        )
        canvas.drawRoundRect(trackRect, trackRadius / 2, trackRadius / 2, paint)

        // 绘制滑块
        val thumbColor = if (checked) checkedThumbColor else uncheckedThumbColor
        paint.color = thumbColor
        // Radius thumbRadius - thumbInset leaves a ring of track color around the thumb; 20 and 2
        // draw a radius of 18.
        canvas.drawCircle(thumbPosition, height / 2f, thumbRadius - thumbInset, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 设置默认的宽高
        val desiredWidth =
            (thumbRadius * 4).toInt() + paddingLeft + paddingRight
        val desiredHeight =
            (thumbRadius * 2).toInt() + paddingTop + paddingBottom

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // AT_MOST takes the smaller of desired size and limit, EXACTLY takes the parent's size,
        // and UNSPECIFIED falls back to the desired size.
        val width = when (widthMode) {
            MeasureSpec.AT_MOST -> min(desiredWidth, widthSize)
            MeasureSpec.EXACTLY -> widthSize
            else -> desiredWidth
        }

        val height = when (heightMode) {
            MeasureSpec.AT_MOST -> min(desiredHeight, heightSize)
            MeasureSpec.EXACTLY -> heightSize
            else -> desiredHeight
        }

        setMeasuredDimension(width, height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The switch flips on ACTION_DOWN, not on release; performClick runs before the state
        // changes, and returning true claims the gesture, so its later events reach
        // super.onTouchEvent.
        if (event.action == MotionEvent.ACTION_DOWN) {
            performClick()
            toggle()
            return true
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean {
        // Returns true whether or not a click listener handled the click.
        super.performClick()
        return true
    }
}
