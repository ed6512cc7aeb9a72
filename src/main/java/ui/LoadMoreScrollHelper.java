/*
 * Triggers paged loading when a RecyclerView is scrolled down near its end. The scroll listener
 * counts how many items remain past the last visible one and calls loadMore. loadMore sets
 * isLoading and asks the ListPageCallback for the next page. Further triggers are blocked until
 * the caller clears the flag with setLoading(false).
 */
package ui;

import android.annotation.SuppressLint;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.ListPageCallback;

import java.util.Arrays;

import app.log.Logger2;

public class LoadMoreScrollHelper {
    public boolean isLoading = false;
    public final LinearLayoutManager layoutManager;
    public final ListPageCallback listener;
    public final RecyclerView recyclerView;
    public int threshold = 1;

    public LoadMoreScrollHelper(RecyclerView recyclerView, ListPageCallback listener) {
        this.recyclerView = recyclerView;
        // The layout manager must already be a LinearLayoutManager when the helper is built; if
        // none is set yet, every scroll check is skipped.
        this.layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        this.listener = listener;
        setupScrollListener();
        setupTouchListener();
    }

    public void setLoading(boolean loading) {
        this.isLoading = loading;
    }

    public final void setupScrollListener() {
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls are considered, and never while a load is pending.
                if (dy <= 0 || LoadMoreScrollHelper.this.isLoading || LoadMoreScrollHelper.this.layoutManager == null) {
                    return;
                }
                int totalItemCount = LoadMoreScrollHelper.this.layoutManager.getItemCount();
                int lastVisibleItem = LoadMoreScrollHelper.this.layoutManager.findLastVisibleItemPosition();
                LoadMoreScrollHelper.logObjects(new Object[]{"onScrolled: totalItemCount=" + totalItemCount + ", lastVisibleItem=" + lastVisibleItem});
                // With threshold 1, 20 items and last visible position 18, 20 - 18 = 2 is within 1
                // + 1, so the next page is requested.
                if (totalItemCount - lastVisibleItem <= LoadMoreScrollHelper.this.threshold + 1) {
                    LoadMoreScrollHelper.this.loadMore();
                }
            }
        });
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setupTouchListener() {
    }

    public static void logArgs(Object... args) {
        Logger2.info("LoadMoreScrollHelper", Arrays.toString(args));
    }

    public static void logObjects(Object[] args) {
        logArgs(args);
    }

    public final void loadMore() {
        if (this.isLoading || this.listener == null) {
            return;
        }
        this.isLoading = true;
        this.listener.onLoadMore();
    }
}
