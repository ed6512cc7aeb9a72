/*
 * Switches the area under an editor between the soft keyboard and a tools bar, inside a
 * LinearLayout split into upper and lower panels. The constructor records the tools bar's height,
 * sizes the placeholder to match and hooks touchView, so lifting a finger there while the tools
 * show calls adjustPanelHeights(true). adjustPanelHeights pins both panels to explicit heights
 * offset by the keyboard-minus-tools difference. After 100 ms it either hides the tools and opens
 * the keyboard or hides the keyboard and restores the tools, and after 200 ms it returns both
 * panels to equal weights. The panels, the tools bar and the placeholder must carry
 * LinearLayout.LayoutParams, or the casts fail.
 */
package zentetro;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.blankj.utilcode.util.KeyboardUtils;

import app.util.PrefsStore;

/** 切换键盘与工具布局状态辅助类 */
public class SoftInputLayoutHelper {
    public View upperPanel;
    public View lowerPanel;
    public View touchView; // 用拉起或者隐藏键盘的View
    public View toolsView;
    public View bottomView;
    public View placeholderView;
    /**
     * -1 means the height is not known yet. adjustPanelHeights then loads "soft_input_height" from
     * preferences, defaulting to 786, unless setSoftInputHeight has already set it.
     */
    public int softInputHeight = -1;
    public int originalHeight; // 工具栏初始高度，用于恢复原来的位置
    @SuppressLint("ClickableViewAccessibility")
    public SoftInputLayoutHelper(View upperPanel, View lowerPanel,
                                 View touchView, View relTools, View placeholderView, View bottomView)
    {
        this.placeholderView = placeholderView;
        this.upperPanel = upperPanel;
        this.lowerPanel = lowerPanel;
        this.touchView = touchView;
        this.toolsView = relTools;
        this.bottomView = bottomView;
        touchView.setOnTouchListener(this::handleTouch);

        // The value comes from the layout params, not from a measured height, so it is whatever
        // the layout declared.
        originalHeight = toolsView.getLayoutParams().height;

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.placeholderView.getLayoutParams();
        if(params.height != originalHeight) {
            params.height = originalHeight;
        }
    }

    private boolean handleTouch(View view, MotionEvent event)
    {
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(toolsView.isShown()) {
                adjustPanelHeights(true);
            }
        }
        // Returning false leaves the touch unconsumed, so touchView still handles it normally
        // after the panel change starts.
        return false;
    }

    private void applyVisibility(boolean shouldShowKeyboard)
    {
        // true opens the keyboard after hiding the tools, and false hides the keyboard and brings
        // the tools back.
        if(shouldShowKeyboard)
            hideTools(true);
        else
            restoreToolsLayout();
    }

    /**
     * Height 0 with weight 1 lets the two panels share the space equally again once the switch has
     * settled.
     */
    private void resetPanelWeights()
    {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lowerPanel.getLayoutParams();
        params.height = 0;
        params.weight = 1.0f;
        params = (LinearLayout.LayoutParams) upperPanel.getLayoutParams();
        params.height = 0;
        params.weight = 1.0f;
    }

    /** 隐藏软键盘 */
    public void hideSoftInput()
    {
        KeyboardUtils.hideSoftInput(touchView);
    }

    /** 隐藏工具按钮栏，参数为true时同时弹出软键盘 */
    public void hideTools(boolean showKeyboard)
    {
        setPanelVisibility(false);
        if(showKeyboard) {
            KeyboardUtils.showSoftInput(touchView);
        }
    }

    /**
     * 工具按钮栏是否可见
     * @return True显示，False隐藏
     */
    public boolean isToolsShown()
    {
        return toolsView.isShown();
    }

    /**
     * True shows the tools bar and placeholder and false hides both.
     */
    public final void setPanelVisibility(boolean visible)
    {
        // The placeholder and the tools bar are always shown or hidden together.
        placeholderView.setVisibility(visible ? View.VISIBLE : View.GONE);
        toolsView.setVisibility(!visible ? View.GONE : View.VISIBLE);
    }

    /** 显示软键盘 */
    public void showSoftInput()
    {
        KeyboardUtils.showSoftInput(touchView);
    }

    /**
     * 恢复工具栏原来的位置
     */
    public void restoreToolsLayout()
    {
        // The keyboard is hidden before the tools bar is reset to its recorded height and shown
        // again.
        KeyboardUtils.hideSoftInput(touchView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) toolsView.getLayoutParams();

        if(params.height != originalHeight) {
            params.height = originalHeight;
        }

        setPanelVisibility(true);
    }

    /**
     * 变更面板高度
     * @param isEnter 是否为进入软键盘(这里是工具按钮栏的显示与隐藏)
     */
    public void adjustPanelHeights(boolean isEnter)
    {
        // The stored height is loaded lazily on first use and then kept.
        if (softInputHeight == -1) {
            softInputHeight = PrefsStore.getDefault().getInt("soft_input_height", 786);
        }

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) lowerPanel.getLayoutParams();
        // With weight 0 the explicit height applies. For example, with keyboard 786, tools 120 and
        // lower panel 900, entering gives 900 - 666 = 234 and leaving gives 900 + 666 = 1566.
        params.height = isEnter ? lowerPanel.getHeight() - (softInputHeight - originalHeight) : lowerPanel.getHeight() + (softInputHeight - originalHeight);
        params.weight = 0.0f;
        params = (LinearLayout.LayoutParams) upperPanel.getLayoutParams();
        params.height = isEnter ? upperPanel.getHeight() - (softInputHeight - originalHeight) : upperPanel.getHeight() + (softInputHeight - originalHeight);
        params.weight = 0.0f;

        // When leaving the keyboard, the placeholder is shown at once so the space is held before
        // the tools bar reappears.
        if (!isEnter) {
            placeholderView.setVisibility(View.VISIBLE);
        }

        // The 100 ms step switches the keyboard or tools while the panels are pinned, and the 200
        // ms step releases the pinning after that switch.
        touchView.postDelayed(() -> applyVisibility(isEnter), 100);
        touchView.postDelayed(this::resetPanelWeights, 200);
    }

    /**
     * Setting this before the first adjustPanelHeights call means the preferences value is never
     * read.
     */
    public void setSoftInputHeight(int height)
    {
        softInputHeight = height;
    }

}
