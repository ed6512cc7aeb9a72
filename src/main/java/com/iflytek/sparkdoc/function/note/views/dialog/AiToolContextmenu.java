/*
 * A PopupWindow shows a horizontal strip of tool items, each with an icon and a text, near a text
 * selection. With fullWidth it spans the window and lists eight items; otherwise it wraps its
 * content and lists only paste and select all. The constructor inflates the layout, binds the list
 * through initView and measures the content once to cache popupHeight. showAt then uses that
 * cached height to pick a vertical offset from the RectInfo. Each item tap goes to the callback
 * set with setOnToolClickListener, and onItemClick itself does not dismiss the popup.
 */
package com.iflytek.sparkdoc.function.note.views.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.RectInfo;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomTypeRecyclerView;

import app.doc.ZenteTroToolItem;
import app.util.CommonUtils;
import app.util.ResultCallback;

import java.util.Arrays;
import java.util.List;


import kotlin.Triple;

import kotlin.collections.CollectionsKt;

public final class AiToolContextmenu extends PopupWindow {
    /**
     * A single static instance serves every popup.
     */
    public static final Logger2 log = new Logger2();

    public final Activity activity;
    public final View anchorView;
    public final boolean fullWidth;
    /**
     * Measured once in the constructor and not updated afterward, even if the list content
     * changes.
     */
    public int popupHeight;

    /**
     * Shown when fullWidth is true; compactItems is shown otherwise.
     */
    public final List<ZenteTroToolItem> items;

    public final List<ZenteTroToolItem> compactItems;

    public CustomTypeRecyclerView<ZenteTroToolItem> recyclerView;

    /**
     * 对外回调
     * 执行不同效果
     */
    public ResultCallback<ZenteTroToolItem> toolClickListener;

    public AiToolContextmenu(boolean fullWidth, Activity activity, View anchorView) {
        super(activity);
        this.fullWidth = fullWidth;
        this.activity = activity;
        this.anchorView = anchorView;

        this.items = CollectionsKt.listOf(
                new ZenteTroToolItem(R.string.str_call_xaiowen, R.drawable.ic2_ai_net_intelligent),
                new ZenteTroToolItem(R.string.str_ai_runse, R.drawable.ic_gw_tl_ai_runse),
                new ZenteTroToolItem(R.string.str_ai_kuoxie, R.drawable.ic_gw_tl_ai_kuoxie),
                new ZenteTroToolItem(R.string.str_ai_xuxie, R.drawable.ic_gw_tl_ai_xuxie),
                new ZenteTroToolItem(R.string.str_ai_suoxie, R.drawable.ic_gw_tl_ai_suoxie),
                new ZenteTroToolItem(R.string.copy, R.drawable.ic_gw_tl_ai_copy),
                new ZenteTroToolItem(R.string.paste, R.drawable.ic_gw_tl_ai_paste),
                new ZenteTroToolItem(R.string.select_all, R.drawable.ic_gw_tl_ai_select_all)
        );

        this.compactItems = CollectionsKt.listOf(
                new ZenteTroToolItem(R.string.paste, R.drawable.ic_gw_tl_ai_paste),
                new ZenteTroToolItem(R.string.select_all, R.drawable.ic_gw_tl_ai_select_all)
        );

        // 初始化布局
        View view;
        // With a null parent, the root's layout params from the XML are not applied.
        view = LayoutInflater.from(activity).inflate(R.layout.dialog2_custom_contextmenu_view, null);
        setContentView(view);
        setWidth(fullWidth ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT); // 设置布局宽度
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置布局高度
        setOutsideTouchable(true); // 设置外部是否可以触摸
        setTouchable(true); // 设置PopupWindow的布局内部是否可以触摸
        setBackgroundDrawable(null);
        initView(view);
        // 测量当前窗口的宽高
        view.measure(0, 0);
        // measure(0, 0) passes UNSPECIFIED specs, so this is the content's natural height.
        popupHeight = view.getMeasuredHeight();
    }

    /**
     * The entry pairs an item view with its ZenteTroToolItem; each click forwards the item to the
     * external callback.
     */
    public static final void bindItem(AiToolContextmenu menu, Triple entry) {
        // The raw Triple carries the item view first and its item second; the third value is not
        // used here.
        View view = (View) entry.getFirst();
        ZenteTroToolItem toolItem = (ZenteTroToolItem) entry.getSecond();
        ImageView ivItem = view.findViewById(R.id.iv_item);
        TextView tvItem = view.findViewById(R.id.tv_item);
        ivItem.setImageResource(toolItem.getImageId());
        tvItem.setText(toolItem.getText());
        // The listener is set again on every bind, so a recycled view forwards its current item,
        // not an earlier one.
        view.setOnClickListener(v -> onItemClick(menu, toolItem, v));
    }

    public static final void onItemClick(AiToolContextmenu menu, ZenteTroToolItem toolItem, View view) {
        // With no listener set, a tap does nothing. The clicked view is unused.
        if (menu.toolClickListener != null) {
            menu.toolClickListener.onResult(toolItem);
        }
    }

    public final void refresh() {
        // Does nothing if initView did not find the list.
        if (recyclerView != null) {
            recyclerView.clearAll();
        }
    }

    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_context_menu);
        // Accepting any params keeps the item views' own layout params, because RecyclerView would
        // otherwise generate replacements.
        var layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
                return true;
            }
        };
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
        }
        if (recyclerView != null) {
            recyclerView.registerDefaultViewType(
                    R.layout.layout_note_ai_tool_item_view2,
                    (entry) -> bindItem(this, entry));
        }

        if (recyclerView != null) {
            // The list is chosen once here, so changing fullWidth later is not possible and would
            // not refresh it.
            recyclerView.setDatas(fullWidth ? items : compactItems);
        }
    }

    public final void setOnToolClickListener(ResultCallback<ZenteTroToolItem> toolClickListener) {
        this.toolClickListener = toolClickListener;
    }

    public final void showAt(RectInfo rect) {
        // Does nothing while the popup is already showing.
        if (!isShowing()) {
            log.logObjects("mShowSpeedPopupWindowHeight:" + popupHeight);
            int yOff, xOff = 0;
            int height = popupHeight;
            int half = height / 2;
            int top = rect.top;
            int bottom = rect.bottom;

            int textHeight = rect.height;

            int boundHeight = rect.boxHeight;
            // Space below the selection, clamped to 0 when bottom lies past the box.
            int dis = boundHeight - bottom;
            dis = Math.max(dis, 0);
            int padding = 10;
            // Example: popupHeight 100, top 80, bottom 120, height 40 and boxHeight 1000 give dis
            // 880. Since 80 <= 110 and 110 < 880, the popup goes below at 120 + 100 = 220.
            if (boundHeight > textHeight + padding) {
                if (top <= height + padding && height + padding < dis) {// 上面空间不够
                    // 显示在文字下方
                    yOff = bottom + half * 2;
                } else if (dis <= height + padding && height + padding < top) { // 下面空间不够
                    // 显示在文字上方
                    yOff = top - half / 2;
                } else { // 显示在文字下方
                    // Reached when both sides fit or neither does. half * 2 drops one pixel for
                    // odd heights.
                    yOff = bottom + half * 2;
                }
            } else {
                // 显示在中间
                yOff = (boundHeight / 2) - half;
            }
            // Gravity 0 makes xOff and yOff absolute window coordinates. The popup starts 16dp
            // left of the selection.
            xOff = rect.left - CommonUtils.dpToPx(16.0F);
            showAtLocation(anchorView, 0, xOff, yOff);
        }
    }

    public static final class Logger2 {
        public Logger2() {
            super();
        }

        public final void logObjects(Object... args) {
            // Arrays.toString wraps the arguments, so a single string logs as "[text]" under the
            // tag "AiToolContextmenu".
            String msg = Arrays.toString(args);
            app.log.Logger2.log("AiToolContextmenu", msg);
        }
    }
}
