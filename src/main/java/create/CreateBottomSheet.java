/*
 * A bottom sheet with two rows that share onItemClick, which dismisses the sheet and then calls
 * the listener's note or file method by the tapped view's id. The listener is a plain field set
 * through setListener, and nothing here saves it, so a recreated sheet has none.
 */
package create;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseBottomSheetDialogFragment;

/**
 * The sheet the main screen's "+" opens: a new note, or a file to import. A choice closes the
 * sheet and then tells the listener.
 */
public class CreateBottomSheet extends BaseBottomSheetDialogFragment {
    public OnCreateSelectListener listener;

    public interface OnCreateSelectListener {
        void onNoteSelected();

        void onFileSelected();
    }

    public static CreateBottomSheet newInstance() {
        CreateBottomSheet sheet = new CreateBottomSheet();
        sheet.setArguments(new Bundle());
        return sheet;
    }

    public void setListener(OnCreateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPageName() {
        return "CreateBottomSheet";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the sheet's background
        // style applies.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_bg_style);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_create_bottom_sheet, container, false);
        view.findViewById(R.id.tv_create_note).setOnClickListener(this::onItemClick);
        view.findViewById(R.id.tv_create_file).setOnClickListener(this::onItemClick);
        return view;
    }

    private void onItemClick(View view) {
        dismiss();
        // With no listener, a tap only closes the sheet.
        if (listener == null) {
            return;
        }
        if (view.getId() == R.id.tv_create_note) {
            listener.onNoteSelected();
        } else {
            listener.onFileSelected();
        }
    }
}
