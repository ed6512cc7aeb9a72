/*
 * Hosts a web page whose start URL is getUrlHost followed by a fixed path with commodity=time. It
 * colors the toolbar and status bar with statusbar_color3 and answers true to
 * shouldRefreshAfterPay; the rest is left to H5BaseFragment.
 */
package app.meet.search;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.R;

import app.h5.H5BaseFragment;

public final class MeetCommodityFragment extends H5BaseFragment {
    @Override
    public String getPageName() {
        return "MeetCommodityFragment";
    }

    @Override
    public String resolveInitialUrl() {
        StringBuilder sb = new StringBuilder();
        // The path is appended directly, so a host value ending in a slash would produce a double
        // slash.
        sb.append(getUrlHost());
        sb.append("/pages/vip-mobile/index.html?commodity=time");
        return sb.toString();
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        View toolBar = getToolBar();
        // The null check tolerates a base layout without a toolbar.
        if (toolBar != null) {
            toolBar.setBackgroundResource(R.color.statusbar_color3);
        }
    }

    @Override
    public boolean shouldRefreshAfterPay() {
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.statusbar_color3);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
