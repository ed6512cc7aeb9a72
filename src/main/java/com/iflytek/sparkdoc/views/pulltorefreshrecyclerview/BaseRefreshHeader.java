/*
 * Contract for a pull-to-refresh header: it follows the drag, decides on release whether to
 * refresh, and reacts to the numbered states and to completion.
 */
package com.iflytek.sparkdoc.views.pulltorefreshrecyclerview;

public interface BaseRefreshHeader {
    int STATE_NORMAL = 0;
    int STATE_RELEASE = 1;
    int STATE_REFRESHING = 2;
    int STATE_COMPLETE = 3;

    /**
     * 下拉过程中的样式变化
     */
    void onMove(float delta);

    /**
     * 下拉释放时判断是否能刷新
     */
    boolean onRelease();


    /**
     * 下拉状态改变
     */
    void onStateChange(int state);

    /**
     * 下拉刷新完成
     */
    void onComplete();
}
