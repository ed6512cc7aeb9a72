/*
 * Chooses between an outline view and a generated-content view from the "topic" extra. Topics
 * matched against OUTLINE_TOPICS get ShowOutlineFragment with the title "大纲"; any other topic gets
 * ShowContentFragment. A back press goes to whichever tagged fragment handles it first. On
 * destroy, the screen-on flag and the ParamsContentBinder parameter cache are cleared.
 */
package com.iflytek.sparkdoc.function.content_gen.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;

import app.util.CommonUtils;

import app.outline.ShowContentFragment;
import app.outline.ShowOutlineFragment;

import app.editor.selection.BaseFragment;

/**
 * 内容生成显示界面。
 */
public class ShowContentActivity extends BaseImplActivity {

    /**
     * Topic strings that onCreate passes with the "topic" extra to CommonUtils.contains to pick
     * the outline view.
     */
    public static final String[] OUTLINE_TOPICS = new String[]{
            "1",
            "2",
            "5",
            "9",
            "13",
    };

    public AppToolBar2 toolBar;

    public final void initFragments() {
    }

    public final void initToolBar() {
        toolBar = (AppToolBar2) findViewById(R.id.tool_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        keepScreenOn();
        setContentView(R.layout.activity_show_content_view);
        initFragments();
        initToolBar();

        final Intent intent = getIntent();
        final FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // The activity must be started with extras; a null bundle here would make the getString
        // calls below throw.
        Bundle arguments = getIntent().getExtras();
        String title = arguments.getString("title", "内容生成显示");
        final String createType = arguments.getString("create_type", "deep_create");
        final String topic = arguments.getString("topic");
        Fragment fragment;
        String fragmentTag;
        // 指定主题显示大纲，其余显示生成内容
        if (CommonUtils.contains(OUTLINE_TOPICS, topic)) {
            toolBar.setTitle("大纲");
            fragmentTag = "gen_outline_fragment";
            fragment = new ShowOutlineFragment();
        } else {
            // For "deep_create", which is also the default when create_type is missing, the title
            // is blank; otherwise the "title" extra or its default text is shown.
            toolBar.setTitle("deep_create".equals(createType) ? "" : title);
            fragmentTag = "gen_content_fragment";
            fragment = new ShowContentFragment();
        }
        // On recreation the fragment manager restores the fragment it added earlier, so it is
        // added only on a fresh start; otherwise the instance built above is never attached.
        if (savedInstanceState == null)
            fragmentTransaction.add(R.id.fl_show_content, fragment, fragmentTag).commit();
        if (intent != null)
            fragment.setArguments(arguments);
    }

    @Override
    public void onBackPressed() {
        // The content fragment gets the first chance, then the outline one. This activity adds
        // only one of the two tags.
        BaseFragment contentFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("gen_content_fragment");
        if (contentFragment != null && contentFragment.onBackPressedHandled())
            return;
        BaseFragment outlineFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("gen_outline_fragment");
        if (outlineFragment != null && outlineFragment.onBackPressedHandled())
            return;
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The screen was kept on since onCreate, so the flag is released together with the cached
        // parameters.
        clearKeepScreenOn();
        //清理参数缓存
        ParamsContentBinder.getInstance().clearParams();
    }
}
