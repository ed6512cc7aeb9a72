/*
 * Implements the edit item's BlurListener and keeps a reference to a CreateDocSpeakerFragment; it
 * declares nothing beyond its constructor.
 */
package app.createdoc.report;

import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

public final class EditItemClickListener implements CommonDocEditItemView.BlurListener {
    public final CreateDocSpeakerFragment fragment;

    public EditItemClickListener(CreateDocSpeakerFragment fragment) {
        this.fragment = fragment;
    }
}
