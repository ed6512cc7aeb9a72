/*
 * Draws a container with rounded corners and an optional border. The background, a solid color or
 * a linear gradient, is filled inside a rounded-rectangle path, the children are drawn clipped to
 * that path, and the border stroke is drawn last, on top of them. Every child is placed at the
 * same top-left corner, inset by padding and border width, and the group sizes itself to its
 * largest child. A bit mask chooses which corners are rounded. The setters take dp values, while
 * XML attributes arrive already in pixels.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import ui.res.CustomViewAttrIds;

import app.util.CommonUtils;

/** @noinspection unused*/
public final class CustomRoundViewGroup extends ViewGroup {

   public static final Companion Companion;

   /**
    * In pixels; setCornerRadius converts its argument from dp.
    */
   public float cornerRadius;
   public float borderWidth;

   public int borderColor;

   /**
    * Bit mask following the radii order of Path.addRoundRect: 1 top-left, 2 top-right, 4
    * bottom-right, 8 bottom-left; 15 rounds all four.
    */
   public int roundedCorners;

   public final Path path;

   /**
    * A value of 0 counts as no background, and gradient colors of 0 likewise count as unset.
    */
   public int backgroundColor;

   public final RectF roundRect;

   public int gradientStartColor;

   public int gradientEndColor;

   public int gradientAngle;

   public final Paint fillPaint;

   public CustomRoundViewGroup(Context context, AttributeSet attrs){
      this(context, attrs, 0);
   }

   public CustomRoundViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.cornerRadius = 0F;
      this.borderWidth = 0F;
      this.roundedCorners = 15;
      this.path = new Path();
      this.roundRect = new RectF();
      // Flag 1 is Paint.ANTI_ALIAS_FLAG, which smooths the curved edges of the fill.
      this.fillPaint = new Paint(1);

      this.cornerRadius = this.dpToPx(this.cornerRadius);
      this.borderWidth = this.dpToPx(this.borderWidth);
      if (attrs != null) {
         TypedArray a = context.obtainStyledAttributes(attrs, CustomViewAttrIds.CustomRoundViewGroup);
         // getDimension returns pixels, so attribute values skip dpToPx, unlike the values passed
         // to the setters.
         this.cornerRadius = a.getDimension(3, this.cornerRadius);
         this.borderWidth = a.getDimension(2, this.borderWidth);
         this.borderColor = a.getColor(1, this.borderColor);
         this.roundedCorners = a.getInt(7, 15);
         this.backgroundColor = a.getColor(0, this.backgroundColor);
         this.gradientStartColor = a.getColor(6, this.gradientStartColor);
         this.gradientEndColor = a.getColor(5, this.gradientEndColor);
         this.gradientAngle = a.getInt(4, this.gradientAngle);
         a.recycle();
      }

      this.setWillNotDraw(false);
   }

   public final float dpToPx(float dp) {
      return CommonUtils.dpToPx(dp);
   }

   public final void setBorderColor(int color) {
      this.borderColor = color;
      this.invalidate();
   }

   public final void setBorderWidth(float width) {
      // The border width also insets children in onMeasure and onLayout, hence a layout request as
      // well as a redraw.
      this.borderWidth = this.dpToPx(width);
      this.requestLayout();
      this.invalidate();
   }

   public final void setCornerRadius(float radius) {
      this.cornerRadius = this.dpToPx(radius);
      this.invalidate();
   }

   public final void setRoundedCorners(int cornersFlags) {
      this.roundedCorners = cornersFlags;
      this.invalidate();
   }

   public final void setGradient(int startColor, int endColor, int angle) {
      this.gradientStartColor = startColor;
      this.gradientEndColor = endColor;
      // Java's % keeps the sign, so 450 becomes 90 and -90 stays -90, and the trigonometry below
      // handles both; since the background is cleared, a call where either color is 0 fills with
      // the transparent color 0.
      this.gradientAngle = angle % 360;
      this.backgroundColor = 0;
      this.invalidate();
   }

   @Override
   public void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Fits the gradient to the new bounds; dispatchDraw also rebuilds it on each draw that uses
      // the gradient.
      this.createGradientShader(w, h);
   }

   public final Shader createGradientShader(int w, int h) {
      float[]  coords = this.computeGradientCoordinates(w, h);
      float startX = coords[0];
      float startY = coords[1];
      float endX = coords[2];
      float endY = coords[3];
      LinearGradient gradient = new LinearGradient(startX, startY, endX, endY, this.gradientStartColor, this.gradientEndColor, Shader.TileMode.CLAMP);
     this.fillPaint.setShader((Shader)gradient);
      return gradient;
   }

   // start and end points of a gradient line through the center at the gradient angle
   public final float[] computeGradientCoordinates(int width, int height) {
      double angleRad = Math.toRadians(this.gradientAngle);
      float cosA = (float)Math.cos(angleRad);
      float sinA = (float)Math.sin(angleRad);
      // The line spans the whole diagonal, so its ends reach or pass every corner at any angle.
      float diag = (float)Math.hypot(width, height);
      float cx = width / 2.0F;
      float cy = height / 2.0F;
      float dx = cosA * diag / 2.0F;
      float dy = sinA * diag / 2.0F;
      // For 200 by 100 at angle 0 the diagonal is about 223.6, giving (-11.8, 50) and (211.8, 50);
      // at 90 the points are about (100, -61.8) and (100, 161.8), running top to bottom because
      // canvas y grows downward.
      return new float[]{cx - dx, cy - dy, cx + dx, cy + dy};
   }

   @Override
   public void dispatchDraw(Canvas canvas) {
      this.path.reset();
      // The stroke is centered on the path, so insetting by half the border width keeps the whole
      // border inside the view.
      this.roundRect.set(this.borderWidth / 2.0F, this.borderWidth / 2.0F, this.getWidth() - this.borderWidth / 2.0F, this.getHeight() - this.borderWidth / 2.0F);
      // Eight radii, an x,y pair per corner; a corner whose bit is clear keeps 0 and is drawn
      // square.
      float[] corners = new float[8];
      if ((this.roundedCorners & 1) != 0) {
         corners[1] = corners[0] = this.cornerRadius;
      }

      if ((this.roundedCorners & 2) != 0) {
         corners[3] = corners[2] = this.cornerRadius;
      }

      if ((this.roundedCorners & 4) != 0) {
         corners[5] = corners[4] = this.cornerRadius;
      }

      if ((this.roundedCorners & 8) != 0) {
         corners[7] = corners[6] = this.cornerRadius;
      }

      this.path.addRoundRect(this.roundRect, corners, Path.Direction.CW);
      canvas.save();
      // The fill is skipped entirely when all three colors are 0.
      if (this.backgroundColor != 0 || this.gradientStartColor != 0 || this.gradientEndColor != 0) {
         // The gradient is used only when both its colors are non-zero; otherwise the shader is
         // removed so that the solid color shows.
         if (this.gradientStartColor != 0 && this.gradientEndColor != 0) {
            this.createGradientShader(this.getWidth(), this.getHeight());
         } else {
            this.fillPaint.setShader(null);
            this.fillPaint.setColor(this.backgroundColor);
         }

        canvas.drawPath(this.path, this.fillPaint);
      }

      // The clip sits between save and restore, so it limits the children to the rounded shape
      // without cutting the border drawn afterwards.
      canvas.clipPath(this.path);
      super.dispatchDraw(canvas);
      canvas.restore();
      // Drawn after restore and after the children, so they cannot cover it.
      if (this.borderWidth > 0.0F) {
         Paint borderPaint = new Paint();
         borderPaint.setColor(this.borderColor);
         borderPaint.setStyle(Paint.Style.STROKE);
         borderPaint.setStrokeWidth(this.borderWidth);
         borderPaint.setAntiAlias(true);
        canvas.drawPath(this.path, borderPaint);
      }
   }

   @Override
   public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
      // measureChildWithMargins in onMeasure reads MarginLayoutParams, and XML-inflated children
      // get them from here.
      return new ViewGroup.MarginLayoutParams(this.getContext(), attrs);
   }

   @Override
   public void onLayout(boolean changed, int l, int t, int r, int b) {
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         if (child.getVisibility() != View.GONE) {
            // Every child gets this same inset corner, so the children overlap instead of
            // stacking.
            int childLeft = this.getPaddingLeft() + (int)this.borderWidth;
            int childTop = this.getPaddingTop() + (int)this.borderWidth;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
         }
      }

   }

   @Override
   public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      int maxWidth = 0;
      int maxHeight = 0;
      int childCount = this.getChildCount();

      for(int i = 0; i < childCount; ++i) {
         View child = this.getChildAt(i);
         if (child.getVisibility() != View.GONE) {
            // Each child is measured against the full parent spec, with no space subtracted for
            // earlier children.
            this.measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth());
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
         }
      }

      int baseWidth = maxWidth + this.getPaddingLeft() + this.getPaddingRight();
      int baseHeight = maxHeight + this.getPaddingTop() + this.getPaddingBottom();
      int widthMode = MeasureSpec.getMode(widthMeasureSpec);
      int widthSize = MeasureSpec.getSize(widthMeasureSpec);
      int heightMode = MeasureSpec.getMode(heightMeasureSpec);
      int heightSize = MeasureSpec.getSize(heightMeasureSpec);
      int width;
      switch (widthMode) {
         case MeasureSpec.EXACTLY :
            width = widthSize;
            break;
         case MeasureSpec.UNSPECIFIED :
            // The cast comes before the doubling, so a 2.5 px border adds 4; a 100 by 40 child
            // with 8 px padding and a 2 px border measures 120 wide, or 110 under AT_MOST 110.
            width = baseWidth + (int)this.borderWidth * 2;
            break;
         case MeasureSpec.AT_MOST :
            width = Math.min(baseWidth + (int)this.borderWidth * 2, widthSize);
            break;
         default :
            width = 0;
      }

      int height;
      switch (heightMode) {
         case MeasureSpec.EXACTLY :
            height = heightSize;
            break;
         case MeasureSpec.UNSPECIFIED :
            height = baseHeight + (int)this.borderWidth * 2;
            break;
         case MeasureSpec.AT_MOST :
            height = Math.min(baseHeight + (int)this.borderWidth * 2, heightSize);
            break;
         default :
            height = 0;
      }

      this.setMeasuredDimension(width, height);
   }

   static {
      Companion = new Companion();
   }

   /**
    * Has no members; the static field holds its only instance.
    */
   public static final class Companion {
      public Companion() {
      }
   }
}
