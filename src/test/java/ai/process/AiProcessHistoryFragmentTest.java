/*
 * Seeds the stub server with saved tool results for a fresh login, then drives the tool history
 * screen through the same UI a user touches and checks the outcome on the server. The setup posts
 * three results of one createType and one of another. The test opens the history page for one
 * tool, opens a row's sheet and closes it, then checks and deletes two rows through the delete
 * page and its confirm dialog. The server is read back through contents so that deletion is judged
 * by stored data, not only by the list.
 */
package ai.process;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.create.activity.AIProcessHistoryActivity;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Tool history: the saved results of one tool page in, one opens in its sheet, and several
 * are checked and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class AiProcessHistoryFragmentTest {

    /**
     * Set in setUp and reused by contents, so every server read is made as the same user who owns
     * the seeded results.
     */
    private DtoUserToken token;

    @Before
    public void setUp() throws Exception {
        token = AiTestSupport.login("13800138391");
        // Three results share createType 6; the page under test is expected to list exactly these
        // three.
        for (int i = 1; i <= 3; i++) {
            JsonObject body = new JsonObject();
            body.addProperty("originalContent", "原文" + i);
            body.addProperty("content", "润色结果" + i);
            body.addProperty("createType", 6);
            AiTestSupport.post("/api/spark/data/workContent", body, token.accessToken);
        }
        // A result of another createType that the history page must neither list nor delete, as
        // the final assertions check.
        JsonObject other = new JsonObject();
        other.addProperty("originalContent", "别的工具");
        other.addProperty("content", "扩写结果");
        other.addProperty("createType", 7);
        AiTestSupport.post("/api/spark/data/workContent", other, token.accessToken);
    }

    @Test
    public void listsOpensAndDeletesSeveral() throws Exception {
        // The key_ai_type extra chooses which tool's history the activity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AIProcessHistoryActivity.class).putExtra("key_ai_type", "ai_type_runse");
        AIProcessHistoryActivity activity = Robolectric.buildActivity(AIProcessHistoryActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        // The list loads asynchronously, so the test polls until the adapter holds the three
        // seeded rows.
        AiTestSupport.waitFor("the history page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        AiProcessHistoryFragment history = (AiProcessHistoryFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_process_type_history_tag");
        // 14 sp converts to pixels as 14 times scaledDensity; the delta absorbs float rounding.
        assertEquals(14 * activity.getResources().getDisplayMetrics().scaledDensity, history.emptyView.promptView.getTextSize(), 0.01f);
        assertEquals(activity.getString(R.string.str_ai1_history_empty), history.emptyView.promptView.getText().toString());
        // RecyclerView creates child views only after measure and layout, and getChildAt needs
        // them for the taps below.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);

        // Tapping a row is expected to show the AiHistoryDialog in the history fragment's child
        // fragment manager, not the activity's manager.
        AiTestSupport.tap(list.getChildAt(0));
        Fragment sheet = activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_process_type_history_tag")
                .getChildFragmentManager().findFragmentByTag("fragment_ai_process_type_history_dialog_tag");
        assertTrue(sheet instanceof AiHistoryDialog);
        ((AiHistoryDialog) sheet).dismiss();
        // Lets the dismissal finish before the next tap.
        AiTestSupport.settle(300);

        AiTestSupport.tap(activity.findViewById(R.id.btn_more_str));
        Fragment delete = activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_process_type_history_delete_tag");
        assertTrue(delete instanceof AiHistoryDeleteFragment);
        RecyclerView rows = delete.requireView().findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the rows to check", () -> rows.getAdapter().getItemCount() == 3);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 2000);
        // The first two rows are checked; the third row stays, so one result of createType 6
        // should remain.
        AiTestSupport.tap(rows.getChildAt(0).findViewById(R.id.cb_history_check));
        AiTestSupport.tap(rows.getChildAt(1).findViewById(R.id.cb_history_check));
        AiTestSupport.tap(delete.requireView().findViewById(R.id.tv_history_delete));
        // Delete asks for confirmation in a dialog; the latest dialog shown is that prompt, and
        // its sure button carries out the deletion.
        AiTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cust_tip_sure));

        // Polls the server until only one createType 6 result is left, since the deletion request
        // runs asynchronously.
        AiTestSupport.waitFor("the two to be gone", () -> contents(6).size() == 1);
        assertEquals("the other tool's result stays", 1, contents(7).size());
        // The history page must also refresh itself to the single remaining row.
        AiTestSupport.waitFor("the history page to show one", () -> list.getAdapter().getItemCount() == 1);
    }

    /**
     * Lists the content strings the server holds for one createType, reading at most the first
     * page of 50. Checked exceptions become AssertionError, so the method can be called from the
     * waitFor lambdas above.
     */
    private List<String> contents(int createType) {
        try {
            List<String> out = new ArrayList<>();
            for (JsonElement e : AiTestSupport.get("/api/spark/data/workContent?page=1&pageSize=50&createType=" + createType, token.accessToken).getAsJsonArray()) {
                out.add(e.getAsJsonObject().get("content").getAsString());
            }
            return out;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
