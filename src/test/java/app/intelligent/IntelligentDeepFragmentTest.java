/*
 * Drives deep agent creation. Outline params and an intent with the DEEP type start
 * IntelligentActivity, and the deep fragment is wrapped by recordScripts so every script it sends
 * is captured. Finishing the page load starts the run, and the test waits until the stream has
 * ended and a chat id is set. It then checks for a record id, an article_generation piece and a
 * normal end. The script list is cleared before the follow-up, so the later checks see only the
 * reply: the question shown through addUserInfo, then agent_message pieces ending in
 * sseEnd(false).
 */
package app.intelligent;

import android.content.Intent;
import android.widget.EditText;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Deep agent creation: a template form's deep creation opens the agent page, which creates
 * the chat once its page has loaded and streams the agent's work into it; a follow-up question
 * from the chat box streams the agent's reply into the same page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class IntelligentDeepFragmentTest {

    @Test
    public void deepCreationStreamsIntoThePageAndAnswersAFollowUpQuestion() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138701");
        AiTestSupport.setPoints(token.uid, 5);
        // What a template form binds before it opens the deep agent.
        ExtraParams params = new ExtraParams();
        params.title = "关于开展安全生产检查的通知";
        // Empty arrays with the title-only params stand for what the form binds before opening the
        // deep agent.
        ParamsIntelligentOutlineBinder.getInstance().bindParams(new String[0], new String[0], params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntelligentActivity.class)
                .putExtra("key_create_type", "DEEP").putExtra("topic", "5").putExtra("title", "通知");

        IntelligentActivity agent = Robolectric.buildActivity(IntelligentActivity.class, intent).setup().get();
        IntelligentDeepFragment fragment = (IntelligentDeepFragment) agent.getSupportFragmentManager().findFragmentByTag("fragment_intelligent_deep_tag");
        // Wrapped before the page load is finished, so the first scripts of the run are recorded.
        List<String> scripts = IntelligentFragmentTest.recordScripts(fragment);
        shadowOf(fragment.intelligentWebView).getWebViewClient().onPageFinished(fragment.intelligentWebView, "file:///android_asset/intelligent/index.html");
        // Both must hold: the end of the stream alone does not prove the chat was created.
        AiTestSupport.waitFor("the deep creation to end", () -> fragment.sseEnded && fragment.chatId != null);
        assertNotNull(fragment.recordId);
        assertTrue(scripts.stream().anyMatch(s -> s.startsWith("handler.sseContent(") && s.contains("article_generation")));
        // false here is the normal end; the stop test expects sseEnd(true) instead.
        assertTrue(scripts.contains("handler.sseEnd(false)"));

        // Clearing the list means every match below comes from the follow-up, not from the first
        // run.
        scripts.clear();
        EditText chat = agent.findViewById(R.id.et_intelligent_chat);
        chat.setText("请把检查时间改为下周一");
        AiTestSupport.tap(agent.findViewById(R.id.iv_intelligent_chat_send));
        // Checked right after the tap with no wait, so the question must be sent to the page
        // synchronously on send.
        assertTrue("the question is shown in the page", scripts.stream().anyMatch(s -> s.startsWith("handler.addUserInfo(") && s.contains("下周一")));
        // The list was cleared, so this sseEnd(false) can only be the end of the reply.
        AiTestSupport.waitFor("the reply to end", () -> scripts.contains("handler.sseEnd(false)"));
        assertTrue("the agent's reply reaches the page",
                scripts.stream().anyMatch(s -> s.startsWith("handler.sseContent(") && s.contains("agent_message")));
    }
}
