/*
 * Lets the user pick one complaint reason from six radio buttons split across two RadioGroups,
 * type a description, and save both to SharedPreferences under user-scoped numbered keys. Each
 * button has a click listener that clears the other group and records the tapped id in
 * lastCheckId, so the two groups behave as one selection. Submit is enabled only while a reason is
 * remembered and the content is non-empty; content edits are watched between onStart and onStop.
 * Submitting reads the remembered button's label, appends a record through processSubmit, shows a
 * toast and goes back.
 */
package com.iflytek.sparkdoc.mine.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.user.UserManager;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;

public class MineComplaintFragment extends BaseFragment {

    private RadioGroup radioGroupType, radioGroupLevel;
    private RadioButton rbHarm, rbDis, rbVio, rbPorno, rbAbuse, rbOther;
    private ScrollEditText etContent;
    private TextView tvSubmit;
    /**
     * Id of the most recently tapped reason button across both groups, or -1 before any tap; the
     * submit handler finds the button again by this id.
     */
    private int lastCheckId = -1;
    private AppToolBar mAppToolbar;

    public MineComplaintFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_complaint, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.color_primary_white));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppToolbar = ((AppToolBar) view.findViewById(R.id.tool_bar));
        radioGroupType = (RadioGroup) view.findViewById(R.id.rg_mine_complaint_1);
        rbHarm = (RadioButton) view.findViewById(R.id.rb_mine_complaint_harmful);
        rbDis = (RadioButton) view.findViewById(R.id.rb_mine_complaint_discomfort);
        rbVio = (RadioButton) view.findViewById(R.id.rb_mine_complaint_violation);

        radioGroupLevel = (RadioGroup) view.findViewById(R.id.rg_mine_complaint_2);
        rbPorno = (RadioButton) view.findViewById(R.id.rb_mine_complaint_porno);
        rbAbuse = (RadioButton) view.findViewById(R.id.rb_mine_complaint_abuse);
        rbOther = (RadioButton) view.findViewById(R.id.rb_mine_complaint_other);

        etContent = (ScrollEditText) view.findViewById(R.id.et_mine_complaint_edit_content);
        tvSubmit = (TextView) view.findViewById(R.id.tv_mine_complaint_submit);
        setViewClick(tvSubmit);
        // Buttons get click listeners rather than group check listeners, so the clearCheck done in
        // viewCheckClick does not re-enter the selection logic.
        setViewCheckClick(rbHarm,rbDis,rbVio,rbPorno,rbAbuse,rbOther);
    }

    public static MineComplaintFragment newInstance() {
        Bundle bundle = new Bundle();
        MineComplaintFragment fragment = new MineComplaintFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = view -> {
        switch (view.getId()){
            case R.id.tv_mine_complaint_submit:
                // Looks the id up in the whole fragment view because the button can sit in either
                // group. The saved value is the button's visible label, not a position.
                RadioButton tempRbChecked = requireView().findViewById(lastCheckId);
                String typeStr = tempRbChecked.getText().toString();
                String content = etContent.getText().toString();
                processSubmit(typeStr,content);
                ToastUtils.show("提交成功");
                requireActivity().onBackPressed();
                break;
        }
    };

    /**
     * Appends one record. The first uses the unsuffixed _type and _content keys; later ones add
     * "_" and the previous count. For example, with 2 stored, the keys end in _type_2 and
     * _content_2 and the count becomes 3. The count is written last.
     */
    private void processSubmit(String type,String content){
        Long uid = UserManager.get().getCurUid();
        String kAdvListKey = "key_complaint_prev_"+uid+"_count";
        String kAdvTypeKey = "key_complaint_prev_"+uid+"_type";
        String kAdvContentKey = "key_complaint_prev_"+uid+"_content";
        int count = SPUtils.getInstance().getInt(kAdvListKey,0);
        if(count>0){
            kAdvContentKey += "_"+count;
            kAdvTypeKey += "_"+count;
        }
        count++;
        SPUtils.getInstance().put(kAdvTypeKey,type);
        SPUtils.getInstance().put(kAdvContentKey,content);
        SPUtils.getInstance().put(kAdvListKey,count);
    }

    // The two radio groups act as one choice: checking in one clears the other
    private final View.OnClickListener viewCheckClick = view -> {
        if (radioGroupType == null && radioGroupLevel == null){
            return;
        }
        int id = view.getId();
        // Tapping the already remembered button changes nothing, so it returns before clearing
        // anything.
        if (id == lastCheckId){
            return;
        }
        RadioGroup tempRg = null;
        // Clears the group that does not contain the tapped button. After a type button was
        // chosen, tapping a level button clears the type group, and lastCheckId becomes the level
        // button's id.
        if (radioGroupType.findViewById(id) != null){
            tempRg = radioGroupLevel;
        }else {
            tempRg = radioGroupType;
        }
        tempRg.clearCheck();
        lastCheckId = id;
        // Reads the content directly because this path is a selection change, not a text change.
        enableSubmit(etContent.getText().toString());
    };

    private void setViewCheckClick(View... views){
        for (View view : views) {
            view.setOnClickListener(viewCheckClick);
        }
    }

    private void setViewClick(View... views){
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    private void enableSubmit(String content){
        // In this class lastCheckId is only ever set to a tapped button's id, so once a reason is
        // chosen only an empty description disables submit.
        tvSubmit.setEnabled(content.length() > 0 && lastCheckId != -1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        // Content edits update the button only while the fragment is started.
        etContent.addTextChangedListener(textWatcher);
        super.onStart();
    }

    @Override
    public void onStop() {
        etContent.removeTextChangedListener(textWatcher);
        super.onStop();
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Passes the text after the edit, so enableSubmit judges the new content.
            refreshSubmitState(MineComplaintFragment.this,s.toString());
        }
    };

    public static void refreshSubmitState(MineComplaintFragment fragment, String content) {
        fragment.enableSubmit(content);
    }
}
