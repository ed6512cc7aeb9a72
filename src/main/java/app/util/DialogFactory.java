/*
 * Creates MaterialDialog builders preset with the app's title, content and button colours. Callers
 * add their own content and then build or show the returned builder.
 */
package app.util;

import android.content.Context;

import com.iflytek.sparkdoc.R;

import com.afollestad.materialdialogs.MaterialDialog;
import androidx.core.content.ContextCompat;

public class DialogFactory {
    public static MaterialDialog.Builder createDialogBuilder(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.titleColorRes(R.color.font_semi)
                .contentColorRes(R.color.font_semi)
                .positiveColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary));
        return builder;
    }
}
