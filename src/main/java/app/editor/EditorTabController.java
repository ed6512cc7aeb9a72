/*
 * Editor tab handler that tells the page the keyboard height is zero whenever a tab is selected,
 * then defers to the base tab handling.
 */
package app.editor;

import android.content.Context;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import com.just.agentweb.JsAccessEntrace;
import app.toolbar.ToolbarHandler;
import app.toolbar.callback.ToolbarCallback;

public class EditorTabController extends ToolbarHandler {
    public EditorTabController(Context context, JsAccessEntrace scriptInjector, TabLayout tabLayout, ViewPager2 viewPager, ToolbarCallback callback, int tabMode, int tabGravity) {
        super(context, scriptInjector, tabLayout, viewPager, callback, tabMode, tabGravity);
        init();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        super.onTabReselected(tab);
    }

    /**
     * The page's keyboard height is reset before the base selection handling runs. Reselecting the
     * current tab leaves it as it is.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        //假定切换tab后键盘都隐藏
        runJs("editor.updateKeyboardHeight(%s)",0);
        super.onTabSelected(tab);
    }
}
