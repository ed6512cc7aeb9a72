/*
 * Shows a confirmation dialog with a title, a message, a confirm button and a cancel button. Back
 * presses and outside taps do not close it, so it closes only through its buttons or a call to
 * dismiss. Confirm runs the optional positive callback and then dismisses, while cancel only
 * dismisses. The TextViews exist only after onCreate inflates the layout, which Dialog runs on the
 * first show() or create(). The chained setters must therefore come after that.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

public class CustomTipDialog extends Dialog {
    private TextView mTitle, mContent, mPositive, mNegative;
    private OnPositiveClickListener onPositiveClickListener;

    public CustomTipDialog(Context context) {
        super(context);
    }

    public CustomTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CustomTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.tv_cust_tip_title);
        mContent = view.findViewById(R.id.tv_cust_tip_content);
        mPositive = view.findViewById(R.id.tv_cust_tip_sure);
        mPositive.setOnClickListener(viewClick);
        mNegative = view.findViewById(R.id.tv_cust_tip_cancel);
        mNegative.setOnClickListener(viewClick);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = view -> {
        int i = view.getId();
        if (i == R.id.tv_cust_tip_sure) {
            if (onPositiveClickListener != null) {
                // The callback gets this dialog and runs before dismiss is called.
                onPositiveClickListener.onClick(CustomTipDialog.this);
            }
            dismiss();

        } else if (i == R.id.tv_cust_tip_cancel) {
            dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This window flag lets the lock screen activate while this dialog is shown and the screen
        // is on.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.color.color_primary_gray5);

        View mRootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_view, null);
        setContentView(mRootView);
        // Together these calls make outside taps and the back key do nothing.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView(mRootView);
    }

    /**
     * mContent is set only in initView, so this and the other setters work only after onCreate has
     * run.
     */
    public CustomTipDialog setCustContent(String content) {
        mContent.setText(content);
        return this;
    }

    /**
     * TextView.setText(int) treats the value as a string resource id, not as a number to display.
     */
    public CustomTipDialog setCustContent(int content) {
        mContent.setText(content);
        return this;
    }

    public CustomTipDialog setCustPositiveBg(Drawable drawable) {
        mPositive.setBackground(drawable);
        return this;
    }

    public CustomTipDialog setCustPositiveColor(int color) {
        mPositive.setTextColor(color);
        return this;
    }

    public CustomTipDialog setCustTitle(String title) {
        mTitle.setText(title);
        return this;
    }

    public CustomTipDialog setCustTitle(int title) {
        mTitle.setText(title);
        return this;
    }

    /**
     * The listener can be set at any time before the tap. With none set, confirm only dismisses.
     */
    public CustomTipDialog setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
        return this;
    }

}
