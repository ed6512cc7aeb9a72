package vip;

import android.os.Bundle;
import android.view.View;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.CommonEventAndTag;

import app.event.EventEmitter;
import app.h5.H5BaseFragment;
import app.util.AppContext;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.PrivacyTracker;
import app.viewmodel.UserViewModel;

/**
 * 我的会员: the membership page of the app's site (its goods and prices), as the time purchase page
 * (MeetCommodityFragment) is. "KEY_VIP_RESTRICTED" (a VIP-only feature sent the user here) is passed
 * on to the page. When the page buys a goods through the bridge, the order is made here (prepay),
 * its payment is then checked on the server; a paid order refreshes the page and the account (VIP
 * state), an unpaid one is reported.
 */
public final class VipFragment extends H5BaseFragment {

    /** The page's purchase request through the "JSHandler" bridge: {"goodsId", "payType"} (0 Alipay, other WeChat Pay). */
    public static final int TAG_VIP_PAY = 3000;

    public boolean restricted;
    public PrivacyTracker payViewModel;
    public UserViewModel userViewModel;

    @Override
    public String getPageName() {
        return "VipFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, or no such key, the page opens as unrestricted.
        restricted = arguments != null && arguments.getBoolean("KEY_VIP_RESTRICTED", false);
        payViewModel = getViewModel(PrivacyTracker.class);
        userViewModel = getViewModel(UserViewModel.class);
        setStatusBarColorRes(R.color.statusbar_color6);
    }

    @Override
    public String resolveInitialUrl() {
        // "&restricted=1" is added only for a restricted entry, e.g.
        // ".../index.html?commodity=vip&restricted=1".
        return getUrlHost() + "/pages/vip-mobile/index.html?commodity=vip" + (restricted ? "&restricted=1" : "");
    }

    @Override
    public void onViewReady(View view, Bundle savedInstanceState) {
        View toolBar = getToolBar();
        if (toolBar != null) {
            toolBar.setBackgroundResource(R.color.statusbar_color6);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a JS handler the page's purchase calls never reach this fragment.
        if (jsHandler != null) {
            jsHandler.delegate = this::onPageCall;
        }
    }

    @Override
    public boolean shouldRefreshAfterPay() {
        return true;
    }

    /**
     * Bridge calls arrive off the main thread; the purchase is handled on it.
     */
    public String onPageCall(int tag, String params) {
        if (tag == TAG_VIP_PAY) {
            String goodsId = JsonUtils.getString(params, "goodsId");
            int payType = JsonUtils.getInt(params, "payType");
            // The LiveData observing in pay() must happen on the main thread.
            AppContext.runOnMainThread(() -> pay(goodsId, payType));
        }
        return null;
    }

    public final void pay(String goodsId, int payType) {
        // The posted call can run after the fragment is gone; an empty goods id makes no order.
        if (!isFragmentAlive() || StringUtils.isEmpty(goodsId)) {
            return;
        }
        sendEmptyEvent();
        // Observed with the view lifecycle, so no result arrives after the view is destroyed.
        payViewModel.requestPrePay(payType, goodsId).observe(getViewLifecycleOwner(), this::checkPayment);
    }

    private void checkPayment(String tradeNo) {
        // An empty trade number means no order was made, so there is nothing to check.
        if (StringUtils.isEmpty(tradeNo)) {
            releaseResources();
            return;
        }
        payViewModel.queryPayStatus(tradeNo).observe(getViewLifecycleOwner(), paid -> onPayResult(tradeNo, paid));
    }

    private void onPayResult(String tradeNo, Boolean paid) {
        // Released first, whatever the outcome.
        releaseResources();
        // A null result counts as unpaid.
        if (Boolean.TRUE.equals(paid)) {
            showToast("支付成功");
            userViewModel.fetchUserInfo();
            // The paid trade number goes out under the WeChat pay response key whatever payType
            // was chosen.
            EventEmitter.instance.emit(CommonEventAndTag.KEY_EVENT_WX_PAY_RESP, tradeNo);
        } else {
            showToast("支付未完成");
        }
    }
}
