/*
 * Streams text held by the InfoIndexContentBinder singleton into a TextView. A 50 ms interval on
 * the main thread pulls the next piece with getNextContent and appends it. Once a null comes back,
 * the subscription is disposed and the binder cleared. The Disposable is kept in a field so that
 * onDestroy can stop the ticker if the user leaves before the content runs out.
 */
package com.iflytek.sparkdoc.function.content_gen.activity;

import app.repository.BaseRepository;

import io.reactivex.Observable;

import io.reactivex.disposables.Disposable;

import android.os.Bundle;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.binder.InfoIndexContentBinder;

import java.util.concurrent.TimeUnit;

import app.network.BaseDefaultObserver;

public class InfoIndexPreviewActivity extends BaseImplActivity {

    public TextView contentView;
    public Disposable subscription;

    public final void disposeSubscription() {
        BaseRepository.dispose(subscription);
    }

    public final void startLoadingContent() {
        final InfoIndexContentBinder binder = InfoIndexContentBinder.getInstance();
        // 分段读取缓存内容并追加到文本，读完后结束订阅
        Observable.interval(50L, TimeUnit.MILLISECONDS).compose(BaseRepository.mainThread()).subscribe(new BaseDefaultObserver<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                super.onSubscribe(d);
                // Stored before any tick arrives, so both the end-of-content branch and onDestroy
                // can dispose it.
                subscription = d;
            }

            @Override
            public void onSuccess(Long tick) {
                final String content = binder.getNextContent();
                if (content != null) {
                    logDebug(new Object[]{"loadTextContent, content", content.length() + ""});
                    appendContent(content);
                } else {
                    // Null marks the end of the buffered content; without disposing, the interval
                    // would keep firing every 50 ms. The total length is logged before the binder
                    // is cleared.
                    disposeSubscription();
                    logDebug(new Object[]{"length", contentView.getText().length() + ""});
                    binder.clear();
                }
            }
        });

    }

    /**
     * Ignores null pieces and calls made before contentView has been found.
     */
    public final void appendContent(CharSequence content) {
        if (contentView != null && content != null)
            contentView.append(content);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_import_doc_preview);
        AppToolBar toolBar = (AppToolBar) findViewById(R.id.tool_bar);
        toolBar.setTitle("");
        contentView = (TextView) findViewById(R.id.tv_content);
        startLoadingContent();
    }

    @Override
    public void onDestroy() {
        // Disposed before super so that no further tick appends to the view of a destroyed
        // activity.
        disposeSubscription();
        super.onDestroy();
    }


}
