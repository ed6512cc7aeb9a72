/*
 * Builds a note editor's bottom toolbar: a horizontal row of tool icons read from a resource
 * array, followed by fixed undo and redo items, between a left and a right side icon. Every click
 * is reported to clickCallback as a Pair of a code and the requested selected state. Tools use
 * their index as the code, the left icon -1, the right icon -2, redo -3 and undo -4, and the
 * callback answers whether the toolbar may apply the change. selectTool then keeps the side icons
 * and the adapter consistent. Switching between panel and keyboard goes through a
 * SoftInputLayoutHelper that exists only after setupSoftInputController. The keyboard height is
 * kept in PrefsStore under "soft_input_height" and refreshed by a soft-input listener registered
 * in the constructor.
 */
package com.iflytek.sparkdoc.function.note.views.toolbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import app.util.Converter;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

import zentetro.ZenteTroToolItem;
import zentetro.SoftInputLayoutHelper;
import zentetro.ToolItemAdapter;

import com.blankj.utilcode.util.KeyboardUtils;

import kotlin.Pair;

import app.util.DelayedClickListener;
import app.util.PrefsStore;

import ui.res.CustomViewAttrIds;

public final class NoteEditorToolBarView extends FrameLayout {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    /**
     * Gets (code, next selected state) and returns true to let the toolbar apply it; while null,
     * no side icon or tool click is ever accepted.
     */
    public Converter<Pair<Integer, Boolean>, Boolean> clickCallback;
    public final View.OnClickListener clickListener;
    public FrameLayout flFragmentContainer;
    public FrameLayout flSubFragmentContainer;
    public FragmentActivity mActivity;
    /**
     * Read from netb_child_min_width and used only as the minimum width in pixels of each tool
     * item, not as a height.
     */
    public float mHeight;
    public ToolItemAdapter mToolAdapter;
    /**
     * Shared by the click, keyboard and visibility paths below; each of them checks it for null
     * first.
     */
    public SoftInputLayoutHelper mToolbarController;
    public ImageView mViewLeft;
    public ImageView mViewRight;
    /**
     * Last keyboard height in pixels, seeded from prefs, so that a new height is only pushed to
     * the helper and prefs when it differs.
     */
    public int mWindowSoftInputHeight;
    public View mViewToolbar;

    public static final class Companion {
        public Companion() {
        }

        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }

    public NoteEditorToolBarView(Context context, AttributeSet attrs) {
        // Mask 4 makes the delegating constructor replace defStyleAttr with 0 and keep attrs.
        this(context, attrs, 0, 4, (DefaultConstructorMarker) null);
    }

    public NoteEditorToolBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final NoteEditorToolBarView noteEditorToolBarView = this;
        this.clickListener = new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                NoteEditorToolBarView.onSideIconClick(noteEditorToolBarView, view);
            }
        };
        // The view must be inflated with a FragmentActivity context, otherwise this cast throws
        // ClassCastException.
        this.mActivity = (FragmentActivity) context;
        TypedArray attributes = context.obtainStyledAttributes(attrs, CustomViewAttrIds.NoteEditorToolBarView, defStyleAttr, 0);
        Intrinsics.checkNotNullExpressionValue(attributes, "obtainStyledAttributes(...)");
        // Falls back to 56dp converted to pixels when the attribute is absent.
        this.mHeight = attributes.getDimension(CustomViewAttrIds.NoteEditorToolBarView_netb_child_min_width, CommonUtils.dpToPx(56.0f) * 1.0f);
        int arrayResId = attributes.getResourceId(CustomViewAttrIds.NoteEditorToolBarView_netb_child_icons, 0);
        int leftIconRes = attributes.getResourceId(CustomViewAttrIds.NoteEditorToolBarView_netb_left_icon, 0);
        int rightIconRes = attributes.getResourceId(CustomViewAttrIds.NoteEditorToolBarView_netb_right_icon, 0);
        // All four attribute values are read before recycling, since a recycled TypedArray must
        // not be used again.
        attributes.recycle();
        // Inflates the layout into this view; every findViewById below depends on it.
        View.inflate(context, R.layout.layout_note_editor_toolbar_view, this);
        this.mViewLeft = (ImageView) findViewById(R.id.iv_tool_left);
        this.mViewRight = (ImageView) findViewById(R.id.iv_tool_right);
        // Both side icons share one listener, wrapped by DelayedClickListener.
        setViewClick(this.mViewLeft, this.mViewRight);
        if (leftIconRes != 0) {
            ImageView leftIcon = this.mViewLeft;
            if (leftIcon != null) {
                leftIcon.setImageResource(leftIconRes);
            }
        }
        if (rightIconRes != 0) {
            ImageView rightIcon = this.mViewRight;
            if (rightIcon != null) {
                rightIcon.setImageResource(rightIconRes);
            }
        }
        this.mViewToolbar = findViewById(R.id.note_toolbar);
        this.flFragmentContainer = (FrameLayout) findViewById(R.id.fl_toolbar_fragment_container);
        this.flSubFragmentContainer = (FrameLayout) findViewById(R.id.fl_toolbar_sub_container);
        View toolContainer = findViewById(R.id.rv_tool_container);
        Intrinsics.checkNotNullExpressionValue(toolContainer, "findViewById(...)");
        RecyclerView recyclerView = (RecyclerView) toolContainer;
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        // initRecyclerView must come before setArrayResource: it creates mToolAdapter, and without
        // it setIcons would be skipped by the null check and no icons shown.
        initRecyclerView(recyclerView);
        setArrayResource(arrayResId);
        this.mWindowSoftInputHeight = PrefsStore.getDefault().getInt("soft_input_height");
        // Relies on mActivity set above; without an activity no listener is registered.
        registerKeyboardListener();
    }

    public /* synthetic */ NoteEditorToolBarView(Context context, AttributeSet attributeSet, int defStyleAttr, int defaultsMask, DefaultConstructorMarker defaultConstructorMarker) {
        // Bit 2 of defaultsMask replaces attrs with null and bit 4 replaces defStyleAttr with 0;
        // from the two-argument constructor only bit 4 is set.
        this(context, (defaultsMask & 2) != 0 ? (AttributeSet) null : attributeSet, (defaultsMask & 4) != 0 ? 0 : defStyleAttr);
    }

    /**
     * Side icons ask the callback with the inverted selected state, for example an unselected left
     * icon sends (-1, true), and toggle only when it returns true.
     */
    public static final void onSideIconClick(NoteEditorToolBarView toolbar, View icon) {
        Boolean convert;
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        int id = icon.getId();
        if (id == R.id.iv_tool_left) {
            boolean nextStatus = !icon.isSelected();
            Converter<Pair<Integer, Boolean>, Boolean> converter = toolbar.clickCallback;
            boolean accepted = false;
            // A null callback or a null result leaves accepted false, so the icon keeps its state.
            if (converter != null && (convert = converter.convert(new Pair<>(-1, Boolean.valueOf(nextStatus)))) != null) {
                accepted = convert.booleanValue();
            }
            if (accepted) {
                icon.setSelected(nextStatus);
                toolbar.selectTool(-1);
            }
        } else if (id == R.id.iv_tool_right) {
            boolean nextStatus = !icon.isSelected();
            Converter<Pair<Integer, Boolean>, Boolean> converter = toolbar.clickCallback;
            boolean accepted = false;
            if (converter != null && (convert = converter.convert(new Pair<>(-2, Boolean.valueOf(nextStatus)))) != null) {
                accepted = convert.booleanValue();
            }
            if (accepted) {
                icon.setSelected(nextStatus);
                // The right icon also switches between keyboard and panel before the selection is
                // updated.
                toolbar.toggleEditor();
                toolbar.selectTool(-2);
            }
        }
    }

    private final void setViewClick(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.wrap(this.clickListener));
            }
        }
    }

    /**
     * Sends -100 to the adapter, the same code selectTool uses to clear both side icons, but does
     * not touch the side icons itself; it then asks the helper to hide the tools.
     */
    public final void resetToolbar() {
        ToolItemAdapter toolItemAdapter = this.mToolAdapter;
        if (toolItemAdapter != null) {
            toolItemAdapter.toggleSelection(-100);
        }
        SoftInputLayoutHelper softInputLayoutHelper = this.mToolbarController;
        if (softInputLayoutHelper != null) {
            softInputLayoutHelper.hideTools(false);
        }
    }

    /**
     * Codes 0 and up are tool items and clear both side icons. -1 clears the right icon only while
     * the keyboard is hidden, -2 clears the left icon, and -100 clears both. Any other negative
     * code reaches only the adapter.
     */
    public final void selectTool(int position) {
        ToolItemAdapter toolItemAdapter = this.mToolAdapter;
        if (toolItemAdapter != null) {
            toolItemAdapter.toggleSelection(position);
        }
        if (position >= 0) {
            setViewSelected(this.mViewRight, false);
            setViewSelected(this.mViewLeft, false);
        } else if (position == -1) {
            if (!isKeyboardVisible()) {
                setViewSelected(this.mViewRight, false);
            }
        } else if (position == -2) {
            setViewSelected(this.mViewLeft, false);
        } else if (position == -100) {
            setViewSelected(this.mViewRight, false);
            setViewSelected(this.mViewLeft, false);
        }
    }

    public final boolean isKeyboardVisible() {
        FragmentActivity activity = this.mActivity;
        if (activity != null) {
            // Without an activity the keyboard is always reported as hidden.
            return KeyboardUtils.isSoftInputVisible(activity);
        }
        return false;
    }

    public final void registerKeyboardListener() {
        FragmentActivity activity = this.mActivity;
        if (activity != null) {
            final NoteEditorToolBarView noteEditorToolBarView = this;
            KeyboardUtils.registerSoftInputChangedListener(activity, height -> NoteEditorToolBarView.onSoftInputChanged(noteEditorToolBarView, height));
        }
    }

    /**
     * A height of 0 or less means the keyboard closed, so only the right icon is deselected.
     * Otherwise the tool panel is hidden, the right icon is selected and selectTool(-2) clears the
     * left one. For example, with 0 cached and 800 reported, the helper and prefs get 800, and a
     * later 800 changes nothing.
     */
    public static final void onSoftInputChanged(NoteEditorToolBarView toolbar, int height) {
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        if (height <= 0) {
            toolbar.setViewSelected(toolbar.mViewRight, false);
            return;
        }
        SoftInputLayoutHelper softInputLayoutHelper = toolbar.mToolbarController;
        if (softInputLayoutHelper != null) {
            softInputLayoutHelper.hideTools(false);
        }
        toolbar.setViewSelected(toolbar.mViewRight, true);
        toolbar.selectTool(-2);
        if (toolbar.mWindowSoftInputHeight != height) {
            // Uses the helper fetched above, so a height that changes before setup is still cached
            // and saved.
            if (softInputLayoutHelper != null) {
                softInputLayoutHelper.setSoftInputHeight(height);
            }
            toolbar.mWindowSoftInputHeight = height;
            PrefsStore.getDefault().putInt("soft_input_height", height);
        }
    }

    public final FrameLayout getFlFragmentContainer() {
        return this.flFragmentContainer;
    }

    public final FrameLayout getFlSubFragmentContainer() {
        return this.flSubFragmentContainer;
    }

    /**
     * The controller is only created when the fragment container exists. The toolbar view must
     * also be present, otherwise Intrinsics.checkNotNull throws. Until this is called, every controller call
     * in this class does nothing.
     */
    public final void setupSoftInputController(View basicEditorView, View basicToolbarView, View editView, View keyFake) {
        Intrinsics.checkNotNullParameter(basicEditorView, "basicEditorView");
        Intrinsics.checkNotNullParameter(basicToolbarView, "basicToolbarView");
        Intrinsics.checkNotNullParameter(editView, "editView");
        Intrinsics.checkNotNullParameter(keyFake, "keyFake");
        FrameLayout frameLayout = this.flFragmentContainer;
        if (frameLayout != null) {
            View view = this.mViewToolbar;
            Intrinsics.checkNotNull(view);
            this.mToolbarController = new SoftInputLayoutHelper(basicEditorView, basicToolbarView, editView, frameLayout, keyFake, view);
        }
    }

    /**
     * The layout manager's checkLayoutParams, which RecyclerView calls on each child's params, is
     * used here to set each item's width.
     */
    public final void initRecyclerView(RecyclerView recyclerView) {
        final int itemWidth = (int) this.mHeight;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false) {
            // Stretches items to fill the width evenly, but never below the minimum item width
            @Override // androidx.recyclerview.widget.RecyclerView.LayoutManager
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                int width = recyclerView.getWidth();
                int itemCount = getItemCount();
                if (itemCount > 0) {
                    // Integer division. For example, with a 1080px row and a 150px minimum, 6
                    // items get 180px each and fill the row, while 9 items give 120px, so each
                    // gets 150px and the row scrolls. Before layout the width is 0, so items start
                    // at the minimum.
                    int perItemWidth = width / itemCount;
                    if (perItemWidth > itemWidth) {
                        if (lp == null) {
                            return true;
                        }
                        lp.width = perItemWidth;
                        return true;
                    }
                }
                if (lp != null) {
                    lp.width = itemWidth;
                    return true;
                }
                return true;
            }
        });
        // The adapter gets the same minimum width.
        this.mToolAdapter = new ToolItemAdapter(itemWidth);
        recyclerView.setAdapter(this.mToolAdapter);
        final NoteEditorToolBarView noteEditorToolBarView = this;
        ToolItemAdapter toolItemAdapter = this.mToolAdapter;
        if (toolItemAdapter != null) {
            toolItemAdapter.setClickCallback(pair -> NoteEditorToolBarView.onToolItemClick(noteEditorToolBarView, pair));
        }
    }

    /**
     * pair holds the clicked item and its adapter index. Undo and redo send -4 and -3 with false,
     * ignore the answer and change no selection. Any other item requests its inverted state and,
     * once accepted, is selected through selectTool(index). Deselecting makes
     * setEditorVisible(true) run. Selecting with the keyboard hidden restores the tools layout.
     * Selecting with it shown makes setEditorVisible(false) run.
     */
    public static final void onToolItemClick(NoteEditorToolBarView toolbar, Pair pair) {
        Intrinsics.checkNotNullParameter(toolbar, "toolbar");
        ZenteTroToolItem toolItem = (ZenteTroToolItem) pair.getFirst();
        int index = ((Number) pair.getSecond()).intValue();
        String name = toolItem.getName();
        boolean accepted = false;
        // Items from the resource array have an empty name, so only the two appended items match
        // here.
        if (Intrinsics.areEqual(name, "undo")) {
            Converter<Pair<Integer, Boolean>, Boolean> converter = toolbar.clickCallback;
            if (converter != null) {
                converter.convert(new Pair<>(-4, false));
                return;
            }
            return;
        } else if (Intrinsics.areEqual(name, "redo")) {
            Converter<Pair<Integer, Boolean>, Boolean> converter = toolbar.clickCallback;
            if (converter != null) {
                converter.convert(new Pair<>(-3, false));
                return;
            }
            return;
        } else {
            boolean nextStatus = !toolItem.isSelected();
            Converter<Pair<Integer, Boolean>, Boolean> converter = toolbar.clickCallback;
            if (converter != null && Intrinsics.areEqual(converter.convert(new Pair<>(Integer.valueOf(index), Boolean.valueOf(nextStatus))), true)) {
                accepted = true;
            }
            if (accepted) {
                toolbar.selectTool(index);
                if (!nextStatus) {
                    toolbar.setEditorVisible(true);
                    return;
                } else if (!toolbar.isKeyboardVisible()) {
                    SoftInputLayoutHelper softInputLayoutHelper = toolbar.mToolbarController;
                    if (softInputLayoutHelper != null) {
                        softInputLayoutHelper.restoreToolsLayout();
                        return;
                    }
                    return;
                } else {
                    toolbar.setEditorVisible(false);
                    return;
                }
            } else {
                return;
            }
        }
    }

    public final boolean isEditorShown() {
        SoftInputLayoutHelper softInputLayoutHelper = this.mToolbarController;
        // Stays false until setupSoftInputController has created the helper.
        return softInputLayoutHelper != null && softInputLayoutHelper.isToolsShown();
    }

    /**
     * Three cases: a visible keyboard is hidden, a shown tool panel leads to
     * setEditorVisible(true), and otherwise the keyboard is shown.
     */
    public final void toggleEditor() {
        if (isKeyboardVisible()) {
            SoftInputLayoutHelper softInputLayoutHelper = this.mToolbarController;
            if (softInputLayoutHelper != null) {
                softInputLayoutHelper.hideSoftInput();
                return;
            }
            return;
        }
        SoftInputLayoutHelper controller = this.mToolbarController;
        if (controller != null && controller.isToolsShown()) {
            setEditorVisible(true);
            return;
        }
        if (controller != null) {
            controller.showSoftInput();
        }
    }

    public final void setViewSelected(View view, boolean selected) {
        // setSelected is called only for a non-null view whose state differs.
        boolean changed = view == null || view.isSelected() != selected;
        if (changed && view != null) {
            view.setSelected(selected);
        }
    }

    public final void setEditorVisible(boolean showSoftKeyboard) {
        SoftInputLayoutHelper softInputLayoutHelper = this.mToolbarController;
        if (softInputLayoutHelper != null) {
            // The flag is passed on unchanged to adjustPanelHeights.
            softInputLayoutHelper.adjustPanelHeights(showSoftKeyboard);
        }
    }

    public final void setArrayResource(int resId) {
        // Resource id 0 means the attribute was absent: no items are set at all, not even undo and
        // redo.
        if (resId != 0) {
            TypedArray ids = getContext().getResources().obtainTypedArray(resId);
            Intrinsics.checkNotNullExpressionValue(ids, "obtainTypedArray(...)");
            List items = new ArrayList();
            int length = ids.length();
            for (int i = 0; i < length; i++) {
                items.add(new ZenteTroToolItem(ids.getResourceId(i, 0), "", false));
            }
            // Undo and redo always come after the array items. For example, 4 icons give indexes 0
            // to 3, undo 4 and redo 5, so tool indexes never collide with the negative side-icon
            // codes.
            items.add(new ZenteTroToolItem(R.drawable.selector_toolbar_unde, "undo", false));
            items.add(new ZenteTroToolItem(R.drawable.selector_toolbar_redo, "redo", false));
            ids.recycle();
            ToolItemAdapter toolItemAdapter = this.mToolAdapter;
            if (toolItemAdapter != null) {
                toolItemAdapter.setIcons(items);
            }
        }
    }

    public final void setClickCallback(Converter<Pair<Integer, Boolean>, Boolean> clickCallback) {
        Intrinsics.checkNotNullParameter(clickCallback, "clickCallback");
        this.clickCallback = clickCallback;
    }

    /**
     * The sub container and the toolbar row are shown in turn: making one visible hides the other.
     */
    public final void setVisibleFlSubFragmentContainer(boolean visible) {
        if (visible) {
            View container = this.flSubFragmentContainer;
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
            View toolbarRow = this.mViewToolbar;
            if (toolbarRow != null) {
                toolbarRow.setVisibility(View.GONE);
                return;
            }
            return;
        }
        View container = this.flSubFragmentContainer;
        if (container != null) {
            container.setVisibility(View.GONE);
        }
        View toolbarRow = this.mViewToolbar;
        if (toolbarRow != null) {
            toolbarRow.setVisibility(View.VISIBLE);
        }
    }
}
