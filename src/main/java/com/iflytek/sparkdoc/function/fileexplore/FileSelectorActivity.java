/*
 * Lets the user pick local files to return to the caller. After storage and permission checks, a
 * FileScanTask scans external storage, and its callback stores two lists, documents and audio,
 * shown under two tabs. In single mode a tap returns one path at once. In multiple mode each tap
 * toggles the checked flag on the shared FileItem objects, capped at 10, and the select button
 * returns every checked path with the total size. Search filters both lists by name, an options
 * item hands off to the system chooser, and the from_type extra decides the opening tab, whether
 * docs and selection are available, and which types are scanned.
 */
package com.iflytek.sparkdoc.function.fileexplore;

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

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.log.Logger2;
import app.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import model.FileItem;

import com.afollestad.materialdialogs.MaterialDialog;

import t8.d_2;

import util.DialogFactory;
import util.FileChooserHelper;
import app.util.ToastUtils;

import z1.s_2;

public class FileSelectorActivity extends BaseImplActivity implements FileListAdapter.FileListListener {
    /**
     * Taken from the "from_type" extra, -1 if absent. 0 means audio only, with the docs tab
     * disabled and canSelectItem false; 1 scans both doc and audio types.
     */
    public int fromType = -1;
    public RecyclerView fileList;
    /**
     * Both lists are replaced whole by each scan result, and the checked flag on their items is
     * the only record of the selection.
     */
    public List<FileItem> docItems = new ArrayList<>();
    public List<FileItem> audioItems = new ArrayList<>();
    public FileScanTask currentScanTask;
    public MaterialDialog loadingDialog;
    public FileListAdapter fileAdapter;
    public TextView docsTabText;
    public View docsTabButton;
    public TextView audiosTabText;
    public View audiosTabButton;
    public View docsIndicator;
    public View audiosIndicator;
    public Button selectButton;
    /**
     * Tab last shown, which onSearchClosed uses to restore the list. Until a tab is first shown it
     * stays 0, which handleAction does not match.
     */
    public int currentTabId;
    public SearchController searchController;
    public View emptyView;
    public View tabLayout;
    public TextView emptyText;
    public SearchController.SearchListener searchListener = new SearchController.SearchListener() {
        @Override
        public void onSearchClosed() {
            toggleKeyboard(searchController.getSearchEditText(), false);
            tabLayout.setVisibility(View.VISIBLE);
            handleAction(currentTabId);
        }

        @Override
        public void onSearchCleared() {
            // Clearing shows no items and hides the empty view, so an empty query gives a blank
            // list rather than the no-results message.
            FileSelectorActivity.this.fileAdapter.setItems(new ArrayList<FileItem>());
            emptyView.setVisibility(View.GONE);
        }

        @Override
        public void onQueryChanged(String query) {
            // Matching is a case-sensitive substring test on the file name, audio items first and
            // then docs, so "rec" matches "record.mp3" but not "Record.mp3". The result holds the
            // same FileItem objects, so checking an item here also checks it in its tab list.
            if (StringUtils.isEmpty(query)) {
                onSearchCleared();
                return;
            }
            List<FileItem> result = new ArrayList<>();
            for (FileItem fileItem : audioItems) {
                if (fileItem.file.getName().contains(query)) {
                    result.add(fileItem);
                }
            }
            for (FileItem fileItem : docItems) {
                if (fileItem.file.getName().contains(query)) {
                    result.add(fileItem);
                }
            }
            showList(result, FileSelectorActivity.this.getText(R.string.file_explor_search_empty));
        }
    };

    public final void updateTabIndicators(int tabId) {
        if (tabId == R.id.btn_docs) {
            docsIndicator.setVisibility(View.VISIBLE);
            audiosIndicator.setVisibility(View.GONE);
        } else {
            docsIndicator.setVisibility(View.GONE);
            audiosIndicator.setVisibility(View.VISIBLE);
        }
    }

    public final void checkStoragePermission() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            showEmptyState(new ArrayList<FileItem>());
        } else {
            // From API 23 the read permission is requested at run time with code 101, and the scan
            // waits for onRequestPermissionsResult; on older releases the scan starts at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    }, 101);
                    return;
                }
            }
            startScan();
        }
    }

    /**
     * Collects checked files, docs before audio, by walking both full lists on every call.
     */
    public List<File> getSelectedFiles() {
        List<File> list = new ArrayList<>();
        int size = docItems.size();
        for (int i = 0; i < size; i++) {
            if (docItems.get(i).checked) {
                list.add(docItems.get(i).file);
            }
        }
        size = audioItems.size();
        for (int i = 0; i < size; i++) {
            if (audioItems.get(i).checked) {
                list.add(audioItems.get(i).file);
            }
        }
        return list;
    }

    public final void toggleKeyboard(EditText editText, boolean on) {
        if (on) {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        } else {
            InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_file_selector);
        // Built before the scan starts because onScanStarted shows it. Neither back nor an outside
        // touch dismisses it; onScanFinished closes it.
        loadingDialog =
                DialogFactory.createDialogBuilder(this)
                        .content(R.string.loading_msg)
                        .progress(true, 0)
                        .progressIndeterminateStyle(false)
                        .cancelable(false)
                        .canceledOnTouchOutside(false)
                        .build();

        initViews();
        fileAdapter = new FileListAdapter();
        fileAdapter.setListener(this);
        fileList.setLayoutManager(new LinearLayoutManager(this));
        fileList.setAdapter(fileAdapter);
        Intent intent = getIntent();
        // fromType must be read before checkStoragePermission, since startScan picks the scanned
        // types from it.
        fromType = intent.getIntExtra("from_type", -1);
        if (fromType == 0) {
            docsTabButton.setEnabled(false);
            docsTabText.setTextColor(d_2.b(this, R.color.font_light));
        } else {
            selectButton.setText(R.string.insert);
        }
        searchController = new SearchController(searchListener);
        checkStoragePermission();
    }

    //界面销毁的时候取消任务
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The task is still null if no scan began, for example on unmounted storage or while a
        // permission request is pending.
        if (currentScanTask != null) {
            currentScanTask.stop();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        setTitle("文件选择");
        menu.add(Menu.NONE, 1, 0, "搜索")
                .setIcon(R.drawable.ic_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(Menu.NONE, 0, 0, "全部文件")
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // Hands off to the system chooser under request code 102; the choice comes back
            // through onActivityResult.
            FileChooserHelper.openSystemChooser(this, fromType, 102);
            return true;
        }
        if (item.getItemId() == 1) {
            // Search mode hides the tabs, starts from a blank list and raises the keyboard.
            searchController.getSearchView(toolbar, this).setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.GONE);
            searchListener.onSearchCleared();
            toggleKeyboard(searchController.getSearchEditText(), true);
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // Home sets RESULT_OK without any path extras, then still passes the item on to the
            // superclass.
            setResult(RESULT_OK);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSelectionModeChanged(boolean isMultiple) {
        // Only the switch into multiple mode updates the button, labelling it with the number of
        // files already checked.
        if (isMultiple) {
            selectButton.setVisibility(View.VISIBLE);
            selectButton.setText(getResources().getString(R.string.insert) + "（" + getSelectedFiles().size() + "）");
        }
    }

    @Override
    public boolean canSelectItem(int index, boolean isMultiple) {
        // Depends on fromType alone: false only when it is 0, whatever the index or mode.
        return (fromType != 0);
    }

    @Override
    public void onItemClick(int index, boolean isMultiple) {
        // The index refers to the adapter's current list, which may be a search result rather than
        // a tab list.
        FileItem fi = (FileItem) fileAdapter.getItems().get(index);
        File file = fi.file;
        if (!isMultiple) {
            finishWithPath(getIntent(), file.getAbsolutePath());
        } else {
            // The count is taken before toggling, with a cap of 10. With 9 checked, checking
            // another gives 10. With 10 checked, a new check is refused with a toast and nothing
            // changes, while unchecking one gives 9.
            int total = getSelectedFiles().size();
            boolean check = fi.checked;
            if (check) {
                total--;
            } else {
                if (total == 10) {
                    showToast(getText(R.string.file_explor_sel_more_error));
                    return;
                }
                total++;
            }
            ((FileItem) fileAdapter.getItems().get(index)).checked = !check;
            fileAdapter.notifyItemChanged(index);
            // At zero the button is hidden and its label is reset to the plain insert text.
            if (total == 0) {
                selectButton.setVisibility(View.GONE);
                selectButton.setText(getResources().getString(R.string.insert));
            } else {
                selectButton.setVisibility(View.VISIBLE);
                selectButton.setText(getResources().getString(R.string.insert) + "（" + total + "）");
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                startScan();
            } else {
                showEmptyState(new ArrayList<FileItem>());
            }
        } else if (requestCode == 102) {
            if (resultCode == Activity.RESULT_OK) {

                // The returned URI goes through s_2.d. A null File leaves the path null, which
                // finishWithPath stores as an empty string, and the URI is also set on the result
                // intent.
                File picked = s_2.d(data.getData());
                String path = picked == null ? null : picked.getAbsolutePath();

                Logger2.log("FileSelectorActivity", "selectPath:" + path);
                Intent intent = getIntent();
                intent.setData(data.getData());
                finishWithPath(intent, path);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            // An empty grantResults array is handled like a denial: both fall back to the empty
            // list.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startScan();
            } else {
                showEmptyState(new ArrayList<FileItem>());
            }
        }
    }

    public final void initViews() {
        fileList = findViewById(R.id.rc_list);
        docsTabText = findViewById(R.id.tv_docs);
        docsTabButton = findViewById(R.id.btn_docs);
        audiosTabText = findViewById(R.id.tv_audios);
        audiosTabButton = findViewById(R.id.btn_audios);
        docsIndicator = findViewById(R.id.line_docs);
        audiosIndicator = findViewById(R.id.line_audios);
        selectButton = findViewById(R.id.btn_select);
        tabLayout = findViewById(R.id.ll_tab);
        emptyView = findViewById(R.id.rl_empty);
        emptyText = findViewById(R.id.tv_empty);
        docsTabButton.setOnClickListener(tabClickListener);
        audiosTabButton.setOnClickListener(tabClickListener);
        selectButton.setOnClickListener(tabClickListener);
    }

    /**
     * Tab ids show that tab's list and remember it for search; the select id returns every checked
     * file. For example, two checked files of 1000 and 2500 bytes give a two-entry _paths array
     * and a _totalSize of 3500.
     */
    public void handleAction(int viewId) {
        List<File> files;
        switch (viewId) {
            case R.id.btn_docs:
                currentTabId = viewId;
                showEmptyState(docItems);
                updateTabIndicators(viewId);
                break;
            case R.id.btn_audios:
                currentTabId = viewId;
                showEmptyState(audioItems);
                updateTabIndicators(viewId);
                break;
            case R.id.btn_select:
                files = getSelectedFiles();
                Intent intent = getIntent();

                String[] paths = new String[files.size()];
                long totalSize = 0L;
                for (int i = 0, size = files.size(); i < size; i++) {
                    File f = files.get(i);
                    paths[i] = f.getAbsolutePath();
                    totalSize += f.length();
                }
                intent.putExtra("_paths", paths);
                intent.putExtra("_totalSize", totalSize);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    public final void finishWithPath(Intent i, String path) {
        // A null path becomes an empty string. File.length is 0 for a path that names no existing
        // file, so _totalSize is then 0.
        if (path == null) {
            path = "";
        }
        i.putExtra("_path", path);
        i.putExtra("_totalSize", (new File(path)).length());
        setResult(Activity.RESULT_OK, i);

        finish();
    }

    /**
     * Shows whatever list it is given, not only an empty one, using the generic empty message when
     * that list has no items.
     */
    public final void showEmptyState(List<FileItem> items) {
        showList(items, getText(R.string.file_explor_empty));
    }

    public final void showList(List<FileItem> items, CharSequence emptyMessage) {
        if (items.size() == 0) {
            emptyText.setText(emptyMessage == null ? "" : emptyMessage);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        fileAdapter.setItems(items);

    }

    public final void showToast(CharSequence message) {
        ToastUtils.show(message.toString());
    }

    /**
     * Scans from the root of external storage. fromType 1 sets both doc and audio types, 0 sets
     * audio types only, and other values set neither.
     */
    public final void startScan() {
        File sdCard = Environment.getExternalStorageDirectory();
        if (sdCard != null) {
            currentScanTask = new FileScanTask(scanCallback);
            if (fromType == 1) {
                currentScanTask.setDocTypes(FileChooserHelper.FILE_CHOOSER_DOC_TYPES);
                currentScanTask.setAudioTypes(FileChooserHelper.FILE_CHOOSER_AUDIO_TYPES);
            } else if (fromType == 0) {
                currentScanTask.setAudioTypes(FileChooserHelper.AUDIO_CHOOSER_TYPES);
            }
            currentScanTask.execute(sdCard);
        } else {
            showEmptyState(new ArrayList<FileItem>());
        }
    }

    @Override
    public void onBackPressed() {
        // An open search consumes the back press; only when handleBack reports that nothing was
        // handled does the activity go back.
        boolean processed = searchController.handleBack();
        if (!processed) {
            super.onBackPressed();
        }
    }

    /**
     * Field initializers run during construction, so this listener exists before onCreate calls
     * initViews to attach it.
     */
    public View.OnClickListener tabClickListener = this::onTabClick;

    private void onTabClick(View view) {
        handleAction(view.getId());
    }

    public FileScanTask.FileScanListener scanCallback = new FileScanTask.FileScanListener() {

        @Override
        public void onScanStarted() {
            loadingDialog.show();
        }

        @Override
        public void onScanFinished(List<FileItem>[] result) {
            // result[0] holds documents and result[1] audio, and replacing the lists drops any
            // earlier checked flags.
            docItems = result[0];
            audioItems = result[1];
            loadingDialog.cancel();
            // fromType 0 opens on the audio tab because its docs tab is disabled; other values
            // open on docs.
            if (fromType == 0) {
                handleAction(R.id.btn_audios);
            } else {
                handleAction(R.id.btn_docs);
            }
        }
    };
}
