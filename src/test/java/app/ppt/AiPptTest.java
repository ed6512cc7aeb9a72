/*
 * Walks the AI PPT flow across four activities. Robolectric records started intents without
 * launching them, so each activity is built by hand from the intent the previous one started. The
 * topic test types text, reads the server's outline out of the loadData script, and edits its
 * title. It then answers the page's getOutline callback, takes the first template, and checks the
 * intent to the PPT page and the title held by ParamsPPTContentBinder. The upload test sends a
 * cache file through the picker result instead of typed text and checks that the outline comes
 * from its content. pageLoaded and unescape are static, package-visible helpers.
 */
package app.ppt;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.ppt.activity.PPTActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTOutlineActivity;
import com.iflytek.sparkdoc.function.ppt.activity.PPTTemplateListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.Ai2Hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * AI PPT (PPTActivity -> AiPptFragment): the topic typed in, the outline the server makes
 * shown in the outline page (outline-ppt-mobile), the template list (PPTTemplateListActivity) and a
 * template's detail, whose "make the PPT" hands the record, the template and the edited outline on
 * to the PPT page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class AiPptTest {

    @Test
    public void aTopicItsOutlineATemplateThenThePpt() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139241");
        PPTActivity activity = Robolectric.buildActivity(PPTActivity.class).setup().get();
        AiPptFragment start = (AiPptFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_ppt_tag");
        // Waits until the start screen has filled its recommended template row before typing.
        AiTestSupport.waitFor("the recommended templates", () -> start.templateLayout1.getChildCount() > 0);
        start.etContent.setText("公司年度安全生产工作总结。回顾隐患排查和应急演练，展望明年的安全培训与考核。");
        // Send starts PPTOutlineActivity; its intent is taken from the application's shadow and
        // used to build that activity next.
        AiTestSupport.tap(start.ivSend);
        Intent toOutline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PPTOutlineActivity.class.getName(), toOutline.getComponent().getClassName());

        // The outline page loads and gets the server's outline.
        PPTOutlineActivity outlineActivity = Robolectric.buildActivity(PPTOutlineActivity.class, toOutline).setup().get();
        WebView web = AiTestSupport.findWebView(outlineActivity.findViewById(R.id.fl_ppt_outline_web_container));
        // Without this the outline page never sees its page finish, and no outline request would
        // follow.
        pageLoaded(web);
        View gen = outlineActivity.findViewById(R.id.csvg_ppt_outline_gen_view);
        // The generate view turns visible once the outline has arrived, so it serves as the wait
        // condition.
        AiTestSupport.waitFor("the outline", () -> gen.getVisibility() == View.VISIBLE);
        String loaded = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(loaded, loaded.startsWith("handler.loadData('"));
        // Removes the "handler.loadData('" prefix and the last two characters, the closing quote
        // and parenthesis, then unescapes. For example, handler.loadData('{\"title\":\"x\"}')
        // yields {"title":"x"}.
        JsonObject outline = JsonParser.parseString(unescape(loaded.substring("handler.loadData('".length(), loaded.length() - 2))).getAsJsonObject();
        assertTrue(outline.getAsJsonArray("chapters").size() > 0);

        // "Choose a template": the page hands back the outline it holds, edited by the user.
        AiTestSupport.tap(outlineActivity.findViewById(R.id.ll_ppt_outline_choose_template));
        // Tapping choose-template must ask the page for the outline it holds. The shadow keeps
        // that call's callback, and the test invokes it as the page would.
        assertEquals("handler.getOutline()", shadowOf(web).getLastEvaluatedJavascript());
        outline.addProperty("title", "安全生产年度总结");
        // The test returns the outline with a new title; this reply is what starts the template
        // list.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(outline.toString());
        Intent toTemplates = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PPTTemplateListActivity.class.getName(), toTemplates.getComponent().getClassName());

        // The template list: the first template, then its detail makes the PPT.
        PPTTemplateListActivity listActivity = Robolectric.buildActivity(PPTTemplateListActivity.class, toTemplates).setup().get();
        PPTTemplateListFragment list = (PPTTemplateListFragment) listActivity.getSupportFragmentManager()
                .findFragmentByTag("fragment_ai_ppt_template_list_tag");
        // Needs both loaded data and a bound holder at position 0, since the tap goes to that
        // holder's itemView.
        AiTestSupport.waitFor("the templates", () -> list.adapter.getItemCount() > 0
                && list.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // Kept to compare with the template_id extra on the PPT intent.
        String templateId = list.adapter.getData().get(0).getTemplateIndexId();
        AiTestSupport.tap(list.recyclerView.findViewHolderForAdapterPosition(0).itemView);
        PPTTemplateDetailFragment detail = null;
        // Scans every fragment and keeps the last PPTTemplateDetailFragment found; detail stays
        // null if none was added.
        for (Fragment f : listActivity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PPTTemplateDetailFragment) {
                detail = (PPTTemplateDetailFragment) f;
            }
        }
        assertNotNull(detail);
        // An effectively final copy so the lambda below can use it.
        PPTTemplateDetailFragment page = detail;
        // detailContainer may be null until the detail view exists, hence the null check before
        // counting children.
        AiTestSupport.waitFor("the template's pages", () -> page.detailContainer != null && page.detailContainer.getChildCount() > 0);
        assertEquals(View.VISIBLE, page.genView.getVisibility());
        AiTestSupport.tap(page.genView);
        Intent toPpt = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The PPT page is compared by class name as a string.
        assertEquals("com.iflytek.sparkdoc.function.note.activity.NoteDocActivity", toPpt.getComponent().getClassName());
        assertEquals(templateId, toPpt.getStringExtra("template_id"));
        String recordId = toPpt.getStringExtra("record_id");
        // Server records are listed as "recordId:state"; at this point the record is still at its
        // outline stage.
        assertTrue(Ai2Hooks.pptRecords(token.uid).contains(recordId + ":outline"));
        // The title set on the page's reply above must reach the PPT page through the binder.
        assertEquals("安全生产年度总结", com.iflytek.sparkdoc.core.constants.binder.ParamsPPTContentBinder.getInstance()
                .getOutline().getOutline().getTitle());
    }

    @Test
    public void anUploadedDocumentGivesTheOutline() throws Exception {
        AiTestSupport.login("13800139242");
        PPTActivity activity = Robolectric.buildActivity(PPTActivity.class).setup().get();
        AiPptFragment start = (AiPptFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_ppt_tag");
        AiTestSupport.settle(300);

        // The attachment: the format tip, the picker, then the upload of the document.
        AiTestSupport.tap(start.ivAttachment);
        android.app.Dialog tip = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        AiTestSupport.tap(tip.findViewById(R.id.tv_cust_tip_sure));
        org.robolectric.shadows.ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A UTF-8 text file in the cache directory stands in for the picked document and is
        // returned as a file Uri.
        java.io.File doc = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "培训方案.txt");
        java.nio.file.Files.write(doc.toPath(), ("新员工培训方案\n一、培训目标：熟悉制度和流程。\n二、培训内容：安全规范与业务系统。\n三、考核方式：笔试和实操。")
                .getBytes(java.nio.charset.StandardCharsets.UTF_8));
        // receiveResult delivers RESULT_OK with that Uri to the activity, which starts the upload.
        shadowOf(activity).receiveResult(pick.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(doc)));
        // A non-empty fileObjectId marks the upload as finished.
        AiTestSupport.waitFor("the upload", () -> !start.fileObjectId.isEmpty());
        // The title shown is the file name without its extension: 培训方案.txt shows as 培训方案.
        assertEquals("培训方案", ((com.iflytek.sparkdoc.common.views.CustomWeightTextView) activity.findViewById(R.id.tv_free_create_doc_file_title)).text);
        // With a file attached, send is enabled even though no topic was typed.
        assertTrue(start.ivSend.isEnabled());

        // The outline comes from the document's text.
        AiTestSupport.tap(start.ivSend);
        Intent toOutline = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PPTOutlineActivity outlineActivity = Robolectric.buildActivity(PPTOutlineActivity.class, toOutline).setup().get();
        WebView web = AiTestSupport.findWebView(outlineActivity.findViewById(R.id.fl_ppt_outline_web_container));
        pageLoaded(web);
        View gen = outlineActivity.findViewById(R.id.csvg_ppt_outline_gen_view);
        AiTestSupport.waitFor("the outline", () -> gen.getVisibility() == View.VISIBLE);
        String loaded = shadowOf(web).getLastEvaluatedJavascript();
        JsonObject outline = JsonParser.parseString(unescape(loaded.substring("handler.loadData('".length(), loaded.length() - 2))).getAsJsonObject();
        // The outline's title equals the first line of the uploaded text.
        assertEquals("新员工培训方案", outline.get("title").getAsString());
        assertTrue(outline.toString(), outline.getAsJsonArray("chapters").size() > 0);
    }

    /** The page finishes loading (Robolectric runs the client's callbacks on the next load). */
    static void pageLoaded(WebView web) {
        // Arms the client callbacks, then reloads the last loaded URL to fire them, so the page
        // must already have loaded a URL.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        web.loadUrl(shadowOf(web).getLastLoadedUrl());
    }

    /** Undoes the escaping the app applies to a script argument (app.util.StringUtils.escape). */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                switch (n) {
                    case 'n': out.append('\n'); break;
                    case 'r': out.append('\r'); break;
                    case 't': out.append('\t'); break;
                    // i += 4 skips the four hex digits just read, and the loop's i++ moves past
                    // the last of them. substring throws if fewer than four characters remain.
                    case 'u': out.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16)); i += 4; break;
                    default: out.append(n);
                }
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
