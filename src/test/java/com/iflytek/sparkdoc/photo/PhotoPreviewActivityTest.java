/*
 * Builds the preview through Robolectric over a ten-photo grid held in the PhotoBinder singleton,
 * with nine photos already chosen. It taps the tenth photo's number, dismisses the limit dialog
 * and checks that the photo stays unchosen. It then confirms and reads the nine-photo result back
 * from the activity's shadow.
 */
package com.iflytek.sparkdoc.photo;

import android.app.Activity;
import android.content.Intent;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.PhotoBinder;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The photo picker's preview keeps a selection of at most nine and answers with it. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPreviewActivityTest {

    @Test
    public void aTenthPhotoIsRefusedAndTheNineAreReturned() {
        ArrayList<PhotoModel> grid = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Photos 0–8 get 1–9 as the third argument and photo 9 gets 0, so nine start chosen;
            // the check at 45 expects getNumber() of photo 9 to stay 0.
            grid.add(new PhotoModel("/sdcard/DCIM/" + i + ".jpg", 1024, i < 9 ? i + 1 : 0));
        }
        PhotoBinder.getInstance().setModel(grid);
        // The modelsList extra is empty, so the grid comes only through PhotoBinder; position 9
        // opens on the unchosen tenth photo.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("modelsList", new ArrayList<PhotoModel>()).putExtra("position", 9);
        PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class, open).setup().get();

        preview.findViewById(R.id.rl_photo_number).performClick();
        MaterialDialog limit = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(preview.getString(R.string.photoselector_max_img_limit), limit.getContentView().getText().toString());
        // Dismissing the limit dialog must not number photo 9.
        limit.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(0, preview.photos.get(9).getNumber());

        preview.findViewById(R.id.tv_photo_sure).performClick();
        ShadowActivity shadow = shadowOf(preview);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // Exactly the nine chosen photos come back, without the refused tenth.
        assertEquals(9, ((ArrayList<?>) shadow.getResultIntent().getSerializableExtra("photos")).size());
    }
}
