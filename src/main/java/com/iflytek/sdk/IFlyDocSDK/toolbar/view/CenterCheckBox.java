/*
 * Draws the check box's button drawable centred in the view when the box has no text, and leaves
 * all drawing to the stock check box otherwise.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

/**
 * A toolbar check box whose button drawable sits in the middle of the view when it has no text.
 */
public class CenterCheckBox extends AppCompatCheckBox {

    public CenterCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable button = CompoundButtonCompat.getButtonDrawable(this);
        // With text, or with no button drawable, the normal layout of drawable beside text is
        // kept.
        if (button == null || !TextUtils.isEmpty(getText())) {
            super.onDraw(canvas);
            return;
        }
        // Centres the drawable at its own size: a 24-pixel icon in a 48-pixel-wide view gets left
        // = (48 - 24) / 2 = 12, and odd leftovers round down.
        int width = button.getIntrinsicWidth();
        int height = button.getIntrinsicHeight();
        int left = (getWidth() - width) / 2;
        int top = (getHeight() - height) / 2;
        button.setBounds(left, top, left + width, top + height);
        button.draw(canvas);
    }
}
