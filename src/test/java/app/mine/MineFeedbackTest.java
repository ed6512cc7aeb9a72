/*
 * Fills the advice and complaint forms hosted in MineContainerActivity and checks what reaches the
 * stub server's feedback table. Each test first shows that submit stays disabled while the form is
 * incomplete. It then completes the form, taps submit and polls the table for the record sent
 * under its own uid. Entries are filtered by uid because both tests write to the same table.
 */
package app.mine;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Feedback and complaint: submit stays off until the form is complete (the ratings and a
 * suggestion; one report type and a description), then the form reaches /api/spark/feedback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineFeedbackTest {

    /**
     * The tag extra picks whether the advice page or the complaint page is shown.
     */
    private static MineContainerActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineContainerActivity.class).putExtra("key_tag", tag);
        return Robolectric.buildActivity(MineContainerActivity.class, intent).setup().get();
    }

    /**
     * Filters under the store's monitor and returns matches in the table's iteration order; the
     * result stays empty until the submit lands.
     */
    private static List<JsonObject> feedback(long uid) {
        StubServer s = StubServer.running();
        List<JsonObject> out = new ArrayList<>();
        synchronized (s.store()) {
            for (JsonObject o : s.store().<JsonObject>table("feedback").values()) {
                if (o.get("uid").getAsLong() == uid) {
                    out.add(o);
                }
            }
        }
        return out;
    }

    @Test
    public void adviceIsSentOnceRatedAndWritten() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138311");
        MineContainerActivity activity = open("mine_advice_fragment");
        View submit = activity.findViewById(R.id.tv_mine_advice_submit);
        RadioGroup first = activity.findViewById(R.id.rg_mine_advice_1);
        RadioGroup second = activity.findViewById(R.id.rg_mine_advice_2);
        EditText content = activity.findViewById(R.id.et_mine_advice_edit_content);
        // Picks the third option of the first rating.
        first.check(first.getChildAt(2).getId());
        content.setText("希望支持更多模板");
        // One rating and the suggestion are not enough while the second rating is still unset.
        assertFalse(submit.isEnabled());
        second.check(second.getChildAt(0).getId());
        assertTrue(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_mine_advice_tel_content)).setText("13800138311");

        AiTestSupport.tap(submit);
        AiTestSupport.waitFor("the feedback on the server", () -> !feedback(token.uid).isEmpty());
        JsonObject sent = feedback(token.uid).get(0);
        // The advice page must send 6 as its source; the complaint test expects 7.
        assertEquals(6, sent.get("source").getAsInt());
        // The rating sent is the option's index plus one: the third option (index 2) gives 3, and
        // the first option of the second group (index 0) gives 1.
        assertEquals(3, sent.get("fullTextGenerateSatisfaction").getAsInt());
        assertEquals(1, sent.get("aiProcessingSatisfaction").getAsInt());
        assertEquals("希望支持更多模板", sent.get("suggestion").getAsString());
        AiTestSupport.waitFor("the result toast", () -> "提交成功".equals(MineTestSupport.toastText()));
    }

    @Test
    public void complaintSendsTheOneChosenType() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138312");
        MineContainerActivity activity = open("mine_complaint_fragment");
        View submit = activity.findViewById(R.id.tv_mine_complaint_submit);
        AiTestSupport.tap(activity.findViewById(R.id.rb_mine_complaint_discomfort));
        AiTestSupport.tap(activity.findViewById(R.id.rb_mine_complaint_abuse));
        // The second type replaced the first: its group has nothing checked any more.
        assertEquals(-1, ((RadioGroup) activity.findViewById(R.id.rg_mine_complaint_1)).getCheckedRadioButtonId());
        // A chosen type alone does not enable submit; the description is still needed.
        assertFalse(submit.isEnabled());
        ((EditText) activity.findViewById(R.id.et_mine_complaint_edit_content)).setText("评论区有辱骂内容");
        assertTrue(submit.isEnabled());

        AiTestSupport.tap(submit);
        AiTestSupport.waitFor("the complaint on the server", () -> !feedback(token.uid).isEmpty());
        JsonObject sent = feedback(token.uid).get(0);
        assertEquals(7, sent.get("source").getAsInt());
        // Only the last tapped type is sent, as a single entry.
        assertEquals(1, sent.getAsJsonArray("complaintReportTypes").size());
        assertEquals(4, sent.getAsJsonArray("complaintReportTypes").get(0).getAsInt());
        assertEquals("评论区有辱骂内容", sent.get("suggestion").getAsString());
    }
}
