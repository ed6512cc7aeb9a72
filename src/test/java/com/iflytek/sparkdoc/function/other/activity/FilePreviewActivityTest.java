/*
 * Checks the preview screen for a file written under the app's external files folder. The test
 * covers the file's name as shown, opening the file in another app through a view intent, and the
 * share and save items of the more dialog. Share is read from the chooser intent the screen
 * starts, and save from the toast it shows. Before the test, FileProvider's static cache is
 * emptied, so that it reads its folders against this test's application.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.content.Intent;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;

import com.iflytek.sparkdoc.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.createdoc.report.HomeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** After an export: the preview of a downloaded file, opened with another app, shared, saved to Downloads. */
@RunWith(RobolectricTestRunner.class)
public class FilePreviewActivityTest {

    /** FileProvider keeps the folders of the first application that asked it, an earlier test's. */
    @Before
    public void forgetTheEarlierTestsFolders() throws Exception {
        // The cache is a private static field, so it is reached by reflection and read with a null
        // instance.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void thePreviewOpensSharesAndSavesTheFile() throws Exception {
        // An export subfolder of the app's external files folder, where the test puts the
        // downloaded file.
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(""), "export");
        dir.mkdirs();
        // A non-ASCII name checks that the name reaches both the label and the save toast
        // unchanged.
        File file = new File(dir, "周报.txt");
        Files.write(file.toPath(), "正文".getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FilePreviewActivity.class)
                .putExtra("title", "导出").putExtra("key_file_path", file.getAbsolutePath());
        FilePreviewActivity activity = Robolectric.buildActivity(FilePreviewActivity.class, start).setup().get();
        assertEquals("周报.txt", ((TextView) activity.findViewById(R.id.tv_file_name)).getText().toString());

        // Open with another app: a view intent on the app's FileProvider URI.
        activity.findViewById(R.id.tv_open).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // The URI must come from the app's FileProvider authority, and the .txt name is expected
        // to give the type text/plain.
        assertEquals("com.iflytek.sparkdoc.fileprovider", open.getData().getAuthority());
        assertEquals("text/plain", open.getType());

        // The toolbar's more button offers share and save.
        activity.findViewById(R.id.btn_more1).performClick();
        // The dialog fragment is added asynchronously, so the test polls until its tag is found.
        HomeTestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("file_preview_more") != null);
        DialogFragment more = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("file_preview_more");
        more.getDialog().findViewById(R.id.tv_share).performClick();
        // Share starts a chooser, and the ACTION_SEND intent it offers rides in the chooser's
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        // The same dialog stays in use after share, so save is clicked on it directly.
        more.getDialog().findViewById(R.id.tv_save).performClick();
        // Save reports by toast, so the test waits for one, then checks its prefix and that it
        // ends in the file's name.
        HomeTestSupport.waitFor(() -> HomeTestSupport.lastToast() != null);
        assertTrue(HomeTestSupport.lastToast(), HomeTestSupport.lastToast().startsWith("文件已保存至："));
        assertTrue(HomeTestSupport.lastToast().endsWith("周报.txt"));
    }
}
