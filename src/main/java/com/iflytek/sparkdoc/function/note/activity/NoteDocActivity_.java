/*
 * Hosts one note page in the postEditor container, picked in onCreate. The PPT content page is
 * used when the fileType extra is 8 or a record_id is present; otherwise guests get the editor
 * directly, and signed-in users first load the document info. loadDocInfo shows loading, observes
 * the view model's element info and hands an (isEditor, dto) pair to a callback; applyDocInfo
 * passes that pair to showEditor. showEditor writes topic fields into the intent extras and uses
 * them as the fragment's arguments. Back presses go first to the visible tagged fragment, and a
 * local close broadcast finishes the page.
 */
package com.iflytek.sparkdoc.function.note.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar2;
import com.iflytek.sparkdoc.core.constants.binder.ParamsOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.DocElementInfoDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;
import com.iflytek.sparkdoc.function.note.fragments.DocEditorFragment;

import app.editor.selection.BaseFragment;
import app.util.StringUtils;
import app.outline.ShowOutlineFragment;
import app.ppt.PptContentFragment;
import app.session.UserManager;
import app.util.FileUtils2;
import app.viewmodel.SparkViewModel;

import java.util.function.Consumer;

/**
 * 笔记编辑Activity，按文档类型加载编辑器、大纲或PPT内容页面.
 */
public class NoteDocActivity_ extends BaseImplActivity {
    /**
     * Holds the fragment last placed by showEditor or showAiPptFragment; each call swaps in a new
     * instance.
     */
    public BaseFragment currentFragment;
    public AppToolBar2 toolBar;

    /**
     * Created in onCreate before any branch can call loadDocInfo, which dereferences it.
     */
    public SparkViewModel viewModel;

    /**
     * NoteDocActivity sends this action when it is started with a finish_flag extra, so an already
     * open note page closes itself.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishWithTransition(false);
        }
    };

    /**
     * isEditor is false only when the dto and its createType are both non-null and createType
     * equals the ELEMENT_2_OUTLINE type; a null dto or a null createType gives the editor.
     */
    private void dispatchDocInfo(Consumer<Pair<Boolean, DocElementInfoDto>> result, DocElementInfoDto detailDto) {
        if (result != null) {
            boolean isEditor = detailDto == null || detailDto.createType == null || detailDto.createType != ContentCreateType.ELEMENT_2_OUTLINE.getType();
            result.accept(new android.util.Pair<>(isEditor, detailDto));
        }
        // Scheduled even when result is null, so the loading shown by loadDocInfo is always
        // dismissed after 500 ms.
        runDelayed(this::dismissLoadingWhenOnline, 500L);
    }

    private void applyDocInfo(android.util.Pair<Boolean, DocElementInfoDto> result) {
        showEditor(result.first, result.second);
    }

    /**
     * A null or empty docId skips the fetch and the loading indicator and reports (true, null),
     * which means a plain editor. Each value the LiveData emits while the activity is active runs
     * dispatchDocInfo again, and with applyDocInfo that replaces the fragment.
     */
    public final void loadDocInfo(String docId, Consumer<android.util.Pair<Boolean, DocElementInfoDto>> result) {
        if (StringUtils.isNotEmpty(docId)) {
            showLoading();
            viewModel.fetchElementInfo(docId).observe(this, detailDto -> dispatchDocInfo(result, detailDto));
        } else if (result != null) {
            result.accept(new android.util.Pair<>(true, null));
        }
    }

    /**
     * Topic fields are written as strings only when they are non-zero, so topicType 3 becomes "3"
     * and topicType 0 leaves any existing "topic" extra unchanged.
     */
    public final void showEditor(boolean isEditor, DocElementInfoDto detailDto) {
        Bundle extras = getIntent().getExtras();
        String fragTag;
        if (isEditor) {
            toolBar.setVisibility(View.GONE);
            currentFragment = new DocEditorFragment();
            if (detailDto != null) {
                if(detailDto.topicType!=0){
                    extras.putString("topic",detailDto.topicType+"");
                }
                if(detailDto.subTopicType!=0){
                    extras.putString("sub_topic",detailDto.subTopicType+"");
                }
            }
            fragTag = "doc_editor_fragment";
        } else {
            toolBar.setVisibility(View.VISIBLE);
            toolBar.setTitle("大纲");
            if (detailDto != null) {
                String[] types = {};
                String[] contents = {};
                // The binder gets the dto's element, outline and structOutline, together with two
                // empty arrays.
                ParamsOutlineBinder.getInstance().bindParams(types, contents, detailDto.element, detailDto.outline, detailDto.structOutline);
                if(detailDto.topicType!=0){
                    extras.putString("topic",detailDto.topicType+"");
                }
                if(detailDto.subTopicType!=0){
                    extras.putString("sub_topic",detailDto.subTopicType+"");
                }
                // The two switch flags are set only on the outline path; the editor gets whatever
                // the launching intent carried.
                extras.putBoolean("net_switch", detailDto.isPersonal);
                extras.putBoolean("deep_seek_switch", detailDto.reasoning);
            }
            currentFragment = new ShowOutlineFragment();
            fragTag = "gen_outline_fragment";
        }

        // Both branches share the arguments and the container; fragTag is the key onBackPressed
        // uses to find the fragment later.
        currentFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.postEditor, currentFragment, fragTag).commit();
    }

    /**
     * The toolbar title is replaced only when the split name part is non-empty; otherwise it keeps
     * the empty title set in onCreate.
     */
    public final void showAiPptFragment() {
        Bundle extras = getIntent().getExtras();
        String name = getIntent().getStringExtra("name");
        Pair<String, String> pair = FileUtils2.splitNameAndExtension(name);
        String namePure = pair.first;
        String fragTag = "fragment_ai_ppt_content_tag";

        toolBar.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(namePure)) {
            toolBar.setTitle(namePure);
        }
        currentFragment = new PptContentFragment();

        currentFragment.setArguments(extras);
        getSupportFragmentManager().beginTransaction().replace(R.id.postEditor, currentFragment, fragTag).commit();

    }

    /**
     * Fragments are asked in a fixed order: PPT, editor, outline, then article. The first visible
     * one that reports the press as handled consumes it. If none does, the activity's default back
     * handling runs.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragmentEditor = (BaseFragment) getSupportFragmentManager().findFragmentByTag("doc_editor_fragment");
        BaseFragment fragmentOutline = (BaseFragment) getSupportFragmentManager().findFragmentByTag("gen_outline_fragment");
        BaseFragment fragmentArticle = (BaseFragment) getSupportFragmentManager().findFragmentByTag("gen_content_fragment");
        BaseFragment fragmentPpt = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_ai_ppt_content_tag");

        if (fragmentPpt != null && fragmentPpt.isVisible()) {
            if (fragmentPpt.onBackPressedHandled()) {
                return;
            }
        }

        if (fragmentEditor != null && fragmentEditor.isVisible()) {
            if (fragmentEditor.onBackPressedHandled()) {
                return;
            }
        }

        if (fragmentOutline != null && fragmentOutline.isVisible()) {
            if (fragmentOutline.onBackPressedHandled()) {
                return;
            }
        }

        if (fragmentArticle != null && fragmentArticle.isVisible()) {
            if (fragmentArticle.onBackPressedHandled()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * The fileType default of 1 means a missing extra never selects the PPT page. The guest check
     * runs before the fetch, so guests never call loadDocInfo.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        keepScreenOn();
        viewModel = createViewModelProvider().get(SparkViewModel.class);
        setContentView(R.layout.activity_note_doc_view);
        toolBar = findViewById(R.id.tool_bar1);
        toolBar.setTitle("");
        // Registered before any fragment is chosen, so a close request can arrive while the
        // document info is still loading.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));
        String fid = getIntent().getStringExtra("fid");
        String recordId = getIntent().getStringExtra("record_id");
        if (getIntent().getIntExtra("fileType", 1) == 8 || StringUtils.isNotEmpty(recordId)) {
            showAiPptFragment();
        } else if (UserManager.getInstance().isGuest()) {
            showEditor(true, null);
        } else {
            loadDocInfo(fid, this::applyDocInfo);

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches keepScreenOn in onCreate.
        clearKeepScreenOn();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
