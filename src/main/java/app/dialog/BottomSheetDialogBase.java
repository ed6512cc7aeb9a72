/*
 * Bottom sheet base that publishes the visible height of its content through a LiveData.
 * attachContent installs the content, sizes its container and posts the full height after 200 ms.
 * Dragging the sheet reports a reduced height, and dismissal reports 0. showForResult shows the
 * sheet and returns that LiveData, so a caller can follow the sheet's height for as long as it is
 * open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.editor.selection.BaseBottomSheetDialogFragment;

public abstract class BottomSheetDialogBase extends BaseBottomSheetDialogFragment {

	/**
	 * Full height given to attachContent; onSlide scales it.
	 */
	public int contentHeight;
	public final MutableLiveData<Integer> resultLiveData = new MutableLiveData<>();
	public SheetCallback sheetCallback;

	private void notifyResult(int height) {
		resultLiveData.setValue(height);
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		super.onDismiss(dialog);
		resultLiveData.setValue(0);
	}

	@Override
	public void onStart() {
		super.onStart();
		BottomSheetBehavior<View> behavior = getBottomSheetBehavior();
		if (behavior != null) {
			// The callback object is created once and reused on later onStart calls.
			if (sheetCallback == null) {
				sheetCallback = new SheetCallback();
			}
			behavior.addBottomSheetCallback(sheetCallback);
		}
	}

	public void attachContent(Dialog dialog, View contentView, int height) {
		dialog.setContentView(contentView);
		this.contentHeight = height;
		((ViewGroup) contentView.getParent()).getLayoutParams().height = height;
		contentView.postDelayed(() -> notifyResult(height), 200);
	}

	public LiveData<Integer> showForResult(FragmentManager manager) {
		show(manager, getClass().getSimpleName());
		return resultLiveData;
	}

	public class SheetCallback extends BottomSheetBehavior.BottomSheetCallback {

		@Override
		public void onStateChanged(@NonNull View bottomSheet, int newState) {
			if (newState == BottomSheetBehavior.STATE_HIDDEN) {
				// A sheet dragged fully away closes the fragment; allowing state loss lets this
				// run even after state is saved.
				dismissAllowingStateLoss();
			}
		}

		@Override
		public void onSlide(@NonNull View bottomSheet, float slideOffset) {
			if (!Float.isNaN(slideOffset)) {
				// Uses the absolute offset, so the value shrinks with movement in either
				// direction. Example: contentHeight 600 and slideOffset -0.5 give 600 * 0.5 = 300.
				// A NaN offset is skipped so no bogus height is posted.
				int height = (int) (contentHeight * (1 - Math.abs(slideOffset)));
				resultLiveData.setValue(height);
			}
		}

	}

}
