/*
 * Lets the user pick files from external storage and hands their paths back to the activity that
 * launched it. onCreate reads the from_type extra, checks the storage state and read permission,
 * then starts a FileSearcher. The searcher's callback fills the document and audio lists and shows
 * one tab. Taps reported by FileSelectorAdapter either return one path at once or toggle selection
 * flags on shared FileItem objects, and getSelectedFiles later collects those flags across both
 * lists. A search mode filters both lists by name, and an all-files menu item hands off to the
 * system picker, whose result is returned the same way.
 */
package com.iflytek.sparkdoc.fileexplore;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.utils.FileExplorerUtils;
import com.iflytek.sparkdoc.utils.MaterialUtil;
import app.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.UriUtils;

public class FileSelectorActivity extends BaseImplActivity implements FileSelectorAdapter.OnItemClickListener {

    private static final String TAG = "FileSelectorActivity";
    /**
     * Request code for the system file picker opened from the all-files menu item; its result
     * arrives in onActivityResult.
     */
    private static final int REQUEST_CHOOSEFILE = 0x66;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult starts the
     * search when it is granted and shows the empty view otherwise.
     */
    private static final int PERMISSION_RQ = 0x65;
    /**
     * Menu item ids added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int SEARCH = 1;
    private static final int ALL_FILE = 0;
    public RecyclerView mRcFileList;
    private FileSelectorAdapter mRcAdapter;
    public TextView mTvDocs, mTvAudios;
    public View mBtnDocs, mBtnAudios;
    public Button btnSelect;
    public View lineDoc, lineAudios;
    public View llTab, emptyView;
    public TextView tvEmpty;
    private FileSearcher mFileSearchTask;
    /**
     * Id of the tab last shown (btn_docs or btn_audios), replayed through onClick when search is
     * cancelled; it stays 0 until a tab is first chosen.
     */
    private int mCurrentTabId;
    /**
     * Filled by FileSearcher and replaced as whole lists in onPostExecute; their FileItem objects
     * carry the isSelect flags that getSelectedFiles reads.
     */
    private List<FileItem> mDocFiles = new ArrayList<FileItem>();
    private List<FileItem> mAudioFiles = new ArrayList<FileItem>();

    /**
     * Read from the FROM_TYPE extra. Type 0 disables the documents tab, uses the IR audio filter,
     * opens on the audio tab and refuses long-press multi-select. Type 1 applies the attachment
     * filters, and any other value keeps FileSearcher's own filters.
     */
    private int fromType = -1;
    public static final String FROM_TYPE = "from_type";

    // 将onClick里的id接入，进行分配
    private View.OnClickListener viewClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Routes view clicks to onClick(int), so tab switching can also be triggered by id
            // from code, as onCancelClick and onPostExecute do.
            FileSelectorActivity.this.onClick(v.getId());
        }
    };

    /**
     * 点击事件处理
     */
    public void onClick(int id) {
        List<File> list;
        switch (id) {
            case R.id.btn_select:
                // Multi-select confirm: every flagged file from both lists is returned, not only
                // the visible tab. Paths go in _paths as an array and their summed byte length in
                // _totalSize; for example, files of 1200 and 800 bytes give _totalSize 2000.
                list = getSelectedFiles();
                Intent intent = getIntent();
                String[] paths = new String[list.size()];
                long totalSize = 0;
                for (int i = 0; i < list.size(); i++) {
                    File cur = list.get(i);
                    paths[i] = cur.getAbsolutePath();
                    totalSize += cur.length();
                }
                intent.putExtra("_paths", paths);
                intent.putExtra("_totalSize", totalSize);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.btn_docs:
                // Switching tabs only replaces the adapter list, so selections survive because
                // they live on the FileItem objects.
                mCurrentTabId = id;
                setDatas(mDocFiles);
                changeSelectStatus(id);
                break;
            case R.id.btn_audios:
                mCurrentTabId = id;
                setDatas(mAudioFiles);
                changeSelectStatus(id);
                break;
        }
    }

    /**
     * Shows the underline under the given tab only; any id other than btn_docs is treated as the
     * audio tab.
     */
    private void changeSelectStatus(int tabId) {
        if(tabId == R.id.btn_docs){
            lineDoc.setVisibility(View.VISIBLE);
            lineAudios.setVisibility(View.GONE);
        }else {
            lineDoc.setVisibility(View.GONE);
            lineAudios.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateContent(R.layout.activity_file_selector);

        // Non-cancellable indeterminate dialog, shown in onPerExecute while FileSearcher runs and
        // cancelled when results arrive.
        loadingDialog = MaterialUtil.createMaterialDialogBuilder(this)
                .content(R.string.loading_msg)
                .progress(true, 0)
                .progressIndeterminateStyle(false)
                .canceledOnTouchOutside(false)
                .cancelable(false)
                .build();
        initView();
        mRcAdapter = new FileSelectorAdapter();
        mRcAdapter.setOnItemClickListener(this);
        mRcFileList.setLayoutManager(new LinearLayoutManager(this));
        mRcFileList.setAdapter(mRcAdapter);

        fromType = getIntent().getIntExtra(FROM_TYPE, -1);
        // For type 0 the documents tab is disabled and greyed out; for every other type the
        // confirm button is labelled insert.
        if (fromType == 0) {
            mBtnDocs.setEnabled(false);
            mTvDocs.setTextColor(ContextCompat.getColor(this, R.color.font_light));
        } else {
            btnSelect.setText(R.string.insert);
        }
        mSearchHelper = new FileSelectorSearchHelper(mOnSearchEventListener);
        checkPermissionAndInitPath();
    }

    private MaterialDialog loadingDialog;

    private void checkPermissionAndInitPath() {
        // Without mounted external storage no search runs, and the empty view shows the default
        // message.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            setDatas(new ArrayList<>());
            return;
        }

        // Runtime permission checks apply from API 23 (M) on; on older releases the search starts
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        PERMISSION_RQ);
            } else {
                startSearchFileTask();
            }
        } else {
            startSearchFileTask();
        }
    }

    /**
     * Builds a FileSearcher with filters chosen by fromType and runs it on the external storage
     * root; results come back through mFileResultCallback.
     */
    private void startSearchFileTask() {
        File sdCardPath = Environment.getExternalStorageDirectory();
        if (sdCardPath == null) {
            setDatas(new ArrayList<>());
            return;
        }
        mFileSearchTask = new FileSearcher(mFileResultCallback);
        if (fromType != 0) {
            if (fromType == 1) {
                mFileSearchTask.setDocFileFilter(FileExplorerUtils.ATTACHMENT_DOC_FILTER);
                mFileSearchTask.setAudioFileFilter(FileExplorerUtils.ATTACHMENT_AUDIO_FILTER);
            }
        } else {
            mFileSearchTask.setAudioFileFilter(FileExplorerUtils.IR_AUDIO_FILTER);
        }
        mFileSearchTask.execute(sdCardPath);
    }

    private FileSelectorSearchHelper mSearchHelper;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both items are always shown as actions, and their ids SEARCH and ALL_FILE drive
        // onOptionsItemSelected.
        setTitle("文件选择");
        menu.add(0, SEARCH, 0, "搜索")
                .setIcon(R.drawable.ic_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, ALL_FILE, 0, "全部文件").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    public FileSelectorSearchHelper.OnSearchEventListener mOnSearchEventListener = new FileSelectorSearchHelper.OnSearchEventListener() {
        @Override
        public void onCancelClick() {
            // Hides the keyboard, restores the tabs and shows the last tab's full list again in
            // place of the search results.
            handleInputMethod(mSearchHelper.getSearchEditText(), false);
            llTab.setVisibility(View.VISIBLE);
            onClick(mCurrentTabId);
        }

        @Override
        public void onDeleteClick() {
            // Clears the results and hides the empty view, so a blank query shows nothing rather
            // than the empty message.
            mRcAdapter.setDatas(new ArrayList<>());
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onTextChanged(String searchText) {
            if (StringUtils.isEmpty(searchText)) {
                onDeleteClick();
            } else {
                // Case-sensitive substring match on file names over both lists, with audio matches
                // first. The same FileItem objects are added, so selections made here also show in
                // the tabs. For example, the query rep matches report.docx but not Report.docx.
                List<FileItem> result = new ArrayList<>();
                for (FileItem i : mAudioFiles) {
                    if (i.target.getName().contains(searchText)) {
                        result.add(i);
                    }
                }
                for (FileItem i : mDocFiles) {
                    if (i.target.getName().contains(searchText)) {
                        result.add(i);
                    }
                }
                setDatas(result, getText(R.string.file_explor_search_empty));
            }
        }
    };

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ALL_FILE) {
            // The chosen Uri comes back in onActivityResult under REQUEST_CHOOSEFILE.
            FileExplorerUtils.openSystemFileSelector(this, fromType, REQUEST_CHOOSEFILE);
            return true;
        } else if (item.getItemId() == SEARCH) {
            // Swaps in the search toolbar, hides the tabs, starts from an empty result list and
            // opens the keyboard.
            mSearchHelper.getSearchToolBarView(toolbar, this).setVisibility(View.VISIBLE);
            llTab.setVisibility(View.GONE);
            mOnSearchEventListener.onDeleteClick();
            handleInputMethod(mSearchHelper.getSearchEditText(), true);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Focus is requested first so the keyboard targets this field; hiding goes through the field's
     * window token.
     */
    private void handleInputMethod(EditText editText, boolean show) {
        if (show) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PERMISSION_RQ) {
            if (resultCode == Activity.RESULT_OK) {
                startSearchFileTask();
            } else {
                setDatas(new ArrayList<>());
            }
        } else if (requestCode == REQUEST_CHOOSEFILE) {
            if (resultCode == Activity.RESULT_OK) {
                // The Uri is turned into a File where possible. The Uri itself is also set as the
                // intent's data, so the caller still has it when no path resolves.
                File targetFile = UriUtils.uri2File(data.getData());
                String selectPath = targetFile == null ? null : targetFile.getAbsolutePath();
                LogUtil.i(TAG, "selectPath:" + selectPath);
                Intent intent = getIntent();
                intent.setData(data.getData());
                onPathSelected(intent, selectPath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_RQ) {
            // Only the first result is checked because one permission was requested; a denial
            // leaves the default empty view.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startSearchFileTask();
            } else {
                setDatas(new ArrayList<>());
            }
        }
    }

    /**
     * Single-file result: the path goes in _path and its byte length in _totalSize on the original
     * launch intent, then the activity finishes. A null path is turned into an empty string first.
     */
    private void onPathSelected(Intent intent, String selectedPath) {
        if (selectedPath == null) {
            selectedPath = "";
        }
        intent.putExtra("_path", selectedPath);
        intent.putExtra("_totalSize", new File(selectedPath).length());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void setDatas(List<FileItem> datas) {
        setDatas(datas, getText(R.string.file_explor_empty));
    }

    /**
     * With no items, the empty view is shown with emptyText; otherwise it is hidden. The adapter
     * keeps the given list itself as its data.
     */
    private void setDatas(List<FileItem> datas, CharSequence emptyText) {
        if (datas.size() == 0) {
            tvEmpty.setText(emptyText == null ? "" : emptyText);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        mRcAdapter.setDatas(datas);
    }

    private void showToast(CharSequence text) {
        ToastUtils.show(text.toString());
    }

    private FileSearcher.FileResultCallback mFileResultCallback = new FileSearcher.FileResultCallback() {
        @Override
        public void onPerExecute() {
            loadingDialog.show();
        }

        @Override
        public void onPostExecute(List<FileItem>[] result) {
            mDocFiles = result[0];
            mAudioFiles = result[1];
            loadingDialog.cancel();
            if (fromType == 0) {
                onClick(R.id.btn_audios);
            } else {
                onClick(R.id.btn_docs);
            }
        }

        @Override
        public void onCancel() {
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task exists only after startSearchFileTask has run, hence the null check.
        if (mFileSearchTask != null) {
            mFileSearchTask.destroy();
        }
    }

    /**
     * Launches the selector for a result; the caller reads _paths or _path and _totalSize from the
     * returned intent.
     */
    public static void open(int fromType, int requestCode, Activity context) {
        Intent intent = new Intent(context, FileSelectorActivity.class);
        intent.putExtra(FROM_TYPE, fromType);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Collects flagged files from documents, then from audio, so the result covers both tabs and
     * search results whichever list is on screen.
     */
    public List<File> getSelectedFiles() {
        List<File> ret = new ArrayList<>();
        for (int i = 0, max = mDocFiles.size(); i < max; i++) {
            if (mDocFiles.get(i).isSelect) {
                ret.add(mDocFiles.get(i).target);
            }
        }
        for (int i = 0, max = mAudioFiles.size(); i < max; i++) {
            if (mAudioFiles.get(i).isSelect) {
                ret.add(mAudioFiles.get(i).target);
            }
        }
        return ret;
    }

    private void initView() {
        mRcFileList = findViewById(R.id.rc_list);
        mTvDocs = findViewById(R.id.tv_docs);
        mBtnDocs = findViewById(R.id.btn_docs);
        mTvAudios = findViewById(R.id.tv_audios);
        mBtnAudios = findViewById(R.id.btn_audios);
        lineDoc = findViewById(R.id.line_docs);
        lineAudios = findViewById(R.id.line_audios);
        btnSelect = findViewById(R.id.btn_select);
        llTab = findViewById(R.id.ll_tab);
        emptyView = findViewById(R.id.rl_empty);
        tvEmpty = findViewById(R.id.tv_empty);

        mBtnDocs.setOnClickListener(viewClick);
        mBtnAudios.setOnClickListener(viewClick);
        btnSelect.setOnClickListener(viewClick);
    }

    @Override
    public void onItemClick(int index, boolean isMultModel) {
        // index is a position in the adapter's current list, which may be a tab or search results.
        FileItem item = mRcAdapter.getDatas().get(index);
        File file = item.target;
        if (!isMultModel) {
            onPathSelected(getIntent(), file.getAbsolutePath());
        } else {
            // The count is taken before the toggle to enforce a cap of 10. With 10 already
            // selected, tapping an unselected item shows an error and changes nothing, while
            // tapping a selected one always deselects it. For example, 9 selected plus one new tap
            // gives 10 and a label of insert（10）.
            int selectedCount = getSelectedFiles().size();
            if (item.isSelect) {
                selectedCount--;
            } else {
                if (selectedCount == 10) {//10个
                    showToast(getText(R.string.file_explor_sel_more_error));
                    return;
                }
                selectedCount++;
            }

            mRcAdapter.getDatas().get(index).isSelect = !item.isSelect;
            mRcAdapter.notifyItemChanged(index);
            //显示文件个数
            if (selectedCount == 0) {
                // With nothing selected, the confirm button is hidden and its label reset.
                btnSelect.setVisibility(View.GONE);
                btnSelect.setText(getResources().getString(R.string.insert));
            } else {
                btnSelect.setVisibility(View.VISIBLE);
                btnSelect.setText(getResources().getString(R.string.insert) + "（" + selectedCount + "）");
            }
        }
    }

    @Override
    public boolean onItemLongClick(int index, boolean isEdited) {
        // Returning false for type 0 keeps the adapter out of multi-select mode.
        return fromType != 0;
    }

    @Override
    public void onSelectModeChange(boolean isEdited) {
        // On entering multi-select, the button shows the current count, which already includes the
        // long-pressed item if it was small enough to flag.
        if (isEdited) {
            btnSelect.setVisibility(View.VISIBLE);
            btnSelect.setText(getResources().getString(R.string.insert) + "（" + getSelectedFiles().size() + "）");
        }
    }
}
