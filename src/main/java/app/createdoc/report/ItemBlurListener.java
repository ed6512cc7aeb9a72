/*
 * Blur callback for a CommonDocEditItemView that keeps the ExperienceDocFragment it was built
 * with.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class ItemBlurListener implements CommonDocEditItemView.BlurListener {
    public final ExperienceDocFragment presenter;

    public ItemBlurListener(ExperienceDocFragment presenter) {
        this.presenter = presenter;
    }
}
