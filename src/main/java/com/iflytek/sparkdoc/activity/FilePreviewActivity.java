/*
 * Shows one local file whose path and title arrive as Intent extras. onCreate builds the views and
 * sends both the toolbar and the open button into one shared click listener, then applyFileInfo
 * fills in the name and type icon. Opening hands the file to another app by its MIME type. The
 * more action opens a dialog that can share the file or save a copy to the public Downloads
 * collection. Saving goes through insertFileToDownloadStoreAsync, and its Uri comes back via the
 * LiveData from insertFileToDownloadStore, which the save handler observes to choose a success or
 * failure toast.
 */
package com.iflytek.sparkdoc.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ToastUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.network.base.BaseHttpObserver;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.utils.AttachmentUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import com.iflytek.sparkdoc.views.AppToolBar;
import com.iflytek.sparkdoc.views.dialog.DownloadMoreDialog;

import rx.Observable;

import rxandroid.RxSchedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import utils.FileSizeUtils;
import utils.StringResUtils;

//文件预览界面

public class FilePreviewActivity extends BaseImplActivity {

    private static final String TAG = "FilePreviewActivity";

    public static final String KEY_FILE_PATH = "key_file_path";
    public static final String KEY_TITLE = "title";
    /**
     * Read from the launching Intent in onCreate; filePath is used as is and reread on each click.
     */
    public String title;
    public String filePath;
    private AppToolBar appToolbar;
    private ImageView mAttachmentTypeIV;
    private TextView promtTV, fileNamtTV, openTV;
    /**
     * 待操作的文件
     */
    private File mTargetFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        title = getIntent().getStringExtra(KEY_TITLE);
        filePath = getIntent().getStringExtra(KEY_FILE_PATH);
        appToolbar = findViewById(R.id.tool_bar);
        appToolbar.setTitle(title);
        // Toolbar clicks go into mClickListener so the more ids are handled in the same switch as
        // the open button; the lambda returns false.
        appToolbar.setOnToolBarClickListener(view -> {
            mClickListener.onClick(view);
            return false;
        });

        mAttachmentTypeIV = (ImageView) findViewById(R.id.iv_attachment_type);
        fileNamtTV = (TextView) findViewById(R.id.tv_file_name);
        promtTV = (TextView) findViewById(R.id.tv_prompt);
        openTV = (TextView) findViewById(R.id.tv_open);
        openTV.setOnClickListener(mClickListener);
        // Runs last because it writes into the file name and icon views found above.
        applyFileInfo();
    }

    private void applyFileInfo() {
        // Assigned before the existence check so later handlers have a File object even when the
        // file is missing.
        mTargetFile = new File(filePath);
        if (!mTargetFile .exists()) {
            Toast.makeText(this, getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        fileNamtTV.setText(mTargetFile .getName());
        String filePathOrUrl = mTargetFile.getAbsolutePath();
        // Uses the last dot of the full path, keeping the dot, e.g. "/sdcard/docs/report.pdf"
        // gives ".pdf".
        int dotIndex = filePathOrUrl.lastIndexOf(".");
        // A file without an extension gets an empty suffix
        AttachmentUtil.applyAttachmentIcon(mAttachmentTypeIV, dotIndex >= 0 ? filePathOrUrl.substring(dotIndex) : "");
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int i = view.getId();
            if (i == R.id.btn_more || i == R.id.iv_more) {
                // Checked on every tap because the file may be gone since the screen opened; if so
                // only a toast is shown and no dialog opens.
                if (FileSizeUtils.isFileExists(filePath)) {
                    View.OnClickListener mMoreOperationListener = v -> {
                        File targetFile = new File(filePath);
                        int id = v.getId();
                        if (id == R.id.tv_save) {
                            // Read here so the format string is ready when the asynchronous result
                            // arrives; its placeholder is filled with the public display path of
                            // the saved name.
                            String savePromt = StringResUtils.getString(R.string.prompt_file_save_path);
                            // The save work is passed as a callback to the permission check rather
                            // than run directly.
                            MediaFileUtils.checkSavePermission(FilePreviewActivity.this, () -> {
                                try {
                                    // Opening the stream can throw if the file vanished after the
                                    // check above; that case falls to the catch and shows the same
                                    // failure toast as a null Uri.
                                    insertFileToDownloadStore(targetFile.getName(), new FileInputStream(filePath))
                                            .observe(FilePreviewActivity.this, uri -> {
                                        // A null Uri from the insert is the failure signal,
                                        // because the insert result is always wrapped as a
                                        // success.
                                        if (uri != null) {
                                            ToastUtils.u(String.format(savePromt, FileManager.getPublicToastFilePath(Environment.DIRECTORY_DOWNLOADS, targetFile.getName())));
                                        } else {
                                            ToastUtils.t(R.string.prompt_file_save_fail);
                                        }
                                    });
                                } catch (FileNotFoundException e) {
                                    e.printStackTrace();
                                    ToastUtils.t(R.string.prompt_file_save_fail);

                                }
                            });
                        } else if (id == R.id.tv_share) {
                            String mimeType = MediaFileUtils.getMimeType(targetFile.getName());
                            // Shares mTargetFile, which points at the same path as targetFile.
                            MediaFileUtils.shareFileBySystem(FilePreviewActivity.this, mTargetFile, mimeType);
                        }
                    };
                    DownloadMoreDialog dialog = DownloadMoreDialog.newInstance();
                    dialog.setOnClickListener(mMoreOperationListener);
                    dialog.show(getSupportFragmentManager(), "file_preview_more");
                } else {
                    ToastUtils.v(R.string.prompt_not_xecutable);
                }
            } else if (i == R.id.tv_open) {
                // Missing file on open returns silently, unlike the more action which shows a
                // toast.
                if (!mTargetFile.exists()) {
                    return;
                }
                String mimeType = MediaFileUtils.getMimeType(new File(filePath).getName());
                LogUtil.i(TAG, "export file mimeType:" + mimeType);
                if (view.getId() == R.id.tv_open) {
                    // A false result means no app accepted the file for this MIME type.
                    if (!AttachmentUtil.openFileBySystem(FilePreviewActivity.this, mTargetFile, mimeType)) {
                        ToastUtils.v(R.string.tip_no_match_app);
                    }
                }
            }
        }
    };

    /**
     * Returns the LiveData at once, before the insert finishes; only onSuccess is overridden here,
     * so a value is set only on that path.
     */
    public LiveData<Uri> insertFileToDownloadStore(String name, InputStream inputStream) {
        MutableLiveData<Uri> liveData = new MutableLiveData<>();
        insertFileToDownloadStoreAsync(name, inputStream, new BaseRepoCallback<BaseDto<Uri>>() {
                    @Override
                    public void onSuccess(BaseDto<Uri> baseDto) {
                        liveData.setValue(baseDto.getData());
                    }
                });
        return liveData;
    }

    public void insertFileToDownloadStoreAsync(String name,
                                               InputStream inputStream,
                                               BaseRepoCallback<BaseDto<Uri>> callback) {

        // The insert result, null or not, is emitted wrapped in BaseDto.success and then the
        // stream completes, so the consumer must test the Uri itself.
        Observable.create(emitter -> {
                    Uri insertFileToDownload = MediaFileUtils.insertFileToDownload(name, inputStream);
                    emitter.onNext(BaseDto.success(insertFileToDownload));
                    emitter.onComplete();
                })
                .J(rxschedulers.Schedulers.b())
                .x(RxSchedulers.c())
                .a(new BaseHttpObserver<>(callback));
    }
}
