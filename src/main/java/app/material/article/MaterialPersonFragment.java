/*
 * Lists the signed-in user's materials in a two-column grid and lets the user preview, rename,
 * delete, search and upload them. Pages from MaterialViewModel are merged into one set, and the
 * whole set is re-sorted each time a page arrives. Every full reload goes through resetAndLoad,
 * which clears the set before asking for the first page; load-more only appends. An upload is
 * observed in two stages, both driving the one UploadDialog held in uploadDialog. The first stage
 * is the file transfer's progress until it reaches 100 and yields a task id. The second is the
 * server's import status for that task.
 */
package app.material.article;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.material.activity.MaterialPersonSearchActivity;
import com.iflytek.sparkdoc.material.activity.MaterialPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import app.dialog.CustomTipDialog;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import app.dialog.RenameDialog;
import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.list.adapter.BaseRecyclerAdapter;
import app.search.FileImportHelper;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;
import app.util.DateTimeUtils;
import app.util.FileUtils3;
import app.util.ListPageCallback;
import app.util.PermissionUtils;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.viewmodel.FsOptViewModel;
import app.viewmodel.MaterialViewModel;
import kotlin.Pair;
import material.MaterialArticleListAdapter;
import material.dialog.TipDialog;
import material.dialog.UploadDialog;
import ui.LoadMoreScrollHelper;

/**
 * The user's own materials: the list (newest first, page by page), preview, rename and delete from
 * each card's more menu, the search entry, and the upload of a document, which the server imports
 * as a material while the upload sheet shows its progress.
 */
public final class MaterialPersonFragment extends BaseFragment implements ListPageCallback,
        BaseRecyclerAdapter.OnItemSelectListener<MaterialArticleModelDto>,
        BaseRecyclerAdapter.OnItemLongClickListener<MaterialArticleModelDto> {

    /**
     * Passed to startActivityForResult by pickFile and matched in onActivityResult; a result with
     * any other code is ignored here.
     */
    public static final int REQUEST_CODE_PICK_FILE = 4096;

    /**
     * Holds every item loaded across pages; duplicates collapse according to the DTO's equals and
     * hashCode. Only resetAndLoad clears it.
     */
    public final LinkedHashSet<MaterialArticleModelDto> materials = new LinkedHashSet<>();
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public EmptyView emptyView;
    public EmptyView netErrorView;
    public MaterialArticleListAdapter adapter;
    public LoadMoreScrollHelper loadMoreHelper;
    /**
     * The sheet of the upload in progress, or null when none is showing. It is set in
     * onActivityResult and cleared on success or cancel, so every callback checks it for null
     * before use.
     */
    public UploadDialog uploadDialog;

    public MaterialViewModel materialViewModel;
    public FsOptViewModel fsOptViewModel;

    /** A rename or delete made on the search screen reloads this list. */
    public final Consumer<Pair<String, Object>> materialChangeListener = change -> resetAndLoad();

    /**
     * Arguments are always set to an empty Bundle, so getArguments is non-null for this fragment.
     */
    public static MaterialPersonFragment newInstance() {
        MaterialPersonFragment fragment = new MaterialPersonFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public String getPageName() {
        return "MaterialPersonFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.white);
        materialViewModel = createViewModelProvider().get(MaterialViewModel.class);
        fsOptViewModel = createViewModelProvider().get(FsOptViewModel.class);
        // The same listener instance is passed to off in onDestroy, so each registration here has
        // a matching removal.
        EventEmitter.instance.on("key_event_material_change_name", materialChangeListener);
        EventEmitter.instance.on("key_event_material_change_delete", materialChangeListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_material_person_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // One wrapped listener serves both buttons; onViewClick tells them apart by view id.
        View.OnClickListener clickListener = DelayedClickListener.wrap(this::onViewClick);
        view.findViewById(R.id.iv_material_person_search).setOnClickListener(clickListener);
        view.findViewById(R.id.tv_material_person_upload).setOnClickListener(clickListener);
        refreshLayout = view.findViewById(R.id.srl_rv_container);
        recyclerView = view.findViewById(R.id.rv_list_view);
        emptyView = view.findViewById(R.id.ev_empty);
        netErrorView = view.findViewById(R.id.ev_net_error);
        // A guest's pull only stops the spinner; no load is requested.
        refreshLayout.setOnRefreshListener(() -> {
            if (UserManager.getInstance().isGuest()) {
                refreshLayout.setRefreshing(false);
            } else {
                resetAndLoad();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new MaterialArticleListAdapter();
        adapter.setItemSelectListener(this);
        adapter.setItemLongClickListener(this);
        recyclerView.setAdapter(adapter);
        // The helper calls onLoadMore through ListPageCallback; onPageLoaded clears its loading
        // flag again.
        loadMoreHelper = new LoadMoreScrollHelper(recyclerView, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Objects.equals treats a null value as not loading, so the spinner stops.
        materialViewModel.getPersonLoading().observe(getViewLifecycleOwner(),
                loading -> refreshLayout.setRefreshing(Objects.equals(loading, true)));
        // A false or null value changes nothing, so the error view stays until onPageLoaded swaps
        // the views.
        materialViewModel.getPersonLoadFailed().observe(getViewLifecycleOwner(), failed -> {
            if (Objects.equals(failed, true)) {
                showViews(netErrorView);
                hideViews(recyclerView, emptyView);
            }
        });
        // The first load is requested only once all three observers are in place.
        materialViewModel.getPersonArticleList().observe(getViewLifecycleOwner(), this::onPageLoaded);
        resetAndLoad();
    }

    private void onPageLoaded(List<MaterialArticleModelDto> page) {
        // Releases the load-more guard so the next scroll to the end can ask for another page.
        if (loadMoreHelper != null) {
            loadMoreHelper.setLoading(false);
        }
        // A null or empty page with nothing loaded yet shows the empty view. An empty page after
        // earlier pages keeps the list and redraws it unchanged.
        if ((page == null || page.isEmpty()) && materials.isEmpty()) {
            emptyView.setIconSrc(R.drawable.ic_empty_list2);
            emptyView.setPrompt(R.string.str_empty);
            showViews(emptyView);
            hideViews(netErrorView, recyclerView);
            return;
        }
        showViews(recyclerView);
        hideViews(netErrorView, emptyView);
        if (page != null) {
            materials.addAll(page);
        }
        // Copying and sorting the whole set puts items from later pages in place by createTime.
        // For example, 10:00 and 09:00 from page one plus 09:30 from page two end as 10:00, 09:30,
        // 09:00.
        List<MaterialArticleModelDto> list = new ArrayList<>(materials);
        // Newest first.
        list.sort((o1, o2) -> Long.compare(DateTimeUtils.parseMillis(o2.createTime), DateTimeUtils.parseMillis(o1.createTime)));
        // The adapter always receives the full sorted list, not only the new page.
        adapter.setMaterials(list, null, true);
    }

    /**
     * Clearing first makes the next delivered page replace the list instead of adding to it. This
     * runs on refresh, first show, upload success, delete success and change events.
     */
    public final void resetAndLoad() {
        materials.clear();
        materialViewModel.loadPersonArticles(null);
    }

    @Override
    public void onLoadMore() {
        // Unlike resetAndLoad, materials is not cleared here, so the next page is merged in.
        materialViewModel.loadMorePersonArticles(null);
    }

    private void onViewClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_material_person_search) {
            runWithActivity(activity -> ActivityTransitionUtils.startActivityWithAnimation(activity,
                    new Intent(activity, MaterialPersonSearchActivity.class)));
        } else if (id == R.id.tv_material_person_upload) {
            // The tip-and-pick step is handed to checkLoginThen as its callback.
            runWithActivity(activity -> UserManager.getInstance().checkLoginThen(activity, () -> showUploadTipThenPick(activity)));
        }
    }

    /** The format tip shows until it has been confirmed once. */
    private void showUploadTipThenPick(Activity activity) {
        // Once the tip has been confirmed, the stored flag skips it and the picker opens at once.
        if (PrefsStore.getDefault().getBoolean("key_sp_upload_material_check_info", false)) {
            pickFile(activity);
            return;
        }
        TipDialog tipDialog = new TipDialog(activity);
        tipDialog.setListener(() -> {
            // The flag is written before picking, so the tip stays hidden even if the pick is then
            // cancelled.
            PrefsStore.getDefault().putBoolean("key_sp_upload_material_check_info", true);
            pickFile(activity);
        });
        tipDialog.show();
        tipDialog.setCheckVisible(false);
    }

    private void pickFile(Activity activity) {
        PermissionUtils.requestStoragePermission(activity, () -> {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, FileImportHelper.getDocParseMimeTypes());
            startActivityForResult(intent, REQUEST_CODE_PICK_FILE);
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, cancelled picks and results without data are ignored.
        if (requestCode != REQUEST_CODE_PICK_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A Uri that cannot be turned into a File stops here with an error toast.
        File file = FileUtils3.getFileFromUri(data.getData());
        if (file == null) {
            showToastResource(R.string.toast_import_file_error);
            return;
        }
        // The formatted path must match one of DOC_PARSE_EXTENSIONS; otherwise an extension toast
        // shows and nothing is uploaded.
        if (!CommonUtils.contains(FileImportHelper.DOC_PARSE_EXTENSIONS, CommonUtils.formatText(file.getAbsolutePath()))) {
            showToastResource(R.string.toast_import_file_ext_error);
            return;
        }
        // The sheet's first callback retries with the same file and its second cancels. Name and
        // size show before the first upload starts.
        uploadDialog = new UploadDialog(() -> upload(file), this::cancelUpload);
        uploadDialog.setFile(file.getName(), file.length()).show(getChildFragmentManager(), "dialog_material_upload_tag");
        upload(file);
    }

    /** The upload, then the server's import of it, both shown in the upload sheet. */
    public final void upload(File file) {
        // Puts the sheet back into its uploading state, which also covers a retry after failure.
        if (uploadDialog != null) {
            uploadDialog.updateUploadingState();
        }
        // result.first is (task id, percent). A null task id is failure, and a percent below 100
        // only moves the bar (for example, 40 sets 40). At exactly 100 the task id goes to
        // loadUploadStatus to follow the import. Each call observes a new LiveData.
        fsOptViewModel.uploadMaterial(file.getAbsolutePath()).observe(getViewLifecycleOwner(), result -> {
            String taskId = result.first.first;
            Integer progress = result.first.second;
            if (taskId == null) {
                onUploadFailed();
            } else if (progress == null || progress != 100) {
                if (uploadDialog != null && progress != null) {
                    uploadDialog.setProgress(progress);
                }
            } else {
                materialViewModel.loadUploadStatus(taskId).observe(getViewLifecycleOwner(), this::onImportStatus);
            }
        });
    }

    /**
     * A null or negative status is failure and 100 is done; any other value is shown as progress,
     * so 60 sets the bar to 60.
     */
    private void onImportStatus(Integer status) {
        if (status == null || status < 0) {
            onUploadFailed();
        } else if (status == 100) {
            // Dropping the reference makes any later callback skip the sheet.
            if (uploadDialog != null) {
                uploadDialog.dismiss();
                uploadDialog = null;
            }
            showToast("上传成功");
            // Reloads from the first page so the new material appears.
            resetAndLoad();
        } else if (uploadDialog != null) {
            uploadDialog.setProgress(status);
        }
    }

    private void onUploadFailed() {
        if (uploadDialog != null) {
            uploadDialog.updateFailedState();
        }
    }

    /**
     * Both stages are cancelled because the cancel can come during either the upload or the
     * import. The sheet reference is dropped here, not dismissed.
     */
    public final void cancelUpload() {
        fsOptViewModel.cancelPostUpload();
        materialViewModel.cancelUpload();
        uploadDialog = null;
    }

    @Override
    public void onItemSelect(MaterialArticleModelDto dto, int position) {
        // A null item is ignored.
        if (dto == null) {
            return;
        }
        runWithActivity(activity -> {
            Intent intent = new Intent(activity, MaterialPreviewActivity.class);
            // The preview receives the id, the title and a flag marking the item as the user's own
            // material.
            intent.putExtra("key_material_preview_id", dto.id);
            intent.putExtra("key_material_preview_title", dto.title);
            intent.putExtra("key_material_person", true);
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        });
    }

    /** The card's more button: rename or delete. */
    @Override
    public void onItemLongClick(MaterialArticleModelDto dto, int position) {
        Context ctx = getContext();
        // Nothing opens without an item or while detached from a context.
        if (dto == null || ctx == null) {
            return;
        }
        // Titles and icons come from two parallel resource arrays. The clicked row's tag carries
        // its title to onMoreItemClick.
        new CustItemBottomDialog((dialog, itemView) -> onMoreItemClick(dto, ctx, position, itemView))
                .setTitleAndCheckArray(getResources().getStringArray(R.array.material_person_more_title),
                        getResources().obtainTypedArray(R.array.material_person_more_title_drawable))
                .show(getChildFragmentManager(), "dialog_material_person_more_type_tag™");
    }

    private void onMoreItemClick(MaterialArticleModelDto dto, Context ctx, int position, View itemView) {
        // The tag is compared with the localized rename and delete strings, so the menu titles
        // must match those strings exactly.
        String item = (String) itemView.getTag();
        // While offline, a choice does nothing here.
        if (!isNetworkOnline()) {
            return;
        }
        if (Objects.equals(item, getStringSafe(R.string.rename))) {
            RenameDialog renameDialog = new RenameDialog(ctx, 50);
            renameDialog.show();
            // The box is prefilled with the current title; its callback receives the new name.
            renameDialog.setDefaultText(dto.title).setCallback(name -> onRenameConfirm(dto, position, name));
        } else if (Objects.equals(item, getStringSafe(R.string.delete))) {
            CustomTipDialog confirmDialog = new CustomTipDialog(ctx);
            confirmDialog.show();
            // Deletion runs only from the confirm button.
            confirmDialog.setSureListener(() -> onDeleteConfirm(dto))
                    .setTitle("删除提示")
                    .setContentAligned("确定删除该素材？", true)
                    .setSureTextColor(ctx.getColor(R.color.font_color_siyuan))
                    .setSureBackground(ctx.getDrawable(R.drawable.shape_rename_delete_btn));
        }
    }

    /**
     * sendEmptyEvent runs before the request, and releaseResources runs once any answer arrives,
     * success or not. On success the item is changed in place at its position without a reload.
     * The method returns true to the dialog callback.
     */
    private boolean onRenameConfirm(MaterialArticleModelDto dto, int position, String name) {
        sendEmptyEvent();
        materialViewModel.renameMaterial(dto.id, name).observe(getViewLifecycleOwner(), success -> {
            releaseResources();
            if (Objects.equals(success, true)) {
                showToast("重命名成功");
                dto.title = name;
                adapter.updateItem(position, dto);
            } else {
                showToast("重命名失败");
            }
        });
        return true;
    }

    /**
     * Unlike rename, success reloads from the first page, so the removed item drops out of
     * materials.
     */
    private void onDeleteConfirm(MaterialArticleModelDto dto) {
        sendEmptyEvent();
        materialViewModel.requestArticleRemoval(dto.id).observe(getViewLifecycleOwner(), success -> {
            releaseResources();
            if (Objects.equals(success, true)) {
                showToast("删除成功");
                resetAndLoad();
            } else {
                showToast("删除失败");
            }
        });
    }

    @Override
    public void onDestroy() {
        // Matches the two registrations made in onCreate.
        EventEmitter.instance.off("key_event_material_change_name", materialChangeListener);
        EventEmitter.instance.off("key_event_material_change_delete", materialChangeListener);
        super.onDestroy();
    }
}
