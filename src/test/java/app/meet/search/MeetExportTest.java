/*
 * Drives one meeting record from the list's more menu into the export sheet, then follows the
 * exported file to the preview screen. A record with two transcript lines is seeded for a fresh
 * login. The list is polled until its single row appears, and the shared chooseMore helper picks
 * the export entry. The annotation box is cleared before the content option is tapped, and the
 * test then opens the document named by the preview intent.
 */
package app.meet.search;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetActivity;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.zip.ZipFile;

import app.dialog.MeetExportDialog;
import app.meet.MeetTestSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Export: the transcript with its options is exported by the server, polled until done,
 * downloaded and opened in the file preview.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetExportTest {

    /**
     * JUnit runs this after each test, failing ones included.
     */
    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    @Test
    public void theTranscriptIsExportedDownloadedAndOpened() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138370");
        MeetTestSupport.meeting(token.uid, "周一例会", 3, "今天讨论预算。", "下周提交方案。");
        MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
        MeetListFragment fragment = (MeetListFragment) activity.fragment;
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the record", () -> MeetListFragmentTest.names(list).size() == 1);

        MeetRecordRenameDeleteTest.chooseMore(fragment, list, "导出");
        // The export sheet is a child dialog fragment of the list, found by the tag the list gives
        // it.
        MeetExportDialog export = (MeetExportDialog) fragment.getChildFragmentManager().findFragmentByTag("dialog_meet_list_export_type_tag");
        // The sheet is reached through the parent of its content option, so the checkbox and the
        // option are both looked up inside that one view group.
        ViewGroup sheet = (ViewGroup) export.getDialog().findViewById(R.id.tv_meet_export_content).getParent();
        ((CheckBox) sheet.findViewById(R.id.cb_meet_export_annotation)).setChecked(false);
        sheet.findViewById(R.id.tv_meet_export_content).performClick();

        Application app = RuntimeEnvironment.getApplication();
        // peekNextStartedActivity leaves the intent queued, so the wait can poll it repeatedly;
        // the getNextStartedActivity call below then takes it off.
        AiTestSupport.waitFor("the preview", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && FilePreviewActivity.class.getName().equals(next.getComponent().getClassName());
        });
        File file = new File(shadowOf(app).getNextStartedActivity().getStringExtra("key_file_path"));
        // The name is the meeting name followed by a fixed suffix and the docx extension.
        assertTrue(file.getName(), file.getName().equals("周一例会-转写结果.docx"));
        // A docx file is a zip archive whose main text sits in the word/document.xml entry, so the
        // body is read from there as UTF-8.
        try (ZipFile docx = new ZipFile(file)) {
            String body = new String(docx.getInputStream(docx.getEntry("word/document.xml")).readAllBytes(), "UTF-8");
            assertTrue(body, body.contains("下周提交方案。"));
        }
    }
}
