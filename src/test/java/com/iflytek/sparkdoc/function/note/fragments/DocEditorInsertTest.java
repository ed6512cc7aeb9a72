/*
 * Tests inserting pictures, photos, files and audio from the note editor's more-functions tab.
 * moreFunctions opens a note with the cursor in a line and shows that tab. Each test then clicks
 * an item by its position and answers the started picker or camera with a hand-built result
 * intent. The insert script is read from ScriptLog to get the new object id. The upload is checked
 * in the stub server's store under "private/" plus that id, and the tests then open what was
 * inserted. started and startedForResult consume the activities the screen starts. shownDialog
 * waits for a MaterialDialog by its text.
 */
package com.iflytek.sparkdoc.function.note.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.BaseEditToolbar;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.model.PhotoModel;
import com.iflytek.sparkdoc.fileexplore.FileSelectorActivity;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;
import com.iflytek.sparkdoc.photo.ImageGalleryActivity;
import com.iflytek.sparkdoc.photo.PhotoSelectorActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.repo.CsspFileRepo;
import app.session.FileManager;
import stubserver.StubServer;

import static com.iflytek.sparkdoc.function.note.fragments.EditorTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Inserting pictures and files into a note from the more-functions tab (album, camera, attachment
 * picker), their upload to the object store, and opening what the page holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScriptLog.class)
public class DocEditorInsertTest {

    /**
     * Applied to each test in this class through JUnit's rule mechanism.
     */
    @Rule
    public final NoCrash noCrash = new NoCrash();

    @Test
    public void anAlbumPictureIsUploadedAndInsertedAndOpensInTheGallery() throws Exception {
        login("13800000812");
        String fid = createNote("相册");
        ActivityController<NoteDocActivity_> screen = moreFunctions(fid);
        WebView page = editorView(screen).getmWebView();

        // Item 0: the album.
        item(screen, 0).performClick();
        // The started picker is consumed here, so its intent can be used below to address the
        // result.
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        assertEquals(PhotoSelectorActivity.class.getName(), asked.intent.getComponent().getClassName());
        // The picker answers with the chosen photos.
        Intent picked = new Intent();
        Bundle extras = new Bundle();
        ArrayList<PhotoModel> photos = new ArrayList<>();
        photos.add(new PhotoModel(png("album.png").getAbsolutePath()));
        extras.putSerializable("photos", photos);
        extras.putBoolean("isOriginal", false);
        picked.putExtras(extras);
        // Delivers RESULT_OK against the intent the screen started, so it arrives with that
        // start's request code.
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        settle();
        // The page counts its pictures first (at most 60 a note).
        ScriptLog.answer(page, "handler.editor.getImageObjectIds()", "[]");

        String objectId = insertedImage(page);
        // The id is the "image/" prefix, then a name ending in the picked file's ".png".
        assertTrue(objectId, objectId.startsWith("image/") && objectId.endsWith(".png"));
        waitFor("the picture on the server", () -> StubServer.running().store().object("private/" + objectId) != null);
        waitFor("the page shown the uploaded picture", () -> ScriptLog.of(page).stream()
                .anyMatch(s -> s.startsWith("handler.editor.imageObjectId2src('" + objectId + "',")));

        // A tap on the picture in the page opens the gallery; without the local copy it fetches
        // the picture from the server.
        File local = new File(FileManager.getImageDirPath(fid), objectId.substring("image/".length()));
        assertTrue(local.delete());
        // The tap event lists the picture ids and the index of the one tapped: one id at index 0.
        pageCalls(screen, "iflydocs-editor-image", "{\"data\":[\"" + objectId + "\"],\"index\":0}");
        // Any other activities started before it are passed over and dropped.
        Intent open = started(screen, i -> i.getComponent() != null && ImageGalleryActivity.class.getName().equals(i.getComponent().getClassName()));
        ActivityController<ImageGalleryActivity> gallery = Robolectric.buildActivity(ImageGalleryActivity.class, open).setup().visible();
        ViewPager2 pages = gallery.get().findViewById(R.id.view_pager);
        assertEquals(1, pages.getAdapter().getItemCount());
        // ViewPager2 builds its pages only after layout, so the first page's image view exists
        // only after this.
        pages.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 720, 1280);
        ImageView shown = (ImageView) ((RecyclerView) pages.getChildAt(0)).getChildAt(0);
        waitFor("the gallery shows the fetched picture", () -> shown.getDrawable() instanceof BitmapDrawable);
        // The fetch's result is posted to the gallery's callback once the download has returned.
        waitFor("the fetch ended", () -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .noneMatch(f -> f.getClassName().equals(CsspFileRepo.class.getName())));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aCameraPhotoIsInsertedAndUploaded() throws Exception {
        login("13800000819");
        ActivityController<NoteDocActivity_> screen = moreFunctions(createNote("拍照"));
        WebView page = editorView(screen).getmWebView();

        // Item 1: the camera (its permission granted before), which writes the photo where the
        // app asks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        item(screen, 1).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.intent.getAction());
        // The app names the file through EXTRA_OUTPUT. Its last path segment is the file's name in
        // the pictures directory, and a 40x30 JPEG is written there as a camera would write it.
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = new File(FileManager.getPicturesDir(), output.getLastPathSegment());
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // The data is null because the photo is already at the output location.
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, null);
        settle();
        ScriptLog.answer(page, "handler.editor.getImageObjectIds()", "[]");

        String objectId = insertedImage(page);
        assertTrue(objectId, objectId.endsWith(".jpg"));
        waitFor("the photo on the server", () -> StubServer.running().store().object("private/" + objectId) != null);
        // The stored object is byte for byte the size of the photo written, so the file is
        // uploaded as written.
        assertEquals(photo.length(), StubServer.running().store().object("private/" + objectId).bytes.length);
    }

    @Test
    public void anAttachmentIsUploadedAndInsertedAndATapOnItOpensIt() throws Exception {
        login("13800000814");
        String fid = createNote("附件");
        ActivityController<NoteDocActivity_> screen = moreFunctions(fid);
        WebView page = editorView(screen).getmWebView();

        // Item 2: the file picker.
        item(screen, 2).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        assertEquals(FileSelectorActivity.class.getName(), asked.intent.getComponent().getClassName());
        // A small text file in the app's external files directory stands for the picked
        // attachment.
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "预算.txt");
        Files.write(file.toPath(), "一月 100".getBytes(StandardCharsets.UTF_8));
        // A pick of more than 200 MB in all asks before it goes on.
        Intent picked = new Intent().putExtra("_paths", new String[]{file.getAbsolutePath()}).putExtra("_totalSize", 300L << 20);
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        settle();
        // Confirming the size warning lets the insert go on.
        shownDialog(screen.get().getString(R.string.attachment_size_big)).getActionButton(DialogAction.POSITIVE).performClick();
        settle();

        String prefix = "handler.editor.insertAttachment({'objectId':'";
        String insert = ScriptLog.of(page).stream().filter(s -> s.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError(ScriptLog.of(page)));
        // The id runs from the end of the prefix to the next quote. For {'objectId':'abc', it is
        // abc.
        String objectId = insert.substring(prefix.length(), insert.indexOf('\'', prefix.length()));
        assertTrue(insert, insert.contains("'name':'预算.txt'"));
        waitFor("the attachment on the server", () -> StubServer.running().store().object("private/" + objectId) != null);
        // Progress reaches 100 once the upload is done.
        waitFor("the upload finished on the page", () -> ScriptLog.of(page).stream()
                .anyMatch(s -> s.startsWith("handler.editor.updateAttachmentStatus({'objectId':'" + objectId + "'") && s.contains("'progress':100")));

        // A tap on it in the page opens the local copy with the system's viewer.
        pageCalls(screen, "iflydocs-editor-download-attachment", "{\"objectId\":\"" + objectId + "\",\"name\":\"预算.txt\",\"size\":" + file.length() + "}");
        // The viewer intent's type comes from the .txt name, which gives text/plain.
        Intent view = started(screen, i -> Intent.ACTION_VIEW.equals(i.getAction()));
        assertEquals("text/plain", view.getType());

        // Without it, a tap asks to save it, then downloads and opens it.
        File local = new File(FileManager.getAttachmentPath(fid, objectId, "预算.txt"));
        assertTrue(local.delete());
        pageCalls(screen, "iflydocs-editor-download-attachment", "{\"objectId\":\"" + objectId + "\",\"name\":\"预算.txt\",\"size\":" + file.length() + "}");
        // With the copy gone, the tap asks before saving. Once confirmed, it downloads the file
        // and starts the viewer.
        shownDialog("是否保存附件到本地？").getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("text/plain", started(screen, i -> Intent.ACTION_VIEW.equals(i.getAction())).getType());
        // The downloaded copy matches the picked file's length.
        assertEquals(file.length(), local.length());
    }

    @Test
    public void anAudioFileIsInsertedAndATapPlaysItFromTheServer() throws Exception {
        login("13800000818");
        String fid = createNote("录音");
        ActivityController<NoteDocActivity_> screen = moreFunctions(fid);
        WebView page = editorView(screen).getmWebView();

        // An audio file picked as an attachment goes in as an audio block.
        item(screen, 2).performClick();
        ShadowActivity.IntentForResult asked = startedForResult(screen);
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "会议.mp3");
        // The file is 10 bytes. That length is the size sent in the events below and the length
        // the downloaded copy is checked against.
        Files.write(file.toPath(), new byte[]{'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0});
        // The reported total is the file's 10 bytes, far under the 200 MB threshold, so no size
        // dialog appears before the insert.
        Intent picked = new Intent().putExtra("_paths", new String[]{file.getAbsolutePath()}).putExtra("_totalSize", file.length());
        shadowOf(screen.get()).receiveResult(asked.intent, Activity.RESULT_OK, picked);
        settle();
        String prefix = "handler.editor.insertAudio({'objectId':'";
        String insert = ScriptLog.of(page).stream().filter(s -> s.startsWith(prefix)).findFirst()
                .orElseThrow(() -> new AssertionError(ScriptLog.of(page)));
        String objectId = insert.substring(prefix.length(), insert.indexOf('\'', prefix.length()));
        // An audio name makes the attachment go in as an audio block with an "audio/" id instead
        // of an attachment.
        assertTrue(insert, objectId.startsWith("audio/") && insert.contains("'name':'会议.mp3'"));
        waitFor("the audio on the server", () -> StubServer.running().store().object("private/" + objectId) != null);

        // Without a local copy, a tap plays it from the server's link.
        File local = new File(FileManager.getAudioOrAttachmentPath(fid, objectId, "会议.mp3", "audio"));
        assertTrue(local.delete());
        // The log is cleared so the wait below sees only scripts that follow the tap.
        ScriptLog.of(page).clear();
        pageCalls(screen, "iflydocs-editor-transfer-audio", "{\"objectId\":\"" + objectId + "\",\"name\":\"会议.mp3\",\"size\":10}");
        waitFor("the audio given its link", () -> ScriptLog.of(page).stream()
                .anyMatch(s -> s.startsWith("handler.editor.audioObjectId2src('" + objectId + "','http")));

        // Its more menu offers the download first; confirmed, it fetches the local copy.
        pageCalls(screen, "iflydocs-editor-audio-more", "{\"objectId\":\"" + objectId + "\",\"name\":\"会议.mp3\",\"size\":\"10\"}");
        MaterialDialog menu = shownDialog(null);
        assertEquals("下载", menu.getItems().get(0).toString());
        ((RecyclerView) menu.findViewById(com.afollestad.materialdialogs.R.id.md_contentRecyclerView)).getChildAt(0).performClick();
        shownDialog(screen.get().getString(R.string.audio_download_tips_nosize)).getActionButton(DialogAction.POSITIVE).performClick();
        // The download is done once the local copy holds all 10 bytes.
        waitFor("the audio downloaded", () -> local.length() == 10);
    }

    /** Waits for the material dialog showing this text (any, if null) and returns it. */
    private static MaterialDialog shownDialog(String content) throws Exception {
        // Matches only while the dialog is showing. String.valueOf turns null text into "null"
        // instead of throwing. A null content accepts any showing MaterialDialog.
        waitFor("the dialog " + content, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing() && (content == null
                || content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText()))));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the editor on fid with the cursor in a line of text and shows the more-functions tab. */
    private static ActivityController<NoteDocActivity_> moreFunctions(String fid) throws Exception {
        // Feeds the loaded, focused and formatted events of a 3-character line, in that order. The
        // tab is selected only after that.
        ActivityController<NoteDocActivity_> screen = open(fid);
        WebView page = editorView(screen).getmWebView();
        pageCalls(screen, "iflydocs-editor-load-dom-done", "{}");
        pageCalls(screen, "iflydocs-editor-focus", "{\"focus\":true}");
        ScriptLog.answer(page, "handler.editor.hasFocus()", "true");
        pageCalls(screen, "iflydocs-editor-format", "{\"textLength\":3}");
        settle();
        BaseEditToolbar toolbar = screen.get().findViewById(R.id.note_toolbar);
        toolbar.getToolbarMenu().getTabAt(5).select();
        settle();
        return screen;
    }

    /** The next activity the screen starts that matches, passing over the others. */
    private static Intent started(ActivityController<NoteDocActivity_> screen, java.util.function.Predicate<Intent> which) throws Exception {
        // The array lets the lambda set the result, since a lambda can only use effectively final
        // locals.
        Intent[] found = new Intent[1];
        waitFor("the activity started", () -> {
            // Takes started intents one by one until one matches or none is left. Intents that do
            // not match are consumed and lost, and later polls go on from there.
            for (Intent next; found[0] == null && (next = shadowOf(screen.get()).getNextStartedActivity()) != null; ) {
                found[0] = which.test(next) ? next : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static ShadowActivity.IntentForResult startedForResult(ActivityController<NoteDocActivity_> screen) throws Exception {
        // Peeking does not consume the entry, so get below returns the one that was waited for.
        waitFor("the picker started", () -> shadowOf(screen.get()).peekNextStartedActivityForResult() != null);
        return shadowOf(screen.get()).getNextStartedActivityForResult();
    }

    /** Waits for the picture's insert script and returns its objectId. */
    private static String insertedImage(WebView page) throws Exception {
        // Uses the first insertImage script. The id is the text between the prefix and the next
        // quote.
        String prefix = "handler.insertImage('";
        waitFor("the picture inserted", () -> ScriptLog.of(page).stream().anyMatch(s -> s.startsWith(prefix)));
        String insert = ScriptLog.of(page).stream().filter(s -> s.startsWith(prefix)).findFirst().get();
        return insert.substring(prefix.length(), insert.indexOf('\'', prefix.length()));
    }

    /**
     * Writes a blank 40x30 RGB PNG into the app's external files directory and returns it, to
     * stand for an album photo.
     */
    private static File png(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
