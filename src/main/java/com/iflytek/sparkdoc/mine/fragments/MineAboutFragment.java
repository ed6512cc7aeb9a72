/*
 * Builds the About screen: it shows the app version and routes taps on its rows to one click
 * handler by view id. Most rows open a document through PrivacyUtil, or a stored link in
 * PrivacyAgreeActivity, after an online check. The address text opens in a browser. Tapping the
 * icon enough times persists a log switch, and that switch, read when the view is built, decides
 * whether the share-log row appears. Two rows stay hidden unless SharedPreferences values enable
 * them.
 */
package com.iflytek.sparkdoc.mine.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;
import com.iflytek.sparkdoc.mine.views.ItemMineTextView;
import com.iflytek.sparkdoc.utils.AppUtils;
import com.iflytek.sparkdoc.utils.IntentUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import com.iflytek.sparkdoc.utils.MultiClickUtils;
import com.iflytek.sparkdoc.utils.PrivacyUtil;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.views.AppToolBar;

import java.io.File;

public class MineAboutFragment extends BaseFragment {
    private AppToolBar mAppToolbar;
    private TextView tvVersion;
    /**
     * Counts taps on the app icon; it starts at 1, so the log switch fires on the fifth tap.
     */
    private int count = 1;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.color_primary_white));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_about, container, false);
    }

    /**
     * Uses an empty argument Bundle; the screen reads all of its state from preferences and
     * AppUtils instead.
     */
    public static MineAboutFragment newInstance() {
        Bundle args = new Bundle();
        MineAboutFragment fragment = new MineAboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvMineAboutAddress = view.findViewById(R.id.tv_mine_about_address);
        View imvMineAboutAgreement = view.findViewById(R.id.imv_mine_about_agreement);

        ItemMineTextView imvMineAboutSim = view.findViewById(R.id.imv_mine_about_sim);
        // The SIM row is shown, with the stored name as its title, only when the flag is true and
        // the name is non-empty; otherwise its visibility is left as the layout set it.
        boolean isOpenOneKey = SPUtils.getInstance().getBoolean("onekey_sim_privacy", false);
        String oneKeyName = SPUtils.getInstance().getString("onekey_sim_privacy_name", "");
        if (isOpenOneKey && StringUtils.isNotEmpty(oneKeyName)) {
            setVisibleViews(imvMineAboutSim);
            imvMineAboutSim.setTitle(oneKeyName);
        }

        View ivMineAboutIcon = view.findViewById(R.id.iv_mine_about_icon);
        View imvMineAboutPrivacy = view.findViewById(R.id.imv_mine_about_privacy);

        View imvMineAboutPrivacyAbstract = view.findViewById(R.id.imv_mine_about_privacy_abstract);
        View imvMineAboutChildren = view.findViewById(R.id.imv_mine_about_children);

        View imvMineAboutSelfList = view.findViewById(R.id.imv_mine_about_self_list);
        View imvMineAboutThirdInfo = view.findViewById(R.id.imv_mine_about_third_info);
        View imvMineAboutPermission = view.findViewById(R.id.imv_mine_about_permission);
        View imvMineAboutShareLog = view.findViewById(R.id.imv_mine_about_share_log);
        // Read only while the view is built, so turning logging on with the icon below does not
        // show this row until the view is created again.
        boolean isLogOpen = SPUtils.getInstance().getBoolean("key_log_OPEN");
        if (isLogOpen){
            setVisibleViews(imvMineAboutShareLog);
        }
        tvVersion = view.findViewById(R.id.tv_mine_about_version);

        mAppToolbar = view.findViewById(R.id.tool_bar);
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo();
        // Joins name and code with a dot; for example versionName "2.1" and versionCode 35 display
        // as "2.1.35".
        tvVersion.setText(appInfo.versionName + "." + appInfo.versionCode);

        // Only views passed here get the shared listener; a row missing from this list ignores
        // taps.
        setViewClick(tvMineAboutAddress, imvMineAboutAgreement,
                imvMineAboutPrivacy, imvMineAboutSelfList, imvMineAboutThirdInfo,
                ivMineAboutIcon, imvMineAboutShareLog, imvMineAboutSim,
                imvMineAboutChildren, imvMineAboutPermission, imvMineAboutPrivacyAbstract);
    }

    private void setViewClick(View... views) {
        for (View view : views) view.setOnClickListener(viewClick);
    }

    /**
     * MultiClickUtils delivers taps through onPureClick, and each one is routed to onClick, which
     * dispatches by view id.
     */
    private final MultiClickUtils.OnClickListener viewClick = new MultiClickUtils.OnClickListener() {
        @Override
        public void onPureClick(View v) {
            MineAboutFragment.this.onClick(v);
        }
    };

    /**
     * Rows that open documents first check isOnline and return without opening anything when it is
     * false.
     */
    private void onClick(View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.tv_mine_about_address:
                // The visible address text is used directly as the URL, so the layout must hold a
                // parseable link there.
                openBrowse(((TextView) view).getText().toString());
                break;
            case R.id.ll_logout_container:
                UserManager.get().logout(getContext());
                break;
            case R.id.imv_mine_about_agreement:
                if (!isOnline()) return;
                // The number passed to goDetail selects the document for each row, so each row
                // must keep its own value.
                PrivacyUtil.goDetail(requireActivity(), 1);
                break;
            case R.id.imv_mine_about_privacy_abstract:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 6);
                break;
            case R.id.imv_mine_about_privacy:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 0);
                break;
            case R.id.imv_mine_about_children:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 4);
                break;
            case R.id.imv_mine_about_self_list:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 3);
                break;
            case R.id.imv_mine_about_third_info:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 2);
                break;
            case R.id.imv_mine_about_permission:
                if (!isOnline()) return;
                PrivacyUtil.goDetail(requireActivity(), 5);
                break;
            case R.id.iv_mine_about_icon:
                // Once logging is on, taps are ignored and the counter stops changing.
                if (LogUtil.isLoggingEnabled()) return;
                // With count starting at 1, taps one to four only raise it; on the fifth tap count
                // is 5, so logging is switched on and saved.
                if (count>=5){
                    // Disabling the icon blocks further taps on it; the saved "key_log_OPEN" makes
                    // the share-log row appear the next time this view is built.
                    view.setEnabled(false);
                    LogUtil.setDebugLogging(true);
                    SPUtils.getInstance().put("key_log_OPEN",true);
                    ToastUtils.show("日志开关已打开");
                }
                count ++;
                break;
            case R.id.imv_mine_about_sim:
                if (!isOnline()) return;
                // Name and URL are read again when the row is tapped; if either is empty, the tap
                // does nothing.
                String oneKeyName = SPUtils.getInstance().getString("onekey_sim_privacy_name", "");
                String oneKeyUrl = SPUtils.getInstance().getString("onekey_sim_privacy_url", "");
                if (StringUtils.isNotEmpty(oneKeyName) && StringUtils.isNotEmpty(oneKeyUrl)) {
                    Intent intent = new Intent(requireContext(), PrivacyAgreeActivity.class);
                    intent.putExtra("url", oneKeyUrl);
                    intent.putExtra("title", oneKeyName);
                    IntentUtil.startActivity(requireContext(),intent);
                }
                break;
            case R.id.imv_mine_about_share_log:
                shareLog();
                break;
            default:
                break;
        }
    }

    /**
     * Opens the URI with ACTION_VIEW; if no installed app can handle it, startActivity throws
     * ActivityNotFoundException.
     */
    private void openBrowse(String url) {
        Intent intent = new Intent();
        //指定intent的数据使用Uri.parse解析
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        //指定intent的类型。 action是android.intent.action.VIEW,表示展示
        intent.setAction(Intent.ACTION_VIEW);
        startActivity(intent); //启动浏览器
    }

    @SuppressLint("CheckResult")
    private void shareLog() {
        // The loading indicator is cancelled in both result branches, so success and failure both
        // clear it.
        showLoading();
        // Collects logs from the "log" folder under the app's external file path; the callback
        // receives a pair of a success flag and a result file.
        LogUtil.shareLog(requireContext(),new File(FileManager.getAppExternalFilePath(),"log"))
                .F(booleanFilePair -> {
                    Boolean first = booleanFilePair.first;
                    File second = booleanFilePair.second;
                    if (first){
                        // The MIME type comes from the name "*.zip", so the file is announced as a
                        // zip whatever its actual name.
                        MediaFileUtils.shareFileBySystem(requireContext(),second,MediaFileUtils.getMimeType("*.zip"));
                    } else {
                        ToastUtils.show("操作失败");
                    }
                    cancelLoading();
                });
    }


}
