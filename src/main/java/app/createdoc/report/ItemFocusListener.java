/*
 * Focus callback type for CommonDocEditItemView, declared with an empty class body.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class ItemFocusListener implements CommonDocEditItemView.FocusListener {
}
