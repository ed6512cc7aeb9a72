/*
 * Lets the user pick one or more files from external storage and returns their absolute paths and
 * total byte size to the calling screen through the launching intent. On creation it checks that
 * storage is mounted and that read permission is granted, then runs a background scan whose
 * callback fills the documents and audio lists. The tab buttons, the search bar and a system file
 * picker then decide what the list shows and how the screen finishes. Selection flags live on the
 * FileItem objects, so the adapter, the search results and getSelectedFiles all see the same
 * selection state.
 */
package com.iflytek.sparkdoc.function.fileexplore.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import app.fileselect.FileSelectorAdapter;
import app.fileselect.FileSelectorAdapter.SelectionListener;
import app.file.search.FileItem;
import app.file.search.FileSearchTask;
import app.file.search.FileSearchTask.SearchCallback;
import app.search.SearchBar;
import app.search.SearchBar.SearchListener;
import app.util.DialogFactory;
import app.util.FileExplorerUtils;
import util.FileUtils;
import app.util.StringUtils;

import dialog.AppDialog;

import app.log.Logger2;

import resource.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileSelectorActivity extends BaseImplActivity implements SelectionListener
{
	public RecyclerView recyclerView;
	public TextView docsLabel;
	public View docsTab;
	public TextView audiosLabel;
	public View audiosTab;
	public View docsIndicator;
	public View audiosIndicator;
	public Button selectButton;
	public View tabLayout;
	public View emptyLayout;
	public TextView emptyLabel;
	/**
	 * Replaced wholesale by the scan callback; getSelectedFiles reads these lists rather than the
	 * adapter's, so selections made in search results still count.
	 */
	public List<FileItem> docFiles = new ArrayList<>();
	public List<FileItem> audioFiles = new ArrayList<FileItem>();
	/**
	 * Read from the "from_type" extra in onCreate; 0 disables the documents tab and
	 * multi-selection, 1 sets both scan filters, and -1 is kept when the extra is absent.
	 */
	public int fromType = -1;
	public FileSelectorAdapter fileAdapter;
	public FileSearchTask scanTask;
	public AppDialog loadingDialog;
	/**
	 * Holds the last tab id passed to onTypeSelected, so cancelling a search can restore that tab.
	 */
	public int selectedType;
	public SearchBar searchBar;
	public SearchListener searchListener = new SearchListener()
	{
		@Override
		public void onTextChanged(String keyword)
		{
			// An empty keyword clears the list instead of matching every file.
			if (StringUtils.isEmpty(keyword))
			{
				onDelete();
				return;
			}
			// Matching is case-sensitive on the file name only, and audio matches come before
			// document matches in the result.
			List<FileItem> items = new ArrayList<>();
			for (FileItem fileItem : audioFiles)
			{
				if (fileItem.file.getName().contains(keyword))
				{
					items.add(fileItem);
				}
			}
			for (FileItem fileItem : docFiles)
			{
				if (fileItem.file.getName().contains(keyword))
				{
					items.add(fileItem);
				}
			}
			updateFileList(items, getText(R.string.file_explor_search_empty));
		}

		@Override
		public void onDelete()
		{
			// The empty-state view is hidden too, so a blank search shows neither results nor the
			// empty message.
			fileAdapter.setItems(new ArrayList<FileItem>());
			emptyLayout.setVisibility(View.GONE);
		}

		@Override
		public void onCancel()
		{
			setSoftInputVisible(searchBar.getInputView(), false);
			tabLayout.setVisibility(View.VISIBLE);
			onTypeSelected(selectedType);
		}
	};
	public View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			onViewClick(view);
		}
	};
	public SearchCallback scanListener = new SearchCallback()
	{

		@Override
		public void onSearchResult(List<FileItem>[] items)
		{
			// The first array entry is treated as documents and the second as audio, matching the
			// primary and secondary filters set in scanFiles.
			docFiles = items[0];
			audioFiles = items[1];
			loadingDialog.cancel();
			// With fromType 0 the documents tab is disabled, so the audio list is shown first.
			if (fromType == 0)
			{
				onTypeSelected(R.id.btn_audios);
			}
			else
			{
				onTypeSelected(R.id.btn_docs);
			}
		}

		@Override
		public void onSearchStart()
		{
			loadingDialog.show();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		inflateContent(R.layout.activity_file_selector);

		// Non-cancelable so the user cannot dismiss it while the scan runs; onSearchResult cancels
		// it.
		loadingDialog = DialogFactory.createDialogBuilder(this).setContent(R.string.loading_msg).setProgress(true, 0).setHorizontalProgress(false).setCancelable(false).setCanceledOnTouchOutside(false).build();
		initViews();
		fileAdapter = new FileSelectorAdapter();
		fileAdapter.setListener(this);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.setAdapter(fileAdapter);

		// Must be read before checkStoragePermission, because scanFiles chooses its filters from
		// it.
		fromType = getIntent().getIntExtra("from_type", -1);
		if (fromType == 0)
		{
			docsTab.setEnabled(false);
			docsLabel.setTextColor(ResourceUtils.getColor(this, R.color.font_light));
		}
		else
		{
			selectButton.setText(R.string.insert);
		}
		// Created before the scan starts, because onBackPressed and the search menu item use it.
		searchBar = new SearchBar(searchListener);
		checkStoragePermission();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == 0)
		{
			// Request code 102 is handled in onActivityResult, which finishes with the picked
			// file's path.
			FileExplorerUtils.openFilePicker(this, fromType, 102);
			return true;
		}
		else if (item.getItemId() == 1)
		{
			searchBar.createSearchBar(super.rootLayout, this).setVisibility(View.VISIBLE);
			tabLayout.setVisibility(View.GONE);
			// Starts the search with an empty list until the user types a keyword.
			searchListener.onDelete();
			setSoftInputVisible(searchBar.getInputView(), true);
			return true;
		}
		else if (item.getItemId() == android.R.id.home)
		{
			// Sets a result with no data but does not return, so the call still reaches the
			// superclass handler.
			setResult(RESULT_OK);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	private void onViewClick(View v)
	{
		onTypeSelected(v.getId());
	}

	public final void updateTabIndicator(int type)
	{
		if (type == R.id.btn_docs)
		{
			docsIndicator.setVisibility(View.VISIBLE);
			audiosIndicator.setVisibility(View.GONE);
		}
		else
		{
			docsIndicator.setVisibility(View.GONE);
			audiosIndicator.setVisibility(View.VISIBLE);
		}
	}

	public final void checkStoragePermission()
	{
		String statusText = Environment.getExternalStorageState();
		// The literal matches the state Environment reports for mounted storage; in any other
		// state the empty list is shown and no scan or permission request happens.
		if (!statusText.equals("mounted"))
		{
			showDefaultFileList(new ArrayList<FileItem>());
			return;
		}
		int rc = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
		if (rc != PackageManager.PERMISSION_GRANTED)
		{
			// The request code 101 is the one checked in onRequestPermissionsResult.
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 101);
		}
		else
		{
			scanFiles();
		}
	}

	public List<File> getSelectedFiles()
	{
		List<File> selList = new ArrayList<File>();
		int size = docFiles.size();
		// Documents are collected before audio files, so returned paths keep that order.
		for (int i = 0; i < size; i++)
		{
			if (docFiles.get(i).selected)
			{
				selList.add(docFiles.get(i).file);
			}
		}
		size = audioFiles.size();
		for (int i = 0; i < size; i++)
		{
			if (audioFiles.get(i).selected)
			{
				selList.add(audioFiles.get(i).file);
			}
		}
		return selList;
	}

	public final void setSoftInputVisible(EditText editText, boolean visible)
	{
		if (visible)
		{
			// Focus is requested first so the soft keyboard has a target to attach to.
			editText.requestFocus();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(editText, 0);
		}
		else
		{
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	public final void initViews()
	{
		recyclerView = findViewById(R.id.rc_list);
		docsLabel = findViewById(R.id.tv_docs);
		docsTab = findViewById(R.id.btn_docs);
		audiosLabel = findViewById(R.id.tv_audios);
		audiosTab = findViewById(R.id.btn_audios);
		docsIndicator = findViewById(R.id.line_docs);
		audiosIndicator = findViewById(R.id.line_audios);
		selectButton = findViewById(R.id.btn_select);
		tabLayout = findViewById(R.id.ll_tab);
		emptyLayout = findViewById(R.id.rl_empty);
		emptyLabel = findViewById(R.id.tv_empty);
		// The tabs and the select button share one listener that dispatches by view id in
		// onTypeSelected.
		docsTab.setOnClickListener(clickListener);
		audiosTab.setOnClickListener(clickListener);
		selectButton.setOnClickListener(clickListener);
	}

	public void onTypeSelected(int type)
	{
		switch (type)
		{
			case R.id.btn_docs:
				selectedType = type;
				showDefaultFileList(docFiles);
				updateTabIndicator(type);
				break;
			case R.id.btn_audios:
				selectedType = type;
				showDefaultFileList(audioFiles);
				updateTabIndicator(type);
				break;
			case R.id.btn_select:
				List<File> sel = getSelectedFiles();
				// The launching intent is reused as the result, so extras sent by the caller come
				// back with the paths.
				Intent ret = getIntent();
				String[] paths = new String[sel.size()];
				// A long, so the sum of up to ten file lengths cannot overflow; for example files
				// of 1,000 and 2,500 bytes give 3,500.
				long totalSize = 0;
				int size = sel.size();
				for (int i = 0; i < size; i++)
				{
					File file = sel.get(i);
					paths[i] = file.getAbsolutePath();
					totalSize += file.length();
				}
				ret.putExtra("_paths", paths);
				ret.putExtra("_totalSize", totalSize);
				setResult(RESULT_OK, ret);
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onItemLongClick(int pos, boolean enableSelection)
	{
		// Long-press starts multi-selection only when fromType is not 0.
		return fromType != 0;
	}

	public final void finishWithPath(Intent ret, String pathName)
	{
		// A null path becomes the empty string, so "_path" is never null and "_totalSize" is 0,
		// since File.length returns 0 for a path that does not exist.
		if (pathName == null)
		{
			pathName = "";
		}
		ret.putExtra("_path", pathName);
		ret.putExtra("_totalSize", new File(pathName).length());
		setResult(RESULT_OK, ret);
		finish();
	}

	public final void showDefaultFileList(List<FileItem> list)
	{
		CharSequence defaultText = getText(R.string.file_explor_empty);
		updateFileList(list, defaultText);
	}

	public final void updateFileList(List<FileItem> list, CharSequence emptyText)
	{
		if (list.size() == 0)
		{
			// Null empty text shows as a blank label rather than failing.
			emptyLabel.setText(emptyText == null ? "" : emptyText);
			emptyLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			emptyLayout.setVisibility(View.GONE);
		}
		fileAdapter.setItems(list);
	}

	public final void showMessage(CharSequence text)
	{
		showErrorToast(text.toString());
	}

	public final void scanFiles()
	{
		File rootDir = Environment.getExternalStorageDirectory();
		// A null root leaves the empty list showing and starts no scan.
		if (rootDir != null)
		{
			scanTask = new FileSearchTask(scanListener);
			// With fromType -1 neither filter is set, so the scan runs with the task's defaults.
			if (fromType == 0)
			{
				scanTask.setSecondaryFilter(FileExplorerUtils.openableFilter);
			}
			else if (fromType == 1)
			{
				scanTask.setPrimaryFilter(FileExplorerUtils.documentFilter);
				scanTask.setSecondaryFilter(FileExplorerUtils.audioFilter);
			}
			scanTask.execute(rootDir);
		}
		else
		{
			showDefaultFileList(new ArrayList<FileItem>());
		}

	}

	@Override
	public void onSelectionModeChanged(boolean inSelectionMode)
	{
		// Only entering selection mode is handled here; onItemClick hides the button when the
		// count returns to zero.
		if (inSelectionMode)
		{
			selectButton.setVisibility(View.VISIBLE);
			selectButton.setText(getResources().getString(R.string.insert) + "（" + getSelectedFiles().size() + "）");
		}
	}

	@Override
	public void onItemClick(int pos, boolean inSelectionMode)
	{
		// The position refers to the adapter's current list, which may be search results rather
		// than a tab list.
		FileItem fileItem = fileAdapter.getItems().get(pos);
		File file = fileItem.file;
		if (!inSelectionMode)
		{
			Intent intent = getIntent();
			finishWithPath(intent, file.getAbsolutePath());
		}
		else
		{
			// The count is taken before the toggle and then adjusted by one: with 3 selected,
			// tapping an unselected item gives 4 and the label shows the insert text with 4.
			int selCount = getSelectedFiles().size();
			boolean selected = fileItem.selected;
			if (selected)
			{
				selCount--;
			}
			else
			{
				// at most 10 files can be selected at once
				if (selCount == 10)
				{
					showMessage(getText(R.string.file_explor_sel_more_error));
					return;
				}
				selCount++;
			}
			// The flag is changed on the shared FileItem, so getSelectedFiles sees it in both the
			// tab and the search lists.
			fileAdapter.getItems().get(pos).selected = !selected;
			fileAdapter.notifyItemChanged(pos);
			if (selCount == 0)
			{
				selectButton.setVisibility(View.GONE);
				selectButton.setText(getResources().getString(R.string.insert));
			}
			else
			{
				selectButton.setVisibility(View.VISIBLE);
				selectButton.setText(getResources().getString(R.string.insert) + "（" + selCount + "）");
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 101 is also handled in onRequestPermissionsResult; both paths either scan
		// or show the empty list.
		if (requestCode == 101)
		{
			if (resultCode == RESULT_OK)
			{
				scanFiles();
			}
			else
			{
				showDefaultFileList(new ArrayList<FileItem>());
			}
		}
		else if (requestCode == 102)
		{
			if (resultCode == RESULT_OK)
			{
				File file = FileUtils.getFileFromUri(data.getData());
				// A URI that FileUtils cannot resolve leaves the path null, and finishWithPath
				// turns it into the empty string.
				String selectPath = file == null ? null : file.getAbsolutePath();
				Logger2.log("FileSelectorActivity", "selectPath:" + selectPath);
				Intent ret = getIntent();
				// The picked URI is returned along with the path, so the caller still gets a
				// reference when no file path could be resolved.
				ret.setData(data.getData());
				finishWithPath(ret, selectPath);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 101)
		{
			// An empty result array, which occurs when the request is interrupted, counts as a
			// denial.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				scanFiles();
			}
			else
			{
				showDefaultFileList(new ArrayList<FileItem>());
			}
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (scanTask != null)
		{
			// Asks the running scan to stop once the activity is destroyed.
			scanTask.requestCancel();
		}
	}

	@Override
	public void onBackPressed()
	{
		// The default back handling runs only when the search bar reports it did not handle the
		// press.
		if (!searchBar.clickCancelIfShown())
		{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		setTitle("文件选择");
		// Item ids 1 and 0 are the ids that onOptionsItemSelected checks to open search and the
		// system file picker.
		menu.add(Menu.NONE, 1, Menu.NONE, "搜索").setIcon(R.drawable.ic_search_gray).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(Menu.NONE, 0, Menu.NONE, "全部文件").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

}
