/*
 * Converts dp to pixels using the system display density, rounding by adding 0.5 before
 * truncating; for example, 10 dp at density 2.75 gives 28.
 */
package app.util;

import android.content.res.Resources;

public class DisplayUtils {

    public static int dpToPx(float dp) {
        Resources resources = Resources.getSystem();
        return (int) (
                dp * resources.getDisplayMetrics().density
                        +
                        0.5f
        );
    }

}
