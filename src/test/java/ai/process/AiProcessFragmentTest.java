/*
 * Drives the AI text-tool screen under Robolectric against the stub server reached through
 * AiTestSupport. Each test logs in, or swaps in a guest token, then opens AIProcessActivity with a
 * tool type extra, fills the origin text and taps start. The polish test waits for the result area
 * and compares it with the server's saved work contents. It then opens the edit fragment and
 * checks that the edit overwrites the newest saved entry rather than adding one. The other two
 * tests check that zero points opens the purchase dialog with nothing saved, and that a guest's
 * tap starts the login activity.
 */
package ai.process;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import app.dialog.CustomTipDialog;
import com.iflytek.sparkdoc.create.activity.AIProcessActivity;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The text tools: polish a text through the stream, the result is saved, then edited and
 * saved again; and the gates in front of the stream (points, guest).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class, shadows = com.iflytek.sparkdoc.RealSleepClock.class)
public class AiProcessFragmentTest {

    /**
     * Token of the account logged in for the current test; savedContents uses its accessToken and
     * setPoints its uid.
     */
    private DtoUserToken token;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts logged in; the guest test replaces this
        // session afterwards.
        token = AiTestSupport.login("13800138201");
    }

    /**
     * setup() takes the activity through its whole lifecycle, so views are attached and can be
     * found by id once this returns; the type chooses the tool through the "key_ai_type" extra.
     */
    private AIProcessActivity open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIProcessActivity.class).putExtra("key_ai_type", type);
        return Robolectric.buildActivity(AIProcessActivity.class, intent).setup().get();
    }

    @Test
    public void polishStreamsTheResultSavesItAndEditsTheSavedResult() throws Exception {
        // Points are set before opening, and the saved count is read first so the later size check
        // works whatever earlier tests left on the server.
        AiTestSupport.setPoints(token.uid, 5);
        int before = savedContents().size();
        AIProcessActivity activity = open("ai_type_runse");
        EditText input = activity.findViewById(R.id.et_ai_origin);
        input.setText("今天开会讨论了下季度的工作安排");
        AiTestSupport.tap(activity.findViewById(R.id.tv_ai_process_start));
        View done = activity.findViewById(R.id.ll_ai_done_container);
        // The stream ends asynchronously, so the test polls until the done container turns visible
        // instead of reading the text at once.
        AiTestSupport.waitFor("the result to be printed", () -> done.getVisibility() == View.VISIBLE);
        String result = ((TextView) activity.findViewById(R.id.tv_ai_gen)).getText().toString();
        assertFalse(result.isEmpty());
        // Saving is a separate step after the result shows, so it needs its own wait; the test
        // relies on the server listing the newest entry at index 0.
        AiTestSupport.waitFor("the result to be saved", () -> savedContents().size() == before + 1);
        assertEquals(result, savedContents().get(0));

        AiTestSupport.tap(activity.findViewById(R.id.tv_ai_edit));
        // The edit screen is a fragment added under a fixed tag, which is how the test reaches its
        // views.
        Fragment edit = activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_process_type_edit_tag");
        assertTrue(edit instanceof AIProcessEditFragment);
        EditText editor = edit.requireView().findViewById(R.id.et_ai_edit_content);
        assertEquals(result, editor.getText().toString());
        editor.setText(result + "（已修改）");
        AiTestSupport.tap(edit.requireView().findViewById(R.id.btn_more_str));
        // The server save and the tool page refresh are separate steps, so each one is waited for.
        AiTestSupport.waitFor("the edit to be saved", () -> savedContents().get(0).endsWith("（已修改）"));
        AiTestSupport.waitFor("the tool page to show it", () ->
                ((TextView) activity.findViewById(R.id.tv_ai_gen)).getText().toString().endsWith("（已修改）"));
        // For example, 3 entries before gives 4 after the first save and still 4 after the edit,
        // which shows the edit updated the entry in place.
        assertEquals("the edit replaces the saved result", before + 1, savedContents().size());
    }

    @Test
    public void withoutPointsThePurchasePromptOpensAndNothingIsGenerated() throws Exception {
        // With zero points the gate must stop the request before any stream starts.
        AiTestSupport.setPoints(token.uid, 0);
        int saved = savedContents().size();
        AIProcessActivity activity = open("ai_type_kuoxie");
        ((EditText) activity.findViewById(R.id.et_ai_origin)).setText("扩写这一句");
        AiTestSupport.tap(activity.findViewById(R.id.tv_ai_process_start));
        AiTestSupport.waitFor("the purchase prompt", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomTipDialog && d.isShowing();
        });
        assertEquals("购买", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_cust_tip_sure)).getText().toString());
        // An unchanged saved count and an empty result text confirm that nothing was generated
        // behind the dialog.
        assertEquals(saved, savedContents().size());
        assertEquals("", ((TextView) activity.findViewById(R.id.tv_ai_gen)).getText().toString());
    }

    @Test
    public void aGuestIsSentToLogin() throws Exception {
        // A token with no fields set acts as a guest session.
        com.iflytek.sparkdoc.core.network.dto.DtoUserToken guest = new com.iflytek.sparkdoc.core.network.dto.DtoUserToken();
        app.session.UserManager.getInstance().setToken(guest);
        AIProcessActivity activity = open("ai_type_xuxie");
        ((EditText) activity.findViewById(R.id.et_ai_origin)).setText("续写");
        AiTestSupport.tap(activity.findViewById(R.id.tv_ai_process_start));
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started intents instead of launching them; getNextStartedActivity
        // returns the first one not yet read.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.iflytek.sparkdoc.login.activity.OneLoginActivity", next.getComponent().getClassName());
    }

    /**
     * Reads up to fifty saved contents for the logged-in token, in server order; any failure
     * becomes an AssertionError so the waitFor lambdas can call this without a checked exception.
     */
    private List<String> savedContents() {
        try {
            List<String> out = new java.util.ArrayList<>();
            for (com.google.gson.JsonElement e : AiTestSupport.get("/api/spark/data/workContent?page=1&pageSize=50", token.accessToken).getAsJsonArray()) {
                out.add(e.getAsJsonObject().get("content").getAsString());
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
