/*
 * Recycle bin page that loads a web page through the H5BaseFragment host and adds a clear-all
 * action to its toolbar. onViewReady wires the toolbar's more-title to clearRecycleBin, which
 * sends hybrid call 7021 with no parameters. The lifecycle overrides only call super.
 * resolveInitialUrl builds the page address under the host, and onBeforeRefresh records an
 * analytics event.
 */
package app.recycle.ui;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;

import app.h5.H5BaseFragment;
import app.util.Analytics;

import java.util.HashMap;

/**
 * @title 回收站
 **/
public final class RecycleFragment extends H5BaseFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "RecycleFragment";
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        AppToolBar toolBar = getToolBar();
        if (toolBar != null) {
            // The more-title reads 清空 (clear). It is tinted with font_color_siyuan and given the
            // same visibility as the toolbar itself.
            toolBar.setMoreTitle("清空");
            toolBar.setMoreTitleColor(R.color.font_color_siyuan);
            toolBar.setMoreTitleVisible(toolBar.getVisibility());
            toolBar.setOnMoreClickListener(() -> {
                clearRecycleBin();
                return false;
            });
        }
    }

    public final void clearRecycleBin() {
        HashMap<String, Object> clearRecycleBinMap = new HashMap<>();
        // The map is empty, so the call carries only its code and no arguments.
        callHybridWithMap(7021, clearRecycleBinMap);
    }

    @Override
    public void onBeforeRefresh() {
        Analytics.trackEventSimple("str_event_vip_enter_recycle_restricted", R.string.str_event_vip_enter_recycle_restricted, "1.0.0");
    }

    @Override
    public String resolveInitialUrl() {
        // Builds the address by appending the recycle page path to whatever getUrlHost returns.
        return getUrlHost() + "/pages/recycle-mobile/index.html";
    }

}
