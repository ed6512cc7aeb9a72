/*
 * Creates MaterialDialog builders with the app's title, content and button colors, a blocking
 * progress dialog built on them, and a folder-name input dialog. On submit, that dialog asks
 * FsOptViewModel to create the folder and observes the returned result. On success it records the
 * new item through FsPostData; on failure it shows the server message.
 */
package com.iflytek.sparkdoc.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.text.InputType;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;

import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsPostData;
import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseActivity;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import app.viewmodel.FsOptViewModel;
import com.iflytek.sparkdoc.views.material.MaterialInputDialogBuilder;
import app.util.ToastUtils;

public class MaterialUtil {

    private static ColorStateList createColorStateList(int normal, int selected) {
        // ColorStateList uses the first state set that matches, so pressed or checked get the
        // selected color. The empty set must stay last as the fallback.
        final int[] colors = new int[]{selected, selected, normal};
        final int[][] states = new int[3][];
        states[0] = new int[]{android.R.attr.state_pressed};
        states[1] = new int[]{android.R.attr.state_checked};
        states[2] = new int[]{};
        return new ColorStateList(states, colors);
    }

    public static MaterialDialog.Builder createMaterialDialogBuilder(Context context) {

        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.titleColorRes(R.color.font_semi)
                .contentColorRes(R.color.font_semi)
                .positiveColor(ContextCompat.getColor(context, R.color.colorPrimaryDark))
                .negativeColor(ContextCompat.getColor(context, R.color.colorPrimary));

        return builder;
    }

    public static MaterialDialog.Builder createMaterialDialogBuilderWithoutSkin(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.titleColorRes(R.color.font_semi).contentColorRes(R.color.font_semi);
        return builder;
    }

    public static MaterialDialog createWaitingDialog(Context context, String title) {
        // Indeterminate progress with cancelable(false), so the caller must dismiss it.
        return createMaterialDialogBuilder(context)
                .progress(true, -1)
                .cancelable(false)
                .content(title)
                .build();
    }

    public static void showCreateFolderDialog(final BaseActivity activity, VoDocCreate docCreate, FsOptViewModel fsOptViewModel) {
        // Input is capped at 100 characters, and the tip text shows the same limit.
        new MaterialInputDialogBuilder(activity)
                .setMaxInputLength(100)
                .setMaxTip(String.format("字数不可超过%d", 100))
                .setInputType(InputType.TYPE_CLASS_TEXT)
                .setInputCallback("", "", (dialog, input) -> {
                    // Empty input is ignored. Whitespace-only input still passes, since isEmpty
                    // does not trim.
                    if (!TextUtils.isEmpty(input)) {
                        // The activity is the lifecycle owner, so the observer is removed when it
                        // is destroyed. Each submission adds a new observer.
                        fsOptViewModel.folderCreate(input.toString(), docCreate.parentFid).observe(activity, new Observer<BaseDto<FsItemTb>>() {
                            @Override
                            public void onChanged(BaseDto<FsItemTb> dto) {
                                // Code 0 means success, and the created item's fid, name and space
                                // type are passed to FsPostData.
                                if (dto.getCode() == 0) {
                                    FsItemTb data = dto.getData();
                                    FsPostData.createDefaultInstance(data.getFid(), data.getName(), data.getSpaceType());
                                } else {
                                    // Any nonzero code shows the server's message as a toast.
                                    ToastUtils.show(dto.getMessage());
                                }

                            }
                        });
                    }
                })
                .negativeText(R.string.cancel)
                .title("新建文件夹")
                .onNegative((dialog1, which) -> {

                }).show();

    }

}
