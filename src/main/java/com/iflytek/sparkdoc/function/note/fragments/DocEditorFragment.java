/*
 * Hosts the web-based note editor in a fragment and connects it to native screens. It builds the
 * header, the find/replace bar, the annotation input and the edit toolbar, then registers callback
 * sets so that editor events come back as Android actions. Once the editor reports its DOM loaded,
 * setCurEditId starts collaboration with a snapshot from one of three sources: the local ops
 * record, ops passed in the arguments, or an empty delta. A bottom-type LiveData (edit, replace,
 * annotate, preview) chooses which bottom panel is shown, and isPreview decides whether back
 * closes the screen or leaves editing. Uploads and downloads of images, audio and attachments
 * report their progress to the editor by objectId, and a network listener pushes offline ops when
 * the connection returns.
 */
package com.iflytek.sparkdoc.function.note.fragments;

import com.iflytek.sparkdoc.function.collaborator.activity.TeammateCollaborateActivity;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.NetworkUtils;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.NoteEditorEventHandler;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.action.ActionJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.collaboration.CollaborationJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.format.FormatJSCallback;
import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.impl.NoteEventHandlerImpl;
import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.EditPermission;
import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.model.IFlyDocsFormatInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.Link;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.AnnotationChange;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseToolbarFragment;
import app.util.JsonUtils;
import app.event.LiveDataStore;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sdk.IFlyDocSDK.view.IFlyDocsEditorView;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;
import com.iflytek.sparkdoc.core.constants.BottomType;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.vo.DesktopItemVo;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import app.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.database.tables.OpsInfoTb;
import app.exception.ApiException;
import app.session.FileManager;
import app.net.UploadCallback;
import app.callback.ApiCallback;
import app.api.FileOssApi;
import app.repository.BaseRepository;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.DtoSafetyChain;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.session.UserManager;
import com.iflytek.sparkdoc.fragments.DocsEditorAbstract;
import com.iflytek.sparkdoc.note.fragments.MoreFucFragmentExt;
import com.iflytek.sparkdoc.note.fragments.TextFormatFragmentCust;
import com.iflytek.sparkdoc.note.activity.NoteHistoryActivity;
import com.iflytek.sparkdoc.note.annotation.AnnotationBottomDialog;
import com.iflytek.sparkdoc.note.annotation.AnnotationHelper;
import com.iflytek.sparkdoc.note.annotation.AnnotationInputView;
import mention.InsertMention;
import com.iflytek.sparkdoc.function.note.mention.MultipleMentionActivity;
import com.iflytek.sparkdoc.photo.ImageGalleryActivity;
import app.util.AttachmentUtils;
import com.iflytek.sparkdoc.utils.EditorHelper;
import app.util.ActivityTransitionUtils;
import com.iflytek.sparkdoc.utils.MaterialUtil;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.viewmodels.AnnotationViewModel;
import app.viewmodel.SparkViewModel;
import app.repo.CsspFileRepo;
import com.iflytek.sparkdoc.views.AvatarGroupView;
import com.iflytek.sparkdoc.views.dialog.CatalogueDialog;
import com.iflytek.sparkdoc.views.dialog.CustomTipDialog;
import app.dialog.DocMessageDialogFragment;
import app.dialog.EditMoreDialog;
import com.iflytek.sparkdoc.views.dialog.LinkBuilder;
import com.iflytek.sparkdoc.views.dialog.NoteShowTipDialog;
import com.iflytek.sparkdoc.views.dialog.OnDialogItemClickListener;

import com.just.agentweb.JsAccessEntrace;

import top.zibin.luban.Luban;

import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import androidx.arch.core.executor.ArchTaskExecutor;

/**
 * Much of the state read and written here is inherited from DocsEditorAbstract rather than
 * declared in this class, such as isPreview, mCurEditId, mBottomType, mDomHasLoaded,
 * mFsOptViewModel and the bottom-visibility LiveData. Changes to how those fields are set must
 * keep the callbacks below consistent with one another.
 */
public class DocEditorFragment extends DocsEditorAbstract {
    private static final String TAG = DocEditorFragment.class.getSimpleName();
    /**
     * JSON key that editorAnnotation reads from the editor payload; the value found there is
     * handed unchanged to showAnnotationDialog as the annotation to open.
     */
    public static final String KEY_ANNOTATION = "annotation";
    /**
     * Request codes that onActivityResult branches on. Both mention codes open the same picker
     * activity, and the code alone decides whether the chosen mention goes into the document or
     * into the annotation input.
     */
    private static final int REQUEST_METION = 102;
    private static final int REQUEST_HISTORY = 103;
    public static final int REQUEST_METION_ANNOTATION = 104;
    private IFlyDocsEditorView noteView;
    private BaseEditToolbar noteToolbar;
    public AiToolbarFragment aiToolbarFragment;
    private ImageView backView;
    private JsAccessEntrace mJsAccessEntrace;
    private TextView mContentWords;
    private View docNumView;
    private TextLength mTextLength;
    private WebView mWebView;
    /**
     * Cursor bottom taken from the editor's bounds JSON, kept in the page's own units.
     * scrollCursorPosition multiplies it by the screen density before comparing it with the
     * WebView height in pixels.
     */
    private Float bottomScroll;

    /**
     * Set from each format change. It is true when the format at the cursor carries a codeBlock
     * entry and false otherwise.
     */
    private boolean isCodeBlock;

    private AnnotationInputView addAnnotationView;
    private boolean allowMention;
    private AnnotationViewModel mAnnotationViewModel;
    public SparkViewModel mSparkViewModel;

    private String[] mParams;
    private String[] mParams1;

    /**
     * Filled together with mAnnotationGid from the editor's current-annotation JSON.
     * cancelCreateAnnotation removes the anchor from the document only when both are set, so
     * cancelling a draft on an existing annotation leaves that anchor in place.
     */
    public boolean isNewCreateAnnotationGid;
    public String mAnnotationGid;
    /**
     * Updated by the network listener and starts as true, so onCacheUpdate treats the device as
     * online until a disconnect is actually reported.
     */
    private boolean isNetConnected = true;
    private String mCreateType;
    private String mOps;
    private String mTopic;
    private String mSubTopic;
    private ExtraParams mExtraParams;
    private FrameLayout flNoKeyboardContainer;
    /**
     * Set to true by processAI when the AI panel opens and cleared when event_ai_finish posts
     * true. While it is true, the soft-input listener does not bring back the no-keyboard toolbar
     * when the keyboard closes.
     */
    private volatile boolean aiShowBo = false;
    private AnnotationBottomDialog mAnnotationDialog;
    /**
     * Both flags are derived from the fid. A fid containing "local-" sets only the offline flag,
     * while one containing "Anonymity" sets both. The offline flag is passed to
     * startCollaborationWithParams and stops notifyPermissionChange from closing the screen on a
     * revoked role.
     */
    private boolean mLocalOfflineCreate;
    private boolean mLocalAnonymityCreate;
    /**
     * Layout EditText that takes focus on touch-down in setWebViewTouchEvent. This keeps the
     * WebView from holding focus while a toolbar menu or the AI panel is open.
     */
    private EditText keyboardPass;
    /**
     * Handles codes posted by the more-functions toolbar page. Code 6 starts an annotation on the
     * current selection, switches the bottom area to the annotate panel, changes the toolbar's
     * keyboard state and focuses the input after 200 ms. Code 7 only changes the toolbar's
     * keyboard state, and any other code does nothing.
     */
    private Observer<Integer> moreFucOnClickObserver = (code) -> {
        if (code == 6) {
            addAnnotation();
            setmBottomTypeLiveData(BottomType.TYPE_ANNOTATE);
            noteToolbar.switchToolbarKeyboard(true);
            postDelayed(() -> addAnnotationView.focus(), 200);
        } else if (code == 7) {
            noteToolbar.switchToolbarKeyboard(true);
        }
    };

    /**
     * Asks the editor for the annotation at the current selection. The callback reads
     * annotationGid and isNew from the JSON and then highlights that gid. Because the call is
     * asynchronous, mAnnotationGid can still hold its old value right after this method returns.
     */
    private void addAnnotation() {
        noteView.getCurrentAnnotation(annotationJson -> {
            mAnnotationGid = JsonUtils.getString(annotationJson, "annotationGid");
            isNewCreateAnnotationGid = JsonUtils.getBoolean(annotationJson, "isNew");
            noteView.highlightAnnotation(mAnnotationGid, true);
        });
    }

    public DocEditorFragment() {

    }

    @Override
    public String getPageName() {
        return "DocEditorFragment";
    }

    /**
     * Leaves editing: the keyboard and the bottom bar go, the back button closes the screen again.
     */
    private void switchToPreviewStatus() {
        isPreview = true;
        backView.setImageResource(R.drawable.selector_back);
        noteView.blurEditor();
        // setBottomContainerVisible(false) also hides the keyboard and, after a short delay,
        // cancels any selected toolbar tab. This is why switching to preview needs no extra
        // cleanup here.
        setBottomContainerVisible(false);
    }

    /**
     * LinkBuilder hands back a script string, which is run as-is in the editor page through the JS
     * bridge. The callback returns true in every case.
     */
    private void showEditLinkDialog(Link link) {
        new LinkBuilder(requireActivity(), link).setCallback(script -> {
            mJsAccessEntrace.callJs(script);
            return true;
        }).show();
    }

    /**
     * One listener is shared by the header, find/replace and annotation buttons and dispatches on
     * view id. The isAdded() check drops clicks that arrive after the fragment has detached,
     * because several branches call requireActivity() or requireContext().
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAdded()) return;
            switch (v.getId()) {
                // In preview, back closes the activity. While editing, it closes the AI panel and
                // posts true to the toolbar's preview LiveData, and that observer then switches to
                // preview status.
                case R.id.iv_back:
                    if (isPreview) {
                        requireActivity().finish();
                    } else {
                        endAIToolbarFragment();
                        noteToolbar.getPreviewLiveData().setValue(true);
                    }
                    break;
                case R.id.avatars_group:
                    switchToPreviewStatus();
                    Intent intent = new Intent(requireContext(), TeammateCollaborateActivity.class);
                    startActivity(intent);
                    break;
                case R.id.iv_invite_collaborator:
                    switchToPreviewStatus();
                    inviteCollaborate();
                    break;
                // The dialog is built inside the getAllAnnotations callback, after the editor
                // replies. Its empty-annotations flag comes from AnnotationHelper, not from the
                // callback argument.
                case R.id.iv_more:

                    switchToPreviewStatus();

                    noteView.getAllAnnotations((annotations) -> {
                        boolean emptyAnnotations = AnnotationHelper.isEmptyAnnotations();
                        EditMoreDialog dialog = EditMoreDialog.newInstance(mCurEditId, emptyAnnotations);
                        dialog.setItemCallback(mEditMoreListener);
                        dialog.show(getChildFragmentManager(), "edit_more");
                    });

                    break;
                case R.id.iv_next:
                    noteView.searchNext();
                    break;
                case R.id.iv_last:
                    noteView.searchPrev();
                    break;
                // Cancelling search clears the page highlights and both text fields, forces
                // preview and hides the keyboard. Clearing mEtFind also runs mFindWatcher, which
                // disables the find buttons again.
                case R.id.tv_cancel:
                    noteView.searchClear();
                    noteToolbar.getPreviewLiveData().setValue(true);
                    mEtFind.setText("");
                    mEtReplace.setText("");
                    hideKeyboard();
                    break;
                // The two replace buttons differ only in the boolean passed to replaceText. Both
                // send the current text of the replace field.
                case R.id.tv_replace:
                    noteView.replaceText(false, mEtReplace.getText().toString());
                    break;
                case R.id.tv_replace_all:
                    noteView.replaceText(true, mEtReplace.getText().toString());
                    break;
                // Each click observes the input's content LiveData. Non-empty text creates the
                // annotation for mAnnotationGid through the view model, then the page's marks are
                // refreshed and the input is cleared once a non-null annotation comes back. With
                // empty or non-empty text alike, the highlight is removed, mAnnotationGid is reset
                // to null and the screen returns to preview.
                case R.id.iv_create_annotation:
                    addAnnotationView.getCreateAnnotationContent().observe(DocEditorFragment.this, (contentPair -> {
                        if (!StringUtils.isEmpty(contentPair.first)) {
                            mAnnotationViewModel.createAnnotation(mCurEditId, mAnnotationGid, contentPair.first, null).observe(DocEditorFragment.this, (annotation) -> {
                                refreshWebViewAnnotations();
                                if (annotation != null && addAnnotationView != null) {
                                    addAnnotationView.clearContent();
                                }
                            });
                        }
                        noteView.highlightAnnotation(mAnnotationGid, false);
                        mAnnotationGid = null;
                        switchToPreviewStatus();
                    }));
                    break;
            }
        }
    };

    /**
     * On every edit, the find buttons are enabled when the text is non-empty. A live search runs
     * only after mDomHasLoaded has been set by onDomLoaded.
     */
    private TextWatcher mFindWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            setFindClickable(!StringUtils.isEmpty(s.toString()));
            if (mDomHasLoaded) {
                noteView.search(s.toString());
            }
        }
    };

    /**
     * Reconciles annotation marks between the page and storage. The page's JSON list and the
     * stored list for this fid are combined through AnnotationHelper into the gids valid in both,
     * and those gids are marked again in the WebView. Nothing happens when the page returns empty
     * JSON or the stored list is null.
     */
    public void refreshWebViewAnnotations() {
        noteView.getAllAnnotations((String jsData) -> {
            mAnnotationViewModel.getAnnotationList(mCurEditId, null).observe(this, storedAnnotations -> {
                if (!StringUtils.isEmpty(jsData)) {
                    if (storedAnnotations != null) {
                        List<String> annotationGidList = AnnotationHelper.getValidAnnotationGidList(jsData, storedAnnotations);
                        AnnotationHelper.refreshWebViewAnnotations(mJsAccessEntrace, annotationGidList, storedAnnotations);
                    }
                }
            });
        });
    }

    /**
     * Wires the inflated root in a fixed order: header, find bar, bottom container, toolbar
     * callbacks and observers, find/replace bottom, annotation input, and finally the editor
     * callbacks and arguments in initNoteViewFunc. noteToolbar and flNoKeyboardContainer must
     * exist before registerToolbarClickBridge and the soft-input listener can use them.
     */
    private void initCommonView(View rootView, boolean isScroll) {

        LinearLayout llContent = rootView.findViewById(R.id.ll_content);
        View webCover = llContent.findViewById(R.id.web_cover);
        webCover.setVisibility(View.GONE);

        docNumView = llContent.findViewById(R.id.note_doc_num);
        mContentWords = docNumView.findViewById(R.id.tv_edit_num);
        // Shows a zero count at first. The editor's onTextCount replaces it once text is counted.
        setTextCount(0);

        noteView = (IFlyDocsEditorView) llContent.findViewById(R.id.webview);
        keyboardPass = llContent.findViewById(R.id.keyboardPass);
        // The raw WebView and the JS bridge are cached here. Touch interception, the scroll math
        // and scripts from dialogs use them directly instead of going through noteView.
        mWebView = noteView.getmWebView();
        mJsAccessEntrace = noteView.getmJsAccessEntrace();

        View layoutHeader = llContent.findViewById(R.id.layout_header);
        includeHead = layoutHeader.findViewById(R.id.include_header);
        initHeadView(includeHead);

        includeFReplaceTop = layoutHeader.findViewById(R.id.include_find_replace_top);
        mEtFind = includeFReplaceTop.findViewById(R.id.et_find);
        mEtFind.addTextChangedListener(mFindWatcher);
        mEtReplace = includeFReplaceTop.findViewById(R.id.et_replace);
        View tvCancel = includeFReplaceTop.findViewById(R.id.tv_cancel);
        tvCancel.setOnClickListener(mClickListener);
        includeFReplaceTop.setVisibility(View.GONE);

        flBottomContainer = rootView.findViewById(R.id.fl_bottom_container);
        // The inherited bottomVisibleBo decides whether the bottom container starts hidden.
        if (!bottomVisibleBo) {
            hideAnimateView(flBottomContainer);
        }

        noteToolbar = (BaseEditToolbar) flBottomContainer.findViewById(R.id.note_toolbar);
        // Supplies the page fragment for a toolbar tab. Position 4 gives the content format page,
        // and position 5 gives the more-functions page, whose clicks post to the toolbar LiveData
        // that moreFucOnClickObserver watches. Any other position gives the text format page, and
        // every page is given the editor view.
        noteToolbar.setmPositionBaseToolbarFragment(position -> {
            BaseToolbarFragment fragment = null;
            switch (position) {
                case 4:
                    fragment = BaseToolbarFragment.getNoteContentFormatFragment();
                    break;
                case 5:
                    fragment = MoreFucFragmentExt.newInstance();
                    fragment.setOnClickLiveData(noteToolbar.getFucOnClickLiveData());
                    break;
                default:
                    fragment = new TextFormatFragmentCust();
                    break;
            }


            fragment.setmEditorView(noteView);
            return fragment;
        });
        // Returns true when this handler consumed the tab click. Positions 0 to 2 start the AI
        // flow when opened, and guests get a toast instead. Positions above 5 are consumed, while
        // 3, 4 and 5 return false and are left to the toolbar.
        noteToolbar.setmClickPositionBaseToolbar((position, isOpen) -> {
            if (position > 5) {
                if (isOpen) {
                    if (position == 4) {
                        noteView.undo();
                    } else if (position == 5) {
                        noteView.redo();
                    }
                }
                return true;
            } else if (position == 0 || position == 1 || position == 2) {
                if (isOpen) {
                    if (UserManager.getInstance().isGuest()) {
                        ToastUtils.show("匿名时，禁止使用");
                    } else {
                        processAI(position, true);
                    }
                }
                return true;
            }
            return false;
        });

        noteToolbar.initNoteToolbarHelper(llContent, mWebView);
        // 监听键盘弹起
        noteToolbar.setOnSoftInputChangedListener(height -> {
            // A height of zero or less is taken as the keyboard being closed. In edit mode with no
            // toolbar menu and no AI panel showing, the no-keyboard toolbar then becomes visible
            // in the keyboard's place.
            if (height <= 0 && !isPreview) {
                if (!noteToolbar.isMenuItemVisible() && !aiShowBo) {
                    if (null != flNoKeyboardContainer) {
                        flNoKeyboardContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // The toolbar asks for the keyboard to be hidden by posting true to this LiveData. A post
        // of false is ignored.
        noteToolbar.getKeyboardLiveData().observe(getViewLifecycleOwner(), (isHideKeyboard) -> {
            if ((Boolean) isHideKeyboard) {
                hideKeyboard();
            }
        });
        // Every post sets the bottom type to preview. Switching to preview status happens when the
        // post is true or the screen is still editing, so a false post while already in preview
        // only changes the bottom type.
        noteToolbar.getPreviewLiveData().observe(getViewLifecycleOwner(), (forcePreview) -> {
            setmBottomTypeLiveData(BottomType.TYPE_PREVIEW);
            if ((Boolean) forcePreview || !isPreview) {
                switchToPreviewStatus();
            }
        });

        noteToolbar.setmJsAccessEntrace(mJsAccessEntrace);
        // Registered after noteToolbar has its JS bridge, because the bridged events call
        // onItemClick and onKeyboardClick on it.
        registerToolbarClickBridge();
        noteToolbar.getFucOnClickLiveData().observe(getViewLifecycleOwner(), moreFucOnClickObserver);
        initNoteToolbar(noteToolbar);

        // The find/replace bottom starts hidden. It is shown when the bottom-type observer
        // switches to TYPE_REPLACE.
        findReplaceBottom = flBottomContainer.findViewById(R.id.include_find_replace_bottom);
        initFindBottomView(findReplaceBottom);
        findReplaceBottom.setVisibility(View.GONE);

        addAnnotationView = flBottomContainer.findViewById(R.id.add_annotation_view);
        // A mention trigger typed in the annotation input opens the picker with
        // REQUEST_METION_ANNOTATION. The chosen person is then inserted into the annotation text
        // rather than into the document.
        addAnnotationView.setOnAnnotateListener(new AnnotationInputView.onAnnotateListener() {

            @Override
            public void onMentionInput(boolean inputing) {
                if (inputing) {
                    Intent intent = new Intent(requireActivity(), MultipleMentionActivity.class);
                    intent.putExtra("fid", mCurEditId);
                    startActivityForResult(intent, REQUEST_METION_ANNOTATION);
                }
            }

            @Override
            public boolean getAnnotatePermission() {
                return false;
            }
        });
        initAnnotationView(addAnnotationView);

        initNoteViewFunc();
    }

    /**
     * The create-annotation button shares mClickListener and is dispatched by its id,
     * iv_create_annotation.
     */
    private void initAnnotationView(AnnotationInputView addAnnotationView) {
        addAnnotationView.findViewById(R.id.iv_create_annotation).setOnClickListener(mClickListener);
    }

    /**
     * Opens the history screen for this fid and passes the current time as syntime. A RESULT_OK
     * carrying historyVersion makes onActivityResult revert the editor to that version.
     */
    private void historyRevert() {
        Intent intent = new Intent(requireActivity(), NoteHistoryActivity.class);
        intent.putExtra("fid", mCurEditId);
        intent.putExtra("syntime", System.currentTimeMillis());
        ActivityTransitionUtils.startFragmentForResultWithAnimation(this, intent, REQUEST_HISTORY);
    }

    private void initData() {
        Bundle arguments = getArguments();
    }

    /**
     * The title view is restyled into a small gray status label. Its text starts as the auto-save
     * string and is later switched by AvatarGroupView.switchSyncState on sync and cache events.
     * The invite button is hidden but still has the click listener attached.
     */
    private void initHeadView(View includeHeader) {
        mAvatarsGroupView = includeHeader.findViewById(R.id.avatars_group);
        mAvatarsGroupView.setOnClickListener(mClickListener);
        backView = includeHeader.findViewById(R.id.iv_back);
        mTitleView = includeHeader.findViewById(R.id.tv_bar_title);
        mTitleView.setVisibility(View.VISIBLE);
        mTitleView.setTextColor(getContext().getColor(R.color.color_primary_gray2));
        mTitleView.setTextSize(12);
        mTitleView.setText(R.string.save_file_auto);
        mTitleView.setTypeface(Typeface.DEFAULT);
        View includeIvInviteCollaborator = includeHeader.findViewById(R.id.iv_invite_collaborator);
        includeIvInviteCollaborator.setVisibility(View.GONE);
        moreView = includeHeader.findViewById(R.id.iv_more);

        backView.setOnClickListener(mClickListener);
        moreView.setOnClickListener(mClickListener);
        includeIvInviteCollaborator.setOnClickListener(mClickListener);
    }

    /**
     * Inflates the no-keyboard toolbar into the container that the edit toolbar provides and keeps
     * a reference to that container for the soft-input listener. Its three buttons start AI
     * actions 0, 1 and 2, with the same guest check as the main toolbar tabs.
     */
    private void initNoteToolbar(BaseEditToolbar baseToolbar) {
        flNoKeyboardContainer = baseToolbar.getFlNoKeyboardContainer();
        View view = LayoutInflater.from(requireContext()).inflate(R.layout.layout_note_nokeyboard_toolbar, flNoKeyboardContainer, true);
        // consume clicks on the empty area
        flNoKeyboardContainer.setOnClickListener(v -> {
        });

        View ll_nokeyboard_runse = view.findViewById(R.id.ll_nokeyboard_runse);
        View ll_nokeyboard_kuoxie = view.findViewById(R.id.ll_nokeyboard_kuoxie);
        View ll_nokeyboard_xuxie = view.findViewById(R.id.ll_nokeyboard_xuxie);

        ll_nokeyboard_runse.setOnClickListener((v) -> {
            if (UserManager.getInstance().isGuest()) {
                ToastUtils.show("匿名时，禁止使用");
            } else {
                processAI(0, false);
            }
        });
        ll_nokeyboard_kuoxie.setOnClickListener((v) -> {
            if (UserManager.getInstance().isGuest()) {
                ToastUtils.show("匿名时，禁止使用");
            } else {
                processAI(1, false);
            }
        });
        ll_nokeyboard_xuxie.setOnClickListener((v) -> {
            if (UserManager.getInstance().isGuest()) {
                ToastUtils.show("匿名时，禁止使用");
            } else {
                processAI(2, false);
            }
        });
    }

    /**
     * Stores the cursor bottom from the bounds JSON, then waits 500 ms before comparing it with
     * the WebView height. If the scaled value is beyond that height, the editor is asked to scroll
     * the cursor into view.
     */
    private void scrollCursorPosition(String jsData) {
        bottomScroll = JsonUtils.getDouble(jsData, "bottom").floatValue();
        postDelayed(() -> {
            if (bottomScroll != null) {
                int webHeight = mWebView.getHeight();
                // The JS "bottom" value is scaled by ScreenUtils.getScreenDensity() before it is compared with
                // the WebView height in pixels. For example, if bottom 800 is scaled by a factor
                // of 2.75 it gives 2200. Against a height of 1800 that is 400 over, so the view
                // scrolls. A value at or below the height does nothing.
                int scrollHeight = (int) (bottomScroll * ScreenUtils.getScreenDensity());
                int needScrollHeight = scrollHeight - webHeight;
                if (needScrollHeight > 0) {
                    noteView.scrollToViewArea();
                }
            }
        }, 500);
    }

    /**
     * Starts an AI action on the selection. It needs a selection with positive length and a
     * network connection, marks aiShowBo and hides the keyboard. After 10 ms it fetches the text
     * around the selection and the document title, then shows an AiToolbarFragment in the
     * toolbar's sub-container. That fragment's callback replaces the selection with the text it
     * returns.
     */
    private void processAI(int position, boolean fromToolbar) {
        noteView.getSelection((jsonData) -> {
            int length = JsonUtils.getInt(jsonData, "length");
            int index = JsonUtils.getInt(jsonData, "index");
            if (length <= 0) {
                ToastUtils.show("请先选中文本内容");
                return;
            }

            // Stops without opening the panel when isNetworkOnline reports no connection.
            if (!isNetworkOnline()) {
                return;
            }

            // Stops when the fragment has no activity, since later steps use getString and the
            // child fragment manager.
            if (getActivity() == null) return;

            aiShowBo = true;
            hideKeyboard();

            postDelayed(() -> {
                noteView.getSelectionPrevNextAndTitle(index, length, (jsData) -> {

                    aiToolbarFragment = AiToolbarFragment.newInstance();
                    aiToolbarFragment.setCallback((str) -> {
                        noteView.replaceSelectionContentAndSelection(str);
                    });

                    // 组合参数 放到 ai 中
                    String content = JsonUtils.getString(jsData, "content");
                    String selectionStr = JsonUtils.getString(jsData, "selectionStr");
                    String title = JsonUtils.getString(jsData, "title");

                    // A missing content or title becomes an empty string before it is put in the
                    // bundle. selectionStr is passed exactly as read.
                    if (StringUtils.isEmpty(content)) {
                        content = "";
                    }
                    if (StringUtils.isEmpty(title)) {
                        title = "";
                    }

                    Bundle bundle = new Bundle();
                    // Position 1 and position 2 each pick their own tag string. Any other
                    // position, including 0, falls back to the third tag.
                    if (position == 1) {
                        bundle.putString("key_tag", getString(R.string.str_ai_kuoxie));
                    } else if (position == 2) {
                        bundle.putString("key_tag", getString(R.string.str_ai_xuxie));
                    } else {
                        bundle.putString("key_tag", getString(R.string.str_ai_runse));
                    }
                    bundle.putString("content", content);
                    bundle.putString("title", title);
                    bundle.putString("selectionStr", selectionStr);
                    aiToolbarFragment.setArguments(bundle);

                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // The split line is hidden, and whatever occupies the sub-container is
                    // replaced by the AI fragment under a fixed tag.
                    noteToolbar.getvSplit().setVisibility(View.GONE);
                    transaction.replace(noteToolbar.getFlSubContainer().getId(), aiToolbarFragment, "fragment_note_gen_contene_tag").commit();
                });
            }, 10);

        });

    }

    /**
     * Bridges two app-wide LiveData channels. event_ai_finish clears aiShowBo when it posts true.
     * Sticky event_toolbar messages replay toolbar clicks only while the bottom type is edit,
     * where -1 drops the AI fragment reference and returns to the keyboard and any other position
     * acts as a tab click.
     */
    private void registerToolbarClickBridge() {

        LiveDataStore.get().with("event_ai_finish").observe(this.getViewLifecycleOwner(), aBoolean -> {
            if ((Boolean) aBoolean) {
                aiShowBo = false;
            }
        });

        // Because this subscription is sticky, the last position posted before this fragment
        // subscribed is replayed to it. The edit-mode check keeps that replay from acting in other
        // modes.
        LiveDataStore.get().with("event_toolbar").observerSticky(this, (msg) -> {
            if (mBottomType != BottomType.TYPE_EDIT) {
                return;
            }
            Integer position = (Integer) msg;
            if (position != null) {
                if (position == -1) {
                    aiToolbarFragment = null;
                    noteToolbar.onKeyboardClick();
                } else {
                    noteToolbar.onItemClick(position);
                }

            }
        });
    }

    /**
     * Follows the same rule as the back icon. It returns true in both branches, so the host treats
     * back as handled whether the screen closes or only leaves editing.
     */
    @Override
    public boolean onBackPressedHandled() {
        if (this.isPreview) {
            requireActivity().finish();
        } else {
            endAIToolbarFragment();
            noteToolbar.getPreviewLiveData().setValue(true);
        }
        return true;
    }

    /**
     * Closes the AI panel only when a reference exists and the fragment is currently visible.
     */
    private void endAIToolbarFragment() {
        if (this.aiToolbarFragment != null && this.aiToolbarFragment.isVisible()) {
            this.aiToolbarFragment.closeToolbar();
        }
    }

    /**
     * Wraps the callback-based getBounds in an Observable so that the result is handled on the
     * main thread. The string "null" means there are no bounds and is ignored, and any other JSON
     * goes to scrollCursorPosition. The subscription is not stored or disposed.
     */
    @SuppressLint("CheckResult")
    private void ensureCursorVisible() {
        Observable.create((emitter) -> {
            noteView.getBounds((json) -> {
                // An emission is skipped when emitter.isDisposed() is true. At most one value is emitted,
                // and the stream then completes.
                if (!emitter.isDisposed()) {
                    emitter.onNext(json);
                    emitter.onComplete();
                }
            });
        }).observeOn(AndroidSchedulers.mainThread()).subscribe((obj) -> {
            String json = (String) obj;
            if (!TextUtils.equals("null", json)) {
                scrollCursorPosition(json);
            }
        });
    }

    // 启动网络监听
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister call in onStop, so reconnects are seen only while the
        // fragment is started. A reconnect while the fragment is stopped does not trigger
        // uploadFsItem from here.
        NetworkUtils.registerNetworkStatusChangedListener(networkStatusChangedListener);
    }

    // 停止网络监听
    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkStatusChangedListener);
    }

    /**
     * A disconnect only clears isNetConnected. A reconnect sets it again and calls uploadFsItem to
     * push ops saved while offline.
     */
    private final NetworkUtils.OnNetworkStatusChangedListener networkStatusChangedListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            logDebug("无网络，网络断开");
            isNetConnected = false;
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logDebug("有网络，网络链接");
            isNetConnected = true;
            uploadFsItem();
        }
    };

    /**
     * Runs for signed-in users whose local item exists with syncState 1. After 2 s it sends the
     * stored ops record to the server and reads the new fid from data.detail.fid in the response.
     * The editor is then repointed at that fid with the access token, the version and a JS-escaped
     * snapshot from the ops record looked up again after mCurEditId changes.
     */
    @SuppressLint("CheckResult")
    private void uploadFsItem() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }
        FsItemTb fsItem = getFsItem();
        if (fsItem == null) return;
        if (fsItem.getSyncState() == 1) {
            Observable.timer(2000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(aLong -> {
                                OpsInfoTb opsInfoTb = getFsManager().findOpsInfoById(RealmManager.getInstance().getLocalRealm(), fsItem.getId());
                                mFsOptViewModel.saveOps(opsInfoTb).observe(this, (dtoBaseDto) -> {
                                    // The returned fid replaces mCurEditId, and the offline flag
                                    // is recomputed from it. A server fid without "local-" clears
                                    // the flag, while one that still contains it keeps the flag
                                    // set.
                                    String fid = dtoBaseDto.getData().get("detail").getAsJsonObject().get("fid").getAsString();
                                    mCurEditId = fid;
                                    if (mCurEditId.contains("local-")) {
                                        mLocalOfflineCreate = true;
                                    } else {
                                        mLocalOfflineCreate = false;
                                    }
                                    FsItemTb fsItemTb = getFsItem();
                                    if (fsItemTb == null) return;
                                    OpsInfoTb opsInfo = getFsManager().findOpsInfoById(RealmManager.getInstance().getLocalRealm(), fsItemTb.getId());
                                    String snapshot = null;
                                    String versionNumber = null;
                                    if (opsInfo != null) {
                                        snapshot = StringUtils.stringTransfer2JS(opsInfo.getSnapshot());
                                        // The version is turned into a string by concatenation,
                                        // for example version 12 becomes "12". With no ops record,
                                        // both version and snapshot go to the editor as null.
                                        versionNumber = "" + opsInfo.getVersion();
                                    }
                                    noteView.updateDocFidAndToken(mCurEditId, UserManager.getInstance().getAccessToken(), versionNumber, snapshot);
                                });
                            },
                            throwable -> {
                                logDebug("throwable message: " + throwable.getMessage());
                            });
        }
    }

    /**
     * Attaches the four callback sets, then reads the arguments. The fid sets mCurEditId and the
     * local and anonymous flags, with anonymous docs also hiding the more button and word count,
     * and is handed to the JS view model. content_ops and topic are also read: the ops later
     * replace the stored snapshot in setCurEditId, and the topic drives a one-time tip dialog.
     */
    private void initNoteViewFunc() {
        noteView.setNoteEditorEventHandler(noteEditorEventHandler);
        noteView.setCollaborationJSCallback(collaborationJSCallback);
        noteView.setFormatJSCallback(formatJSCallback);
        noteView.setActionJSCallback(actionJSCallback);
        Bundle bundle = getArguments();
        // mCurEditId is only set when the "fid" key is present. Otherwise it keeps the inherited
        // value, and setCurEditId closes the screen if that value is empty.
        if (bundle != null && bundle.containsKey("fid")) {
            mCurEditId = bundle.getString("fid");
            if (mCurEditId.contains("local-")) {
                mLocalOfflineCreate = true;
            } else {
                mLocalOfflineCreate = false;
            }
            if (mCurEditId.contains("Anonymity")) {
                mLocalAnonymityCreate = true;
                mLocalOfflineCreate = true;
                hideViews(moreView, docNumView);
            }
            mJSViewModel.setDocFid(mCurEditId);
        }
        if (bundle != null && bundle.containsKey("content_ops")) {
            mOps = bundle.getString("content_ops");
            mTopic = bundle.getString("topic");

            if (StringUtils.isNotEmpty(mTopic)) {
                Long curUid = UserManager.getInstance().getUid();

                // The preference key combines topic and uid, so the tip shows once per topic for
                // each user. For example, topic "t1" and uid 42 give key_note_dialog_prev_t1_42.
                // The flag is saved before the dialog is shown.
                String key = "key_note_dialog_prev_" + mTopic + "_" + curUid;

                boolean ifShowDialog = SPUtils.getInstance().getBoolean(key, false);
                if (!ifShowDialog) {
                    SPUtils.getInstance().put(key, true);
                    NoteShowTipDialog tipDialog = new NoteShowTipDialog(requireContext());
                    tipDialog.setOnPositiveClickListener((dialog) -> {
                        copyTextToClipboard();
                    });
                    tipDialog.show();
                    // The tip is dismissed 3 s after it was shown, whether or not the user has
                    // answered.
                    postDelayed(() -> {
                        tipDialog.dismiss();
                    }, 3000);
                }
            }
        }
    }

    /**
     * Copies a fixed plain-text value labelled "text" to the clipboard and confirms with a toast.
     * It is called from the tip dialog's positive button.
     */
    private void copyTextToClipboard() {
        ClipboardManager clipboard = (ClipboardManager) requireActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text", "https://notes.example");
        clipboard.setPrimaryClip(clip);
        ToastUtils.show("复制完成");
    }

    private CollaborationJSCallback collaborationJSCallback = new CollaborationJSCallback() {

        @Override
        public void updateEditorList(String jsData) {
            List<Editor> list = new ArrayList<>();
            JsonArray array = new JsonParser().parse(jsData).getAsJsonArray();
            com.google.gson.Gson gson = new com.google.gson.Gson();
            for (int i = 0; i < array.size(); i++) {
                Editor editor = gson.fromJson(array.get(i), Editor.class);
                list.add(editor);
            }
            runOnMainThread(() -> {
                mAvatarsGroupView.updateEditorList(list);
            });
        }

        @Override
        public void saveOfflineOps(String jsData) {

        }

        @Override
        public void saveDocContent(String jsData) {

        }

        // An invalid token is logged and followed by logout.
        @Override
        public void onTokenInvalid() {
            logDebug("Token 无效 请重新登录");
            logout();
        }

        // Resources are released before the liveness check, so they are freed even when the
        // fragment is gone. Only a live fragment then closes its activity.
        @Override
        public void onDocNotExist() {
            releaseResources();
            if (!isFragmentAlive()) {
                return;
            }
            requireActivity().finish();
        }

        // When the content is ready but the network check fails, resources are released at once.
        // With network, nothing happens here.
        @Override
        public void onContentReady() {
            logDebug("onContentReady");
            if (!checkNetwork(false)) {
                releaseResources();
            }
        }

        // On success, resources are released, the annotation marks are refreshed after 500 ms on
        // the main thread, and placeholder blots for uploads whose files are still on disk are
        // shown again. The blot step is skipped if the fragment is no longer alive.
        @Override
        public void onCollaborationSuccess() {
            releaseResources();
            Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                refreshWebViewAnnotations();
            }, (e) -> {
                logDebug(e.getMessage());
            });
            if (!isFragmentAlive()) {
                return;
            }
            runOnMainThread(() -> {
                //协同成功处理占位符逻辑
                getPlaceholderBlots();
            });
        }

        @Override
        public void onCollaborationError() {
            releaseResources();
            if (!isFragmentAlive()) {
                return;
            }
            runOnMainThread(() -> {

            });
        }

        // Shows the offline-saved sync state when the editor asks for it or the device is offline.
        // In both cases the ops JSON is stored as an OpsInfoTb for the current fid, and that
        // record is what setCurEditId and uploadFsItem read later.
        @Override
        public void onCacheUpdate(String jsData) {
            boolean needCacheStatus = JsonUtils.getBoolean(jsData, "needCacheStatus");
            if (needCacheStatus || !isNetConnected) {
                AvatarGroupView.switchSyncState("offline_success", mTitleView);
            }
            OpsInfoTb opsInfoTb = JsonUtils.parseObject(jsData, OpsInfoTb.class);
            mFsOptViewModel.saveOpsInfo(mCurEditId, opsInfoTb);
        }

    };

    /**
     * Records whether the cursor is in a code block. The format is then sent two ways: as a sticky
     * event_format message for other listeners and directly to the toolbar.
     */
    private FormatJSCallback formatJSCallback = new FormatJSCallback() {
        @Override
        public void onFormatChange(IFlyDocsFormatInfo formatInfo) {
            logDebug(formatInfo.format.toString());
            isCodeBlock = formatInfo.format.codeBlock != null;

            LiveDataStore.get().with("event_format").postStickyData(formatInfo.format);
            noteToolbar.notifyFormatChange(formatInfo.format);
        }

    };

    private ActionJSCallback actionJSCallback = new ActionJSCallback() {

        // Links marked to open in a browser start ACTION_VIEW on their href. Other links open the
        // link edit dialog on the main thread.
        @Override
        public void onLinkClick(Link link) {
            if (!isFragmentAlive()) {
                return;
            }
            runOnMainThread(() -> {
                if (link.isOpenBrowser()) {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(link.getHref()));
                    intent.setAction(Intent.ACTION_VIEW);
                    startActivity(intent);
                } else {
                    showEditLinkDialog(link);
                }
            });
        }

        // A blur while in any mode except edit forces preview through the toolbar LiveData. A blur
        // in edit mode is ignored here.
        @Override
        public void onEditorBlur() {
            if (mBottomType != BottomType.TYPE_EDIT) {
                noteToolbar.getPreviewLiveData().setValue(true);
            }
        }

        // Handles entry to edit mode when the editor gains focus. Losing focus and missing edit
        // permission are both ignored. Before switching to edit, any other bottom panel is closed:
        // a visible annotation draft is cancelled and a search is cleared. The cursor is then
        // scrolled into view.
        @Override
        public void onEditorFocus(boolean focus) {
            if (!focus) return;
            if (isNoEditPermission) return;

            if (!isFragmentAlive()) {
                return;
            }

            //编辑，键盘弹起
            backView.setImageResource(R.drawable.ic_done_red);
            if (isPreview) {
                isPreview = false;
            }

            if (mBottomType != BottomType.TYPE_EDIT) {
                if (mBottomType == BottomType.TYPE_ANNOTATE && addAnnotationView.getVisibility() == View.VISIBLE) {
                    cancelCreateAnnotation();
                } else if (mBottomType == BottomType.TYPE_REPLACE) {
                    noteView.searchClear();
                    mEtFind.setText("");
                    mEtReplace.setText("");
                }
                setmBottomTypeLiveData(BottomType.TYPE_EDIT);
                ensureCursorVisible();
            }
            // Before the DOM has loaded, the bottom container follows the permission flag alone.
            // After it has loaded, the editor is asked whether it really has focus, and only the
            // exact string "true", in any letter case, shows the container.
            if (!mDomHasLoaded)
                setBottomContainerVisible(!isNoEditPermission);
            else
                noteView.hasEditorFocus(result -> {
                    setBottomContainerVisible(!isNoEditPermission && Boolean.parseBoolean(result));
                });
        }

        @Override
        public void onTouchStart() {
        }

        @Override
        public void onSearchResult(String result) {

        }

    };

    /**
     * For the three annotation-change events, the open annotation dialog is updated in place when
     * it is showing, and otherwise the page marks are refreshed. Payloads that fail to parse end
     * the dialog branch without any update.
     */
    private NoteEditorEventHandler noteEditorEventHandler = new NoteEventHandlerImpl() {

        @Override
        public void createOneAnnotation(String jsData) {
            super.createOneAnnotation(jsData);
            if (mAnnotationDialog != null && mAnnotationDialog.getDialog() != null && mAnnotationDialog.getDialog().isShowing()) {
                AnnotationChange change = JsonUtils.parseObject(jsData, AnnotationChange.class);
                if (change == null) {
                    return;
                }
                noteView.getAllAnnotations((allAnnotationJson) -> {
                    mAnnotationDialog.createOneAnnotation(change, allAnnotationJson);
                });
            } else {
                refreshWebViewAnnotations();
            }
        }

        @Override
        public void deleteGroupAnnotation(String jsData) {
            super.deleteGroupAnnotation(jsData);
            if (mAnnotationDialog != null && mAnnotationDialog.getDialog() != null && mAnnotationDialog.getDialog().isShowing()) {
                AnnotationChange change = JsonUtils.parseObject(jsData, AnnotationChange.class);
                if (change == null) {
                    return;
                }
                mAnnotationDialog.deleteLocalAnnotationGroup(change.annotationGid);
            } else {
                refreshWebViewAnnotations();
            }
        }

        @Override
        public void deleteOneAnnotation(String jsData) {
            super.deleteOneAnnotation(jsData);
            if (mAnnotationDialog != null && mAnnotationDialog.getDialog() != null && mAnnotationDialog.getDialog().isShowing()) {
                Annotation annotation = JsonUtils.parseObject(jsData, Annotation.class);
                if (annotation == null) {
                    return;
                }
                mAnnotationDialog.deleteLocalAnnotation(annotation);
            } else {
                refreshWebViewAnnotations();
            }
        }

        // Opens the annotation dialog for the annotation JSON that the editor supplies.
        @Override
        public void editorAnnotation(String jsData) {
            String annotation = JsonUtils.getString(jsData, KEY_ANNOTATION);
            showAnnotationDialog(annotation);
        }

        @Override
        public void mentionDelete(String jsData) {
            super.mentionDelete(jsData);
            logDebug("mentionDelete:" + jsData);
        }

        @Override
        public void mentionInformat(String jsData) {
            super.mentionInformat(jsData);
            String uid = JsonUtils.getString(jsData, "uid");
            if (StringUtils.isEmpty(uid) || "0".equals(uid)) {
                String fid = JsonUtils.getString(jsData, "fid");
                String type = JsonUtils.getString(jsData, "type");
                if (!StringUtils.isEmpty(fid)) {
                    StringUtils.isEmpty(type);
                }
            }
        }

        // The editor's inputing flag is stored in allowMention, and true opens the mention picker.
        // onActivityResult checks the flag again, so a result that returns after it has turned
        // false is rejected with a toast.
        @Override
        public void mentionRemind(String jsData) {
            super.mentionRemind(jsData);
            allowMention = JsonUtils.getBoolean(jsData, "inputing");
            if (allowMention) {
                Intent intent = new Intent(requireActivity(), MultipleMentionActivity.class);
                intent.putExtra("fid", mCurEditId);
                startActivityForResult(intent, REQUEST_METION);
            }
        }

        // Reads the permission object from the payload and stores whether editing is allowed. On
        // the main thread, roles none, delete or quit close the screen unless the doc was created
        // offline. Otherwise the flag is published, and its observer disables the editor.
        // Malformed JSON is printed and ignored.
        @Override
        public void notifyPermissionChange(String jsData) {
            super.notifyPermissionChange(jsData);
            logDebug("notifyPermissionChange:" + jsData);
            try {
                EditPermission permission = JsonUtils.parseObject(new JSONObject(jsData).optString("permission"), EditPermission.class);
                String role = permission.role;
                isNoEditPermission = !permission.edit;
                runOnMainThread(() -> {
                    if (("none".equals(role) || "delete".equals(role) || "quit".equals(role)) && !mLocalOfflineCreate) {
                        ToastUtils.show("无权限，退出");
                        requireActivity().finish();
                        return;
                    }
                    mNoEditPermissionLiveData.setValue(isNoEditPermission);
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Resolves the local path for this audio object from the fid, objectId and name, then
        // passes it to the fragment's own onAudioMore together with the audio info.
        @Override
        public void onAudioMore(AudioInfo audioInfo) {
            String filePath = FileManager.getAudioOrAttachmentPath(mCurEditId, audioInfo.getObjectId(), audioInfo.getName(), "audio");
            DocEditorFragment.this.onAudioMore(filePath, audioInfo);
        }

        @Override
        public void onAudioStatus(String objectId, String status) {
            super.onAudioStatus(objectId, status);
        }

        @Override
        public void onClipboardFile(String data, String type) {
            DocEditorFragment.this.onClipboardFile(data, type);
        }

        // Starts collaboration through the fragment's onDomLoaded and installs the WebView touch
        // interception. Anonymous docs are then made read-only.
        @Override
        public void onDomLoaded() {
            DocEditorFragment.this.onDomLoaded();
            setWebViewTouchEvent();
            if (mLocalAnonymityCreate) {
                noteView.enableEditor(false);
            }
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onFileDownload(String objectId, String name, int size, String type) {
            logDebug("onFileDownload objectId:" + objectId + ",name:" + name);
            // Runs on an ArchTaskExecutor IO worker. Only the attachment branch posts to the main thread,
            // because it opens a dialog and starts an activity.
            ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
                // For attachments, a local copy that already exists opens straight away with a
                // MIME type guessed from its name. Otherwise the user is asked to confirm a
                // download to the computed path. A blank name falls back to one derived from the
                // objectId.
                if (type.equals("attachment")) {
                    runOnMainThread(() -> {
                        String defaultName = EditorHelper.getFileNameByObjectId(objectId);
                        String attachmentPath = FileManager.getAttachmentPath(mCurEditId, objectId, StringUtils.isEmpty(name) ? defaultName : name);
                        File attachmentFile = new File(attachmentPath);
                        String suffix = objectId.substring(objectId.lastIndexOf(".") + 1);
                        if (attachmentFile.exists()) {
                            AttachmentUtils.openFile(requireActivity(), attachmentFile, app.util.FileUtils.guessMimeType(attachmentFile.getName()));
                            return;
                        }
                        MaterialUtil.createMaterialDialogBuilder(requireActivity())
                                .content("是否保存附件到本地？")
                                .positiveText("确定")
                                .onPositive((dialog, which) -> {
                                    downloadAttachmentDialog(objectId, mCurEditId, "" + size, attachmentPath);
                                })
                                .negativeText("取消")
                                .show();
                    });
                } else if (type.equals("audio")) {
                    // For audio, a local file becomes the source directly. Otherwise a download
                    // chain from the server becomes the source, and a NullPointerException while
                    // reading the response is swallowed.
                    String defaultName = EditorHelper.getFileNameByObjectId(objectId);
                    String audioPath = FileManager.getAudioOrAttachmentPath(mCurEditId, objectId, StringUtils.isEmpty(name) ? defaultName : name, "audio");
                    if (new File(audioPath).exists()) {
                        audioObjectId2src(objectId, audioPath);
                    } else {
                        CsspFileRepo.fetchDownloadSafetyChain(mCurEditId, objectId).subscribe(BaseRepository.toObserver(new ApiCallback<BaseDto<DtoSafetyChain>>() {
                            @Override
                            public void onSuccess(BaseDto<DtoSafetyChain> dto) {
                                try {
                                    audioObjectId2src(objectId, dto.getData().safetyChain);
                                } catch (NullPointerException e) {
                                }
                            }
                        }));
                    }
                } else if (type.equals("image")) {
                    // For images, the original is preferred, then the thumbnail. When neither
                    // exists, the original is downloaded. Once the download finishes it is
                    // compressed with Luban into the thumbnail folder, with ignoreBy(200) leaving
                    // small files unchanged.
                    String fileName = EditorHelper.getFileNameByObjectId(objectId);
                    String thumbnailDirPath = FileManager.getThumbPath(mCurEditId);
                    String thumbnailPath = thumbnailDirPath + File.separator + fileName;
                    String originalPath = FileManager.getImageDirPath(mCurEditId) + File.separator + fileName;
                    File thumbnailFile = new File(thumbnailPath);
                    File originalFile = new File(originalPath);
                    if (originalFile.exists()) {
                        imageObjectId2src(objectId, originalPath);
                    } else if (thumbnailFile.exists()) {
                        imageObjectId2src(objectId, thumbnailPath);
                    } else {
                        CsspFileRepo.downloadFile(mCurEditId, objectId, originalFile, new UploadCallback() {
                            @Override
                            public void onProgressUpdate(long progress, long maxProgress, boolean done) {
                                if (done) {
                                    try {
                                        String compressedPath = Luban.with(DocEditorFragment.this.getContext())
                                                .ignoreBy(200).setTargetDir(thumbnailDirPath).load(originalPath).get().get(0).getAbsolutePath();
                                        String thumbPath = thumbnailDirPath + File.separator + fileName;
                                        // 未压缩时复制原图作缩略图，否则把压缩结果改名为缩略图
                                        if (TextUtils.equals(originalPath, compressedPath)
                                                ? FileUtils.copy(originalPath, thumbPath)
                                                : FileUtils.rename(compressedPath, fileName)) {
                                            // After the thumbnail step succeeds, the editor is
                                            // pointed at the original file rather than the
                                            // thumbnail. If the copy or rename fails, no source is
                                            // set.
                                            imageObjectId2src(objectId, originalPath);
                                        }
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onSuccess(Object data) {

                            }
                        });
                    }
                }
            });
        }

        // Serialises the image list to JSON with Gson and opens the gallery with that JSON and the
        // current fid.
        @Override
        public void onImagePreview(ImageListBean imageListBean) {
            String json = GsonUtils.toJson(imageListBean);
            Intent intent = new Intent(requireActivity(), ImageGalleryActivity.class);
            intent.putExtra("key_editor_image", json);
            intent.putExtra("key_fid", mCurEditId);
            startActivity(intent);
        }

        // Every selection change scrolls the cursor into view. While the AI panel is visible, the
        // new selection's context is also posted on event_selection_change_ai so the panel works
        // on the text now selected.
        @Override
        public void onSelectionChange(String jsData) {
            ensureCursorVisible();
            if (!StringUtils.isEmpty(jsData) && !jsData.equals("null")) {
                int index = JsonUtils.getInt(jsData, "index");
                int length = JsonUtils.getInt(jsData, "length");
                if (aiToolbarFragment != null && aiToolbarFragment.isVisible()) {
                    noteView.getSelectionPrevNextAndTitle(index, length, (result) -> {
                        LiveDataStore.get("event_selection_change_ai").postValue(result);
                    });
                }
            }
        }

        // Keeps the full TextLength for the document info dialog and shows the count of characters
        // without spaces.
        @Override
        public void onTextCount(TextLength textLength) {
            mTextLength = textLength;
            setTextCount(textLength.getCountCharsWithoutSpaces());
        }

        @Override
        public void refreshToken() {
            logDebug("refreshToken 请刷新Token");
            DocEditorFragment.this.refreshToken();
        }

        @Override
        public void retryUpload(String data, String type) {
            DocEditorFragment.this.retryUpload(data, type);
        }

        // Passes the state string from the payload to the title label.
        @Override
        public void syncState(String jsData) {
            AvatarGroupView.switchSyncState(JsonUtils.getString(jsData, "state"), mTitleView);
        }

        @Override
        public void cancelUpload(String objectId) {

        }

        @Override
        public void queryUndoRedoState(UndoRedoState undoRedoState) {

        }

        @Override
        public void scrollToCursorPosition(String jsData) {

        }
    };

    /**
     * Clears the highlight and the input text. The anchor is removed from the document only when
     * the annotation was newly created, and mAnnotationGid is left unchanged here.
     */
    public void cancelCreateAnnotation() {
        noteView.highlightAnnotation(null, false);
        addAnnotationView.clearContent();
        if (mAnnotationGid != null && isNewCreateAnnotationGid) {
            noteView.removeAnnotation(mAnnotationGid);
        }
    }

    /**
     * The annotate panel shows the header and annotation input and hides both parts of
     * find/replace. It is called by the bottom-type observer for TYPE_ANNOTATE.
     */
    private void annotateVisible() {
        showAnimateView(includeHead);
        showAnimateView(addAnnotationView);
        hideAnimateView(includeFReplaceTop);
        hideAnimateView(findReplaceBottom);
    }

    /**
     * Extends the inherited edit layout by also hiding the annotation input.
     */
    @Override
    public void editVisible() {
        super.editVisible();
        hideAnimateView(addAnnotationView);
    }

    /**
     * For each blot that has both an objectId and a type, looks for a file named after the
     * objectId in the mysdk folder of the app's external files directory. When the file exists, it
     * is shown in the placeholder. Bad JSON is printed and any other exception is swallowed.
     */
    public void getPlaceholderBlots() {
        noteView.getPlaceholderBlot((blotsJson -> {
            if (!StringUtils.isEmpty(blotsJson)) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(blotsJson);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.optJSONObject(i);
                        String objectId = object.optString("objectId");
                        String type = object.optString("type");
                        if (StringUtils.isEmpty(objectId) || StringUtils.isEmpty(type)) {
                            continue;
                        }
                        String uploadPath = (requireActivity().getExternalFilesDir("") + File.separator + "mysdk" + File.separator) + objectId;
                        File uploadFile = new File(uploadPath);
                        if (uploadFile.exists()) {
                            noteView.showPlaceholderBlot(objectId, uploadPath);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {

                }
            }
        }));

    }

    /**
     * Intercepts touches only while a toolbar menu or the AI panel is visible. Otherwise it
     * returns false and the WebView handles the touch normally. On down, focus moves to
     * keyboardPass and the WebView is made unfocusable. 100 ms after up, focus returns to the
     * WebView with the keyboard hidden.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setWebViewTouchEvent() {

        mWebView.setOnTouchListener(new View.OnTouchListener() {
            public boolean mIsWait = false;
            private Runnable mRunnable;
            private Runnable mWaitRunnable = () -> {
                mIsWait = false;
            };

            {
                // Restores focus to the WebView and then opens a 100 ms wait window. A down that
                // arrives inside this window returns true and is consumed, and mWaitRunnable
                // closes the window.
                Runnable runnable = () -> {
                    KeyboardUtils.hideSoftInput(mWebView);
                    mWebView.setFocusable(true);
                    mWebView.setFocusableInTouchMode(true);
                    mWebView.requestFocus();
                    mIsWait = true;
                    mWebView.removeCallbacks(mWaitRunnable);
                    mWebView.postDelayed(mWaitRunnable, 100);
                };
                mRunnable = runnable;
            }

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (!noteToolbar.isMenuItemVisible() && (aiToolbarFragment == null || !aiToolbarFragment.isVisible())) {
                    return false;
                }
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        keyboardPass.requestFocus();

                        mWebView.setFocusable(false);
                        mWebView.setFocusableInTouchMode(false);
                        // A restore still pending from an earlier tap is cancelled, so focus is
                        // given back only after the last up of a tap sequence.
                        mWebView.removeCallbacks(mRunnable);

                        return mIsWait;
                    }
                    case MotionEvent.ACTION_UP: {
                        mWebView.postDelayed(mRunnable, 100);
                        break;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void renameAudio(String objectId, String name) {
        noteView.renameAudio(objectId, name);
    }

    /**
     * Builds a .pdf name from the item's name and asks for export type 2, where exportWord uses 1
     * with .docx. A returned file opens in the preview screen, and a null result is only logged.
     */
    @Override
    public void exportPdf() {
        FsItem fsItem = DesktopItemVo.getDtoFsItem(getFsItem());
        fsItem.name = FileManager.buildFileName(fsItem.name, "pdf");
        sendViewModelEvent("正在导出");
        mFsOptViewModel.exportFile(mCurEditId, fsItem.name, 2).observe(this, file -> {
            if (file != null) {
                Intent intent = new Intent(requireActivity(), FilePreviewActivity.class);
                intent.putExtra("key_file_path", file.getAbsolutePath());
                intent.putExtra("title", "导出为PDF");
                startActivity(intent);
            } else {
                logDebug("export file not exist");
            }
        });
    }

    /**
     * The find buttons start disabled. They are enabled once mFindWatcher sees non-empty text.
     */
    @Override
    public void initFindBottomView(View findBottomView) {
        super.initFindBottomView(findBottomView);
        findLastView.setOnClickListener(mClickListener);
        findNextView.setOnClickListener(mClickListener);
        replaceView.setOnClickListener(mClickListener);
        replaceAllView.setOnClickListener(mClickListener);
        setFindClickable(false);
    }

    /**
     * Extends the inherited find/replace layout by also hiding the annotation input.
     */
    @Override
    public void findReplaceVisible() {
        super.findReplaceVisible();
        hideAnimateView(addAnnotationView);
    }

    /**
     * Checks the network asynchronously, then fetches all annotations and opens the bottom dialog
     * unless one is already showing. Each height the dialog emits becomes the web container's
     * bottom margin. Without network, a toast is shown instead.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void showAnnotationDialog(String annotation) {
        NetworkUtils.isAvailableAsync((isConnected) -> {
            if (isConnected) {
                noteView.getAllAnnotations((allAnnotationJson) -> {
                    if (mAnnotationDialog != null && mAnnotationDialog.getDialog() != null && mAnnotationDialog.getDialog().isShowing())
                        return;
                    mAnnotationDialog = AnnotationBottomDialog.newInstance(mCurEditId, allAnnotationJson, annotation);
                    mAnnotationDialog.setJsAccessEntrace(mJsAccessEntrace).show(getChildFragmentManager()).observe(DocEditorFragment.this, (height) -> {
                        setWebContainerBottomMargin(height, noteView);
                    });
                });
            } else {
                ToastUtils.show("网络不可用");
            }
        });
    }

    private void mentionUser(long uid) {
        ToastUtils.show("请求网络，通知用户");
    }

    /**
     * Dispatches on the clicked view's tag compared with string resources. Find/replace leaves
     * preview and shows the bottom container before switching type. History, Word export and
     * document info each require login first. Delete asks for confirmation, deletes this fid and
     * closes the screen.
     */
    private final OnDialogItemClickListener mEditMoreListener = (dialog, v) -> {
        dialog.dismiss();
        String tag = (String) v.getTag();
        if (getString(R.string.more_title_find_replace).equals(tag)) {
            if (isPreview) {
                isPreview = false;
                setBottomContainerVisible(true);
            }
            setmBottomTypeLiveData(BottomType.TYPE_REPLACE);
        } else if (getString(R.string.more_title_catalogue).equals(tag)) {
            showCatalogue();
        } else if (getString(R.string.more_title_history).equals(tag)) {
            UserManager.getInstance().checkLoginThen(requireActivity(), this::historyRevert);
        } else if (getString(R.string.more_title_export_word).equals(tag)) {
            UserManager.getInstance().checkLoginThen(requireActivity(), this::exportWord);
        } else if (getString(R.string.more_title_delete).equals(tag)) {
            CustomTipDialog deleteDialog = new CustomTipDialog(requireContext());
            deleteDialog.show();
            deleteDialog.setOnPositiveClickListener((positiveDialog) -> {
                        mFsOptViewModel.deleteFiles(new String[]{mCurEditId});
                        requireActivity().finish();
                    }).setCustTitle("删除提示")
                    .setCustContent("文章删除后将无法找回，确认删除吗?")
                    .setCustPositiveColor(requireContext().getColor(R.color.font_color_siyuan))
                    .setCustPositiveBg(requireContext().getDrawable(R.drawable.shape_rename_delete_btn));

        } else if (getString(R.string.more_title_doc_info).equals(tag)) {
            UserManager.getInstance().checkLoginThen(requireActivity(), this::getTextDocInfo);
        }
    };

    /**
     * Shows the dialog at once and fills it when the catalogue JSON arrives, on the UI thread.
     * Choosing an entry scrolls the editor to that block id, and the dialog's height sets the web
     * container's margin.
     */
    private void showCatalogue() {
        CatalogueDialog dialog = new CatalogueDialog();
        dialog.show(getChildFragmentManager()).observe(this, (height) -> {
            setWebContainerBottomMargin(height, noteView);
        });
        noteView.getCatalogue((cateJsonData) -> {
            this.requireActivity().runOnUiThread(() -> {
                dialog.setScrollToCatalogue((blockId) -> {
                    noteView.scrollToCatalogue(blockId);
                });
                dialog.refreshCatalogueData(cateJsonData);
            });
        });
    }

    /**
     * Marks the DOM as loaded, which turns on live search and the focus check in onEditorFocus.
     * Collaboration is then started with the network state read here.
     */
    private void onDomLoaded() {
        boolean online = checkNetwork(false);
        logDebug("onDomLoaded");
        mDomHasLoaded = true;
        setCurEditId(mCurEditId, online);
    }

    /**
     * Maps progress to a status: 100 is success, -1 is fail, and any other value, such as 0 or 57,
     * is progress.
     */
    public String getUploadStatus(int progress) {
        return progress == 100 ? UPLOAD_STATUS_SUCCESS : (progress == -1 ? UPLOAD_STATUS_FAIL : UPLOAD_STATUS_PROGRESS);
    }

    public static final String UPLOAD_STATUS_SUCCESS = "success";
    public static final String UPLOAD_STATUS_FAIL = "fail";
    public static final String UPLOAD_STATUS_PROGRESS = "progress";

    public void audioObjectId2src(String objectId, String filePath) {
        try {
            if (!isFragmentAlive()) {
                return;
            }
            runOnMainThread(() -> noteView.audioObjectId2src(objectId, filePath));
        } catch (Exception e) {

        }
    }

    /**
     * Holds the objectIds of uploads in flight. Each id is added when its upload starts and
     * removed when it completes or fails, with the exception noted for attachments.
     */
    private ArrayList<String> uploadList = new ArrayList<>();

    private void uploadAudioStatus(String objectId, String filePath, String filename, int length) {
        uploadList.add(objectId);
        File file = new File(filePath);
        CsspFileRepo.uploadFileWithChain(mCurEditId, objectId, file, new UploadCallback() {
            @Override
            public boolean onFail(ApiException e) {
                if (isFragmentAlive()) {
                    updateAudioStatus(objectId, filename, length, getUploadStatus(-1), 0);
                }
                uploadList.remove(objectId);
                return super.onFail(e);
            }

            @Override
            public void onProgressUpdate(long progress, long maxProgress, boolean done) {
                if (!isFragmentAlive()) {
                    return;
                }
                // The percent is computed in long before the cast. For example, 512 of 2048 bytes
                // gives 51200 / 2048 = 25, and a finished upload at 2048 of 2048 gives 100, which
                // maps to success.
                int percent = (int) (progress * 100 / maxProgress);
                updateAudioStatus(objectId, filename, length, getUploadStatus(percent), percent);
                if (done) {
                    audioObjectId2src(objectId, ("file://" + filePath));
                    uploadList.remove(objectId);
                }
            }

            @Override
            public void onSuccess(Object data) {
            }
        });
    }


    /**
     * Sends the status update on the main thread and swallows any exception it raises.
     */
    public void updateAudioStatus(String objectId, String filename, int length, String status, int percent) {
        try {
            if (!isFragmentAlive()) {
                return;
            }
            runOnMainThread(() -> {
                noteView.updateAudioStatus(objectId, filename, length, status, percent);
            });
        } catch (Exception e) {

        }
    }

    /**
     * When hiding, the keyboard is hidden at once. After 100 ms for show or 50 ms for hide, on the
     * main thread, an open toolbar tab is cancelled if hiding, and the flag is passed to
     * setBottomVisibleBo.
     */
    @SuppressLint("CheckResult")
    public void setBottomContainerVisible(boolean visible) {

        if (!visible) {
            hideKeyboard();
        }
        Observable.timer(visible ? 100 : 50, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong -> {
                    boolean menuItemVisible = noteToolbar.isMenuItemVisible();
                    if (!visible && menuItemVisible) {
                        noteToolbar.cancelTabSelected();
                    }

                    setBottomVisibleBo(visible);
                });
    }

    /**
     * An empty fid shows a toast and closes the screen. Otherwise, on the main thread, the editor
     * is initialised and collaboration starts with the token, the socket URL and the local ops
     * record: snapshot, in-flight op, pending ops and version. Online starts also push pending
     * offline work through uploadFsItem.
     */
    public void setCurEditId(String fid, boolean isOnline) {
        if (StringUtils.isEmpty(fid)) {
            ToastUtils.show("当前fid为空");
            requireActivity().finish();
            return;
        }
        this.mCurEditId = fid;
        if (!isFragmentAlive()) {
            return;
        }

        runOnMainThread(() -> {

            noteView.initEditorWithoutToolbar(false, "", false);

            String accessToken = UserManager.getInstance().getAccessToken();
            FsItemTb fsItemTb = getFsItem();

            String snapshot = null;
            String inflightOp = null;
            String pendingOps = null;
            String version = null;
            if (fsItemTb != null) {
                OpsInfoTb opsInfoTb = getFsManager().findOpsInfoById(RealmManager.getInstance().getLocalRealm(), fsItemTb.getId());
                if (opsInfoTb != null) {
                    snapshot = opsInfoTb.getSnapshot();
                    inflightOp = opsInfoTb.getInflightOp();
                    pendingOps = opsInfoTb.getPendingOps();
                    version = "" + opsInfoTb.getVersion();
                }

            }
            // Ops passed in the arguments take priority over the stored snapshot. When neither
            // exists, the snapshot is a delta holding a single newline insert.
            if (StringUtils.isNotEmpty(mOps)) {
                snapshot = mOps;
            }

            if (StringUtils.isEmpty(snapshot)) {
                snapshot = "{\"ops\":[{\"insert\":\"\\n\"}]}";
            }
            noteView.startCollaborationWithParams(mCurEditId, accessToken, snapshot, inflightOp, pendingOps, UrlBSHost.URL_WSS, null, true, version, mLocalOfflineCreate);
            if (isOnline) {
                uploadFsItem();
            }
        });
    }

    /**
     * Serialises the latest TextLength to JSON and shows the document info dialog with it. Before
     * any count has arrived, that TextLength is null.
     */
    @Override
    public void getTextDocInfo() {
        String json = GsonUtils.toJson(mTextLength);
        DocMessageDialogFragment docMessageDialog = DocMessageDialogFragment.newInstance(mCurEditId, json);
        docMessageDialog.show(getChildFragmentManager(), "doc_message");
    }

    /**
     * Builds a .docx name and asks for export type 1. The result is handled the same way as in
     * exportPdf.
     */
    @Override
    public void exportWord() {
        FsItem fsItem = DesktopItemVo.getDtoFsItem(getFsItem());
        fsItem.name = FileManager.buildFileName(fsItem.name, "docx");
        mFsOptViewModel.exportFile(mCurEditId, fsItem.name, 1).observe(this, file -> {
            if (file != null) {
                Intent intent = new Intent(requireActivity(), FilePreviewActivity.class);
                intent.putExtra("key_file_path", file.getAbsolutePath());
                intent.putExtra("title", "导出为WORD");
                startActivity(intent);
            } else {
                logDebug("export file not exist");
            }
        });
    }

    /**
     * After 100 ms on the main thread, focuses the editor and opens the keyboard on the WebView.
     * It is used after a mention is inserted into the document.
     */
    private void focusWebview() {

        Observable.timer(100, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
            noteView.focusEditor();
            KeyboardUtils.showSoftInput(mWebView);
        });
    }

    /**
     * Registers three view-lifecycle observers. The bottom type controls toolbar visibility and
     * which panel shows: replace, annotate, or edit for every other type. Losing edit permission
     * disables the editor and hides the more button and word count. The visibility flag animates
     * the bottom container.
     */
    @Override
    @SuppressLint("MissingPermission")
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBottomTypeLiveData.observe(getViewLifecycleOwner(), (type) -> {
            logDebug("==mBottomTypeLiveData==" + type);
            if (type != BottomType.TYPE_EDIT) {
                hideAnimateView(noteToolbar);
            } else {
                showAnimateView(noteToolbar);
            }

            if (type == BottomType.TYPE_REPLACE) {
                findReplaceVisible();
            } else if (type == BottomType.TYPE_ANNOTATE) {
                annotateVisible();
            } else {
                editVisible();
            }
        });

        mNoEditPermissionLiveData.observe(getViewLifecycleOwner(), (isNoEditPermission) -> {
            logDebug("==mNoEditPermissionLiveData==" + isNoEditPermission);
            if (isNoEditPermission) {
                noteView.enableEditor(false);
                hideViews(moreView, docNumView);
            }
        });

        mBottomVisibleBoLiveData.observe(getViewLifecycleOwner(), (visibleBo) -> {
            logDebug("==mBottomVisibleBoLiveData==" + visibleBo);
            if (visibleBo) {
                showAnimateView(flBottomContainer);
            } else {
                hideAnimateView(flBottomContainer);
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Shows the count followed by the character unit on the main thread, for example 120 becomes
     * "120字". A fragment that is not alive is skipped.
     */
    public void setTextCount(int count) {
        if (!isFragmentAlive()) {
            return;
        }
        runOnMainThread(() -> {
            mContentWords.setText(count + "字");
        });
    }

    /**
     * Token refresh is handed to the login view model.
     */
    private void refreshToken() {
        mLoginViewModel.fetchLoginOptions();
    }

    /**
     * A null dto is ignored. Otherwise the new token is stored in UserManager and passed to the
     * editor.
     */
    @Override
    public void refreshTokenSuccess(DtoUserToken dto) {
        if (dto == null) {
            return;
        }

        UserManager.getInstance().setToken(dto);
        noteView.refreshToken(dto.accessToken);
    }

    /**
     * REQUEST_METION inserts the chosen mention into the document only while allowMention is still
     * true, and it refocuses the editor. Any result other than RESULT_OK with data tells the page
     * to end mention input. REQUEST_HISTORY reverts to the returned version.
     * REQUEST_METION_ANNOTATION inserts into the annotation input and refocuses it after 200 ms.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logDebug("onActivityResult " + requestCode + " " + data);

        if (requestCode == REQUEST_METION) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (allowMention) {
                    String jsonString = data.getStringExtra("key_mention");
                    InsertMention model = GsonUtils.fromJson(jsonString, InsertMention.class);
                    noteView.insertMetion(model.name, model.uid, model.fid, model.type);
                    if ("user".equals(model.type)) {
                        mentionUser(model.uid);
                    }
                    focusWebview();
                } else {
                    ToastUtils.show("由于编辑冲突，未成功选择提醒的人");
                }
            } else {
                // StringUtils.getJS formats the two booleans, false and true, into the handler
                // script before it is run.
                mJsAccessEntrace.callJs(StringUtils.getJS("handler.setMentionInputing(%s,%s);", false, true));
            }
        } else if (requestCode == REQUEST_HISTORY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String versionStr = data.getStringExtra("historyVersion");
                if (!StringUtils.isEmpty(versionStr))
                    noteView.docRevert(versionStr);
            }
        } else if (requestCode == REQUEST_METION_ANNOTATION && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String jsonString = data.getStringExtra("key_mention");
                InsertMention model = GsonUtils.fromJson(jsonString, InsertMention.class);
                AnnotationInputView annotationInput = addAnnotationView;
                if (annotationInput == null) return;
                annotationInput.insertMetion(model.name, model.uid, model.fid, model.type);
                if ("user".equals(model.type)) {
                    mentionUser(model.uid);
                }
                Observable.timer(200, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(aLong -> {
                    annotationInput.focus();
                });
            }
        }
    }

    /**
     * Needs network, then parses objectId, name, size and image dimensions. It restarts the upload
     * for the type from the file at its local path. Types other than audio, attachment and image
     * do nothing, and any exception is swallowed.
     */
    @Override
    public void retryUpload(String data, String type) {
        if (!checkNetwork(false)) {
            ToastUtils.show(R.string.no_net);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String objectId = jsonObject.optString("objectId");
            String name = jsonObject.optString("name");
            int width = jsonObject.optInt("width");
            int height = jsonObject.optInt("height");
            int size = jsonObject.optInt("size");
            switch (type) {
                case "audio":
                    String filePath = FileManager.getAudioOrAttachmentPath(mCurEditId, objectId, name, "audio");
                    uploadAudioStatus(objectId, filePath, name, size);
                    break;
                case "attachment":
                    String dest = FileManager.getAttachmentPath(mCurEditId, objectId, name);
                    uploadAttachmentStatus(objectId, new File(dest), name, size);
                    break;
                case "image":
                    String originalPath = FileManager.getImagePath(mCurEditId, objectId);
                    uploadImageStatus(objectId, new File(originalPath), originalPath, width, height);
                    break;
            }
        } catch (Exception e) {
        }

    }

    /**
     * Uploads an image and reports percent, width and height to the editor. When done, the
     * editor's source becomes the original path. A failure while the fragment is alive sets status
     * fail at 0.
     */
    public void uploadImageStatus(String objectId, File originalFile, String originalFilePath, int width, int height) {

        uploadList.add(objectId);
        CsspFileRepo.uploadFileWithChain(mCurEditId, objectId, originalFile, new UploadCallback() {
            @Override
            public boolean onFail(ApiException e) {
                if (isFragmentAlive()) {
                    updateImageStatus(objectId, getUploadStatus(-1), 0, width, height);
                }
                uploadList.remove(objectId);
                return super.onFail(e);
            }

            @Override
            public void onProgressUpdate(long progress, long maxProgress, boolean done) {
                // The percent is computed before the liveness check and uses the same long
                // arithmetic as the audio upload.
                int percent = (int) (progress * 100 / maxProgress);
                if (!isFragmentAlive()) {
                    return;
                }
                updateImageStatus(objectId, getUploadStatus(percent), percent, width, height);
                if (done) {
                    imageObjectId2src(objectId, (originalFilePath));
                    uploadList.remove(objectId);
                }
            }

            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    public void updateImageStatus(String objectId, String status, int progress, int width, int height) {
        if (!isFragmentAlive()) {
            return;
        }

        runOnMainThread(() -> {
            noteView.updateImageStatus(objectId, status, progress, width, height);
        });
    }

    public void imageObjectId2src(String objectId, String src) {
        if (!isFragmentAlive()) {
            return;
        }
        runOnMainThread(() -> {
            noteView.imageObjectId2src(objectId, src);
        });
    }

    /**
     * A failure while the fragment is alive removes the objectId, marks the attachment failed,
     * shows the error message and returns true. When the fragment is gone, a failure returns false
     * without those steps.
     */
    private void uploadAttachmentStatus(String objectId, File dest, String name, int length) {
        uploadList.add(objectId);
        CsspFileRepo.uploadFileWithChain(mCurEditId, objectId, dest, new UploadCallback() {
            @Override
            public boolean onFail(ApiException e) {
                if (!isFragmentAlive()) {
                    return false;
                }
                uploadList.remove(objectId);
                updateAttachmentStatus(objectId, name, length, getUploadStatus(-1), 0);
                ToastUtils.show(e.getMessage());
                return true;
            }

            @Override
            public void onProgressUpdate(long progress, long maxProgress, boolean done) {
                int percent = (int) (progress * 100 / maxProgress);
                if (!isFragmentAlive()) {
                    return;
                }
                updateAttachmentStatus(objectId, name, length, getUploadStatus(percent), percent);
                if (done) {
                    uploadList.remove(objectId);
                }
            }

            @Override
            public void onSuccess(Object data) {
            }
        });
    }

    public void updateAttachmentStatus(String objectId, String name, int size, String status, int percent) {
        if (!isFragmentAlive()) {
            return;
        }

        runOnMainThread(() -> {
            // A size of zero or less is sent as the two-character string ''. Any positive size is
            // sent as its digits, for example 2048 becomes "2048".
            String sizeStr = size <= 0 ? "''" : size + "";
            noteView.updateAttachmentStatus(objectId, name, sizeStr, status, percent);
        });
    }

    /**
     * For images, the current image list is checked against the cap of 60. src is then fetched to
     * a file with Glide, copied to the image path and uploaded, and a failed load marks the image
     * failed. Every other case uses the attachment branch.
     */
    public void onClipboardFile(String data, String type) {
        switch (type) {
            case "image":
                noteView.getImageList(json -> {
                    try {
                        JSONArray jsonArray = new JSONArray(json);
                        // The count includes the new image. With 60 images already present, 61 >
                        // 60 is refused, while with 59 present, 60 passes.
                        if (jsonArray.length() + 1 > 60) {
                            ToastUtils.show(R.string.pic_max_size);
                            return;
                        }
                        JSONObject jsonObject = new JSONObject(data);
                        String objectId = jsonObject.optString("objectId");
                        String src = jsonObject.optString("src");
                        String originalPath = FileManager.getImagePath(mCurEditId, objectId);
                        int width = jsonObject.optInt("width");
                        int height = jsonObject.optInt("height");
                        Glide.with(this).asFile()
                                .load(src)
                                .listener(new RequestListener<File>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                        if (!isFragmentAlive()) {
                                            return false;
                                        }
                                        updateImageStatus(objectId, getUploadStatus(-1), 0, width, height);
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                        File originalFile = new File(originalPath);
                                        if (!FileUtils.copy(resource, originalFile, null)) {
                                            return false;
                                        }
                                        uploadImageStatus(objectId, resource, originalPath, width, height);
                                        return false;
                                    }
                                })
                                .submit();
                    } catch (JSONException e) {

                    }
                });
                break;
            // Asks the server to copy srcObjectId to desObjectId under this fid. On response code
            // 0, the copy is marked complete at 100 percent as audio or as an attachment,
            // according to the payload type.
            case "attachment": {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String srcObjectId = jsonObject.optString("srcObjectId");
                    String desObjectId = jsonObject.optString("desObjectId");
                    String attachType = jsonObject.optString("type");
                    BaseRepository.createApi(FileOssApi.class).putCopyObjectFid(srcObjectId, desObjectId, mCurEditId).compose(BaseRepository.applySchedulers()).subscribe(BaseRepository.toObserver(new ApiCallback<BaseDto<JsonElement>>() {
                        @Override
                        public boolean onFail(ApiException e) {
                            return super.onFail(e);
                        }

                        @Override
                        public void onSuccess(BaseDto<JsonElement> jsonElementBaseDto) {
                            if (jsonElementBaseDto.getCode() == 0) {
                                if ("audio".equals(attachType)) {
                                    updateAudioStatus(desObjectId, "", 0, getUploadStatus(100), 100);
                                } else {
                                    updateAttachmentStatus(desObjectId, "", 0, getUploadStatus(100), 100);
                                }
                            }
                        }
                    }));
                    break;

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void deleteByObjectId(String fid) {
        if (!isFragmentAlive()) {
            return;
        }
        runOnMainThread(() -> {
            noteView.deleteByObjectId(fid);
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the editor layout and wires every view through initCommonView before returning the
     * root.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_note_editor_view, container, false);
        setHasOptionsMenu(true);
        initCommonView(root, false);
        return root;
    }

    /**
     * Both view models are created before any view exists, since the annotation paths in the click
     * listener use mAnnotationViewModel.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAnnotationViewModel = createViewModelProvider().get(AnnotationViewModel.class);
        mSparkViewModel = getViewModel(SparkViewModel.class);
        initData();
    }

    /**
     * Before the view is destroyed, asks the editor for its offline data and closes its socket.
     * The returned ops are saved for the current fid on the main thread, so the next open can
     * restore them. The soft-input listener is then removed from the activity window.
     */
    @Override
    public void onDestroyView() {
        if (noteView != null) {
            noteView.getDataAndCloseWebSocket((offlineMsg) -> {
                runOnMainThread(() -> {
                    OpsInfoTb opsInfoTb = GsonUtils.fromJson(offlineMsg, OpsInfoTb.class);
                    mFsOptViewModel.saveOpsInfo(mCurEditId, opsInfoTb);
                });
            });
        }
        KeyboardUtils.unregisterSoftInputChangedListener(requireActivity().getWindow());
        super.onDestroyView();
    }

}
