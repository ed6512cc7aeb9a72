/*
 * Tests the PPT page opened directly from a record id and a template id, without the earlier
 * screens. outline() posts to the stub server to create an outline record and fills
 * ParamsPPTContentBinder, the outline screen's part. firstTemplate asks the server's template list
 * for one entry. Each test then opens NoteDocActivity_ and follows the record's state through
 * Ai2Hooks.pptRecords, whose entries read "recordId:state". The same hooks hold a build, fail it
 * or drop the record to steer the page's polling. Outcomes are checked through the next started
 * activity, the shown dialog, the last toast and the number of status reads.
 */
package app.ppt;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsPPTContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.PPT2OutlineResDto;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;
import com.iflytek.sparkdoc.function.spark.activities.SparkH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.bridge.JsBridge;
import stubserver.Ai2Hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PPT page (NoteDocActivity_ -> PptContentFragment) after "make the PPT": the record is built
 * while the page polls its status, then downloaded as a .pptx and opened in FilePreviewActivity;
 * a build that fails ends the polling with the save-failed prompt; without spark points the
 * purchase page opens and no PPT is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class PptContentTest {

    /** The outline screen's part: an outline record on the server and the binder it fills. */
    private static String outline(DtoUserToken token, String topic) throws Exception {
        // The topic text goes in the "require" field, the only field this request sends.
        JsonObject body = new JsonObject();
        body.addProperty("require", topic);
        JsonObject data = AiTestSupport.post("/api/spark/ppt/gen/create/outline", body, token.accessToken).getAsJsonObject("data");
        // Gson maps the reply's data onto PPT2OutlineResDto, which supplies both the outline for
        // the binder and the record id returned.
        PPT2OutlineResDto res = new Gson().fromJson(data, PPT2OutlineResDto.class);
        ExtraParams extra = new ExtraParams();
        extra.task = topic;
        // The binder gets empty arrays and the topic as its task, then the server's outline,
        // before the page reads it.
        ParamsPPTContentBinder.getInstance().bindParams(new String[0], new String[0], extra);
        ParamsPPTContentBinder.getInstance().setOutline(res.getOutlineResp());
        return res.getRecordId();
    }

    private static NoteDocActivity_ open(String recordId, String templateId) {
        // The page is opened with the record id, the template id and net_switch set to true.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoteDocActivity_.class)
                .putExtra("record_id", recordId)
                .putExtra("template_id", templateId)
                .putExtra("net_switch", true);
        // setup() runs create, start and resume, so the page starts its work before this returns.
        return Robolectric.buildActivity(NoteDocActivity_.class, intent).setup().get();
    }

    private static String firstTemplate(DtoUserToken token) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("pageNum", 1);
        // Asks for one record on the first page; get(0) throws if the server lists no templates.
        body.addProperty("pageSize", 1);
        return AiTestSupport.post("/api/spark/ppt/gen/list/templates", body, token.accessToken).getAsJsonObject("data")
                .getAsJsonArray("records").get(0).getAsJsonObject().get("templateIndexId").getAsString();
    }

    @Test
    public void thePptIsBuiltPolledToDoneDownloadedAndOpened() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139251");
        AiTestSupport.setPoints(token.uid, 5);
        String recordId = outline(token, "公司年度安全生产工作总结。回顾隐患排查和应急演练，展望明年的安全培训与考核。");
        NoteDocActivity_ activity = open(recordId, firstTemplate(token));
        // Waits on the server-side record state rather than on anything shown.
        AiTestSupport.waitFor("the PPT to be done", () -> Ai2Hooks.pptRecords(token.uid).contains(recordId + ":done"));
        PptContentFragment ppt = (PptContentFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_ai_ppt_content_tag");
        WebView page = AiTestSupport.findWebView(activity.findViewById(R.id.fl_ppt_content_web_container));
        // String.valueOf turns a not-yet-loaded null URL into "null", so contains can be called
        // before any load.
        AiTestSupport.waitFor("the preview page", () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("/ppt/gen/preview/"));

        // The preview page reports it has rendered every slide: the download button shows.
        ((JsBridge) shadowOf(page).getJavascriptInterface("JSHandler")).JSCall("pdf-progress", "{\"progress\":100}");
        // Reporting progress 100 over the bridge is what shows the download button.
        View download = activity.findViewById(R.id.csvg_ppt_content_download_view);
        AiTestSupport.waitFor("the download button", () -> download.getVisibility() == View.VISIBLE);
        AiTestSupport.tap(download);
        // A one-element array lets the lambda keep the intent. Each poll drains one started intent
        // and ignores any that is not FilePreviewActivity.
        Intent[] opened = new Intent[1];
        AiTestSupport.waitFor("the downloaded file to open", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(FilePreviewActivity.class.getName())) {
                opened[0] = next;
            }
            return opened[0] != null;
        });
        File pptx = new File(opened[0].getStringExtra("key_file_path"));
        assertTrue(pptx.getName().endsWith(".pptx"));
        byte[] head = Files.readAllBytes(pptx.toPath());
        // A .pptx is a ZIP archive, and a ZIP file starts with the bytes 'P' then 'K'.
        assertEquals('P', head[0]);
        assertEquals('K', head[1]);
    }

    @Test
    public void aBuildThatFailsEndsThePollingWithTheSaveFailedPrompt() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139252");
        AiTestSupport.setPoints(token.uid, 5);
        // Keeps the user's build in its building state so the failure can be set after polling has
        // begun.
        Ai2Hooks.holdBuilding(token.uid);
        String recordId = outline(token, "社区志愿服务总结。走访社区和座谈会，完善激励与培训。");
        open(recordId, firstTemplate(token));
        AiTestSupport.waitFor("the build to start", () -> Ai2Hooks.pptRecords(token.uid).contains(recordId + ":building"));
        // Fails the builds that are in progress for this user; the record should end as
        // build_failed.
        Ai2Hooks.failBuildingPpts(token.uid);
        AiTestSupport.waitFor("the save-failed prompt", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The prompt is recognised by a substring of its content text, with the dialog still
            // showing.
            return d != null && d.isShowing() && d.findViewById(R.id.tv_cust_tip_content) != null
                    && String.valueOf(((TextView) d.findViewById(R.id.tv_cust_tip_content)).getText()).contains("保存至");
        });
        // The polling has ended: no more status requests, though the page stays open.
        int reads = Ai2Hooks.pptStatusReads(recordId);
        // The read count stays the same across six seconds, so no status request went out in that
        // window.
        AiTestSupport.settle(6000);
        assertEquals(reads, Ai2Hooks.pptStatusReads(recordId));
        assertTrue(Ai2Hooks.pptRecords(token.uid).contains(recordId + ":build_failed"));
    }

    @Test
    public void aStatusTheServerRefusesEndsThePollingAndClosesThePage() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139254");
        AiTestSupport.setPoints(token.uid, 5);
        Ai2Hooks.holdBuilding(token.uid);
        String recordId = outline(token, "读书分享会总结。分享好书，交流心得。");
        NoteDocActivity_ activity = open(recordId, firstTemplate(token));
        AiTestSupport.waitFor("the build to start", () -> Ai2Hooks.pptRecords(token.uid).contains(recordId + ":building"));
        // Removing the record makes the server refuse the next status read.
        Ai2Hooks.dropPpt(recordId);
        // Both must hold: the activity is finishing, and the last toast is the retry hint.
        AiTestSupport.waitFor("the page to close with the retry hint", () -> activity.isFinishing()
                && "内容获取失败，请重试".equals(app.createdoc.report.HomeTestSupport.lastToast()));
    }

    @Test
    public void withoutPointsThePurchasePageOpensAndNoPptIsMade() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139253");
        // Zero points must send the user to the purchase page before any build.
        AiTestSupport.setPoints(token.uid, 0);
        String recordId = outline(token, "节能环保学习心得。节约用电和节约用水。");
        open(recordId, firstTemplate(token));
        Intent[] buy = new Intent[1];
        AiTestSupport.waitFor("the purchase page", () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().equals(SparkH5Activity.class.getName())) {
                buy[0] = next;
            }
            return buy[0] != null;
        });
        // The purchase page is opened on the commodity view named by the spark_type extra.
        assertEquals("fragment_spark_commodity_tag", buy[0].getStringExtra("spark_type"));
        // The record stays at its outline state, so no build was started.
        assertTrue(Ai2Hooks.pptRecords(token.uid).contains(recordId + ":outline"));
    }
}
