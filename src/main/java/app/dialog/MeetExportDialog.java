/*
 * Builds a bottom sheet with three rows. Each row reports one ExportType to the optional listener
 * and then closes the sheet through choose. Only the transcript row reads the three check boxes,
 * packing their states into a fresh map at tap time. The summary and audio rows pass an empty map.
 * The sheet style is set in onCreate, before onCreateDialog builds the view.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;

import java.util.HashMap;

import app.editor.selection.BaseBottomSheetDialogFragment;

/**
 * Export choice of a meeting record: the transcript (options "speaker", "time", "annotation"),
 * the summary or the audio. The choice goes to the listener, then the sheet closes.
 */
public class MeetExportDialog extends BaseBottomSheetDialogFragment {

    public enum ExportType {
        CONTENT, SUMMARY, AUDIO
    }

    public interface OnExportListener {
        void onExport(ExportType type, HashMap<String, Boolean> options);
    }

    public final OnExportListener listener;

    public MeetExportDialog() {
        // With no listener, every tap only dismisses the sheet. A fragment the framework
        // re-creates through this constructor also has no listener.
        this(null);
    }

    public MeetExportDialog(OnExportListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPageName() {
        return "MeetExportDialog";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect when called before the dialog is created, which is why it
        // sits here rather than in onCreateDialog.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_item_more_style);
    }

    @SuppressLint("InflateParams")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_meet_export_view, null, false);
        CheckBox speaker = view.findViewById(R.id.cb_meet_export_speaker);
        CheckBox time = view.findViewById(R.id.cb_meet_export_time);
        CheckBox annotation = view.findViewById(R.id.cb_meet_export_annotation);
        // The boxes are read when the row is tapped, not when it is built, so the map holds the
        // states the user left. For example, only speaker ticked gives speaker=true, time=false,
        // annotation=false.
        view.findViewById(R.id.tv_meet_export_content).setOnClickListener(v -> {
            HashMap<String, Boolean> options = new HashMap<>();
            options.put("speaker", speaker.isChecked());
            options.put("time", time.isChecked());
            options.put("annotation", annotation.isChecked());
            choose(ExportType.CONTENT, options);
        });
        view.findViewById(R.id.tv_meet_export_summary).setOnClickListener(v -> choose(ExportType.SUMMARY, new HashMap<>()));
        view.findViewById(R.id.tv_meet_export_audio).setOnClickListener(v -> choose(ExportType.AUDIO, new HashMap<>()));
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * The listener runs before dismiss, so it sees the sheet still attached. Without a listener
     * the tap still closes the sheet.
     */
    private void choose(ExportType type, HashMap<String, Boolean> options) {
        if (listener != null) {
            listener.onExport(type, options);
        }
        dismiss();
    }
}
