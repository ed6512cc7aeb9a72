/*
 * A ViewPager that sets its height to that of its tallest created page, wraps every requested
 * position into the adapter's range, and can advance one page every five seconds. Auto-scrolling
 * is driven by an RxJava interval observed on the main thread. Its Disposable is saved in a field
 * on subscription and disposed by stopAutoScroll, which also runs when the view is detached. The
 * starting position comes from two XML flags and is applied again each time an adapter is set.
 */
package com.iflytek.sparkdoc.common.views;

import app.repository.BaseRepository;

import io.reactivex.disposables.Disposable;

import app.network.BaseDefaultObserver;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import ui.res.CustomViewAttrIds;

import app.log.Logger2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

public class AutoHeightViewPager extends ViewPager {
    /**
     * Subscription of the running interval; it is replaced on each start and disposed through
     * cancelRepeat.
     */
    public Disposable disposable;
    /**
     * Keeps startAutoScroll from starting a second interval while one is running.
     */
    public boolean autoScrolling = false; // 当前是否正在自动滚动
    public boolean noInitialScroll = false; // 初始化时是否不需要滚动
    public boolean startAtBegin = false; // 是否从第一项开始

    public AutoHeightViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs, 0);
    }

    public static void setDisposable(AutoHeightViewPager pager, Disposable disposable) {
        pager.disposable = disposable;
    }

    public static void logArray(Object[] args) {
        log(args);
    }

    public static void log(Object... args) {
        Logger2.log("AutoHeightViewPager", Arrays.toString(args));
    }

    public final void cancelRepeat() {
        log("cancelDisposable repeatScroll");
        BaseRepository.dispose(disposable);
    }

    /**
     * 初始位置基准值
     */
    private int getValue() {
        // Fixed starting base; half of it, 25, is the item requested at start, and setCurrentItem
        // then wraps it by the page count.
        return 50;
    }

    public final void initAttrs(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.AutoHeightViewPager, defStyleAttr, 0);
        noInitialScroll = typedArray.getBoolean(1, false);
        startAtBegin = typedArray.getBoolean(0, false);
        typedArray.recycle();

        // setCurrentItem returns early while no adapter is set, so this positioning takes effect
        // only if an adapter is already present; setAdapter repeats the same choice.
        if (startAtBegin) {
            setCurrentItem(0, false);
        } else if (!noInitialScroll) {
            // Example: with 4 pages, 50 / 2 = 25 and 25 % 4 = 1, so the pager opens on the second
            // page.
            int value = getValue() / 2;
            setCurrentItem(value, false);
        }
    }

    public final int getLoopPosition(int current, int size) {
        // Adding size before the second modulo keeps negative input in range: current -1 with size
        // 3 gives (-1 % 3 + 3) % 3 = 2, and 7 with size 3 gives 1. size must be nonzero;
        // setCurrentItem checks this before calling.
        return (current % size + size) % size;
    }

    /**
     * 开始重复滚动
     */
    public final void startRepeatScroll() {
        // The first tick comes 5 seconds after subscribing and then every 5 seconds; observeOn
        // delivers ticks on the main thread because they change the pager.
        Observable.interval(5, 5, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDefaultObserver<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        setDisposable(AutoHeightViewPager.this, d);
                    }

                    @Override
                    public void onSuccess(Long tick) {
                        // Adding one and letting setCurrentItem wrap makes the last page advance
                        // to the first: with 3 pages, 2 + 1 = 3 wraps to 0.
                        int nextItem = getCurrentItem() + 1;
                        setCurrentItem(nextItem, true);
                        logArray(new Object[]{"repeatScroll current", nextItem});
                    }
                });
    }

    @Override
    public void onAttachedToWindow() {
        log("onAttachedToWindow");
        super.onAttachedToWindow();
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        PagerAdapter adapter = getAdapter();
        // Calls with no adapter or an empty one are ignored, which also avoids a modulo by zero.
        if (adapter == null) return;
        int count = adapter.getCount();
        if (count == 0) return;
        int loopPosition = getLoopPosition(item, count);
        super.setCurrentItem(loopPosition, smoothScroll);
    }

    public void setAutoScroll(boolean enabled) {
        if (enabled) {
            startAutoScroll();
        } else {
            stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        // Does nothing if an interval is already running.
        if (autoScrolling) return;
        PagerAdapter adapter = getAdapter();
        // With fewer than two pages there is nothing to cycle through, so no interval starts.
        if (adapter == null || adapter.getCount() < 2) return;

        // Cancels any leftover subscription before starting the new one, so only one interval
        // drives the pager.
        stopAutoScroll();
        autoScrolling = true;
        startRepeatScroll();
    }

    public void stopAutoScroll() {
        autoScrolling = false;
        cancelRepeat();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        if (startAtBegin) {
            setCurrentItem(0, false);
        } else if (!noInitialScroll) {
            int value = getValue() / 2;
            setCurrentItem(value, false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes every page change listener, including ones added by callers, so they must be
        // added again if the view is reattached.
        clearOnPageChangeListeners();

        // Stops the interval so its ticks do not keep changing a detached pager.
        stopAutoScroll();
        log("onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass lets ViewPager measure itself with the given specs before the children
        // are measured again below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured with the pager's width spec and unbounded height to get its
            // natural height. Only children the pager currently holds are counted, and with no
            // children the height becomes 0.
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = child.getMeasuredHeight();
            if (h > height) height = h;
        }

        // The tallest child height is forced as an exact height for the final measure pass.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
