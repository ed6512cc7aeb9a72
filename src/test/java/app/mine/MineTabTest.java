/*
 * Tests the mine tab, MineActivity, against account data written on the stub server before the tab
 * opens. The tests set nickname, points or VIP fields on the server's user record under its store
 * lock, build the activity, and wait for the header views to show those values, since the tab
 * loads them after opening. Taps on entries are checked through the next started intent, and the
 * contact row through the system clipboard. A guest, reached by logging in then out, is sent to
 * the login screen by the advice entry.
 */
package app.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.mine.activity.MineActivity;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.session.UserManager;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab: the header shows the account (or its VIP variant), the points count and the
 * sign-in state come from the server, entries open their pages (behind the login where the code
 * asks) and the contact rows copy.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineTabTest {

    private MineActivity open() {
        return Robolectric.buildActivity(MineActivity.class).setup().get();
    }

    /**
     * Reads the points under the store lock; polled on each wait check, so a reward the server
     * adds later is seen.
     */
    private static int serverPoints(long uid) {
        StubServer s = StubServer.running();
        synchronized (s.store()) {
            return AccountRoutes.user(s.store(), uid).sparkPoints;
        }
    }

    /**
     * Returns the text of the view with the given id, which must be a TextView for the cast to
     * pass.
     */
    private static String text(MineActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void headerPointsSignAndEntries() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138301");
        StubServer s = AiTestSupport.server();
        // Written before the activity is built, so the tab's first account request already returns
        // them.
        synchronized (s.store()) {
            AccountRoutes.user(s.store(), token.uid).nickname = "小明";
            AccountRoutes.user(s.store(), token.uid).sparkPoints = 42;
        }
        ActivityController<MineActivity> screen = Robolectric.buildActivity(MineActivity.class).setup();
        MineActivity activity = screen.get();
        // Waited for, not asserted, because the header fills in only after the server answers.
        AiTestSupport.waitFor("the account in the header", () -> "小明".equals(text(activity, R.id.tv_mine_username)));
        assertEquals("138****8301", text(activity, R.id.tv_mine_tel));
        // A non-VIP account shows the normal header and hides the VIP one.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mine_normal_head_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.mine_vip_head_container).getVisibility());
        // Opening the tab signs in for the day (GET /api/user/points/sign, asked again on resume): the
        // reward is counted and the sign row shows the server's message.
        AiTestSupport.waitFor("the sign-in result", () -> text(activity, R.id.tv_sign_go).startsWith("签到成功")
                || text(activity, R.id.tv_sign_go).equals("今日已签到"));
        // The count asked on opening may have been answered before the reward: back on the tab, it is asked again.
        screen.pause().resume();
        // After resume the shown count must equal the server's value, reward included.
        AiTestSupport.waitFor("the points count", () -> String.valueOf(serverPoints(token.uid)).equals(text(activity, R.id.tv_mine_spark_count)));
        // More than the 42 set above shows the sign-in reward was added.
        assertTrue(serverPoints(token.uid) > 42);

        // Settings opens the container page with its tag.
        AiTestSupport.tap(activity.findViewById(R.id.imv_mine_setting));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MineContainerActivity.class.getName(), next.getComponent().getClassName());
        // The key_tag extra tells the container which fragment to show.
        assertEquals("mine_setting_fragment", next.getStringExtra("key_tag"));

        // The WeChat row copies the id before it tries to open WeChat.
        AiTestSupport.tap(activity.findViewById(R.id.tiv_contact_wechat));
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be the str_app_wechat resource, read from the first item of the
        // primary clip.
        assertEquals(activity.getString(R.string.str_app_wechat), clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void vipHeaderShowsTheEndDate() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138302");
        StubServer s = AiTestSupport.server();
        // Thirty days ahead: 30 × 24 × 3,600,000 = 2,592,000,000 ms, worked out in long arithmetic
        // since it exceeds the int range.
        long end = System.currentTimeMillis() + 30L * 24 * 3600_000L;
        synchronized (s.store()) {
            AccountRoutes.User u = AccountRoutes.user(s.store(), token.uid);
            // Level 2, with a start at now and an end in the future, is the account state the test
            // expects to show the VIP header.
            u.accountLevel = 2;
            u.vipStartTime = System.currentTimeMillis();
            u.vipEndTime = end;
        }
        MineActivity activity = open();
        AiTestSupport.waitFor("the VIP header", () -> activity.findViewById(R.id.mine_vip_head_container).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.mine_normal_head_container).getVisibility());
        // The expected date is the end time formatted as yyyy-MM-dd in the default time zone and
        // locale.
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(end)), text(activity, R.id.tv_vip_time));
        assertEquals("138****8302", text(activity, R.id.tv_mine_viptel));
    }

    @Test
    public void aGuestIsSentToLoginBeforeAdvice() throws Exception {
        AiTestSupport.login("13800138303");
        UserManager.getInstance().logout();
        MineActivity activity = open();
        // settle lets the tab finish loading before the tap.
        AiTestSupport.settle(300);
        AiTestSupport.tap(activity.findViewById(R.id.imv_mine_advice));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // Only the class name's suffix is matched; it also serves as the failure message.
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().endsWith("OneLoginActivity"));
        // A guest's header shows the travel string where a nickname would be.
        assertEquals(activity.getString(R.string.travel), text(activity, R.id.tv_mine_username));
    }
}
