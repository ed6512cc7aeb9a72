/*
 * Hosts the app's main screen: a bottom RadioGroup whose checked button is mapped in onTabChecked
 * to switchTab, which hides and shows the fragments held in the parallel fragments and
 * fragmentTags arrays inside one container. The material tab is the exception: each visit adds a
 * new MaterialFragment kept in currentFragment, and the next switch to another tab removes it. A
 * create button opens a bottom sheet that either creates a note through FsOptViewModel or starts a
 * file picker whose result returns through onActivityResult for import. Both paths open the
 * resulting document via buildDocIntent, and the exit path closes the local Realm and emits a
 * finish event.
 */
package com.iflytek.sparkdoc.main.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.google.gson.JsonParser;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreateDto;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.constants.binder.MainBinder;
import com.iflytek.sparkdoc.core.constants.enums.MainNewTypesEnum;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.login.activity.OneLoginActivity;

import app.session.UserManager;

import app.util.ClickUtils;
import app.util.DelayedClickListener;
import app.util.StringUtils;

import create.CreateBottomSheet;

import app.dialog.CustomTipDialog;

import ai.process.CreateFragment;

import app.event.EventEmitter;

import app.search.FileImportHelper;

import app.editor.selection.BaseFragment;

import app.createdoc.report.HomeFragment;

import com.blankj.utilcode.util.KeyboardUtils;

import app.material.article.MaterialFragment;

import app.room.MeetConfig;

import app.mine.MineFragment;

import app.realm.RealmManager;

import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.PermissionUtils;
import app.util.PrivacyAgreement;

import app.viewmodel.FsListViewModel;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.UserViewModel;

/**
 * 主界面
 */
public class MainNewActivity extends BaseImplActivity {

    /**
     * Indexed in step with fragments, so fragmentTags[i] is the tag used whenever fragments[i] is
     * added; MainNewTypesEnum.getIndex() picks the slot.
     */
    public static final String[] fragmentTags = {"list_doc_fragment", "home_fragment", "material_fragment", "mine_fragment"};
    public RadioGroup tabGroup;
    /**
     * Built once per activity instance at field initialization; only slot 0 is attached by
     * showDefaultFragment, the others on first switch.
     */
    public final BaseFragment[] fragments = {CreateFragment.newInstance(), HomeFragment.newInstance(), MaterialFragment.newInstance(), MineFragment.newInstance()};
    /**
     * Holds only the fresh MaterialFragment added on a material visit; it is null on the other
     * tabs, and switchTab removes it when leaving.
     */
    public Fragment currentFragment = null;
    /**
     * Starts at 0 to match the fragment added by showDefaultFragment; switchTab returns early when
     * the target equals it.
     */
    public int currentIndex = 0;
    public MainNewTypesEnum currentType = MainNewTypesEnum.CREATE;
    public View createGwView;
    public View rootView;
    public FsListViewModel mainViewModel;
    @SuppressLint("NonConstantResourceId")
    public final RadioGroup.OnCheckedChangeListener tabCheckListener = this::onTabChecked;
    /**
     * Wrapped by DelayedClickListener in setClickListeners before it is set on a view.
     */
    public final View.OnClickListener clickListener = this::onCreateClick;
    public UserViewModel mineViewModel;
    public FsOptViewModel docCreateViewModel;

    @Override
    public void onPermissionGranted(Bundle savedInstanceState) {
        super.onPermissionGranted(savedInstanceState);
        rootView = LayoutInflater.from(this).inflate(R.layout.activity_main_new, null);
        setContentView(rootView);
        mainViewModel = createViewModelProvider().get(FsListViewModel.class);
        mineViewModel = createViewModelProvider().get(UserViewModel.class);
        docCreateViewModel = getViewModel(FsOptViewModel.class);
        initViews();
        showDefaultFragment();
    }

    /**
     * 默认启动Fragment
     */
    public final void showDefaultFragment() {
        // Only the first fragment is attached here; the other tabs are attached the first time
        // switchTab reaches them.
        // Fragments the manager restored after a recreate are untracked here, so they are removed.
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (String tag : fragmentTags) {
            Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
            if (restored != null) {
                transaction.remove(restored);
            }
        }
        // Slot 0 and tag 0 are added together, matching the initial currentIndex of 0.
        transaction.add(R.id.fl_main_new, fragments[0], fragmentTags[0]).commit();
    }

    /**
     * A connection is required unless docType is "note"; a non-empty docType goes through
     * createDoc, only a suffix through createDocSilent, and both empty gives an error toast.
     * Example: createDoc("note", null) skips the network check and calls createDoc;
     * createDoc(null, "pdf") needs a connection and calls createDocSilent.
     */
    public void createDoc(String docType, String suffix) {
        VoDocCreateDto dto = new VoDocCreateDto();
        dto.parentFid = UserManager.getInstance().getPlainFolderFid();
        dto.docType = docType;
        dto.suffix = suffix;
        dto.spaceType = 1;
        // ops is parsed from a fixed JSON array of two insert operations, a newline carrying a
        // header attribute of 1 and a plain newline, giving the new document its starting content.
        dto.ops = new JsonParser().parse("[{\"insert\":\"\\n\",\"attributes\":{\"header\":1}},{\"insert\":\"\\n\"}]").getAsJsonArray();
        // This check runs before the empty-argument check, so an offline call with both arguments
        // empty shows the no-network toast rather than the unsupported one.
        if (!"note".equals(docType) && !isNetworkOnline()) {
            showErrorToastRes(R.string.no_net);
            return;
        }
        // One observer serves both request kinds and is bound to this activity's lifecycle through
        // observe(this, ...).
        androidx.lifecycle.Observer<BaseDto<FsItemTb>> observer = this::handleDocCreated;
        if (!StringUtils.isEmpty(docType)) {
            docCreateViewModel.createDoc(dto).observe(this, observer);
        } else if (!StringUtils.isEmpty(suffix)) {
            docCreateViewModel.createDocSilent(dto).observe(this, observer);
        } else {
            showErrorToast("不支持操作");
        }
    }

    /**
     * 处理文档创建结果
     */
    private void handleDocCreated(BaseDto<FsItemTb> dto) {
        // Only a successful result opens the document, with the isCreate extra set; the loading
        // dismissal below runs for success and failure alike.
        if (dto.isSuccess()) {
            FsItemTb data = dto.getData();
            Intent intent = buildDocIntent(data.getDocType(), data.getFid(), data.getFileType());
            if (intent != null) {
                intent.putExtra("isCreate", true);
                ActivityTransitionUtils.startActivityWithAnimation(this, intent);
            }
        }
        dismissLoadingWhenOnline();
    }

    /**
     * 显示确认退出对话框（录音上传中）
     */
    public final void confirmExitUpload(Runnable onConfirm) {
        // The dialog is shown before its text and confirm listener are set; a null onConfirm is
        // tolerated by runIfPresent, so confirming then runs nothing.
        final CustomTipDialog dialog = new CustomTipDialog(this);
        dialog.show();
        dialog.setContentAligned("录音音频正在上传，确定退出么？", true).setSureListener(() -> runIfPresent(onConfirm));
    }
    
    /**
     * 执行 Runnable（如果非空）
     */
    public static void runIfPresent(Runnable r) {
        if (r != null) r.run();
    }

    /**
     * 切换底部Tab
     */
    public final void switchTab(MainNewTypesEnum targetType) {
        int targetIndex = targetType.getIndex();
        // Returns without a transaction when the index is past the arrays or already current, so
        // re-checking the same tab does nothing.
        if (targetIndex >= fragments.length || targetIndex == currentIndex) return;
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fixed fragments are hidden rather than removed, so they keep their state between visits.
        transaction.hide(fragments[currentIndex]);
        Fragment targetFragment = fragments[targetIndex];
        String tag = fragmentTags[targetIndex];
        // currentIndex and currentType are updated before the branches, so they already describe
        // the target when the transaction commits at the end.
        currentIndex = targetIndex;
        currentType = targetType;
        if (targetType == MainNewTypesEnum.MATERIAL) {
            // 素材：每次重建
            MaterialFragment materialFragment = MaterialFragment.newInstance();
            transaction.add(R.id.fl_main_new, materialFragment, tag);
            currentFragment = materialFragment;
        } else {
            // User info is refreshed on every switch to the mine tab, but only for a logged-in
            // user.
            if (targetType == MainNewTypesEnum.MINE && UserManager.getInstance().isLoggedIn()) {
                mineViewModel.fetchUserInfo();
            }
            // Leaving the material tab removes its fragment in the same transaction that shows the
            // target.
            if (currentFragment != null) {
                transaction.remove(currentFragment);
                currentFragment = null;
            }
            // The first visit adds the fixed fragment under its tag; later visits only show it
            // again.
            if (!targetFragment.isAdded()) {
                transaction.add(R.id.fl_main_new, targetFragment, tag).show(targetFragment);
            } else {
                transaction.show(targetFragment);
            }
        }
        transaction.commit();
    }

    /**
     * 退出应用
     */
    public final void exitApp() {
        // The local Realm is closed and the finish event emitted before removeAll, so current
        // listeners still receive the event.
        RealmManager.getInstance().getLocalRealm().close();
        EventEmitter.instance.emit("key_event_app_finish_flag", Boolean.TRUE);
        finish();
        EventEmitter.instance.removeAll();
    }

    /**
     * 根据docType和fid构建跳转Intent
     */
    public final Intent buildDocIntent(String docType, String fid, Integer fileType) {
        Intent intent = null;
        // An empty fid yields null. A non-note docType also yields null, since no target component
        // is set for it here.
        if (!StringUtils.isEmpty(fid)) {
            intent = new Intent();
            if ("note".equals(docType)) {
                intent = new Intent(this, NoteDocActivity_.class);
            }
            intent.putExtra("fid", fid);
        }
        return intent != null && intent.getComponent() != null ? intent : null;
    }

    /**
     * 检查一键登录
     */
    public final void checkOneKeyLogin() {
        // The phone-info request is made only for a user who is not logged in and has accepted the
        // privacy agreement; otherwise nothing happens.
        if (!UserManager.getInstance().isLoggedIn() && PrivacyAgreement.isPrivacyAgreed()) {
            OneKeyLoginManager.getInstance().getPhoneInfo((code, msg) -> onPhoneInfoResult(code, msg));
        }
    }
    
    /**
     * 一键登录获取手机信息回调
     */
    private void onPhoneInfoResult(int code, String msg) {
        logDebug("getPhoneInfo  i=" + code + "----s=" + msg);
        // The flag passed is false only when code is 1022 and true for every other code; msg is
        // only logged.
        OneLoginActivity.setFinishOneKeyFlag(code != 1022);
    }

    @SuppressLint({"NonConstantResourceId", "ClickableViewAccessibility"})
    public final void bindViews() {
        tabGroup = findViewById(R.id.rg_main_new_container);
        RadioButton materialTabBtn = findViewById(R.id.rb_main_new_material);
        // Touches on the material button reach this listener first; for guests it consumes them,
        // so the RadioGroup never checks that tab.
        materialTabBtn.setOnTouchListener((v, event) -> onMaterialTouch(v, event));
        tabGroup.setOnCheckedChangeListener(tabCheckListener);
        createGwView = findViewById(R.id.ll_main_new_create_gw);
        setClickListeners(createGwView);
    }

    /**
     * 素材Tab触摸拦截
     */
    private boolean onMaterialTouch(View view, MotionEvent event) {
        // Non-guests get false, letting the button handle the touch and check the tab normally.
        if (!UserManager.getInstance().isGuest()) {
            return false;
        }
        // Tracking and the login prompt run on ACTION_DOWN only, so one tap triggers them once
        // even though the rest of the gesture is also consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            Analytics.trackEventWithResId("str_event_home_material", R.string.str_event_home_material, "1.0.0", R.string.str_event_home_material_nologin);
            UserManager.getInstance().checkLoginThen(this, null);
        }
        return true;
    }
    
    /**
     * 底部Tab切换回调
     */
    private void onTabChecked(RadioGroup group, int checkedId) {
        String trackName;
        int simpleTrackId;
        // The material case has no break and falls through into default, which sets an empty
        // trackName, so the check below skips the generic event and only the material-specific
        // event tracked before switchTab remains. Unknown ids also take default and switch
        // nothing.
        switch (checkedId) {
            case R.id.rb_main_new_create:
                switchTab(MainNewTypesEnum.CREATE);
                trackName = "str_event_home_create";
                simpleTrackId = R.string.str_event_home_create;
                break;
            case R.id.rb_main_new_list:
                switchTab(MainNewTypesEnum.LIST_DOC);
                trackName = "str_event_home_list_doc";
                simpleTrackId = R.string.str_event_home_list_doc;
                break;
            case R.id.rb_main_new_material:
                Analytics.trackEventWithResId("str_event_home_material", R.string.str_event_home_material, "1.0.0", R.string.str_event_home_material_login);
                switchTab(MainNewTypesEnum.MATERIAL);
                // 素材Tab不再上报通用事件
            default:
                trackName = "";
                simpleTrackId = -1;
                break;
            case R.id.rb_main_new_mine:
                switchTab(MainNewTypesEnum.MINE);
                trackName = "str_event_home_mine";
                simpleTrackId = R.string.str_event_home_mine;
                break;
        }
        if (StringUtils.isNotEmpty(trackName)) {
            Analytics.trackEventSimple(trackName, simpleTrackId, "1.0.0");
        }
    }

    private void onCreateClick(View view) {
        // Only the create button is handled; any other view given this listener is ignored.
        if (view.getId() == R.id.ll_main_new_create_gw) {
            Analytics.trackEventSimple("str_event_home_click_create", R.string.str_event_home_click_create, "1.0.0");
            CreateBottomSheet sheet = CreateBottomSheet.newInstance();
            sheet.show(getSupportFragmentManager(), "home_create_fragment");
            // Both choices return through this listener: a note is created directly, while a file
            // import needs login, then storage permission, then the picker.
            sheet.setListener(new CreateBottomSheet.OnCreateSelectListener() {
                public static void openFilePicker(Activity activity) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    // The picker asks for any type but passes EXTRA_MIME_TYPES with the document
                    // types FileImportHelper lists.
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, FileImportHelper.getDocMimeTypes());
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    // Request code 4096 is the value onActivityResult matches to start the import.
                    activity.startActivityForResult(intent, 4096);
                }

                public static void requestFilePicker(Activity activity) {
                    PermissionUtils.requestStoragePermission(activity, () -> openFilePicker(activity));
                }

                @Override
                public void onNoteSelected() {
                    createDoc("note", null);
                }

                @Override
                public void onFileSelected() {
                    MainNewActivity activity = MainNewActivity.this;
                    UserManager.getInstance().checkLoginThen(activity, () -> requestFilePicker(activity));
                }
            });
        }
    }

    public final void initViews() {
        bindViews();
    }

    public final void setClickListeners(View... views) {
        for (View view : views) {
            // Null views are skipped; each view gets its own DelayedClickListener wrapper around
            // the shared clickListener.
            if (view != null) view.setOnClickListener(DelayedClickListener.wrap(clickListener));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and other request codes are ignored; a chosen file is imported into
        // the plain folder and the created item is opened through openFsItem.
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            FileImportHelper.startImport(this, docCreateViewModel, data, UserManager.getInstance().getPlainFolderFid(), this::openFsItem);
        }
    }

    private void openFsItem(FsItemTb item) {
        // A null intent, from an empty fid or a non-note type, means nothing is opened.
        Intent intent = buildDocIntent(item.getDocType(), item.getFid(), item.getFileType());
        if (intent != null) {
            ActivityTransitionUtils.startActivityWithAnimation(this, intent);
        }
    }

    @Override
    public void onBackPressed() {
        // While MeetConfig reports all ready, exit needs confirmation and closes MeetConfig first;
        // otherwise ClickUtils.debounceRun is given the tip toast and exitApp as its two actions.
        if (MeetConfig.isAllReady()) {
            confirmExitUpload(this::exitAfterUpload);
        } else {
            ClickUtils.debounceRun(this::showExitTip, this::exitApp);
        }
    }

    private void exitAfterUpload() {
        MeetConfig.closeAll();
        exitApp();
    }

    private void showExitTip() {
        showToast(getString(R.string.tip_exit_app));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transition override and disableBaseLayout are called before super.onCreate, and
        // animateOnFinish is set only after super returns.
        overridePendingTransition(0, 0);
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        super.animateOnFinish = false;
        checkOneKeyLogin();
        // clearInviteCode is deferred by 100 ms instead of running inline during creation.
        runDelayed(this::clearInviteCode, 100L);
    }

    @Override
    public void onDestroy() {
        Window w = getWindow();
        // getWindow can return null, so the leak fix is guarded; keyboard cleanup finishes before
        // super.onDestroy.
        if (w != null) KeyboardUtils.fixSoftInputLeaks(w);
        hideKeyboard();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        MainBinder mainBinder = MainBinder.getInstance();
        // When MainBinder's back flag is set, checking the list tab fires onTabChecked and so
        // switchTab; the params are cleared even when the list tab was already current.
        if (mainBinder.getBackPressed()) {
            if (currentIndex != MainNewTypesEnum.LIST_DOC.getIndex()) tabGroup.check(R.id.rb_main_new_list);
            mainBinder.clearParams();
        }
    }
}
