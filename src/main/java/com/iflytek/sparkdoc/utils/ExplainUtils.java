/*
 * Builds the permission-rationale dialogs shown through PermissionUtils. getExplainContent turns
 * the requested permission list into explanation text, with one section per permission group it
 * finds. getExplainListener wraps that text in a listener that shows a refuse/open dialog and
 * passes the user's choice to the callback, or goes on at once when no text results.
 * getPhotoAlbumExplainListener shows a fixed photo-album explanation whatever permissions are
 * requested.
 */
package com.iflytek.sparkdoc.utils;

import com.blankj.utilcode.util.PermissionUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import java.util.List;

import com.blankj.utilcode.constant.PermissionConstants;

public class ExplainUtils {

    /**
     * Returns an empty string for a null or empty list, or when no storage, camera or microphone
     * permission is in it. The break in each loop means a group adds at most one section, however
     * many of its permissions are requested.
     */
    public static String getExplainContent(List<String> permissions) {
        StringBuilder builder = new StringBuilder();
        if (permissions != null && !permissions.isEmpty()) {
            String[] storages = PermissionConstants.getPermissions("STORAGE");
            for (String s : storages) {
                if (permissions.contains(s)) {
                    builder.append("存储\n用于保存文档占用存储空间。");
                    break;
                }
            }
            String[] cameras = PermissionConstants.getPermissions("CAMERA");
            for (String s : cameras) {
                if (permissions.contains(s)) {
                    // The newline is added before the camera section even when no storage section
                    // came first, so the text can begin with a line break.
                    builder.append("\n");
                    builder.append("摄像头\n使用摄像头进行拍照，在文档中插入拍摄图片。");
                    break;
                }
            }
            String[] microphone = PermissionConstants.getPermissions("MICROPHONE");
            for (String s : microphone) {
                if (permissions.contains(s)) {
                    builder.append("\n");
                    builder.append("麦克风\n用于创建速记文档和语音输入。");
                    break;
                }
            }
        }
        return builder.toString();
    }

    public static PermissionUtils.OnExplainListener getExplainListener(final String explainTitle, final String explainContent) {
        return (activity, permissions, callBack) -> {
            String content = getExplainContent(permissions);
            // A caller-supplied text takes precedence over the generated one
            if (StringUtils.isNotEmpty(explainContent)) {
                content = explainContent;
            }
            // With no text to show, the callback is started with true and no dialog appears, so
            // the permission request goes ahead.
            if (!StringUtils.isEmpty(content)) {
                String title = activity.getString(R.string.permission_explain_title);
                // An empty explainTitle falls back to the standard title resource. Each button
                // resolves the callback exactly once, with false for refuse and true for open.
                new MaterialDialogBuilder(activity).title(StringUtils.isEmpty(explainTitle) ? title : explainTitle).content(content)
                        .negativeText(R.string.refuse).positiveText(R.string.to_open).onNegative((dialog, which) -> callBack.start(false))
                        .onPositive((dialog, which) -> callBack.start(true)).show();
            } else {
                callBack.start(true);
            }
        };
    }

    public static PermissionUtils.OnExplainListener getPhotoAlbumExplainListener() {
        return (activity, permissions, callBack) -> {
            new MaterialDialogBuilder(activity).title(R.string.permission_explain_title)
                    .content("相册\n" + "用于选取相册照片进行文档内插入使用。").negativeText(R.string.refuse).positiveText(R.string.to_open)
                    .onNegative((dialog, which) -> callBack.start(false))
                    .onPositive((dialog, which) -> callBack.start(true)).show();
        };
    }

}
