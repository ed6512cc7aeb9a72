/*
 * Checks the create tab by hosting CreateFragment in a bare activity and driving it against the
 * stub server, whose in-memory store the test edits directly. The first test seeds points and a
 * popup notice, then waits for the user info, the PPT usage and the notice dialog. It taps close,
 * waits for the store to record the dismissal, then taps each tile and reads the intent the tile
 * started. The second test marks every existing notice dismissed and checks that a new popup
 * notice still appears. Each read or write of the store here holds the store's lock.
 */
package ai.process;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;


import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.create.activity.AIProcessActivity;
import com.iflytek.sparkdoc.create.activity.DeepCreateActivity;
import com.iflytek.sparkdoc.create.activity.FreeCreateActivity;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ManuscriptActivity;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Map;

import app.dialog.CustomPicDialog;
import app.session.UserManager;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The create tab: it loads the account's points and the PPT usage, shows the server's
 * notice popup (closing it is reported, so it stays closed), and each tile opens its job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class CreateFragmentTest {

    /** Stands in for the main screen (a BaseImplActivity too), which holds the create tab as one of its pages. */
    public static class Host extends BaseImplActivity {
        /**
         * Gives the fragment the container id it needs and adds it with commitNow, so the fragment
         * exists as soon as setup() returns and can be fetched by the "create" tag.
         */
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(R.id.fl_intelligent_container);
            setContentView(root);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_intelligent_container, new CreateFragment.Factory().newInstance(), "create").commitNow();
        }
    }

    @Test
    public void showsPointsUsageAndTheNoticePopupAndEachTileOpensItsJob() throws Exception {
        // Each test logs in with its own number, so server state from one test does not feed into
        // another.
        DtoUserToken token = AiTestSupport.login("13800138901");
        AiTestSupport.setPoints(token.uid, 7);
        addPopupNotice("notice-popup-ai1", "新的写作模板上线了");
        Application app = RuntimeEnvironment.getApplication();

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        CreateFragment tab = (CreateFragment) host.getSupportFragmentManager().findFragmentByTag("create");
        // The wait ends only when the account info from UserManager reports the 7 points set
        // above.
        AiTestSupport.waitFor("the points", () -> Integer.valueOf(7).equals(UserManager.getInstance().loadUserInfo(null).getSparkValue()));
        // Reads the fragment's view model field directly; null means the usage request has not
        // answered yet.
        AiTestSupport.waitFor("the PPT usage", () -> tab.sparkViewModel.pptUsage.getValue() != null);
        AiTestSupport.waitFor("the notice popup", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomPicDialog && d.isShowing();
        });
        Dialog popup = ShadowDialog.getLatestDialog();
        AiTestSupport.tap(popup.findViewById(R.id.iv_custom_pic_close));
        // Closing is recorded on the server under the key uid:id in the "noticeDismissed" table,
        // and the test waits for that key.
        AiTestSupport.waitFor("the close to be reported", () -> dismissed(token.uid, "notice-popup-ai1"));

        // Each open() call consumes exactly one started intent, so the tool tile's type extra is
        // captured in lastAiType right after its tap.
        assertEquals(AIProcessActivity.class.getName(), open(host, R.id.crtv_tool_runse).getComponent().getClassName());
        assertEquals("ai_type_runse", lastAiType);
        assertEquals(DeepCreateActivity.class.getName(), open(host, R.id.cmiv_deep_create).getComponent().getClassName());
        assertEquals(FreeCreateActivity.class.getName(), open(host, R.id.cmiv_free_create).getComponent().getClassName());
        assertEquals(PPTActivity.class.getName(), open(host, R.id.ceihv_create_ai_ppt).getComponent().getClassName());
        assertEquals(ManuscriptActivity.class.getName(), open(host, R.id.ceihv_create_by_manuscript).getComponent().getClassName());
        assertEquals(MeetActivity.class.getName(), open(host, R.id.ceihv_create_ai_meet).getComponent().getClassName());
    }

    @Test
    public void withEveryBannerClosedTheNoticePopupStillShows() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138902");
        StubServer s = AiTestSupport.server();
        // Marks every notice already in the store as dismissed for this user, including notices
        // seeded by other tests.
        synchronized (s.store()) {
            for (String id : s.store().<Object>table("notices").keySet()) {
                s.store().<Boolean>table("noticeDismissed").put(token.uid + ":" + id, Boolean.TRUE);
            }
        }
        // The notice answer then carries the popup and an empty banner list.
        addPopupNotice("notice-popup-ai2", "会议纪要模板上线了");
        // The try/finally removes the added notice even if the wait times out, so later tests on
        // the same server do not get it as a popup.
        try {
            Robolectric.buildActivity(Host.class).setup();
            AiTestSupport.waitFor("the notice popup", () -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof CustomPicDialog && d.isShowing();
            });
        } finally {
            synchronized (s.store()) {
                s.store().table("notices").remove("notice-popup-ai2");
            }
        }
    }

    /**
     * Type extra of the last intent read by open(); null when the started screen carries no such
     * extra.
     */
    private String lastAiType;

    /**
     * Taps a tile and pulls the intent it started; next is used without a null check, so a tile
     * that starts nothing fails with a NullPointerException.
     */
    private Intent open(Host host, int tile) {
        AiTestSupport.tap(host.findViewById(tile));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        lastAiType = next.getStringExtra("key_ai_type");
        return next;
    }

    /** A notice the server shows as a popup (the server keeps its notices in its store). */
    private static void addPopupNotice(String id, String text) throws Exception {
        // The notice class is nested and reached by name, so it is built through its no-argument
        // constructor with access forced, and its fields are then set by reflection.
        StubServer s = AiTestSupport.server();
        Class<?> type = Class.forName("stubserver.AccountRoutes$Notice");
        Constructor<?> c = type.getDeclaredConstructor();
        c.setAccessible(true);
        Object n = c.newInstance();
        set(n, "id", id);
        set(n, "text", text);
        set(n, "popup", true);
        // The table is keyed by id, so adding a notice with an id that already exists replaces the
        // old one.
        synchronized (s.store()) {
            s.store().<Object>table("notices").put(id, n);
        }
    }

    /**
     * Checks for the dismissal key under the lock; errors become AssertionError so the method can
     * be used inside waitFor lambdas.
     */
    private static boolean dismissed(long uid, String id) {
        try {
            StubServer s = AiTestSupport.server();
            synchronized (s.store()) {
                Map<String, Boolean> table = s.store().table("noticeDismissed");
                return table.containsKey(uid + ":" + id);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Looks only at fields declared on the object's own class; a field inherited from a superclass
     * would throw NoSuchFieldException.
     */
    private static void set(Object o, String field, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(o, value);
    }
}
