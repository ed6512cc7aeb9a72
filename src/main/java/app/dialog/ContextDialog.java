/*
 * Dialog base with two helpers: run code with the dialog's context only when that context is
 * non-null, and show a centered toast through ToastUtils.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import java.util.function.Consumer;

import app.util.ToastUtils;

public class ContextDialog extends Dialog {

    public ContextDialog(@NonNull Context context) {
        super(context);
    }

    public ContextDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void withContext(Consumer<Context> consumer) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        consumer.accept(context);
    }

    public void showToast(String text) {
        // Takes only the text, so the toast does not depend on this dialog's context.
        ToastUtils.postCenter(text);
    }

}
