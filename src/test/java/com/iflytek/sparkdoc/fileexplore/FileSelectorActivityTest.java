/*
 * Tests the attachment picker opened with from_type 1 against files written to Robolectric's
 * mounted external storage. Each test gets a fresh file set from setUp, opens the activity, waits
 * until its list has items, and then checks the names shown on the documents and audio tabs. Only
 * plan.docx and talk.mp3 are expected to be offered, because the other files fail the size, folder
 * or depth rules. Picking a file should finish the screen with RESULT_OK, with the picked path or
 * paths and their total size in the result intent.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.createdoc.report.HomeTestSupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The attachment picker the editor's more menu opens (from_type 1) lists the storage's files and answers with the pick. */
@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

    /**
     * The storage root, plus the only document and the only audio file the picker is expected to
     * list.
     */
    private File root;
    private File plan;
    private File talk;

    @Before
    public void setUp() throws IOException {
        // Both the mounted state and the read permission are set before any file is written, so
        // the picker searches the storage as soon as it opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        root = Environment.getExternalStorageDirectory();
        plan = write("Download/plan.docx", 10);
        // A zero-byte document is absent from every expected list, so empty files are not offered.
        write("Download/empty.docx", 0);
        // Text below 500 KiB and audio of 500 KiB or less are not offered.
        write("Download/notes.txt", 100);
        talk = write("Music/talk.mp3", 600 * 1024);
        // This file is exactly 500 * 1024 bytes, which is 512000, while talk.mp3 is 614400; only
        // the larger one is offered.
        write("Music/short.mp3", 500 * 1024);
        // The Android folder and folders four levels down are not searched.
        write("Android/data/pkg/cache.docx", 10);
        write("a/b/c/d/deep.docx", 10);
    }

    private File write(String path, int size) throws IOException {
        // Each path is relative to the storage root, and missing parent folders are created first.
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[size]);
        return f;
    }

    private FileSelectorActivity open() throws InterruptedException {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class).putExtra("from_type", 1);
        FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class, start).setup().get();
        // The list fills after the storage search, so the test waits until the adapter holds at
        // least one item before it reads the names.
        HomeTestSupport.waitFor(() -> activity.mRcFileList.getAdapter().getItemCount() > 0);
        return activity;
    }

    private static List<String> names(FileSelectorActivity activity) {
        List<String> names = new ArrayList<>();
        RecyclerView list = activity.mRcFileList;
        // A RecyclerView binds view holders only after it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this 1080x1920 pass.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tappingAFileAnswersWithItsPath() throws Exception {
        FileSelectorActivity activity = open();
        assertEquals(Arrays.asList("plan.docx"), names(activity));
        // Switching tabs replaces the list with audio files, and the documents tab brings
        // plan.docx back.
        activity.mBtnAudios.performClick();
        assertEquals(Arrays.asList("talk.mp3"), names(activity));

        activity.mBtnDocs.performClick();
        assertEquals(Arrays.asList("plan.docx"), names(activity));
        // A plain tap when nothing is selected answers at once with the single path under _path.
        activity.mRcFileList.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(plan.getAbsolutePath(), shadow.getResultIntent().getStringExtra("_path"));
        assertEquals(10L, shadow.getResultIntent().getLongExtra("_totalSize", -1));
    }

    @Test
    public void theListIsSearchedOnceTheStoragePermissionIsGranted() throws Exception {
        // The permission is denied first, so the activity must ask for it rather than search.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FileSelectorActivity.class).putExtra("from_type", 1);
        FileSelectorActivity activity = Robolectric.buildActivity(FileSelectorActivity.class, start).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, asked.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is made in the shadow before the result is delivered, so the search that the
        // callback starts can read the storage.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        HomeTestSupport.waitFor(() -> activity.mRcFileList.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("plan.docx"), names(activity));
    }

    @Test
    public void aLongPressPicksSeveralFilesAcrossTheTabs() throws Exception {
        FileSelectorActivity activity = open();
        names(activity);
        // The long press starts multi-select with the first file, and the button label counts the
        // selected files.
        activity.mRcFileList.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        assertEquals("插入（1）", activity.btnSelect.getText().toString());

        activity.mBtnAudios.performClick();
        names(activity);
        // On the audio tab, while multi-select is on, a plain tap adds a file instead of
        // answering, which brings the count to 2.
        activity.mRcFileList.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("插入（2）", activity.btnSelect.getText().toString());

        activity.btnSelect.performClick();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The paths come back in the order they were picked, and the total is 10 + 614400 = 614410
        // bytes.
        assertArrayEquals(new String[]{plan.getAbsolutePath(), talk.getAbsolutePath()},
                shadow.getResultIntent().getStringArrayExtra("_paths"));
        assertEquals(10L + 600 * 1024, shadow.getResultIntent().getLongExtra("_totalSize", -1));
    }
}
