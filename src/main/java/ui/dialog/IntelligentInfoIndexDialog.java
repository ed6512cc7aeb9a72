/*
 * Bottom dialog that lists InfoIndexItem entries in a RecyclerView and opens a preview for the one
 * tapped. infoItems is read once in initViews, which hands it to an InfoIndexAdapter and shows its
 * size in the header. After layout, initViews resizes the window to the content height, capped at
 * three fifths of the screen. A tap while ready dismisses the dialog and opens either a web
 * preview or a text preview, whose content is fed in 1000-character chunks on a background thread
 * into the shared InfoIndexContentBinder; while not ready it only shows a toast.
 */
package ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.InfoIndexContentBinder;
import com.iflytek.sparkdoc.core.constants.pojo.InfoIndexItem;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewActivity;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewH5Activity;

import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;

import app.dialog.ContextDialog;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Arrays;
import java.util.List;

import kotlin.text.StringsKt;

import com.blankj.utilcode.util.ScreenUtils;

import app.util.DelayedClickListener;

import app.infoindex.InfoIndexAdapter;

import app.ui.spacing.LinearSpacingDecoration;

/**
 * 信息索引列表对话框
 */
public final class IntelligentInfoIndexDialog extends ContextDialog {
    public static final Companion Companion = new Companion(null);
    public InfoIndexAdapter adapter;
    /**
     * Read only when the views are built, so setInfoItems must be called before the dialog is
     * first shown; later calls do not reach the adapter.
     */
    public List<? extends InfoIndexItem> infoItems;
    public RecyclerView recyclerView;
    public TextView countText;
    /**
     * Checked on every tap, so it may change while the dialog is showing.
     */
    public boolean ready;
    public final FragmentActivity activity;
    /**
     * Caps the window height in adjustWindowHeight; e.g. a 2000 px screen gives 1200.
     */
    public final int maxHeight;
    public final View.OnClickListener clickListener;

    public IntelligentInfoIndexDialog(FragmentActivity activity, int themeResId, int mask, DefaultConstructorMarker marker) {
        // Bit 2 of mask selects the default theme dialog_intelligent_ref in place of themeResId.
        this(activity, (mask & 2) != 0 ? R.style.dialog_intelligent_ref : themeResId);
    }

    public IntelligentInfoIndexDialog(FragmentActivity activity, int themeResId) {
        super(activity, themeResId);
        this.activity = activity;
        this.maxHeight = ScreenUtils.getScreenHeight() * 3 / 5;
        this.clickListener = view -> handleClick(this, view);
    }

    public static final void applyLayoutManager(IntelligentInfoIndexDialog dialog, Context context) {
        RecyclerView list = dialog.recyclerView;
        if (list != null) {
            list.setLayoutManager(new LinearLayoutManager(context));
        }
    }

    public static final void onItemSelected(IntelligentInfoIndexDialog dialog, InfoIndexItem item, int position) {
        // When not ready the dialog stays open and the tap gets only a toast; position is not
        // used.
        if (dialog.ready) {
            dialog.dismiss();
            // A valid reference URL opens the web preview, otherwise the item's content is shown
            // as text (as BaseFragment.openInfoIndexItem does).
            dialog.openPreview(item.referenceUrl, item.content);
        } else {
            dialog.showToast("请稍后");
        }
    }

    /**
     * 按内容实际高度调整窗口高度，不超过最大高度
     */
    public static final void adjustWindowHeight(View view, IntelligentInfoIndexDialog dialog) {
        // Runs from view.post, after the first layout pass, so the measured height is available.
        int measuredHeight = view.getMeasuredHeight();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With a 1200 px cap, a 900 px list gives 900 and a 1500 px list gives 1200.
            attributes.height = Math.min(measuredHeight, dialog.maxHeight);
            window.setAttributes(attributes);
        }
    }

    /**
     * 按每段1000个字符分块写入内容
     */
    public static final void addChunks(String content, InfoIndexContentBinder binder) {
        int end;
        // Empty content adds no chunk.
        for (int start = 0; start < content.length(); start = end) {
            // E.g. 2500 characters go out as [0,1000), [1000,2000) and [2000,2500), the last end
            // clamped to the length.
            end = start + 1000;
            String chunk = content.substring(start, (int) Math.min((double) end, (double) content.length()));
            binder.addChunk(chunk);
        }
    }

    public static final void handleClick(IntelligentInfoIndexDialog dialog, View view) {
        if (view.getId() == R.id.iv_intelligent_info_index_close) {
            dialog.dismiss();
        }
    }

    public final void initViews(View view) {
        View closeView = view.findViewById(R.id.iv_intelligent_info_index_close);
        bindClickListeners(closeView);
        this.countText = (TextView) view.findViewById(R.id.tv_intelligent_info_index_count);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_intelligent_info_index);
        withContext(context -> applyLayoutManager(this, context));
        // The same adapter instance receives the data and the select listener below.
        InfoIndexAdapter infoAdapter = this.adapter = new InfoIndexAdapter();
        RecyclerView list = this.recyclerView;
        if (list != null) {
            list.setAdapter(infoAdapter);
        }
        RecyclerView decoratedList = this.recyclerView;
        if (decoratedList != null) {
            decoratedList.addItemDecoration(new LinearSpacingDecoration(CommonUtils.dpToPx(8.0f), false));
        }
        InfoIndexAdapter dataAdapter = this.adapter;
        if (dataAdapter != null) {
            dataAdapter.setData((List<InfoIndexItem>) this.infoItems);
        }
        TextView textView = this.countText;
        if (textView != null) {
            String template = this.activity.getString(R.string.str_intelligent_info_index);
            Object[] args = new Object[1];
            List<? extends InfoIndexItem> items = this.infoItems;
            // A null list shows a count of 0 in the header.
            args[0] = Integer.valueOf(items != null ? items.size() : 0);
            textView.setText(String.format(template, Arrays.copyOf(args, 1)));
        }
        InfoIndexAdapter listenerAdapter = this.adapter;
        if (listenerAdapter != null) {
            listenerAdapter.setItemSelectListener((item, position) -> onItemSelected(this, item, position));
        }
        // Posted so the window is resized only after the view has been measured.
        view.post(() -> adjustWindowHeight(view, this));
    }

    public final void openH5Preview(String url) {
        Context context = getContext();
        // Without a context nothing is opened.
        if (context == null) {
            return;
        }
        InfoIndexPreviewH5Activity.launchWithUrl(context, url);
    }

    public final void openPreview(String url, String content) {
        FragmentActivity currentActivity = this.activity;
        // A null or invalid url falls back to the text preview; null or blank content then opens
        // nothing, though the binder has already been cleared.
        if (url == null || !URLUtil.isValidUrl(url)) {
            InfoIndexContentBinder binder = InfoIndexContentBinder.getInstance();
            // Cleared on this thread before the background fill starts, so chunks from a previous
            // item are dropped.
            binder.clear();
            if (!(content == null || StringsKt.isBlank(content))) {
                CommonUtils.runInBackground(() -> addChunks(content, binder));
                // The activity is started without waiting for the chunks, so it can open while the
                // binder is still being filled.
                ActivityTransitionUtils.startActivityWithAnimation(currentActivity, new Intent(currentActivity, InfoIndexPreviewActivity.class));
            }
        } else {
            openH5Preview(url);
        }
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                // Null views are skipped, and each view gets its own DelayedClickListener wrapper
                // around the shared clickListener.
                view.setOnClickListener(DelayedClickListener.FACTORY.create(this.clickListener));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog2_intelligent_info_index_view, null);
        setContentView(view);
        Window window = getWindow();
        if (window != null) {
            window.addFlags(1);
            window.setBackgroundDrawable(null);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Bottom-anchored at wrap-content height; adjustWindowHeight replaces the height after
            // layout.
            attributes.gravity = Gravity.BOTTOM;
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
            attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }
        // Touches outside the window do not dismiss it; the close icon does.
        setCanceledOnTouchOutside(false);
        initViews(view);
    }

    public final void setInfoItems(List<? extends InfoIndexItem> list) {
        this.infoItems = list;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
