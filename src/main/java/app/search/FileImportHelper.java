/*
 * Checks a document the user picked, imports it, and reports the outcome in a dialog. A static
 * initializer turns four extension lists into MIME-type lists once when the class loads, and the
 * getters hand these out as arrays. startImport resolves the picked URI to a file, checks its
 * extension and size, calls FsOptViewModel.importFile and observes the result. showImportResult
 * turns that result into a success or failure dialog; on success the file list is refreshed, and
 * the consumer receives the imported item once the user confirms.
 */
package app.search;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AppCompatActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;

import app.util.CommonUtils;
import app.util.FileUtils2;
import app.util.FileUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import app.log.Logger2;

import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import app.util.ResourceUtils;
import app.util.StringUtils;
import app.util.ToastUtils;

import app.viewmodel.FsOptViewModel;

public class FileImportHelper {

    /**
     * Only these extensions pass startImport's check, matched as a suffix of the lowercased name.
     */
    public static final String[] DOC_EXTENSIONS = {"doc", "docx", "txt"};
    public static final String[] AUDIO_EXTENSIONS = {"wav","aac","mp3","m4a"};
    public static final String[] DOC_PARSE_EXTENSIONS = {"doc", "docx", "txt", "pdf"};
    public static final String[] MARKDOWN_PARSE_EXTENSIONS = {"md", "doc", "docx", "txt", "pdf"};
    /**
     * Filled once by the static initializer. An extension the platform knows no MIME type for is
     * left out, so a list can be shorter than its extension array.
     */
    public static final List<String> DOC_MIME_TYPES = new ArrayList<>();
    public static final List<String> AUDIO_MIME_TYPES = new ArrayList<>();
    public static final List<String> DOC_PARSE_MIME_TYPES = new ArrayList<>();
    public static final List<String> MARKDOWN_PARSE_MIME_TYPES = new ArrayList<>();

    static {
        // Each extension is looked up in MimeTypeMap and logged, and null or blank results are
        // skipped. For example, if the device knows no type for "m4a", AUDIO_MIME_TYPES ends up
        // with three entries.
        for (String extension : FileImportHelper.DOC_EXTENSIONS) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            logImport("file extension: " + extension + ", mimeType: " + mimeType);
            if (!StringUtils.isBlank(mimeType)) {
                FileImportHelper.DOC_MIME_TYPES.add(mimeType);
            }
        }
        for (String extension : FileImportHelper.AUDIO_EXTENSIONS) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            logImport("audio extension: " + extension + ", mimeType: " + mimeType);
            if (!StringUtils.isBlank(mimeType)) {
                FileImportHelper.AUDIO_MIME_TYPES.add(mimeType);
            }
        }
        for (String extension : FileImportHelper.DOC_PARSE_EXTENSIONS) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            logImport("parse extension: " + extension + ", mimeType: " + mimeType);
            if (!StringUtils.isBlank(mimeType)) {
                FileImportHelper.DOC_PARSE_MIME_TYPES.add(mimeType);
            }
        }
        for (String extension : FileImportHelper.MARKDOWN_PARSE_EXTENSIONS) {
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            logImport("parse extension: " + extension + ", mimeType: " + mimeType);
            if (!StringUtils.isBlank(mimeType)) {
                FileImportHelper.MARKDOWN_PARSE_MIME_TYPES.add(mimeType);
            }
        }
    }

    /**
     * Converts the list built in the static initializer into an array through
     * CommonUtils.listToArray; the other three getters work the same way.
     */
    public static String[] getDocParseMimeTypes() {
        return CommonUtils.listToArray(
                DOC_PARSE_MIME_TYPES
        );
    }

    public static String[] getMarkdownParseMimeTypes() {
        return CommonUtils.listToArray(
                MARKDOWN_PARSE_MIME_TYPES
        );
    }

    public static String[] getAudioMimeTypes() {
        return CommonUtils.listToArray(
                AUDIO_MIME_TYPES
        );
    }

    public static String[] getDocMimeTypes() {
        return CommonUtils.listToArray(
                DOC_MIME_TYPES
        );
    }

    /**
     * Closes the dialog before passing the imported item to the consumer; with a null consumer it
     * only closes the dialog. The signature matches the dialog's button callback so onPositive can
     * call it.
     */
    public static void dismissAndAccept(
            Consumer<FsItemTb> consumer, DtoResult dtoResult, MaterialDialog dialog, DialogAction which
    ) {
        dialog.dismiss();
        if (consumer != null) {
            consumer.accept(
                    dtoResult.getFsItem()
            );
        }
    }

    /**
     * Success means a non-null result whose process status equals 3; anything else, including a
     * null result or null process, shows the failure dialog. The list refresh happens before the
     * dialog appears, and the consumer runs only when the success dialog's positive button is
     * pressed.
     */
    public static void showImportResult(
            FsOptViewModel fsOptViewModel, AppCompatActivity activityContext, String fileName, Consumer<FsItemTb> consumer, DtoResult dtoResult
    ) {
        boolean success = false;
        if (dtoResult != null) {
            DtoProcess process = dtoResult.getProcess();
            if (process != null) {
                if (process.getStatus() == 3) {
                    success = true;
                    fsOptViewModel.notifyListRefresh();
                }
            }
        }
        if (success) {
            @SuppressLint("StringFormatInvalid") String message = String.format(
                    activityContext.getString(
                            R.string.prompt_import_success
                    ),
                    fileName
            );
            // The file name is formatted into the resource text, and the positive button goes
            // through dismissAndAccept.
            new MaterialDialogBuilder(
                    activityContext
            )
                    .content(
                            message
                    )
                    .positiveText(
                            R.string.sure
                    )
                    .onPositive(
                            (dialog, which) -> dismissAndAccept(
                                    consumer,
                                    dtoResult,
                                    dialog,
                                    which
                            )
                    )
                    .show();
        } else {
            @SuppressLint("StringFormatInvalid") String message = String.format(
                    activityContext.getString(
                            R.string.prompt_import_fail
                    ),
                    fileName
            );
            // The failure dialog has no button callback, so the consumer is not called on this
            // path.
            new MaterialDialogBuilder(
                    activityContext
            )
                    .content(
                            message
                    )
                    .positiveText(
                            R.string.know
                    )
                    .show();
        }
    }

    /**
     * Logs all arguments as one bracketed list under the ImportHelper tag; for example,
     * logImport("a", 1) logs "[a, 1]".
     */
    public static void logImport(Object ...value) {
        Logger2.info(
                "ImportHelper",
                Arrays.toString(
                        value
                )
        );
    }

    /**
     * Resolves the resource text and shows it as a centered toast, posted to the main thread by
     * ToastUtils.postCenter.
     */
    public static void toastRes(@StringRes int stringId) {
        String messageRes = ResourceUtils.getString(stringId);
        toast(messageRes);
    }

    public static void toast(String msg) {
        ToastUtils.postCenter(
                msg
        );
    }

    /**
     * A null intent or an unresolvable file only logs and returns, while an unsupported type or
     * size shows a toast. id is passed unchanged to importFile.
     */
    public static void startImport(
            AppCompatActivity activityContext, FsOptViewModel fsOptViewModel, Intent data, String id, Consumer<FsItemTb> consumer
    ) {
        if (data == null) {
            logImport("startImport data is null");
            return;
        }
        File file = FileUtils3.uriToFile(
                data.getData()
        );
        if (file == null) {
            logImport("startImport file is null");
            return;
        }
        String fileName = file.getName();
        logImport("startImport fileName: " + fileName);
        // A name with no dot is rejected before the extension loop runs.
        if (fileName.lastIndexOf(".") == -1) {
            toastRes(
                    R.string.toast_unsupport_import_file_type
            );
            return;
        } else {
            boolean found = false;

            // Only DOC_EXTENSIONS count here, not the pdf or md entries of the parse lists. For
            // example, "Notes.TXT" lowercases to "notes.txt" and matches "txt".
            for (String preexit : DOC_EXTENSIONS) {
                if (fileName.toLowerCase().endsWith(preexit)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                toastRes(
                        R.string.toast_unsupport_import_file_type
                );
                return;
            }
            // Files larger than 20 MB are rejected
            if (FileUtils2.getFileSize(file) > (
                    20 * 1024
                            * 1024
            )) {
                // Reached when the size exceeds 20 * 1024 * 1024 = 20,971,520; a file of exactly
                // that size is still accepted.
                toastRes(
                        R.string.toast_unsupport_import_too_large_file
                );
                return;
            }
            // The observer is tied to activityContext, and showImportResult runs for each result
            // delivered.
            fsOptViewModel.importFile(
                    id,
                    file
            )
                    .observe(
                            activityContext,
                            tb -> showImportResult(
                                    fsOptViewModel,
                                    activityContext,
                                    fileName,
                                    consumer,
                                    tb
                            )
                    );
        }
    }
}
