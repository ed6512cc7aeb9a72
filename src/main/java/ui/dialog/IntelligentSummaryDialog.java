/*
 * A dialog that shows a summary text: setSummary stores it, and onCreate inflates the layout,
 * docks the window to the bottom at full width and puts the text in. The summary must be set
 * before the dialog is first shown, because onCreate reads it then; a later setSummary does not
 * update the text.
 */
package ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.ScreenUtils;
import com.iflytek.sparkdoc.R;

import app.dialog.ContextDialog;

/**
 * 资料摘要对话框: the summary of the materials an agent read, shown from the bottom like the
 * information-index dialog beside it, closed by its close button.
 */
public final class IntelligentSummaryDialog extends ContextDialog {
    public String summary;

    public IntelligentSummaryDialog(FragmentActivity activity) {
        super(activity, R.style.dialog_intelligent_ref);
    }

    public final void setSummary(String summary) {
        this.summary = summary;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog2_intelligent_summary_view, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            // Clearing the window background leaves only the layout's own drawing visible.
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = android.view.Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        TextView content = view.findViewById(R.id.tv_intelligent_summary_content);
        // The text is capped at three fifths of the screen height; on a 2000-pixel screen that is
        // 2000 * 3 / 5 = 1200 pixels.
        content.setMaxHeight(ScreenUtils.getScreenHeight() * 3 / 5);
        content.setText(summary);
        view.findViewById(R.id.iv_intelligent_summary_close).setOnClickListener(v -> dismiss());
    }
}
