/*
 * Collects a feedback entry and saves it to SharedPreferences through SPUtils, under keys scoped
 * to the current user id. The entry is a choice from each of two radio groups, a required text and
 * a phone text. Views are bound in onViewCreated. Radio-group check changes, and content edits
 * watched between onStart and onStop, both call enableSubmit, which gates the submit button.
 * Submitting turns each checked button id into its child position, appends a new numbered record
 * via processSubmit, shows a toast and leaves through the activity's back handling.
 */
package com.iflytek.sparkdoc.mine.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.user.UserManager;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.views.AppToolBar;
import com.iflytek.sparkdoc.common.views.ScrollEditText;

/** 设置 - 意见反馈
 */
public class MineAdviceFragment extends BaseFragment {

	private RadioGroup radioGroupType, radioGroupLevel;
	private ScrollEditText edContent, edTel;
	private TextView vSubmit;
	private AppToolBar mAppToolbar;

	public MineAdviceFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine_advice,container,false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Colours the host activity's status bar as soon as the fragment is created, before any
		// view of its own exists.
		requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.color_primary_white));
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mAppToolbar = ((AppToolBar)view.findViewById(R.id.tool_bar));
		radioGroupType = (RadioGroup)view.findViewById(com.iflytek.sparkdoc.R.id.rg_mine_advice_1);
		radioGroupLevel = (RadioGroup)view.findViewById(com.iflytek.sparkdoc.R.id.rg_mine_advice_2);
		edContent = (ScrollEditText)view.findViewById(com.iflytek.sparkdoc.R.id.et_mine_advice_edit_content);
		edTel = (ScrollEditText)view.findViewById(com.iflytek.sparkdoc.R.id.et_mine_advice_tel_content);
		vSubmit = (TextView)view.findViewById(com.iflytek.sparkdoc.R.id.tv_mine_advice_submit);
		// Listeners are attached only after every field above is assigned, because enableSubmit
		// reads all of them.
		setViewCheck(radioGroupType,radioGroupLevel);
		setViewClick(vSubmit);
	}

	public static MineAdviceFragment newInstance() {
		Bundle bundle = new Bundle();
		MineAdviceFragment adviceFragment = new MineAdviceFragment();
		adviceFragment.setArguments(bundle);
		return adviceFragment;
	}

	@SuppressLint("NonConstantResourceId")
	private final View.OnClickListener viewClick = view -> {
		switch (view.getId()){
			case com.iflytek.sparkdoc.R.id.tv_mine_advice_submit:
				int typeCheckId = radioGroupType.getCheckedRadioButtonId();
				int levelCheckId = radioGroupLevel.getCheckedRadioButtonId();
				// Converts checked view ids into child positions. For example, the second button
				// of the type group gives 1, and an unchecked group (id -1) gives -1.
				int index1 = getIndex(radioGroupType,typeCheckId);
				int index2 = getIndex(radioGroupLevel,levelCheckId);
				String content = edContent.getText().toString();
				String tel = edTel.getText().toString();
				processSubmit(index1,index2,content,tel);
				// The toast and back navigation follow the local save with no condition; this
				// handler only writes to SharedPreferences.
				ToastUtils.show("提交成功");
				requireActivity().onBackPressed();
				break;
		}
	};

	/**
	 * Scans direct children in order and returns the first position whose id equals checkId, or -1
	 * when none matches, which covers the -1 of an empty selection.
	 */
	private int getIndex(RadioGroup radioGroup,int checkId){
		int res = -1;
		for (int i = 0; i < radioGroup.getChildCount(); i++) {
			int id = radioGroup.getChildAt(i).getId();
			if(checkId == id){
				res = i;
				break;
			}
		}
		return res;
	}


	/**
	 * Appends one record per call. The count key holds how many records exist; the first record
	 * uses unsuffixed keys and later ones add "_" plus the previous count. Example: with count 0
	 * it writes ..._index, ..._content and ..._tel, then stores 1; the next call reads 1, writes
	 * ..._index_1 and so on, and stores 2. The index value joins both positions with a bar, such
	 * as "1|0".
	 */
	private void processSubmit(int type,int level,String content,String tel){
		Long uid = UserManager.get().getCurUid();
		String kAdvListKey = "key_advice_prev_"+uid+"_count";
		String kAdvIndexKey = "key_advice_prev_"+uid+"_index";
		String kAdvContentKey = "key_advice_prev_"+uid+"_content";
		String kAdvTelKey = "key_advice_prev_"+uid+"_tel";
		int count = SPUtils.getInstance().getInt(kAdvListKey,0);
		if(count>0){
			kAdvContentKey += "_"+count;
			kAdvIndexKey += "_"+count;
			kAdvTelKey += "_"+count;
		}
		// The count is written after the record's three fields, so it always names the next free
		// suffix.
		count++;
		SPUtils.getInstance().put(kAdvIndexKey,type+"|"+level);
		SPUtils.getInstance().put(kAdvContentKey,content);
		SPUtils.getInstance().put(kAdvTelKey,tel);
		SPUtils.getInstance().put(kAdvListKey,count);
	}

	private void enableSubmit(){
		int typeCheckId = radioGroupType.getCheckedRadioButtonId();
		int levelCheckId = radioGroupLevel.getCheckedRadioButtonId();
		String content = edContent.getText().toString();
		String tel = edTel.getText().toString();
		// The phone text has no effect on the result. Submit is enabled when both groups have a
		// checked button (getCheckedRadioButtonId gives -1 for none) and content has at least one
		// character.
		vSubmit.setEnabled(typeCheckId != -1 && levelCheckId != -1 && content.length() > 0);
	}


	private void setViewCheck(RadioGroup... views){
		for (RadioGroup view : views) {
			view.setOnCheckedChangeListener(checkedChangeListener);
		}
	}

	/**
	 * Any check change in either group re-evaluates the submit state from all fields, not just the
	 * group that changed.
	 */
	private final RadioGroup.OnCheckedChangeListener checkedChangeListener = (group, checkedId) -> {
		int id = group.getId();
		enableSubmit();
	};

	private void setViewClick(View... views){
		for (View view : views) {
			view.setOnClickListener(viewClick);
		}
	}


	@Override
	public void onStart() {
		// Content edits refresh the button only while the fragment is started. An edit made while
		// stopped is reflected at the next group change or edit.
		edContent.addTextChangedListener(textWatcher);
		super.onStart();
	}

	@Override
	public void onStop() {
		edContent.removeTextChangedListener(textWatcher);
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
			refreshSubmitState(MineAdviceFragment.this);
		}
	};

	/**
	 * Static entry point for the anonymous watcher; it forwards to the instance's enableSubmit.
	 */
	public static void refreshSubmitState(MineAdviceFragment fragment) {
		fragment.enableSubmit();
	}
}
