/*
 * Runs a search screen over the user's files: the search term comes from the fragment arguments on
 * first resume, from setKeyWord, or from typing. Typing only stores the term in keyWord until the
 * next search. SearchViewModel.searchLocal performs each search and publishes results and a
 * refresh flag, and observers turn these into the list, the empty view and the swipe spinner.
 * Tapping a result opens notes in the note editor, or hands non-anonymous file type 7 items to
 * systemOpen, which exports or reuses a cached file and opens it with a system app. View models
 * are created in onCreate, views bound in onViewCreated and observers attached in
 * onActivityCreated, and each later step relies on the earlier ones.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.activity.FilePreviewActivity;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.home.adapter.FsSearchListAdapter;
import com.iflytek.sparkdoc.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.utils.AttachmentUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;
import com.iflytek.sparkdoc.viewmodels.LoginViewModel;
import com.iflytek.sparkdoc.viewmodels.SearchViewModel;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import com.iflytek.sparkdoc.views.material.MaterialInputDialogBuilder;

import java.io.File;
import java.util.List;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * Registers itself in initRV as the adapter's item, star and more-button listener, so all three
 * callbacks below receive the tapped FsItemTb.
 */
public class HomeSearchFragment extends BaseFragment implements
        BaseAdapter.OnItemClickListener<FsItemTb>,
        BaseAdapter.OnItemStarClickListener<FsItemTb>,
        BaseAdapter.OnItemMoreClickListener<FsItemTb> {
    /**
     * Argument key read once in onResume and then removed, so later resumes keep the current
     * keyWord instead of reverting to the initial term.
     */
    private static final String KEY_SEARCH_STRING = "search_string";
    private SwipeRefreshLayout srlSearch;
    private TextView tvCancel;
    private EditText edSearch;
    private RecyclerView rvSearch;
    private EmptyView evEmptySearch, evEmptyNetSearch;

    private FsSearchListAdapter searchListAdapter;

    private LoginViewModel mLoginViewModel;

    private SearchViewModel searchViewModel;
    private FsOptViewModel mFsOptViewModel;

    /**
     * Current search term shared by the text watcher, pull-to-refresh, onResume and setKeyWord; it
     * is also passed to the adapter with each result list. It stays null when no term was ever
     * given.
     */
    private String keyWord;


    private final View.OnClickListener viewClick = view -> {
        int id = view.getId();
    };

    @Nullable
    private Intent getJumpIntent1(@Nullable String docType, @Nullable String fid, @Nullable Integer fileType) {
        if (StringUtils.isEmpty(fid)) {
            return null;
        }
        Intent intent = new Intent();
        //文档跳转文档界面
        if ("note".equals(docType) || fid.contains("Anonymity")) {
            intent = new Intent(getActivity(), NoteDocActivity_.class);
            intent.putExtra("fid", fid);
            return intent;
        } else if ("sheet".equals(docType)) {
            ToastUtils.show(getString(R.string.str_rec_info_tip));
            return null;
        } else if (fileType != null && (7 == fileType || 9 == fileType || 8 == fileType)) {
            ToastUtils.show(getString(R.string.str_rec_info_tip));
            return null;
        } else {
            ToastUtils.show(getString(R.string.no_suport_type));
            return null;
        }
    }
    /**
     * Only copies the edited text into keyWord; no search starts here, so the new term takes
     * effect on the next refresh, resume or setKeyWord call.
     */
    private TextWatcher textWatch = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            //赋值查询内容s

            keyWord = s.toString();
        }
    };

    /**
     * Needs rvSearch, so it runs from onViewCreated after the views are looked up.
     */
    private void initRV() {
        rvSearch.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        searchListAdapter = new FsSearchListAdapter();
        searchListAdapter.setOnItemMoreClickListener(this);
        searchListAdapter.setOnItemStarClickListener(this);
        searchListAdapter.setOnItemClickListener(this);
        rvSearch.setAdapter(searchListAdapter);
    }

    private void initSRL() {
        srlSearch.setOnRefreshListener(() -> {
            // Anonymous users get no search, so the spinner the gesture started is cleared here;
            // otherwise mIsRefreshLiveData from the search drives it.
            if (UserManager.get().isAnonymity()) {
                srlSearch.setRefreshing(false);
            } else {
                searchViewModel.searchLocal(keyWord);
            }
        });
    }

    public static HomeSearchFragment newInstance(String keyStr) {
        Bundle args = new Bundle();
        args.putString(KEY_SEARCH_STRING, keyStr);
        HomeSearchFragment fragment = new HomeSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }


    /**
     * Sends the user through jumpLoginActivity and, inside its callback, stops unless online. One
     * observer handles the file from either path: notes are exported as docx and shown in
     * FilePreviewActivity, and other items are opened with a system app chosen by MIME type. A
     * null file is only logged.
     */
    private void systemOpen(FsItemTb fsItemTb) {
        String docType = fsItemTb.getDocType();
        Integer fileType = fsItemTb.getFileType();
        UserManager.get().jumpLoginActivity(requireActivity(), () -> {
            if (!isOnline()) {
                return;
            }
            String fid = fsItemTb.getFid();
            Long modifyTime = fsItemTb.getModifyTime();

            Observer<File> fileObserver = file -> {
                if (file == null) {
                    logDebug("export file not exist");
                    return;
                }

                if ("note".equals(docType)) {
                    Intent intent = new Intent(getActivity(), FilePreviewActivity.class);
                    intent.putExtra("key_file_path", file.getAbsolutePath());
                    intent.putExtra("title", "导出");
                    startActivity(intent);
                    return;
                }

                // Stores the item's modifyTime per user and fid, so the cache check below can
                // reuse this download while the item is unchanged.
                String key = "key_download_fid" + UserManager.get().getCurUid() + fid;
                SPUtils.getInstance().put(key, modifyTime);

                String mimeType = MediaFileUtils.getMimeType(file.getName());
                // A false result means no app accepted the file, which is reported with a toast.
                boolean res = AttachmentUtil.openFileBySystem(requireContext(), file, mimeType);

                if (!res) {
                    ToastUtils.show(R.string.tip_no_match_app);
                }

            };
            if ("note".equals(docType)) {
                String name = fsItemTb.getName();
                String exportFileName = FileManager.getExportFileName(name, "docx");

                // Observed with the fragment itself as owner, not with the view lifecycle.
                mFsOptViewModel.fsExportStart(fid, exportFileName, 1)
                        .observe(this, fileObserver);
            } else {
                String fileName = fsItemTb.getName();
                // Non-note items first look for an earlier export of the same name under the fid's
                // export directory.
                File rootDir = FileManager.getDocResourcesDir(fid, "export");
                File file = new File(rootDir, fileName);
                if (file.exists()) {
                    String key = "key_download_fid" + UserManager.get().getCurUid() + fid;
                    // Defaults to the current modifyTime, so a file with no stored time counts as
                    // current. Example: no stored key and modifyTime 1000 gives 1000, the values
                    // match, and the existing file opens without exporting; a stored 900 instead
                    // falls through to fsExportOffice.
                    long orgModifyTime = SPUtils.getInstance().getLong(key, modifyTime);
                    if (orgModifyTime == modifyTime) {
                        fileObserver.onChanged(file);
                        return;
                    }
                }

                mFsOptViewModel.fsExportOffice(fid, fileName)
                        .observe(this, fileObserver);


            }

        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_search, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        srlSearch = view.findViewById(R.id.srl_search);
        tvCancel = view.findViewById(R.id.tv_cancel);
        edSearch = view.findViewById(R.id.ed_search);

        rvSearch = view.findViewById(R.id.rv_search);

        evEmptySearch = view.findViewById(R.id.ev_search_empty);

        evEmptyNetSearch = view.findViewById(R.id.ev_search_net);

        // Removed again in onDestroy.
        edSearch.addTextChangedListener(textWatch);

        setClickView(tvCancel);

        initRV();
        initSRL();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // searchViewModel must exist before onResume or setKeyWord call searchLocal.
        searchViewModel = getViewModelProvider().get(SearchViewModel.class);
        mLoginViewModel = getViewModelProvider().get(LoginViewModel.class);
        mFsOptViewModel = createViewModel(FsOptViewModel.class);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observers follow the view lifecycle, so they stop updating once the view is destroyed.
        searchViewModel.mIsRefreshLiveData.observe(getViewLifecycleOwner(), showRefresh -> {
            srlSearch.setRefreshing(showRefresh);
        });
        searchViewModel.mFsSpaceListLiveDatas.observe(getViewLifecycleOwner(), fsItemTbs -> {
            // A null or empty result shows the empty view and leaves the adapter's previous data
            // hidden rather than cleared.
            if (fsItemTbs == null || fsItemTbs.size() == 0) {
                evEmptySearch.setVisibility(View.VISIBLE);
                rvSearch.setVisibility(View.GONE);
            } else {
                rvSearch.setVisibility(View.VISIBLE);
                evEmptySearch.setVisibility(View.GONE);
                // Reads keyWord when the results arrive, not when the search started.
                searchListAdapter.setDatas(fsItemTbs, keyWord);
            }
        });
    }

    @Override
    public void onDestroy() {
        // edSearch is still null if the view was never created.
        if (edSearch != null) {
            edSearch.removeTextChangedListener(textWatch);
        }
        super.onDestroy();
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
    public void onResume() {
        super.onResume();
        Bundle arguments = getArguments();
        // Assumes arguments are set, as newInstance does.
        if (arguments.containsKey(KEY_SEARCH_STRING)) {
            keyWord = arguments.getString(KEY_SEARCH_STRING);
            arguments.remove(KEY_SEARCH_STRING);
        }
        // Searches on every resume, even with a null keyWord when no term was ever given.
        searchViewModel.searchLocal(keyWord);
    }

    /**
     * Replaces the term from outside and searches at once, so it needs onCreate to have run.
     */
    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
        searchViewModel.searchLocal(keyWord);

    }

    @Override
    public void onItemClick(FsItemTb fsItemTb, int position) {
        KeyboardUtils.hideSoftInput(edSearch);
        //检测是否离线登录
        if (!"note".equals(fsItemTb.getDocType())) {
            if (!isOnline()) {
                return;
            }
        }
        Integer fileType = fsItemTb.getFileType();
        boolean anonymous = fsItemTb.getFid().contains("Anonymity");
        // Non-anonymous file type 7 items go to systemOpen; all others go through getJumpIntent1.
        // Example: fileType 7 with fid "x" calls systemOpen, while fileType 8 only shows a tip.
        if (fileType != null && 7 == fileType && !anonymous) {
            systemOpen(fsItemTb);
            return;
        }
        Intent intent = getJumpIntent1(fsItemTb.getDocType(), fsItemTb.getFid(), fileType);
        if (intent != null) {
            startActivity(intent);
        }

    }

    @Override
    public void onItemStarClick(FsItemTb fsItemTb, int position) {
        Utils.processCollection(fsItemTb, mFsOptViewModel, getViewLifecycleOwner());
    }

    @Override
    public void onItemMoreClick(final FsItemTb fsItemTb, int position) {

        // Menu actions are told apart by comparing each row's view tag with the localized rename,
        // export and delete strings, so row tags must equal those strings. Non-note items must be
        // online before any action runs.
        CustItemBottomDialog mMoreDialog = new CustItemBottomDialog(
                (dialog, view) -> {
                    //检测是否离线登录
                    String docType = fsItemTb.getDocType();
                    String tagStr = (String) view.getTag();

                    if (!"note".equals(docType)) {
                        if (!isOnline()) {
                            return;
                        }
                    }
                    if (getString(R.string.rename).equals(tagStr)) {
                        String originName = fsItemTb.getName();
                        String name = originName;

                        Integer fileType = fsItemTb.getFileType();

                        // For file type 7 the .docx suffix is hidden while editing and added back
                        // below. Example: "Plan.docx" is shown as "Plan"; entering "Plan2" saves
                        // "Plan2.docx", entering "Plan2.docx" saves it unchanged, and empty input
                        // saves nothing.
                        if (fileType != null && 7 == fileType && originName.endsWith(".docx")) {
                            name = originName.replaceAll("\\.docx$", "");
                        }
                        //显示重命名框
                        new MaterialInputDialogBuilder(requireContext())
                                .setMaxInputLength(100)
                                .setMaxTip(String.format(getResources().getString(R.string.tip_input_max_len), 100))
                                .setInputType(InputType.TYPE_CLASS_TEXT)
                                .setInputCallback("", name, (materialDialog, sequence) -> {
                                    String inputName = sequence.toString();
                                    if (!StringUtils.isEmpty(inputName)) {
                                        String newName = inputName;
                                        if (fileType != null && 7 == fileType) {
                                            if (!inputName.endsWith(".docx")) {
                                                newName = inputName + ".docx";
                                            }
                                        }
                                        mFsOptViewModel.fsUpdateName(fsItemTb.getFid(), newName);
                                    }
                                }).title(getString(R.string.more_title_rename)).negativeText(R.string.cancel).show();
                    } else if (getString(R.string.export).equals(tagStr)) {
                        systemOpen(fsItemTb);
                    } else if (getString(R.string.delete).equals(tagStr)) {
                        String fid = fsItemTb.getFid();
                        // fsDelete takes an array, here holding just this fid.
                        mFsOptViewModel.fsDelete(new String[]{fid});
                    }
                });
        mMoreDialog.setTitleAndCheckArray(getResources().getStringArray(R.array.main_more_title),
                getResources().obtainTypedArray(R.array.main_more_title_drawable));
        // Shown through the child fragment manager under the tag main_more_type.
        mMoreDialog.show(getChildFragmentManager(), "main_more_type");
    }

}
