/*
 * Shows imported document text on a preview screen by pulling it in chunks from the shared
 * MaterialContentBinder2 instance and appending each one to a TextView. A 50 ms timer drives the
 * reads, with the text appended on the main thread. The handle kept in subscription is the shared
 * state: it stops the timer once the binder returns null, or earlier when the activity is
 * destroyed. After the last chunk the binder is cleared, so its content can be shown only once.
 */
package com.iflytek.sparkdoc.function.by_manuscript.activity;

import app.repository.BaseRepository;

import io.reactivex.disposables.Disposable;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.binder.MaterialContentBinder2;

import java.util.concurrent.TimeUnit;

import app.network.BaseDefaultObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * import doc 的内容预览
 * <p>
 */
public class ImportDocPreviewActivity extends BaseImplActivity {

    /**
     * Found in onCreate before loading starts, so the first tick always has a view to append to.
     */
    public TextView tvContent;
    /**
     * Set when the timer subscribes; used to stop it from either the tick handler or onDestroy.
     */
    public Disposable subscription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_doc_preview);
        AppToolBar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle("");
        tvContent = findViewById(R.id.tv_content);
        loadTextContent();
    }

    @SuppressLint("CheckResult")
    public final void loadTextContent() {
        final MaterialContentBinder2 binder = MaterialContentBinder2.getInstance();
        // Every 50 ms one chunk is read from the binder and appended on the main thread, until the
        // binder has nothing left.
        Observable.interval(50L, TimeUnit.MILLISECONDS)
                .subscribeOn(BaseRepository.ioScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new BaseDefaultObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Kept so disposeSubscription can stop the interval; without it the timer would
                // keep firing after the text is complete.
                subscription = d;
            }

            @Override
            public void onSuccess(Long tick) {
                String content = binder.getNextContent();
                if (content != null) {
                    logDebug("loadTextContent, content", "" + content.length());
                    appendContent(content);
                } else {
                    // A null chunk marks the end: the timer stops first, then the total length is
                    // logged and the binder is cleared.
                    disposeSubscription();
                    logDebug("length", "" + tvContent.getText().length());
                    binder.clear();
                }
            }
        });
    }

    public final void appendContent(CharSequence subContent) {
        // Null checks keep a late tick or empty chunk from failing; null content is not appended.
        if (tvContent == null || subContent == null) {
            return;
        }
        tvContent.append(subContent);
    }

    @Override
    public void onDestroy() {
        // Stops the timer if the activity closes before every chunk has been read.
        disposeSubscription();
        super.onDestroy();
    }

    public final void disposeSubscription() {
        BaseRepository.dispose(subscription);
    }
}
