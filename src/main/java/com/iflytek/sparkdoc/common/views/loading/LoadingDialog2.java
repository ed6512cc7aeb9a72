/*
 * A PopupWindow that shows a spinning ring loader with an optional message, either covering the
 * whole window over a dimmed background or placed next to an anchor view. Construction inflates
 * the layout, finds the container, ring and text views, then applies the size and touch settings
 * of the chosen mode. The show methods re-apply the mode, start the ring, place the window and set
 * the private isShowing flag. dismiss stops the ring and clears that flag, and both sides check
 * it, so repeated show or dismiss calls are ignored. Setters return the instance so calls can be
 * chained before showing.
 */
package com.iflytek.sparkdoc.common.views.loading;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.RingLoadingView;

import app.util.StringUtils;

/**
 * 支持全屏和局部显示的加载动画对话框
 */
public class LoadingDialog2 extends PopupWindow {
    public final String TAG = LoadingDialog2.class.getSimpleName();

    /**
     * 显示模式
     */
    public enum DisplayMode {
        /**
         * 全屏覆盖模式 - 在整个应用程序界面上显示
         */
        FULL_SCREEN,
        /**
         * 局部区域模式 - 在指定View周围显示
         */
        LOCAL_AREA
    }

    /**
     * 显示位置（仅在局部模式有效）
     */
    public enum Position {
        CENTER,           // 居中显示
        TOP,              // 顶部
        BOTTOM,           // 底部
        LEFT,             // 左侧
        RIGHT,            // 右侧
        TOP_LEFT,         // 左上角
        TOP_RIGHT,        // 右上角
        BOTTOM_LEFT,      // 左下角
        BOTTOM_RIGHT      // 右下角
    }

    /**
     * Read by setupDisplayMode and show. showFullScreen and showLocalArea overwrite it, so the
     * constructor's value only decides the initial window settings.
     */
    private DisplayMode currentMode = DisplayMode.FULL_SCREEN;
    private Context mContext;

    private RingLoadingView rlvLoading;
    private TextView loadingText;
    private LinearLayout containerLayout;

    /**
     * Tracks visibility apart from PopupWindow.isShowing(). It is set only after a show path
     * places the window and cleared only in dismiss, and both of those check it.
     */
    private boolean isShowing = false;
    /**
     * Default text for the two-argument constructors; the three-argument constructor replaces it
     * before initDialog copies it into the text view. setLoadingText changes the view only, so
     * getLoadingText keeps returning this field.
     */
    private String loadingMessage = "正在加载...";
    private boolean cancelable = true;
    /**
     * Read only in setupFullScreenMode, where it becomes the window's outside-touchable setting.
     */
    private boolean canceledOnTouchOutside = true;

    public static LoadingDialog2 createFullScreen(Context context) {
        return new LoadingDialog2(context, DisplayMode.FULL_SCREEN);
    }

    public static LoadingDialog2 createLocalArea(Context context) {
        return new LoadingDialog2(context, DisplayMode.LOCAL_AREA);
    }

    public LoadingDialog2(Context context) {
        this(context, DisplayMode.FULL_SCREEN);
    }

    /**
     * Both fields must be assigned before initDialog, which inflates with mContext and switches on
     * currentMode.
     */
    public LoadingDialog2(Context context, DisplayMode mode) {
        super(context);
        this.mContext = context;
        this.currentMode = mode;
        initDialog();
    }

    public LoadingDialog2(Context context, DisplayMode mode, String message) {
        super(context);
        this.mContext = context;
        this.currentMode = mode;
        // Stored before initDialog so initView shows it as the first text.
        this.loadingMessage = message;
        initDialog();
    }

    private void initDialog() {
        // Inflated without a parent, so the root's XML layout params are not applied; the window
        // size comes from setWidth/setHeight in the mode setup.
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog2_loading_view2, null);
        setContentView(view);

        // Views must be found before setupDisplayMode, because full-screen setup centres
        // containerLayout.
        initView(view);
        setupDisplayMode();
        setupBehavior();
    }

    private void initView(View view) {
        containerLayout = view.findViewById(R.id.ll_loading2_container);
        rlvLoading = view.findViewById(R.id.rlv_loading2);
        loadingText = view.findViewById(R.id.tv_loading2_text);

        // 设置初始文字
        if (loadingText != null) {
            loadingText.setText(loadingMessage);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupBehavior() {
        // With clipping off, the window may extend past the screen edges, so local-mode
        // coordinates near an edge are not pulled back inside.
        setClippingEnabled(false);
        setAnimationStyle(android.R.style.Animation_Dialog);
    }

    private void setupDisplayMode() {
        switch (currentMode) {
            case FULL_SCREEN:
                setupFullScreenMode();
                break;
            case LOCAL_AREA:
                setupLocalAreaMode();
                break;
        }
    }

    private void setupFullScreenMode() {
        // 全屏模式：覆盖整个应用程序界面
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The background fills the match-parent window, and with touchable set, touches land on
        // the popup instead of the views beneath.
        setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000"))); // 半透明背景,阻止操作
        setOutsideTouchable(canceledOnTouchOutside); // 按配置允许外部点击
        setTouchable(true);
        // Not focusable, so key events such as Back keep going to the underlying window rather
        // than this popup.
        setFocusable(false);


        // 设置容器居中
        if (containerLayout != null) {
            containerLayout.setGravity(Gravity.CENTER);
        }
    }

    private void setupLocalAreaMode() {
        // 局部模式：相对于指定View显示
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // Not touchable, so touches pass through to the views under the loader.
        setTouchable(false);
        setFocusable(false);
    }

    /**
     * 在整个应用程序界面显示全屏加载动画
     */
    public void showFullScreen(View parentView) {
        // Set before setupDisplayMode so a dialog built in local mode switches to match-parent
        // size before it is shown.
        currentMode = DisplayMode.FULL_SCREEN;
        setupDisplayMode();
        // The position is ignored in the full-screen branch of show.
        show(parentView, Position.CENTER);
    }

    /**
     * 在指定View周围显示局部加载动画
     */
    public void showLocalArea(View anchorView, Position position) {
        currentMode = DisplayMode.LOCAL_AREA;
        setupDisplayMode();
        show(anchorView, position);
    }

    /**
     * 在指定View周围显示局部加载动画（默认居中）
     */
    public void showLocalArea(View anchorView) {
        showLocalArea(anchorView, Position.CENTER);
    }

    private void show(View parentView, Position position) {
        // A second call returns here without restarting the ring or moving the window, though the
        // caller has already re-applied the mode settings.
        if (isShowing) {
            return;
        }

        startLoading();

        // Full-screen attaches to the root view, so the match-parent window spans the whole window
        // whichever view was passed.
        if (currentMode == DisplayMode.FULL_SCREEN) {
            // 全屏模式
            showAtLocation(parentView.getRootView(), Gravity.CENTER, 0, 0);
        } else {
            // 局部模式
            int[] location = new int[2];
            // Screen coordinates of the anchor's top-left corner; the cases below move this point
            // to the chosen edge, corner or centre.
            parentView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int gravity;

            // For example, BOTTOM_RIGHT moves the point to the anchor's bottom-right corner, and
            // gravity BOTTOM|RIGHT later lines up the popup's own bottom-right corner with it.
            switch (position) {
                case CENTER:
                    x += parentView.getWidth() / 2;
                    y += parentView.getHeight() / 2;
                    gravity = Gravity.CENTER;
                    break;
                case TOP:
                    x += parentView.getWidth() / 2;
                    gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                    break;
                case BOTTOM:
                    x += parentView.getWidth() / 2;
                    y += parentView.getHeight();
                    gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                    break;
                case LEFT:
                    y += parentView.getHeight() / 2;
                    gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                    break;
                case RIGHT:
                    x += parentView.getWidth();
                    y += parentView.getHeight() / 2;
                    gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    break;
                case TOP_LEFT:
                    gravity = Gravity.TOP | Gravity.LEFT;
                    break;
                case TOP_RIGHT:
                    x += parentView.getWidth();
                    gravity = Gravity.TOP | Gravity.RIGHT;
                    break;
                case BOTTOM_LEFT:
                    y += parentView.getHeight();
                    gravity = Gravity.BOTTOM | Gravity.LEFT;
                    break;
                case BOTTOM_RIGHT:
                    x += parentView.getWidth();
                    y += parentView.getHeight();
                    gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    break;
                default:
                    gravity = Gravity.NO_GRAVITY;
                    break;
            }

            // The x,y computed above are a screen point; the gravity says which part of the popup
            // sits on that point, so it is turned into the popup's top-left corner here.
            View content = getContentView();
            // The wrap-content window has not been laid out yet, so the content is measured with
            // no limits to get its natural size for the offsets below.
            content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // CENTER includes both centre flags. Example: anchor at (100, 200), 300x80, content
            // 120x60: the point becomes (250, 240), then the top-left becomes (190, 210).
            int hGravity = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
            int vGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (hGravity == Gravity.CENTER_HORIZONTAL) {
                x -= content.getMeasuredWidth() / 2;
            } else if (hGravity == Gravity.RIGHT) {
                x -= content.getMeasuredWidth();
            }
            if (vGravity == Gravity.CENTER_VERTICAL) {
                y -= content.getMeasuredHeight() / 2;
            } else if (vGravity == Gravity.BOTTOM) {
                y -= content.getMeasuredHeight();
            }
            // NO_GRAVITY makes x and y the window's top-left offset, matching the corner computed
            // above.
            showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
        }

        isShowing = true;
    }

    /**
     * 在指定位置显示加载动画
     */
    public void showAtLocation(View parentView, int x, int y) {
        // Skips the mode setup and keeps the current size and touch settings; x and y are used as
        // the top-left offset.
        if (!isShowing)
        {
            startLoading();
            showAtLocation(parentView, Gravity.NO_GRAVITY, x, y);
            isShowing = true;
        }
    }

    private void startLoading() {
        if (rlvLoading != null) {
            rlvLoading.start();
        }
    }

    private void stopLoading() {
        if (rlvLoading != null) {
            rlvLoading.stop();
        }
    }

    /**
     * 关闭对话框
     */
    @Override
    public void dismiss() {
        // Dismissing a dialog that was never shown, or already dismissed, does nothing; the ring
        // stops before the window is removed.
        if (isShowing) {
            stopLoading();
            super.dismiss();
            isShowing = false;
        }
    }

    /**
     * 获取当前显示模式
     */
    public DisplayMode getCurrentMode() {
        return currentMode;
    }

    /**
     * 获取加载文字
     */
    public String getLoadingText() {
        return loadingMessage;
    }

    // 链式调用方法
    public LoadingDialog2 setLoadingText(String text) {
        // Null or empty text hides the text view so the ring shows alone; other text is shown and
        // made visible.
        if (StringUtils.isNotEmpty(text)) {
            this.loadingText.setText(text);
            this.loadingText.setVisibility(View.VISIBLE);
        }
        else
        {
            this.loadingText.setVisibility(View.GONE);
        }

        return this;
    }

    public LoadingDialog2 setLoadingColors(int startColor, int endColor) {
        return this;
    }

    public LoadingDialog2 setCancelable(boolean cancelable) {
        // Stores the flag and reruns setupBehavior, which sets clipping and animation again.
        this.cancelable = cancelable;
        setupBehavior();
        return this;
    }

    public LoadingDialog2 setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        // The stored value reaches the window the next time setupFullScreenMode runs, such as in
        // showFullScreen or setDisplayMode.
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        setupBehavior();
        return this;
    }

    public LoadingDialog2 setDisplayMode(DisplayMode mode) {
        // Re-applies size and touch settings at once, but does not call show, so an open window is
        // not placed again.
        this.currentMode = mode;
        setupDisplayMode();
        return this;
    }

    public boolean isDialogShowing() {
        return isShowing;
    }

    // 静态便捷方法
    public static LoadingDialog2 showFullScreen(Context context, View parentView, String message) {
        // Builds and shows in one call; keep the returned dialog to dismiss it later.
        LoadingDialog2 dialog = new LoadingDialog2(context, DisplayMode.FULL_SCREEN, message);
        dialog.showFullScreen(parentView);
        return dialog;
    }

    public static LoadingDialog2 showLocalArea(Context context, View anchorView, Position position, String message) {
        LoadingDialog2 dialog = new LoadingDialog2(context, DisplayMode.LOCAL_AREA, message);
        // The message goes to both the constructor and setLoadingText, so an empty message hides
        // the text view before showing.
        dialog.setLoadingText(message).showLocalArea(anchorView, position);
        return dialog;
    }
}
