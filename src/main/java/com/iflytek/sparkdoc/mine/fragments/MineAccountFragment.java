/*
 * Runs the account detail screen: it shows the avatar, phone, password state and nickname from
 * UserViewModel's live user info. Rows open the rename, password and unregister fragments into the
 * parent's container, log out, or save the push switch to SharedPreferences. Changing the avatar
 * goes through a bottom dialog, then the album or camera under a permission check, then
 * onActivityResult, then toCrop's crop screen, then onActivityResult again, which uploads the
 * cropped file's path through the view model.
 */
package com.iflytek.sparkdoc.mine.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.SPUtils;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.mine.views.MineDetailTextView;
import com.iflytek.sparkdoc.utils.ImageUtil;
import com.iflytek.sparkdoc.utils.MediaFileUtils;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.utils.UriUtil;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.UserViewModel;
import com.iflytek.sparkdoc.views.AppToolBar;
import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

public class MineAccountFragment extends BaseFragment {
    public AppToolBar mAppToolbar;
    private MineDetailTextView mdtvPhoto;
    private MineDetailTextView mdtvTel;
    private MineDetailTextView mdtvPwd;
    private MineDetailTextView mdtvCust;
    private MineDetailTextView mdtvName;
    private MineDetailTextView mdtvUnregister;
    private TextView tvLogout;

    private UserViewModel userViewModel;

    /**
     * Request codes tell album and camera results apart in onActivityResult; they must stay
     * distinct from each other and from the crop result code handled there.
     */
    private static final int REQUEST_CODE_ALBUM = 100;
    private static final int REQUEST_CODE_CAMERA = 101;

    /**
     * Refreshed from each user info emission, and used to choose the password row's label.
     */
    private boolean isHasPWD;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏颜色
        requireActivity().getWindow().setStatusBarColor(requireActivity().getColor(R.color.color_primary_white));
        // Created here so it exists before onActivityCreated attaches the observer and calls init.
        userViewModel = createViewModel(UserViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_info_detail, container, false);
    }

    public static MineAccountFragment newInstance() {
        Bundle args = new Bundle();
        MineAccountFragment fragment = new MineAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private File mCameraFile;
    /**
     * Holds the Uri returned when the camera is launched; the camera branch of onActivityResult
     * reads this instead of the result Intent.
     */
    private Uri takePhototOutUri;

    /**
     * Opens the crop screen for the given image, with guidelines on, a rectangular shape and
     * output requested at 300 by 300 with RESIZE_FIT; passing this fragment sends the result back
     * to its onActivityResult.
     */
    public void toCrop(Uri inUri) {
        CropImage.activity(inUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .c("")
                .f(true)
                .e(1, 1)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .g("完成")
                .d(false)
                .setRequestedSize(300, 300, CropImageView.RequestSizeOptions.RESIZE_FIT)
                .start(requireContext(), this);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAppToolbar = view.findViewById(R.id.tool_bar);
        mdtvPhoto = view.findViewById(R.id.mdtv_photo);
        mdtvTel = view.findViewById(R.id.mdtv_tel);
        mdtvPwd = view.findViewById(R.id.mdtv_pwd);
        mdtvCust = view.findViewById(R.id.mdtv_cust);
        // The switch starts from the stored "person_push" value, false if none is stored.
        final boolean isNoticeOpen = SPUtils.getInstance().getBoolean("person_push", false);
        // The switch callback passes the new state as isChecked, and the mdtv_cust case stores it.
        mdtvCust.setOnSwitchClick((v, isOpen) -> onClick(v, isOpen));
        mdtvCust.setChecked(isNoticeOpen);
        mdtvName = view.findViewById(R.id.mdtv_name);
        mdtvUnregister = view.findViewById(R.id.mdtv_unregister);
        mdtvPwd = view.findViewById(R.id.mdtv_pwd);
        tvLogout = view.findViewById(R.id.tv_logout);
        final LinearLayout llLogoutContainer = view.findViewById(R.id.ll_logout_container);
        // mdtvCust also gets the plain click listener, which ignores it; the switch callback
        // is what carries the real state.
        setViewClick(mdtvPhoto, mdtvPwd, llLogoutContainer, mdtvCust, mdtvName, mdtvUnregister);
    }

    private void setViewClick(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    private final View.OnClickListener viewClick = v -> {
        // Without this check, a plain tap on the row would reach the mdtv_cust case with false and
        // overwrite the saved switch state.
        if (v != mdtvCust) onClick(v, false);
    };

    @SuppressLint("NonConstantResourceId")
    private void onClick(View view, boolean isChecked) {
        final int id = view.getId();
        switch (id) {
            case R.id.mdtv_photo:
                new CustItemBottomDialog((dialog, itemView) -> {
                    // The chosen item is identified by its tag: "相册" goes to the album, and any
                    // other tag goes to the camera.
                    if (((String) itemView.getTag()).equals("相册")) {
                        // Both branches need isOnline to be true and then pass a permission check,
                        // with an explanation title and text, before the system picker or camera
                        // opens.
                        if (isOnline())
                            MediaFileUtils.checkSavePermission(getActivity(), () ->
                                            ImageUtil.selectPicFromSystemByFragment(this, REQUEST_CODE_ALBUM),
                                    "相册权限开启说明", "用于选取本地照片更新用户头像。");
                    } else {
                        if (isOnline())
                            MediaFileUtils.checkCameraPermission(getActivity(), () -> {
                                        // Stored before the result arrives, because the camera
                                        // branch of onActivityResult has no other way to find the
                                        // photo.
                                        takePhototOutUri = ImageUtil.takePicFromSystemByFragment(this, REQUEST_CODE_CAMERA);
                                    },
                                    "相机权限开启说明", "用于拍摄照片更新用户头像。");
                    }
                })
                        .setTitleAndCheckArray(
                                getResources().getStringArray(R.array.mine_acount_photo_title),
                                getResources().obtainTypedArray(R.array.mine_acount_photo_title_drawable)
                        )
                        .show(getChildFragmentManager(), "mine_photo_type");
                break;
            case R.id.mdtv_name:
                // The name and password rows open the same fragment type under the same tag; the
                // name row passes true and the password row passes false.
                final FragmentTransaction transactionName = wrapFragmentManager(getParentFragmentManager());
                transactionName.f(null);
                transactionName.s(R.id.fl_mine_container, MineAccountRenameOrPWDFragment.newInstance(true), "mine_detail_rename_pwd_fragment").h();
                break;
            case R.id.mdtv_pwd:
                final FragmentTransaction transactionPwd = wrapFragmentManager(getParentFragmentManager());
                transactionPwd.f(null);
                transactionPwd.s(R.id.fl_mine_container, MineAccountRenameOrPWDFragment.newInstance(false), "mine_detail_rename_pwd_fragment").h();
                break;
            case R.id.mdtv_cust:
                // Only the local preference is written here; no other call is made from this case.
                SPUtils.getInstance().put("person_push", isChecked);
                break;
            case R.id.mdtv_unregister:
                final FragmentTransaction transactionUnregister = wrapFragmentManager(getParentFragmentManager());
                transactionUnregister.f(null);
                transactionUnregister.s(R.id.fl_mine_container, MineAccountUnregisterFragment.newInstance(), "mine_detail_unregister_fragment").h();
                break;
            case R.id.ll_logout_container:
                UserManager.get().logout(requireContext());
                break;
            default:
                break;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Bound to the view lifecycle, so updates stop once the view is destroyed; null emissions
        // leave the screen unchanged.
        userViewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), (UserInfo userInfo) -> {
            if (userInfo == null) return;
            mdtvPhoto.setPhotoUrl(userInfo.getHeadPhotoUrl());
            // The raw mobile number is shown only after passing through Utils.formatPhoneNumber.
            mdtvTel.setText(Utils.formatPhoneNumber(userInfo.getMobile()));
            isHasPWD = userInfo.isHasPassword();
            // The password row gets its label from isHasPWD and is made visible only once user
            // info has arrived.
            mdtvPwd.setText(isHasPWD ? R.string.str_set_pwd : R.string.str_set_unpwd);
            setVisibleViews(mdtvPwd);
            mdtvName.setText(userInfo.getNickname());
        });
        userViewModel.init();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result ends here for the album, camera and crop requests alike.
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_CODE_ALBUM) {
            // The album result carries the image Uri in its Intent; if the Uri is null, a toast is
            // shown and cropping is skipped.
            Uri uri = data.getData();
            if (uri == null) {
                ToastUtils.show("操作失败，图片路径不存在");
                return;
            }
            toCrop(uri);
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // For the camera, the Uri stored at launch is cropped; if none was stored, a toast is
            // shown and the flow stops.
            if (takePhototOutUri == null) {
                ToastUtils.show("操作失败，图片路径不存在");
                return;
            }
            toCrop(takePhototOutUri);
        } else if (requestCode == 203) {
            // result of the crop screen started in toCrop
            final CropImage.ActivityResult result = CropImage.getActivityResult(data);
            final Uri croppedUri = result.g();
            // The cropped image is turned into a file path, and that path is what uploadHeadIcon
            // receives.
            final String pathFromUri = UriUtil.getPathFromUri(requireContext(), croppedUri);
            logDebug("onActivityResult", "selected path：",pathFromUri);
            userViewModel.uploadHeadIcon(pathFromUri);
        }
    }
}
