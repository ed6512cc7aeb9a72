/*
 * List row for a file entry, showing its name, time, star state and a more icon. The caller fills
 * in the values through the setters.
 */
package com.iflytek.sparkdoc.home.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;

public class HomeFsItemView extends ConstraintLayout {
    public TextView nameView;
    public TextView timeView;
    public ImageView starView;
    public ImageView moreView;

    public HomeFsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeFsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating first lets initViews find the child ids.
        LayoutInflater.from(context).inflate(R.layout.layout_home_fs_item, this, true);
        initViews();
    }

    public void setTextName(String name) {
        nameView.setText(name);
    }

    public void setTextTime(String time) {
        timeView.setText(time);
    }

    public void setStar(boolean hi) {
        // true shows the highlighted star. It is set as the background, not as the image.
        starView.setBackgroundResource(hi ? R.drawable.main_star_hi : R.drawable.main_star);
    }

    private void setViewClick(View ...views) {

    }

    public final void initViews() {
        nameView = findViewById(R.id.tv_fs_name);
        timeView = findViewById(R.id.tv_fs_time);
        starView = findViewById(R.id.iv_fs_star);
        moreView = findViewById(R.id.iv_fs_more);
        setViewClick(this, starView, moreView);
    }
}
