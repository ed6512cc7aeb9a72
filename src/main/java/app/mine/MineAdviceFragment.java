/*
 * Feedback form with two rating radio groups, a required suggestion field and a contact field,
 * sent through PrivacyTracker.submitFeedback. The groups' checked listener and the text watcher
 * both call updateSubmitEnabled, which keeps submit disabled until both groups have a choice and
 * the suggestion is non-empty. On submit the checked positions become 1-based scores in a
 * FeedbackDto, and the observed result shows a toast and closes the page.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;
import com.iflytek.sparkdoc.core.constants.dto.req.FeedbackDto;

import app.editor.selection.BaseFragment;
import app.viewmodel.PrivacyTracker;

public class MineAdviceFragment extends BaseFragment {

  public AppToolBar toolBar;
  public RadioGroup satisfactionGroup;
  public RadioGroup processingGroup;
  public ScrollEditText contentEdit;
  public ScrollEditText telEdit;
  public TextView submitButton;

  public PrivacyTracker viewModel;

  public static MineAdviceFragment newInstance() {
    Bundle args = new Bundle();
    MineAdviceFragment fragment = new MineAdviceFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.viewModel = getViewModel(PrivacyTracker.class);
    setStatusBarColorRes(R.color.color_primary_white);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_mine_advice, container, false);
  }

  @Override
  public void onStart() {
    // The watcher is added here and removed in onStop, so each start/stop cycle leaves one
    // registration; contentEdit is already bound by onViewCreated at this point.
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
    this.satisfactionGroup = view.findViewById(R.id.rg_mine_advice_1);
    this.processingGroup = view.findViewById(R.id.rg_mine_advice_2);
    this.contentEdit = view.findViewById(R.id.et_mine_advice_edit_content);
    this.telEdit = view.findViewById(R.id.et_mine_advice_tel_content);
    this.submitButton = view.findViewById(R.id.tv_mine_advice_submit);

    setCheckListeners(this.satisfactionGroup, this.processingGroup);
    setClickListeners(this.submitButton);
  }

  @Override
  public String getPageName() {
    return "MineAdviceFragment";
  }

  /**
   * Any check change in either group re-evaluates whether submit may be enabled.
   */
  public final RadioGroup.OnCheckedChangeListener checkedListener = (group, checkedId) -> {
    updateSubmitEnabled();
  };

  public final TextWatcher textWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
      update(MineAdviceFragment.this);
    }
  };

  /**
   * Static bridge for the anonymous TextWatcher that only forwards to updateSubmitEnabled.
   */
  public static void update(MineAdviceFragment fragment) {
    fragment.updateSubmitEnabled();
  }

  /**
   * getCheckedRadioButtonId returns -1 when nothing is checked, so submit needs a choice in both
   * groups and non-empty content. The contact text does not affect the result.
   */
  public final void updateSubmitEnabled() {
    int satisfactionId = this.satisfactionGroup.getCheckedRadioButtonId();
    int processingId = this.processingGroup.getCheckedRadioButtonId();
    String content = this.contentEdit.getText().toString();
    String tel = this.telEdit.getText().toString();
    boolean enabled = satisfactionId != -1 && processingId != -1 && !content.isEmpty();

    this.submitButton.setEnabled(enabled);
  }

  /**
   * Returns the position among all of the group's children of the child whose id equals checkedId,
   * or -1 when none matches; a match on the third child returns 2.
   */
  public final int indexOfCheckedChild(RadioGroup group, int checkedId) {
    for (int i = 0; i < group.getChildCount(); i++) {
      View child = group.getChildAt(i);
      if (checkedId == child.getId()) {
        return i;
      }
    }
    return -1;
  }

  public final void setCheckListeners(RadioGroup... groups) {
    for (RadioGroup group : groups) {
      group.setOnCheckedChangeListener(checkedListener);
    }
  }

  @SuppressLint("NonConstantResourceId")
  public final View.OnClickListener clickListener = (v) -> {
    switch (v.getId()) {
      case R.id.tv_mine_advice_submit:
        if (!isNetworkOnline())
          return;

        int satisfactionId = this.satisfactionGroup.getCheckedRadioButtonId();
        int processingId = this.processingGroup.getCheckedRadioButtonId();
        int satisfactionIndex = indexOfCheckedChild(this.satisfactionGroup, satisfactionId);
        int processingIndex = indexOfCheckedChild(this.processingGroup, processingId);
        String content = this.contentEdit.getText().toString();
        String tel = this.telEdit.getText().toString();

        FeedbackDto feedback = new FeedbackDto();
        feedback.setSource(6);
        feedback.setFullTextGenerateSatisfaction(satisfactionIndex + 1);
        feedback.setAiProcessingSatisfaction(processingIndex + 1);
        feedback.setSuggestion(content);
        feedback.setContactInfo(tel);

        this.viewModel.submitFeedback(feedback).observe(
            getViewLifecycleOwner(),
            this::onSubmitResult);
        break;
    }
  };

  /**
   * Shows the success or failure message, then calls onBackPressed so the page closes whatever the
   * outcome.
   */
  private void onSubmitResult(Boolean success) {
    String message = success ? "提交成功" : "提交失败";
    showToast(message);

    ComponentActivity activity = getActivity();
    if (activity != null) {
      activity.onBackPressed();
    }
  }

  public final void setClickListeners(View... views) {
    for (View view : views) {
      view.setOnClickListener(clickListener);
    }
  }
}
