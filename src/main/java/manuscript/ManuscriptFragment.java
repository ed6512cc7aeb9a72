/*
 * Builds the screen for writing an article from a manuscript. It reads a title, extra material and
 * two optional reference blocks, one for structure and one for content, each typed in or filled
 * from an imported file. Picking a file passes through a login check, a storage permission request
 * and the system picker, and the file is then parsed through FsOptViewModel. Tapping generate
 * creates a note document, stores the collected parameters in ParamsContentBinder and opens
 * ShowContentActivity with the new document's fid. Material handed over before the screen opens
 * arrives through the MaterialContentBinder singleton and is cleared once it has been read.
 */
package manuscript;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.MaterialContentBinder;
import com.iflytek.sparkdoc.core.constants.binder.MaterialContentBinder2;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.constants.pojo.FileInfo;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ImportDocPreviewActivity;
import com.iflytek.sparkdoc.function.by_manuscript.views.EditViewContentAndImportView2;
import com.iflytek.sparkdoc.function.by_manuscript.views.EditViewTitleAndCountView;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;

import app.util.Analytics;
import app.util.CommonUtils;
import app.util.PermissionUtils;
import app.util.ActivityTransitionUtils;
import app.util.FileUtils3;

import app.dialog.CustomTipDialog;

import app.editor.selection.BaseFragment;

import app.search.FileImportHelper;

import app.session.UserManager;

import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.ResourceUtils;
import app.util.StringUtils;

import app.viewmodel.FsOptViewModel;

import java.io.File;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Manuscript article generation page.
 *
 * <p>Collects a title, extra material and optional structure/content references
 * (typed or imported from a file), then creates a document and opens the content
 * page so the article can be generated there.</p>
 */
public class ManuscriptFragment extends BaseFragment {

    /* ---------------------------------------------------------------------
     * Views
     * --------------------------------------------------------------------- */

    public FsOptViewModel fsOptViewModel;

    /**
     * These views are looked up in onViewCreated, so any code that runs before then sees null.
     */
    public EditViewTitleAndCountView titleView;
    public EditViewTitleAndCountView extraView;
    public EditViewContentAndImportView2 structReferView;
    public EditViewContentAndImportView2 contentReferView;
    public TextView generateButton;
    public NestedScrollView scrollContainer;
    public View scrollChild;

    /* ---------------------------------------------------------------------
     * State
     * --------------------------------------------------------------------- */

    /** Whether the DeepSeek switch is enabled (defaults to on). */
    public boolean deepSeekEnabled = false;

    /**
     * Holds the material document handed over through MaterialContentBinder, built once in
     * onActivityCreated.
     */
    public FileInfo currentFile;

    /**
     * Used only after being wrapped by DelayedClickListener in bindClickListeners, so very fast
     * repeated taps are filtered before they reach onGenerateClicked.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener generateClickListener = this::onGenerateClicked;
    /**
     * Given to the title and both reference views so that edits in them rerun refreshGenerateState
     * through onReferItemClicked.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener editTextListener = this::onReferItemClicked;

    /**
     * Records which reference view started the file picker so onActivityResult knows where the
     * parsed text should go. It is set just before picking and cleared as soon as the result is
     * read.
     */
    public EditViewContentAndImportView2 pendingImportView;
    /** Guard against firing the generation request twice if the user taps too fast. */
    public boolean submitting = false;

    @Override
    public String getPageName() {
        return "ManuscriptFragment";
    }

    /* ---------------------------------------------------------------------
     * Lifecycle
     * --------------------------------------------------------------------- */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so structReferView and contentReferView are already bound when
        // the handed-over material is applied here.
        super.onActivityCreated(savedInstanceState);
        MaterialContentBinder materialContentBinder = MaterialContentBinder.getInstance();
        String content = materialContentBinder.getContent();
        String title = materialContentBinder.getTitle();
        int type = materialContentBinder.getType();
        if (null != content && null != title) {
            currentFile = FileInfo.fromMaterialDoc(title,content);
            // Type 0 fills the structure reference and type 1 fills the content reference; any
            // other type leaves both views as they were.
            if (type == 0) {
                structReferView.setFileInfo(currentFile);
            }else if (type == 1){
                contentReferView.setFileInfo(currentFile);
            }

        }
        // Clears the singleton even when nothing was applied, so the same material cannot reach
        // the next instance of this screen.
        materialContentBinder.clearParams();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // 4096 is the request code used by openFilePicker, so only results from that picker
            // are handled here.
            if (requestCode == 4096 && data != null) {
                File file = FileUtils3.getFileFromUri(data.getData());
                if (null != file) {
                    // 5242880 bytes is 5 × 1024 × 1024, which matches the 5M limit in the toast.
                    if (file.length() > 5242880) {
                        showToast("文件大小超过5M限制，请重新选择");
                        return;
                    }

                    String path = file.getAbsolutePath();
                    String ext = CommonUtils.formatText(path);
                    if (!CommonUtils.contains(FileImportHelper.DOC_PARSE_EXTENSIONS,ext)) {
                        showToastResource(R.string.toast_import_file_ext_error);
                        return;
                    }
                    FileInfo fileInfo = FileInfo.fromFile(file);
                    // The target view is captured in a local and the field is cleared before the
                    // asynchronous parse starts, so a later pick cannot redirect this result.
                    EditViewContentAndImportView2 view = this.pendingImportView;
                    this.pendingImportView = null;
                    //文件解析内容
                    Consumer<String> consumer = content -> ManuscriptFragment.applyImportedContent(fileInfo, view, content);
                    // The loading state ends when applyImportedContent calls setFileInfo, either
                    // with the file or with null if the parse failed.
                    if (view != null) {
                        view.showLoading();
                    }
                    importFile(path,consumer);
                } else {
                    showToastResource(R.string.toast_import_file_error);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        applyPrimaryStatusBar();
        fsOptViewModel = createViewModelProvider().get(FsOptViewModel.class);
        // Only writes the flag the first time; nothing on this screen reads it afterwards.
        if (!PrefsStore.getDefault().getBoolean("key_sp_manuscript_upgrade_tip", false)) {
            PrefsStore.getDefault().putBoolean("key_sp_manuscript_upgrade_tip", true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manuscript_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinds the custom views' listeners while the views still exist, before any further
        // cleanup.
        releaseViews();
        releaseResources();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A tap on the page background drops focus from a text field and hides the keyboard.
        view.setOnClickListener(this::onBackgroundClicked);
        titleView = view.findViewById(R.id.etcv_manuscript_title);
        extraView = view.findViewById(R.id.etcv_manuscript_extra);
        structReferView = view.findViewById(R.id.evciv_struct_refer);
        contentReferView = view.findViewById(R.id.evciv_content_refer);
        // The reference views report actions as strings: "choose_file" starts an import,
        // "open_container" only logs an event, and "see_file" opens the preview.
        structReferView.setClickListenerByTag(this::onStructReferAction);
        contentReferView.setClickListenerByTag(this::onContentReferAction);
        contentReferView.setItemEditTextListener(editTextListener);
        structReferView.setItemEditTextListener(editTextListener);
        titleView.setItemEditTextListener(editTextListener);
        generateButton = view.findViewById(R.id.tv_common_gen);
        bindClickListeners(generateButton);
        // Also sets the switch to on, which fires onDeepSeekToggled if the switch was off and so
        // updates the stored flag.
        bindDeepSeekSwitch(view.findViewById(R.id.il_manuscript_switch));
        scrollContainer = view.findViewById(R.id.nsv_fl_container);
        if (null != scrollContainer) {
            scrollChild = scrollContainer.getChildAt(0);
            // The touch listener is only attached if the layout contains the scroll container; its
            // first child receives the touches.
            scrollChild.setOnTouchListener(this::onContainerTouch);
        }
    }

    public final void releaseViews() {
        if (null != titleView)
            titleView.unbindListeners();
        if (null != extraView)
            extraView.unbindListeners();
        if (null != structReferView)
            structReferView.unbindListeners();
        if (null != contentReferView)
            contentReferView.unbindListeners();
    }

    /* ---------------------------------------------------------------------
     * View setup
     * --------------------------------------------------------------------- */

    /** Status bar in the primary gray color. */
    public final void applyPrimaryStatusBar() {
        setStatusBarColorRes(R.color.color_primary_gray);
    }

    private void onBackgroundClicked(View v) {
        Activity activity = getActivity();
        if (null == activity) {
            return;
        }

        View view = activity.getCurrentFocus();
        if (view instanceof EditText) {
            view.clearFocus();
            hideKeyboard();
        }
    }

    private void onStructReferAction(String action) {
        if (CommonUtils.isEqual(action, "choose_file")) {
            pendingImportView = structReferView;
            pickFileAfterLogin();
        }else if (CommonUtils.isEqual(action, "open_container")) {
            Analytics.trackEventSimple("str_event_bms_refer_struct", R.string.str_event_bms_refer_struct, "1.0.0");
        } else if (CommonUtils.isEqual(action, "see_file")) {
            openContentPreview(structReferView);
        }
    }

    private void onContentReferAction(String action) {
        if (CommonUtils.isEqual(action, "choose_file")) {
            pendingImportView = contentReferView;
            pickFileAfterLogin();
        }else if (CommonUtils.isEqual(action, "open_container")) {
            Analytics.trackEventSimple("str_event_bms_refer_content", R.string.str_event_bms_refer_content, "1.0.0");
        } else if (CommonUtils.isEqual(action, "see_file")) {
            openContentPreview(contentReferView);
        }
    }

    /** Route all button taps on this page through a single delayed-click wrapper. */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            // Every view passed in ends up in onGenerateClicked, which ignores any id other than
            // the generate button.
            view.setOnClickListener(DelayedClickListener.wrap(generateClickListener));
        }
    }

    public final void bindDeepSeekSwitch(View root) {
        Switch deepSeekSwitch = root.findViewById(R.id.sw_common_doc_switch_manuscript);
        deepSeekSwitch.setOnCheckedChangeListener(this::onDeepSeekToggled);
        // The listener is attached before setChecked so that this first change is recorded in the
        // field and sent to analytics.
        deepSeekSwitch.setChecked(true);
    }

    private void onDeepSeekToggled(CompoundButton buttonView, boolean isChecked) {
        deepSeekEnabled = isChecked;
        Analytics.trackEventWithProperty("str_event_bms_ai_deep_seek", R.string.str_event_bms_ai_deep_seek, "1.0.0", isChecked ? "开" : "关");
    }

    private void onGenerateClicked(View v) {
        int id = v.getId();
        // The id check lets this one listener be shared with other buttons without starting
        // generation for them.
        if (id == R.id.tv_common_gen) {
            startGenerate();
        }
    }

    private boolean onContainerTouch(View v, MotionEvent e) {
        Activity activity = getActivity();
        if (null == activity) return false;

        // Only ACTION_DOWN on something other than a text field clears focus, so each gesture
        // hides the keyboard once.
        if (!(v instanceof EditText) && e.getAction() == MotionEvent.ACTION_DOWN) {
            View view = activity.getCurrentFocus();
            if (view instanceof EditText) {
                view.clearFocus();
                hideKeyboard();
            }
        }
        // Returning false leaves the touch unconsumed, so scrolling and child clicks still work.
        return false;
    }
    private void onReferItemClicked(View view) {
        int id = view.getId();
        switch (id){
            // Edits to the title or to either reference change whether generation is allowed;
            // other views are ignored.
            case R.id.etcv_manuscript_title:
            case R.id.evciv_content_refer:
            case R.id.evciv_struct_refer:
                refreshGenerateState();
                break;
            default:
                break;
        }
    }
    /* ---------------------------------------------------------------------
     * File import
     * --------------------------------------------------------------------- */

    public final void pickFileAfterLogin() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The picker opens only after login succeeds, and then only once storage permission has
        // been granted.
        UserManager.getInstance().checkLoginThen(activity, () -> ensureLoginThenPickFile(activity));
    }

    private void ensureLoginThenPickFile(Activity activity) {
        Runnable runnable = this::openFilePicker;
        PermissionUtils.requestStoragePermission(activity, runnable);
    }

    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileImportHelper.getDocParseMimeTypes());
        // The MIME filter comes from FileImportHelper; onActivityResult also checks the file
        // extension against the same helper's list.
        startActivityForResult(intent, 4096);
    }

    public final void showUploadFailTip() {
        CustomTipDialog tipDialog = new CustomTipDialog(requireContext(), CustomTipDialog.TipType.TIP_SHARE);
        tipDialog.show();
        // The dialog is shown first and then configured through chained setters.
        tipDialog
                .setHorizontalPadding(24)
                .setSureText("我知道了")
                .setContentAligned("上传文件失败，请重试", true);
    }

    public final void importFile(String filePath,Consumer<String> consumer) {
        // The returned LiveData can emit several times while parsing runs; each emission carries
        // the text and a progress value.
        LiveData<Pair<Pair<String, Integer>, String>> uploadStatusLiveData = fsOptViewModel.parseFileText(filePath);
        // Observing with the view lifecycle owner stops the updates once the view is destroyed.
        uploadStatusLiveData.observe(getViewLifecycleOwner(), pair -> onFileImported(consumer,pair));
    }

    private void onFileImported(Consumer<String> consumer,Pair<Pair<String, Integer>, String> pair) {
        // Drops late emissions once the fragment is no longer alive, so no dialog or view update
        // happens after it has gone.
        if (!isFragmentAlive()) {
            return;
        }
        Pair<String, Integer> first = pair.first;
        String content = first.first;
        int progress = first.second;
        // A null text means the parse failed: the tip is shown and the consumer gets null, which
        // clears the target view.
        if (content == null) {
            showUploadFailTip();
            consumer.accept(null);
        }else {
            // Emissions that still carry text but have not reached 100 are ignored, so the
            // consumer runs once, with the final text.
            if (progress != 100) {
                return;
            }
            // File has been imported
            consumer.accept(content);
        }
    }

    public static void applyImportedContent(FileInfo fileInfo, EditViewContentAndImportView2 view,
                                            String content) {
        fileInfo.content = content;
        if (null != view) {
            // Null content removes the file from the view; otherwise the view shows the file with
            // its parsed text.
            view.setFileInfo(null == content ? null : fileInfo);
        }
    }

    /**
     * Feeds the binder 1000 characters at a time. For example, 2500 characters become chunks
     * covering 0–1000, 1000–2000 and 2000–2500, because the last end is capped at the string
     * length. An empty string adds no chunks.
     */
    public static void fillBinderInChunks(String content,MaterialContentBinder2 contentBinder) {
        int offset = 0;
        int chunkSize = 1000;
        while (offset < content.length()) {
            int count = chunkSize;
            int endOffset = Math.min(count + offset, content.length());
            contentBinder.addChunk(content.substring(offset, endOffset));
            offset += count;
        }
    }
    public final void openContentPreview(EditViewContentAndImportView2 view){
        Context context = getContext();
        if (context == null) {
            return;
        }
        MaterialContentBinder2 contentBinder = MaterialContentBinder2.getInstance();
        // Clearing first keeps chunks from an earlier preview out of this one.
        contentBinder.clear();
        //预览参考内容
        String wholeContent = view.getContentStr();
        // The chunks are filled on a background thread while the preview activity starts, so that
        // activity may open before all chunks have been added.
        CommonUtils.runInBackground(() -> fillBinderInChunks(wholeContent, contentBinder));
        startActivity(new Intent(context, ImportDocPreviewActivity.class));
    }

    /* ---------------------------------------------------------------------
     * Generation
     * --------------------------------------------------------------------- */

    /**
     * Enables generation only once the title is filled and a content or
     * structure reference is enabled.
     */
    public final void refreshGenerateState() {
        String title = titleView.getEditContent();
        boolean showContentRefer = contentReferView.getContentEnable();
        boolean structReferEnable = structReferView.getContentEnable();

        // The content reference asks for its article type only while no structure reference is
        // given; with one, the type field is hidden and optional.
        contentReferView.setTypeVisible(!structReferEnable);
        boolean allowGenerate = StringUtils.isNotEmpty(title) && (showContentRefer
                || structReferEnable);
        generateButton.setEnabled(allowGenerate);
    }

    /* ---------------------------------------------------------------------
     * Create + open editor
     * --------------------------------------------------------------------- */

    public final void startGenerate() {
        // runWithActivity supplies the host activity that the login check needs.
        runWithActivity(this::ensureLoginThenSubmit);
    }

    private void ensureLoginThenSubmit(Activity activity) {
        if (!isFragmentAlive()) {
            return;
        }

        // Submission and its analytics event happen only after the login check calls back.
        UserManager.getInstance().checkLoginThen(activity, () -> submitAndReport());
    }

    private void submitAndReport() {
        buildAndCreate();

        HashMap<String, String> map = new HashMap<>();
        // The switch state is sent as the string "true" or "false".
        map.put("switch", deepSeekEnabled + "");
        Analytics.trackEventWithMap("str_event_bms_submit", R.string.str_event_bms_submit, map);
    }

    public final void createDocument(String name, Consumer<String> callback) {
        // Offline, the method returns without calling the callback, so nothing opens and
        // submitting stays false.
        if (!isNetworkOnline()) {
            return;
        }
        // submitting stays true from here until onDocCreated runs, and any tap in between only
        // shows the processing tip.
        if (submitting) {
            showToastResource(R.string.str_processing_tip);
            return;
        }
        // Set before the request is sent, so a second tap that arrives before the response is
        // rejected.
        this.submitting = true;

        VoDocCreateDto request = new VoDocCreateDto();
        String parentFolderId = UserManager.getInstance().getPlainFolderFid();
        request.parentFid = parentFolderId;
        request.docType = "note";
        request.spaceType = 1;
        //默认使用当前“文章标题”作为“文档标题”
        if (StringUtils.isNotEmpty(name) && !CommonUtils.isEqual(name, "无")) {
            // A blank name, or the placeholder 无 that buildAndCreate uses for empty material,
            // leaves the name unset so the server applies its own default.
            request.name = name;
        }
        Observer<BaseDto> observer = baseResult -> onDocCreated(callback, baseResult);
        // Observed with the fragment rather than the view lifecycle, so the reply still reaches
        // onDocCreated, which checks whether the fragment is alive.
        fsOptViewModel.createDoc(request).observe(this, observer);
    }

    private void onDocCreated(Consumer<String> callback, BaseDto baseResult) {
        // The flag is reset before the liveness check, so a reply that comes after the fragment
        // has gone still unlocks later submits.
        submitting = false;

        String fid = null;
        // When the request fails, fid stays null and the callback still runs with null.
        if (baseResult.isSuccess()) {
            FsItemTb item = (FsItemTb) baseResult.getData();
            fid = item.getFid();
        }
        if (!isFragmentAlive()) {
            return;
        }
        // Here the callback is openManuscriptEditor, which passes this fid to the editor screen.
        callback.accept(fid);
    }

    public final void buildAndCreate() {
        // Empty arrays are passed on to ParamsContentBinder unchanged; this screen puts all its
        // parameters in ExtraParams.
        String[] paramRequires = new String[0];
        String[] paramExtras = new String[0];

        // Returns early if onViewCreated has not bound the views yet.
        if (null == structReferView) {
            return;
        }

        //参考内容
        boolean showContentRefer = contentReferView.getContentEnable();
        //参考结构
        boolean showStructureRefer = structReferView.getContentEnable();
        ExtraParams extraParams = new ExtraParams();
        extraParams.title = titleView.getEditContent();
        String typeCodeAutoStruct;

        if (showContentRefer) {
            extraParams.articleType = contentReferView.getTypeStr();
            extraParams.contentArticle = contentReferView.getContentStr();
        }

        if (showStructureRefer) {
            extraParams.structureArticle = structReferView.getContentStr();
            typeCodeAutoStruct = "10";
        } else {
            typeCodeAutoStruct = "11";
        }

        String reference = extraView.getEditContent();
        // Empty extra material becomes the placeholder 无, so the material field is never empty.
        if (StringUtils.isEmpty(reference)) {
            reference = "无";
        }
        extraParams.material = reference;
      String finalTypeCodeAutoStruct = typeCodeAutoStruct;
      // The type code needs a final copy so the lambda can capture it; the document title is the
      // article title.
      createDocument(extraParams.title, fid ->openManuscriptEditor( paramRequires, paramExtras, extraParams, finalTypeCodeAutoStruct, fid));
    }

    private void openManuscriptEditor(String[] paramRequires, String[] paramExtras, ExtraParams extraParams, String typeCodeAutoStruct, String fid) {
        // requireContext throws if the fragment has been detached, but onDocCreated has already
        // checked that it is alive.
        Intent intent = new Intent(requireContext(), ShowContentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", ResourceUtils.getString(R.string.str_write_by_manuscript));
        bundle.putString("create_type", "manuscript");

        // The parameters go to a singleton binder instead of the Intent, so ShowContentActivity
        // has to read them from ParamsContentBinder.
        ParamsContentBinder.getInstance().bindParams(paramRequires, paramExtras, extraParams);
        //10参考结构,11未参考结构
        bundle.putString("topic", typeCodeAutoStruct);
        bundle.putBoolean("deep_seek_switch", deepSeekEnabled);
        bundle.putString("fid", fid);

        intent.putExtras(bundle);
        // Opens the editor with the bundle above, including the switch state and the possibly null
        // fid.
        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
    }

}
