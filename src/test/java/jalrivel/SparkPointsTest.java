package jalrivel;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.spark.activities.SparkH5Activity;
import com.iflytek.sparkdoc.function.spark.activities.SparkUseInfoActivity;
import com.iflytek.sparkdoc.mine.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import app.dialog.ShareDialog;
import app.usage.SparkUseInfoAdapter;
import h5.jsbridge.H5JsBridge;
import stubserver.AccountRoutes;
import stubserver.Ai2Hooks;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Spark points: the sign-in and tasks page (SparkH5Activity -> JalriVelFragment) signs in,
 * answers today's tasks, receives an invite reward and opens the share chooser, all as its web
 * page asks through the JSHandler bridge (and answers the tasks to a user the mine tab already
 * signed in); the records page (SparkUseInfoActivity) lists what came in and went out, its 消耗
 * filter keeps what went out, and its buy button opens the spark goods.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class SparkPointsTest {

    @Test
    public void thePageSignsInReceivesAnInviteRewardAndOffersTheShareChooser() throws Exception {
        // The inviter logs in again after the invited sign-up, and its uid keys the points checks
        // below.
        DtoUserToken inviter = AiTestSupport.login("13800139111");
        String inviteCode = AiTestSupport.get("/api/user/user/invite/code", inviter.accessToken)
                .getAsJsonObject().get("inviteCode").getAsString();
        signUpInvitedBy("13800139112", inviteCode);
        inviter = AiTestSupport.login("13800139111");
        long uid = inviter.uid;

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SparkH5Activity.class)
                .putExtra("spark_type", "fragment_spark_sign_work_type_tag")
                .putExtra("spark_extra", "sign");
        SparkH5Activity activity = Robolectric.buildActivity(SparkH5Activity.class, intent).setup().get();
        JalriVelFragment page = (JalriVelFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_spark_sign_work_type_tag");
        assertNotNull(page);
        // The bridge is taken from the WebView under the name the page script uses, so calls made
        // on it stand in for calls from the page.
        H5JsBridge bridge = (H5JsBridge) shadowOf(page.pageWebView).getJavascriptInterface("JSHandler");

        // The page says it is ready: today's sign-in is made.
        bridge.JSCall(7000, "");
        // Signing in takes the inviter's balance to 10 points.
        AiTestSupport.waitFor("the sign-in points", () -> points(uid) == 10);
        // Today's tasks are fetched with it, so the page's task query is answered (one invite made).
        AiTestSupport.waitFor("the daily tasks", () -> bridge.JSCall(7013, "").contains("todayInviteCount\\\":1"));

        // The page reports the invite task done: its reward is received.
        bridge.JSCall(1214, "type=1,status=1");
        // The reward takes the balance from 10 to 60, a reward of 50 points.
        AiTestSupport.waitFor("the invite reward", () -> points(uid) == 60);

        // The page asks to share: the invite code is fetched and the WeChat chooser opens.
        bridge.JSCall(1214, "type=0,status=0,title=" + b64(RuntimeEnvironment.getApplication().getString(R.string.app_name)) + ",text=" + b64("一起来写") + ",url=pages/invite/index.html");
        // The share dialog is added to the page's child fragment manager only after the invite
        // code is fetched, so it is polled.
        AiTestSupport.waitFor("the share chooser", () -> page.getChildFragmentManager().findFragmentByTag("fragment_h5_share_tag") != null);
        Fragment chooser = page.getChildFragmentManager().findFragmentByTag("fragment_h5_share_tag");
        assertEquals(ShareDialog.class, chooser.getClass());
    }

    @Test
    public void aUserSignedOnTheMineTabGetsTodaysTasksOnThePage() throws Exception {
        AiTestSupport.login("13800139113");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        TextView signRow = mine.findViewById(R.id.tv_sign_go);
        // The row reads 签到成功 when this screen made the sign-in and 今日已签到 when it was already made;
        // either means today's sign-in is done.
        AiTestSupport.waitFor("today's sign-in", () -> signRow.getText().toString().startsWith("签到成功")
                || signRow.getText().toString().equals("今日已签到"));

        // Already signed, the sign entry opens the page without the "sign" extra.
        AiTestSupport.tap(mine.findViewById(R.id.il_mine_sign_container));
        Intent intent = shadowOf(mine).getNextStartedActivity();
        // Without "spark_extra", the page does not sign in a second time.
        assertNull(intent.getStringExtra("spark_extra"));
        SparkH5Activity activity = Robolectric.buildActivity(SparkH5Activity.class, intent).setup().get();
        JalriVelFragment page = (JalriVelFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_spark_sign_work_type_tag");
        H5JsBridge bridge = (H5JsBridge) shadowOf(page.pageWebView).getJavascriptInterface("JSHandler");
        bridge.JSCall(7000, "");
        // The task data arrives as a JSON string inside JSON, so its quote is escaped: the literal
        // matches todayInviteCount\":0. The count is 0 because this user invited nobody.
        AiTestSupport.waitFor("the daily tasks", () -> bridge.JSCall(7013, "").contains("todayInviteCount\\\":0"));
    }

    @Test
    public void theRecordsListWhatCameInAndBuyOpensTheSparkGoods() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139103");
        // One sign-in and then one point spent through the hook make exactly two records, one in
        // and one out.
        AiTestSupport.get("/api/user/points/sign", token.accessToken);
        Ai2Hooks.addPoints(token.uid, -1);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SparkUseInfoActivity.class)
                .putExtra("spark_type", "fragment_spark_use_info_type_tag");
        SparkUseInfoActivity activity = Robolectric.buildActivity(SparkUseInfoActivity.class, intent).setup().get();
        androidx.recyclerview.widget.RecyclerView list = activity.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the two records", () -> list.getAdapter() != null
                && ((SparkUseInfoAdapter) list.getAdapter()).getData().size() == 2);

        // 消耗 keeps the spent point alone.
        AiTestSupport.tap(activity.findViewById(R.id.rb_spark_use_consume));
        SparkUseInfoAdapter records = (SparkUseInfoAdapter) list.getAdapter();
        // The consume filter must leave only the -1 record.
        AiTestSupport.waitFor("the spent point alone", () -> records.getData().size() == 1 && records.getData().get(0).points == -1);

        AiTestSupport.tap(activity.findViewById(R.id.tv_use_info_buy));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SparkH5Activity.class.getName(), next.getComponent().getClassName());
        // Buy reuses SparkH5Activity, selecting the goods page by its spark_type.
        assertEquals("fragment_spark_commodity_tag", next.getStringExtra("spark_type"));
    }

    /**
     * Signs a number up through the stub server's SMS and login routes, using the code the server
     * recorded and the inviter's code.
     */
    private static void signUpInvitedBy(String mobile, String inviteCode) throws Exception {
        StubServer s = AiTestSupport.server();
        JsonObject sms = new JsonObject();
        sms.addProperty("mobile", mobile);
        AiTestSupport.post("/api/user/user/v2/sms/code", sms);
        JsonObject login = new JsonObject();
        login.addProperty("login", mobile);
        login.addProperty("code", AccountRoutes.lastSmsCode(s, mobile));
        login.addProperty("inviteCode", inviteCode);
        AiTestSupport.post("/api/user/user/login", login);
    }

    /**
     * Wraps the checked exception as an AssertionError so this can be used inside waitFor lambdas.
     */
    private static int points(long uid) {
        try {
            return AiTestSupport.points(uid);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Encodes UTF-8 bytes with standard Base64, the form the share call's title and text travel
     * in; "ab" becomes "YWI=".
     */
    private static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
