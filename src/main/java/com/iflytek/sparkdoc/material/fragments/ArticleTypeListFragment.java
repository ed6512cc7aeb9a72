/*
 * Lists material articles for one article type, which it reads from its arguments. It fetches
 * through SparkViewModel.getArticles(keywords, topic) on resume, on refresh, on load-more and when
 * the network comes back. A LiveData observer either shows the empty view or hands the rows to the
 * adapter. Tapping an item opens a local .docx copy from the export directory and downloads it
 * first if it is missing. The more button downloads the file and shows its progress on the row.
 */
package com.iflytek.sparkdoc.material.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.adapter.BaseAdapter;
import com.iflytek.sparkdoc.core.constants.model.MaterialArticleModel;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.files.FileManager;
import com.iflytek.sparkdoc.core.network.ProgressRepoListener;
import com.iflytek.sparkdoc.material.adapter.MaterialArticleListAdapter;
import com.iflytek.sparkdoc.utils.AttachmentUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import app.util.ToastUtils;

import java.io.File;
import java.util.List;

public class ArticleTypeListFragment extends BaseTypeListFragment<MaterialArticleModel> {


    public ArticleTypeListFragment() {
    }

    @Override
    public BaseAdapter<MaterialArticleModel, RecyclerView.ViewHolder> getMaterialListAdapter() {
        // Created on first call and kept in the shared materialListAdapter field, so the base
        // class and the observers below use the same instance.
        if (materialListAdapter == null) {
            materialListAdapter = new MaterialArticleListAdapter();
        }
        return materialListAdapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Both observers are tied to the view lifecycle, so they detach when the view is
        // destroyed.
        mSparkViewModel.mRefreshIndicatorLiveData.observe(getViewLifecycleOwner(), aBoolean -> swipeRefreshLayout.setRefreshing(aBoolean));
        mSparkViewModel.materialArticalLiveData.observe(getViewLifecycleOwner(), datas -> {
            // A null or empty result hides the list and shows the empty view without touching the
            // adapter, so the old rows stay in it while hidden.
            if (datas == null || datas.size()==0) {
                recyclerView.setVisibility(View.GONE);
                evEmpty.setVisibility(View.VISIBLE);
                return;
            }
            logDebug("onSuccess", datas.toString());
            evEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (materialListAdapter != null) {
                // The adapter also receives the current keywords along with the rows.
                materialListAdapter.setDatas(datas, keywords);
            }
        });
    }

    @Override
    public void onChangeNetAbs() {
        // Fetches again with the current keywords and topic when the network reconnects.
        mSparkViewModel.getArticles(keywords, topic);
    }

    @Override
    public View onCreateViewAbs(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_material_essay_fs_view, container, false);
    }

    @Override
    public void onLoadMore() {
        mSparkViewModel.getArticles(keywords, topic);
    }

    @Override
    public void onRefresh(boolean showIndicator) {
        // Search calls pass false, so only pull-to-refresh turns the spinner on; the observer
        // above applies every value of the same live data to the spinner.
        if (showIndicator)
            mSparkViewModel.mRefreshIndicatorLiveData.setValue(true);
        mSparkViewModel.getArticles(keywords, topic);
    }


    @Override
    public void onResume() {
        // super.onResume copies the search box into keywords first, so the request below uses the
        // latest query.
        super.onResume();
        String type;
        // Maps the localized title to a topic code by comparing it with string resources; for
        // example, a title equal to str_speaker gives "2", and a title that matches none of the
        // five gives an empty topic.
        if (mArticleType.equals(getString(R.string.str_report))){
            type = "1";
        }else if (mArticleType.equals(getString(R.string.str_speaker))){
            type = "2";
        }else if (mArticleType.equals(getString(R.string.str_notification))){
            type = "3";
        }else if  (mArticleType.equals(getString(R.string.str_experience))){
            type = "6";
        } else if  (mArticleType.equals(getString(R.string.str_invite))){
            type = "7";
        }else {
            type = "";
        }
        topic = type;
        mSparkViewModel.getArticles(keywords,topic);
    }

    public static ArticleTypeListFragment newInstance(String args) {
        Bundle bundle = new Bundle();
        ArticleTypeListFragment fragment = new ArticleTypeListFragment();
        // Same key as ArticleListFragment.KEY_ARTICLE_TYPE; BaseTypeListFragment.onCreate reads it
        // back.
        bundle.putString("key_article_type", args);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onItemClick(MaterialArticleModel info, int position) {
        //打开本地文件，不存在时先下载
        File resultDir = FileManager.getDocResourcesDir("materials","export");

        if (!resultDir.exists()) {
            resultDir.mkdirs();
        }
        // The file name comes from the title; for example, "Q1/Q2 plan" becomes "Q1_Q2 plan.docx".
        File resultFile = articleFile(resultDir, info.title);

        // An existing copy opens at once in a system app chosen by MIME type; a toast appears when
        // no app can handle it.
        if (resultFile.exists()) {
            String mimeType = MediaFileUtils.getMimeType(resultFile.getName());
            if(!AttachmentUtil.openFileBySystem(requireContext(), resultFile, mimeType)){
                ToastUtils.show(R.string.tip_no_match_app);
            }
        } else {
            // 立即下载
            download(resultFile.getAbsolutePath(), info, position, false, () -> {
                String mimeType = MediaFileUtils.getMimeType(resultFile.getName());
                if(!AttachmentUtil.openFileBySystem(requireContext(), resultFile, mimeType)){
                    ToastUtils.show(R.string.tip_no_match_app);
                }
            });
        }
    }

    @Override
    public void onItemMoreClick(MaterialArticleModel info, int position) {
        //立即下载
        File resultDir = FileManager.getDocResourcesDir("materials","export");

        if (!resultDir.exists()) {
            resultDir.mkdirs();
        }
        File resultFile = articleFile(resultDir, info.title);

        // An article that is already downloaded needs no action, so this branch is empty.
        if (resultFile.exists()) {

            //文件已存在
        } else {
            // 立即下载
            download(resultFile.getAbsolutePath(), info,position, true, null);
        }
    }

    private void download(String path, MaterialArticleModel data, int position, boolean showProgress, Runnable runnable) {
        // Paths from articleFile already end in .docx and pass through unchanged; any other path
        // gets the suffix added.
        String absPath = path.endsWith(".docx") ? path : (path + ".docx");
        mSparkViewModel.readMaterialActicle(data.id, absPath, new ProgressRepoListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                // Progress is posted to the UI thread; for example, 512 of 2048 bytes sets current
                // to 25, and the final done call also marks the row finished and shows the success
                // toast.
                if (showProgress) {
                    post(() -> {
                        data.current = (int) ((progress * 100) / total);
                        if (done) {
                            data.isDone = true;
                            ToastUtils.showIconToast("下载成功", ToastUtils.ToastType.SUCCESS);
                        }
                        getMaterialListAdapter().updateItem(position, data);
                    });
                    // Pauses the thread that reports progress for 100 ms after each posted update,
                    // which spaces out row refreshes.
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    // 执行回调
                    if (done && runnable != null) {
                        // The open callback is posted to the UI thread, and a null runnable is
                        // skipped.
                        post(() -> runnable.run());
                    }
                }

            }

            @Override
            public boolean onFail(ApiException error) {
                // Only downloads with progress mark the row failed and show a toast; a failed
                // tap-to-open download shows nothing. Returns true in every case.
                if (showProgress) {
                    post(() -> {
                        data.isFail = true;
                        getMaterialListAdapter().updateItem(position, data);
                        ToastUtils.showIconToast("下载失败" + data.content, ToastUtils.ToastType.WARN);
                    });
                }
                return true;
            }

            @Override
            public void onSuccess(Object value) {

            }
        }).observe(getViewLifecycleOwner(), s -> data.url = s);
    }

    /**
     * String.valueOf turns a null title into the text "null"; both kinds of slash become
     * underscores, so the title stays a single path segment.
     */
    private static File articleFile(File dir, String title) {
        String name = String.valueOf(title).replace('/', '_').replace('\\', '_');
        return new File(dir, name + ".docx");
    }

    private void processItemView(String url) {
        ToastUtils.show("素材展示页");
    }

}
