/*
 * Animates loading dots by filling one image view every 500 ms on a shared handler until all are
 * filled, then clearing them and starting over; start and stop toggle one task that reposts
 * itself.
 */
package com.iflytek.sparkdoc.utils;

import android.widget.ImageView;

import com.iflytek.sdk.IFlyDocSDK.utils.InnerHandler;
import com.iflytek.sparkdoc.R;

/**
 * 跳点动画工具类
 **/
public class DotsAnimationUtil {

    private final ImageView[] dots;
    private final InnerHandler handler;
    private boolean isRunning = false;
    private int dotIndex = 0;

    // 点切换间隔时间（毫秒）
    private static final long DOT_CHANGE_INTERVAL = 500;

    public DotsAnimationUtil(ImageView[] dots) {
        this.dots = dots;
        handler = InnerHandler.getInstance();
    }

    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // With three dots the fills go 0, 1, 2, then all dots clear and 0 fills again.
            if (dotIndex >= dots.length) {
                dotIndex = 0;
                resetDots();
            }
            dots[dotIndex].setImageResource(R.drawable.shape_ai_gen_loading);
            dotIndex++;
            // Reposts itself until stopAnimation removes it.
            handler.postDelayed(this, DOT_CHANGE_INTERVAL);
        }
    };

    // 初始化点的状态
    private void clearDots() {
        for (ImageView dot : dots) {
            dot.setImageResource(R.color.translucent);
        }
    }

    private void resetDots() {
        clearDots();
    }

    // 启动动画
    private void startAnimationInternal() {
        handler.postDelayed(runnable, 0);
    }

    // 启动动画
    public void startAnimation() {
        // 清除所有点的填充状态
        clearDots();
        // 启动动画
        if (!isRunning) {
            // The flag keeps a second start from posting a second chain, although the dots are
            // cleared on every start.
            isRunning = true;
            startAnimationInternal();
        }
    }

    // 停止动画
    public void stopAnimation() {
        if (isRunning) {
            handler.removeCallbacks(runnable);
            clearDots();
            isRunning = false;
        }
    }
}
