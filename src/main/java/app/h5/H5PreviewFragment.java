package app.h5;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.function.other.activity.FilePreviewActivity;

import app.bridge.JsBridge;
import app.callback.StringPairCallback;
import app.exception.ApiException;
import app.net.UploadCallback;
import app.session.FileManager;
import app.util.ActivityTransitionUtils;
import app.util.ClickUtils;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.util.ToastUtils;
import app.viewmodel.MaterialViewModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class H5PreviewFragment extends H5ActivityFragment {

	/**
	 * Holds the word count shown after load; bindDocNum binds it only when the doc-number view
	 * exists.
	 */
	public TextView wordCountText;
	public TextView func11Text;
	public TextView func12Text;
	/**
	 * Download-state views inside bottomFunc2Container, bound by bindFunc2Views.
	 */
	public TextView downloadingText;
	public TextView downloadFailText;
	public ProgressBar downloadProgress;
	public ImageView downloadFailCloseIcon;
	public ImageView copyIcon;
	/**
	 * Shown by updateDownloadUi(1) and by updateDownloadButtons when the local file exists;
	 * applyModeLayout hides it in material mode.
	 */
	public ImageView exportIcon;
	public LinearLayout tipContainer;
	public LinearLayout toolBarContainer;
	public ConstraintLayout bottomContainer;
	public ConstraintLayout bottomFunc1Container;
	public ConstraintLayout bottomFunc2Container;
	/**
	 * Created by createJsHandler, then released and cleared in onDestroyView.
	 */
	public JsBridge jsBridge;
	/**
	 * Set in setupWebDefaults; downloadDocx calls it, so it must be set before any export starts.
	 */
	public MaterialViewModel docService;
	public View docNumView;

	/**
	 * Resource ids are used as switch case labels, which lint flags because they are not
	 * guaranteed compile-time constants.
	 */
	@SuppressLint("NonConstantResourceId")
	public final View.OnClickListener clickListener = new ClickUtils.ThrottledClickListener() {

		@Override
		public void onSingleClick(View v) {
			switch (v.getId()) {
				// Both copy controls ask the page for its text and copy the content field of the
				// result.
				case R.id.iv_copy, R.id.tv_h5_func12 -> fetchTextStr(this::copyContent);
				case R.id.iv_export -> openExported();
				// Closing the failure bar swaps back to the first toolbar.
				case R.id.iv_h5_download_fail_close -> {
					hideViews(bottomFunc2Container);
					showViews(bottomFunc1Container);
				}
				case R.id.tv_h5_func11 -> exportDocx();
				default -> {}
			}
		}

		/**
		 * 复制内容
		 *
		 * @param data：要复制的内容
		 */
		private void copyContent(String data) {
			String content = JsonUtils.getString(data, "content");
			// An empty or missing content field shows a toast instead of touching the clipboard.
			if (StringUtils.isNotEmpty(content)) {
				copyToClipboard(content);
			} else {
				showToastResource(R.string.no_content_copy);
			}
		}
	};

	// JavaScript回调通知监听器
	public final StringPairCallback jsCallListener = H5PreviewFragment.this::onJsCall;

	@Override
	public String getPageName() {
		return "H5PreviewFragment";
	}

	/**
	 * 设置滚动提示可见性观察者
	 *
	 * @param v          v
	 * @param scrollX    滚动X轴坐标
	 * @param scrollY    滚动Y轴坐标
	 * @param oldScrollX 旧滚动X轴坐标
	 * @param oldScrollY 旧滚动Y轴坐标
	 */
	private void updateScrollTip(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
		// The tip shows only while the page is at the top and not in no-edit mode; INVISIBLE keeps
		// its space in the layout.
		int canShowFlag = (scrollY <= 0 && !isNoEditMode()) ? View.VISIBLE : View.INVISIBLE;
		tipContainer.setVisibility(canShowFlag);
	}

	/**
	 * 文档加载完成
	 *
	 * @param data
	 */
	private void onDocLoaded(String data) {
		releaseResources();
		showViews(docNumView);
		updateDownloadButtons();
		// Same rule as updateScrollTip, applied once for the initial, unscrolled position.
		tipContainer.setVisibility(isNoEditMode() ? View.INVISIBLE : View.VISIBLE);
		String wordCount = JsonUtils.getString(data, "countWords");
		// For example, countWords "120" is shown as "120字".
		wordCountText.setText(String.format("%s字", wordCount));
	}

	/**
	 * 处理JS回调通知
	 *
	 * @param name 通知名称
	 * @param data 通知数据
	 */
	private void onJsCall(String name, String data) {
		logDebug("onJSCallListener", name, data);
		// Only one notification name is acted on; every other name is logged and ignored.
		switch (name) {
			case "iflydocs-notify-info":
				String msgType = JsonUtils.getString(data, "type");
				// Only the load-docx type starts the word-count fetch, so onDocLoaded runs after
				// the page reports the document as loaded.
				if ("load-docx".equals(msgType)) {
					fetchTextCount(this::onDocLoaded);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 导出docx
	 */
	public final void exportDocx() {
		// Only material documents can be exported; other modes return without doing anything.
		if (isMaterial()) {
			// typeExtra is pipe-separated: index 1 is the download URL, index 2 the document id
			// (also used as its name) and index 3 the update time, so fewer than four parts
			// aborts.
			String[] splits = typeExtra.split("\\|");
			if (splits.length < 4) {
				return;
			}
			// 判断是否存在导出文档
			String exportDir = "materials";
			// Creates the export folder if needed, so the download has a target directory.
			File exportSubDir = FileManager.getSubDir(exportDir, "export");
			if (!exportSubDir.exists()) {
				exportSubDir.mkdirs();
			}
			String docId = splits[2];
			// For id d42 the target is export/d42.docx, which is the same path openExported looks
			// for.
			String fileMixName = String.format("%s.docx", docId);
			File exportDocFile = new File(exportSubDir, fileMixName);
			// An existing export is neither downloaded again nor opened here; the call just
			// returns.
			if (exportDocFile.exists()) {
				return;
			}
			String localFilePath = exportDocFile.getAbsolutePath();
			String docxUrl = splits[1];
			String docName = splits[2];
			String docUpdateTime = splits[3];
			downloadDocx(localFilePath, docxUrl, docName, docUpdateTime);
		}
	}

	/**
	 * 下载docx
	 *
	 * @param localFilePath 文件路径
	 * @param docxUrl       下载地址， docxUrl是文件url
	 * @param docName       文件名
	 * @param docUpdateTime 更新时间
	 */
	public final void downloadDocx(String localFilePath, String docxUrl, String docName, String docUpdateTime) {
		// Switches to the downloading bar before the request starts.
		updateDownloadUi(0);
		this.docService.loadDocumentUrl(docxUrl, localFilePath, new UploadCallback() {

			// Completion is handled through the done flag in onProgressUpdate, not here.
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public boolean onError(ApiException error) {
				// Every UI change from these callbacks is posted with runOnMainThread.
				runOnMainThread(() -> showDownloadFailed(docName));
				return true;
			}

			@Override
			public void onProgressUpdate(long currentBytes, long totalBytes, boolean done) {
				runOnMainThread(() -> updateProgressUi(currentBytes, totalBytes, done));
				// Pauses the calling thread for 100 ms after each progress report.
				SystemClock.sleep(100);
			}

			/**
			 * 显示下载失败
			 *
			 * @param docName：文档名称
			 */
			private void showDownloadFailed(String docName) {
				// The failure can arrive after the fragment is gone, and requireContext below
				// would throw then.
				if (!isFragmentAlive()) {
					return;
				}
				updateDownloadUi(-1);
				releaseResources();
				String failedText = "下载失败" + docName;
				// Swaps in the failure style for the progress bar; applyModeLayout sets the normal
				// drawable.
				Drawable failedDrawable = requireContext().getDrawable(R.drawable.layer_pb_bg_fail);
				downloadProgress.setProgressDrawable(failedDrawable);
				ToastUtils.showIconToast(failedText, ToastUtils.ToastType.WARN);
			}

			/**
			 * 通过上传状态更新进度UI
			 *
			 * @param currentBytes：当前字节
			 * @param totalBytes：总字节
			 * @param done
			 */
			private void updateProgressUi(long currentBytes, long totalBytes, boolean done) {
				// Percent of the total, e.g. 512 of 2048 gives 25; multiplying before dividing
				// keeps the integer result from dropping to 0.
				int progress = (int) (currentBytes * 100 / totalBytes);
				downloadProgress.setProgress(progress);
				// On the final update, switches to the success toolbar and opens the exported
				// file.
				if (done) {
					updateDownloadUi(1);
					openExported();
				}
			}
		});
	}

	/**
	 * 更新下载Ui
	 *
	 * @param status：状态[0：加载中,1：加载成功,其他：加载失败]
	 */
	public final void updateDownloadUi(int status) {
		if (status == 0) {
			showViews(bottomFunc2Container, downloadingText);
			invisibleViews(bottomFunc1Container);
			hideViews(downloadFailText, downloadFailCloseIcon);
		} else if (status == 1) {
			showViews(bottomFunc1Container, exportIcon, copyIcon);
			hideViews(bottomFunc2Container);
			// Disabling the button stops a second export, and the label marks the file as
			// downloaded.
			func11Text.setEnabled(false);
			func11Text.setText("已下载");
		} else {
			// Copy stays available on failure, since copied text comes from the page rather than
			// from the file.
			showViews(bottomFunc2Container, downloadFailText, downloadFailCloseIcon, copyIcon);
			invisibleViews(bottomFunc1Container);
			hideViews(downloadingText, exportIcon);
		}
	}

	/**
	 * 打开导出文档
	 */
	public final void openExported() {
		// Also reached from the progress callback, so a detached fragment must not try to start an
		// activity.
		if (!isFragmentAlive()) {
			return;
		}
		if (isMaterial()) {
			String[] splits = typeExtra.split("\\|");
			// Needs only the id at index 2, so three parts suffice here, unlike in exportDocx.
			if (splits.length < 3) {
				return;
			}
			// 判断是否存在导出文档
			String exportDir = "materials";
			File exportSubDir = FileManager.getSubDir(exportDir, "export");
			if (!exportSubDir.exists()) {
				exportSubDir.mkdirs();
			}
			String docId = splits[2];
			String fileMixName = docId + ".docx";
			File exportDocxFile = new File(exportSubDir, fileMixName);
			// Nothing opens until the download has produced the file.
			if (!exportDocxFile.exists()) {
				return;
			}
			String filePath = exportDocxFile.getAbsolutePath();
			// Opens the exported .docx in a separate preview screen with a fixed title.
			Intent intent = new Intent(this.requireContext(), FilePreviewActivity.class);
			intent.putExtra("key_file_path", filePath);
			intent.putExtra("title", "导出");
			ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
		}
	}

	public final void fetchTextCount(ValueCallback<String> callback) {
		// Without a previewUrl, the page is not queried and the callback never runs; the same
		// holds for fetchTextStr.
		if (StringUtils.isNotEmpty(previewUrl)) {
			evaluateJsWithCallback("handler.getTextCount()", callback);
		}
	}

	@Override
	public void setupToolBar() {
	}

	/**
	 * 获取文本内容
	 *
	 * @param callback：回调
	 */
	public final void fetchTextStr(ValueCallback<String> callback) {
		if (StringUtils.isNotEmpty(previewUrl)) {
			evaluateJsWithCallback("handler.getTextStr()", callback);
		}
	}

	@Override
	public void registerLoginListener() {
		WebSettings mWebSettings = pageWebView.getSettings();
		mWebSettings.setAllowFileAccess(true);
		mWebSettings.setAllowUniversalAccessFromFileURLs(false);
		mWebSettings.setAllowFileAccessFromFileURLs(true);
		// Re-evaluates the tip's visibility on every scroll.
		pageWebView.setOnScrollChangeListener(this::updateScrollTip);
	}

	/**
	 * 是否无编辑模式
	 *
	 * @return boolean
	 */
	public final boolean isNoEditMode() {
		// Both modes keep the scroll tip hidden.
		return isDocxDefault() || isMaterial();
	}

	@Override
	public void setupWebDefaults() {
		// Obtains the view model that downloadDocx uses.
		this.docService = createViewModelProvider().get(MaterialViewModel.class);
		sendEmptyEvent();
	}

	/**
	 * 绑定文档数量视图
	 *
	 * @param view:父视图
	 */
	public final void bindDocNum(View view) {
		// A null view leaves wordCountText unbound.
		if (view != null) {
			wordCountText = view.findViewById(R.id.tv_edit_num);
		}
	}

	/**
	 * 绑定工具栏1视图
	 *
	 * @param container: 容器视图
	 */
	public final void bindFunc1Views(ConstraintLayout container) {
		this.func11Text = container.findViewById(R.id.tv_h5_func11);
		this.func12Text = container.findViewById(R.id.tv_h5_func12);
		// func11 starts the export and func12 copies the text; both go through clickListener.
		bindClicks(func11Text, func12Text);
	}

	/**
	 * 绑定工具栏2视图
	 *
	 * @param container: 容器视图
	 */
	public final void bindFunc2Views(ConstraintLayout container) {
		this.downloadingText = container.findViewById(R.id.tv_h5_downloading);
		this.downloadFailText = container.findViewById(R.id.tv_h5_download_fail);
		this.downloadProgress = container.findViewById(R.id.pb_h5_download);
		this.downloadFailCloseIcon = container.findViewById(R.id.iv_h5_download_fail_close);
		// Only the close icon in this bar gets a click handler.
		bindClicks(downloadFailCloseIcon);
	}

	/**
	 * 应用模式布局
	 */
	public final void applyModeLayout() {
		// Material mode resets the progress style and hides copy and export until
		// updateDownloadButtons runs after the load.
		if (isMaterial()) {
			Drawable progressDrawable = requireContext().getDrawable(R.drawable.layer_pb_bg);
			downloadProgress.setProgressDrawable(progressDrawable);
			hideViews(exportIcon, copyIcon);
			showViews(toolBarContainer, bottomContainer);
			invisibleViews(tipContainer);
		}
		if (isDocxDefault()) {
			invisibleViews(tipContainer);
		}
	}

	/**
	 * 是否默认文档的预览
	 *
	 * @return boolean
	 */
	public final boolean isDocxDefault() {
		// Requires an exact match, whereas isMaterial accepts any value that contains its word.
		return "docx-default".equals(typeExtra);
	}

	/**
	 * 是否素材
	 *
	 * @return boolean
	 */
	public final boolean isMaterial() {
		// A substring test, so any typeExtra that contains "material" counts.
		return StringUtils.isNotEmpty(typeExtra) && typeExtra.contains("material");
	}

	@Override
	public Object createJsHandler() {
		// Keeps the bridge so onDestroyView can release it; page notifications reach onJsCall
		// through jsCallListener.
		jsBridge = new JsBridge(jsCallListener);
		return jsBridge;
	}

	@Override
	public ViewGroup findContainer(View rootView) {
		// Points the page URL at the bundled preview page before returning the host container.
		this.url = "file:///android_asset/docx_preview/index.html";
		return rootView.findViewById(R.id.fl_preview);
	}

	/**
	 * 更新下载按钮
	 */
	public final void updateDownloadButtons() {
		if (isMaterial()) {
			boolean fileExists = false;
			if (previewUrl.startsWith("file://")) {
				File file = new File(previewUrl.substring(7));
				fileExists = file.exists();
			}
			// A local copy counts as downloaded: export and copy are offered and the download
			// button is disabled; otherwise the download button stays active.
			if(fileExists) {
				showViews(bottomFunc1Container,exportIcon, copyIcon);
				invisibleViews(bottomFunc2Container);
				func11Text.setEnabled(false);
				func11Text.setText("已下载");
			} else {
				showViews(bottomContainer, bottomFunc1Container, copyIcon);
				hideViews(bottomFunc2Container,exportIcon);
			}

		}
	}

	/**
	 * 加载Docx提供给WebView
	 */
	public final void loadDocxIntoWebView() {
		if (StringUtils.isNotEmpty(previewUrl)) {
			// This is the step that asks the page to fetch and render previewUrl.
			evaluateJsFormatted("handler.xhrAndPreviewDocx('%s')", previewUrl);
		}
	}

	public final void bindClicks(View... views) {
		for (View view : views) {
			// Null views are skipped, so missing layout ids don't stop the binding.
			if (view != null) {
				view.setOnClickListener(clickListener);
			}
		}
	}

	@Override
	public WebResourceResponse interceptRequest(String url1) {
		try {
			// Decodes first, so a percent-encoded request still matches previewUrl.
			String s = URLDecoder.decode(url1, "UTF-8");
			if (s.startsWith("file://") && s.contains(previewUrl)) {
				String filePath = previewUrl.substring(7);
				File targetFile = new File(filePath);
				if (targetFile.exists()) {
					FileInputStream inputStream = new FileInputStream(targetFile);
					return new WebResourceResponse("text/plain", "utf-8", inputStream);
				}
			}
		} catch (UnsupportedEncodingException | FileNotFoundException e) {
			// A missing file or a decoding failure is only logged, and the request falls through.
			e.printStackTrace();
		}
		return super.interceptRequest(url1);
	}

	@Override
	public void onPageLoaded(WebView webView, String url) {
		logDebug("pageFinished", url);
		// Starts rendering the document only once the host page has finished loading.
		loadDocxIntoWebView();
	}

	@Override
	public void onPageError(WebView webView, WebResourceRequest reqWebRes, WebResourceError error) {
		showToast("加载失败，请重试");
		logDebug("receivedError", error.getDescription().toString());
		// Any reported load error closes the whole screen after the toast.
		releaseResources();
		requireActivity().finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_h5_preview_view, container, false);
	}

	@Override
	public void onDestroyView() {
		// Releases the bridge before the base class tears down the view, and clears it so it is
		// not released twice.
		if (jsBridge != null) {
			jsBridge.release();
			jsBridge = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.tipContainer = view.findViewById(R.id.ll_h5_tip_container);
		this.toolBarContainer = view.findViewById(R.id.ll_tool_bar_container);
		this.bottomContainer = view.findViewById(R.id.cl_h5_bottom_container);
		this.bottomFunc1Container = view.findViewById(R.id.cl_h5_bottom_container_func1);
		this.bottomFunc2Container = view.findViewById(R.id.cl_h5_bottom_container_func2);
		this.copyIcon = view.findViewById(R.id.iv_copy);
		this.exportIcon = view.findViewById(R.id.iv_export);
		// Binds the two icons that live outside the bottom bars.
		bindClicks(this.copyIcon, this.exportIcon);
		this.docNumView = view.findViewById(R.id.il_doc_num);
		bindDocNum(docNumView);
		bindFunc1Views(bottomFunc1Container);
		bindFunc2Views(bottomFunc2Container);
		// Must run after bindFunc2Views, because it sets the drawable on the downloadProgress
		// bound there.
		applyModeLayout();
	}

}
