/*
 * Shows the documents in the root folder ("0") and handles signing in and out, creating,
 * importing, renaming, deleting and opening documents. onCreate gets three view models, inflates
 * the layout, binds views and then runs initData, which checks the saved token and either logs out
 * or starts a token refresh or a list load. Results come back through LiveData observers
 * registered in initData: the doc list goes to showDocList, and login, enterprise and refresh
 * results go to their handlers, which save the token and reload. A network listener is active only
 * between onStart and onStop and reloads the list on reconnect.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.pojo.DesktopItem;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import account.SessionManager;
import account.AccountManager;

import viewmodel.DocViewModel;
import viewmodel.ListViewModel;
import app.viewmodel.UserViewModel;

import app.log.Logger2;
import app.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import helper.DocCreateHelper;
import helper.PermissionHelper;
import helper.NetworkHelper;
import helper.ToastHelper;

import inputdialog.InputDialog;

import dialogbuilder.InputDialogBuilder;

import dialog.EnterpriseDialog;
import dialog.EditMoreDialog;
import dialog.LoginDialog;
import dialog.ListMoreDialog;
import dialog.MoreDialogListener;

import adapter.DocAdapter;

import importer.FileImporter;
import stats.Statistics;

public class DocListActivity extends BaseImplActivity {

    public static final String TAG = DocListActivity.class.getSimpleName();

    /**
     * Rebuilt on every setupList call, so it is only usable after setupList has run.
     */
    public DocAdapter docAdapter;
    public RecyclerView docListView;// 文档列表控件
    /**
     * Backing list handed to docAdapter; showDocList clears and refills this same instance before
     * notifying the adapter.
     */
    public ArrayList<DesktopItem> desktopItems;
    public View emptyLayout; // 空白数据提示
    public DocViewModel docViewModel;
    public ListViewModel listViewModel;
    public UserViewModel userViewModel;
    /**
     * A new instance is created on each permitted tap of the title_right view.
     */
    public EditMoreDialog editMoreDialog;

    /**
     * Routes taps in the create/more menu to onMoreMenuClick.
     */
    public MoreDialogListener moreDialogListener = this::onMoreMenuClick;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        preCreate();
        super.onCreate(savedInstanceState);
        docViewModel = getViewModelProvider().get(DocViewModel.class);
        listViewModel = getViewModelProvider().get(ListViewModel.class);
        userViewModel = getViewModelProvider().get(UserViewModel.class);
        // The layout must be set before findViews, and findViews before initData, because initData
        // calls setLoadingState and setupList, which use docListView and emptyLayout.
        setContentView(R.layout.activity_doc_list_view);
        findViews();
        initData();
    }

    @Override
    public void onDestroy() {
        // Dismisses any loading indicator started by reloadDocs before the activity goes away.
        hideLoading();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and removed in onStop, so reconnect reloads only happen while the
        // activity is visible.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    public NetworkUtils.OnNetworkStatusChangedListener networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
        @Override
        public void onDisconnected() {
            logState("onDisconnected");
        }

        @Override
        public void onConnected(NetworkUtils.NetworkType networkType) {
            logState("onConnected", networkType + "");
            // The reload is passed to runAfterConnected instead of being called directly.
            runAfterConnected(this::reloadAfterConnected);
        }

        private void reloadAfterConnected() {
            reloadDocs();
        }
    };


    /**
     * A missing token, or one with an empty refreshToken, leads to logout and the login dialog.
     * Otherwise, when online, expireTime is compared in milliseconds with the current time: an
     * expireTime earlier than now triggers a refresh, and any other value loads the list. When
     * offline, the list is set up but no load is requested. The observers below are registered in
     * every case.
     */
    public final void initData() {
        DtoUserToken token = AccountManager.getInstance().getToken();
        if (token == null || StringUtils.isEmpty(token.refreshToken)) {
            handleLogout();
        } else {
            setLoadingState(true);
            setupList();
            if(NetworkHelper.isConnected(getApplication())){
                long localTime = System.currentTimeMillis();
                // token已过期
                if (token.expireTime < localTime) {
                    userViewModel.refreshToken();
                } else {
                    // 获取列表文档
                    reloadDocs();
                }
            }
        }
        //选择企业回调
        userViewModel.enterpriseList.observe(this, llist -> showEnterpriseSelector(llist));
        //获取token回调
        userViewModel.loginToken.observe(this, dtoUserToken -> saveTokenAndReload(dtoUserToken));
        // Carries the result of userViewModel.refreshToken() started above.
        userViewModel.refreshResult.observe(this, dto -> handleUserResponse(dto));

        //获取列表回调
        listViewModel.docList.observe(this, fsItemTbs -> showDocList(fsItemTbs));
    }

    public final void findViews() {
        docListView = findViewById(R.id.rv_doc_list);
        emptyLayout = findViewById(R.id.linearLayout);

        findViewById(R.id.title_right).setOnClickListener(clickListener);
        findViewById(R.id.login).setOnClickListener(clickListener);
    }

    /**
     * The login dialog is queued with post, so it is shown after the current UI work instead of in
     * the middle of onCreate.
     */
    public final void handleLogout() {
        userViewModel.logout();
        setLoadingState(false);
        docListView.post(() -> showLoginDialog());
    }

    public final void showOfflineTip() {
        ToastHelper.showText("请先联网。。。");
    }


    /**
     * true shows the list and hides the empty layout; false does the reverse.
     */
    public final void setLoadingState(boolean isDocList) {
        docListView.setVisibility(isDocList ? View.VISIBLE : View.GONE);
        emptyLayout.setVisibility(isDocList ? View.GONE : View.VISIBLE);
    }


    /**
     * A non-empty result replaces every row. For example, 3 FsItemTb rows become 3 DesktopItems.
     * An empty result while online keeps the previous rows. An empty result while offline closes
     * the activity.
     */
    private void showDocList(List<FsItemTb> fsItems) {
        hideLoading();
        setLoadingState(true);
        if (fsItems.size() > 0) {
            desktopItems.clear();
            for (FsItemTb item : fsItems) {
                desktopItems.add(DesktopItem.fromFsItem(item));
            }
            docAdapter.setData(desktopItems);
            docAdapter.notifyDataSetChanged();
        } else if (!NetworkHelper.isConnected(getApplicationContext())) {
            ToastHelper.showText("无网络，无数据库，退出");
            finish();
        }
        Logger2.debug(TAG, "data source changed ,notifyDataSetChanged...");
    }

    public final View.OnClickListener clickListener =
            (View.OnClickListener) this::onToolbarClick;

    /**
     * Copies the credentials into the view model before login() so the request can read them. It
     * always returns true to the dialog.
     */
    private boolean submitLogin(String username, String pwd) {
        userViewModel.account.set(username);
        userViewModel.password.set(pwd);
        userViewModel.login();
        return true;
    }

    /**
     * A null selection is ignored. Otherwise the uid is stored as a string and login is sent again
     * with that enterprise set.
     */
    private void onEnterpriseChosen(DtoEnterpriseData enterpriseData) {
        if (enterpriseData != null) {
            userViewModel.enterpriseId.set(enterpriseData.getUid() + "");
            userViewModel.login();
        }
    }
    private void showEnterpriseSelector(List<DtoEnterpriseData> enterpriseDataList) {
        EnterpriseDialog.newInstance(enterpriseDataList)
                .setOnSelectListener(this::onEnterpriseChosen)
                .show(getSupportFragmentManager(), "login_more_enterprise");
    }

    /**
     * Recreates the adapter and list before loading, so the list starts clean after a new login.
     */
    private void saveTokenAndReload(DtoUserToken token) {
        if (token != null) {
            SessionManager.getInstance().saveToken(token);
            setupList();
            reloadDocs();
        }
    }

    /**
     * The two checks are independent. A successful response saves the returned token and reloads,
     * and a token-expired code clears the account and returns to the login dialog.
     */
    private void handleUserResponse(BaseDto baseDto) {
        if (baseDto != null) {
            if (baseDto.isSuccess()) {
                SessionManager.getInstance().saveToken((DtoUserToken) baseDto.data);
                reloadDocs();
            }
            if (NetworkHelper.isTokenExpired(baseDto.code)) {
                AccountManager.getInstance().clearAccount();
                handleLogout();
                ToastHelper.showText("请重新登录");
            }
        }
    }

    /**
     * The data is cast to FsItemTb. If its fid is empty, buildOpenIntent returns null and nothing
     * is opened.
     */
    private void openCreatedDoc(BaseDto baseDto) {
        if (baseDto.isSuccess()) {
            FsItemTb fsItemTb = (FsItemTb) baseDto.getData();
            Intent intent = buildOpenIntent(fsItemTb.getDocType(), fsItemTb.getFid(),
                    fsItemTb.getFileType());
            if (intent != null) {
                startActivity(intent);
            }
        }
    }
    /**
     * Each view tag picks an action. "文字文档" and "表格文档" pass a docType with a null suffix, while
     * WORD, EXCEL and PPT pass only a suffix; createDocument uses this to choose between createDoc
     * and createFile. An unknown tag does nothing except close the dialog.
     */
    private void onMoreMenuClick(Dialog dialog, View view) {
        dialog.cancel();
        String tag = (String) view.getTag();
        switch (tag) {
            case "文字文档":
                createNewDoc("note", null);
                break;
            case "表格文档":
                createNewDoc("sheet", null);
                break;
            case "WORD":
                createNewDoc(null, "docx");
                break;
            case "EXCEL":
                createNewDoc(null, "xlsx");
                break;
            case "PPT":
                createNewDoc(null, "pptx");
                break;
            case "文件夹":
                createFolder();
                break;
            case "导入文档":
                PermissionHelper.runWithPermission(this, this::openFilePicker);
                break;
            case "退出登录":
                AccountManager.getInstance().clearAccount();
                handleLogout();
                break;
        }
    }

    /**
     * For title_right, the menu opens only when the network is available and a user id is stored;
     * otherwise a no-network toast or the login dialog is shown.
     */
    private void onToolbarClick(View v) {
        int vid = v.getId();
        if (vid == R.id.login) {
            showLoginDialog();
        } else if (vid == R.id.title_right) {
            if (!isNetworkAvailable()) {
                ToastHelper.showResource(R.string.no_net);
                return;
            }
            if (StringUtils.isEmpty(AccountManager.getInstance().getUserId())) {
                showLoginDialog();
                return;
            }
            editMoreDialog = EditMoreDialog.newInstance();
            editMoreDialog.setOnMoreClickListener(moreDialogListener);
            editMoreDialog.show(getSupportFragmentManager(), "edit_more");

        }
    }

    public DocAdapter.OnItemClickListener<FsItem> itemClickListener =
            (DocAdapter.OnItemClickListener<FsItem>) this::onDocItemClick;


    /**
     * Uses the item's docType, fid and fileType; openDocument decides whether it may open.
     */
    private void onDocItemClick(FsItem item, int position) {
        openDocument(item.docType, item.fid, item.fileType);
    }

    public DocAdapter.OnItemLongClickListener itemLongClickListener =
            this::onItemMenuClick;

    /**
     * When offline, only "note" items get the menu. Rename accepts up to 100 characters and
     * ignores empty input. Delete checks connectivity again, because it may have changed while the
     * dialog was open. The dialog is cancelled after any tag is handled.
     */
    private void onItemMenuClick(String fid, FsItem item) {
        String[] options = getResources().getStringArray(R.array.options_list_more);
        if (!NetworkHelper.isConnected(getApplication()) && !"note".equals(item.docType)) {
            showOfflineTip();
            return;
        }
        new ListMoreDialog((dialog, view) -> {
            String tag = (String) view.getTag();
            if (tag.equals(getString(R.string.rename))) {
                new InputDialogBuilder(DocListActivity.this)
                        .maxLength(100)
                        .tipText(String.format(getResources().getString(R.string.tip_input_max_len), 100))
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .input("", item.name, new InputDialog
                                .InputCallback() {
                            @Override
                            public void onInput(InputDialog inputDialog, CharSequence input) {
                                if (!StringUtils.isEmpty(input.toString())) {
                                    docViewModel.renameDoc(fid, input.toString());
                                }
                            }
                        })
                        .title(getString(R.string.more_title_rename))
                        .negativeText(R.string.cancel)
                        .show();
            } else if (tag.equals(getString(R.string.delete))) {
                // Same rule as at entry: deleting needs the network unless the item is a note.
                if (NetworkHelper.isConnected(getApplication()) || "note".equals(item.docType)) {
                    deleteDocument(fid);
                } else {
                    showOfflineTip();
                }
            }
            dialog.cancel();
        }).setItems(options).show(getSupportFragmentManager(), "list-more");
    }
    private void openFilePicker() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, FileImporter.getMimeTypes());
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 1001);
    }
    /**
     * New items go under root parent "0". When offline, only "note" can be created. A non-empty
     * docType uses createDoc; otherwise a non-empty suffix uses createFile; if both are empty, an
     * unsupported-operation toast is shown. For example, WORD gives docType null and suffix
     * "docx", which leads to createFile. Either path opens the result through openCreatedDoc.
     */
    public final void createDocument(String docType, String suffix) {
        VoDocCreate create = new VoDocCreate();
        create.parentFid = "0";
        create.docType = docType;
        create.suffix = suffix;
        create.spaceType = 1;
        if (!NetworkHelper.isConnected(getApplication()) && !"note".equals(docType)) {
            showOfflineTip();
            return;
        }
        Observer<BaseDto> observer = baseDto -> {
            openCreatedDoc(baseDto);
        };
        if (!StringUtils.isEmpty(docType)) {
            docViewModel.createDoc(create).observe(this, observer);
        } else if (!StringUtils.isEmpty(suffix)) {
            docViewModel.createFile(create).observe(this, observer);
        } else {
            ToastHelper.showText("不支持操作");
        }
    }
    /**
     * Called from initData and again from saveTokenAndReload. Each call replaces desktopItems and
     * docAdapter and sets the new adapter on the same RecyclerView.
     */
    public final void setupList() {
        desktopItems = new ArrayList<>();
        docAdapter = new DocAdapter(this);
        docAdapter.setData(desktopItems);
        docAdapter.setOnItemClickListener(itemClickListener);
        docAdapter.setOnItemLongClickListener(itemLongClickListener);
        Statistics.report();
        docListView.setLayoutManager(new LinearLayoutManager(this));
        // 设置适配器
        docListView.setAdapter(docAdapter);
        // 展示分割线
        docListView.addItemDecoration(new DividerItemDecoration(this,
                DividerItemDecoration.HORIZONTAL));
    }
    /**
     * Requests the root folder "0". The result arrives through the docList observer in
     * showDocList, which hides the loading indicator.
     */
    public final void reloadDocs() {
        showLoading();
        listViewModel.loading.setValue(true);
        listViewModel.loadDocs("0");
    }
    public final void createNewDoc(String docType, String suffix) {
        createDocument(docType, suffix);
    }

    /**
     * Only the root parent is set here; DocCreateHelper fills in and runs the rest.
     */
    public final void createFolder() {
        VoDocCreate create = new VoDocCreate();
        create.parentFid = "0";
        DocCreateHelper.createFolder(this, create, docViewModel);
    }


    /**
     * Notes may open offline; other types need the network. A token that exists but has an empty
     * refreshToken forces logout. A null token does not block opening.
     */
    public final void openDocument(String docType, String fid, Integer fileType) {
        if (!NetworkHelper.isConnected(getApplication()) && !"note".equals(docType)) {
            showOfflineTip();
            return;
        }
        DtoUserToken token = AccountManager.getInstance().getToken();
        if (token != null && StringUtils.isEmpty(token.refreshToken)) {
            handleLogout();
            return;
        }
        Intent intent = buildOpenIntent(docType, fid, fileType);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Wraps the single fid in an array for the batch delete call.
     */
    public final void deleteDocument(String fid) {
        docViewModel.deleteDocs(new String[]{fid});
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the picker started in openFilePicker is imported, into
        // root folder "0".
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            FileImporter.importFile(this, docViewModel, data, "0");
        }
    }
    /**
     * It returns null when fid is empty. Non-note types open in the note editor too, as the home
     * list opens them.
     */
    public final Intent buildOpenIntent(String docType, String fid, Integer fileType) {
        Intent intent = null;
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent(this, NoteDocActivity_.class);
            intent.putExtra("fid", fid);
        }
        return intent;
    }
    /**
     * Login submissions from the dialog go to submitLogin.
     */
    public final void showLoginDialog() {
        new LoginDialog(this)
                .setOnLoginListener(this::submitLogin).show();
    }
}
