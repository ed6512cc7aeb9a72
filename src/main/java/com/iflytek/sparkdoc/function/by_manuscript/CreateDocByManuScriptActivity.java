/*
 * Collects a title, a source text and optional extras, then creates a note and opens the
 * content-generation page with those inputs. The source text comes either from the paste box or
 * from a file picked with the system picker, and only one is kept: setPreviewLayout drops the
 * import result and setImportedLayout drops the typed text, so getContentText reads whichever is
 * left. Each text watcher copies its box into an activity string and re-runs isFormValid to enable
 * or disable the generate button. On submit, createFromParams builds ExtraParams and
 * createDocument asks DocViewModel to create the note. The returned fid is then passed, with the
 * topic and switch state, to ShowContentActivity.
 */
package com.iflytek.sparkdoc.function.by_manuscript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.home.views.TabSelectButton;

import dialog.TipDialog;

import fileimport.FileImporter;
import fileimport.ImportResult;

import fileutils.ImportFileUtils;

import helper.ActivityStarter;
import helper.AppHelper;
import helper.EventTracker;
import helper.PermissionHelper;
import helper.ToastHelper;

import java.util.HashMap;
import java.util.function.Consumer;

import app.log.Logger2;

import popup.RefInfoDialog;

import space.SpaceManager;

import app.util.PrefsStore;
import app.util.StringUtils;

import viewmodel.DocViewModel;

public class CreateDocByManuScriptActivity extends BaseImplActivity {

    /**
     * Set in onCreate; createDocument observes its createDoc result with this activity as
     * lifecycle owner.
     */
    public DocViewModel viewModel;
    public AppToolBar toolBar;

    /**
     * 标题字数显示UI
     */
    public TextView titleCountView;
    /**
     * 清空按钮
     */
    public View clearImportButton;
    /**
     * 剪切板、导入信息布局
     */
    public View importCopyView;
    /**
     * 导入文件布局
     */
    public View importFileInfoView;

    /**
     *  当前选择的模式，0： 通过结构文体，1：通过范文，
     */
    public int mode= 0;

    /**
     * 导入编辑框
     */
    public ScrollEditText importContentEdit;

    /**
     * 子文类编辑框
     */
    public ScrollEditText refBodyEdit;
    /**
     * 补充内容编辑框
     */
    public ScrollEditText refAddonEdit;

    /**
     * Tab for mode 0; setMode marks it selected and hides the reference views.
     */
    public TabSelectButton refTab;

    /**
     * Tab for mode 1; setMode marks it selected and shows the reference views.
     */
    public TabSelectButton contentTab;

    /**
     * Shown only in mode 1, together with refContentBodyView, through setRefVisibility.
     */
    public View refContentTitleView;

    public View refContentBodyView;

    /**
     * 提交按钮
     */
    public View generateButton;
    /**
     * Limited to 50 characters by setupInputFilters; its watcher shows the count out of 50.
     */
    public ScrollEditText titleEdit;
    /**
     * Shows the paste-box count out of 5000; hidden while a file result is shown.
     */
    public TextView refTextCountView;
    /**
     * Label switches between import and preview, but onImportOrPreview decides by the content
     * fields, not by the label.
     */
    public TextView importButton;
    public TextView refAddonCountView;

    //是否启用了deep seek
    public boolean deepSeekEnabled = false;

    //关闭全部page的BroadcastReceiver
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreate for the local close action and unregistered in onDestroy, so
            // the broadcast can finish this page only while it exists.
            finish();
        }
    };

    /**
     * Mirrors the title box; null or empty fails isFormValid in every mode.
     */
    public String titleText;


    /**
     * Set by the paste-box watcher; reset to null when the box is emptied or a file is imported.
     */
    public String contentText;//导入文件或剪切板的内容

    /**
     * Non-null only after a successful file import; resetImportLayout and setPreviewLayout set it
     * back to null.
     */
    public ImportResult importResult;

    //标题编辑变化
    public final TextWatcherAdapter titleWatcher = new TextWatcherAdapter() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            // The 50-character filter keeps the count within range, e.g. 12 characters show 12/50.
            titleCountView.setText(len + "/50");
            setTitleText(CreateDocByManuScriptActivity.this, s.toString());
            // Re-checked on every edit because the title is a required input.
            generateButton.setEnabled(isFormValid());

        }
    };


    //导入内容变化监听
    public final TextWatcherAdapter importContentWatcher = new TextWatcherAdapter(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            refTextCountView.setText(len + "/5000");
            // An empty box, including after the clear button, restores the initial import layout;
            // any text switches to the preview layout, which discards an earlier file result.
            if (len == 0) {
                resetImportState(CreateDocByManuScriptActivity.this);
            } else {
                setContentText(CreateDocByManuScriptActivity.this, s.toString());
                showPreviewState(CreateDocByManuScriptActivity.this);
            }

            generateButton.setEnabled(isFormValid());

        }

    };

    //范文结构编辑框监听
    public final TextWatcherAdapter refBodyWatcher = new TextWatcherAdapter(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The article type is required only in mode 1, so the button state is recomputed here.
            setArticleType(CreateDocByManuScriptActivity.this, s.toString());
            generateButton.setEnabled(isFormValid());
        }
    };

    //补充内容编辑监听
    public final TextWatcherAdapter refAddonWatcher = new TextWatcherAdapter(){
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int len = s.length();
            refAddonCountView.setText(len + "/500");
            // Material is optional, so the button state is not recomputed; an empty value is later
            // sent as "无" by createFromParams.
            setMaterial(CreateDocByManuScriptActivity.this, s.toString());
        }
    };

    //切换switch deep seek，不会记录到sharePreference
    private void onDeepSeekChanged(CompoundButton buttonView, boolean isChecked) {

        // Held only in memory; submit reads it for tracking and openContentActivity passes it as
        // deep_seek_switch.
        deepSeekEnabled = isChecked;

    }

    //点击提交
    private void onSubmitClick(View view) {
        submit();
    }
    //点击导入
    private void onImportClick(View view) {
        onImportOrPreview();
    }
    //点击清空
    private void onClearImportClick(View view) {

        // With a file imported the layout is reset directly; otherwise emptying the box fires
        // importContentWatcher with length 0, which performs the same reset.
        if(importResult != null){
            resetImportLayout();
        }else{
            importContentEdit.setText("");
        }

    }

    //切换到模式0
    private void onRefTabClick(View view) {
        setMode(0);

    }

    //切换到模式1
    private void onContentTabClick(View view) {
        setMode(1);
    }

    //点击[!]
    private void onRefInfoClick(View view) {
        //显示内容
        new RefInfoDialog(this).show();

    }

    /**
     * Clears focus and hides the keyboard when a press starts on the root container while an
     * EditText has focus; it always returns false so the touch is not consumed.
     */
    private boolean onRootTouch(View view, MotionEvent event) {

        if (view instanceof EditText){
            return false;
        }
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideKeyboard();
        }
        return false;

    }

    //返回键处理方法
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    //注册监听，主要是点击事件
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_doc_by_manuscript);
        viewModel = getViewModel(DocViewModel.class);
        toolBar = findViewById(R.id.tool_bar);
        toolBar.setTitle(getResources().getString(R.string.str_write_by_manuscript));

        //添加关闭关闭全部page的Receiver
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));


        // Binds every view field, attaches the watchers and sets mode 0; the switch setup and
        // touch handling below rely on this having run.
        bindViews();

        View deepSeekSwitch = findViewById(R.id.cl_manuscript_switch);
        setupDeepSeekSwitch(deepSeekSwitch);

        //将升级提示标记设为true
        boolean boolValue = PrefsStore.getDefault().getBoolean("key_sp_manuscript_upgrade_tip", false);
        // The flag is written once, on the first visit; nothing here reads it afterwards.
        if (!boolValue) {
            PrefsStore.getDefault().putBoolean("key_sp_manuscript_upgrade_tip", true);
        }

        //关闭keyboard处理
        View rootView = findViewById(R.id.ll_common_container);
        // Lets a tap outside the inputs dismiss the keyboard.
        rootView.setOnTouchListener((view, event) -> this.onRootTouch(view,event));

    }

    //销毁时，调用，注销监听
    @Override
    public void onDestroy() {

        //移除监听
        titleEdit.removeTextChangedListener(titleWatcher);
        importContentEdit.removeTextChangedListener(importContentWatcher);
        refAddonEdit.removeTextChangedListener(refAddonWatcher);
        refBodyEdit.removeTextChangedListener(refBodyWatcher);

        //注销关闭全部page的Receiver
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    //************************* 导入时的处理********************************

    public final void resetImportLayout(){

        // Restores the empty-import state: paste box visible, file card hidden, both content
        // sources null, import label and background, counter reset to 0/5000 and the clear button
        // hidden.
        importFileInfoView.setVisibility(View.GONE);
        importCopyView.setVisibility(View.VISIBLE);

        // With importResult and contentText both null, the next tap on the import button opens the
        // file picker again.
        importResult = null;
        contentText = null;
        importButton.setText(AppHelper.getContext().getString(R.string.btn_import_title));
        importButton.setBackgroundResource(R.drawable.selector_ai_gen_btn);

        refTextCountView.setVisibility(View.VISIBLE);
        clearImportButton.setVisibility(View.GONE);

        refTextCountView.setText("0/5000");

    }

    public final void onImportOrPreview() {
        // Nothing to preview when both sources are null, so the tap starts a file import;
        // SpaceManager.checkAndRun wraps the permission request, which in turn opens the picker.
        if ( importResult == null && contentText == null ){
            //去导入content
            SpaceManager.getInstance().checkAndRun(CreateDocByManuScriptActivity.this, () -> openFilePickerWithPermission(CreateDocByManuScriptActivity.this));
        }else{
            // Typed text takes priority over the import result; in this branch at least one of
            // them is non-null.
            String content = contentText == null? importResult.getContent() : contentText;

            Intent intent = new Intent(this,ImportDocPreviewActivity.class);
            intent.putExtra(ImportDocPreviewActivity.previewExtraKey, content);
            startActivity(intent);
        }

    }

    /**
     * onActivity result，处理导入文件
     * @param requestCode
     * @param resultCode  //RESULT_OK
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 4096 is the request code used by openFilePicker; a cancelled pick or any other request
        // leaves the state unchanged.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {

            // Both callbacks post their UI work to the main thread before touching views.
            ImportFileUtils.importFromIntent(data,new FileImporter.Callback() {

                @Override
                public void onStart() {
                    // 显示加载框
                    runOnUiThread(() -> {
                        showLoading();
                    });
                }

                @Override
                public void onComplete(Exception excption, ImportResult result) {

                    // Blocks the calling thread for 600 ms before the result is shown.
                    SystemClock.sleep(600);

                    runDeferred(CreateDocByManuScriptActivity.this, () ->{
                        showImportError(result,excption);
                    });

                }



                /**
                 * 导入完成后的处理
                 */
                private void showImportError(ImportResult result, Exception excption){
                    // Dismissed before the liveness check, so the loading indicator is closed
                    // whether or not the page is still active.
                    dismissLoading();
                    if (!isAlive(CreateDocByManuScriptActivity.this)) return;
                    //有异常

                    if (result == null) {
                        //提示文件导入有问题
                        TipDialog dialog = new TipDialog(CreateDocByManuScriptActivity.this, TipDialog.Type.TIP_SHARE);
                        // A null result counts as failure whatever the exception; the exception is
                        // only logged, as "null" when absent.
                        dialog.show();
                        dialog.setButtonText("我知道了")
                                .setOnConfirmListener(this::onDismissTip)
                                .setMessage("上传文件失败，请重试",true);
                        Logger2.error("CreateDocByManuScriptActivity", "import  file error:" + (excption == null? "null" : excption.getLocalizedMessage()));

                    }else{


                        // Must be stored before showImportedState, because setImportedLayout reads
                        // fileName, type and file size from importResult.
                        setImportResult(CreateDocByManuScriptActivity.this, result);
                        Logger2.debug("CreateDocByManuScriptActivity", "导入内容：" + getImportResult(CreateDocByManuScriptActivity.this));

                        showImportedState(CreateDocByManuScriptActivity.this);

                        HashMap<String, String> params = new HashMap<>();
                        // The tracked event carries the imported file's type.
                        params.put("type", result.type);
                        EventTracker.trackEvent("str_event_bms_import", R.string.str_event_bms_import, params);

                    }

                    // Runs after both outcomes, so a failed import leaves the button disabled
                    // unless other content exists.
                    generateButton.setEnabled(isFormValid());

                }

                // Confirming the tip needs no extra work.
                private void onDismissTip(){


                }


            });
        }
    }

    /**
     * These static helpers let the anonymous watchers and the import callback reach the activity's
     * state; each reads, writes or forwards to one instance member.
     */
    public static ImportResult getImportResult(CreateDocByManuScriptActivity v) {
        return v.importResult;
    }

    public static void setImportResult(CreateDocByManuScriptActivity v, ImportResult importResult) {
        v.importResult = importResult;
    }

    public static void setMaterial(CreateDocByManuScriptActivity v,String material) {
        v.materialText = material;
    }



    public static void setArticleType(CreateDocByManuScriptActivity v,String articleType) {
        v.articleType = articleType;
    }

    public static void setTitleText(CreateDocByManuScriptActivity v, String titleText) {
        v.titleText = titleText;
    }

    public static void setContentText( CreateDocByManuScriptActivity v, String text) {
        v.contentText = text;
    }


    public static View getGenerateButton(CreateDocByManuScriptActivity v) {
        return v.generateButton;
    }

    public static boolean isSubmittable(CreateDocByManuScriptActivity v){
        return v.isFormValid();
    }

    public static void resetImportState(CreateDocByManuScriptActivity v) {
        v.resetImportLayout();
    }

    public static void showPreviewState(CreateDocByManuScriptActivity v) {
        v.setPreviewLayout();
    }

    public static void showImportedState(CreateDocByManuScriptActivity v) {
        v.setImportedLayout();
    }

    public static void runDeferred(CreateDocByManuScriptActivity v, Runnable action) {
        v.runOnUi(action);
    }

    public static boolean isAlive(CreateDocByManuScriptActivity v) {
        return v.isActive();
    }

    public static TextView getRefAddonCountView(CreateDocByManuScriptActivity v) {
        return v.refAddonCountView;
    }

    public static TextView getRefTextCountView(CreateDocByManuScriptActivity v) {
        return v.refTextCountView;
    }
    public static TextView getTitleCountView(CreateDocByManuScriptActivity v) {
        return v.titleCountView;
    }

    /**
     * Maps a create response to its fid, or null when the response is not successful, and always
     * calls the callback, so the content page opens even without an fid.
     */
    public static void notifyFid(Consumer<String> callback, BaseDto<FsItemTb> result) {
        String fid = result.isSuccess() ? result.getData().getFid() : null;
        callback.accept(fid);
    }

    //选择文件
    public static void openFilePicker(Activity activity) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, ImportFileUtils.getSupportedMimeTypes());
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The pick comes back to onActivityResult under request code 4096.
        activity.startActivityForResult(intent, 4096);
    }

    //请求权限 -> 选择文件
    public static void openFilePickerWithPermission(Activity activity) {
        // The picker opens only from the callback given to PermissionHelper.
        PermissionHelper.requestPermission(activity,()->openFilePicker(activity));

    }

    public final void setupInputFilters() {
        // Caps are 50 for the title, 5000 for the paste box and 500 for the material, matching the
        // counters; the article type box has no cap.
        titleEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        titleEdit.addTextChangedListener(titleWatcher);

        importContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(5000)});
        importContentEdit.addTextChangedListener(importContentWatcher);

        refBodyEdit.addTextChangedListener(refBodyWatcher);

        refAddonEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
        refAddonEdit.addTextChangedListener(refAddonWatcher);
    }

    public final void setupDeepSeekSwitch(View deepSeekSwitch) {
        Switch deepSwitch = deepSeekSwitch.findViewById(R.id.sw_common_doc_switch_manuscript);
        deepSwitch.setOnCheckedChangeListener(this::onDeepSeekChanged);
        // The listener is attached first, so if this call changes the switch to checked,
        // onDeepSeekChanged sets deepSeekEnabled to true.
        deepSwitch.setChecked(true);
    }

    /**
     * 初始化UI事件监听
     */
    public final void bindViews() {
        //提交
        generateButton = findViewById(R.id.tv_common_gen);
        // Looked up first because the watchers and setMode call setEnabled on it.
        generateButton.setOnClickListener(this::onSubmitClick);
        // Stays disabled until isFormValid passes.
        generateButton.setEnabled(false);

        //标题字数显示UI
        titleCountView =  (TextView)findViewById(R.id.tv_title_count);
        refTextCountView = findViewById(R.id.tv_ref_text_count);
        //补充内容字数显示UI
        refAddonCountView = (TextView)findViewById(R.id.tv_ref_addon_count);

        //标题edit
        titleEdit = (ScrollEditText) findViewById(R.id.et_title);

        //导入或粘贴
        importContentEdit = (ScrollEditText)findViewById(R.id.et_import_content);

        //范文
        refBodyEdit = (ScrollEditText)findViewById(R.id.et_ref_body) ;

        //补充内容的编辑框
        refAddonEdit = (ScrollEditText)findViewById(R.id.et_ref_addon);
        // Run only after all four edit boxes are found, since it filters them and attaches their
        // watchers.
        setupInputFilters();

        //添加监听
        importButton = (TextView)findViewById(R.id.btn_import);
        importButton.setOnClickListener(this::onImportClick);
        clearImportButton = findViewById(R.id.btn_clear_import);
        clearImportButton.setOnClickListener(this::onClearImportClick);

        refTab = findViewById(R.id.tab_manuscript_ref);
        contentTab = findViewById(R.id.tab_manuscript_content);
        refTab.setOnClickListener(this::onRefTabClick);
        contentTab.setOnClickListener(this::onContentTabClick);

        importFileInfoView  = findViewById(R.id.view_import_file_info);
        importCopyView = findViewById(R.id.view_import_copy);

        refContentTitleView = findViewById(R.id.tv_ref_content_title);
        refContentBodyView = findViewById(R.id.ll_ref_content_body);


        // Needs the file card, paste box, counter and clear button bound above.
        resetImportLayout();

        //参考内容的信息提示
        ImageView refInfoView = findViewById(R.id.iv_ref_info);
        refInfoView.setOnClickListener(this::onRefInfoClick);

        // Must follow the tab and reference-view lookups; it also sets the initial button state.
        setMode(0);

    }


    /**
     * 设置mode
     * @param mode
     */
    public void setMode(int mode) {

        // Values other than 0 and 1 are stored but leave the tabs and views unchanged.
        this.mode= mode;

        switch (mode) {
            case 0:// 通过结构文体生成
                refTab.setSelect(true);
                contentTab.setSelect(false);
                setRefVisibility(View.GONE);
                break;
            case 1:// 通过范文生成
                refTab.setSelect(false);
                contentTab.setSelect(true);
                setRefVisibility(View.VISIBLE);
                break;
        }

        //设置提交按钮
        generateButton.setEnabled(isFormValid());
    }

    /**
     * Shows or hides the reference title and body together.
     */
    public void setRefVisibility(int visibility) {
        refContentTitleView.setVisibility(visibility);
        refContentBodyView.setVisibility(visibility);
    }

    /**
     * 补充内容
     */
    public String materialText;

    public String articleType;

    public final void submit() {

        // Focus is cleared first, so the keyboard closes whether or not submission goes ahead.
        View currentFocus = getCurrentFocus();
        if (currentFocus instanceof EditText) {
            currentFocus.clearFocus();
            hideKeyboard();
        }

        if (!isFormValid()) {
            ToastHelper.show("请输入完整");
            return;
        }

        // The create request is asynchronous, so the tracking below runs before the note exists.
        createFromParams();


        HashMap<String, String> params = new HashMap<>();
        // type is the mode number, "0" or "1"; switch is "true" or "false".
        params.put("type", mode + "");
        params.put("switch", deepSeekEnabled+"");
        EventTracker.trackEvent("str_event_bms_submit", R.string.str_event_bms_submit, params);
    }

    public final boolean isFormValid() {
        // Title must be non-empty in every mode; mode 0 adds no rule, mode 1 needs a non-empty
        // article type, and content must be non-empty typed text or a non-null import result. For
        // example, title "Report", mode 1, empty article type and an imported file give false.
        boolean titleValid = !TextUtils.isEmpty(titleText);
        boolean modeValid = true;
        switch (mode){
            case 0:{
                //内容，可为空
                modeValid = true;
            }
            break;
            case 1:{
                boolean articleModelValid = !TextUtils.isEmpty(articleType);
                //范文，补充内容可以为空
                modeValid = articleModelValid;
            }
            break;

        }

        //判断内容是否非空
        boolean contentValid = !TextUtils.isEmpty(contentText) || importResult != null;

        boolean submitValid = titleValid && modeValid && contentValid;

        return submitValid;
    }



    /**
     * 创建文章
     * @param title
     * @param action
     */
    public final void createDocument(String title, Consumer<String> action)  {
        // When checkNetwork fails it returns without creating a note and without calling action.
        if (!checkNetwork())return;
        VoDocCreateDto voDocCreateDto = new VoDocCreateDto();
        voDocCreateDto.parentFid = SpaceManager.getInstance().getCurrentFid();
        voDocCreateDto.docType = "note";
        voDocCreateDto.spaceType = 1;

        // An empty title or the placeholder "无" leaves name unset, so the note is created without
        // a name.
        if(StringUtils.isNotEmpty(title) && !AppHelper.isEqual(title, "无")){
            voDocCreateDto.name = title;

        }

        // 创建一个观察者
             Observer<BaseDto<FsItemTb>> observer = result -> {

                    notifyFid(action,result);
                 };

             // The callback is delivered only while this activity is at least started.
             viewModel.createDoc(voDocCreateDto).observe(this, observer);


    }

    public final void createFromParams() {
        //根据标题创建文章
        String[] keys = new String[0];
        // keys and values are both empty, so only the ExtraParams object carries data into
        // ParamsContentBinder.
        String[] values = new String[0];

        boolean isArticleType = mode == 1;
        // Topic "11" goes with mode 1 (article type plus reference text), "10" with mode 0
        // (structure text).
        String topic = isArticleType? "11":"10";
        ExtraParams extraParams = new ExtraParams();
        extraParams.title = titleText;

        // Empty string when neither source holds text.
        String content = this.getContentText();
        if(isArticleType){
            extraParams.articleType = articleType;
            extraParams.contentArticle = content;

        }else{
            //结构文体风格
            extraParams.structureArticle = content;
        }
        // An empty or null material is sent as "无".
        if( StringUtils.isEmpty(materialText) ){
            extraParams.material = "无";
        }else{
            extraParams.material = materialText;
        }


        // The lambda keeps the prepared params; openContentActivity runs once the create request
        // answers, with a null fid if it failed.
        createDocument(extraParams.title, fid -> openContentActivity(keys, values, extraParams,topic,fid));

    }

    public final String getContentText() {

        // Typed text wins; the import result is used only when contentText is null or empty, and a
        // result with null content yields "".
        if(!TextUtils.isEmpty(contentText)){
            return contentText;
        }

       if( importResult != null){
           if(importResult.getContent() != null){
               return importResult.getContent();
           }
       }

       return "";
    }


    /**
     * 打开内容生成页面
     * @param keys
     * @param values
     * @param overwriteParams
     * @param topic
     * @param fid
     */

    private void openContentActivity(String[] keys, String[] values, ExtraParams overwriteParams, String topic, String fid) {

        Intent intent = new Intent(this, ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", AppHelper.getContext().getString(R.string.str_write_by_manuscript));
        // The inputs pass through the binder singleton; only title, topic, switch state and fid
        // travel in the bundle.
        ParamsContentBinder.getInstance().bindParams(keys, values, overwriteParams);

        bundle.putString("topic", topic);

        bundle.putBoolean("deep_seek_switch", deepSeekEnabled);
        bundle.putString("fid",fid);
        intent.putExtras(bundle);
        ActivityStarter.start(this, intent);
    }

    //***************** 设置UI，导入后的内容 ********************

    public final void setImportedLayout() {

        //显示导入文件
        importFileInfoView.setVisibility(View.VISIBLE);
        // Switches to the file card: hides the paste box, shows name plus upper-cased type and
        // size, turns the button into preview and drops typed text so importResult is the only
        // source.
        importCopyView.setVisibility(View.GONE);
        TextView fileNameView = (TextView)findViewById(R.id.tv_importfilename);
        fileNameView.setText(importResult.fileName);

        TextView fileInfoView = (TextView)findViewById(R.id.tv_importfileinfo);
        // For example type "docx" is shown as "DOCX" followed by three spaces and the size.
        fileInfoView.setText(importResult.type.toUpperCase() + "   " + importResult.getFileSize());

        importButton.setText(AppHelper.getContext().getString(R.string.str_btn_preview));
        importButton.setBackgroundResource(R.drawable.bg_btn_route);
        refTextCountView.setVisibility(View.GONE);

        contentText = null;
        clearImportButton.setVisibility(View.VISIBLE);

    }

    public final void setPreviewLayout() {
        // Preview state for typed text: the paste box stays visible with its counter, the button
        // becomes preview, and any file result is discarded so contentText is the only source.
        importFileInfoView.setVisibility(View.GONE);
        importCopyView.setVisibility(View.VISIBLE);
        importButton.setText(AppHelper.getContext().getString(R.string.str_btn_preview));
        importButton.setBackgroundResource(R.drawable.bg_btn_route);
        refTextCountView.setVisibility(View.VISIBLE);
        //清空导入内容
        importResult = null;
        clearImportButton.setVisibility(View.VISIBLE);

    }


    /**
     * Empty TextWatcher, so each watcher above overrides only onTextChanged.
     */
    public static class TextWatcherAdapter implements TextWatcher {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }


            @Override
            public void afterTextChanged(Editable s) {

            }

         }



}
