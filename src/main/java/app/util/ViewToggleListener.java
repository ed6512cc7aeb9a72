/*
 * Callback that reports a view together with its new visible state.
 */
package app.util;

import android.view.View;

public interface ViewToggleListener {
    void onChanged(View view, boolean visible);
}
