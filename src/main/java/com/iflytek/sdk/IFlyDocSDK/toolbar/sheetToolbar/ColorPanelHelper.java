/*
 * Builds and manages a grid of color swatches from two parallel resources, matched by index:
 * font_color2 gives the swatch drawables and font_color2_value gives the color names.
 * addColorPanelView clears the target container and lays the swatches out in rows of eight,
 * storing each name as the swatch tag. A tap highlights that swatch through checkColor and then
 * forwards the view to the registered listener. checkColor and getColorDrawableByColorName let
 * callers show an existing color name in the UI.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.sheetToolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import res.array;
import res.drawable;

/**
 * 颜色面板工具类
 */
public class ColorPanelHelper {
    /**
     * Entry i here must correspond to entry i of mFontColorValue, since both lookups below pair
     * them by index.
     */
    public TypedArray mFontColorDrawables;
    public String[] mFontColorValue;

    /**
     * Holds the swatches created by the last addColorPanelView call; checkColor walks this list,
     * and reset empties it.
     */
    public List<ImageView> colorPanelItems = new ArrayList<>();
    public View.OnClickListener onColorCheckedListener;

    public int padding;

    public ColorPanelHelper(Context context) {
        mFontColorDrawables = context.getResources().obtainTypedArray(array.font_color2);
        mFontColorValue = context.getResources().getStringArray(array.font_color2_value);
        padding = Utils.dp2px(5f);
    }

    /**
     * 添加颜色面板ui
     */
    public void addColorPanelView(ViewGroup vg) {
        reset(vg);

        Context context = vg.getContext();

        int wh = Utils.dp2px(32f);
        int margin = Utils.dp2px(8f);

        LinearLayout ll = null;
        ImageView colorItem;
        for (int i = 0; i < mFontColorValue.length; i++) {
            // 每行8个颜色
            if (i % 8 == 0) {
                ll = new LinearLayout(context);
                vg.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                ll.setOrientation(LinearLayout.HORIZONTAL);
            }
            colorItem = new ImageView(context);
            colorItem.setImageDrawable(mFontColorDrawables.getDrawable(i));
            colorItem.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            colorItem.setBackgroundResource(drawable.selector_bg_st_tb_btn_round);
            // The tag carries the color name, so click handlers and checkColor can identify the
            // swatch without knowing its index.
            colorItem.setTag(mFontColorValue[i]);
            colorItem.setOnClickListener(v -> {
                // The panel is highlighted first and the listener notified second, so the listener
                // sees the panel already showing the new choice.
                checkColor(context, (String) v.getTag());
                if (onColorCheckedListener != null) {
                    onColorCheckedListener.onClick(v);
                }
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh, wh);
            lp.topMargin = margin;
            lp.bottomMargin = margin;
            ll.addView(colorItem, lp);
            // After the k-th swatch of a row is added, the row holds 2k-1 children, so a weight-1
            // spacer follows swatches 1 through 7 (counts 1 to 13) but not the 8th (count 15); the
            // spacers share the leftover width and spread the swatches across the row.
            if (ll.getChildCount() < 15) {
                View v = new View(vg.getContext());
                LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(0, 1);
                vlp.weight = 1;
                ll.addView(v, vlp);
            }

            colorPanelItems.add(colorItem);
        }
    }

    /**
     * 选择指定颜色
     */
    public void checkColor(Context ctx, String checkedColor) {
        if (colorPanelItems.size() > 0) {
            for (ImageView imageView : colorPanelItems) {
                // The matching swatch gets the checked shape and every other swatch a transparent
                // background, which also replaces the selector set at creation; a name that
                // matches no swatch clears every highlight.
                if (checkedColor.equals((String) imageView.getTag())) {
                    imageView.setBackgroundResource(drawable.shape_color_pannel_item_checked);
                } else {
                    imageView.setBackgroundResource(android.R.color.transparent);
                }
            }
        } else {
            ToastUtils.make().show("未添加颜色");
        }
    }

    /**
     * 通过颜色名获取颜色对应的背景drawable
     */
    public Drawable getColorDrawableByColorName(String colorName) {
        // Null or empty names, and names found in no entry, all fall back to the first drawable.
        if (TextUtils.isEmpty(colorName)) {
            return mFontColorDrawables.getDrawable(0);
        }
        for (int i = 0; i < mFontColorDrawables.length(); i++) {
            if (colorName.equals(mFontColorValue[i])) {
                return mFontColorDrawables.getDrawable(i);
            }
        }
        return mFontColorDrawables.getDrawable(0);
    }

    public void reset(ViewGroup vg) {
        vg.removeAllViews();
        colorPanelItems.clear();
    }

    public void setOnColorCheckedListener(View.OnClickListener onColorCheckedListener) {
        this.onColorCheckedListener = onColorCheckedListener;
    }
}
