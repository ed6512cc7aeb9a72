/*
 * Backs a ViewPager with two pages, each holding four document-creation shortcuts built in code.
 * The constructor fills parallel 2×4 arrays of labels and icons. instantiateItem turns one row of
 * those arrays into a horizontal strip of equal-width TextViews, each with its icon above the
 * label. A tap passes the shortcut's localized label to OnCreateTypeListener through a throttled
 * click listener. Each page view is added to the container when created, removed on destroy, and
 * also serves as its own page key.
 */
package app.home.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;
import app.util.ClickUtils;

public class CreateDocPagerAdapter extends PagerAdapter {
    public final Context context;
    /**
     * Indexed [page][slot]; titles and icons must stay aligned, since slot i of a page draws
     * icons[page][i] above titles[page][i].
     */
    public final String[][] titles = new String[2][4];
    public final int[][] icons = new int[2][4];
    public final OnCreateTypeListener listener;

    public CreateDocPagerAdapter(Context context, OnCreateTypeListener listener) {
        this.listener = listener;
        this.context = context;
        // Each row replaces the placeholder array created at the field, so the row length sets how
        // many shortcuts a page shows.
        titles[0] = new String[]{
                context.getString(R.string.str_experience),
                context.getString(R.string.str_invite),
                context.getString(R.string.str_instruct),
                context.getString(R.string.str_notification)
        };
        titles[1] = new String[]{
                context.getString(R.string.str_report),
                context.getString(R.string.str_speaker),
                context.getString(R.string.str_research_report),
                context.getString(R.string.str_common_doc)
        };
        icons[0] = new int[]{
                R.drawable.ic_main_experience,
                R.drawable.ic_main_invite,
                R.drawable.ic_main_instruct,
                R.drawable.ic_main_notification
        };
        icons[1] = new int[]{
                R.drawable.ic_main_report,
                R.drawable.ic_main_speech,
                R.drawable.ic_main_research,
                R.drawable.ic_main_common_doc
        };
    }

    @Override
    public int getCount() {
        // Fixed at 2, which must match the first dimension of titles and icons or instantiateItem
        // would index past them.
        return 2;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // instantiateItem returns the page layout itself as the key, so identity comparison is
        // enough.
        return view == o;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup g, int position) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));

        String[] pageTitles = titles[position];
        int[] pageIcons = icons[position];
        for (int i = 0; i < pageTitles.length; i++) {
            String title = pageTitles[i];
            int iconRes = pageIcons[i];
            TextView view = new TextView(context);
            // A width of 0 with weight 1 splits the strip evenly, so four shortcuts each take a
            // quarter.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
            view.setLayoutParams(params);
            view.setGravity(Gravity.CENTER);
            int padding = CommonUtils.dpToPx(2.0F);
            view.setPadding(0, padding, 0, padding);
            view.setText(title);
            view.setTextColor(context.getColor(R.color.white));
            view.setTextSize(12);
            view.setCompoundDrawablePadding(CommonUtils.dpToPx(2.0F));
            // Passing the resource only in the top slot places the icon above the text.
            view.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
            view.setOnClickListener(new ClickUtils.ThrottledClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The label text is sent, not an index, so a receiver must compare it against
                    // the same string resources.
                    if (listener != null) listener.onTypeSelected(title);
                }
            });
            layout.addView(view);
        }

        // The page must be attached to the container before it is returned, as PagerAdapter
        // expects.
        g.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup g, int position, @NonNull Object v) {
        g.removeView((View) v);
    }

    public interface OnCreateTypeListener {
        void onTypeSelected(String type);
    }
}
