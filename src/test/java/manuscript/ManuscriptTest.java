/*
 * Logs a test account into the stub server, builds ManuscriptActivity and finds its form fragment
 * by tag. It then fills a title and a reference and checks whether the generate button is enabled.
 * The first test imports a text file through a faked ACTION_GET_CONTENT result, opens the preview,
 * then generates and checks both the started intent and the ParamsContentBinder singleton. The
 * second test swaps in an empty token and expects the login screen instead of a document.
 * Asynchronous steps are awaited with AiTestSupport.waitFor and settle, not assumed done.
 */
package manuscript;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ImportDocPreviewActivity;
import com.iflytek.sparkdoc.function.by_manuscript.activity.ManuscriptActivity;
import com.iflytek.sparkdoc.function.by_manuscript.views.EditViewContentAndImportView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import android.widget.TextView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Writing from a manuscript (ManuscriptActivity -> ManuscriptFragment): a title and an
 * imported structure reference (the document's text, previewed in ImportDocPreviewActivity) make
 * the generate button work; generating creates the document and opens the article page for it
 * (create_type manuscript, topic 10) with the reference handed over.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class ManuscriptTest {

    @Test
    public void aTitleAndAnImportedStructureCreateTheDocumentAndOpenTheArticle() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139231");
        ManuscriptActivity activity = Robolectric.buildActivity(ManuscriptActivity.class).setup().get();
        ManuscriptFragment form = (ManuscriptFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_manuscript_tag");
        // Gives the form's startup work time to run, so the disabled state checked next is its
        // settled state with no title or reference.
        AiTestSupport.settle(300);
        assertFalse(form.generateButton.isEnabled());

        form.titleView.contentEdit.setText("节约用电倡议书");
        EditViewContentAndImportView2 structure = form.structReferView;
        // The control icon opens the structure panel; the file option then starts a content
        // picker.
        AiTestSupport.tap(structure.findViewById(R.id.iv_manuscript_refer_control));
        AiTestSupport.tap(structure.findViewById(R.id.crvg_refer_file));
        // Robolectric records the picker launch instead of running it, so the test takes the
        // pending request and answers it itself at 268.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The file sits in the app's cache directory and is passed as a file Uri; its name without
        // ".txt" is what the title view must show at 271.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "范文.txt");
        String text = "各位同事：\n为了节约能源，请大家随手关灯。\n让我们从身边小事做起。";
        Files.write(doc.toPath(), text.getBytes(StandardCharsets.UTF_8));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        // The import finishes asynchronously, so the test waits until fileInfo.content is filled
        // before reading the text.
        AiTestSupport.waitFor("the imported reference", () -> structure.fileInfo != null && structure.fileInfo.content != null);
        assertTrue(structure.getContentStr().contains("随手关灯"));
        assertEquals("范文", ((TextView) structure.findViewById(R.id.eciv_import_file_title)).getText().toString());
        assertTrue(form.generateButton.isEnabled());

        // The imported text is previewed page by page.
        AiTestSupport.tap(structure.findViewById(R.id.cl_manuscript_refer_file));
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImportDocPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Building the preview from the same intent gives it the same extras the app passed.
        ImportDocPreviewActivity previewActivity = Robolectric.buildActivity(ImportDocPreviewActivity.class, preview).setup().get();
        AiTestSupport.waitFor("the previewed text", () -> previewActivity.tvContent.getText().toString().contains("身边小事"));

        AiTestSupport.tap(form.generateButton);
        // A one-slot array lets the lambda keep the intent it finds, since a lambda may only
        // capture effectively final locals.
        Intent[] article = new Intent[1];
        AiTestSupport.waitFor("the article page", () -> {
            // Each poll takes the next started activity off the queue, so starts of other
            // activities are skipped until one ends in ShowContentActivity.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getClassName().endsWith("ShowContentActivity")) {
                article[0] = next;
            }
            return article[0] != null;
        });
        assertEquals("manuscript", article[0].getStringExtra("create_type"));
        assertEquals("10", article[0].getStringExtra("topic"));
        assertNotNull(article[0].getStringExtra("fid"));
        // The imported reference reaches the article page through the ParamsContentBinder
        // singleton, not the intent's extras.
        assertTrue(ParamsContentBinder.getInstance().getExtraParams().structureArticle.contains("随手关灯"));
        assertEquals("节约用电倡议书", ParamsContentBinder.getInstance().getExtraParams().title);
    }

    @Test
    public void aGuestIsSentToLoginAndNoDocumentIsMade() throws Exception {
        AiTestSupport.login("13800139232");
        // An empty DtoUserToken replaces the login made just before, so the form runs without a
        // valid token.
        app.session.UserManager.getInstance().setToken(new DtoUserToken());
        ManuscriptActivity activity = Robolectric.buildActivity(ManuscriptActivity.class).setup().get();
        ManuscriptFragment form = (ManuscriptFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_manuscript_tag");
        AiTestSupport.settle(300);
        form.titleView.contentEdit.setText("节约用电倡议书");
        // Choosing the input option, typing content and a type enable the button without any
        // imported file.
        AiTestSupport.tap(form.contentReferView.findViewById(R.id.iv_manuscript_refer_control));
        AiTestSupport.tap(form.contentReferView.findViewById(R.id.crvg_refer_input));
        ((TextView) form.contentReferView.findViewById(R.id.eciv_content_content)).setText("请大家随手关灯。");
        form.contentReferView.typeView.contentEdit.setText("倡议书");
        assertTrue(form.generateButton.isEnabled());
        AiTestSupport.tap(form.generateButton);
        // Read at once after the tap, with no wait, so the login screen must be started by the tap
        // itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals("com.iflytek.sparkdoc.login.activity.OneLoginActivity", next.getComponent().getClassName());
        // After pending work has run, submitting must be false, so the refused tap leaves no
        // submission in progress.
        AiTestSupport.settle(500);
        assertFalse(form.submitting);
    }
}
