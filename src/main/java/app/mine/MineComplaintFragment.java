/*
 * Complaint form where the user picks one reason from option buttons that the code looks up in two
 * RadioGroups, writes a description, and sends it through PrivacyTracker.submitFeedback. Because
 * one choice spans two groups, option clicks go through onOptionSelected, which records the button
 * id in selectedId and clears the other group. Both the text watcher and option clicks refresh the
 * submit button, which needs a choice and non-empty text. On submit the chosen button becomes one
 * type number, odd or even by group, and the result shows a toast and closes the page.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.dto.req.FeedbackDto;

import java.util.ArrayList;

import app.editor.selection.BaseFragment;
import app.viewmodel.PrivacyTracker;

public class MineComplaintFragment extends BaseFragment {
    public AppToolBar toolBar;
    public RadioGroup typeGroup1;
    public RadioButton harmfulButton;
    public RadioButton discomfortButton;
    public RadioButton violationButton;
    public RadioGroup typeGroup2;
    public RadioButton pornoButton;
    public RadioButton abuseButton;
    public RadioButton otherButton;
    public ScrollEditText contentEdit;
    public TextView submitButton;

    /**
     * Id of the chosen option button, or -1 before any pick. It covers both groups, since neither
     * RadioGroup alone knows what the other holds.
     */
    public int selectedId = -1;
    public PrivacyTracker viewModel;

    public static MineComplaintFragment newInstance() {
        Bundle args = new Bundle();
        MineComplaintFragment fragment = new MineComplaintFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.viewModel = getViewModel(PrivacyTracker.class);
        runWithActivity(MineComplaintFragment::setStatusBarWhite);
    }

    /**
     * Colors the status bar of the given activity's window with the white color resource; onCreate
     * passes it as a method reference.
     */
    public static void setStatusBarWhite(Activity activity) {
        Window window = activity.getWindow();
        int color = activity.getColor(R.color.color_primary_white);
        window.setStatusBarColor(color);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_complaint, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Paired with removal in onStop, so a restart never adds a second watcher to contentEdit.
        this.contentEdit.addTextChangedListener(this.textWatcher);
        super.onStart();
    }

    @Override
    public void onStop() {
        this.contentEdit.removeTextChangedListener(this.textWatcher);
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolBar = view.findViewById(R.id.tool_bar);
        this.typeGroup1 = view.findViewById(R.id.rg_mine_complaint_1);
        this.harmfulButton = view.findViewById(R.id.rb_mine_complaint_harmful);
        this.discomfortButton = view.findViewById(R.id.rb_mine_complaint_discomfort);
        this.violationButton = view.findViewById(R.id.rb_mine_complaint_violation);
        this.typeGroup2 = view.findViewById(R.id.rg_mine_complaint_2);
        this.pornoButton = view.findViewById(R.id.rb_mine_complaint_porno);
        this.abuseButton = view.findViewById(R.id.rb_mine_complaint_abuse);
        this.otherButton = view.findViewById(R.id.rb_mine_complaint_other);
        this.contentEdit = view.findViewById(R.id.et_mine_complaint_edit_content);
        this.submitButton = view.findViewById(R.id.tv_mine_complaint_submit);

        setSubmitListeners(this.submitButton);

        setOptionListeners(
                this.harmfulButton,
                this.discomfortButton,
                this.violationButton,
                this.pornoButton,
                this.abuseButton,
                this.otherButton);
    }

    @Override
    public String getPageName() {
        return "MineComplaintFragment";
    }

    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            onTextEdited(MineComplaintFragment.this, content);
        }
    };

    /**
     * Static bridge used by the anonymous watcher, passing the edited text along.
     */
    public static void onTextEdited(MineComplaintFragment self, String content) {
        self.updateSubmitEnabled(content);
    }

    /**
     * Submit needs non-empty text and a chosen option. The text is passed in because the watcher
     * already has it.
     */
    public final void updateSubmitEnabled(String content) {
        boolean isEnabled = !content.isEmpty() && selectedId != -1;
        this.submitButton.setEnabled(isEnabled);
    }

    public final void setOptionListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this.optionClickListener);
        }
    }

    public final View.OnClickListener optionClickListener = this::onOptionSelected;

    /**
     * Handles option clicks by hand because one choice spans two RadioGroups, and each group only
     * keeps its own buttons exclusive.
     */
    private void onOptionSelected(View view) {
        if (this.typeGroup1 == null && this.typeGroup2 == null) {
            return;
        }

        int checkId = view.getId();
        // Tapping the current choice again changes nothing, so no clearing or refresh is needed.
        if (checkId == this.selectedId)
            return;

        // If the button is found in the first group, the second group is cleared, otherwise the
        // first. This leaves one checked button across both groups.
        View checkView1 = this.typeGroup1.findViewById(checkId);
        if (checkView1 != null) {
            this.typeGroup2.clearCheck();
        } else {
            this.typeGroup1.clearCheck();
        }
        this.selectedId = checkId;
        String content = this.contentEdit.getText().toString();
        // The enabled state is refreshed here too, since the watcher only fires on text edits.
        updateSubmitEnabled(content);
    }

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener submitClickListener = this::onSubmitClick;

    private void onSubmitClick(View view) {
        switch (view.getId()) {
            case R.id.tv_mine_complaint_submit:
                if (!isNetworkOnline())
                    return;

                // Turns the choice into one type number. A first-group button at index i gives
                // 2i+1 and a second-group button gives 2i+2. For example, index 1 in the first
                // group gives 3 and index 2 in the second gives 6, so the two groups never share a
                // number.
                RadioButton selectedButton1 = this.typeGroup1.findViewById(this.selectedId);
                int type;
                if (selectedButton1 != null) {
                    int index = this.typeGroup1.indexOfChild(selectedButton1);
                    type = (index + 1) * 2 - 1; // odd types for the first group
                } else {
                    RadioButton selectedButton2 = this.typeGroup2.findViewById(this.selectedId);
                    if (selectedButton2 != null) {
                        int index = this.typeGroup2.indexOfChild(selectedButton2);
                        type = (index + 1) * 2; // even types for the second group
                    } else {
                        // Reached when selectedId belongs to neither group, for example while it
                        // is still -1.
                        type = -1;
                    }
                }

                String content = this.contentEdit.getText().toString();

                // Sent with source 7, where the advice form uses 6. The single type goes in a
                // one-element list because setComplaintReportTypes takes a list.
                FeedbackDto feedback = new FeedbackDto();
                feedback.setSource(7);
                ArrayList<Integer> types = new ArrayList<>();
                types.add(type);
                feedback.setComplaintReportTypes(types);
                feedback.setSuggestion(content);

                this.viewModel.submitFeedback(feedback).observe(
                        getViewLifecycleOwner(),
                        this::onSubmitResult);
                break;
        }
    }

    /**
     * Shows the outcome message and leaves the page through onBackPressed whether or not the
     * submit succeeded.
     */
    private void onSubmitResult(Boolean success) {
        String message = success ? "提交成功" : "提交失败";
        showToast(message);

        ComponentActivity activity = getActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public final void setSubmitListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this.submitClickListener);
        }
    }
}
