/*
 * Loading indicator made of a text, an icon and three dots that light up one after another.
 * startLoading shows the view, clears the dots and starts an Rx interval that runs dotTicker on
 * the main thread every 500 ms. stopLoading hides the view and disposes the timer. finishLoading
 * stops the animation but keeps the view visible with the done text. The running flag makes
 * repeated start and stop calls do nothing, and detaching from the window stops the timer.
 */
package com.iflytek.sparkdoc.home.views;

import app.repository.BaseRepository;

import io.reactivex.disposables.Disposable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;

import app.network.BaseDefaultObserver;

import ui.res.CustomViewAttrIds;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class AiGenLoadingView extends LinearLayout {

    /**
     * Latest subscription stored by scheduleDelayed; disposeTimer releases it.
     */
    public Disposable disposable;
    /**
     * -1 means no dot is lit. Ticks advance through 0 to 2, and the value 3 triggers a reset.
     */
    public int dotIndex = 0;
    public TextView loadingText;
    public ImageView[] dots;
    public ImageView aiIcon;
    public boolean running = false;

    public AiGenLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public AiGenLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, -1);
    }

    public AiGenLoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, CustomViewAttrIds.AiGenLoadingView, defStyleAttr, 0);
        // Index 0 of the styleable. It defaults to true, so the text and icon show unless the
        // attribute turns them off.
        boolean showText = typedArray.getBoolean(0, true);
        typedArray.recycle();
        if(showText) {
            loadingText.setVisibility(View.VISIBLE);
            aiIcon.setVisibility(View.VISIBLE);
        } else {
            loadingText.setVisibility(View.GONE);
            aiIcon.setVisibility(View.GONE);
        }
    }

    public final void hideDots() {
        for(ImageView dot : dots) {
            // Dots are blanked by swapping in a translucent color, not by changing visibility, so
            // they keep their space and the row does not shift.
            dot.setImageResource(R.color.translucent);
        }
    }

    public final void initViews() {
        // attachToRoot is true, so the children are already inside this layout when the lookups
        // below run.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_ai_gen_loading, this, true);
        setOrientation(HORIZONTAL);
        setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        loadingText = findViewById(R.id.tv_ai_loading);
        aiIcon = findViewById(R.id.iv_ai_icon);
        ImageView d1 = findViewById(R.id.iv_gen_ai_dot1);
        ImageView d2 = findViewById(R.id.iv_gen_ai_dot2);
        ImageView d3 = findViewById(R.id.iv_gen_ai_dot3);
        dots = new ImageView[]{d1, d2, d3};
    }

    // Runs the task repeatedly on the main thread: first after delayMaxTime, then every delay ms
    public final void scheduleDelayed(Runnable task, long delay, long delayMaxTime) {
        // The interval emits 0, 1, 2 and so on, first after delayMaxTime and then every delay ms;
        // the emitted values are ignored.
        Observable.interval(delayMaxTime, delay, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseDefaultObserver<Long>() {
                    @Override
                    public void onSuccess(Long r) {
                        task.run();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        super.onSubscribe(d);
                        // Keeping the Disposable lets stopLoading, finishLoading and detach cancel
                        // the ticks.
                        AiGenLoadingView.this.disposable = d;
                    }
                });
    }

    public void startLoading() {
        if(running) return;
        // Starting at -1 makes the first tick, which comes immediately, light nothing. Dot 0
        // lights on the second tick, 500 ms later.
        dotIndex = -1;
        setVisibility(View.VISIBLE);
        hideDots();
        loadingText.setText(R.string.str_ai_loading_tip);
        running = true;
        startTicker();
    }

    public final void startTicker() {
        // Period of 500 ms with no initial delay.
        scheduleDelayed(dotTicker, 500, 0);
    }

    public void stopLoading() {
        if(!running) return;
        // Hides the whole view, unlike finishLoading, which leaves it visible.
        setVisibility(GONE);
        disposeTimer();
        hideDots();
        running = false;
    }

    public void finishLoading() {
        // The done text is set even if loading was not running, and visibility is left unchanged.
        if(running) {
            hideDots();
            disposeTimer();
            running = false;
        }
        loadingText.setText(R.string.str_ai_load_done_tip);
    }

    public final void disposeTimer() {
        BaseRepository.dispose(disposable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the ticks when the view leaves the window.
        stopLoading();
    }

    /**
     * Trace from -1: tick 1 moves to 0; ticks 2 to 4 light dots 0, 1 and 2 and move to 3; tick 5
     * sees 3, resets to -1, clears all dots and moves to 0. The cycle therefore repeats every 4
     * ticks, which is 2 s.
     */
    public final Runnable dotTicker = new  Runnable() {
        @Override
        public void run() {
            if(dotIndex >= dots.length) {
                dotIndex = -1;
                hideDots();
            }
            if (dotIndex >= 0 && dotIndex < dots.length) {
                dots[dotIndex].setImageResource(R.drawable.shape_ai_gen_loading);
            }
            dotIndex++;
        }
    };
}
