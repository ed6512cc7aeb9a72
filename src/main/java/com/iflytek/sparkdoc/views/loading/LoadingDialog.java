/*
 * Wraps a framework Dialog that shows the ring loading view with an optional caption. The
 * constructor inflates the layout, builds the dialog and wires its back and dismiss handling. The
 * setters return this so they can be chained before show(). The interceptBack flag is shared by
 * the back-press override and the dialog's cancelable setting, and setInterceptBack keeps the two
 * in step. Any dismissal, whether by back press or by dismiss(), clears the stored context and
 * then notifies the DismissListener.
 */
package com.iflytek.sparkdoc.views.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.RingLoadingView;

/**
 * Description:
 * 加载动画的Dialog
 */

public class LoadingDialog {
    public final String TAG = LoadingDialog.class.getSimpleName();

    public static final int STYLE_RING = 0;
    public static final int STYLE_LINE = 1;
    private TextView loadingText;
    private LinearLayout layout;
    private RingLoadingView loadingView;
    private DismissListener dismissListener;
    private OnFinshListener onFinishListener;//设置动画的动画执行完成回调方法
    /**
     * Defaults to true, so back presses are swallowed until setInterceptBack(false) is called.
     */
    private boolean interceptBack = true;
    private Dialog mLoadingDialog;
    private Context mContext;

    public LoadingDialog(Context context) {
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading_view, null);
        initView(view);
        // The anonymous subclass reads the flag at each press rather than once, so later changes
        // to interceptBack take effect.
        mLoadingDialog = new Dialog(context, R.style.loading_dialog) {
            @Override
            public void onBackPressed() {
                if (getInterceptBack()) {
                    return;
                }
                // Goes through the wrapper's dismiss so that its isShowing guard applies.
                LoadingDialog.this.dismiss();
            }
        };
        // Sets the initial cancelable state from the default flag, matching what setInterceptBack
        // would set later.
        mLoadingDialog.setCancelable(!interceptBack);
        mLoadingDialog.setContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mLoadingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Drops the context reference once the dialog is gone.
                mContext = null;
                if (dismissListener != null) {
                    dismissListener.dismiss();
                }
            }
        });

    }

    private void initView(View view) {
        layout = view.findViewById(R.id.dialog_view);
        loadingView = view.findViewById(R.id.material_view);
        loadingText = view.findViewById(R.id.loading_text);
    }

    /**
     * 设置加载文字的颜色
     */
    private LoadingDialog setDrawColor(int color) {

        loadingText.setTextColor(color);
        return this;
    }

    public void dismiss() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    public boolean getInterceptBack() {
        return interceptBack;
    }

    public LoadingDialog setDimissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
        return this;
    }

    /**
     * 设置是否屏蔽返回按钮消息
     *
     * @param interceptBack true：屏蔽  false:不屏蔽
     */
    public LoadingDialog setInterceptBack(boolean interceptBack) {
        this.interceptBack = interceptBack;
        // Mirrors the flag into the dialog, so a true value also stops the framework's own
        // back-key cancel.
        mLoadingDialog.setCancelable(!interceptBack);
        return this;
    }

    public LoadingDialog setLoadingText(String text) {
        // Only null hides the caption; an empty string keeps the view visible with no text.
        if (text != null) {
            loadingText.setVisibility(View.VISIBLE);
            loadingText.setText(text);
        } else {
            loadingText.setVisibility(View.GONE);
        }
        return this;
    }

    public void setOnFinishListener(OnFinshListener onFinishListener) {
        this.onFinishListener = onFinishListener;
    }

    public LoadingDialog setTextSize(float size) {
        // Negative sizes are ignored and zero is accepted; the size is read in sp, so 14 means
        // 14sp.
        if (size < 0) {
            return this;
        }
        loadingText.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    public void show() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            return;
        }
        // A window whose decor view is still attached to a window counts as shown too, so a second
        // show() is skipped in that case as well.
        if (mLoadingDialog != null && mLoadingDialog.getWindow().getDecorView().isAttachedToWindow()) {
            return;
        }
        mLoadingDialog.show();
    }

    public interface OnFinshListener {
        void onFinish();
    }

    public interface DismissListener {
        void dismiss();
    }

}
