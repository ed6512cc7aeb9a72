/*
 * Provides the app's shared title bar: a FrameLayout that inflates layout_action_bar into itself
 * and exposes a title, a back button, a more button and a bottom divider line. The constructor
 * reads four AppToolBar style attributes, then builds the child views, then applies the attributes
 * to them. Clicks on both buttons go first to an optional OnToolbarClickListener. A back click the
 * listener does not handle falls back to the host Activity's onBackPressed. The view gives itself
 * the tool_bar id so that findView can locate it from an Activity.
 */
package com.iflytek.sparkdoc.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.iflytek.sparkdoc.R;

/**
 * @description: app全局titleBar
 */
public class AppToolBar extends FrameLayout implements View.OnClickListener {

    private TextView tvTitle;

    private ImageView btnBack;
    private ImageView btnMore;

    private View lineBarBottom;

    private OnToolbarClickListener mOnToolbarClickListener;
    private FrameLayout layoutCenter;

    public AppToolBar(@NonNull Context context) {
        this(context, null);
    }

    public AppToolBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public AppToolBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Attributes are read by styleable index: 0 is the background resource (default
        // color_primary_white), 1 the show-more flag (default false), 2 the show-line flag
        // (default true), and 3 the title string resource (default R.string.title).
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AppToolBar, defStyleAttr, 0);
        boolean showLine = ta.getBoolean(2, true);
        boolean showMore = ta.getBoolean(1, false);
        int bgId = ta.getResourceId(0, R.color.color_primary_white);
        int titleId = ta.getResourceId(3, R.string.title);
        ta.recycle();
        // initView must run before the lines below, because it assigns tvTitle, lineBarBottom and
        // btnMore, which are null until then.
        initView();
        setBackgroundResource(bgId);
        tvTitle.setText(titleId);
        lineBarBottom.setVisibility(showLine ? VISIBLE : GONE);
        btnMore.setVisibility(showMore ? VISIBLE : GONE);
    }

    /**
     * Returns null if the activity has no view with id tool_bar; the cast assumes that view is an
     * AppToolBar.
     */
    public static AppToolBar findView(Activity activity) {
        return (AppToolBar) activity.findViewById(R.id.tool_bar);
    }

    /**
     * Resolves the theme's actionBarSize dimension to pixels. Below API 14 the height stays 0, so
     * no minimum height is applied.
     */
    private int getActionBarHeight(Context context) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            TypedValue tv = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
            height = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return height;
    }


    private void initView() {
        setMinimumHeight(getActionBarHeight(getContext()));
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_action_bar, this, true);
        tvTitle = view.findViewById(R.id.tv_bar_title);
        layoutCenter = view.findViewById(R.id.ll_bar_center);
        btnBack = view.findViewById(R.id.btn_bar_back);
        btnMore = view.findViewById(R.id.btn_more);
        lineBarBottom = view.findViewById(R.id.line_bar_bottom);
        btnBack.setOnClickListener(this);
        btnMore.setOnClickListener(this);
        // Replaces any id given in XML with tool_bar, the id findView looks up.
        setId(R.id.tool_bar);
    }

    public FrameLayout getTitleLayout() {
        return layoutCenter;
    }

    public TextView getTitleView() {
        return tvTitle;
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_bar_back:
                // A listener returning true consumes the back click. With no listener or a false
                // result, the bar goes back only when its Context is an Activity; otherwise
                // nothing happens.
                if (mOnToolbarClickListener == null || !mOnToolbarClickListener.onClick(v)) {
                    Context context = getContext();
                    if (context instanceof Activity) {
                        ((Activity) context).onBackPressed();
                    }
                }
                break;
            case R.id.btn_more:
                // The more button has no default action. Without a listener the click is dropped,
                // and the listener's return value is ignored here.
                if (mOnToolbarClickListener != null) {
                    mOnToolbarClickListener.onClick(v);
                }
                break;
        }
    }

    /**
     * 设置返回键的状态
     */
    public void setBackBtnVisible(int visibility) {
        btnBack.setVisibility(visibility);
    }

    public void setBtnBackSrc(int resId) {
        btnBack.setImageResource(resId);
    }

    public void setMoreBtnVisible(int visibility) {
        btnMore.setVisibility(visibility);
    }

    public void setOnToolBarClickListener(OnToolbarClickListener onToolbarClickListener) {
        mOnToolbarClickListener = onToolbarClickListener;
    }


    public void setTitle(CharSequence text) {
        tvTitle.setText(text);
    }

    public void setTitle(@StringRes int id) {
        tvTitle.setText(id);
    }

    /**
     * Return true to suppress the default back behaviour; the result matters only for the back
     * button.
     */
    public interface OnToolbarClickListener {
        boolean onClick(View view);
    }
}
