/*
 * Builds the free-writing entry page: a group of creation-type buttons, a task box and a send
 * button. A template cached in preferences fills the types at once, and the template fetched
 * through the view model replaces them when it arrives. showTemplate rebuilds the radio buttons
 * and checks one of them. That check drives onTypeChecked, which sets creationType, creationName
 * and the box's hint. send runs behind a login check, binds the task and type into
 * ParamsContentBinder and opens IntelligentActivity in FREE mode.
 */
package ai.process;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.FreeCreateTemplateDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.ValueItem;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;

import app.editor.selection.BaseFragment;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.HttpRequestUtils;
import app.util.PrefsStore;
import app.util.StringUtils;
import app.viewmodel.PrivacyTracker;

import java.util.List;

/**
 * 自由创作: pick a kind of writing (the creation types of the server's free-creation template),
 * write the task, send. The task and the type go to the free agent (IntelligentActivity FREE)
 * through ParamsContentBinder; the agent page creates the chat and streams the answer.
 */
public class FreeCreateFragment extends BaseFragment {

    /**
     * The template source of this page.
     */
    public PrivacyTracker templateViewModel;
    public FreeCreateTemplateDto template;
    public RadioGroup typeGroup;
    public EditText contentEdit;
    public View sendView;
    /**
     * Stays 1 until a type button is checked, so a send without any loaded template uses type 1.
     */
    public int creationType = 1;
    /**
     * Null until a type is checked; send then leaves out the title extra.
     */
    public String creationName;

    @Override
    public String getPageName() {
        return "FreeCreateFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        templateViewModel = createViewModelProvider().get(PrivacyTracker.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_free_create_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        typeGroup = view.findViewById(R.id.rg_free_create_type);
        contentEdit = view.findViewById(R.id.et_free_create_doc_content);
        sendView = view.findViewById(R.id.iv_free_create_send);
        // Disabled until the task box holds non-blank text; the watcher below keeps it in step
        // after each edit.
        sendView.setEnabled(false);
        sendView.setOnClickListener(v -> send());
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                sendView.setEnabled(StringUtils.isNotBlank(s.toString()));
            }
        });
        // The listener is set before the cached template is shown, so checking that template's
        // default type already fills the type fields and the hint.
        typeGroup.setOnCheckedChangeListener((group, checkedId) -> onTypeChecked(checkedId));
        // The cached template shows at once; a newer one from the server replaces it.
        String cached = PrefsStore.getDefault().getString("key_sp_free_create_template", "");
        if (StringUtils.isNotBlank(cached)) {
            // showTemplate ignores a null template or one without a type list.
            showTemplate(HttpRequestUtils.fromJson(cached, FreeCreateTemplateDto.class));
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Each template this emits rebuilds the buttons, replacing those built from the cache.
        templateViewModel.fetchFreeCreateTemplate().observe(getViewLifecycleOwner(), this::showTemplate);
    }

    public final void showTemplate(FreeCreateTemplateDto dto) {
        if (dto == null || dto.getCreationTypeList() == null) {
            return;
        }
        template = dto;
        // Old buttons are removed first, so a second template does not add its types next to the
        // first.
        typeGroup.removeAllViews();
        List<ValueItem> types = dto.getCreationTypeList();
        int checked = View.NO_ID;
        for (int i = 0; i < types.size(); i++) {
            ValueItem item = types.get(i);
            RadioButton button = (RadioButton) LayoutInflater.from(requireContext())
                    .inflate(R.layout.layout_free_create_type_item, typeGroup, false);
            // A fresh id per button lets check and findViewById locate it later.
            button.setId(View.generateViewId());
            button.setTag(item);
            button.setText(item.getValue());
            typeGroup.addView(button);
            // The first button is picked when no type is marked default. A default anywhere in the
            // list overrides it, and with several defaults the last one wins. For example, A,
            // B(default), C checks B, while A, B, C with no default checks A.
            if (item.getDefault() || checked == View.NO_ID) {
                checked = button.getId();
            }
        }
        if (checked != View.NO_ID) {
            // Checking fires the change listener, so onTypeChecked runs for the chosen button.
            typeGroup.check(checked);
        }
    }

    public final void onTypeChecked(int checkedId) {
        View button = typeGroup.findViewById(checkedId);
        // A checkedId of NO_ID finds no view, and a child without a ValueItem tag is not a type
        // button; both are ignored.
        if (button == null || !(button.getTag() instanceof ValueItem)) {
            return;
        }
        ValueItem item = (ValueItem) button.getTag();
        creationType = item.getCreationType();
        creationName = item.getValue();
        String prompt = template != null ? template.getPromptTemplateValueString(creationType) : null;
        // The template's prompt for this type becomes the hint. Without one, the default hint
        // string is used.
        contentEdit.setHint(StringUtils.isNotBlank(prompt) ? prompt : getStringSafe(R.string.str_free_create_hint));
    }

    public final void send() {
        FragmentActivity activity = getActivity();
        // The text is trimmed, so a task of only spaces never sends, matching the rule that
        // enables the button.
        String task = contentEdit.getText().toString().trim();
        if (activity == null || StringUtils.isBlank(task)) {
            return;
        }
        hideKeyboard();
        // The task and type are captured now and used inside the action passed to checkLoginThen.
        UserManager.getInstance().checkLoginThen(activity, () -> {
            ExtraParams extraParams = new ExtraParams();
            extraParams.creationType = creationType;
            extraParams.task = task;
            ParamsContentBinder.getInstance().bindParams(new String[0], new String[0], extraParams);
            Intent intent = new Intent(activity, IntelligentActivity.class);
            intent.putExtra("key_create_type", "FREE");
            if (StringUtils.isNotBlank(creationName)) {
                // The chosen type's label becomes the page title when one is known.
                intent.putExtra("title", creationName);
            }
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        });
    }
}
