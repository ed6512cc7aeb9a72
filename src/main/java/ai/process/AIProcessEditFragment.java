/*
 * Lets the user edit one saved AI text result and save the edited text onto the same record.
 * newInstance packs the tool type and the record into arguments, and onCreate reads them back.
 * onViewCreated fills the editor and keeps a live character count. save sends the edited text
 * through SparkViewModel. The workContent observer set in onActivityCreated finishes the save: it
 * publishes the saved record on the shared event bus, shows a toast and pops the page.
 */
package ai.process;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;

import app.editor.selection.BaseFragment;
import app.event.LiveDataStore;
import app.util.CommonUtils;
import app.util.StringUtils;
import app.viewmodel.SparkViewModel;

/**
 * 编辑AI处理结果: the text tool's saved result in an editor. Save writes it back to the same saved
 * record and hands the record to the tool page (key_event_update_spark_content_data), then
 * closes; back closes without saving.
 */
public class AIProcessEditFragment extends BaseFragment {

    public String aiType;
    public AIWorkContentDto workContent;
    public SparkViewModel viewModel;
    public AppToolBar toolBar;
    public EditText editText;
    public TextView countView;

    /**
     * Both argument keys must match the ones read back in onCreate.
     */
    public static AIProcessEditFragment newInstance(String aiType, AIWorkContentDto workContent) {
        Bundle args = new Bundle();
        args.putString("key_ai_type", aiType);
        args.putSerializable("aiWorkContent", workContent);
        AIProcessEditFragment fragment = new AIProcessEditFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "AIProcessEditFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            aiType = args.getString("key_ai_type");
            // Without arguments, aiType and workContent stay null. The editor then starts empty,
            // and save can only close.
            workContent = (AIWorkContentDto) args.getSerializable("aiWorkContent");
        }
        viewModel = createViewModelProvider().get(SparkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ai_process_edit_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolBar = view.findViewById(R.id.tool_bar);
        toolBar.setTitle(AiProcessFragment.getTitleFor(requireContext(), aiType));
        // The toolbar's more button is the save action.
        toolBar.setOnMoreClickListener(this::save);
        countView = view.findViewById(R.id.tv_ai_edit_count);
        editText = view.findViewById(R.id.et_ai_edit_content);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count is recomputed after every edit, including the initial setText below.
                countView.setText(String.valueOf(CommonUtils.countChars(s.toString())));
            }
        });
        // The text is set after the watcher is added, so the counter already reflects the starting
        // text.
        editText.setText(workContent != null ? workContent.content : "");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is tied to the view's lifecycle. Null values are skipped, so only a
        // non-null saved record triggers the publish, the toast and the close.
        viewModel.workContent.observe(getViewLifecycleOwner(), saved -> {
            if (saved == null) {
                return;
            }
            // The record is published before close, so listeners on this key get it even though
            // this page is leaving.
            LiveDataStore.getInstance().<AIWorkContentDto>getOrCreateLiveData("key_event_update_spark_content_data").setValue(saved);
            showToast("保存成功");
            close();
        });
    }

    /**
     * An empty text is not saved; an unchanged one just closes.
     */
    public final boolean save() {
        String text = editText.getText().toString();
        if (StringUtils.isBlank(text)) {
            showToast("内容不能为空");
            return true;
        }
        // With no record there is nothing to write back, and an identical text would save nothing
        // new, so both cases just close.
        if (workContent == null || text.equals(workContent.content)) {
            close();
            return true;
        }
        hideKeyboard();
        // The id, original content and create type are kept, so only the edited text changes. The
        // page stays open until the workContent observer sees a non-null result.
        viewModel.createWorkContent(workContent.id, workContent.originalContent, text, workContent.createType);
        return true;
    }

    public final void close() {
        hideKeyboard();
        // This guard keeps a late close from touching the fragment manager after the page has
        // gone. A late close can come from the observer or a repeated back press.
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
