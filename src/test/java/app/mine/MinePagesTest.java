/*
 * Checks the mine area's web page screens in Robolectric: the VIP page, the buy records page, and
 * the commands pages send through H5JsBridge.JSCall as a numeric code with a string argument. Each
 * test logs in on the stub server, opens a screen in one of two ways, and reads the URL its
 * WebView was given from the Robolectric shadow. It either taps a view on MineActivity and reads
 * the started intent, or builds the activity directly. Order and account state are read back from
 * PayRoutes and AccountRoutes on the running server, and the account record is read while holding
 * the server store's lock.
 */
package app.mine;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.buy_record.activity.BuyRecordActivity;
import com.iflytek.sparkdoc.function.h5.activity.H5NewActivity;
import com.iflytek.sparkdoc.function.vip.activity.VipActivity;
import com.iflytek.sparkdoc.mine.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import app.h5.H5BaseFragment;
import app.outline.H5InfoFragment;
import app.session.UserManager;
import app.util.AppUtils;
import h5.jsbridge.H5JsBridge;
import stubserver.AccountRoutes;
import stubserver.PayRoutes;
import stubserver.StubServer;
import vip.VipFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web page screens: the VIP page (restricted flag, purchase through the bridge
 * that stays unpaid), the buy records page, and the page bridge's commands (token, renewal, uid,
 * app version, open a page, logout). The pages run no script here: the tests call the bridge as
 * the page would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MinePagesTest {

    /**
     * The restricted extra decides the URL's query: true gives commodity=vip&restricted=1, false
     * gives commodity=vip alone, as the two URL checks below show.
     */
    private static VipFragment openVip(boolean restricted) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VipActivity.class).putExtra("KEY_VIP_RESTRICTED", restricted);
        VipActivity activity = Robolectric.buildActivity(VipActivity.class, intent).setup().get();
        return (VipFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_vip_tag");
    }

    /**
     * Reads the last URL handed to the page's WebView from its shadow; no script on the page runs.
     */
    private static String loaded(H5BaseFragment page) {
        return shadowOf(page.pageWebView).getLastLoadedUrl();
    }

    @Test
    public void vipPurchaseMakesAnOrderThatStaysUnpaid() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138361");
        // The mine tab's VIP panel opens the page.
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // The VIP panel only starts VipActivity; the test checks that intent, then opens the page
        // itself with restricted set to true.
        AiTestSupport.tap(mine.findViewById(R.id.il_mine_vip_normal_container));
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());

        VipFragment page = openVip(true);
        assertEquals(UrlBSHost.URL_HOST + "/pages/vip-mobile/index.html?commodity=vip&restricted=1", loaded(page));
        // The goods list is read straight from the server with the access token, so the purchase
        // uses an id the server knows; the first entry is taken, so the list must not be empty.
        JsonArray goods = AiTestSupport.get("/api/user/goods/list?category=vip", token.accessToken).getAsJsonArray();
        String goodsId = goods.get(0).getAsJsonObject().get("id").getAsString();

        // The payload is built by string concatenation; with payType 1 the order's channel is
        // expected to be WECHATPAY_APP.
        page.jsHandler.JSCall(VipFragment.TAG_VIP_PAY, "{\"goodsId\":\"" + goodsId + "\",\"payType\":1}");
        // The order appears on the server after the call returns, so the test polls for it before
        // waiting for the payment check's toast.
        AiTestSupport.waitFor("the order on the server", () -> !PayRoutes.orders(StubServer.running(), token.uid).isEmpty());
        // 支付未完成 is the toast the test waits for after the payment check; nothing is paid in this
        // test.
        AiTestSupport.waitFor("the payment check", () -> "支付未完成".equals(MineTestSupport.toastText()));
        List<PayRoutes.Order> orders = PayRoutes.orders(StubServer.running(), token.uid);
        // Exactly one order: the single bridge call must not have made a second.
        assertEquals(1, orders.size());
        // Status 0 is the state the server keeps for this unpaid order.
        assertEquals(0, orders.get(0).status);
        assertEquals("WECHATPAY_APP", orders.get(0).payChannel);
        // The store is shared with the server's thread, so the record is read under its lock.
        synchronized (StubServer.running().store()) {
            // Account level stays 1 and the local session is not VIP: an unpaid order grants
            // nothing.
            assertEquals(1, AccountRoutes.user(StubServer.running().store(), token.uid).accountLevel);
        }
        assertFalse(UserManager.getInstance().isVip());
    }

    @Test
    public void buyRecordsPageOpensFromTheMineTab() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138362");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        AiTestSupport.tap(mine.findViewById(R.id.imv_mine_buy_record));
        Intent next = shadowOf(mine).getNextStartedActivity();
        assertEquals(BuyRecordActivity.class.getName(), next.getComponent().getClassName());
        // Built from the started intent, so the records page gets exactly the extras the tab sent.
        BuyRecordActivity records = Robolectric.buildActivity(BuyRecordActivity.class, next).setup().get();
        H5BaseFragment page = (H5BaseFragment) records.getSupportFragmentManager().findFragmentByTag("fragment_buy_record_tag");
        // The buy records page loads its path under URL_HOST with no query.
        assertEquals(UrlBSHost.URL_HOST + "/pages/buy-record-mobile/index.html", loaded(page));
        // The page asks the app for the token to read the records.
        assertEquals(token.accessToken, page.jsHandler.JSCall(1000, ""));
    }

    @Test
    public void bridgeCommands() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138363");
        VipFragment page = openVip(false);
        // Without restricted, the URL carries commodity=vip alone.
        assertEquals(UrlBSHost.URL_HOST + "/pages/vip-mobile/index.html?commodity=vip", loaded(page));
        H5JsBridge bridge = page.jsHandler;
        // Commands 1000, 1210 and 1200 return the access token, the uid as a decimal string, and
        // the installed version name.
        assertEquals(token.accessToken, bridge.JSCall(1000, ""));
        assertEquals(String.valueOf(token.uid), bridge.JSCall(1210, ""));
        assertEquals(AppUtils.getCurrentAppInfo().versionName, bridge.JSCall(1200, ""));

        // Renewal: a new access token from the server, which the app keeps.
        String renewed = bridge.JSCall(1001, "");
        // Command 1001 returns a new token that must differ from the login token and match what
        // UserManager now holds.
        assertNotNull(renewed);
        assertNotEquals(token.accessToken, renewed);
        assertEquals(renewed, UserManager.getInstance().getAccessToken());

        // Open a page of the site (relative address) in the web page screen.
        bridge.JSCall(7024, "url=pages/activity-mobile/index.html,isRelative=true");
        // Command 7024 takes comma-separated key=value pairs, not JSON; with isRelative=true the
        // path is joined to URL_HOST by a slash, so pages/activity-mobile/index.html becomes
        // URL_HOST + /pages/activity-mobile/index.html.
        Intent open = shadowOf(page.requireActivity()).getNextStartedActivity();
        assertEquals(H5NewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(UrlBSHost.URL_HOST + "/pages/activity-mobile/index.html", open.getStringExtra("url"));
        // Building H5NewActivity from that intent shows which fragment it hosts: an H5InfoFragment
        // that loads the same absolute URL.
        H5NewActivity h5 = Robolectric.buildActivity(H5NewActivity.class, open).setup().get();
        Fragment shown = h5.getSupportFragmentManager().findFragmentByTag("fragment_h5_new_tag");
        assertTrue(shown instanceof H5InfoFragment);
        WebView web = ((H5InfoFragment) shown).webView;
        assertEquals(UrlBSHost.URL_HOST + "/pages/activity-mobile/index.html", shadowOf(web).getLastLoadedUrl());

        // The page logs the user out.
        bridge.JSCall(1002, "");
        // Logout finishes after the call returns; settle(200) lets it complete before the guest
        // check.
        AiTestSupport.settle(200);
        assertTrue(UserManager.getInstance().isGuest());
        Intent main = shadowOf(page.requireActivity()).getNextStartedActivity();
        // The main activity is compared by its class name string, so the class is not imported.
        assertEquals("com.iflytek.sparkdoc.main.activity.MainNewActivity", main.getComponent().getClassName());
    }
}
