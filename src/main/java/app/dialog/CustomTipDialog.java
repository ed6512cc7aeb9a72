/*
 * Shows a centered tip with a title, body text, an optional container for custom views, and sure
 * and cancel buttons, set up through chainable setters. onCreate inflates the layout, sizes the
 * window to 80% of the screen width, blocks back and outside-touch cancelling, and then calls
 * bindViews to look up the views and wire the buttons. Views are null until the dialog is created,
 * so setters called before that change nothing, because each one checks for null. Either button
 * dismisses the dialog first and then calls its listener, and TIP_SHARE hides the cancel button.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import app.util.Callback2;
import app.util.CancelListener;
import app.util.StringUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomTipDialog extends Dialog {

    /**
     * This and the view fields below stay null until bindViews runs from onCreate.
     */
    public LinearLayout contentContainer;
    public CancelListener cancelListener;
    public TextView cancelButton;
    public TextView contentView;
    public TextView sureButton;
    public TextView titleView;

    public Callback2 sureListener;
    /**
     * bindViews reads this value, so it has to be set before the dialog is created.
     */
    public TipType tipType = TipType.TIP_NORMAL;

    /**
     * TIP_SHARE is a plain notice: only the sure button shows.
     */
    public enum TipType { TIP_NORMAL, TIP_SHARE }

    // Default-argument bridge: bit 2 of the mask selects the default dialog theme.
    public CustomTipDialog(Context context, int themeResId, int mask, DefaultConstructorMarker marker) {
        // Example: a mask of 2 picks dialog2_custom_tip and ignores themeResId; a mask of 0 keeps
        // themeResId.
        this(context, (mask & 2) != 0 ? R.style.dialog2_custom_tip : themeResId);
    }

    public CustomTipDialog(Context context) {
        // Passes mask 2, so the default tip theme is used.
        this(context, 0, 2, null);
    }

    public CustomTipDialog(Context context, TipType tipType) {
        this(context);
        // Assigned right after construction and before onCreate, so bindViews sees it.
        this.tipType = tipType;
    }

    public CustomTipDialog(Context context, int themeResId) {
        super(context, themeResId);

        Intrinsics.checkNotNullParameter(context, "context");
    }

    public final void bindViews(View view) {
        this.titleView = view.findViewById(R.id.tv_cust_tip_title);
        this.contentView = view.findViewById(R.id.tv_cust_tip_content);
        this.contentContainer = view.findViewById(R.id.ll_cust_view);
        this.sureButton = view.findViewById(R.id.tv_cust_tip_sure);
        this.cancelButton = view.findViewById(R.id.tv_cust_tip_cancel);

        final TextView sureView = this.sureButton;
        if (sureView != null) {
            sureView.setOnClickListener(v -> onSureClick(CustomTipDialog.this, v));
        }
        final TextView cancelView = this.cancelButton;
        if (cancelView != null) {
            cancelView.setOnClickListener(v -> onCancelClick(CustomTipDialog.this, v));
            // Hidden only here; a later setCancelText makes the button visible again.
            if (tipType == TipType.TIP_SHARE) {
                cancelView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Dismisses first and then calls the cancel listener if one is set.
     */
    public static final void onCancelClick(CustomTipDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismiss();
        CancelListener cancelListener = dialog.cancelListener;
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    /**
     * Dismisses first and then calls the sure listener if one is set.
     */
    public static final void onSureClick(CustomTipDialog dialog, View view) {
        Intrinsics.checkNotNullParameter(dialog, "this$0");
        dialog.dismiss();
        Callback2 sureListener = dialog.sureListener;
        if (sureListener != null) {
            sureListener.onFinished();
        }
    }

    public final CustomTipDialog addCustomView(View view) {
        // Defaults force to true, which hides the body text.
        return addCustomView(view, true);
    }

    /**
     * A null view changes nothing. Otherwise the view is appended, and earlier ones stay, so
     * repeated calls stack views. The container is shown, and the body text is hidden when force
     * is true or shown when it is false.
     */
    public final CustomTipDialog addCustomView(View customView, boolean force) {
        if (customView != null) {
            LinearLayout linearLayout = this.contentContainer;
            if (linearLayout != null) {
                linearLayout.addView(customView);
            }
            LinearLayout linearLayout2 = this.contentContainer;
            if (linearLayout2 != null) {
                linearLayout2.setVisibility(View.VISIBLE);
            }
            TextView textView = this.contentView;
            if (textView != null) {
                textView.setVisibility(true ^ force ? View.GONE : View.VISIBLE);
            }
        }
        return this;
    }

    public final CustomTipDialog setCancelListener(CancelListener listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.cancelListener = listener;
        return this;
    }

    /**
     * Besides setting the label, this makes the cancel button visible, including for TIP_SHARE.
     */
    public final CustomTipDialog setCancelText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        TextView textView = this.cancelButton;
        if (textView != null) {
            textView.setText(text);
        }
        TextView textView2 = this.cancelButton;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public final CustomTipDialog setCancelTextRes(int id) {
        // A missing resource id makes getString throw.
        String text = getContext().getString(id);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        setCancelText(text);
        return this;
    }

    public final CustomTipDialog setContent(String content) {
        Intrinsics.checkNotNullParameter(content, "content");
        // Centers the body text by default.
        return setContentAligned(content, true);
    }

    public final CustomTipDialog setContentAligned(String content, boolean center) {
        Intrinsics.checkNotNullParameter(content, "content");
        // Blank content leaves the earlier text and gravity as they were. Passing false for center
        // does not reset a gravity set before.
        if (StringUtils.isNotBlank(content)) {
            TextView textView = this.contentView;
            if (textView != null) {
                textView.setText(content);
            }
            if (center) {
                TextView textView2 = this.contentView;
                if (textView2 != null) {
                    textView2.setGravity(Gravity.CENTER);
                }
            }
        }
        return this;
    }

    public final CustomTipDialog setSureListener(Callback2 listener) {
        Intrinsics.checkNotNullParameter(listener, "listener");
        this.sureListener = listener;
        return this;
    }

    /**
     * Besides setting the label, this makes the sure button visible.
     */
    public final CustomTipDialog setSureText(String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        TextView textView = this.sureButton;
        if (textView != null) {
            textView.setText(text);
        }
        TextView textView2 = this.sureButton;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public final CustomTipDialog setSureTextColor(int color) {
        if (sureButton != null) {
            sureButton.setTextColor(color);
        }
        return this;
    }

    public final CustomTipDialog setSureBackground(Drawable background) {
        if (sureButton != null) {
            sureButton.setBackground(background);
        }
        return this;
    }

    /**
     * Side padding of the body text, in dp.
     */
    public final CustomTipDialog setHorizontalPadding(int dp) {
        if (contentView != null) {
            // Example: 16 dp at density 2.0 gives 32 px, and 15 dp at density 1.5 gives 22.5,
            // truncated to 22 px. Only the left and right padding change.
            int px = (int) (dp * getContext().getResources().getDisplayMetrics().density);
            contentView.setPadding(px, contentView.getPaddingTop(), px, contentView.getPaddingBottom());
        }
        return this;
    }

    public final CustomTipDialog setSureTextRes(int id) {
        String text = getContext().getString(id);
        Intrinsics.checkNotNullExpressionValue(text, "getString(...)");
        setSureText(text);
        return this;
    }

    public final CustomTipDialog setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        // A blank title is ignored, so the title keeps its earlier text and visibility.
        if (StringUtils.isNotBlank(title)) {
            TextView textView = this.titleView;
            if (textView != null) {
                textView.setText(title);
            }
            TextView textView2 = this.titleView;
            if (textView2 != null) {
                textView2.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Setting a background also reveals the title view.
     */
    public final CustomTipDialog setTitleBackground(int res) {
        TextView textView = this.titleView;
        if (textView != null) {
            textView.setBackgroundResource(res);
        }
        TextView textView2 = this.titleView;
        if (textView2 != null) {
            textView2.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent; the window size is set in code below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog2_custom_tip_view, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setBackgroundDrawableResource(R.color.translucent);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Example: a 1080 px wide screen gives a window 864 px wide, with height following the
            // content.
            layoutParams.width = (int) (window.getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
        // With both set to false, back presses and outside touches do not close the dialog, so the
        // buttons close it.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        Intrinsics.checkNotNull(view);
        // Runs after setContentView so the views and listeners exist for the setters.
        bindViews(view);
    }
}
