/*
 * Looks up strings, colors and drawables through the application context, and reads image
 * dimensions without decoding pixels.
 */
package app.util;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.IllegalFormatException;


import androidx.core.content.ContextCompat;

public class ResourceUtils {
    public static String formatString(String format, Object... args) {
        // With no arguments or a format error, the template comes back unchanged, so a lone % in a
        // string fetched through getString stays literal.
        if (format != null && args != null && args.length > 0) {
            try {
                return String.format(format, args);
            } catch (IllegalFormatException e) {
                e.printStackTrace();
            }
        }
        return format;
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppContext.getApplication(), resId);
    }

    public static Drawable getDrawable(int resId) {
        return ContextCompat.getDrawable(AppContext.getApplication(), resId);
    }

    /**
     * A null file gives 0x0. With inJustDecodeBounds only the header is read, and an unreadable
     * file leaves both values at -1.
     */
    public static int[] getImageSize(File file) {
        if (file == null) {
            return new int[]{0, 0};
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        return new int[]{opts.outWidth, opts.outHeight};
    }

    /**
     * A missing resource id returns the id itself as text instead of throwing.
     */
    public static String getFormattedString(int resId, Object... args) {
        try {
            return formatString(AppContext.getApplication().getString(resId), args);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            return String.valueOf(resId);
        }
    }

    public static String getString(int resId) {
        return getFormattedString(resId, (Object[]) null);
    }
}
