package com.iflytek.sparkdoc.common.views;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * The list layout manager the app's lists use: a LinearLayoutManager, vertical by default.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    /**
     * With one argument the list is vertical and not reversed, as with LinearLayoutManager.
     */
    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
