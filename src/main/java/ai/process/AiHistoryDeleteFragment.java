/*
 * Lists every saved result of one text tool with a check box and deletes the chosen ones. onCreate
 * maps the tool type to a content type. onActivityCreated resets paging and keeps loading pages
 * until an empty one arrives, merging each page into historySet. Taps flip an item's checked flag.
 * The toolbar title, the delete button and the select-all label are all derived from historySet
 * through checkedIds. confirmDelete asks first; delete then removes the ids through the view model
 * and, on a TRUE result, publishes them and closes.
 */
package ai.process;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;

import app.adapter.HistoryWorkContentListAdapter;
import app.dialog.CustomTipDialog;
import app.editor.selection.BaseFragment;
import app.event.LiveDataStore;
import app.viewmodel.SparkViewModel;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 批量删除AI处理记录: the saved results of one text tool with a check box each; select all,
 * delete the checked ones after a confirm, then tell the history list which ids went
 * (key_event_delete_spark_history_data) and close.
 */
public class AiHistoryDeleteFragment extends BaseFragment {

    public String aiType;
    /**
     * The ContentCreateType value sent with every page request.
     */
    public int contentType;
    public SparkViewModel viewModel;
    public HistoryWorkContentListAdapter adapter;
    /**
     * Keeps items in the order they were loaded. The checked flags live on these objects, so this
     * set is the single record of what is selected.
     */
    public final Set<AIWorkContentDto> historySet = new LinkedHashSet<>();
    public AppToolBar toolBar;
    public TextView selectAllView;
    public TextView deleteView;

    public static AiHistoryDeleteFragment newInstance(String aiType) {
        Bundle args = new Bundle();
        args.putString("key_ai_type", aiType);
        AiHistoryDeleteFragment fragment = new AiHistoryDeleteFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "AiHistoryDeleteFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            aiType = args.getString("key_ai_type");
        }
        // The same type mapping as the history list: unknown types fall back to runse.
        if (TextUtils.equals(aiType, "ai_type_xuxie")) {
            contentType = ContentCreateType.XUXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_kuoxie")) {
            contentType = ContentCreateType.KUOXIE_2_CONTENT.getType();
        } else if (TextUtils.equals(aiType, "ai_type_suoxie")) {
            contentType = ContentCreateType.SUOXIE_2_CONTENT.getType();
        } else {
            contentType = ContentCreateType.RUNSE_2_CONTENT.getType();
        }
        viewModel = createViewModelProvider().get(SparkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_history_delete_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = view.findViewById(R.id.tool_bar);
        RecyclerView recyclerView = view.findViewById(R.id.rv_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryWorkContentListAdapter();
        adapter.setMode(1);
        adapter.setSearchKeyword(aiType);
        // A row tap and a check-box tap do the same thing: both flip that item's checked flag.
        adapter.setItemClickListener((item, position) -> toggle(item));
        adapter.setItemSelectListener((item, position) -> toggle(item));
        recyclerView.setAdapter(adapter);
        selectAllView = view.findViewById(R.id.tv_history_select_all);
        deleteView = view.findViewById(R.id.tv_history_delete);
        selectAllView.setOnClickListener(v -> selectAll());
        deleteView.setOnClickListener(v -> confirmDelete());
        // Runs once before any data arrives. With nothing checked, the title is the plain select
        // text, delete is disabled and the label reads select all.
        updateSelection();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel.workContents.observe(getViewLifecycleOwner(), data -> {
            if (data == null) {
                return;
            }
            // Each page is merged into the set, and the whole set goes to the adapter as a new
            // list, so earlier pages stay on screen.
            historySet.addAll(data);
            adapter.setData(new ArrayList<>(historySet));
            // Every page is read, so the whole history can be checked at once.
            if (!data.isEmpty()) {
                // A non-empty page asks for the next one, and an empty page ends the chain. For
                // example, pages of 20, 20 and 5 items are followed by one more request that
                // returns none: four requests for 45 items.
                viewModel.loadWorkContents(contentType);
            }
        });
        // Paging is reset before the first load so the chain starts from the first page.
        viewModel.resetPaging();
        viewModel.loadWorkContents(contentType);
    }

    public final void toggle(AIWorkContentDto item) {
        if (item == null) {
            return;
        }
        // The flag is set on the shared object, so historySet and the adapter's list, which hold
        // the same items, both see the change.
        item.checked = !item.checked;
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    public final void selectAll() {
        // all is true only when something is checked and every loaded item is checked. Then the
        // loop unchecks everything; otherwise it checks everything. With 3 of 5 checked, all is
        // false and all 5 become checked; pressed again, all 5 become unchecked. An empty history
        // stays empty either way.
        boolean all = !checkedIds().isEmpty() && checkedIds().size() == historySet.size();
        for (AIWorkContentDto item : historySet) {
            item.checked = !all;
        }
        adapter.notifyDataSetChanged();
        updateSelection();
    }

    public final List<String> checkedIds() {
        List<String> ids = new ArrayList<>();
        for (AIWorkContentDto item : historySet) {
            if (item.checked) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    public final void updateSelection() {
        int count = checkedIds().size();
        // With 2 items checked, the title is the selected-count string filled with 2. With none,
        // it falls back to the plain select title.
        toolBar.setTitle(count > 0 ? getString(R.string.str_history_selected, count) : getStringSafe(R.string.str_history_select));
        deleteView.setEnabled(count > 0);
        boolean all = count > 0 && count == historySet.size();
        selectAllView.setText(all ? R.string.str_history_unselect_all : R.string.str_history_select_all);
    }

    public final void confirmDelete() {
        List<String> ids = checkedIds();
        // There is nothing to delete without a checked id, and the dialog needs a host activity.
        if (ids.isEmpty() || getActivity() == null) {
            return;
        }
        CustomTipDialog dialog = new CustomTipDialog(getActivity());
        dialog.show();
        dialog.setTitle("删除提示");
        dialog.setContentAligned("删除后记录将无法恢复，确认删除吗？", true);
        dialog.setSureText(getStringSafe(R.string.delete));
        // ids is the list taken when the dialog opened, so toggles made while it is up do not
        // change what gets deleted.
        dialog.setSureListener(() -> delete(ids));
    }

    public final void delete(List<String> ids) {
        // The result is observed with the view's lifecycle. Anything but TRUE, including false or
        // null, leaves the page open with the selection kept.
        viewModel.deleteItems(ids).observe(getViewLifecycleOwner(), deleted -> {
            if (Boolean.TRUE.equals(deleted)) {
                // Listeners on this key receive exactly the ids that were deleted.
                LiveDataStore.getInstance().<List<String>>getOrCreateLiveData("key_event_delete_spark_history_data").setValue(ids);
                showToast("删除成功");
                close();
            }
        });
    }

    public final void close() {
        // Skips the pop once the page is no longer alive, for example when close arrives after the
        // view has gone.
        if (isFragmentAlive()) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        close();
        return true;
    }
}
