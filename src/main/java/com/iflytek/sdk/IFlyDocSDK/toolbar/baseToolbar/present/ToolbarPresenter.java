/*
 * Drives an editor toolbar's TabLayout, with tabs built from two typed arrays of checked and
 * unchecked icons. A tap goes first to an optional ClickPosition callback; otherwise it opens the
 * matching ViewPager2 menu page, and NoteToolbarHelper switches between that menu and the soft
 * keyboard. exec runs JavaScript through the JsAccessEntrace and then calls the notifyFormat hook.
 * Subclasses call initTabLayoutTab once their arrays are final and can remap tabs to pages by
 * overriding tab2PagePosition.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.Utils;

import com.just.agentweb.JsAccessEntrace;

import com.blankj.utilcode.util.KeyboardUtils;

import ui.res.DrawableIds;

public abstract class ToolbarPresenter implements TabLayout.OnTabSelectedListener {

    private JsAccessEntrace mJsAccessEntrace;

    public NoteToolbarHelper mHelper;
    /**
     * Index list 0 to n-1, where n is the length of the checked array.
     */
    private int[] MENUS = null;
    public TypedArray mCheckedTypeArr;
    public TypedArray mUnCheckedTypeArr;
    public FragmentActivity mActivity;

    public Context mContext;

    public TabLayout mTabLayout;

    public ViewPager2 mViewPager;


    private BaseEditToolbar.ClickPosition mClickPositionBaseToolbar;

    /**
     * context must be a FragmentActivity, or the cast below throws; A holds checked icons and B
     * unchecked ones.
     */
    public ToolbarPresenter(Context context, JsAccessEntrace entrance, TabLayout tabLayout, ViewPager2 viewPager, NoteToolbarHelper helper, int A, int B) {
        mContext = context;
        mJsAccessEntrace = entrance;
        mTabLayout = tabLayout;
        mViewPager = viewPager;
        mHelper = helper;
        mActivity = (FragmentActivity) mContext;
        mCheckedTypeArr = context.getResources().obtainTypedArray(A);
        mUnCheckedTypeArr = context.getResources().obtainTypedArray(B);
        MENUS = new int[mCheckedTypeArr.length()];
        for (int i = 0; i < mCheckedTypeArr.length(); i++) {
            MENUS[i] = i;
        }
    }

    public void setNoteToolbarHelper(NoteToolbarHelper helper) {
        mHelper = helper;
    }

    /**
     * The base mapping is the identity, so every tab is selectable here; an override that returns
     * -1 marks a tab that opens no page.
     */
    private boolean isSelectableTab(int position) {
        return tab2PagePosition(position) != -1;
    }

    public int tab2PagePosition(int position) {
        return position;
    }

    public int[] getMENUS() {
        return MENUS;
    }

    public int getLength() {
        return mUnCheckedTypeArr.length();
    }

    /**
     * 交给外部点击回调处理选项卡，返回 true 表示已处理
     */
    private boolean processExtraTab(int index, boolean checked) {
        if (mClickPositionBaseToolbar != null) {
            // Counts as handled only when the callback returns true and either the menu is showing
            // or the event is a selection; an unselect while the menu is hidden falls through to
            // the default handling.
            return mClickPositionBaseToolbar.clickPosition(index, checked) ? (isMenuItemVisible() || checked) : false;
        }
        return false;
    }

    public void initTabLayoutTab() {
        // Tabs already present are kept, so calling this twice adds nothing.
        if (mTabLayout.getTabCount() > 0) return;
        // The tab count follows the unchecked array.
        for (int i = 0; i < mUnCheckedTypeArr.length(); i++) {
            TabLayout.Tab tab = mTabLayout.newTab();
            try {
                Drawable drawable = mUnCheckedTypeArr.getDrawable(i);
                ImageView imageView = new ImageView(mContext);
                imageView.setImageDrawable(drawable);
                tab.setCustomView(imageView);
            } catch (Exception e) {
                // An entry that cannot load as a drawable becomes a text tab showing its string.
                tab.setCustomView(addTextStyle(mUnCheckedTypeArr.getString(i)));
            }
            mTabLayout.addTab(tab);
        }
    }

    public void exec(String js) {
        exec(js, null, null);
    }

    public String getJS(String js, Object... args) {
        // Plain String.format, so a literal percent sign in js must be written as %%.
        return String.format(js, args);
    }

    public void exec(String js, Object... args) {
        exec(js, args, null);
    }

    public void exec(String js, ValueCallback<String> callback) {
        exec(js, null, callback);
    }

    /**
     * With no args the js string runs unformatted. Args are escaped
     * for JS via stringTransfer2JS before String.format fills the placeholders. notifyFormat runs
     * even when no entrance is set.
     */
    public void exec(String js, Object[] args, ValueCallback<String> callback) {
        if (mJsAccessEntrace != null) {
            if (args == null) {
                if (callback == null) {
                    mJsAccessEntrace.callJs(js);
                } else {
                    mJsAccessEntrace.callJs(js, callback);
                }
            } else {
                int length = args.length;
                Object[] newMsg = new Object[length];
                for (int i = 0; i < length; i++) {
                    // Each argument is turned into a string first, so null becomes "null" before
                    // escaping.
                    newMsg[i] = StringUtils.stringTransfer2JS(args[i] + "");
                }
                js = getJS(js, newMsg);
                if (callback == null) {
                    mJsAccessEntrace.callJs(js);
                } else {
                    mJsAccessEntrace.callJs(js, callback);
                }
            }
        }
        notifyFormat();
    }

    public void notifyFormat() {
    }


    /**
     * Text tab: 14sp dark text on a gray rounded background, with 8dp side padding, 30dp height
     * and centred content.
     */
    private TextView addTextStyle(String text) {
        TextView item = new TextView(mContext);
        item.setText(text);
        item.setBackgroundResource(DrawableIds.shape_sdk_gray_radius4);
        item.setTextColor(Color.parseColor("#262626"));
        item.setPadding(Utils.dp2px(8), 0, Utils.dp2px(8), 0);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Utils.dp2px(30));
        item.setGravity(Gravity.CENTER);
        item.setLayoutParams(layoutParams);
        return item;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        View customView = tab.getCustomView();
        // The checked icon is set before any other check, so even a tab consumed by the callback
        // looks selected.
        if (customView instanceof ImageView) {
            ((ImageView) customView).setImageDrawable(mCheckedTypeArr.getDrawable(position));
        }
        if (processExtraTab(position, true)) return;
        if (!isSelectableTab(position)) return;
        //当前已经有选中的item， 同时标识为选中
        int pagerPosition = tab2PagePosition(position);
        boolean showMenuItem = false;
        // Tapping the tab of the page already shown opens the menu if it is hidden; if the menu is
        // already open, the tap goes to onTabReselected, which closes it in favour of the
        // keyboard.
        if (pagerPosition == mViewPager.getCurrentItem()) {
            showMenuItem = !isMenuItemVisible();
            if (!showMenuItem) {
                onTabReselected(tab);
                return;
            }
        } else showMenuItem = isSelectableTab(pagerPosition);

        // Example with the base mapping: the menu is hidden, page 0 is shown and tab 2 is tapped.
        // pagerPosition 2 differs from 0, so showMenuItem is true. The keyboard, if up, is swapped
        // for the menu, or else the menu is simply shown. The pager then jumps to page 2 without
        // animation.
        boolean isShowKeyBoard = KeyboardUtils.isSoftInputVisible(mActivity);
        if (showMenuItem) {
            if (isShowKeyBoard) {
                mHelper.switchToolbarKeyboard(false);
            } else {
                mHelper.showToolbarMenuItem();
            }
            mViewPager.setCurrentItem(pagerPosition, false);
        } else {
            // Reached when the mapped page itself maps to -1; the menu is then hidden.
            mHelper.hideToolbarMenuItem(false);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        // Works from the newly selected tab, not the one being left; the value is -1 when nothing
        // is selected, which the base mapping treats as not selectable.
        int selected = mTabLayout.getSelectedTabPosition();
        if (processExtraTab(selected, false)) return;
        // With the menu open and an action-only tab now selected, the icons stay as they are, so
        // the open page's tab still looks checked.
        if (isMenuItemVisible() && !isSelectableTab(selected)) return;
        int length = mTabLayout.getTabCount();
        // Every selectable tab is reset to its unchecked icon, not only the one being left.
        for (int i = 0; i < length; i++) {
            if (isSelectableTab(i)) {
                TabLayout.Tab tabAt = mTabLayout.getTabAt(i);
                View customView = tabAt.getCustomView();
                if (customView instanceof ImageView) {
                    ((ImageView) customView).setImageDrawable(mUnCheckedTypeArr.getDrawable(i));
                }
            }
        }
    }

    public void recoverTabLayout() {
        int length = mTabLayout.getTabCount();
        for (int i = 0; i < length; i++) {
            if (isSelectableTab(i)) {
                // Only entries with no string value are treated as icons and reset; text tabs are
                // left alone.
                if (mUnCheckedTypeArr.getString(i) == null) {
                    ImageView iv = (ImageView) mTabLayout.getTabAt(i).getCustomView();
                    iv.setImageDrawable(mUnCheckedTypeArr.getDrawable(i));
                }
            }
        }
    }

    public boolean isMenuItemVisible() {
        // The pager's visibility is the only record of whether the menu is open.
        return mViewPager.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        if (processExtraTab(position, true)) return;
        if (isSelectableTab(position)) {
            // A second tap opens the menu when the keyboard is up or the menu is hidden; otherwise
            // it resets the icons and brings the keyboard back.
            if (KeyboardUtils.isSoftInputVisible(mActivity) || !isMenuItemVisible()) {
                onTabSelected(tab);
            } else {
                onTabUnselected(tab);
                mHelper.switchToolbarKeyboard(true);
            }
        } else {
            // Tabs that open no page repeat their selection action.
            onTabSelected(tab);
        }
    }


    public void setmJsAccessEntrace(JsAccessEntrace mJsAccessEntrace) {
        this.mJsAccessEntrace = mJsAccessEntrace;
    }

    public void cancelTabSelected() {
        // Hides the menu and resets the tab icons; the TabLayout's own selection is left in place.
        mHelper.hideToolbarMenuItem(false);
        int select = mTabLayout.getSelectedTabPosition();
        if (select != -1) {
            onTabUnselected(mTabLayout.getTabAt(select));
        }
    }

    public void setmClickPositionBaseToolbar(BaseEditToolbar.ClickPosition mClickPositionBaseToolbar) {
        // Set to null to route all taps through the default handling.
        this.mClickPositionBaseToolbar = mClickPositionBaseToolbar;
    }
}
