/*
 * Drives the detail page for one PPT template, where the user enters a topic, optionally attaches
 * one document and then opens either the outline screen or the note document screen. onCreate
 * obtains the view models, onViewCreated looks up and wires the views, and onActivityCreated reads
 * the arguments to choose between input mode and outline mode, restores earlier input and appends
 * the template's cover images. Attaching runs as a chain: tip dialog, login check, storage
 * permission, file picker, onActivityResult size and type checks, then uploadFile, which observes
 * upload progress and stores the returned object id. fileObjectId, fileName and isUploading are
 * shared by the upload callbacks, the click dispatcher and sendOutlineRequest, which hands the
 * task text and object id on through ParamsPPTOutlineBinder. Voice input follows a similar chain:
 * login check, audio permission, then a popup whose results are inserted into the text box.
 */
package app.ppt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.common.views.InterceptViewGroup;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTInputBinder;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTOutlineBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPTDetailImage;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTOutlineActivity;
import com.iflytek.sparkdoc.function.ppt.views.PPTTemplateItemView;

import app.editor.selection.BaseFragment;
import com.blankj.utilcode.util.KeyboardUtils;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.util.PermissionUtils;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.ResourceUtils;
import app.util.StringUtils;
import app.dialog.CustomTipDialog;
import app.search.FileImportHelper;
import app.session.UserManager;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.PptViewModel;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;
import app.voice.MicTextPopup;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.io.File;
import java.io.Serializable;

import kotlin.text.StringsKt;

import kotlin.Unit;

import kotlin.collections.ArraysKt;

/**
 * Most callbacks are static helpers that take the fragment as a parameter, and the lambdas capture
 * a local copy of the fragment, so every helper works on the instance that created it.
 */
public final class PPTTemplateDetailFragment extends BaseFragment {

    public PrivacyTracker privacyTracker;
    public UserViewModel userViewModel;
    public ViewGroup detailContainer;
    public View bottomView, inputView, genView;

    public ImageView attachView, sendView, micView, docCloseView, docIconView;
    public ScrollEditText inputEditText;
    public TextView uploadStatusView, fileSizeView, fileExtView;
    public CustomWeightTextView netSearchTipView, docTitleView;
    public View netSearchView;
    public View docFileView;
    public View docInfoView;
    public MicTextPopup tipPopup;
    /**
     * Shared cap on the topic text: onViewCreated passes it to setMaxLength, and the text watcher
     * warns once the text reaches it.
     */
    public final int maxInputLength = 2000;
    public String templateId;
    public String recordId;
    /**
     * An empty string means no uploaded file. It is restored from the input binder, set when an
     * upload reaches 100 percent, and cleared when the file card is closed; the send button and
     * sendOutlineRequest both read it.
     */
    public String fileObjectId = "";
    /**
     * Set only when a file is picked in onActivityResult and cleared on close; sendOutlineRequest
     * only logs it.
     */
    public String fileName = "";

    public InterceptViewGroup interceptContainer;
    public SparkViewModel sparkViewModel;
    public PptViewModel pptViewModel;
    /**
     * Read from the arguments only in outline mode and forwarded unchanged to the note document
     * screen by openNoteDoc.
     */
    public boolean isNetSwitch;
    /**
     * True from the start of uploadFile until the progress observer reports a finished, failed or
     * detached state; while it is true, tapping send shows a toast instead of opening the outline
     * screen.
     */
    public boolean isUploading;
    /**
     * isTipChecked mirrors the "don't show again" checkbox in the file tip dialog and is saved to
     * preferences only when the dialog is confirmed; isOutline selects the generate-button mode
     * over the input mode.
     */
    public boolean isTipChecked, isOutline;
    /**
     * Marks that the next keyboard-hidden event comes from opening voice input, so
     * onSoftInputChanged keeps the edit focus once and then clears the flag.
     */
    public boolean isWsFocused;
    public FsOptViewModel fsOptViewModel;
    /**
     * Request code 0x1000 (4096) used by openFilePicker and matched in onActivityResult to
     * recognise the picker's result.
     */
    public final int fileRequestCode = 0x1000;

    public static final class Companion {
        public Companion() {
        }

        /**
         * The bundle becomes the fragment arguments that onActivityCreated reads under the keys
         * "outline", "net_switch", "record_id", "template_item" and "template_id".
         */
        public final PPTTemplateDetailFragment newInstance(Bundle bundle) {
            PPTTemplateDetailFragment fragment = new PPTTemplateDetailFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }

    public static final Companion companion = new Companion();


    /**
     * Registered in onViewCreated and removed in onDestroyView, so the watcher only runs while the
     * view exists.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // A null sequence counts as length 0, so the warning never fires for it.
            int len = charSequence != null ? charSequence.length() : 0;
            // The test uses >=, so the toast already appears when the text reaches exactly 2000
            // characters, not only when it would go past the cap.
            if (len >= maxInputLength) {
                showToast("输入内容不能超过2000字");
            }

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // A null Editable is treated as empty, which leaves send enabled only if a file object
            // id is present.
            boolean empty = editable == null || editable.length() == 0;
            // The send button is enabled when text is present or a file object id is set.
            setSendEnabled(empty == false || !StringUtils.isEmpty(fileObjectId));
        }
    };

    @Override
    public String getPageName() {
        return "PPTTemplateDetailFragment";
    }

    /**
     * One shared listener that dispatches by view id in onToolbarClick; bindClickListeners wraps
     * it in a DelayedClickListener for each view.
     */
    public final View.OnClickListener clickListener = view -> onToolbarClick(PPTTemplateDetailFragment.this, view);
    /**
     * Only logs connection changes; it is registered in onStart and unregistered in onStop, so it
     * is active only while the fragment is started.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            Intrinsics.checkNotNullParameter(networkType, "networkType");
            logDebug("有网络，网络链接");
        }

        @Override
        public void onDisconnected() {
            logDebug("无网络，网络断开");
        }
    };
    /**
     * Delegates to runDeferredCheck, which calls releaseResources on this fragment.
     */
    public final Runnable deferredCheck = () -> runDeferredCheck(PPTTemplateDetailFragment.this);


    /**
     * Silently does nothing when offline or detached; otherwise it requires a logged-in user, then
     * storage permission, and only then opens the file picker.
     */
    public final void requestFilePermission() {
        if (!isNetworkOnline()) {
            return;
        } else {
            Activity activity = this.getActivity();
            if (activity == null) {
                return;
            } else {
                PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
                // The activity and fragment are captured here because the login callback may run
                // later, outside this call.
                UserManager.getInstance().checkLoginThen(activity, () -> {
                    openFilePermissionFlow(activity, fragment);
                });
            }
        }
    }

    /**
     * Same gatekeeping as the file flow, but it ends in the audio permission request and then
     * showVoicePopup.
     */
    public final void requestVoicePermission() {
        if (!isNetworkOnline()) {
            return;
        } else {
            Activity activity = this.getActivity();
            if (activity == null) {
                return;
            } else {
                PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
                UserManager.getInstance().checkLoginThen(activity, () -> {
                    openPopupPermissionFlow(activity, fragment);
                });
            }
        }
    }

    /**
     * Returns null when the fragment has no activity, and addCoverImage then skips the item. The
     * layout is inflated without a parent and attached later by addCoverImage.
     */
    public final View createTemplateItemView(String templatePic) {
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            return null;
        } else {
            View itemView = LayoutInflater.from(activity).inflate(R.layout.layout_ppt_template_item_use_view1, null);
            View itemChildView = itemView.findViewById(R.id.ppt_template_item);
            // Throws if the inflated layout has no ppt_template_item child, because the cast that
            // follows needs a non-null view.
            Intrinsics.checkNotNullExpressionValue(itemChildView, "findViewById(...)");
            PPTTemplateItemView templateView = (PPTTemplateItemView) itemChildView;
            templateView.setTemplatePic(templatePic);
            return itemView;
        }
    }

    /**
     * The selected state of netSearchView is the source of truth for the net search switch:
     * sendOutlineRequest reads it and the ll_net_search click inverts it. The tip text follows the
     * same state, and the background drawable is swapped to match.
     */
    public final void setNetSearchSelected(boolean selected) {
        if (netSearchView != null) {
            netSearchView.setSelected(selected);
        }

        if (netSearchTipView != null) {
            netSearchTipView.setSelected(selected);
        }

        if (selected) {
            if (netSearchView != null) {
                netSearchView.setBackgroundResource(R.drawable.shape2_radius_6_red1_red);
            }
        } else {
            if (netSearchView != null) {
                netSearchView.setBackgroundResource(R.drawable.shape2_radius_6_gray);
            }
        }
    }

    /**
     * 显示已上传的文件
     *
     * @param fileName  文件名
     * @param fileSize  文件大小
     * @param fileObjId 文件对象 id
     */

    public final void showUploadedFile(String fileName, String fileSize, String fileObjId) {
        // Used when earlier input is restored. A null object id is stored as "". Attaching is then
        // disabled so only one file is held at a time, and send is enabled even when the text box
        // is empty.
        showViews(docFileView);
        showFileInfo(fileName, fileSize);
        fileObjectId = fileObjId == null ? "" : fileObjId;
        hideViews(uploadStatusView);
        showViews(docInfoView);
        if (docIconView != null) {
            docIconView.setSelected(true);
        }

        showViews(docCloseView);
        setFileUploadEnabled(false);
        setSendEnabled(true);
    }

    /**
     * 使用防连点机制绑定点击事件
     *
     * @param views 需要绑定事件的view
     */

    public final void bindClickListeners(View... views) {
        // Null entries are skipped so that views missing from the layout are harmless; each
        // present view gets its own delayed wrapper around the shared clickListener.
        View[] allViews = views;
        int count = views.length;

        for (int index = 0; index < count; ++index) {
            View view = allViews[index];
            if (view != null) {
                view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }

    }

    public final void checkFileTipThen(Runnable runnable) {
        // The preference is read again on every call. Once it is true the runnable runs at once;
        // otherwise the tip dialog is shown, and the runnable runs only from the dialog's confirm
        // listener.
        isTipChecked = PrefsStore.getDefault().getBoolean("key_sp_ai_ppt_file_check_info", false);
        if (isTipChecked) {
            if (runnable != null) {
                runnable.run();
            }

        } else {
            // The custom tip view carries the checkbox icon; tapping anywhere on the view toggles
            // isTipChecked and the icon's selected state through toggleFileCheck.
            View tipView = View.inflate(this.getContext(), R.layout.layout_cust_checkout_tip2, null);
            View iconView = tipView.findViewById(R.id.iv_one_tip);
            Intrinsics.checkNotNullExpressionValue(iconView, "findViewById(...)");
            ImageView checkIcon = (ImageView) iconView;
            PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
            tipView.setOnClickListener(v -> {
                toggleFileCheck(fragment, checkIcon, v);
            });
            runWithActivity(activity -> showFileTipDialog(tipView, fragment, runnable, activity));
        }
    }

    /**
     * 显示上传失败状态
     */
    public final void showUploadFailed() {
        // Keeps the close button visible so the failed card can be dismissed, and re-enables
        // attaching so another file can be picked.
        showViews(docCloseView);
        setAttachEnabled(true);
        onFileStateChanged(false);
        showUploadStatus("上传失败");
    }

    // region 文件上传

    /**
     * 上传文件
     *
     * @param filePath 文件路径
     */
    public final void uploadFile(String filePath) {
        // The flag is set before observing so that a send tap during the upload is blocked right
        // away, even before the first progress value arrives.
        isUploading = true;
        if (fsOptViewModel != null) {
            LiveData pair = fsOptViewModel.uploadPptFile(filePath);
            if (pair != null) {
                // Observing with the view lifecycle owner stops delivery once the view is
                // destroyed, which pairs with the isViewAlive check below.
                LifecycleOwner owner = getViewLifecycleOwner();
                final class PairObserver extends Lambda implements Function1 {
                    public PairObserver() {
                        super(1);
                    }

                    public final void onUploadProgress(Pair<Pair<String, Integer>, String> pairStringPair) {
                        Intrinsics.checkNotNullParameter(pairStringPair, "pairStringPair");
                        // If the fragment is no longer alive, the update is dropped and the
                        // uploading flag is cleared so a later view does not stay blocked.
                        boolean viewAlive = PPTTemplateDetailFragment.isViewAlive(PPTTemplateDetailFragment.this);
                        boolean uploading = false;
                        if (!viewAlive) {
                            PPTTemplateDetailFragment.setUploading(PPTTemplateDetailFragment.this, false);
                            return;
                        }

                        // The emitted value is nested: first.first is the object id and
                        // first.second the percentage; the outer second string is not used here.
                        Pair info = pairStringPair.first;
                        String objectId = (String) info.first;
                        Integer progress = (Integer) info.second;
                        // A null object id is treated as a failed upload and switches the card to
                        // the failure state.
                        if (objectId == null) {
                            PPTTemplateDetailFragment.onUploadFailed(PPTTemplateDetailFragment.this);

                        } else if (progress != null && progress == 100) {
                            PPTTemplateDetailFragment.resetFileSelection(PPTTemplateDetailFragment.this);
                            PPTTemplateDetailFragment.setFileObjectId(PPTTemplateDetailFragment.this, objectId);

                        } else {
                            TextView view = PPTTemplateDetailFragment.getUploadStatusView(PPTTemplateDetailFragment.this);
                            if (view != null) {
                                view.setText("上传中... " + progress + "%");
                            }
                            uploading = true;
                        }
                        // Every branch that gets this far writes the flag, so both failure and
                        // completion clear it and only in-progress values keep it set.
                        PPTTemplateDetailFragment.setUploading(PPTTemplateDetailFragment.this, uploading);
                    }

                    @Override
                    public Object invoke(Object o) {
                        onUploadProgress((Pair) o);
                        return Unit.INSTANCE;
                    }
                }
                // The observer is a Kotlin Function1, so invokeObserver bridges the LiveData
                // callback to its invoke method, which returns Unit.
                Function1 observer = new PairObserver();
                pair.observe(owner, o -> invokeObserver(observer, o));
            }
        }
    }

    // endregion

    // region 新增封面

    public final void addCoverImage(String path) {
        // Each call appends one item at the end of detailContainer, so the call order decides the
        // on-screen order of the covers.
        View view = createTemplateItemView(path);
        if (view == null) {
            return;
        } else {
            if (detailContainer != null) {
                detailContainer.addView(view);
            }

        }
    }

    public final void setAttachEnabled(boolean enabled) {
        if (attachView != null) {
            attachView.setEnabled(enabled);
        }

    }

    /**
     * Disables attaching while a file is uploading or shown, and enables it again after the card
     * is closed.
     */
    public final void setFileUploadEnabled(boolean enabled) {
        setAttachEnabled(enabled);
        onFileStateChanged(enabled);
    }

    public final void onFileStateChanged(boolean enabled) {
    }

    // endregion

    public void onActivityCreated(Bundle savedInstancesState) {
        // Offline entry pops this fragment off the back stack without reading any arguments.
        super.onActivityCreated(savedInstancesState);
        if (!isNetworkOnline()) {
            getParentFragmentManager().popBackStack();
        } else {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                // Outline mode skips restoring input and only keeps the net switch and record id,
                // which openNoteDoc forwards later.
                isOutline = bundle.getBoolean("outline", false);
                if (isOutline) {
                    isNetSwitch = bundle.getBoolean("net_switch", false);
                    recordId = bundle.getString("record_id");
                } else {
                    // Input mode restores text, net search state and any uploaded file from the
                    // input binder singleton, whose params onDestroyView clears.
                    ParamsPPTInputBinder bind = ParamsPPTInputBinder.getInstance();
                    if (inputEditText != null) {
                        String inputContent = bind.getInputContent();
                        if (inputContent == null) {
                            inputContent = "";

                        }

                        inputEditText.setText(inputContent);
                    }

                    Boolean isNet = bind.getIsNet();
                    // A missing value defaults to false, and this call overrides the selected
                    // default that onViewCreated set.
                    if (isNet == null) {
                        isNet = false;

                    }

                    setNetSearchSelected(isNet);
                    CharSequence fileObjId = bind.getFileObjectId();
                    // The file card is restored only for a non-empty object id; the checks that
                    // follow then require the name and size to be non-null as well, or they throw.
                    if (!(fileObjId == null || fileObjId.length() == 0)) {
                        String fileName = bind.getFileName();
                        Intrinsics.checkNotNullExpressionValue(fileName, "getFileName(...)");
                        String fileSize = bind.getFileSize();
                        Intrinsics.checkNotNullExpressionValue(fileSize, "getFileSize(...)");
                        String fileId = bind.getFileObjectId();
                        Intrinsics.checkNotNullExpressionValue(fileId, "getFileObjectId(...)");
                        showUploadedFile(fileName, fileSize, fileId);
                    }
                }
                // Anything that is not a PPTDetailImage, including a missing entry, leaves
                // templateItem null, and no covers are added.
                Serializable template = bundle.getSerializable("template_item");
                PPTDetailImage templateItem = null;
                if (template instanceof PPTDetailImage) {
                    templateItem = (PPTDetailImage) template;
                }

                templateId = bundle.getString("template_id");
                // Five covers are added in a fixed order. In input mode one more item with an
                // empty path follows. When templateItem is null, the visibility of inputView and
                // genView is left as the layout set it.
                if (templateItem != null) {
                    addCoverImage(templateItem.getTitleCoverImage());
                    addCoverImage(templateItem.getCatalogueCoverImage());
                    addCoverImage(templateItem.getChapterCoverImage());
                    addCoverImage(templateItem.getContentCoverImage());
                    addCoverImage(templateItem.getEndCoverImage());
                    if (!isOutline) {
                        showViews(inputView);
                        hideViews(genView);
                        addCoverImage("");
                    } else {
                        hideViews(inputView);
                        showViews(genView);
                    }

                }
            }

            PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
            // The soft-input listener registered here is removed in onDestroyView through
            // restoreWindowInput.
            runWithActivity(activity -> {
                registerKeyboardListener(fragment, activity);
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks, other request codes and results without data are all ignored without
        // feedback.
        if (resultCode == Activity.RESULT_OK && requestCode == fileRequestCode && data != null) {
            // An unresolvable Uri gives a null file and the import-error toast.
            File pdfFile = FileUtils3.getFileFromUri(data.getData());
            if (pdfFile != null) {
                // 10485760 bytes is 10 × 1024 × 1024, which matches the 10MB stated in the tip
                // dialog; for example, a 12,000,000-byte file is rejected with a toast and no
                // upload starts.
                if (pdfFile.length() > 10485760L) {
                    showToast("文件大小超过10M限制，请重新选择");
                } else {
                    String filePath = pdfFile.getAbsolutePath();
                    // The extension derived from the path must appear in
                    // MARKDOWN_PARSE_EXTENSIONS; any other type gets the extension-error toast.
                    String fileType = CommonUtils.formatText(filePath);
                    String[] extensions = FileImportHelper.MARKDOWN_PARSE_EXTENSIONS;
                    Intrinsics.checkNotNullExpressionValue(extensions, "sExtensionByPPTArray");
                    if (ArraysKt.contains(extensions, fileType)) {
                        // The UI switches to the uploading card at 0% before the upload starts,
                        // and fileObjectId stays unchanged until the observer reports 100.
                        setFileUploadEnabled(false);
                        showUploadingStatus();
                        String sizeText = CommonUtils.formatFileSize(pdfFile.length());
                        String name = pdfFile.getName();
                        Intrinsics.checkNotNull(name);
                        fileName = name;
                        Intrinsics.checkNotNull(sizeText);
                        showFileInfo(name, sizeText);
                        Intrinsics.checkNotNull(filePath);
                        uploadFile(filePath);
                    } else {
                        showToastResource(R.string.toast_import_file_ext_error);
                    }
                }
            } else {
                showToastResource(R.string.toast_import_file_error);
            }

        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is always set to white, but the toolbar is recoloured only when the host
        // is a PPTActivity that exposes a toolbar.
        setStatusBarColorRes(R.color.white);
        FragmentActivity activity = getActivity();
        View toolBar;
        if (activity instanceof PPTActivity) {
            PPTActivity parent = (PPTActivity) activity;
            toolBar = parent.getToolBar();
        } else {
            toolBar = null;
        }

        if (toolBar != null) {
            toolBar.setBackgroundColor(ResourceUtils.getColor(R.color.white));
        }

        // All five view models come from the same provider; later code uses fsOptViewModel for
        // uploads.
        fsOptViewModel = createViewModelProvider().get(FsOptViewModel.class);
        userViewModel = createViewModelProvider().get(UserViewModel.class);
        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        pptViewModel = createViewModelProvider().get(PptViewModel.class);
        privacyTracker = createViewModelProvider().get(PrivacyTracker.class);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_ppt_template_detail_view, container, false);
        Intrinsics.checkNotNullExpressionValue(view, "inflate(...)");
        return view;
    }

    /**
     * Teardown mirrors setup: the voice popup is dismissed, the watcher and keyboard listener are
     * removed, and the input binder's params, which onActivityCreated restores from, are cleared.
     */
    public void onDestroyView() {
        if (tipPopup != null) {
            tipPopup.dismissAndReset();
        }

        if (inputEditText != null) {
            inputEditText.removeTextChangedListener(textWatcher);
        }

        runWithActivity(activity -> {
            restoreWindowInput(activity);
        });
        ParamsPPTInputBinder.getInstance().clearParams();
        initStatistics();
        super.onDestroyView();
    }

    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so the listener is held only between start
        // and stop.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Each view is looked up once here and kept in a field; later helpers null-check these
        // fields rather than looking them up again.
        interceptContainer = (InterceptViewGroup) view.findViewById(R.id.ivg_free_create_container);
        if (interceptContainer != null) {
            interceptContainer.setOnClickListener(view1 -> onContainerClick(view1));
        }


        docFileView = view.findViewById(R.id.cl_free_create_doc_file);
        docCloseView = (ImageView) view.findViewById(R.id.iv_free_create_doc_file_close);
        docIconView = (ImageView) view.findViewById(R.id.iv_free_create_doc_file_icon);
        docTitleView = (CustomWeightTextView) view.findViewById(R.id.tv_free_create_doc_file_title);
        docInfoView = view.findViewById(R.id.ll_free_create_doc_file_info);
        fileExtView = (TextView) view.findViewById(R.id.tv_free_create_doc_file_ext);
        fileSizeView = (TextView) view.findViewById(R.id.tv_free_create_doc_file_size);
        uploadStatusView = (TextView) view.findViewById(R.id.tv_free_create_doc_file_upload_status);
        // The file card stays hidden until a file is picked or restored.
        hideViews(docFileView);
        inputEditText = (ScrollEditText) view.findViewById(R.id.et_free_create_doc_content);
        if (inputEditText != null) {
            inputEditText.setHint("请输入你想要创作的主题、要求或参考内容");
            inputEditText.addTextChangedListener(textWatcher);
            inputEditText.setMaxLength(maxInputLength);
        }

        bindClickListeners(docCloseView);
        attachView = (ImageView) view.findViewById(R.id.iv_free_create_attachment);
        micView = (ImageView) view.findViewById(R.id.iv_free_create_mic);
        if (micView != null) {
            // The mic bypasses the delayed wrapper and calls onMicClick directly.
            micView.setOnClickListener(view1 -> onMicClick(PPTTemplateDetailFragment.this, view1));
        }

        sendView = (ImageView) view.findViewById(R.id.iv_free_create_send);
        bindClickListeners(attachView, sendView);
        netSearchView = view.findViewById(R.id.ll_net_search);
        netSearchTipView = (CustomWeightTextView) view.findViewById(R.id.cwtv_net_search_tip);
        // Net search starts selected; in input mode onActivityCreated then replaces this with the
        // saved value, or false.
        setNetSearchSelected(true);
        bindClickListeners(netSearchView);
        // Send starts disabled; the text watcher or a restored or uploaded file enables it.
        setSendEnabled(false);
        detailContainer = (ViewGroup) view.findViewById(R.id.ll_ppt_detail_container);
        inputView = view.findViewById(R.id.csvg_ppt_template_input);
        genView = view.findViewById(R.id.csvg_ppt_template_gen);
        bindClickListeners(genView);
        bottomView = view.findViewById(R.id.v_bottom);
    }

    /**
     * Writes only when the state actually changes; a missing sendView is ignored.
     */
    public final void setSendEnabled(boolean enabled) {
        boolean same = sendView != null && sendView.isEnabled() == enabled;
        if (!same && sendView != null) {
            sendView.setEnabled(enabled);
        }

    }

    /**
     * The title is the part before the first dot, so "report.v2.pdf" shows as "report". The icon
     * is chosen from the type name returned by CommonUtils.getFileType, and the same name is shown
     * as the extension label.
     */
    public final void showFileInfo(String fileName, String fileSize) {
        if (fileSizeView != null) {
            fileSizeView.setText(fileSize);
        }

        int index = StringsKt.indexOf(fileName, ".", 0, false);
        if (docTitleView != null) {
            String title = fileName.substring(0, index);
            Intrinsics.checkNotNullExpressionValue(title, "this as java.lang.String…ing(startIndex, endIndex)");
            docTitleView.setText(title);
        }

        String fileType = CommonUtils.getFileType(fileName);
        if (fileType != null) {
            // The hash narrows the match and equals confirms it. A type other than Md, Pdf, Word
            // or Txt leaves the current icon unchanged.
            switch (fileType.hashCode()) {
                case 2487:
                    if (fileType.equals("Md")) {
                        if (docIconView != null) {
                            docIconView.setImageResource(R.drawable.selector2_free_create_md);
                        }
                    }
                    break;
                case 80082:
                    if (fileType.equals("Pdf")) {
                        if (docIconView != null) {
                            docIconView.setImageResource(R.drawable.selector2_free_create_pdf);
                        }
                    }
                    break;
                case 2702122:
                    if (fileType.equals("Word")) {
                        if (docIconView != null) {
                            docIconView.setImageResource(R.drawable.selector2_free_create_word);
                        }
                    }
                    break;
                case 84560:
                    if (fileType.equals("Txt")) {
                        if (docIconView != null) {
                            docIconView.setImageResource(R.drawable.selector2_free_create_txt);
                        }
                    }
            }
        }

        if (fileExtView != null) {
            fileExtView.setText(fileType);
        }

    }

    /**
     * Unlike the uploading state, which clears it, the selected state is set here, so the status
     * view's styling can tell a failure message apart from progress.
     */
    public final void showUploadStatus(String text) {
        if (uploadStatusView != null) {
            uploadStatusView.setSelected(true);
            uploadStatusView.setText(text);
        }

    }

    /**
     * The info row and close button are made invisible rather than hidden, which keeps their
     * space. The close click handler checks visibility, so a file cannot be removed mid-upload.
     */
    public final void showUploadingStatus() {
        showViews(docFileView);
        if (docIconView != null) {
            docIconView.setSelected(false);
        }

        invisibleViews(docInfoView);
        if (uploadStatusView != null) {
            uploadStatusView.setVisibility(View.VISIBLE);
            uploadStatusView.setText("上传中... 0%");
            uploadStatusView.setSelected(false);
        }

        invisibleViews(docCloseView);
    }

    /**
     * Produces the same card state as showUploadedFile but does not touch the name, size or object
     * id; the upload observer stores the id right after this.
     */
    public final void resetToFileSelected() {
        hideViews(uploadStatusView);
        showViews(docInfoView);
        if (docIconView != null) {
            docIconView.setSelected(true);
        }

        showViews(docCloseView);
        setFileUploadEnabled(false);
        setSendEnabled(true);
    }

    /**
     * A null text is sent as an empty task. The task and object id go through
     * ParamsPPTOutlineBinder with two empty arrays, while the net switch and template id travel as
     * intent extras.
     */
    public final void sendOutlineRequest() {
        Analytics.trackEventSimple("AIPPT_template_outline", R.string.str_event_ai_ppt_outline_see, "1.0.0");
        AppCompatEditText editText = inputEditText;
        CharSequence input = editText != null ? editText.getText() : null;
        if (input == null) {
            input = (CharSequence) "";
        }

        CharSequence text = input;
        // The net switch is taken from the view's selected state at the moment of sending, not
        // from isNetSwitch.
        boolean isNet = netSearchView != null && netSearchView.isSelected();
        logDebug("genFullContent", isNet, fileName, fileObjectId, text);
        Intent intent = new Intent(this.getActivity(), PPTOutlineActivity.class);
        Bundle args = new Bundle();
        ExtraParams extraParams = new ExtraParams();
        extraParams.task = text.toString();
        extraParams.objectId = fileObjectId;
        ParamsPPTOutlineBinder.getInstance().bindParams(new String[0], new String[0], extraParams);
        args.putBoolean("net_switch", isNet);
        args.putString("template_id", templateId);
        intent.putExtras(args);
        ActivityTransitionUtils.startActivityWithAnimation(this.getActivity(), intent);
    }

    /**
     * Used in outline mode. It forwards the arguments read in onActivityCreated and sets
     * finish_flag to true; offline or detached calls do nothing.
     */
    public final void openNoteDoc() {
        if (!isNetworkOnline()) {
            return;
        } else {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            } else {
                Bundle args = new Bundle();
                Intent intent = new Intent(activity, NoteDocActivity.class);
                args.putBoolean("net_switch", isNetSwitch);
                args.putString("record_id", recordId);
                args.putString("template_id", templateId);
                args.putBoolean("finish_flag", true);
                intent.putExtras(args);
                ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
            }
        }
    }

    /**
     * The popup is created lazily, anchored to the mic. Each call toggles it: if showing, it is
     * dismissed; otherwise the bottom spacer is shown, the popup opened and its three listeners
     * set again.
     */
    public final void showVoicePopup() {
        if (tipPopup == null) {
            FragmentActivity activity = this.getActivity();
            if (activity == null) {
                return;
            }

            tipPopup = new MicTextPopup(activity, micView);
        }

        boolean shown = tipPopup != null && tipPopup.isShowing();
        if (shown) {
            if (tipPopup != null) {
                tipPopup.dismissWithAnchorState(false);
            }

        } else {
            if (bottomView != null) {
                bottomView.setVisibility(View.VISIBLE);
            }

            if (tipPopup != null) {
                tipPopup.showAtAnchor();
            }

            if (tipPopup != null) {
                PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
                // Recognised text is inserted at the cursor through appendToInput.
                tipPopup.setResultListener(pair -> {
                    appendToInput(fragment, pair);
                });
            }

            if (tipPopup != null) {
                PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
                // A long press in the popup switches touch interception on the container on or
                // off.
                tipPopup.setLongPressListener(b -> {
                    setInterceptEnabled(fragment, b);
                });
            }

            if (tipPopup != null) {
                PPTTemplateDetailFragment fragment = PPTTemplateDetailFragment.this;
                // On dismiss the bottom spacer is hidden again after a 50 ms delay.
                tipPopup.setOnDismissListener(() -> {
                    onPopupDismissed(fragment);
                });
            }

        }
    }

    @Override
    public boolean onBackPressedHandled() {
        return super.onBackPressedHandled();
    }

    public static final void hideBottomView(PPTTemplateDetailFragment fragment) {
        View view = fragment.bottomView;
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public static final void registerKeyboardListener(PPTTemplateDetailFragment fragment, Activity activity) {
        // The fragment is captured so each height change reaches onSoftInputChanged for this
        // instance.
        KeyboardUtils.registerSoftInputChangedListener(activity, height -> onSoftInputChanged(fragment, height));
    }

    // 键盘收起时，若不是为语音输入而收起则交给基类处理
    public static final void onSoftInputChanged(PPTTemplateDetailFragment fragment, int height) {
        // A height of zero or less means the keyboard is hidden. Focus is cleared unless the hide
        // was caused by opening voice input, in which case the flag is consumed and focus kept
        // once.
        if (height <= 0) {
            fragment.logDebug("isWsFocus:" + fragment.isWsFocused);
            if (!fragment.isWsFocused) {
                fragment.clearEditFocus();
            } else {
                fragment.isWsFocused = false;
            }
        }
    }

    public static final void restoreWindowInput(Activity activity) {
        // Unregisters by window, undoing registerKeyboardListener for the same activity.
        KeyboardUtils.unregisterSoftInputChangedListener(activity.getWindow());
    }

    public static final void onContainerClick(View view) {
    }

    public static final void onMicClick(PPTTemplateDetailFragment fragment, View view) {
        // The event is tracked before any network, login or permission checks, so it counts taps,
        // not successful voice sessions.
        Analytics.trackEventSimple("AIPPT_template_voice_input", R.string.str_event_ai_ppt_asr_see, "1.0.0");
        fragment.runWithActivity(activity -> startVoiceInput(fragment, activity));
    }

    public static final void startVoiceInput(PPTTemplateDetailFragment fragment, Activity activity) {
        // When the keyboard is up, isWsFocused is set so the following keyboard-hidden callback
        // keeps focus, and the permission request runs 50 ms later.
        if (KeyboardUtils.isSoftInputVisible(activity)) {
            fragment.isWsFocused = true;
            fragment.runDelayed(() -> requestVoiceAfterKeyboard(fragment), 50L);
        } else {
            fragment.requestVoicePermission();
        }
    }

    public static final void requestVoiceAfterKeyboard(PPTTemplateDetailFragment fragment) {
        fragment.requestVoicePermission();
    }

    public static final void openFilePermissionFlow(Activity activity, PPTTemplateDetailFragment fragment) {
        // The file picker opens only from the storage permission callback.
        PermissionUtils.requestStoragePermission(activity, () -> openFilePicker(fragment));
    }

    public static final void openFilePicker(PPTTemplateDetailFragment fragment) {
        // The picker accepts any type but passes the MIME type list as an extra to narrow the
        // choices; the result returns through onActivityResult under fileRequestCode.
        Intent intent = new Intent("android.intent.action.GET_CONTENT");
        intent.setType("*/*");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.putExtra("android.intent.extra.MIME_TYPES", FileImportHelper.getMarkdownParseMimeTypes());
        fragment.startActivityForResult(intent, fragment.fileRequestCode);
    }

    public static final void openPopupPermissionFlow(Activity activity, PPTTemplateDetailFragment fragment) {
        // The voice popup is shown only from the audio permission callback.
        PermissionUtils.requestAudioPermission(activity, () -> onVoicePermissionGranted(fragment));
    }

    public static final void onVoicePermissionGranted(PPTTemplateDetailFragment fragment) {
        fragment.showVoicePopup();
    }

    public static final void toggleFileCheck(PPTTemplateDetailFragment fragment, ImageView checkIcon, View view) {
        // XOR with true flips the flag and yields the new value, so false becomes true and the
        // icon becomes selected, and the reverse on the next tap.
        checkIcon.setSelected(fragment.isTipChecked ^= true);
    }

    public static final void showFileTipDialog(View tipView, PPTTemplateDetailFragment fragment, Runnable runnable, Activity activity) {
        Intrinsics.checkNotNull(activity);
        // The dialog is shown first and then filled in; only its confirm listener continues the
        // attach flow.
        CustomTipDialog dialog = new CustomTipDialog(activity, 0, 2, null);
        dialog.show();
        dialog.setContent("上传文件支持PDF（不支持扫描）、doc、docx、 txt、md格式文档，文件大小不能超过10MB")
                .setTitle("提示").setSureText("确认").setCancelTextRes(R.string.cancel).addCustomView(tipView)
                .setSureListener(() -> onFileTipConfirmed(fragment, runnable));
    }

    public static final void onFileTipConfirmed(PPTTemplateDetailFragment fragment, Runnable runnable) {
        // The choice is saved only when the box is checked, and only as true, so once saved
        // checkFileTipThen skips the dialog on later taps.
        if (fragment.isTipChecked) {
            PrefsStore.getDefault().putBoolean("key_sp_ai_ppt_file_check_info", true);
        }
        if (runnable != null) {
            runnable.run();
        }
    }

    public static final void invokeObserver(Function1 observer, Object o) {
        // Unit result of the Function1 is discarded.
        observer.invoke(o);
    }

    /**
     * A single dispatcher for all views bound through bindClickListeners; unknown ids do nothing.
     */
    public static final void onToolbarClick(PPTTemplateDetailFragment fragment, View view) {
        int id = view.getId();
        switch (id) {
            case R.id.csvg_ppt_template_gen:
                fragment.openNoteDoc();
                break;
            case R.id.iv_free_create_attachment:
                Analytics.trackEventSimple("AIPPT_template_attachment", R.string.str_event_ai_ppt_upload_file_see,
                        "1.0.0");
                fragment.checkFileTipThen(() -> onFileTipPassed(fragment));
                break;
            case R.id.iv_free_create_doc_file_close:
                // While the close button is invisible (during an upload) the tap is ignored;
                // otherwise the card is hidden, attaching re-enabled and both the file id and name
                // cleared.
                if (!fragment.isViewVisible(fragment.docCloseView)) {
                    return;
                }
                fragment.hideViews(fragment.docFileView);
                fragment.setFileUploadEnabled(true);
                fragment.fileObjectId = "";
                fragment.fileName = "";
                Analytics.trackEventSimple("str_event_ai_ppt_file_close_see", R.string.str_event_ai_ppt_file_close_see,
                        "1.0.0");
                break;
            case R.id.iv_free_create_send:
                // Sending is refused while an upload is running, so the outline request never
                // carries a half-finished object id.
                if (fragment.isUploading) {
                    fragment.showToast("请等待文件上传完成");
                    return;
                }
                fragment.sendOutlineRequest();
                break;
            case R.id.ll_net_search: {
                View netView = fragment.netSearchView;
                // A missing netSearchView resolves to false; otherwise the current selection is
                // inverted.
                fragment.setNetSearchSelected(netView != null && !netView.isSelected());
                break;
            }
            default:
                break;
        }
    }

    public static final void onFileTipPassed(PPTTemplateDetailFragment fragment) {
        fragment.requestFilePermission();
    }

    public static final void resetFileSelection(PPTTemplateDetailFragment fragment) {
        fragment.resetToFileSelected();
    }

    public static final TextView getUploadStatusView(PPTTemplateDetailFragment fragment) {
        return fragment.uploadStatusView;
    }

    public static final boolean isViewAlive(PPTTemplateDetailFragment fragment) {
        // Reports whether isFragmentAlive holds for this fragment; the upload observer uses it to
        // drop progress that arrives for a dead fragment.
        return fragment.isFragmentAlive();
    }

    public static final void setFileObjectId(PPTTemplateDetailFragment fragment, String objectId) {
        fragment.fileObjectId = objectId;
    }

    public static final void setUploading(PPTTemplateDetailFragment fragment, boolean uploading) {
        fragment.isUploading = uploading;
    }

    public static final void onUploadFailed(PPTTemplateDetailFragment fragment) {
        fragment.showUploadFailed();
    }

    public static final void runDeferredCheck(PPTTemplateDetailFragment fragment) {
        fragment.releaseResources();
    }

    public static final void appendToInput(PPTTemplateDetailFragment fragment, Pair pair) {
        // The popup result's second element is the text to insert.
        String text = (String) pair.second;
        TextView view = fragment.inputEditText;
        if (view != null) {
            // A negative selection start, which means no cursor, is clamped to 0, so text then
            // goes at the beginning; with the cursor at 5 it is inserted at index 5.
            view.getEditableText().insert(view.getSelectionStart() <= 0 ? 0 : view.getSelectionStart(), text);
        }
    }

    public static final void setInterceptEnabled(PPTTemplateDetailFragment fragment, Boolean enabled) {
        InterceptViewGroup group = fragment.interceptContainer;
        if (group != null) {
            // Throws if the popup reports a null flag, because it must be unboxed for
            // setShouldIntercept.
            Intrinsics.checkNotNull(enabled);
            group.setShouldIntercept(enabled);
        }
    }

    public static final void onPopupDismissed(PPTTemplateDetailFragment fragment) {
        // The 50 ms delay matches the one used before the voice permission request in
        // startVoiceInput.
        fragment.postDelayed(() -> hideBottomView(fragment), 50L);
    }
}
