package app.outline;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

/**
 * Asks for one line of text (a new outline item or chapter): a title, an input and cancel/sure.
 * Sure with an empty input does nothing; otherwise the text goes to the listener and the dialog
 * closes.
 */
public class InputDialog extends Dialog {

    public interface OnInputListener {
        void onInput(String text);
    }

    private String title;
    private String hint;
    private OnInputListener listener;

    public InputDialog(Context context) {
        super(context, R.style.dialog2_custom_tip);
    }

    public InputDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public InputDialog setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public InputDialog setOnInputListener(OnInputListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_outline_input_view, null);
        setContentView(view);
        TextView titleView = view.findViewById(R.id.tv_outline_input_title);
        EditText input = view.findViewById(R.id.et_outline_input);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        if (!TextUtils.isEmpty(hint)) {
            input.setHint(hint);
        }
        view.findViewById(R.id.tv_outline_input_cancel).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.tv_outline_input_sure).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            if (text.isEmpty()) {
                return;
            }
            if (listener != null) {
                listener.onInput(text);
            }
            dismiss();
        });
    }
}
