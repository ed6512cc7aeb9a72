/*
 * Shows a local file given by the "key_file_path" extra: an icon picked by its extension, the file
 * name and a prompt holding the path. The open button hands the file to another app with a MIME
 * type guessed from the name. The more buttons open DownloadMoreDialog for saving or sharing.
 * Saving copies the file through FileUtils.saveToDownloads on the io scheduler, and the resulting
 * Uri comes back on the main thread through ApiCallback and a Consumer, which shows the save path
 * or a failure toast.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;

import app.util.AttachmentUtils;
import app.util.FileUtils2;
import app.util.FileUtils;
import app.util.PermissionUtils;

import app.dialog.DownloadMoreDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.function.Consumer;

import io.reactivex.schedulers.Schedulers;

import app.log.Logger2;

import app.util.ResourceUtils;

import app.session.FileManager;

import app.callback.ApiCallback;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import app.network.BaseHttpObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class FilePreviewActivity extends BaseImplActivity {
    public File file;
    public String filePath;
    public ImageView attachmentTypeImage;
    public TextView fileNameText;
    public TextView promptText;
    public TextView openButton;
    public String title;
    public AppToolBar toolBar;

    @Override // com.iflytek.sparkdoc.base.activity.BaseImplActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_preview);
        Intent intent = getIntent();
        this.title = intent.getStringExtra("title");
        this.filePath = intent.getStringExtra("key_file_path");
        this.toolBar = (AppToolBar) findViewById(R.id.tool_bar);
        this.toolBar.setTitle(this.title);
        // Toolbar clicks are routed into the same listener as the open button.
        this.toolBar.setOnToolBarClickListener(view -> FilePreviewActivity.this.onToolBarClick(view));
        this.attachmentTypeImage = (ImageView) findViewById(R.id.iv_attachment_type);
        this.fileNameText = (TextView) findViewById(R.id.tv_file_name);
        this.promptText = (TextView) findViewById(R.id.tv_prompt);
        this.openButton = (TextView) findViewById(R.id.tv_open);
        this.openButton.setOnClickListener(this.optionsClickListener);
        showFileInfo();
    }

    private boolean onToolBarClick(View view) {
        this.optionsClickListener.onClick(view);
        return false;
    }

    @SuppressLint({"SetTextI18n"})
    public final void showFileInfo() {
        // The field is set even when the file is missing, so the open button checks exists() again
        // before use.
        this.file = new File(this.filePath);
        if (!this.file.exists()) {
            showToast(getString(R.string.file_not_exist));
            return;
        }
        this.promptText.setText("文件已下载\n文件路径：" + this.filePath + "\n可使用其他应用打开");
        this.fileNameText.setText(this.file.getName());
        String path = this.file.getAbsolutePath();
        int dotIndex = path.lastIndexOf(".");
        // The suffix keeps its dot, for example "/x/report.pdf" gives ".pdf"; without a dot it is
        // empty.
        String suffix = dotIndex >= 0 ? path.substring(dotIndex) : "";
        AttachmentUtils.setAttachmentIcon(this.attachmentTypeImage, suffix);
    }

    public final View.OnClickListener optionsClickListener = new View.OnClickListener() {
        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            Activity activity = FilePreviewActivity.this;
            switch (view.getId()) {
                case R.id.tv_open:
                    if (!FilePreviewActivity.this.file.exists()) {
                        return;
                    }
                    String mimeType = FileUtils.guessMimeType(new File(FilePreviewActivity.this.filePath).getName());
                    Logger2.info("FilePreviewActivity", "export file mimeType:" + mimeType);
                    // When no app accepts the file, a no-match toast is shown.
                    if (view.getId() == R.id.tv_open && !AttachmentUtils.openFile(activity, FilePreviewActivity.this.file, mimeType)) {
                        FilePreviewActivity.this.showToastRes(R.string.tip_no_match_app);
                        return;
                    }
                    return;
                case R.id.btn_more1:
                case R.id.iv_more:
                    // More options are only offered for a path that FileUtils2 accepts.
                    if (!FileUtils2.isPathValid(FilePreviewActivity.this.filePath)) {
                        FilePreviewActivity.this.showToastRes(R.string.prompt_not_xecutable);
                        return;
                    } else {
                        showMoreOptions(activity, view);
                        return;
                    }
                default:
                    return;
            }
        }

        // Handles the dialog's items: save asks for storage permission before copying, share
        // passes the file with its guessed MIME type.
        private class MoreOptionClickListener implements View.OnClickListener {
            final Activity activity;

            MoreOptionClickListener(Activity activity) {
                this.activity = activity;
            }

            @Override // android.view.View.OnClickListener
            public void onClick(final View v) {
                final File file = new File(FilePreviewActivity.this.filePath);
                if (v.getId() == R.id.tv_save) {
                    // Format string whose placeholder onFileSaved fills with the Downloads path.
                    final String savePath = ResourceUtils.getString(R.string.prompt_file_save_path);
                    PermissionUtils.requestStoragePermission(this.activity, new Runnable() {
                        @Override // java.lang.Runnable
                        public final void run() {
                            MoreOptionClickListener.this.saveFile(file, savePath);
                        }
                    });
                } else if (v.getId() == R.id.tv_share) {
                    FileUtils.shareFile(this.activity, FilePreviewActivity.this.file, FileUtils.guessMimeType(file.getName()));
                }
            }

            public void saveFile(File file, String savePath) {
                try {
                    // Only a failure to open the stream reaches the catch below; errors during the
                    // async copy go to BaseHttpObserver instead.
                    InputStream in = new FileInputStream(FilePreviewActivity.this.filePath);
                    FilePreviewActivity.this.saveToDownloads(file.getName(), in, new Consumer<Uri>() {
                        @Override // java.util.function.Consumer
                        public final void accept(Uri savedUri) {
                            MoreOptionClickListener.this.onFileSaved(file, savePath, savedUri);
                        }
                    });
                } catch (Exception e) {
                    FilePreviewActivity.this.showToastRes(R.string.prompt_file_save_fail);
                }
            }

            public void onFileSaved(File file, String savePath, Uri uri) {
                // A null Uri from the save counts as failure.
                if (uri != null) {
                    String downloadsPath = FileManager.getSdcardPath(Environment.DIRECTORY_DOWNLOADS, file.getName());
                    FilePreviewActivity.this.showToast(String.format(savePath, downloadsPath));
                    return;
                }
                FilePreviewActivity.this.showToastRes(R.string.prompt_file_save_fail);
            }
        }

        private void showMoreOptions(Activity activity, View v) {
            DownloadMoreDialog dialog = DownloadMoreDialog.newInstance();
            dialog.setClickListener(new MoreOptionClickListener(activity));
            dialog.show(FilePreviewActivity.this.getSupportFragmentManager(), "file_preview_more");
        }
    };

    public void saveToDownloads(final String fileName, final InputStream in, final Consumer<Uri> consumer) {
        runSaveAsync(fileName, in, new ApiCallback<BaseDto<Uri>>() {
            @Override // app.callback.ApiCallback
            public void onSuccess(BaseDto<Uri> response) {
                // Unwraps the Uri from the BaseDto for the consumer.
                consumer.accept(response.getData());
            }
        });
    }

    public void runSaveAsync(final String fileName, final InputStream in, ApiCallback<BaseDto<Uri>> callback) {
        // The emitter sends one success value and then completes; the copy runs on the io
        // scheduler and the result is observed on the main thread.
        Observable<BaseDto<Uri>> observable = Observable.create(emitter -> FilePreviewActivity.saveFileContent(fileName, in, emitter));
        observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseHttpObserver<>(callback));
    }

    public static void saveFileContent(String fileName, InputStream in, ObservableEmitter<BaseDto<Uri>> emitter) throws Exception {
        Uri uri = FileUtils.saveToDownloads(fileName, in);
        emitter.onNext(BaseDto.success(uri));
        emitter.onComplete();
    }

    @Override // com.iflytek.sparkdoc.base.activity.BaseImplActivity, androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, android.app.Activity
    public void onDestroy() {
        super.onDestroy();
        // Pending callbacks are removed after the base class has torn down.
        removeAllCallbacks();
    }
}
