/*
 * Shows a non-cancelable tip anchored to the top of the screen. Its title is built from three
 * colored text pieces, with a confirm and a cancel button. onCreate inflates the view, wires the
 * buttons through one shared click listener and sizes the window. Confirm calls
 * OnPositiveClickListener with this dialog and then closes it. Cancel only closes it.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.utils.Utils;

public class NoteShowTipDialog extends Dialog {
    private OnPositiveClickListener onPositiveClickListener;
    private TextView mTitle;
    private TextView mContent;
    private TextView mPositive;
    private TextView mNegative;

    public NoteShowTipDialog(Context context) {
        // Uses the DialogTop theme unless another theme is given.
        this(context, R.style.DialogTop);
    }

    private void initView(View view) {
        mTitle = view.findViewById(R.id.tv_note_show_tip_title);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("");
        SpannableString one = new SpannableString("已同步电脑端，登录");
        // Each span is set on its own piece before appending, covering that piece's full length,
        // so the colors stay with their text in the combined title.
        one.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_primary_gray1)), 0, one.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(one);
        SpannableString two = new SpannableString("星火公文写作助手官网");
        two.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.font_color_siyuan)), 0, two.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(two);
        SpannableString three = new SpannableString("解锁更多功能！");
        three.setSpan(new ForegroundColorSpan(getContext().getColor(R.color.color_primary_gray1)), 0, three.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(three);
        mTitle.setText(spannableStringBuilder);

        mPositive = view.findViewById(R.id.tv_note_show_tip_sure);
        mPositive.setOnClickListener(viewClick);
        mNegative = view.findViewById(R.id.tv_note_show_tip_cancel);
        mNegative.setOnClickListener(viewClick);
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = (v) -> {
        switch (v.getId()) {
            case R.id.tv_note_show_tip_sure:
                // The missing break is what lets a confirm press fall into the cancel case, so the
                // dialog closes after the listener runs. The dialog closes even when no listener
                // is set.
                if (null != onPositiveClickListener)
                    onPositiveClickListener.onClick(this);
            case R.id.tv_note_show_tip_cancel:
                dismiss();
            default:
                break;
        }
    };

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        getWindow().setBackgroundDrawableResource(R.drawable.shape_note_show_dialog);
        // Set before the attributes are copied below, so the slide animation is kept in the copied
        // params.
        getWindow().getAttributes().windowAnimations = R.style.DialogAnimationSlide;
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_note_show_tip_view, null);
        setContentView(view);
        // Neither back nor an outside tap closes the tip; only the two buttons do.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        initView(view);
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the current attributes keeps the flags and animation. Only the width and gravity
        // are overridden.
        lp.copyFrom(getWindow().getAttributes());
        // Leaves a 16 dp margin on each side. For example, at 1080 px wide and density 3, 1080 -
        // 48*2 = 984 px.
        lp.width = width - Utils.dp2px(16) * 2;
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);
    }


    public NoteShowTipDialog setOnPositiveClickListener(OnPositiveClickListener onPositiveClickListener) {
        this.onPositiveClickListener = onPositiveClickListener;
        return this;
    }

    @SuppressLint("CheckResult")
    @Override
    public void show() {
        super.show();
    }

    public NoteShowTipDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public NoteShowTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
}
