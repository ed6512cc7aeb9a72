/*
 * An abstract Android editing toolbar that lays out tabs, a paged area of tab pages and buttons
 * for keyboard, preview, undo and redo. The constructor reads style attributes, inflates the
 * layout and creates a presenter through the subclass. It then wires the tabs, the pager and the
 * shared click listener to that presenter. Soft-input height changes arrive from KeyboardUtils;
 * they switch the keyboard icon, hide the tab pages and store the height in preferences. Keyboard
 * and preview actions are posted as Boolean values to the shared LiveDataStore channels
 * "event_docs_keyboard" and "event_docs_preview" for outside observers.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import app.event.LiveDataStore;

import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseToolbarFragment;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.present.ToolbarPresenter;
import com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.NoteToolbarHelper;

import com.just.agentweb.JsAccessEntrace;

import com.blankj.utilcode.util.KeyboardUtils;

import app.util.PrefsStore;

import ui.res.DrawableIds;
import ui.res.LayoutIds;
import ui.res.StyleableIds;
import ui.res.ViewIds;

/**
 * Description : BaseEditToolbar  -- 所有 toolbar 的基类
 */
public abstract class BaseEditToolbar<T> extends LinearLayout {

    public Context context;
    /**
     * Exposed only through getFucOnClickLiveData; nothing in this class posts to it.
     */
    public MutableLiveData<Integer> fucOnClickLiveData = new MutableLiveData<>();
    public FragmentActivity activity;
    /**
     * Set once in the constructor from style attributes: the down icon shows while the soft
     * keyboard is up, the up icon otherwise.
     */
    public final int keyboardDownRes, keyboardUpRes;

    // toolbar
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    /**
     * flNoKeyboardContainer is hidden whenever the soft keyboard opens; flSubContainer's height
     * counts toward isSubContainerShown.
     */
    public FrameLayout flSubContainer, flNoKeyboardContainer; // 子菜单容器、无定制键盘
    public ImageView ivKeyboard, ivRedo, ivUndo, ivPreview;
    public View vSplit;

    /**
     * Resource id of a typed array of drawables, filled by the subclass in readStyleAttributes.
     * Its length picks the tab layout style in the constructor.
     */
    public int unCheckedRes;
    public int checkedRes;
    public JsAccessEntrace jsAccessEntrance;
    public ToolbarPresenter toolbarHandler;
    public ToolbarFragmentPosition mPositionBaseToolbarFragment;

    /**
     * Last known keyboard height in pixels, seeded from preferences key "soft_input_height" and
     * written back only when it changes.
     */
    public int softInputHeight;
    public KeyboardUtils.OnSoftInputChangedListener softInputListener;
    /**
     * One listener instance is shared by the keyboard, preview, redo and undo buttons; onViewClick
     * routes by view id.
     */
    public final OnClickListener onClickListener = this::onViewClick;
    public boolean enabled = true;

    public final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int selectPosition) {
        }
    };


    /**
     * Forwards every tab event to toolbarHandler. It is registered only after the constructor has
     * created that handler.
     */
    public final TabLayout.OnTabSelectedListener tabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            toolbarHandler.onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            toolbarHandler.onTabUnselected(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            toolbarHandler.onTabReselected(tab);
        }
    };

    public BaseEditToolbar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseEditToolbar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run first, because the subclass sets unCheckedRes here and the tab-style choice
        // below reads it.
        initStyleAttributes(context, attrs, defStyleAttr);
        this.context = context;
        // The host context has to be a FragmentActivity or this cast throws; the activity is later
        // needed by the pager adapter and the keyboard utilities.
        activity = (FragmentActivity) context;
        TypedArray t = context.obtainStyledAttributes(attrs, StyleableIds.BaseEditToolbar, defStyleAttr, 0);

        boolean isUndo = t.getBoolean(StyleableIds.BaseEditToolbar_isUndo, true);
        int undoRes = t.getResourceId(StyleableIds.BaseEditToolbar_undoRes, DrawableIds.selector_toolbar_revocation_);
        int redoRes = t.getResourceId(StyleableIds.BaseEditToolbar_redoRes, DrawableIds.selector_toolbar_restore_);
        keyboardDownRes = t.getResourceId(StyleableIds.BaseEditToolbar_keyboardDownRes, DrawableIds.selector_keyboard_down);
        keyboardUpRes = t.getResourceId(StyleableIds.BaseEditToolbar_keyboardUpRes, DrawableIds.ic_keyboard);
        final int doneRes = t.getResourceId(StyleableIds.BaseEditToolbar_doneRes,
                DrawableIds.ic_done_green);
        t.recycle();

        // With attachToRoot true, inflate returns this toolbar itself, so v is the root used for
        // the lookups below.
        View v = LayoutInflater.from(context).inflate(LayoutIds.layout_toolbar, this, true);
        // 初始化工具栏布局
        TypedArray ta = context.getResources().obtainTypedArray(unCheckedRes);
        TabLayout tlToolbarMenuFix = v.findViewById(ViewIds.tl_toolbar_menu_fix);
        TabLayout tlToolbarMenuScroll = v.findViewById(ViewIds.tl_toolbar_menu_scroll);
        // Four or more tab icons use the scrolling layout and three or fewer the fixed one; for
        // example 5 entries give scrolling and 3 give fixed. The unused layout is hidden.
        if (ta.length() >= 4) {
            tabLayout = tlToolbarMenuScroll;
            tlToolbarMenuFix.setVisibility(GONE);
        } else {
            tabLayout = tlToolbarMenuFix;
            tlToolbarMenuScroll.setVisibility(GONE);
        }

        viewPager = v.findViewById(ViewIds.vp_toolbar_menu_item);
        // The listener removes itself on the first global layout and does nothing else.
        viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
        flNoKeyboardContainer = v.findViewById(ViewIds.fl_no_keyboard_func_container);
        flSubContainer = v.findViewById(ViewIds.fl_toolbar_sub_menu);

        ivPreview = v.findViewById(ViewIds.iv_preview);
        vSplit = v.findViewById(ViewIds.v_toolbar_split);

        ivPreview.setImageResource(doneRes);
        ivKeyboard = v.findViewById(ViewIds.iv_keyboard);
        ivKeyboard.setImageResource(keyboardDownRes);

        // The undo/redo group is hidden when the isUndo attribute is false; it defaults to true.
        v.findViewById(ViewIds.undo_redo).setVisibility(isUndo ? VISIBLE : GONE);

        ivRedo = v.findViewById(ViewIds.iv_redo);
        ivRedo.setImageResource(redoRes);

        ivUndo = v.findViewById(ViewIds.iv_undo);
        ivUndo.setImageResource(undoRes);

        // 初始化业务处理 handler
        toolbarHandler = createToolbarHandler(context, jsAccessEntrance, tabLayout, viewPager, null);
        // 禁止滑动
        viewPager.setUserInputEnabled(false);

        // The subclass adapters count pages through toolbarHandler, so the handler must exist
        // before this call.
        viewPager.setAdapter(getTabFragmentAdapter());

        //添加页面改变监听
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        // tabLayout 添加选中监听
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        setClickListener(ivKeyboard, ivPreview, ivRedo, ivUndo);
        // 监听输入法高度变化
        softInputHeight = PrefsStore.getDefault().getInt("soft_input_height");
        KeyboardUtils.registerSoftInputChangedListener(activity, BaseEditToolbar.this::onSoftInputHeightChanged);

        // The array was held only to read its length.
        ta.recycle();
    }

    /**
     * Redo and undo go to the subclass; every other id, including keyboard and preview, goes to
     * onItemClick.
     */
    private void onViewClick(View view) {
        int id = view.getId();
        if (ViewIds.iv_redo == id) {
            redo();
        } else if (ViewIds.iv_undo == id) {
            undo();
        } else {
            onItemClick(id);
        }
    }

    /**
     * A positive height means the soft keyboard is showing. It then takes over from the tab pages:
     * the split line shows, the no-keyboard container and the sub menu are hidden, and the tabs
     * are reset.
     */
    private void onSoftInputHeightChanged(int softInputHeight) {
        if (softInputHeight > 0) {
            vSplit.setVisibility(VISIBLE);
            ivKeyboard.setImageResource(keyboardDownRes);
            flNoKeyboardContainer.setVisibility(GONE);
            resetToolbarState();
            if (this.softInputHeight != softInputHeight) {
                this.softInputHeight = softInputHeight;
                PrefsStore.getDefault().putInt("soft_input_height", softInputHeight);
            }
            setSubMenuVisible(false);
        } else {
            // Here the height is zero or less, so the up icon is chosen.
            ivKeyboard.setImageResource(softInputHeight > 0 ? keyboardDownRes : keyboardUpRes);
        }

        // The external listener is told after the toolbar has updated itself, in both branches.
        if (softInputListener != null) {
            softInputListener.onSoftInputChanged(softInputHeight);
        }
    }
    private void setClickListener(View... views) {
        for (View view : views) {
            view.setOnClickListener(onClickListener);
        }
    }

    /** 初始化自定义属性 */
    public final void initStyleAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The wrapper is final and only delegates, so subclasses customise through
        // readStyleAttributes.
        readStyleAttributes(context, attrs, defStyleAttr);
    }

    public void resetToolbarState() {
        toolbarHandler.recoverTabLayout();
    }
    /** 初始化自定义属性 */
    public abstract void readStyleAttributes(Context context, @Nullable AttributeSet attrs, int defStyleAttr);

    /**
     * 创建业务 handler
     */
    public abstract ToolbarPresenter createToolbarHandler(Context context, JsAccessEntrace jsAccessEntrance,
                                                        TabLayout tabLayout, ViewPager2 viewPager, NoteToolbarHelper mClickPositionBaseToolbar);

    public boolean isSubContainerShown() {
        // True if the presenter reports the menu item visible or the sub container has a nonzero
        // measured height.
        return toolbarHandler.isMenuItemVisible() || flSubContainer.getHeight() > 0;
    }
    public FrameLayout getFlNoKeyboardContainer() {
        return flNoKeyboardContainer;
    }

    public FrameLayout getFlSubContainer() {
        return flSubContainer;
    }

    public MutableLiveData<Integer> getFucOnClickLiveData() {
        return fucOnClickLiveData;
    }

    /**
     * 返回 tabFragmentAdapter
     */
    public abstract RecyclerView.Adapter getTabFragmentAdapter();

    /**
     * 返回 toolbarMenu
     */
    public TabLayout getToolbarMenu() {
        return tabLayout;
    }

    public View getvSplit() {
        return vSplit;
    }

    /**
     * 键盘点击事件
     */
    public void onKeyboardClick() {
        vSplit.setVisibility(VISIBLE);
        // With the soft keyboard up, a tap posts true to ask observers to collapse it. Otherwise
        // it reopens the tab pages if they were shown, or raises the soft keyboard and posts
        // false.
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            // 点击收起自定义键盘
            LiveDataStore.getLiveData("event_docs_keyboard").postValue(true);
        } else {
            // 切换到系统键盘
            if (isSubContainerShown()) {
                setSubMenuVisible(true);
            } else {
                KeyboardUtils.showSoftInput(activity);
                LiveDataStore.getLiveData("event_docs_keyboard").postValue(false);
            }
        }
    }

    public void onItemClick(int resId) {
        // The tabs are reset on every click, so ids other than preview and keyboard do only that.
        resetToolbarState();
        if (ViewIds.iv_preview == resId) {
            // 发送预览事件
            showPreview();
        } else if (ViewIds.iv_keyboard == resId) {
            // 键盘事件
            onKeyboardClick();
        }
    }

    public abstract void redo();
    public abstract void undo();

    public void showPreview() {
        // 发送预览事件
        LiveDataStore.getLiveData("event_docs_preview").postValue(true);
    }

    /**
     * Opens or closes the tab pages; they give way to the keyboard.
     */
    public void setSubMenuVisible(boolean visible) {
        if (visible) {
            // Both branches go through the presenter's helper, so that helper must be set before
            // visibility is toggled.
            toolbarHandler.mHelper.showToolbarMenuItem();
        } else {
            toolbarHandler.mHelper.hideToolbarMenuItem(false);
        }
    }


    public void setOnSoftInputChangedListener(KeyboardUtils.OnSoftInputChangedListener softInputChangedListener) {
        // Holds a single listener; a new call replaces the old one, and null stops notifications.
        this.softInputListener = softInputChangedListener;
    }

    public void setVisibleFlSubContainer(boolean visibility) {
        if (flSubContainer != null) {
            flSubContainer.setVisibility(visibility ? VISIBLE : GONE);
        }
    }

    /**
     * Gives the page fragment of each tab.
     */
    public interface ToolbarFragmentPosition {
        BaseToolbarFragment getToolbarFragment(int position);
    }

    /**
     * Sees each tab click first; true means it was handled and the tab page is not opened.
     */
    public interface ClickPosition {
        boolean clickPosition(int position, boolean isOpen);
    }

    /**
     * 设置点击位置具体到操作
     */
    public void setmClickPositionBaseToolbar(ClickPosition mClickPositionBaseToolbar) {
        // Stored only in the presenter; the toolbar keeps no copy.
        toolbarHandler.setmClickPositionBaseToolbar(mClickPositionBaseToolbar);
    }

    public void setmJsAccessEntrace(JsAccessEntrace jsAccessEntrace) {
        this.jsAccessEntrance = jsAccessEntrace;
        toolbarHandler.setmJsAccessEntrace(jsAccessEntrace);
    }

    public void setmPositionBaseToolbarFragment(ToolbarFragmentPosition mPositionBaseToolbarFragment) {
        this.mPositionBaseToolbarFragment = mPositionBaseToolbarFragment;
    }

    /**
     * Swaps the keyboard and the tab pages by resizing datumView, the content above the toolbar.
     */
    public void initNoteToolbarHelper(View datumView, View editView) {
        // Each call builds a new helper around the given views and the pager, replacing any
        // earlier one in the presenter.
        toolbarHandler.setNoteToolbarHelper(new NoteToolbarHelper(datumView, editView, viewPager));
    }

    public LiveDataStore.StickyLiveData<Boolean> getKeyboardLiveData() {
        // Same channel that onKeyboardClick posts to, so callers can observe those keyboard
        // requests.
        return LiveDataStore.getLiveData("event_docs_keyboard");
    }

    public LiveDataStore.StickyLiveData<Boolean> getPreviewLiveData() {
        return LiveDataStore.getLiveData("event_docs_preview");
    }

    public void switchToolbarKeyboard(boolean isHideToolbarMenuItem) {
        toolbarHandler.mHelper.switchToolbarKeyboard(isHideToolbarMenuItem);
    }

    public boolean isMenuItemVisible() {
        return toolbarHandler.isMenuItemVisible();
    }

    public void cancelTabSelected() {
        toolbarHandler.cancelTabSelected();
    }

    /**
     * The tab pages read the format from "event_format"; the tabs themselves are told here.
     */
    public void notifyFormatChange(T format) {
        // Only notifyFormat is called on the presenter; the format argument is not passed on.
        toolbarHandler.notifyFormat();
    }
}
