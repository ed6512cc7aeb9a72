package app.privacy;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.iflytek.sparkdoc.R;

/**
 * The privacy consent prompt: the agreement text with its links, refuse and agree. Back and a touch
 * outside do not close it, so the user answers with one of the two buttons; each closes the prompt
 * and then runs its action.
 */
public class PrivacyDialog extends DialogFragment {
    public final Runnable agreeAction;
    public final Runnable refuseAction;

    public PrivacyDialog() {
        this(null, null);
    }

    public PrivacyDialog(Runnable agreeAction, Runnable refuseAction) {
        this.agreeAction = agreeAction;
        this.refuseAction = refuseAction;
        setCancelable(false);
        setStyle(STYLE_NO_TITLE, 0);
    }

    /**
     * The text goes into the arguments, which a prompt that the fragment manager makes again (after a
     * configuration change) gets back; the two actions cannot, so its buttons only close it.
     */
    public PrivacyDialog setContent(Spannable content) {
        Bundle arguments = new Bundle();
        arguments.putCharSequence("content", content);
        setArguments(arguments);
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_privacy_onekey_view, container, false);
        TextView contentView = view.findViewById(R.id.tv_privacy_one_content);
        contentView.setText(getArguments() == null ? null : getArguments().getCharSequence("content"));
        // The links in the text only answer taps through LinkMovementMethod.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        contentView.setHighlightColor(Color.TRANSPARENT);
        view.findViewById(R.id.tv_privacy_one_cancel).setOnClickListener(v -> answer(refuseAction));
        view.findViewById(R.id.tv_privacy_one_sure).setOnClickListener(v -> answer(agreeAction));
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void answer(Runnable action) {
        dismissAllowingStateLoss();
        if (action != null) {
            action.run();
        }
    }
}
