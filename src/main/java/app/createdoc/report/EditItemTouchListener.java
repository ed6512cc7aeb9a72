/*
 * Implements the edit item's BlurListener and keeps a reference to a CreateDocInstructFragment; it
 * declares nothing beyond its constructor.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class EditItemTouchListener implements CommonDocEditItemView.BlurListener {
    public final CreateDocInstructFragment fragment;

    public EditItemTouchListener(CreateDocInstructFragment fragment) {
        this.fragment = fragment;
    }
}
