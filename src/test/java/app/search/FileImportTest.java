/*
 * Walks a file import as a user would under Robolectric. start opens the create sheet on the main
 * screen, taps its import item and answers the system picker with a file from the cache folder;
 * the app then checks the file, imports it and shows a result dialog. The tests read that dialog,
 * the editor intent it starts and the stub server's copy of the document. For files refused before
 * upload they read the last toast instead. awaitDialog matches the dialog by file name, because a
 * previous import can still be running.
 */
package app.search;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import app.createdoc.report.HomeTestSupport;
import app.util.ClickUtils;
import create.CreateBottomSheet;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Importing a Word or TXT file as a note, its failure path and the file checks before it. */
@RunWith(RobolectricTestRunner.class)
public class FileImportTest {

    /**
     * Built on the first start call and kept, so a test that imports twice uses the same main
     * screen.
     */
    private MainNewActivity activity;

    /** The user picks the file from the main screen: + -> 导入文件 -> the system picker answers. */
    private void start(File file) {
        // The storage and media permissions are granted up front, so the import path does not stop
        // at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        if (activity == null) {
            activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        }
        // Reset so a second start soon after the first is not ignored by the click timing
        // ClickUtils keeps.
        ClickUtils.lastClickTime = 0;
        activity.findViewById(R.id.ll_main_new_create_gw).performClick();
        // Idling 200 ms lets the bottom sheet be added before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CreateBottomSheet sheet = (CreateBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("home_create_fragment");
        sheet.getView().findViewById(R.id.tv_create_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker must have been started for a result with ACTION_GET_CONTENT; the answer
        // carries a file URI to the chosen file.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** The editor the main screen opens on the imported note, or null. */
    private Intent openedEditor() {
        Intent next;
        // Started intents are taken from the queue, and any that is not the editor's is dropped,
        // so each call consumes what it reads.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (next.getComponent() != null && NoteDocActivity_.class.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }

    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /** The result dialog about this file (an earlier test's import may still be finishing). */
    private static MaterialDialog awaitDialog(String fileName) throws InterruptedException {
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString().contains(fileName));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTxtFileBecomesANoteAndTheNoteOpensFromTheDialog() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13900000811");
        start(file("会议记录.txt", "第一行\n第二行\n".getBytes(StandardCharsets.UTF_8)));
        MaterialDialog dialog = awaitDialog("会议记录.txt");
        assertEquals("“会议记录.txt”导入成功", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // One-element array so the lambda can store the intent it found.
        Intent[] editor = new Intent[1];
        HomeTestSupport.waitFor(() -> (editor[0] = openedEditor()) != null);
        // The fid extra of the editor intent is looked up on the stub server: the note's name is
        // the file name without .txt, and its owner is the signed-in uid.
        DocRoutes.Doc doc = DocRoutes.doc(StubServer.running(), editor[0].getStringExtra("fid"));
        assertEquals("会议记录", doc.name);
        assertEquals(token.uid, doc.owner);
        assertTrue(DocRoutes.text(StubServer.running(), doc.fid).contains("第二行"));
    }

    @Test
    public void aFileTheServerCannotReadEndsInTheFailureDialog() throws Exception {
        HomeTestSupport.login("13900000812");
        // Bytes that are not a zip give a .docx the server cannot read, which leads to the failure
        // dialog.
        start(file("坏的.docx", "not a zip".getBytes(StandardCharsets.UTF_8)));
        MaterialDialog dialog = awaitDialog("坏的.docx");
        assertEquals("“坏的.docx”导入失败，请稍后重试", dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertNull(openedEditor());
        // A final status ends the polling: no second result comes two polls later.
        int shown = ShadowDialog.getShownDialogs().size();
        // The 4.5 s window must span at least two more polls, long enough for a second dialog to
        // appear if polling had gone on.
        long end = System.currentTimeMillis() + 4500;
        while (System.currentTimeMillis() < end) {
            HomeTestSupport.waitFor(() -> true);
            Thread.sleep(100);
        }
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void filesOverTwentyMegabytesOrOfOtherTypesAreRefusedBeforeAnyUpload() throws Exception {
        HomeTestSupport.login("13900000813");
        File big = file("大文件.txt", new byte[0]);
        try (RandomAccessFile raf = new RandomAccessFile(big, "rw")) {
            // 20 × 1024 × 1024 = 20971520 bytes; one byte more puts the file just over the limit
            // the toast names, and setLength reaches that size without writing the bytes.
            raf.setLength(20L * 1024 * 1024 + 1);
        }
        start(big);
        HomeTestSupport.waitFor(() -> "文件大小超过20M，无法导入".equals(HomeTestSupport.lastToast()));
        // A second start on the same activity: a three-byte pdf passes the size check and fails
        // only the type check.
        start(file("表格.pdf", new byte[]{1, 2, 3}));
        HomeTestSupport.waitFor(() -> "仅支持导入doc、docx、txt格式的文件".equals(HomeTestSupport.lastToast()));
        // Neither file may reach a result dialog: the latest dialog is either absent or not a
        // MaterialDialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || !(ShadowDialog.getLatestDialog() instanceof MaterialDialog));
    }
}
