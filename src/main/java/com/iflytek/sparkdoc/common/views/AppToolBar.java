/*
 * Builds a shared title bar by inflating a fixed layout into this FrameLayout, then sets up the
 * title, back, close, two right icons, a right-side text button and a divider from XML attributes
 * with built-in fallbacks. All five clickable children share one click wrapper that leads into
 * onClick, which routes by view id. Back and close fall back to the host Activity's back press or
 * finish unless a listener consumes the click. The right-side controls first hide the soft
 * keyboard and then notify their listeners. The setters change visibility, icons and text after
 * construction, and they rely on initViews having filled the view fields, which the constructor
 * does.
 */
package com.iflytek.sparkdoc.common.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import com.blankj.utilcode.util.KeyboardUtils;

import app.util.DelayedClickListener;

import ui.res.CustomViewAttrIds;

/**
 * 通用自定义ToolBar
 */
public class AppToolBar extends FrameLayout implements View.OnClickListener {

    /**
     * The child view fields stay null until initViews runs, and most setters dereference them
     * directly.
     */
    public CustomWeightTextView titleView;
    public ImageView backButton;
    public ImageView exitButton;
    public ImageView moreButton1;
    public ImageView moreButton2;
    public TextView moreTitleView;
    public View splitLine;
    public LinearLayout moreLayout;

    /**
     * Optional callbacks, each null until its setter is called; onClick reads null as "run the
     * default action" or "notify nobody".
     */
    public OnMoreClickListener moreClickListener;
    public OnFinishClickListener finishClickListener;
    public OnToolBarClickListener toolBarClickListener;
    public OnMoreSecondClickListener moreClickListener2;
    /**
     * Last icon id applied by setMoreBtnRes2; it starts at 0, so the first call with any real id
     * always applies.
     */
    public int moreBtnRes;

    public AppToolBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppToolBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // 初始化配置
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.AppToolBar,
                defStyleAttr, 0);

        // Attributes are read by their index in the CustomViewAttrIds.AppToolBar array, and the
        // second argument is the value used when the attribute is absent. By default the divider
        // and back button show, while the close button and first right icon do not.
        boolean showSplitLine = typedArray.getBoolean(11, true);
        boolean showMore = typedArray.getBoolean(10, false);
        boolean showClose = typedArray.getBoolean(1, false);
        boolean showBack = typedArray.getBoolean(0, true);

        int resColorPrimary = typedArray.getResourceId(9, R.color.color_primary_white);
        int resTextColor = typedArray.getResourceId(3, R.color.color_primary_gray1);
        int resMoreColor = typedArray.getResourceId(8, R.color.color_primary_gray3);
        int resExitIcon = typedArray.getResourceId(4, R.drawable.ic_close_gray);
        int resBackIcon = typedArray.getResourceId(2, R.drawable.selector_back);
        int resMoreRight1 = typedArray.getResourceId(5, R.drawable.ic_more);
        int resMoreRight2 = typedArray.getResourceId(6, R.drawable.ic_more);
        // R.string.title doubles as the "not set" marker for the right-side text, and the check
        // further down relies on it.
        int resMoreText = typedArray.getResourceId(7, R.string.title);
        int resTitle = typedArray.getResourceId(12, R.string.title);

        // The array is recycled before any view is touched, so every value needed later must first
        // be copied into the locals above.
        typedArray.recycle();

        // Must run before the UI block below, because that block uses the fields this call
        // assigns.
        initViews();

        // 设置UI
        setBackgroundResource(resColorPrimary);
        titleView.setText(resTitle);
        titleView.setNormalTextColor(resTextColor);
        splitLine.setVisibility(showSplitLine ? VISIBLE : GONE);
        // Hidden as INVISIBLE rather than GONE, so the icon still keeps its space in the layout;
        // the back button below is handled the same way.
        moreButton1.setVisibility(showMore ? VISIBLE : INVISIBLE);

        // A right-side text counts as supplied only when its id differs from the R.string.title
        // fallback. In that case the text button is shown and the icon group moreLayout is hidden,
        // so text and icons do not appear together.
        if (resMoreText != R.string.title) {
            moreTitleView.setText(resMoreText);
            moreTitleView.setTextColor(getContext().getColor(resMoreColor));
            moreTitleView.setVisibility(VISIBLE);
            moreLayout.setVisibility(GONE);
        }
        exitButton.setVisibility(showClose ? VISIBLE : GONE);
        backButton.setVisibility(showBack ? VISIBLE : INVISIBLE);

        backButton.setImageResource(resBackIcon);
        exitButton.setImageResource(resExitIcon);
        // Same sentinel idea: the second icon appears only when its resource differs from ic_more;
        // otherwise it is removed from the layout with GONE.
        if (resMoreRight2 != R.drawable.ic_more) {
            moreButton2.setImageResource(resMoreRight2);
            moreButton2.setVisibility(VISIBLE);
        } else {
            moreButton2.setVisibility(GONE);
        }
        moreButton1.setImageResource(resMoreRight1);
    }

    /**
     * 点击右侧按钮时,关闭键盘
     */
    public final void onMoreClick() {
        // The keyboard is hidden only when the view's context is an Activity itself; for other
        // contexts only the listener is called, and its boolean result is not used.
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (KeyboardUtils.isSoftInputVisible(activity)) {
                KeyboardUtils.hideSoftInput(activity);
            }
        }

        if (moreClickListener != null) {
            moreClickListener.onMoreClick();
        }
    }

    /**
     * Same steps as onMoreClick, but for the second right icon and moreClickListener2.
     */
    public final void onMoreSecondClick() {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (KeyboardUtils.isSoftInputVisible(activity)) {
                KeyboardUtils.hideSoftInput(activity);
            }
        }

        if (moreClickListener2 != null) {
            moreClickListener2.onMoreSecondClick();
        }
    }

    /**
     * 获取ActionBar高度
     *
     * @param context 上下文
     * @return 返回ActionBar高度值
     */
    public final int getActionBarSize(Context context) {
        TypedValue typedValue = new TypedValue();
        // Resolves the theme's actionBarSize attribute, following references because of the true
        // flag, and converts its complex dimension to whole pixels for the current display
        // metrics.
        context.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true);
        return TypedValue.complexToDimensionPixelSize(typedValue.data, context.getResources().getDisplayMetrics());
    }

    /**
     * 创建View
     */
    public final void initViews() {
        // The minimum height follows the theme's action bar height, so the bar stays at least that
        // tall even when its children are shorter.
        setMinimumHeight(getActionBarSize(getContext()));

        // With attachToRoot true, the layout is added to this view and inflate returns this view,
        // so the findViewById calls below search the toolbar itself.
        View barView = LayoutInflater.from(getContext())
                .inflate(R.layout.layout_action_bar, this, true);
        titleView = barView.findViewById(R.id.tv_bar_title);
        backButton = barView.findViewById(R.id.btn_bar_back);
        exitButton = barView.findViewById(R.id.btn_bar_exit);
        moreButton1 = barView.findViewById(R.id.btn_more1);
        moreButton2 = barView.findViewById(R.id.btn_more2);
        moreLayout = barView.findViewById(R.id.ll_more);
        moreTitleView = barView.findViewById(R.id.btn_more_str);
        splitLine = barView.findViewById(R.id.v_line_split);

        // One wrapped listener is shared by all five clickable children, and onClick tells them
        // apart by id.
        OnClickListener delayedClick = DelayedClickListener.wrap(this);
        backButton.setOnClickListener(delayedClick);
        moreButton1.setOnClickListener(delayedClick);
        moreButton2.setOnClickListener(delayedClick);
        exitButton.setOnClickListener(delayedClick);
        moreTitleView.setOnClickListener(delayedClick);
        // Replaces any id given in XML with R.id.tool_bar.
        setId(R.id.tool_bar);
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence text) {
        // A null argument becomes an empty string, which clears the title instead of passing null
        // on.
        titleView.setText(text != null ? text.toString() : "");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Clicks on views that are not VISIBLE are dropped, for example the INVISIBLE back button
        // when showBack is false.
        if (v.getVisibility() != VISIBLE) return;
        switch (v.getId()) {
            case R.id.btn_bar_back:
                // The listener consumes the back click by returning true. If it is absent or
                // returns false, onBackPressed runs, but only while the Activity is neither
                // finishing nor destroyed.
                if (toolBarClickListener == null || !toolBarClickListener.onClick(v)) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            activity.onBackPressed();
                        }
                    }
                }
                break;
            case R.id.btn_bar_exit:
                // Same pattern for close: returning true from onFinishClick keeps the Activity
                // open; otherwise finish is called if the Activity is still alive.
                if (finishClickListener == null || !finishClickListener.onFinishClick()) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        if (!activity.isFinishing() && !activity.isDestroyed()) {
                            activity.finish();
                        }
                    }
                }
                break;
            case R.id.btn_more_str:
            case R.id.btn_more1:
                // The text button and the first icon share this path. The keyboard is hidden and
                // moreClickListener runs first, then toolBarClickListener also receives the view,
                // and its return value is ignored here.
                onMoreClick();
                if (toolBarClickListener != null) {
                    toolBarClickListener.onClick(v);
                }
                break;
            case R.id.btn_more2:
                // The second icon only reaches moreClickListener2; toolBarClickListener is not
                // called for it.
                onMoreSecondClick();
                break;
            default:
                break;
        }
    }

    public void setBackBtnVisible(int visibility) {
        backButton.setVisibility(visibility);
    }

    public void setBtnBackSrc(int resId) {
        backButton.setImageResource(resId);
    }

    public void setExitBtnSrc(int resId) {
        if (exitButton != null) {
            exitButton.setImageResource(resId);
        }
    }

    public void setExitBtnVisible(int visibility) {
        if (exitButton != null) {
            exitButton.setVisibility(visibility);
        }
    }

    public void setMoreBtnRes2(int resId) {
        // Calls that repeat the current id are skipped. A new id also makes the icon group and the
        // second icon visible, even if they were hidden before. Example: calls with A, A, B apply
        // A once and then B.
        if (moreBtnRes != resId) {
            moreLayout.setVisibility(VISIBLE);
            moreButton2.setVisibility(VISIBLE);
            moreButton2.setImageResource(resId);
            this.moreBtnRes = resId;
        }
    }

    public void setMoreBtnVisible(int visibility) {
        // Changes the group container and the first icon together; the second icon keeps its own
        // visibility value.
        moreLayout.setVisibility(visibility);
        moreButton1.setVisibility(visibility);
    }

    public void setMoreBtnVisible2(int visibility) {
        moreButton2.setVisibility(visibility);
    }

    public void setMoreTitle(int resMoreText) {
        moreTitleView.setText(resMoreText);
    }

    public void setMoreTitle(CharSequence text) {
        moreTitleView.setText(text);
    }

    public void setMoreTitleColor(int colorId) {
        // Takes a color resource id, not a color value, and resolves it through the context.
        moreTitleView.setTextColor(getContext().getColor(colorId));
    }

    public void setMoreTitleVisible(int visibility) {
        moreTitleView.setVisibility(visibility);
    }

    public void setOnFinishClickListener(OnFinishClickListener finishClickListener) {
        this.finishClickListener = finishClickListener;
    }

    public void setOnMoreClickListener(OnMoreClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setOnMoreClickListener2(OnMoreSecondClickListener moreClickListener) {
        this.moreClickListener2 = moreClickListener;
    }

    public void setOnToolBarClickListener(OnToolBarClickListener toolBarClickListener) {
        this.toolBarClickListener = toolBarClickListener;
    }

    public void setTitleColor(int color) {
        // The value goes unchanged to CustomWeightTextView.setNormalTextColor; the constructor
        // passes a color resource id to the same method.
        titleView.setNormalTextColor(color);
    }

    // 关闭按钮点击事件
    public interface OnFinishClickListener {
        /**
         * Return true to stop the default finish of the host Activity.
         */
        boolean onFinishClick();
    }

    // 更多按钮点击事件
    public interface OnMoreClickListener {
        /**
         * onMoreClick does not read this return value.
         */
        boolean onMoreClick();
    }

    public interface OnMoreSecondClickListener {
        void onMoreSecondClick();
    }

    // toolbar点击事件(整体)
    public interface OnToolBarClickListener {
        /**
         * Called for back clicks, where true suppresses onBackPressed, and for the text button and
         * first icon, where the result is ignored.
         */
        boolean onClick(View v);
    }
}
