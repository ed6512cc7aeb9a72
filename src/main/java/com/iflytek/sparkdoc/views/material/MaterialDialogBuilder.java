/*
 * Pre-styles the dialog library's builder with a light theme and fixed title, content, ripple and
 * button colors from app resources, so every dialog built from it shares one look. Callers chain
 * further options and build as with the library builder.
 */
package com.iflytek.sparkdoc.views.material;

import android.content.Context;

import com.iflytek.sparkdoc.R;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class MaterialDialogBuilder extends MaterialDialog.Builder {

    public MaterialDialogBuilder(Context context) {
        super(context);
        theme(Theme.LIGHT);
        titleColor(context.getColor(R.color.color_primary_gray1));
        contentColor(context.getColor(R.color.color_primary_gray3));
        buttonRippleColor(context.getColor(R.color.btn_material_dialog_ripple));
        negativeColor(context.getColor(R.color.color_primary_gray1));
        positiveColor(context.getColor(R.color.font_color_siyuan));
        neutralColor(context.getColor(R.color.colorPrimary));
    }

    @Override
    public MaterialDialog build() {
        return super.build();
    }
}
