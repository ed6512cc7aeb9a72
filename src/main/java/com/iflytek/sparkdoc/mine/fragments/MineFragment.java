/*
 * Shows the signed-in user's avatar, name and formatted phone number, and routes taps on its menu
 * items to MineContainerActivity. The UserViewModel is obtained in onCreate, observed with the
 * view's lifecycle in onActivityCreated, and then init is called. Each non-null UserInfo refreshes
 * the header views. Item taps open MineContainerActivity with a "key_tag" string naming the
 * sub-screen, while the back icon finishes the host activity.
 */
package com.iflytek.sparkdoc.mine.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;
import com.iflytek.sparkdoc.mine.views.ItemMineTextView;
import com.iflytek.sparkdoc.utils.IntentUtil;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.UserViewModel;
import com.iflytek.sparkdoc.common.views.BindingImageView;

/** 设置主页面
 */
public class MineFragment extends BaseFragment {

	private BindingImageView userImg;
	private TextView tvUserName,tvTel;
	private ItemMineTextView imvAbout,imvAdvice,imvSafe,imvComplaint;
	private ImageView ivRight;

	public MineFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_mine_view,container,false);
	}

	@Override
	public void onResume() {
		super.onResume();
		Window window = requireActivity().getWindow();
		// Reapplied on every resume, so the primary colour returns after another screen changes
		// this window's status bar.
		window.setStatusBarColor(requireActivity().getColor(R.color.colorPrimary));
	}

	private UserViewModel userViewModel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate so it exists before onActivityCreated registers the observer.
		userViewModel = getViewModelProvider().a(UserViewModel.class);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Observing with the view lifecycle owner ties updates to the views assigned in
		// onViewCreated, which runs before onActivityCreated.
		userViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(),(UserInfo userInfo) -> {
			// Null values are ignored, leaving the header as it was.
			if (userInfo == null){
				return;
			}
			String phoneStr = Utils.formatPhoneNumber(userInfo.getMobile());
			String headUrl = userInfo.getHeadPhotoUrl();
			BindingImageView.setImageUrl(userImg,headUrl,false);
			String nickName = userInfo.getNickname();
			tvTel.setText(phoneStr);
			// An empty nickname falls back to the formatted phone string, so both lines can show
			// the same text.
			tvUserName.setText(StringUtils.isEmpty(nickName)?phoneStr:nickName);
		});
		userViewModel.init();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		View headLayout = view.findViewById(R.id.cl_mine_head_container);
		View backView = view.findViewById(R.id.iv_mine__back);
		userImg = ((BindingImageView)view.findViewById(R.id.iv_mine_user_img));
		tvUserName = ((TextView)view.findViewById(R.id.tv_mine_username));
		tvTel = ((TextView)view.findViewById(R.id.tv_mine_tel));
		imvAdvice = ((ItemMineTextView) view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_advice));
		imvSafe = ((ItemMineTextView) view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_safe));
		imvAbout = ((ItemMineTextView) view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_about));
		imvComplaint = ((ItemMineTextView) view.findViewById(com.iflytek.sparkdoc.R.id.imv_mine_complaint));
		// headLayout and imvSafe have no case of their own in viewClick, so both open the default
		// "mine_detail_fragment" tag.
		setViewClick(imvAbout,imvAdvice,imvSafe,headLayout,backView,imvComplaint);
	}

	public static MineFragment newInstance() {
		Bundle bundle = new Bundle();
		MineFragment mineFragment = new MineFragment();
		mineFragment.setArguments(bundle);
		return mineFragment;
	}

	@SuppressLint("NonConstantResourceId")
	private final View.OnClickListener viewClick = v -> {
		// The intent is built before the switch; the back case finishes the activity and returns
		// without using it.
		Intent intent = new Intent(requireContext(), MineContainerActivity.class);
		switch (v.getId()){
			case com.iflytek.sparkdoc.R.id.imv_mine_advice:
				intent.putExtra("key_tag", "mine_advice_fragment");
				break;
			case com.iflytek.sparkdoc.R.id.imv_mine_complaint:
				intent.putExtra("key_tag", "mine_complaint_fragment");
				break;
			case com.iflytek.sparkdoc.R.id.imv_mine_about:
				intent.putExtra("key_tag", "mine_about_fragment");
				break;
			case com.iflytek.sparkdoc.R.id.iv_mine__back:
				requireActivity().finish();
				return;
			default:
				intent.putExtra("key_tag", "mine_detail_fragment");
		}
		IntentUtil.startActivity(requireContext(), intent);
	};

	private void setViewClick(View... views){
		for (View view : views) {
			// Null views are skipped, so an id missing from the layout leaves that item without a
			// handler instead of throwing.
			if (view != null) {
				view.setOnClickListener(viewClick);
			}
		}
	}
}
