/*
 * Bottom-sheet dialog base that reports how much of the sheet is showing, as a pixel value,
 * through a LiveData. A subclass calls initDialog while creating its dialog; initDialog sets the
 * content, fixes the container height and schedules a first publish of that height. onStart
 * attaches a callback to the sheet's behavior that turns each slide offset into pixels, and
 * dismissing resets the value to 0. show returns the same LiveData so the caller can observe it.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sparkdoc.R;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import app.editor.selection.BaseBottomSheetDialogFragment;

public class BaseCoordinateDialog extends BaseBottomSheetDialogFragment {

    private static final int RADIUS_DP = 12;
    private static final long DELAY_MARGIN_TIME = 200;

    /**
     * Pixel height set by initDialog, and onSlide scales against it, so slide values stay 0 until
     * initDialog runs.
     */
    public int mDialogHeight;
    public @Nullable BaseBottomSheetCallback mBottomSheetCallback;
    public MutableLiveData<Integer> mSlideOffsetLiveData = new MutableLiveData<>();

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Publishes 0 so observers see the sheet as fully gone.
        mSlideOffsetLiveData.setValue(0);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Null when there is no dialog yet or its layout has no view with the material
        // design_bottom_sheet id, and then no slide callback is attached.
        BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
        if (behavior != null) {
            mBottomSheetCallback = new BaseBottomSheetCallback();
            behavior.setBottomSheetCallback(mBottomSheetCallback);
        }
    }

    public BottomSheetBehavior<View> getBottomSheetBehavior() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            View bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                return BottomSheetBehavior.from(bottomSheet);
            }
        }
        return null;
    }

    public void initDialog(@NonNull Dialog dialog, View containerView, int dialogHeight) {
        dialog.setContentView(containerView);
        mDialogHeight = dialogHeight;
        ViewGroup container = (ViewGroup) containerView.getParent();
        // The content's parent is the sheet container, so setting its height makes the sheet
        // exactly dialogHeight pixels tall.
        container.getLayoutParams().height = dialogHeight;

        // publish the full height after a short delay
        containerView.postDelayed(() -> mSlideOffsetLiveData.setValue(dialogHeight), DELAY_MARGIN_TIME);
    }

    public class BaseBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // A drag to hidden ends the fragment, and dismissAllowingStateLoss avoids the
            // exception a plain dismiss throws once state has been saved.
            if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismissAllowingStateLoss();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            if (Float.isNaN(slideOffset)) {
                return;
            }
            // Behavior offsets run from -1 when hidden, through 0 when collapsed, to 1 when
            // expanded. With mDialogHeight 1000, an offset of -0.3 gives 0.7 and publishes 700,
            // while both -1 and 1 publish 0.
            float realSlideOffset = 1 - Math.abs(slideOffset);
            int offsetValue = (int) (realSlideOffset * mDialogHeight);
            mSlideOffsetLiveData.setValue(offsetValue);
        }
    }

    /**
     * Uses the simple class name as the fragment tag and returns the LiveData that onSlide,
     * initDialog and onDismiss write to.
     */
    public LiveData<Integer> show(FragmentManager fragmentManager) {
        String tag = this.getClass().getSimpleName();
        show(fragmentManager, tag);
        return mSlideOffsetLiveData;
    }

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
    }
}
