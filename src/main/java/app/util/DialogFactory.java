package app.util;

import android.content.Context;

import com.iflytek.sparkdoc.R;

import dialogs.Dialog2;
import compat.ColorUtils;

public class DialogFactory {
    /**
     * Title and message take resource ids, while button colors are resolved to color values first.
     */
    public static Dialog2.Builder createDialogBuilder(Context context) {
        Dialog2.Builder builder = new Dialog2.Builder(context);
        builder.setTitleColor(R.color.font_semi)
                .setMessageColor(R.color.font_semi)
                .setPositiveColor(ColorUtils.getColor(context, R.color.colorPrimaryDark))
                .setNegativeColor(ColorUtils.getColor(context, R.color.colorPrimary));
        return builder;
    }
}
