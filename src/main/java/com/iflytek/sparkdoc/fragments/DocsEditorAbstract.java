/*
 * Abstract base fragment for a document editor screen. It holds the view models, the header and
 * find/replace views, and LiveData for the bottom bar's type and visibility. It supplies shared
 * behavior: switching the header between edit and find/replace modes, dispatching "more" menu
 * clicks, audio and attachment download dialogs, and rename and delete through FsOptViewModel.
 * onCreate must run before any method that touches a view model. initFindBottomView assigns only
 * four of the find views; the header, find/replace bars and both EditTexts are public fields that
 * must be set before the mode switches run. Many methods are empty hooks that subclasses override.
 */
package com.iflytek.sparkdoc.fragments;

import com.iflytek.sparkdoc.function.collaborator.activity.CollaborationActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.JSViewModel;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.R;
import app.editor.selection.BaseFragment;
import com.iflytek.sparkdoc.core.constants.BottomType;
import app.valdevex.ValdeVexManager;
import app.realm.RealmManager;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import app.exception.ApiException;
import app.net.UploadCallback;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import app.session.UserManager;
import app.util.HttpRequestUtils;
import com.blankj.utilcode.util.NetworkUtils;
import androidx.lifecycle.ViewModelProvider;
import app.util.AttachmentUtils;
import app.util.FileUtils;
import com.iflytek.sparkdoc.utils.MaterialUtil;
import app.util.ToastUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.LoginViewModel;
import app.viewmodel.UserViewModel;
import app.repo.CsspFileRepo;
import com.iflytek.sparkdoc.views.AvatarGroupView;
import com.iflytek.sparkdoc.views.dialog.CustomTipDialog;
import app.dialog.RenameDialog;

import java.io.File;

/**
 * Subclasses fill in the empty hooks (export, doc info, annotation, audio rename and delete, token
 * refresh) and assign the public view fields.
 */
public abstract class DocsEditorAbstract extends BaseFragment {

    private static final String TAG = "DocsEditorAbstract";

    /**
     * Header shown in normal edit mode; findReplaceVisible hides it and editVisible restores it.
     */
    public View includeHead;
    /**
     * Top bar of find/replace mode, shown and hidden together with findReplaceBottom.
     */
    public View includeFReplaceTop;
    public TextView mTitleView;
    public View moreView;

    public View flBottomContainer;

    public boolean isPreview = true;

    public FsOptViewModel mFsOptViewModel;
    public UserViewModel mUserViewModel;
    public LoginViewModel mLoginViewModel;
    public JSViewModel mJSViewModel;

    /**
     * Id (fid) of the open document, used for the Realm lookup, delete, rename, downloads and the
     * collaboration intent.
     */
    public String mCurEditId;
    public boolean mDomHasLoaded = false;

    public EditText mEtFind, mEtReplace;
    public ImageView findLastView, findNextView;
    public TextView replaceView, replaceAllView;
    public View findReplaceBottom;

    /**
     * Set to TYPE_EDIT in onCreate; setmBottomTypeLiveData keeps this field and
     * mBottomTypeLiveData in step.
     */
    public BottomType mBottomType;

    /**
     * Mirrored in mBottomVisibleBoLiveData by setBottomVisibleBo, so observers and direct readers
     * see the same value.
     */
    public boolean bottomVisibleBo;
    public MutableLiveData<Boolean> mBottomVisibleBoLiveData = new MutableLiveData<>();

    public MutableLiveData<BottomType> mBottomTypeLiveData = new MutableLiveData<>();

    public boolean isNoEditPermission = false;

    public AvatarGroupView mAvatarsGroupView;

    public MutableLiveData<Boolean> mNoEditPermissionLiveData = new MutableLiveData<>();

    /**
     * Looks up the file record for mCurEditId in the local Realm through the manager's
     * findDetachedByFid, so it depends on mCurEditId being set first.
     */
    public FsItemTb getFsItem() {
        return getFsManager().findDetachedByFid(RealmManager.getInstance().getLocalRealm(), getmCurEditId());
    }


    public ValdeVexManager getFsManager() {
        return ValdeVexManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // User and login view models come from createViewModelProvider, and FsOptViewModel from
        // getViewModel, both supplied by the base fragment.
        mUserViewModel = createViewModelProvider().get(UserViewModel.class);
        mFsOptViewModel = getViewModel(FsOptViewModel.class);
        mLoginViewModel = createViewModelProvider().get(LoginViewModel.class);
        // Scoped to the host activity with NewInstanceFactory, so other fragments of the same
        // activity get the same JSViewModel instance.
        mJSViewModel = new ViewModelProvider(requireActivity(), new ViewModelProvider.NewInstanceFactory()).get(JSViewModel.class);
        mBottomType = BottomType.TYPE_EDIT;
        // The observer is tied to the fragment lifecycle, not the activity's. It runs until the
        // fragment is destroyed.
        mLoginViewModel.loginResult.observe(this, dto -> {
            // Null results are ignored. An auth error code forces a logout. A success passes the
            // new token to the refreshTokenSuccess hook. Any other failure is dropped silently.
            if (dto != null) {
                if (HttpRequestUtils.isAuthError(dto.getCode())) {
                    ToastUtils.show("刷新token无效，请重新登录");
                    logout();
                } else if (dto.isSuccess()) {
                    refreshTokenSuccess(dto.getData());
                }
            }
        });
    }

    /**
     * Hook called after a successful token refresh. It is empty here.
     */
    public void refreshTokenSuccess(DtoUserToken dto) {
    }

    /**
     * Clears the session first and then finishes the host activity, which assumes the fragment is
     * still attached.
     */
    public void logout() {
        UserManager.getInstance().logout();
        getActivity().finish();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * The view's tag is compared with localized string resources in order, and the first match
     * wins. A tag that matches nothing is only logged.
     */
    public void onDocMoreItemClick(View view) {
        String type = (String) view.getTag();
        LogUtil.d(TAG, "more " + type);
        if (getString(R.string.more_title_share).equals(type)) {
            ToastUtils.show("分享开发");
        } else if (getString(R.string.more_title_move).equals(type)) {
            ToastUtils.show("移动开发");
        } else if (getString(R.string.more_title_copy).equals(type)) {
            ToastUtils.show("创建副本开发");
        } else if (getString(R.string.more_title_export_pdf).equals(type)) {
            exportPdf();
        } else if (getString(R.string.more_title_export_word).equals(type)) {
            exportWord();
        } else if (getString(R.string.more_title_print).equals(type)) {
            ToastUtils.show("打印开发");
        } else if (getString(R.string.more_title_delete).equals(type)) {
            // The dialog is shown before its listener and styling are set. Confirming deletes only
            // the current document, wrapped in a one-element array.
            CustomTipDialog dialog = new CustomTipDialog(requireContext());
            dialog.show();
            dialog.setOnPositiveClickListener(
                            dialog1 -> mFsOptViewModel.deleteFiles(new String[]{mCurEditId}))
                    .setCustTitle("删除提示")
                    .setCustContent("文章删除后将无法找回，确认删除吗?")
                    .setCustPositiveColor(requireContext().getColor(R.color.font_color_siyuan))
                    .setCustPositiveBg(requireContext().getDrawable(R.drawable.shape_rename_delete_btn));
        } else if (getString(R.string.more_title_exit_collaborate).equals(type)) {

        } else if (getString(R.string.more_title_annotation).equals(type)) {
            showAnnotationDialog(null);
        } else if (getString(R.string.more_title_collect).equals(type)) {
            ToastUtils.show("收藏开发");
        } else if (getString(R.string.more_title_un_collect).equals(type)) {
            ToastUtils.show("取消收藏开发");
        } else if (getString(R.string.more_title_doc_info).equals(type)) {
            getTextDocInfo();
        }
    }

    public void getTextDocInfo() {

    }

    public void showAnnotationDialog(String selectText) {

    }

    /**
     * isEmpty false shows the replace field and both replace buttons only when the field is GONE;
     * true hides them only when it is VISIBLE. An INVISIBLE field is left alone in both cases.
     */
    public void replaceViewVisible(boolean isEmpty) {
        if (!isEmpty) {
            if (isHideView(mEtReplace)) {
                mEtReplace.setVisibility(View.VISIBLE);
                replaceView.setVisibility(View.VISIBLE);
                replaceAllView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mEtReplace.getVisibility() == View.VISIBLE) {
                mEtReplace.setVisibility(View.GONE);
                replaceView.setVisibility(View.GONE);
                replaceAllView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must run before setFindResource or setFindClickable, which dereference these four views.
     */
    public void initFindBottomView(View view) {
        findLastView = view.findViewById(R.id.iv_last);
        findNextView = view.findViewById(R.id.iv_next);
        replaceView = view.findViewById(R.id.tv_replace);
        replaceAllView = view.findViewById(R.id.tv_replace_all);
    }


    /**
     * true picks the clickable icons and the font_color_siyuan text colour; false picks the
     * unclickable icons and the highlight colour.
     */
    public void setFindResource(boolean resultNumIsZero) {
        findLastView.setImageResource(resultNumIsZero ? R.drawable.ic_last_clickable : R.drawable.ic_last_unclickable);
        findNextView.setImageResource(resultNumIsZero ? R.drawable.ic_next_clickable : R.drawable.ic_next_unclickable);
        replaceView.setTextColor(requireContext().getColor(resultNumIsZero ? R.color.font_color_siyuan : R.color.font_color_hightlight));
        replaceAllView.setTextColor(requireContext().getColor(resultNumIsZero ? R.color.font_color_siyuan : R.color.font_color_hightlight));
    }

    /**
     * The same flag drives both the click state and the look, so the buttons never appear enabled
     * while ignoring taps.
     */
    public void setFindClickable(boolean isClickable) {
        findLastView.setClickable(isClickable);
        findNextView.setClickable(isClickable);
        replaceView.setClickable(isClickable);
        replaceAllView.setClickable(isClickable);
        setFindResource(isClickable);
    }

    /**
     * Null returns false, and INVISIBLE counts as neither hidden nor shown.
     */
    public boolean isHideView(View view) {
        return view != null && view.getVisibility() == View.GONE;
    }

    public boolean isShowView(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Any running view animation is cleared before the view becomes GONE, so it cannot keep
     * drawing the view.
     */
    public void hideAnimateView(final View view) {
        if (view != null) {
            view.clearAnimation();
            view.setVisibility(View.GONE);
        }
    }

    public void showAnimateView(final View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaving find/replace mode also clears both fields, so the next search starts empty; mEtFind
     * and mEtReplace must be set whenever the find bar can be visible.
     */
    public void editVisible() {
        if (isHideView(includeHead)) {
            showAnimateView(includeHead);
        }
        if (isShowView(includeFReplaceTop)) {
            hideAnimateView(includeFReplaceTop);
            hideAnimateView(findReplaceBottom);
            mEtReplace.setText("");
            mEtFind.setText("");
        }
    }

    /**
     * The inverse of editVisible. The fields are not cleared here, so they start empty only if
     * editVisible ran before.
     */
    public void findReplaceVisible() {
        if (isShowView(includeHead)) {
            hideAnimateView(includeHead);
        }
        if (isHideView(includeFReplaceTop)) {
            showAnimateView(includeFReplaceTop);
            showAnimateView(findReplaceBottom);
        }
    }

    public void exportPdf() {

    }

    public void exportWord() {

    }

    /**
     * Renames the current document through FsOptViewModel.
     */
    public void updateName(String newName) {
        mFsOptViewModel.renameFile(mCurEditId, newName);
    }

    /**
     * The option list depends on whether the audio file is already on disk; the dialog is built on
     * the main thread.
     */
    public void onAudioMore(String fullPath, AudioInfo info) {
        File file = new File(fullPath);
        String[] items = !file.exists() ? getResources().getStringArray(R.array.options_mp3_download) :
                getResources().getStringArray(R.array.options_mp3);
        runOnMainThread(() -> {
            MaterialUtil.createMaterialDialogBuilder(getActivity())
                    .items(items)
                    .itemsCallback((materialDialog, view, position, charSequence) -> {
                        // With the file missing, position is used as is. With the file present,
                        // the list lacks the download entry, so position is shifted by one;
                        // tapping the first item then gives index 1, the rename case. Existence is
                        // checked again at click time.
                        int index = !file.exists() ? position : ++position;
                        switch (index) {
                            case 0:
                                if (!file.exists()) {
                                    downloadAudioDialog(info, mCurEditId, fullPath);
                                }
                                break;
                            case 1://重命名
                                RenameDialog renameFragment = new RenameDialog(getContext());
                                renameFragment.show();
                                renameFragment.setCallback(fileName -> {
                                    // A name containing "/" is rejected with false, and only
                                    // otherwise renameAudio is called and true returned.
                                    if (fileName.contains("/")) {
                                        ToastUtils.show("命名不能带\"/\"");
                                        return false;
                                    } else {
                                        renameAudio(info.getObjectId(), fileName);
                                        return true;
                                    }
                                });
                                // Title, default text and hint are set after show(), on the
                                // dialog's public views.
                                renameFragment.titleView.setText("音频名称");
                                renameFragment.setDefaultText(info.getName());
                                renameFragment.inputView.setHint("名称");
                                break;
                            case 2:
                                if (!file.exists()) {
                                    downloadAudioDialog(info, mCurEditId, fullPath);
                                } else {
                                    // A file already on disk is copied into the downloads
                                    // directory; a non-null result from saveToDownloads is
                                    // reported as success.
                                    try {
                                        ToastUtils.show(FileUtils.saveToDownloads(file.getName(), new java.io.FileInputStream(file)) != null ? "已导出到下载目录" : "导出失败");
                                    } catch (java.io.FileNotFoundException e) {
                                        ToastUtils.show("导出失败");
                                    }
                                }
                                break;
                            case 3:
                                deleteByObjectId(info.getObjectId());
                                break;
                        }
                    })
                    .show();

        });
    }

    public void deleteByObjectId(String objectId) {
    }

    public void renameAudio(String objectId, String fileName) {

    }

    public void retryUpload(String objectId, String fileName) {
    }

    private void downloadAudioDialog(AudioInfo info, String mCurEditId, String fullPath) {
        String tips;
        // Size is parsed as a byte count, so a non-numeric size throws NumberFormatException. Over
        // 1 MiB on mobile data the tip includes the size; for example "3145728" gives "3.00MB".
        // Unlike attachments, this dialog is always shown.
        if (Float.parseFloat(info.getSize()) > 1024 * 1024 && NetworkUtils.isMobileData()) {
            tips = String.format(getString(R.string.audio_download_tips_recog),
                    String.format("%.2f", Float.parseFloat(info.getSize()) / (1024 * 1024)) + "MB");
        } else {
            tips = getString(R.string.audio_download_tips_nosize);
        }

        MaterialUtil.createMaterialDialogBuilder(getActivity())
                .title(R.string.tips)
                .content(tips)
                .cancelable(true)
                .positiveText(R.string.download)
                .onPositive((dialog, which) -> {
                    File file = new File(fullPath);
                    downloadAudio(info.getObjectId(), mCurEditId, file);
                })
                .negativeText(R.string.cancel)
                .show();
    }

    /**
     * The confirmation appears only for files over 1 MiB on mobile data; otherwise the download
     * starts at once.
     */
    public void downloadAttachmentDialog(String objectId, String mCurEditId, String size, String fullPath) {
        String tips;
        File file = new File(fullPath);
        if (Float.parseFloat(size) > 1024 * 1024 && NetworkUtils.isMobileData()) {
            tips = String.format(getString(R.string.attachment_download_tips),
                    String.format("%.2f", Float.parseFloat(size) / (1024 * 1024)) + "MB");
            MaterialUtil.createMaterialDialogBuilder(getActivity())
                    .title(R.string.tips)
                    .content(tips)
                    .cancelable(true)
                    .positiveText(R.string.download)
                    .onPositive((dialog, which) -> downloadAttachment(objectId, mCurEditId, file))
                    .negativeText(R.string.cancel)
                    .show();
        } else {
            downloadAttachment(objectId, mCurEditId, file);
        }
    }


    /**
     * Progress arrives through UploadCallback. Each update is posted to the main thread and
     * dropped if the activity is gone or finishing.
     */
    private void downloadAttachment(String objectId, String mCurEditId, File file) {
        CsspFileRepo.downloadFile(mCurEditId, objectId, file, new UploadCallback() {
            @Override
            public void onProgressUpdate(long progress, long max, boolean done) {
                runOnMainThread(() -> {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    // The percentage is integer arithmetic, for example progress 512 of max 2048
                    // gives 25%.
                    sendViewModelEvent("下载中" + ((progress * 100) / max) + "%");
                    if (done) {
                        // Once done, resources are released, and the file is opened with a MIME
                        // type guessed from its name, but only if it now exists.
                        releaseResources();
                        if (file.exists()) {
                            String suffix = objectId.substring(objectId.lastIndexOf(".") + 1);
                            AttachmentUtils.openFile(getActivity(), file, FileUtils.guessMimeType(file.getName()));
                        }
                    }
                });
            }

            @Override
            public boolean onFail(ApiException e) {
                // A failure releases the same resources as completion and shows the
                // download-failed string.
                releaseResources();
                LogUtil.e(TAG, e.getMessage());
                ToastUtils.show(getString(R.string.download_fail));
                // Returning true is part of the upload callback contract. It is kept the same
                // in both download listeners.
                return true;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    /**
     * Same flow as downloadAttachment, but finishing shows a toast instead of opening the file.
     */
    public void downloadAudio(String objectId, String mCurEditId, File file) {
        CsspFileRepo.downloadFile(mCurEditId, objectId, file, new UploadCallback() {
            @Override
            public void onProgressUpdate(long progress, long max, boolean done) {
                runOnMainThread(() -> {
                    if (getActivity() == null || getActivity().isFinishing()) {
                        return;
                    }
                    sendViewModelEvent("下载中" + ((progress * 100) / max) + "%");
                    if (done) {
                        releaseResources();
                        ToastUtils.show("下载成功");
                    }
                });
            }

            @Override
            public void onComplete() {
            }

            @Override
            public boolean onFail(ApiException e) {
                releaseResources();
                LogUtil.e(TAG, e.getMessage());
                ToastUtils.show(getString(R.string.download_fail));
                return true;
            }

            @Override
            public void onSuccess(Object o) {
            }
        });
    }

    public String getmCurEditId() {
        return mCurEditId;
    }


    public void inviteCollaborate() {
        // The collaboration screen receives the current document id under the "fid" extra.
        Intent intent = new Intent(requireContext(), CollaborationActivity.class);
        intent.putExtra("fid", mCurEditId);
        startActivity(intent);
    }

    /**
     * Updates the field and the LiveData together; setValue requires the main thread.
     */
    public void setBottomVisibleBo(boolean bottomVisibleBo) {
        this.bottomVisibleBo = bottomVisibleBo;
        mBottomVisibleBoLiveData.setValue(bottomVisibleBo);
    }


    /**
     * The container's parent must be a LinearLayout. Its layout params are cast to match the
     * grandparent's type, FrameLayout or CoordinatorLayout; any other grandparent leaves the
     * margin unchanged.
     */
    public void setWebContainerBottomMargin(int bottommargin, View webContainer) {
        LinearLayout webView = (LinearLayout) webContainer.getParent();
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        if (webView.getParent() instanceof FrameLayout) {
            FrameLayout.LayoutParams mLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            mLayoutParams.bottomMargin = bottommargin;
            // Setting the params back is what makes the new margin take effect in layout.
            webView.setLayoutParams(mLayoutParams);
        } else if (webView.getParent() instanceof CoordinatorLayout) {
            CoordinatorLayout.LayoutParams mLayoutParams = (CoordinatorLayout.LayoutParams) layoutParams;
            mLayoutParams.bottomMargin = bottommargin;
            webView.setLayoutParams(mLayoutParams);
        }
    }

    /**
     * Keeps mBottomType and its LiveData in step; setValue requires the main thread.
     */
    public void setmBottomTypeLiveData(BottomType mBottomType) {
        this.mBottomType = mBottomType;
        mBottomTypeLiveData.setValue(mBottomType);
    }

    /**
     * Returns the plain field; mNoEditPermissionLiveData is separate and not updated here.
     */
    public boolean getNoEditPermission() {
        return isNoEditPermission;
    }

}
