/*
 * Imports a picked document. It resolves the returned Uri to a file and rejects names without an
 * extension, with an extension outside the supported list, or larger than 20 MB. It then starts
 * the import through FsOptViewModel and shows a success or failure dialog from the result. The
 * same extension list also produces, once at class load, the MIME types offered to a file picker.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoProcess;
import com.iflytek.sparkdoc.core.network.dto.DtoResult;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.utils.UriUtil;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.FileUtils;

public class ImportHelper {

    public static final String TAG = ImportHelper.class.getSimpleName();
    /**
     * Shared by the MIME list and the check in startImport, so adding an extension affects both.
     */
    private static String[] sExtensionArray = {"doc", "docx", "html", "md", "txt", "xlsx"};
    private static List<String> sMimeTypeList = new ArrayList<>();

    /**
     * Copies the list into a new array, which can hold fewer entries than sExtensionArray because
     * unknown extensions are skipped.
     */
    public static String[] getSupportMimeTypeArray() {
        return sMimeTypeList.toArray(new String[sMimeTypeList.size()]);
    }

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes.
     */
    private static final long MAX_IMPORT_SIZE = 20 * 1024 * 1024;

    static {
        for (String extension : sExtensionArray) {
            // Returns null for extensions the platform map does not know, and the empty check
            // below drops those.
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            LogUtil.d(TAG, "extension: " + extension + ", mimeType: " + mimeType);
            if (!StringUtils.isEmpty(mimeType)) {
                sMimeTypeList.add(mimeType);
            }
        }
    }

    public static void startImport(AppCompatActivity activity, FsOptViewModel fsOptViewModel, Intent data, String addr) {
        if (data == null) {
            LogUtil.d(TAG , "startImport data is null");
            return;
        }
        File file = UriUtil.uri2File(data.getData());
        if (file == null) {
            LogUtil.d(TAG , "startImport file is null");
            return;
        }
        String fileName = file.getName();
        LogUtil.d(TAG , "startImport fileName: " + fileName);
        // A name with no dot, such as "README", is rejected before the extension loop.
        if (fileName.lastIndexOf(".") == -1) {
            ToastUtils.showShort(R.string.toast_unsupport_import_file_type);
            return;
        }

        boolean isSupport = false;
        for (String extension : sExtensionArray) {
            // Matched as a plain case-sensitive suffix: "notes.md" passes through "md", while
            // "NOTES.MD" matches nothing and is rejected.
            if (fileName.endsWith(extension)) {
                isSupport = true;
                break;
            }
        }
        if (!isSupport) {
            ToastUtils.showShort(R.string.toast_unsupport_import_file_type);
            return;
        }

        //判断文件大小
        if (FileUtils.getLength(file) > MAX_IMPORT_SIZE) {
            ToastUtils.showShort(R.string.toast_unsupport_import_too_large_file);
            return;
        }

        // Observing with the activity as owner ties the callbacks to its lifecycle; each emitted
        // result opens a dialog.
        LiveData<? extends BaseDto> ld = fsOptViewModel.importStart(addr, file);
        ld.observe(activity, baseDto -> {
            int code = baseDto.getCode();
            // The payload is treated as DtoResult.
            DtoResult dtoResult = (DtoResult) baseDto.getData();
            boolean isSuccess = false;
            // Success needs code 0, a result, a process and a process status of 3; anything else,
            // including a missing process, shows the failure dialog.
            if (code == 0 && dtoResult != null) {
                DtoProcess dtoProcess = dtoResult.getProcess();
                if (dtoProcess != null && dtoProcess.getStatus() == 3) {
                    isSuccess = true;
                }
            }
            if (isSuccess) {
                // The file name fills the format argument of the prompt string.
                String content = String.format(activity.getString(R.string.prompt_import_success), fileName);
                new MaterialDialogBuilder(activity)
                        .content(content)
                        .positiveText(R.string.sure)
                        .onPositive((dialog, which) -> {
                            dialog.dismiss();
                        })
                        .show();
            } else {
                String content = String.format(activity.getString(R.string.prompt_import_fail), fileName);
                new MaterialDialogBuilder(activity)
                        .content(content)
                        .positiveText(R.string.know)
                        .show();
            }
        });
    }
}
