/*
 * Hosts either the outline fragment or the generated-content fragment in fl_show_content, chosen
 * from the intent's "topic" extra, and shows the "title" extra in the toolbar. The intent's extras
 * bundle is also handed to the chosen fragment as its arguments.
 */
package com.iflytek.sparkdoc.content_gen.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.content_gen.fragments.ShowContentFragment;
import com.iflytek.sparkdoc.content_gen.fragments.ShowOutlineFragment;
import com.iflytek.sparkdoc.views.AppToolBar;

public class ShowContentActivity extends BaseImplActivity {


    private AppToolBar mAppToolbar;

    private void initView() {
        mAppToolbar = findViewById(R.id.tool_bar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so it takes effect ahead of the base class's own setup.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_content_view);
        initData();
        initView();
        Intent intent = getIntent();
        FragmentTransaction transaction = getSupportFragmentManager().i();
        Bundle bundle = getIntent().getExtras();
        // Falls back to a default caption when the intent carries no title extra.
        String title = bundle.getString("title","内容生成显示");
        String topic = bundle.getString("topic");
        Fragment fragment ;
        String tag ;
        // 主题为 "1" 或 "2" 时显示大纲，否则显示内容
        if(topic.equals("1") || topic.equals("2")){
            fragment = new ShowOutlineFragment();
            // The tag names the fragment within the fragment manager so it can be looked up later.
            tag = "gen_outline_fragment";
        }else{
            fragment = new ShowContentFragment();
            tag = "gen_content_fragment";
        }
        // Skipped on recreation, when the fragment manager restores its earlier fragments itself.
        if(savedInstanceState == null)
            transaction.b(R.id.fl_show_content,fragment,tag).h();
        mAppToolbar.setTitle(title);
        if(intent != null){
            // Passes the whole extras bundle, title and topic included, as the fragment's
            // arguments.
            fragment.setArguments(bundle);
        }
    }

    private void initData() {
    }
}
