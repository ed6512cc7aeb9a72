/*
 * Checks that entries in the info-source index open the right preview. A user is signed in with
 * points, free-creation params are bound, and the agent activity is built. The test finishes the
 * page load by hand, waits for the stream to end, signals the end message, and then feeds source
 * JSON through the JSHandler bridge. openSource shows the index dialog, lays out its list at a
 * fixed size so rows exist, and taps one row. A source with no referenceUrl must open the text
 * preview showing its content, while one with a referenceUrl must open the web preview loading
 * that address.
 */
package app.intelligent;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewActivity;
import com.iflytek.sparkdoc.function.content_gen.activity.InfoIndexPreviewH5Activity;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.bridge.JsBridge;
import app.outline.H5InfoFragment;
import ui.dialog.IntelligentInfoIndexDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Info-source preview: the agent page's "sources found" opens the info index; a source
 * without a web address opens its text in the text preview, one with an address opens the web
 * preview on that address.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class InfoIndexPreviewTest {

    /**
     * Spliced straight into the sources JSON below, so it must contain no quote or backslash; it
     * is also the text the preview must show.
     */
    private static final String TEXT = "春季是安全生产的关键时期，各单位要落实主体责任。";

    @Test
    public void aSourceOpensAsTextOrAsItsWebPage() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138801");
        // Sets the user's points on the stub server before the agent page starts its run.
        AiTestSupport.setPoints(token.uid, 5);
        Application app = RuntimeEnvironment.getApplication();
        ExtraParams params = new ExtraParams();
        params.creationType = 1;
        params.task = "写一篇春季安全生产的短评";
        // Bound before the activity is built, the way the form would hand over the task, so the
        // agent page finds it when it starts.
        ParamsContentBinder.getInstance().bindParams(new String[0], new String[0], params);
        Intent intent = new Intent(app, IntelligentActivity.class).putExtra("key_create_type", "FREE");
        IntelligentActivity agent = Robolectric.buildActivity(IntelligentActivity.class, intent).setup().get();
        IntelligentFragment fragment = (IntelligentFragment) agent.getSupportFragmentManager().findFragmentByTag("fragment_intelligent_tag");
        // The shadow WebView never finishes loading on its own; calling onPageFinished with
        // INDEX_URL lets the fragment start streaming.
        shadowOf(fragment.webView).getWebViewClient().onPageFinished(fragment.webView, fragment.INDEX_URL);
        AiTestSupport.waitFor("the end of the stream", () -> fragment.sseFinished);
        JsBridge page = (JsBridge) shadowOf(fragment.webView).getJavascriptInterface("JSHandler");
        // Sends the page's end-of-message signal before the sources are fed in.
        page.JSCall("iflydocs-intelligent-end-message", "{\"fallback\":false}");
        // The referenceUrl points at the stub server, so the web preview gets a real address to
        // load.
        String webAddress = AiTestSupport.server().baseUrl() + "/source.html";
        // The first source has no referenceUrl and the second has one; positions 0 and 1 below
        // pick them.
        String sources = "[{\"title\":\"安全生产要点\",\"content\":\"" + TEXT + "\"},"
                + "{\"title\":\"检查通知\",\"content\":\"摘要\",\"referenceUrl\":\"" + webAddress + "\"}]";

        openSource(page, sources, 0);
        // The started intent is read from the application's shadow rather than from an activity's.
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoIndexPreviewActivity.class.getName(), text.getComponent().getClassName());
        // Robolectric does not launch the started activity, so the test builds it from the intent
        // to check what it shows.
        InfoIndexPreviewActivity preview = Robolectric.buildActivity(InfoIndexPreviewActivity.class, text).setup().get();
        TextView content = preview.findViewById(R.id.tv_content);
        // contentEquals compares with any CharSequence the TextView holds, styled or not.
        AiTestSupport.waitFor("the source text", () -> TEXT.contentEquals(content.getText()));

        openSource(page, sources, 1);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(InfoIndexPreviewH5Activity.class.getName(), web.getComponent().getClassName());
        assertEquals(webAddress, web.getStringExtra("url"));
        InfoIndexPreviewH5Activity h5 = Robolectric.buildActivity(InfoIndexPreviewH5Activity.class, web).setup().get();
        // Lets the fragment attach and load its page before it is looked up by tag.
        AiTestSupport.settle(300);
        H5InfoFragment h5Fragment = (H5InfoFragment) h5.getSupportFragmentManager().findFragmentByTag("fragment_info_index_h5_tag");
        assertEquals(webAddress, shadowOf(h5Fragment.webView).getLastLoadedUrl());
    }

    /** The page's "sources found" link, then a tap on one source in the index. */
    private static void openSource(JsBridge page, String sources, int position) throws Exception {
        // Each call reopens the index dialog with the full source list; position picks the row to
        // tap.
        page.JSCall("iflydocs-intelligent-search", sources);
        AiTestSupport.settle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof IntelligentInfoIndexDialog && dialog.isShowing());
        RecyclerView list = dialog.findViewById(R.id.rv_intelligent_info_index);
        // Views in the dialog get no layout pass here, so the list is measured and laid out at
        // 1080 by 2000 to bind its rows; without it, getChildAt returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // Taps the row view at the given position, which must start one of the two preview
        // screens.
        AiTestSupport.tap(list.getChildAt(position));
        AiTestSupport.settle(200);
    }
}
