/*
 * Runs the AI slide-deck creation screen: the user types a topic of up to 2000 characters, can
 * attach one document, can dictate text through a voice popup, toggles a net-search switch and
 * sees up to 12 templates laid out in two columns. Picking a file runs through network, login and
 * storage-permission checks, then size and extension checks, then an upload whose LiveData
 * progress drives the file card and sets fileObjectId. The fields fileName, fileObjectId and
 * uploading are shared by the upload path, the send button and the close button. Sending passes
 * the text, file id and net-search flag to the outline screen through a singleton binder. Choosing
 * a template snapshots the input into a binder and swaps this fragment for a detail fragment on
 * the back stack. View models are created in onCreate, views are bound in onViewCreated and
 * template loading starts in onActivityCreated.
 */
package app.ppt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.common.views.InterceptViewGroup;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTInputBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTInputListBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTDetailImage;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTTemplateItem;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.ppt.activity.PPTActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTOutlineActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTTemplateListActivity;
import com.iflytek.sparkdoc.function.ppt.views.PPTTemplateItemView;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.util.PermissionUtils;

import app.dialog.CustomTipDialog;

import app.voice.MicTextPopup;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.ResourceUtils;
import app.util.StringUtils;

import app.search.FileImportHelper;

import app.session.UserManager;

import app.viewmodel.FsOptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.PptViewModel;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import app.editor.selection.BaseFragment;

import com.blankj.utilcode.util.KeyboardUtils;

import kotlin.text.StringsKt;

public final class AiPptFragment extends BaseFragment {
    /**
     * Request code that pickFile passes to startActivityForResult; onActivityResult handles a
     * result only when it carries this code.
     */
    public final int REQUEST_CODE_PICK_FILE = 4096;
    /**
     * Input cap, applied to the edit text in onViewCreated and checked by textWatcher to warn the
     * user.
     */
    public final int maxTextLength = 2000;

    public SparkViewModel pptConfigViewModel;

    public UserViewModel pptFileViewModel;

    /**
     * Upload view model; uploadFile observes the LiveData returned by its uploadPptFile.
     */
    public FsOptViewModel pptUploadViewModel;

    /**
     * Template view model; its template list feeds onTemplateListChanged, and onActivityCreated
     * starts loading it.
     */
    public PptViewModel pptTemplateViewModel;

    public PrivacyTracker pptDataViewModel;

    /**
     * Container whose touch interception is switched by the voice popup's long-press state.
     */
    public InterceptViewGroup interceptContainer;

    /**
     * Built lazily on the first toggleFilePopup, anchored to the mic icon, then reused;
     * onDestroyView dismisses and resets it.
     */
    public MicTextPopup filePopup;

    /**
     * Receives the templates at even indexes (0, 2, 4 …); templateLayout2 receives the odd ones.
     */
    public LinearLayout templateLayout1;

    public LinearLayout templateLayout2;

    public View docFileContainer;
    public CustomWeightTextView tvFileTitle;
    public View llFileInfo;
    public TextView tvFileExt;
    public TextView tvFileSize;
    public TextView tvUploadStatus;
    public ImageView ivAttachment;
    public ImageView ivFileClose;
    public ImageView ivFileIcon;
    public ImageView ivSend;
    public ImageView ivMic;
    public ScrollEditText etContent;
    public View llNetSearch;
    public CustomWeightTextView cwtvNetSearchTip;
    /**
     * Full name of the picked file, set in showFileInfo; the close button resets it to empty.
     */
    public String fileName = "";
    /**
     * Server id of the uploaded file. It is set only when progress reaches 100, and an empty value
     * means no usable attachment.
     */
    public String fileObjectId = "";
    /**
     * True from uploadFile until a progress callback reports failure or completion; while true,
     * tapping send only shows a toast.
     */
    public boolean uploading;
    /**
     * One-shot flag: when set, the next keyboard-hidden event leaves the edit focus alone and
     * clears the flag.
     */
    public boolean ignoreKeyboardHide;
    /**
     * Whether the "don't show again" box in the upload tip is ticked. It is loaded from prefs,
     * flipped by taps and saved on confirm.
     */
    public boolean tipChecked;

    /**
     * Enables send when there is text or an uploaded file. For example, empty text with
     * fileObjectId set still enables it.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            updateSendButton(!(editable == null || editable.length() == 0) || !StringUtils.isEmpty(fileObjectId));
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Fires on every change that leaves 2000 or more characters, so the toast repeats
            // while the text stays at the cap.
            if ((text != null ? text.length() : 0) >= maxTextLength) {
                showToast("输入内容不能超过2000字");
            }
        }
    };

    /**
     * Single handler for the bound buttons; bindClickListeners wraps it in DelayedClickListener
     * before attaching it.
     */
    public final View.OnClickListener clickListener = view -> onViewClick(this, view);

    /**
     * Only logs connectivity changes; it is registered in onStart and unregistered in onStop.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("有网络，网络链接");
        }

        @Override
        public void onDisconnected() {
            logDebug("无网络，网络断开");
        }
    };

    /**
     * Posted 500 ms after templates are laid out, and it calls releaseResources.
     */
    public final Runnable resetRunnable = () -> runRelease(this);

    /**
     * Saves the current input into the list binder before launching, so the template list screen
     * can read it; the "outline" extra is false.
     */
    public final void openTemplateList() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PPTTemplateListActivity.class);
        intent.putExtra("outline", false);
        saveInputForList();
        ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    }

    /**
     * The first call builds the popup, and requireNonNull throws if the mic view is missing. If
     * the popup is showing it is dismissed; otherwise it is shown and its result and long-press
     * listeners are set again on each show.
     */
    public final void toggleFilePopup() {
        if (filePopup == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            ImageView anchor = Objects.requireNonNull(ivMic);
            filePopup = new MicTextPopup(activity, anchor);
        }

        PopupWindow window = filePopup;
        boolean visible = window != null ? window.isShowing() : false;
        MicTextPopup popup;
        if (visible) {
            popup = filePopup;
            if (popup != null) {
                popup.dismissWithAnchorState(false);
            }
        } else {
            popup = filePopup;
            if (popup != null) {
                popup.showAtAnchor();
            }

            popup = filePopup;
            if (popup != null) {
                popup.setResultListener(pair -> insertText(this, pair));
            }

            popup = filePopup;
            if (popup != null) {
                popup.setLongPressListener(isLong -> setInterceptEnabled(this, isLong));
            }
        }
    }

    /**
     * Passes the popup's long-press state straight to the container so it intercepts touches only
     * while the press lasts.
     */
    public static final void setInterceptEnabled(AiPptFragment fragment, Boolean isLong) {
        InterceptViewGroup container = fragment.interceptContainer;
        if (container != null) {
            container.setShouldIntercept(isLong);
        }

    }

    /**
     * pair.second is the recognised text, inserted at the cursor; pair.first is read but not used.
     * A selection start of -1, meaning no selection, is clamped to 0, so the text then goes to the
     * start.
     */
    public static final void insertText(AiPptFragment fragment, Pair resultData) {
        Integer op = (Integer)resultData.first;
        String result = (String)resultData.second;
        ScrollEditText etContent = fragment.etContent;
        if (etContent != null) {
            int offset = etContent.getSelectionStart();
            Editable editable = etContent.getEditableText();
            editable.insert(offset > 0 ? offset : 0, result);
        }

    }

    @Override
    public String getPageName() {
        return "PPTFragment";
    }

    /**
     * Registered from onActivityCreated and removed by releaseKeyboard in onDestroyView.
     */
    public static final void registerKeyboardListener(AiPptFragment fragment, Activity activity) {
        KeyboardUtils.registerSoftInputChangedListener(activity, height -> onKeyboardHeightChanged(fragment, height));
    }

    /**
     * A height of 0 or less means the keyboard closed. Focus is cleared unless handleMicClick set
     * ignoreKeyboardHide, which is consumed here once.
     */
    public static final void onKeyboardHeightChanged(AiPptFragment fragment, int height) {
        if (height <= 0) {
            fragment.logDebug("isWsFocus:" + fragment.ignoreKeyboardHide);
            if (!fragment.ignoreKeyboardHide) {
                fragment.clearEditFocus();
            } else {
                fragment.ignoreKeyboardHide = false;
            }
        }

    }

    public static final void releaseKeyboard(Activity activity) {
        KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
    }

    /**
     * Gate chain: online, then attached to an activity, then logged in, then storage permission,
     * then the system file picker.
     */
    public final void checkAndPickFile() {
        if (!isNetworkOnline()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(activity, () -> checkPermissionThenPickFile(activity, this));
    }

    /**
     * Same gating as checkAndPickFile up to login, but it then asks for audio permission and
     * toggles the voice popup.
     */
    public final void showFileSourceMenu() {
        if (!isNetworkOnline()) {
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserManager.getInstance().checkLoginThen(activity, () -> checkPermissionThenTogglePopup(activity, this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ppt_view, container, false);
        return view;
    }

    /**
     * Returns null when detached. The template is stored as the view's tag for
     * onTemplateItemClick, and the cover is null when the template has no detail image list.
     */
    public final View createTemplateView(PPTTemplateItem data) {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        } else {
            View view = LayoutInflater.from(activity).inflate(R.layout.layout_ppt_template_item_use_view, (ViewGroup)null);
            View path = view.findViewById(R.id.ppt_template_item);
            PPTTemplateItemView item = (PPTTemplateItemView)path;
            PPTDetailImage detailImage = data.getDetailImageList();
            item.setTemplatePic(detailImage != null ? detailImage.getTitleCoverImage() : null);
            item.setTag(data);
            item.setOnClickListener(itemView -> onTemplateItemClick(this, itemView));
            return view;
        }
    }

    /**
     * The selected state is pushed to both the switch and its tip, and the background drawable is
     * swapped to match.
     */
    public final void setNetSearchSelected(boolean selected) {
        View netSearch = llNetSearch;
        if (netSearch != null) {
            netSearch.setSelected(selected);
        }

        View tip = cwtvNetSearchTip;
        if (tip != null) {
            tip.setSelected(selected);
        }

        if (selected) {
            View background = llNetSearch;
            if (background != null) {
                background.setBackgroundResource(R.drawable.shape2_radius_6_red1_red);
            }
        } else {
            View background = llNetSearch;
            if (background != null) {
                background.setBackgroundResource(R.drawable.shape2_radius_6_gray);
            }
        }

    }

    /**
     * Snapshots the input into the create binder before the template detail fragment opens. A
     * missing edit text or text becomes "", and a missing size view becomes an empty size string.
     */
    public final void saveInputForCreate() {
        ParamsPPTInputBinder binder = ParamsPPTInputBinder.getInstance();
        CharSequence sizeText = null;
        Object content;
        if (etContent != null) {
            content = etContent.getText();
        } else {
            content = null;
        }

        if (content == null) {
            content = "";
        }

        boolean isNet = false;
        if (llNetSearch != null && llNetSearch.isSelected()) {
            isNet = true;
        }

        // The extension text is read but not passed on.
        if (tvFileExt != null) {
            tvFileExt.getText();
        }

        if (tvFileSize != null) {
            sizeText = tvFileSize.getText();
        }

        binder.setInputContent(content.toString()).setIsNet(isNet).setFileName(fileName).setFileObjectId(fileObjectId).setFileSize((sizeText != null ? sizeText : "").toString());
    }

    /**
     * Same snapshot as saveInputForCreate, written into the list binder and without the extension
     * read.
     */
    public final void saveInputForList() {
        ParamsPPTInputListBinder binder = ParamsPPTInputListBinder.getInstance();
        CharSequence sizeText = null;
        Object content;
        if (etContent != null) {
            content = etContent.getText();
        } else {
            content = null;
        }

        if (content == null) {
            content = "";
        }

        boolean isNet = false;
        if (llNetSearch != null && llNetSearch.isSelected()) {
            isNet = true;
        }

        if (tvFileSize != null) {
            sizeText = tvFileSize.getText();
        }

        binder.setInputContent(content.toString()).setIsNet(isNet).setFileName(fileName).setFileObjectId(fileObjectId).setFileSize((sizeText != null ? sizeText : "").toString());
    }

    /**
     * Null views are skipped, and each remaining view gets its own throttled wrapper around the
     * shared clickListener.
     */
    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.wrap(clickListener));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PptViewModel viewModel = pptTemplateViewModel;
        if (viewModel != null) {
            LiveData templateList = viewModel.getTemplateList();
            if (templateList != null) {
                // Each emitted list goes to onTemplateListChanged; the observer follows the view
                // lifecycle, so it stops when the view is destroyed.
                templateList.observe(getViewLifecycleOwner(), list -> onTemplateListChanged((List<PPTTemplateItem>) list));
            }
        }

        runWithActivity(activity -> registerKeyboardListener(this, activity));
        viewModel = pptTemplateViewModel;
        if (viewModel != null) {
            // Requests the theme categories before the first template page.
            viewModel.getThemeCategory();
        }

        viewModel = pptTemplateViewModel;
        if (viewModel != null) {
            // The first page, with no filter.
            viewModel.reloadTemplates("", "", "");
        }

    }

    /**
     * Shows at most the first 12 templates. For example, with 5 items layout1 gets indexes 0, 2
     * and 4, and layout2 gets 1 and 3. Views are appended without clearing the columns first. A
     * null or empty list finishes the host activity.
     */
    private void onTemplateListChanged(List<PPTTemplateItem> dataList) {
        if (dataList != null && !dataList.isEmpty()) {
            // At most 12 templates, alternating between the two columns.
            List<PPTTemplateItem> shown = dataList.subList(0, Math.min(dataList.size(), 12));

            int size = shown.size();
            for (int index = 0; index < size; index++) {
                PPTTemplateItem data = shown.get(index);
                LinearLayout templateLayout = index % 2 == 0 ? templateLayout1 : templateLayout2;
                addTemplateItem(templateLayout, data);
            }

            postDelayed(resetRunnable, 500L);
        } else {
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        }

    }

    /**
     * Does nothing when the fragment is detached (null view) or the column is missing.
     */
    public final void addTemplateItem(LinearLayout parent, PPTTemplateItem data) {
        View view = createTemplateView(data);
        if (view == null) {
            return;
        }

        if (parent != null) {
            parent.addView(view);
        }

    }

    /**
     * Handles only a successful pick carrying this request code and data. The URI is turned into a
     * File, sizes above 10,485,760 bytes (10 × 1024 × 1024) are rejected, and the extension must
     * be in the markdown-parse list. An accepted file locks the attachment button, shows the
     * uploading card, fills the file info and starts the upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_PICK_FILE && data != null) {
            File file = FileUtils3.uriToFile(data.getData());
            if (file != null) {
                // 10 MB upload limit.
                if (file.length() > 10485760L) {
                    showToast("文件大小超过10M限制，请重新选择");
                    return;
                }
                String absolutePath = file.getAbsolutePath();
                String extension = CommonUtils.formatText(absolutePath);
                String[] extensions = FileImportHelper.MARKDOWN_PARSE_EXTENSIONS;
                if (kotlin.collections.ArraysKt.contains(extensions, extension)) {
                    setAttachmentEnabled(false);
                    showUploadingFile();
                    showFileInfo(file);
                    uploadFile(absolutePath);
                } else {
                    showToastResource(R.string.toast_import_file_ext_error);
                }
            } else {
                showToastResource(R.string.toast_import_file_error);
            }
        }
    }

    /**
     * When the fragment is shown again, for example after the detail fragment is popped, the
     * translucent toolbar and the status bar colour are restored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FragmentActivity activity = getActivity();
            PPTActivity pptActivity = null;
            if (activity instanceof PPTActivity) {
                pptActivity = (PPTActivity)activity;
            }

            if (pptActivity != null) {
                View toolBar = pptActivity.getToolBar();
                if (toolBar != null) {
                    toolBar.setBackgroundColor(ResourceUtils.getColor(R.color.translucent));
                }
            }

            setStatusBarColorRes(R.color.color2_primary_gray);
        }

    }

    /**
     * View models are created here so they exist before onActivityCreated observes templates and
     * before any upload.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.color2_primary_gray);
        sendEmptyEvent();
        pptUploadViewModel = createViewModelProvider().get(FsOptViewModel.class);
        pptFileViewModel = createViewModelProvider().get(UserViewModel.class);
        pptConfigViewModel = createViewModelProvider().get(SparkViewModel.class);
        pptTemplateViewModel = createViewModelProvider().get(PptViewModel.class);
        pptDataViewModel = createViewModelProvider().get(PrivacyTracker.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        interceptContainer = (InterceptViewGroup)view.findViewById(R.id.ivg_free_create_container);
        docFileContainer = view.findViewById(R.id.cl_free_create_doc_file);
        ivFileClose = (ImageView)view.findViewById(R.id.iv_free_create_doc_file_close);
        ivFileIcon = (ImageView)view.findViewById(R.id.iv_free_create_doc_file_icon);
        tvFileTitle = (CustomWeightTextView)view.findViewById(R.id.tv_free_create_doc_file_title);
        llFileInfo = view.findViewById(R.id.ll_free_create_doc_file_info);
        tvFileExt = (TextView)view.findViewById(R.id.tv_free_create_doc_file_ext);
        tvFileSize = (TextView)view.findViewById(R.id.tv_free_create_doc_file_size);
        tvUploadStatus = (TextView)view.findViewById(R.id.tv_free_create_doc_file_upload_status);
        // The file card stays hidden until a file is picked.
        hideViews(docFileContainer);
        ScrollEditText editText = (ScrollEditText)view.findViewById(R.id.et_free_create_doc_content);
        etContent = editText;
        if (editText != null) {
            editText.setHint((CharSequence)"请输入你想要创作的主题、要求或参考内容");
            editText.addTextChangedListener(textWatcher);
            editText.setMaxLength(maxTextLength);
        }

        bindClickListeners(ivFileClose);
        ivAttachment = (ImageView)view.findViewById(R.id.iv_free_create_attachment);
        ImageView mic = (ImageView)view.findViewById(R.id.iv_free_create_mic);
        ivMic = mic;
        if (mic != null) {
            mic.setOnClickListener(v -> onMicClick(this, v));
        }

        ivSend = (ImageView)view.findViewById(R.id.iv_free_create_send);
        bindClickListeners(ivAttachment, ivSend);
        llNetSearch = view.findViewById(R.id.ll_net_search);
        cwtvNetSearchTip = (CustomWeightTextView)view.findViewById(R.id.cwtv_net_search_tip);
        // Net search starts switched on.
        setNetSearchSelected(true);
        bindClickListeners(llNetSearch);
        // Send starts disabled; textWatcher and showUploadComplete enable it.
        updateSendButton(false);
        TextView tvCategoryFreeTemplate = (TextView)view.findViewById(R.id.tv_template_category);
        bindClickListeners(tvCategoryFreeTemplate);
        templateLayout1 = (LinearLayout)view.findViewById(R.id.ll_ppt_template_1);
        templateLayout2 = (LinearLayout)view.findViewById(R.id.ll_ppt_template_2);
    }

    /**
     * Logs the voice-input event, then runs handleMicClick only if an activity is attached.
     */
    public static final void onMicClick(AiPptFragment fragment, View v) {
        Analytics.trackEventSimple("AIPPT_voice_input", R.string.str_event_ai_ppt_asr, "1.0.0");
        fragment.runWithActivity(activity -> handleMicClick(fragment, activity));
    }

    public static final void runShowFileSourceMenu(AiPptFragment fragment) {
        fragment.showFileSourceMenu();
    }

    /**
     * If the keyboard is open, ignoreKeyboardHide is set and the menu opens 50 ms later; otherwise
     * it opens at once.
     */
    public static final void handleMicClick(AiPptFragment fragment, Activity activity) {
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            // Keep focus while the keyboard closes for the popup.
            fragment.ignoreKeyboardHide = true;
            fragment.runDelayed(() -> runShowFileSourceMenu(fragment), 50L);
        } else {
            fragment.showFileSourceMenu();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    public final void setAttachmentButtonEnabled(boolean enable) {
        View attachment = ivAttachment;
        if (attachment != null) {
            attachment.setEnabled(enable);
        }
    }

    /**
     * Combines the button's enabled state with the onFileStateChanged hook.
     */
    public final void setAttachmentEnabled(boolean enable) {
        setAttachmentButtonEnabled(enable);
        onFileStateChanged(enable);
    }

    public final void onFileStateChanged(boolean enable) {
    }

    /**
     * setEnabled is called only when ivSend exists and its state differs from the requested one.
     */
    public final void updateSendButton(boolean shouldEnable) {
        View send = ivSend;
        if (!(send != null && send.isEnabled() == shouldEnable)) {
            send = ivSend;
            if (send != null) {
                send.setEnabled(shouldEnable);
            }
        }

    }

    /**
     * Shows the formatted size, stores the full name and titles the card with the part before the
     * last dot; for example, "plan.v2.pdf" becomes "plan.v2".
     */
    public final void showFileInfo(File file) {
        if (tvFileSize != null) {
            tvFileSize.setText(CommonUtils.formatFileSize(file.length()));
        }

        String name = file.getName();
        fileName = name;
        name = file.getName();
        int lastIndex = StringsKt.lastIndexOf(name, ".", StringsKt.getLastIndex(name), false);
        if (tvFileTitle != null) {
            String title = name.substring(0, lastIndex);
            tvFileTitle.setText(title);
        }

        String fileType = CommonUtils.getFileType(name);
        if (fileType != null) {
            ImageView icon;
            // A Java string switch: each case constant is the hashCode of the string compared in
            // it, and equals guards against collisions. For example, "Md" gives 77 × 31 + 100 =
            // 2487. Any other type leaves the icon unchanged.
            switch (fileType.hashCode()) {
                case 2487:
                    if (fileType.equals("Md")) {
                        icon = ivFileIcon;
                        if (icon != null) {
                            icon.setImageResource(R.drawable.selector2_free_create_md);
                        }
                    }
                    break;
                case 80082:
                    if (fileType.equals("Pdf")) {
                        icon = ivFileIcon;
                        if (icon != null) {
                            icon.setImageResource(R.drawable.selector2_free_create_pdf);
                        }
                    }
                    break;
                case 2702122:
                    if (fileType.equals("Word")) {
                        icon = ivFileIcon;
                        if (icon != null) {
                            icon.setImageResource(R.drawable.selector2_free_create_word);
                        }
                    }
                    break;
                case 84560:
                    if (fileType.equals("Txt")) {
                        icon = ivFileIcon;
                        if (icon != null) {
                            icon.setImageResource(R.drawable.selector2_free_create_txt);
                        }
                    }
            }
        }

        // The type label, which may be null, is shown as the extension text.
        if (tvFileExt != null) {
            tvFileExt.setText(fileType);
        }

    }

    /**
     * Marks the status view as selected before setting the message; showUploadingFile clears that
     * state.
     */
    public final void showUploadStatus(String message) {
        TextView status = tvUploadStatus;
        if (status != null) {
            status.setSelected(true);
            status.setText(message);
        }

    }

    /**
     * Shows the card at 0%. The info row is made invisible, keeping its space, and the close
     * button is made invisible, which makes onViewClick ignore close taps during the upload.
     */
    public final void showUploadingFile() {
        showViews(docFileContainer);
        ImageView icon = ivFileIcon;
        if (icon != null) {
            icon.setSelected(false);
        }

        invisibleViews(llFileInfo);
        TextView status = tvUploadStatus;
        if (status != null) {
            status.setVisibility(View.VISIBLE);
            status.setText((CharSequence)"上传中... 0%");
            status.setSelected(false);
        }

        invisibleViews(ivFileClose);
    }

    /**
     * uploading is set before observing, and every emission of the returned LiveData goes to
     * onUploadProgress for this view's lifecycle.
     */
    public final void uploadFile(String file) {
        uploading = true;
        FsOptViewModel viewModel = pptUploadViewModel;
        if (viewModel != null) {
            LiveData progress = viewModel.uploadPptFile(file);
            if (progress != null) {
                progress.observe(getViewLifecycleOwner(), result -> onUploadProgress((Pair<Pair<String, Integer>, String>) result));
            }

        }

    }

    /**
     * pair.first holds the file id and percent; pair.second is not read. If the fragment is gone,
     * the flag is reset and nothing else happens. A null id means failure; an id with a percent
     * other than 100, for example 40, updates the text and keeps uploading true; 100 completes the
     * upload and stores the id.
     */
    private void onUploadProgress(Pair<Pair<String, Integer>, String> pairStringPair) {
        if (!isFragmentAlive()) {
            uploading = false;
            return;
        }
        boolean isUploading = false;
        Pair first = pairStringPair.first;
        String fileId = (String)first.first;
        Integer percent = (Integer)first.second;
        if (fileId == null) {
            showUploadFailure();
        } else if (percent == null || percent.intValue() != 100) {
            TextView status = tvUploadStatus;
            if (status != null) {
                status.setText((CharSequence)("上传中... " + percent + '%'));
            }
            isUploading = true;
        } else {
            showUploadComplete();
            fileObjectId = fileId;
        }

        uploading = isUploading;
    }

    /**
     * Makes the close button visible so the failed card can be dismissed, re-enables the
     * attachment button and shows the failure text.
     */
    public final void showUploadFailure() {
        showViews(ivFileClose);
        setAttachmentButtonEnabled(true);
        onFileStateChanged(false);
        showUploadStatus("上传失败");
    }

    /**
     * Swaps the status line for the file info and keeps the attachment button disabled so only one
     * file is attached. Send is enabled even when there is no text.
     */
    public final void showUploadComplete() {
        hideViews(tvUploadStatus);
        showViews(llFileInfo);
        ImageView icon = ivFileIcon;
        if (icon != null) {
            icon.setSelected(true);
        }

        showViews(ivFileClose);
        setAttachmentEnabled(false);
        updateSendButton(true);
    }

    /**
     * The text goes into ExtraParams.task and the uploaded id into objectId, handed over through
     * the outline binder with two empty arrays. The net-search state travels in the intent as
     * "net_switch".
     */
    public final void goToOutline() {
        Analytics.trackEventSimple("AIPPT_outline", R.string.str_event_ai_ppt_outline, "1.0.0");
        Object content;
        if (etContent != null) {
            content = etContent.getText();
        } else {
            content = null;
        }

        if (content == null) {
            content = "";
        }

        boolean genFullContent = false;
        if (llNetSearch != null && llNetSearch.isSelected()) {
            genFullContent = true;
        }

        logDebug(new Object[]{"genFullContent", genFullContent, fileName, fileObjectId, content});
        Intent intent = new Intent(getActivity(), PPTOutlineActivity.class);
        Bundle bundle = new Bundle();
        ExtraParams extraParams = new ExtraParams();
        extraParams.task = content.toString();
        extraParams.objectId = fileObjectId;
        ParamsPPTOutlineBinder.getInstance().bindParams(new String[0], new String[0], extraParams);
        bundle.putBoolean("net_switch", genFullContent);
        intent.putExtras(bundle);
        ActivityTransitionUtils.startActivityWithAnimation(getActivity(), intent);
    }

    /**
     * Saves the input and hides the keyboard, then hides this fragment and adds the detail
     * fragment in fl_ppt_container with the cover images and template id. Adding it to the back
     * stack lets back return here.
     */
    public final void openTemplateDetail(PPTTemplateItem item) {
        saveInputForCreate();
        hideSoftInput(true);
        if (getActivity() == null) {
            return;
        }

        FragmentTransaction fragmentTransaction = beginAnimatedTransaction(getParentFragmentManager());
        fragmentTransaction.hide(this);
        Bundle bundle = new Bundle();
        bundle.putSerializable("template_item", item.getDetailImageList());
        bundle.putString("template_id", item.getTemplateIndexId());
        fragmentTransaction.add(R.id.fl_ppt_container, PPTTemplateDetailFragment.companion.newInstance(bundle));
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Releases what the view set up (popup, text watcher and keyboard listener) before calling
     * super.
     */
    @Override
    public void onDestroyView() {
        MicTextPopup popup = filePopup;
        if (popup != null) {
            popup.dismissAndReset();
        }

        ScrollEditText editText = etContent;
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
        }

        runWithActivity(activity -> releaseKeyboard(activity));
        initStatistics();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }

    /**
     * The picker opens only after storage permission is granted.
     */
    public static final void checkPermissionThenPickFile(Activity activity, AiPptFragment fragment) {
        PermissionUtils.requestStoragePermission(activity, () -> pickFile(fragment));
    }

    public static final void pickFile(AiPptFragment fragment) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileImportHelper.getMarkdownParseMimeTypes());
        fragment.startActivityForResult(intent, fragment.REQUEST_CODE_PICK_FILE);
    }

    /**
     * The voice popup is toggled only after audio permission is granted.
     */
    public static final void checkPermissionThenTogglePopup(Activity activity, AiPptFragment fragment) {
        PermissionUtils.requestAudioPermission(activity, () -> openFilePopup(fragment));
    }

    public static final void openFilePopup(AiPptFragment fragment) {
        fragment.toggleFilePopup();
    }

    /**
     * The tag comes from createTemplateView, and a view without a template tag is ignored. The
     * click is tracked with the template id before the detail opens.
     */
    public static final void onTemplateItemClick(AiPptFragment fragment, View it) {
        Object tag = it.getTag();
        PPTTemplateItem data = tag instanceof PPTTemplateItem ? (PPTTemplateItem)tag : null;
        if (data == null) {
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        params.put("template_id", data.getTemplateIndexId());
        Analytics.trackEventWithMap("AIPPT_choose_template", R.string.str_event_ai_ppt_template_choice, params);
        fragment.openTemplateDetail(data);
    }

    /**
     * Routes taps from the bound views by id: the attachment goes through the upload tip first,
     * close clears the file, send checks the upload, net search toggles, and the category link
     * opens the full template list.
     */
    public static final void onViewClick(AiPptFragment fragment, View it) {
        switch (it.getId()) {
            case R.id.iv_free_create_attachment:
                Analytics.trackEventSimple("AIPPT_attachment", R.string.str_event_ai_ppt_upload_file, "1.0.0");
                fragment.checkUploadTipThenRun(() -> runCheckAndPickFile(fragment));
                break;
            case R.id.iv_free_create_doc_file_close:
                // Close is hidden during an upload, so taps on it are ignored until the upload
                // finishes or fails.
                if (!fragment.isViewVisible(fragment.ivFileClose)) {
                    return;
                }

                fragment.hideViews(fragment.docFileContainer);
                fragment.setAttachmentEnabled(true);
                // Emptying both strings marks that there is no attachment for goToOutline and the
                // binders.
                fragment.fileObjectId = "";
                fragment.fileName = "";
                Analytics.trackEventSimple("str_event_ai_ppt_file_close", R.string.str_event_ai_ppt_file_close, "1.0.0");
                break;
            case R.id.iv_free_create_send:
                // Sending mid-upload would pass an empty file id, so it is refused with a toast.
                if (fragment.uploading) {
                    fragment.showToast("请等待文件上传完成");
                    return;
                }

                fragment.goToOutline();
                break;
            case R.id.ll_net_search:
                View netSearch = fragment.llNetSearch;
                // Flips the current state; a missing switch view yields false.
                fragment.setNetSearchSelected(netSearch != null && !netSearch.isSelected());
                break;
            case R.id.tv_template_category:
                fragment.openTemplateList();
                break;
            default:
                break;
        }

    }

    public static final void runCheckAndPickFile(AiPptFragment fragment) {
        fragment.checkAndPickFile();
    }

    public static final void runRelease(AiPptFragment fragment) {
        fragment.releaseResources();
    }

    /**
     * If the saved preference is true, the action runs at once. Otherwise a tip dialog with a tick
     * box is shown, and the action runs only from its confirm button.
     */
    public final void checkUploadTipThenRun(final Runnable runnable) {
        tipChecked = PrefsStore.getDefault().getBoolean("key_sp_ai_ppt_file_check_info", false);
        if (tipChecked) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        final View tipView = View.inflate(getContext(), R.layout.layout_cust_checkout_tip2, (ViewGroup)null);
        View checkView = tipView.findViewById(R.id.iv_one_tip);
        final ImageView ivCheckout = (ImageView)checkView;
        tipView.setOnClickListener(v -> toggleTipChecked(this, ivCheckout, v));
        runWithActivity(activity -> showUploadTipDialog(tipView, this, runnable, activity));
    }

    /**
     * The runnable is attached only to the confirm listener, so it runs only when the dialog is
     * confirmed.
     */
    public static final void showUploadTipDialog(View tipView, AiPptFragment fragment, Runnable runnable, Activity activity) {
        CustomTipDialog customTipDialog = new CustomTipDialog(activity, 0, 2, null);
        customTipDialog.show();
        customTipDialog.setContent("上传文件支持PDF（不支持扫描）、doc、docx、 txt、md格式文档，文件大小不能超过10MB")
                .setTitle("提示").setSureText("确认").setCancelTextRes(R.string.cancel).addCustomView(tipView)
                .setSureListener(() -> onUploadTipConfirmed(fragment, runnable));
    }

    /**
     * Flips only the in-memory flag and the tick icon; nothing is saved until confirm.
     */
    public static final void toggleTipChecked(AiPptFragment fragment, ImageView ivCheck, View view) {
        fragment.tipChecked = !fragment.tipChecked;
        ivCheck.setSelected(fragment.tipChecked);
    }

    /**
     * The preference is saved only when the box is ticked, so an unticked confirm shows the tip
     * again next time.
     */
    public static final void onUploadTipConfirmed(AiPptFragment fragment, Runnable runnable) {
        if (fragment.tipChecked) {
            PrefsStore.getDefault().putBoolean("key_sp_ai_ppt_file_check_info", true);
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
