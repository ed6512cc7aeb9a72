/*
 * Drives the user profile page: it shows the account header, the VIP panel, the daily sign-in
 * entry and the spark-value count, and it routes taps on the page's entries to other screens.
 * Lifecycle callbacks do the wiring. onCreate gets three view models and restores cached sign-in
 * data from preferences. onViewCreated looks up views and attaches one shared click listener.
 * onActivityCreated observes user info, calls refreshAll and subscribes to login and sign-in
 * events, which onDestroyView removes again. LiveData observers and event callbacks write the
 * isVip and signInfo fields, and the header layout, status bar colour and sign-in text are derived
 * from them, while every click funnels into onMineItemClick.
 */
package app.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.HttpRequestUtils;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.SparkViewModel;
import app.viewmodel.UserViewModel;

import com.blankj.utilcode.util.NetworkUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.BindingImageView;
import com.iflytek.sparkdoc.core.constants.dto.resp.SparkDailySignDto;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.function.buy_record.activity.BuyRecordActivity;
import com.iflytek.sparkdoc.function.recycle.activity.RecycleActivity;
import com.iflytek.sparkdoc.function.spark.activities.SparkH5Activity;
import com.iflytek.sparkdoc.function.spark.activities.SparkUseInfoActivity;
import com.iflytek.sparkdoc.function.vip.activity.VipActivity;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;
import com.iflytek.sparkdoc.mine.views.ItemMineTextView;

import java.util.function.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

/**
 * Instances normally come from newInstance, which attaches an empty arguments Bundle; all view
 * lookups happen in onViewCreated, so every view field is null before that.
 */
public final class MineFragment extends BaseFragment {

    /**
     * Kept so onHiddenChanged can scroll back to the top; it stays null if the layout has no such
     * view.
     */
    public androidx.core.widget.NestedScrollView scrollContainer;

    /**
     * All three are obtained from createViewModelProvider in onCreate. userViewModel supplies the
     * user-info LiveData and signViewModel the daily sign-in LiveData.
     */
    public UserViewModel userViewModel;
    public SparkViewModel signViewModel;
    public FsOptViewModel extraViewModel;

    /**
     * Seeded from the JSON cached in preferences in onCreate and replaced only by non-null updates
     * in updateSignInfo, so a null result keeps whatever was shown before.
     */
    public SparkDailySignDto signInfo;
    /**
     * Written by the user observer (isVipOrSVip, or false for guests); it decides which header
     * views get filled and which status bar colour is used.
     */
    public boolean isVip;

    /**
     * The normal and VIP head containers are shown and hidden as a pair by switchVipLayout, so the
     * views the user observer fills match the visible set.
     */
    public View normalHeadContainer;
    public View vipHeadContainer;
    public BindingImageView userAvatar;
    public TextView usernameView;
    public TextView telView;
    public BindingImageView vipAvatar;
    public TextView vipUsernameView;
    public TextView vipTelView;
    public View vipNormalContainer;
    public View vipVipContainer;
    public TextView vipTimeView;
    public TextView signGoView;
    public TextView sparkCountView;

    /**
     * One listener is shared by every clickable entry; bindClickListeners wraps it per view, and
     * onMineItemClick tells the entries apart by view id.
     */
    public final View.OnClickListener clickListener;
    /**
     * Registered in onStart and removed in onStop, so a reconnect while the page is started
     * reloads everything through refreshAll.
     */
    public final NetworkUtils.OnNetworkStatusChangedListener networkListener;
    /**
     * Both event consumers are fields so that the same instances passed to EventEmitter.on in
     * onActivityCreated can be passed to off in onDestroyView.
     */
    public final Consumer<Boolean> loginListener;
    public final Consumer<SparkDailySignDto> signUpdateListener;

    public MineFragment() {
        clickListener = v -> {
            onMineItemClick(this, v);
        };

        // 网络监听
        networkListener = new NetworkUtils.OnNetworkStatusChangedListener() {
            @Override
            public void onConnected(NetworkUtils.NetworkType networkType) {
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(networkType, "networkType");
                MineFragment.logMessage(MineFragment.this, "有网络，网络链接");
                MineFragment.reloadUserData(MineFragment.this);
            }

            @Override
            public void onDisconnected() {
                MineFragment.logMessage(MineFragment.this, "无网络，网络断开");
            }
        };

        // 登录监听
        loginListener = value -> {
            // The payload is cast to boolean, so a non-Boolean payload throws ClassCastException
            // and a null one throws NullPointerException on unboxing.
            onLoginChanged(this, (boolean) value);
        };

        signUpdateListener = value -> {
            onSignChanged(this, value);
        };
    }

    @Override
    public String getPageName() {
        return "MineFragment2";
    }

    /**
     * Returns the server message once signed, or an empty string if that message is null, and
     * otherwise the fixed sign-in prompt. isSigned has already ensured that signInfo is non-null
     * before it is dereferenced.
     */
    public final String getSignText() {
        if (isSigned()) {
            SparkDailySignDto info = signInfo;
            kotlin.jvm.internal.Intrinsics.checkNotNull(info);
            String message = info.getMessage();
            return message == null ? "" : message;
        }
        return "签到领福利";
    }

    /**
     * Guests skip this. For everyone else it observes the LiveData from fetchDailySign with the
     * view lifecycle owner, so delivery stops when the view is destroyed, and each value ends in
     * updateSignInfo, which drops nulls.
     */
    public final void observeSignData() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }

        SparkViewModel viewModel = signViewModel;
        if (viewModel != null) {
            LiveData data = viewModel.fetchDailySign();
            if (data != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                // Adapts a one-argument function to the LiveData callback: invoke casts the value
                // to the DTO and forwards it to onSignUpdated.
                final class SignDataObserver extends Lambda implements Function1 {
                    public SignDataObserver() {
                        super(1);
                    }

                    public final void signInfoFetched(SparkDailySignDto dailySignDto) {
                        MineFragment.onSignUpdated(MineFragment.this, dailySignDto);
                    }

                    @Override
                    public Object invoke(Object o) {
                        this.signInfoFetched((SparkDailySignDto) o);
                        return Unit.INSTANCE;
                    }
                }

                Function1 observer = new SignDataObserver();
                // dispatchSignData bridges the Observer callback to the Function1 above.
                data.observe(viewLifecycleOwner, value -> {
                    MineFragment.dispatchSignData(observer, value);
                });
            }
        }
    }

    /**
     * For logged-in users this only starts signViewModel.fetchSparkPoints; nothing is read back
     * here.
     */
    public final void refreshSignData() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }

        SparkViewModel viewModel = signViewModel;
        if (viewModel != null) {
            viewModel.fetchSparkPoints();
        }
    }

    /**
     * For logged-in users this only starts userViewModel.fetchHeadPhotoLibrary with false; like
     * refreshSignData, it returns nothing.
     */
    public final void refreshSparkData() {
        if (UserManager.getInstance().isGuest()) {
            return;
        }

        UserViewModel viewModel = userViewModel;
        if (viewModel != null) {
            viewModel.fetchHeadPhotoLibrary(false);
        }
    }

    /**
     * False when no sign-in data has been fetched or cached yet; otherwise it is the DTO's own
     * flag.
     */
    public final boolean isSigned() {
        SparkDailySignDto info = signInfo;
        if (info == null) {
            return false;
        }
        kotlin.jvm.internal.Intrinsics.checkNotNull(info);
        return info.isSign();
    }

    /**
     * Reloads user info, re-observes sign-in data and then calls refreshSparkData, in that order.
     * It runs on first attach, on un-hide, on network reconnect and on a login event. Guests still
     * get initUserInfo, while the other two steps return early for them.
     */
    public final void refreshAll() {
        UserViewModel viewModel = userViewModel;
        if (viewModel != null) {
            viewModel.initUserInfo();
        }
        observeSignData();
        refreshSparkData();
    }

    /**
     * Ignores null so that an empty fetch or event cannot wipe the sign-in state already shown;
     * otherwise it stores the DTO and redraws the sign-in text.
     */
    public final void updateSignInfo(SparkDailySignDto dailySignDto) {
        if (dailySignDto == null) return;

        signInfo = dailySignDto;
        refreshSignText();
    }

    /**
     * Does nothing while the fragment is not visible, so a hidden page never recolours the bar.
     * VIP users get statusbar_color6 and others get font_color_siyuan8, and the choice reads the
     * isVip field.
     */
    public final void updateStatusBarColor() {
        if (!isVisible()) {
            return;
        }
        setStatusBarColorRes(isVip ? R.color.statusbar_color6 : R.color.font_color_siyuan8);
    }

    /**
     * Safe to call before onViewCreated: with no view bound it does nothing, and onViewCreated
     * calls it once after binding signGoView.
     */
    public final void refreshSignText() {
        TextView v = signGoView;
        if (v != null) {
            v.setText(getSignText());
        }
    }

    /**
     * The text is parsed as a long before formatting, so a non-numeric string throws
     * NumberFormatException even when the count view is unbound. The user observer only passes
     * String.valueOf of the spark value or "0", which becomes 0L and is then handed to formatTime.
     */
    public final void setSparkCount(String sparkCount) {
        long parseLong = Long.parseLong(sparkCount);
        TextView v = sparkCountView;
        if (v != null) {
            v.setText(formatTime(parseLong));
        }
    }

    /**
     * Each non-null view gets its own wrapper from DelayedClickListener.FACTORY around the shared
     * clickListener; null entries are skipped silently.
     */
    public final void bindClickListeners(View... views) {
        for (View v : views) {
            if (v != null) {
                v.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
            }
        }
    }

    /**
     * Runs once the view exists, which getViewLifecycleOwner requires. It sets up the user-info
     * observer first, then calls refreshAll to start the loads that observer receives, and then
     * subscribes to events.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        UserViewModel viewModel = userViewModel;
        if (viewModel != null) {
            LiveData data = viewModel.getUserInfoLiveData();
            if (data != null) {
                LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
                final class UserDataObserver extends Lambda implements Function1 {
                    public UserDataObserver() {
                        super(1);
                    }

                    /**
                     * Renders the header, spark count and VIP state from one UserInfo emission.
                     * Info counts as present only for a non-guest with a non-null value. For
                     * example, a logged-in user whose info is still null gets a count of 0 and no
                     * header changes.
                     */
                    public final void userInfoFetched(UserInfo userInfo) {
                        boolean guest = UserManager.getInstance().isGuest();
                        boolean hasUserInfo = false;
                        if (!guest && userInfo != null) {
                            hasUserInfo = true;
                        }

                        // ↙ 根据响应内容判断是否显示星火值数量
                        if (hasUserInfo) {
                            kotlin.jvm.internal.Intrinsics.checkNotNull(userInfo);
                            if (userInfo.getSparkValue() != null) {
                                // A missing spark value shows as 0 instead of leaving the previous
                                // count on screen.
                                MineFragment.setSparkCountText(MineFragment.this, String.valueOf(userInfo.getSparkValue()));
                            } else {
                                MineFragment.setSparkCountText(MineFragment.this, "0");
                            }
                        } else {
                            MineFragment.setSparkCountText(MineFragment.this, "0");
                        }

                        // Guests always get the non-VIP layout and a placeholder name. The stored
                        // isVip flag is cleared first, so the avatar target is the normal header.
                        if (guest) {
                            MineFragment.setVipFlag(MineFragment.this, false);
                            MineFragment.setVipLayout(MineFragment.this, false);
                            TextView guestNameView = MineFragment.getUsernameView(MineFragment.this);
                            if (guestNameView != null) {
                                guestNameView.setText(R.string.travel);
                            }

                            // ↙ 游客图像
                            BindingImageView targetInfo;
                            if (MineFragment.isVip(MineFragment.this)) {
                                targetInfo = MineFragment.getVipAvatar(MineFragment.this);
                            } else {
                                targetInfo = MineFragment.getUserAvatar(MineFragment.this);
                            }
                            // The guest avatar is loaded with an empty URL, and the method returns
                            // here so none of the logged-in fields below are touched.
                            BindingImageView.loadBorderedImage(targetInfo, "");
                            return;
                        }

                        // ↙ 登录模式
                        if (hasUserInfo) {
                            kotlin.jvm.internal.Intrinsics.checkNotNull(userInfo);
                            // The flag must be set before the branches below, which all pick
                            // between VIP and normal views by reading it, and before the layout
                            // switch at the end, so the filled views are the visible ones.
                            MineFragment.setVipFlag(MineFragment.this, userInfo.isVipOrSVip());
                            String maskedPhone = CommonUtils.maskPhone(userInfo.getMobile());
                            String headPhotoUrl = userInfo.getHeadPhotoUrl();

                            // VIP avatars use the bordered loader; normal avatars use loadImage
                            // with its flag set to true.
                            if (MineFragment.isVip(MineFragment.this)) {
                                BindingImageView.loadBorderedImage(MineFragment.getVipAvatar(MineFragment.this), headPhotoUrl);
                            } else {
                                BindingImageView.loadImage(MineFragment.getUserAvatar(MineFragment.this), headPhotoUrl, true);
                            }

                            CharSequence nickName;
                            // A blank nickname falls back to the masked phone, so the name line
                            // and the phone line can show the same text.
                            if (StringUtils.isBlank(userInfo.getNickname())) {
                                nickName = maskedPhone;
                            } else {
                                nickName = userInfo.getNickname();
                            }
                            TextView phoneView;
                            if (MineFragment.isVip(MineFragment.this)) {
                                phoneView = MineFragment.getVipTelView(MineFragment.this);
                            } else {
                                phoneView = MineFragment.getTelView(MineFragment.this);
                            }
                            if (phoneView != null) {
                                phoneView.setText(maskedPhone);
                            }
                            TextView nameView;
                            if (MineFragment.isVip(MineFragment.this)) {
                                nameView = MineFragment.getVipUsernameView(MineFragment.this);
                            } else {
                                nameView = MineFragment.getUsernameView(MineFragment.this);
                            }
                            if (nameView != null) {
                                nameView.setText(nickName);
                            }

                            // The expiry date is written only for VIP users, formatted from the
                            // millisecond end time as yyyy-MM-dd; for other users that view keeps
                            // its old text.
                            if (MineFragment.isVip(MineFragment.this)) {
                                TextView v = MineFragment.getVipTimeView(MineFragment.this);
                                if (v != null) {
                                    v.setText(DateTimeUtils.formatMillis(userInfo.getVipEndTime(), "yyyy-MM-dd"));
                                }
                            }

                            // ↙ layout 切换
                            MineFragment.setVipLayout(MineFragment.this, MineFragment.isVip(MineFragment.this));
                        }
                    }

                    @Override
                    public Object invoke(Object o) {
                        this.userInfoFetched((UserInfo) o);
                        return Unit.INSTANCE;
                    }
                }

                Function1 observer = new UserDataObserver();
                // Same bridging as in observeSignData: the Observer lambda forwards each value to
                // the Function1.
                data.observe(viewLifecycleOwner, value -> {
                    MineFragment.dispatchUserData(observer, value);
                });
            }
        }

        // 刷星火 + 获取 User + 签到信息
        refreshAll();

        // 事件监听
        EventEmitter.instance.on("key_event_login_update", loginListener);
        // Sign-flag events feed updateSignInfo directly, which is the same path the sign-in
        // LiveData observer uses.
        EventEmitter.instance.on("key_event_update_sign_flag", signUpdateListener);
    }

    /**
     * Creates the view models and seeds signInfo from the cached JSON under
     * key_sp_daily_sign_value, so the sign-in text can render before any network result arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userViewModel = createViewModelProvider().get(UserViewModel.class);
        signViewModel = createViewModelProvider().get(SparkViewModel.class);
        extraViewModel = createViewModelProvider().get(FsOptViewModel.class);

        // 载入签到 Data
        String sp_str = PrefsStore.getDefault().getString("key_sp_daily_sign_value");
        // A blank or missing cache leaves signInfo null, which isSigned treats as not signed.
        if (StringUtils.isNotBlank(sp_str)) {
            signInfo = (SparkDailySignDto) HttpRequestUtils.fromJson(sp_str, SparkDailySignDto.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_mine_view, container, false);
    }

    /**
     * Unsubscribes before the view goes away, because the login callback reaches refreshAll and
     * observeSignData, and getViewLifecycleOwner throws when there is no view. The same listener
     * instances given to on are passed to off.
     */
    @Override
    public void onDestroyView() {
        EventEmitter.instance.off("key_event_login_update", loginListener);
        EventEmitter.instance.off("key_event_update_sign_flag", signUpdateListener);
        super.onDestroyView();
    }

    /**
     * Recolours the status bar on every change, and updateStatusBarColor itself skips while
     * hidden. When the page is shown again it reloads all data and scrolls to the top.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateStatusBarColor();

        if (!hidden) {
            refreshAll();
            androidx.core.widget.NestedScrollView nsv = scrollContainer;
            if (nsv != null) {
                nsv.scrollTo(0, 0);
            }
        }
    }

    /**
     * Each resume triggers fetchSparkPoints and re-observes sign-in data; guests skip both.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshSignData();
        observeSignData();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The network listener is active only between onStart and onStop.
        NetworkUtils.registerNetworkStatusChangedListener(networkListener);
    }

    @Override
    public void onStop() {
        super.onStop();

        NetworkUtils.unregisterNetworkStatusChangedListener(networkListener);
    }

    /**
     * Binds every view the page uses. The head, sign-in, contact and spark containers must exist,
     * because checkNotNullExpressionValue throws otherwise, while the remaining lookups may be
     * null and are skipped by bindClickListeners.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);

        // 容器滚动监听器
        androidx.core.widget.NestedScrollView nsv = view.findViewById(com.iflytek.sparkdoc.R.id.nsv_mine_container);
        scrollContainer = nsv;
        if (nsv != null) {
            nsv.setOnScrollChangeListener(new androidx.core.widget.NestedScrollView.OnScrollChangeListener() {
                // Two flags are used instead of one so that neither branch has fired before the
                // first scroll event; after any event exactly one of them is true.
                public boolean isBelowThreshold;
                public boolean isAboveThreshold;
                public final int threshold = CommonUtils.dpToPx(124.0f);

                @Override
                public void onScrollChange(androidx.core.widget.NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    kotlin.jvm.internal.Intrinsics.checkNotNullParameter(v, "v");
                    // 越过阈值时才切换一次状态栏颜色
                    if (!isAboveThreshold && scrollY >= threshold) {
                        isAboveThreshold = true;
                        isBelowThreshold = false;
                        MineFragment.applyStatusBarColor(MineFragment.this, R.color.white);
                    } else if (!isBelowThreshold && scrollY < threshold) {
                        isAboveThreshold = false;
                        isBelowThreshold = true;
                        // Restoring goes through updateStatusBarColor, so the colour returns to
                        // the VIP or normal one, and nothing happens while the page is hidden.
                        MineFragment.restoreStatusBarColor(MineFragment.this);
                    }
                }
            });
        }

        // ↙ 组件定位
        normalHeadContainer = view.findViewById(com.iflytek.sparkdoc.R.id.mine_normal_head_container);
        vipHeadContainer = view.findViewById(com.iflytek.sparkdoc.R.id.mine_vip_head_container);

        // The clickable header targets are these inner containers, not the head containers stored
        // above; both ids lead to the profile detail entry in onMineItemClick.
        View normalHeadContainerV = view.findViewById(com.iflytek.sparkdoc.R.id.cl_mine_head_container);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(normalHeadContainerV, "findViewById(...)");

        View vipHeadContainerV = view.findViewById(com.iflytek.sparkdoc.R.id.cl_mine_viphead_container);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(vipHeadContainerV, "findViewById(...)");

        bindClickListeners(normalHeadContainerV, vipHeadContainerV);

        userAvatar = view.findViewById(com.iflytek.sparkdoc.R.id.iv_mine_user_img);
        usernameView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_username);
        telView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_tel);

        vipAvatar = view.findViewById(com.iflytek.sparkdoc.R.id.iv_mine_vipuser_img);
        vipUsernameView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_vipusername);
        vipTelView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_viptel);

        // ↙ 点击 VIP 套餐
        vipNormalContainer = view.findViewById(com.iflytek.sparkdoc.R.id.il_mine_vip_normal_container);
        vipVipContainer = view.findViewById(com.iflytek.sparkdoc.R.id.il_mine_vip_vip_container);
        vipTimeView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_vip_time);
        // Both VIP panels share the same case in onMineItemClick and open the same VIP screen.
        bindClickListeners(vipVipContainer, vipNormalContainer);

        View imv_mine_buy_record = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_buy_record);
        View imv_mine_recycle = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_recycle);
        View imv_mine_advice = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_advice);
        View imv_mine_about = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_about);
        View imv_mine_complaint = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_complaint);
        View imv_mine_setting = view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_setting);

        // These casts require the views to be ItemMineTextView; a different type throws
        // ClassCastException, while a missing view passes through as null and is skipped.
        bindClickListeners(
                (ItemMineTextView) imv_mine_buy_record,
                (ItemMineTextView) imv_mine_recycle,
                (ItemMineTextView) imv_mine_advice,
                (ItemMineTextView) imv_mine_about,
                (ItemMineTextView) imv_mine_complaint,
                (ItemMineTextView) imv_mine_setting
        );

        // ↙ 每日签到: layout
        View sign_root_container = view.findViewById(com.iflytek.sparkdoc.R.id.il_mine_sign_container);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sign_root_container, "findViewById(...)");

        // ↙ 每日签到: 控件
        signGoView = sign_root_container.findViewById(com.iflytek.sparkdoc.R.id.tv_sign_go);

        // ↙ 跳转+样式文字显示
        bindClickListeners(sign_root_container);

        View tiv_contact_wechat = view.findViewById(com.iflytek.sparkdoc.R.id.tiv_contact_wechat);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tiv_contact_wechat, "findViewById(...)");
        View tiv_contact_mail = view.findViewById(com.iflytek.sparkdoc.R.id.tiv_contact_mail);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tiv_contact_mail, "findViewById(...)");
        View tiv_contact_douyin = view.findViewById(com.iflytek.sparkdoc.R.id.tiv_contact_douyin);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(tiv_contact_douyin, "findViewById(...)");

        bindClickListeners(tiv_contact_wechat, tiv_contact_mail, tiv_contact_douyin);

        // Draws the sign text from the signInfo restored in onCreate, before any fetch returns.
        refreshSignText();

        // 星火管理: Layout
        View sparkUseInfoLayout = view.findViewById(com.iflytek.sparkdoc.R.id.ll_mine_spark_use_info);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sparkUseInfoLayout, "findViewById(...)");
        View sparkBuyLayout = view.findViewById(com.iflytek.sparkdoc.R.id.ll_mine_spark_buy);
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(sparkBuyLayout, "findViewById(...)");

        // 星火管理: 计数
        sparkCountView = view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_spark_count);

        bindClickListeners(sparkUseInfoLayout, sparkBuyLayout);
    }

    /**
     * Toggles the two header and panel pairs, then recolours the status bar. The colour reads the
     * isVip field rather than this argument, so callers set the field first to keep the two in
     * agreement.
     */
    public final void switchVipLayout(boolean isVip) {
        if (isVip) {
            showViews(vipVipContainer, vipHeadContainer);
            hideViews(vipNormalContainer, normalHeadContainer);
        } else {
            showViews(vipNormalContainer, normalHeadContainer);
            hideViews(vipVipContainer, vipHeadContainer);
        }
        updateStatusBarColor();
    }

    /**
     * Forwards a LiveData value to the function; the observer argument must be non-null.
     */
    public static void dispatchSignData(Function1 observer, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "$tmp0");
        observer.invoke(value);
    }

    /**
     * Builds the fragment through the static Factory, which gives it an empty arguments Bundle.
     */
    public static MineFragment newInstance() {
        return factory.create();
    }

    public static void dispatchUserData(Function1 observer, Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(observer, "$tmp0");
        observer.invoke(value);
    }

    /**
     * Used by the scroll listener to drop back from white to the colour that depends on isVip.
     */
    public static void restoreStatusBarColor(MineFragment mineFragment) {
        mineFragment.updateStatusBarColor();
    }

    /**
     * The static accessors below let the nested observer and listener classes read and write
     * fragment state; they add no logic of their own.
     */
    public static TextView getTelView(MineFragment m) {
        return m.telView;
    }

    public static TextView getVipTelView(MineFragment m) {
        return m.vipTelView;
    }

    public static TextView getUsernameView(MineFragment m) {
        return m.usernameView;
    }

    public static TextView getVipUsernameView(MineFragment m) {
        return m.vipUsernameView;
    }

    public static TextView getVipTimeView(MineFragment m) {
        return m.vipTimeView;
    }

    public static BindingImageView getUserAvatar(MineFragment m) {
        return m.userAvatar;
    }

    public static BindingImageView getVipAvatar(MineFragment m) {
        return m.vipAvatar;
    }

    public static boolean isVip(MineFragment m) {
        return m.isVip;
    }

    public static void setVipFlag(MineFragment m, boolean vipFlag) {
        m.isVip = vipFlag;
    }

    public static void setVipLayout(MineFragment m, boolean isVip) {
        m.switchVipLayout(isVip);
    }

    public static void setSparkCountText(MineFragment m, String sparkCount) {
        m.setSparkCount(sparkCount);
    }

    public static void applyStatusBarColor(MineFragment m, int colorRes) {
        m.setStatusBarColorRes(colorRes);
    }

    /**
     * Forwards the varargs to logDebug; the network listener uses it for connect and disconnect
     * messages.
     */
    public static void logMessage(MineFragment mineFragment, Object... objArr) {
        mineFragment.logDebug(objArr);
    }

    /**
     * A network reconnect reloads user info, sign-in data and the spark request.
     */
    public static void reloadUserData(MineFragment mineFragment) {
        mineFragment.refreshAll();
    }

    public static void onSignUpdated(MineFragment mineFragment, SparkDailySignDto dailySignDto) {
        mineFragment.updateSignInfo(dailySignDto);
    }

    /**
     * Stateless builder behind the static factory field; each create call returns a new fragment.
     */
    public static final class Factory {
        public Factory() {
        }

        /**
         * Delegates to the no-arg constructor; the marker argument is ignored, and the static
         * field passes null for it.
         */
        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public MineFragment create() {
            Bundle args = new Bundle();
            MineFragment fragment = new MineFragment();
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static final Factory factory = new Factory(null);

    /**
     * Maps the tapped view's id to an action. Contact entries act immediately and return. Every
     * other known id leaves an Intent in intentWrapper, which is launched either at once or
     * through checkLoginThen. Unknown ids, or a fragment with no activity, do nothing.
     */
    public static final void onMineItemClick(final MineFragment mineFragment, View view) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mineFragment, "this$0");

        FragmentActivity activity = mineFragment.getActivity();
        if (activity == null) {
            return;
        }

        // The Intent lives in a Ref.ObjectRef so the deferred login callback reads whichever
        // Intent the switch finally chose. It defaults to MineContainerActivity, which the
        // profile, complaint, advice, setting and about cases reuse with a key_tag extra.
        Ref.ObjectRef intentWrapper = new Ref.ObjectRef();
        intentWrapper.element = new Intent(activity, MineContainerActivity.class);// Mine 容器

        // 需要先检查登录状态再跳转的入口
        boolean requiresLogin = false;
        switch (view.getId()) {
            default: {
                return;
            }
            // Only logs the app name; no screen is opened.
            case R.id.tiv_contact_douyin: {
                mineFragment.logDebug(mineFragment.getStringSafe(R.string.app_name));
                return;
            }
            case R.id.tiv_contact_mail: {
                // Copies the mail string with a second string argument to copyToClipboard, and
                // opens nothing.
                mineFragment.copyToClipboard(mineFragment.getStringSafe(R.string.str_app_mail), mineFragment.getStringSafe(R.string.user_about_email_copy));
                return;
            }
            case R.id.tiv_contact_wechat: {
                // ↙ 复制微信号
                mineFragment.copyToClipboard(mineFragment.getStringSafe(R.string.str_app_wechat), mineFragment.getStringSafe(R.string.user_about_wechat_copy));

                try {
                    Uri uri = Uri.parse("weixin://");
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
                    intentWrapper.element = intent;
                    intent.addCategory("android.intent.category.DEFAULT");
                    mineFragment.startActivity((Intent) intentWrapper.element);
                } catch (Exception p) {
                    mineFragment.postDelayed(() -> showWechatNotInstalled(mineFragment), 500L);
                }
                return;
            }
            case R.id.cl_mine_head_container:
            case R.id.cl_mine_viphead_container:
            { // ↙ 个人信息容器
                // Logged-in users also trigger fetchUserInfo before the detail screen opens;
                // guests go straight to the login check below.
                if (UserManager.getInstance().isLoggedIn()) {
                    UserViewModel userViewModel = mineFragment.userViewModel;
                    if (userViewModel != null) {
                        userViewModel.fetchUserInfo();
                    }
                }
                ((Intent) intentWrapper.element).putExtra("key_tag", "mine_detail_fragment");
                requiresLogin = true;
                break;
            }

            case R.id.il_mine_sign_container: {
                intentWrapper.element = new Intent(activity, SparkH5Activity.class);
                // Both branches open the same sign-in work page. Only an unsigned user gets
                // spark_extra set to sign, and the tracked property text differs by state.
                boolean signed = mineFragment.isSigned();
                Analytics.trackEventWithProperty("str_event_mine_spark_sign", R.string.str_event_mine_spark_sign, "1.0.0",
                        signed ? "点击任务" : "点击签到");
                if (signed) {
                    ((Intent) intentWrapper.element).putExtra("spark_type", "fragment_spark_sign_work_type_tag");
                    requiresLogin = true;
                    break;
                }
                ((Intent) intentWrapper.element).putExtra("spark_type", "fragment_spark_sign_work_type_tag");
                ((Intent) intentWrapper.element).putExtra("spark_extra", "sign");
                requiresLogin = true;
                break;
            }

            case R.id.il_mine_vip_normal_container:
            case R.id.il_mine_vip_vip_container: {
                Analytics.trackEventSimple("str_event_vip_enter_mine", R.string.str_event_vip_enter_mine, "1.0.0");
                intentWrapper.element = new Intent(mineFragment.getContext(), VipActivity.class);
                requiresLogin = true;
                break;
            }

            case R.id.imv_mine_buy_record: {
                intentWrapper.element = new Intent(activity, BuyRecordActivity.class);
                requiresLogin = true;
                break;
            }
            case R.id.imv_mine_recycle: {
                intentWrapper.element = new Intent(activity, RecycleActivity.class);
                requiresLogin = true;
                break;
            }
            // 举报 "mine_complaint_fragment"
            case R.id.imv_mine_complaint: {
                ((Intent) intentWrapper.element).putExtra("key_tag", "mine_complaint_fragment");
                requiresLogin = true;
                break;
            }
            // 意见反馈 "mine_advice_fragment"
            case R.id.imv_mine_advice: {
                ((Intent) intentWrapper.element).putExtra("key_tag", "mine_advice_fragment");
                requiresLogin = true;
                break;
            }
            // 设置 "mine_setting_fragment"
            case R.id.imv_mine_setting: {
                ((Intent) intentWrapper.element).putExtra("key_tag", "mine_setting_fragment");
                // Settings and about skip the login check, so guests can reach them directly.
                break;
            }
            // 关于 "mine_about_fragment"
            case R.id.imv_mine_about: {
                ((Intent) intentWrapper.element).putExtra("key_tag", "mine_about_fragment");
                break;
            }

            case R.id.ll_mine_spark_buy: {
                Analytics.trackEventWithProperty("str_event_spark_use_buy", R.string.str_event_spark_use_buy, "1.0.0",
                        "点击我的星火值购买");
                Intent intent = new Intent(mineFragment.requireContext(), SparkH5Activity.class);
                intentWrapper.element = intent;
                // FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing SparkH5Activity in
                // the task instead of stacking another on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                ((Intent) intentWrapper.element).putExtra("spark_type", "fragment_spark_commodity_tag");
                requiresLogin = true;
                break;
            }
            case R.id.ll_mine_spark_use_info: {
                Analytics.trackEventSimple("str_event_mine_spark_use", R.string.str_event_mine_spark_use, "1.0.0");
                Intent intent = new Intent(mineFragment.requireContext(), SparkUseInfoActivity.class);
                intentWrapper.element = intent;
                intent.putExtra("spark_type", "fragment_spark_use_info_type_tag");
                requiresLogin = true;
                break;
            }
        }

        // Login-gated entries launch only from checkLoginThen's callback; the rest start at once
        // with the shared transition animation.
        if (requiresLogin) {
            UserManager.getInstance().checkLoginThen(activity, () -> {
                MineFragment.launchIntent(activity, intentWrapper);
            });
        } else {
            ActivityTransitionUtils.startActivityWithAnimation(activity, (Intent) intentWrapper.element);
        }
    }

    public static final void showWechatNotInstalled(MineFragment mineFragment) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mineFragment, "this$0");
        mineFragment.showToast("未安装微信");
    }

    /**
     * Called from the login callback; it reads the Intent from the wrapper at call time, not when
     * the callback was created.
     */
    public static final void launchIntent(FragmentActivity activity, Ref.ObjectRef intentWrapper) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "$ac");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(intentWrapper, "$intent");

        ActivityTransitionUtils.startActivityWithAnimation(activity, (Intent) intentWrapper.element);
    }

    /**
     * Event path for sign-flag updates; a null payload is ignored by updateSignInfo.
     */
    public static final void onSignChanged(MineFragment mineFragment, SparkDailySignDto it) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mineFragment, "this$0");
        mineFragment.updateSignInfo(it);
    }

    /**
     * Only a change to logged in reloads the page; a false payload changes nothing here.
     */
    public static final void onLoginChanged(MineFragment mineFragment, boolean loggedIn) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mineFragment, "this$0");

        // ↙ 登录数据初始化
        if (loggedIn) {
            mineFragment.logDebug("user change ", "Anonymity -> login");
            mineFragment.refreshAll();
        }
    }
}
