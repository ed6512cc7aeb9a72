/*
 * Account settings screen that shows the signed-in user's avatar, masked phone, nickname and
 * password state, and routes each row tap to an action. Rows are bound in onViewCreated and share
 * one click listener that leads into onItemAction, which either opens another fragment in
 * fl_mine_container on the back stack, logs out, or stores the push switch. User data comes from
 * UserViewModel: onActivityCreated observes its LiveData and requests a fetch, and bindUserInfo
 * fills the rows. Changing the avatar runs as a chain through onActivityResult: pick or capture an
 * image, crop it square, then upload the cropped file's path.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.core.database.tables.UserInfo;
import com.iflytek.sparkdoc.mine.views.MineDetailTextView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import com.iflytek.sparkdoc.views.dialog.CustItemBottomDialog;
import app.editor.selection.BaseFragment;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.FileUtils3;
import app.util.ImageUtils;
import app.util.PermissionUtils;
import app.util.PrefsStore;
import app.viewmodel.UserViewModel;

public class MineAccountFragment extends BaseFragment {

    public AppToolBar toolBar;
    public MineDetailTextView photoItem;
    public MineDetailTextView telItem;
    public MineDetailTextView pwdItem;
    public MineDetailTextView custItem;
    public MineDetailTextView nameItem;
    public MineDetailTextView unregisterItem;
    public TextView logoutText;

    public UserViewModel viewModel;

    public boolean hasPassword;
    /**
     * Content URI returned by launchCameraForUri before the camera opens; onActivityResult reads
     * it for request code 101 and does not look in the intent.
     */
    public Uri cameraImageUri;

    /**
     * One listener instance shared by every view passed to setClickListeners.
     */
    public final View.OnClickListener clickListener = this::onItemClick;

    public static MineAccountFragment newInstance() {
        Bundle args = new Bundle();
        MineAccountFragment fragment = new MineAccountFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColorRes(R.color.color_primary_white);
        this.viewModel = getViewModel(UserViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mine_info_detail, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        initStatistics();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.toolBar = view.findViewById(R.id.tool_bar);
        this.photoItem = view.findViewById(R.id.mdtv_photo);
        this.telItem = view.findViewById(R.id.mdtv_tel);
        this.pwdItem = view.findViewById(R.id.mdtv_pwd);
        this.custItem = view.findViewById(R.id.mdtv_cust);
        // The switch starts from the person_push preference, false when unset, and onItemAction
        // writes changes back to the same key.
        boolean isCustLanguage = PrefsStore.getDefault().getBoolean("person_push", false);
        this.custItem.setOnSwitchClick((switchView, isChecked) -> {
            onItemAction(switchView, isChecked);
        });
        this.custItem.setChecked(isCustLanguage);
        this.nameItem = view.findViewById(R.id.mdtv_name);
        this.unregisterItem = view.findViewById(R.id.mdtv_unregister);
        this.pwdItem = view.findViewById(R.id.mdtv_pwd);
        this.logoutText = view.findViewById(R.id.tv_logout);
        LinearLayout logoutContainer = view.findViewById(R.id.ll_logout_container);

        // custItem also gets the shared listener, but onItemClick drops its clicks, so only the
        // switch callback above changes the stored value.
        setClickListeners(this.photoItem, this.pwdItem, logoutContainer, this.custItem, this.nameItem, this.unregisterItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Observing with the view lifecycle owner removes the observer when the view is destroyed,
        // so bindUserInfo only runs while these rows exist; fetchUserInfo then asks the view model
        // to load the data.
        viewModel.getUserInfoLiveData().observe(
                getViewLifecycleOwner(),
                this::bindUserInfo);
        this.viewModel.fetchUserInfo();
    }

    @Override
    public String getPageName() {
        return "MineAccountFragment";
    }

    /**
     * Skips the custItem row because the switch callback already reports its real checked state;
     * sending it on here would store false on every row tap.
     */
    private void onItemClick(View view) {
        if (view.getId() == R.id.mdtv_cust)
            return;
        onItemAction(view, false);
    }

    /**
     * Dispatches by view id, and isCheck is only used for mdtv_cust. Each navigation case replaces
     * fl_mine_container through the parent fragment manager and adds the transaction to the back
     * stack, so Back returns to this screen.
     */
    @SuppressLint("NonConstantResourceId")
    public final void onItemAction(View v, boolean isCheck) {
        FragmentActivity activity = getActivity();
        switch (v.getId()) {
            case R.id.mdtv_photo:
                // The dialog callback needs the activity for the camera permission request, so no
                // dialog is shown without one.
                if (activity == null)
                    return;

                CustItemBottomDialog moreDialog = new CustItemBottomDialog(
                    (dialog, checkView) -> onPhotoSourceChosen(this, activity, dialog, checkView)
                );
                moreDialog.setTitleAndCheckArray(
                        getResources().getStringArray(R.array.mine_acount_photo_title),
                        getResources().obtainTypedArray(R.array.mine_acount_photo_title_drawable));
                moreDialog.show(getChildFragmentManager(), "mine_photo_type");
                break;
            case R.id.mdtv_pwd:
                FragmentTransaction pwdTransaction = beginAnimatedTransaction(this.getParentFragmentManager());
                pwdTransaction.addToBackStack(null);
                // newInstance(false) opens the shared rename-or-password page for the password;
                // the name row passes true and uses the same tag.
                pwdTransaction.replace(R.id.fl_mine_container, MineAccountRenameOrPWDFragment.newInstance(false), "mine_detail_rename_pwd_fragment").commit();
                break;
            case R.id.ll_logout_container:
                UserManager.getInstance().logoutAndGoMain(requireContext());
                break;
            case R.id.mdtv_cust:
                PrefsStore.getDefault().putBoolean("person_push", isCheck);
                break;
            case R.id.mdtv_name:
                FragmentTransaction nameTransaction = beginAnimatedTransaction(this.getParentFragmentManager());
                nameTransaction.addToBackStack(null);
                nameTransaction.replace(R.id.fl_mine_container, MineAccountRenameOrPWDFragment.newInstance(true), "mine_detail_rename_pwd_fragment").commit();
                break;
            case R.id.mdtv_unregister:
                FragmentTransaction transaction = beginAnimatedTransaction(this.getParentFragmentManager());
                transaction.addToBackStack(null);
                transaction.replace(R.id.fl_mine_container, MineAccountUnregisterFragment.newInstance(), "mine_detail_unregister_fragment").commit();
                break;
        }
    }

    private void bindUserInfo(UserInfo userInfo) {
        // Guests and a null value leave the rows untouched.
        if (UserManager.getInstance().isGuest() || userInfo == null)
            return;

        this.photoItem.setPhotoUrl(userInfo.getHeadPhotoUrl());
        this.telItem.setText(CommonUtils.maskPhone(userInfo.getMobile()));
        this.hasPassword = userInfo.isHasPassword();
        // The password row label follows isHasPassword, and the same value is kept in hasPassword.
        this.pwdItem.setText(this.hasPassword ? R.string.str_set_pwd : R.string.str_set_unpwd);
        showViews(this.pwdItem);
        this.nameItem.setText(userInfo.getNickname());
    }

    public final void setClickListeners(View... views) {
        for (View view : views) {
            view.setOnClickListener(this.clickListener);
        }
    }

    /**
     * Branches on the tapped item's tag. The first label opens the image picker under request code
     * 100. The second asks for camera permission and only then launches the camera under 101. Both
     * are skipped while isNetworkOnline is false. Any other tag opens HeadPhotoChooseFragment on
     * the back stack.
     */
    private void onPhotoSourceChosen(Fragment fragment, FragmentActivity activity, Dialog dialog, View checkView) {
        String photoSource = (String) checkView.getTag();
        if (photoSource.equals("相册")) {
            if (isNetworkOnline())
                ImageUtils.pickImage(fragment, 100);
        } else if (photoSource.equals("相机")) {
            if (isNetworkOnline())
                PermissionUtils.requestCameraPermission(activity, () -> launchCamera(fragment));
        } else {
            FragmentTransaction transaction = BaseFragment.beginAnimatedTransaction(getParentFragmentManager());
            transaction.addToBackStack(null);
            transaction.replace(R.id.fl_mine_container, new HeadPhotoChooseFragment(), "mine_detail_head_lib_fragment").commit();
        }
    }

    private void launchCamera(Fragment fragment) {
        this.cameraImageUri = ImageUtils.launchCameraForUri(fragment, 101);
    }

    /**
     * Opens the cropper on the given image with a fixed 1:1 frame and rotation off, and resizes
     * the output to fit within 300 by 300 pixels. The result comes back to this fragment's
     * onActivityResult.
     */
    public void startCrop(Uri uri) {
        CropImage.activity(uri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("")
                .setFixAspectRatio(true).setAspectRatio(1, 1)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setCropMenuCropButtonTitle("完成")
                .setAllowRotation(false)
                .setRequestedSize(300, 300, CropImageView.RequestSizeOptions.RESIZE_FIT)
                .start(requireContext(), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; a cancelled or failed step ends the avatar chain here.
        if (resultCode != -1) {
            return;
        }

        switch (requestCode) {
            // Picker result: the chosen image's URI arrives as the intent data and goes on to
            // cropping.
            case 100:
                Uri uri = intent.getData();
                if (uri == null) {
                    showToast("操作失败，图片路径不存在");
                    return;
                }
                startCrop(uri);
                break;
            // Camera result: the photo was written to cameraImageUri, so that field rather than
            // the intent supplies the image.
            case 101:
                if (this.cameraImageUri == null) {
                    showToast("操作失败，图片路径不存在");
                } else {
                    startCrop(this.cameraImageUri);
                }
                break;
            // 203 is handled as the cropper's result. Its URI is turned into a file path for
            // uploadHeadIcon, and the returned LiveData is observed with the view lifecycle owner.
            case 203:
                CropImage.ActivityResult result = CropImage.getActivityResult(intent);
                Uri resultUri = result.getUri();
                String photoPath = FileUtils3.getPathFromUri(requireContext(), resultUri);
                logDebug("onActivityResult", "selected path：", photoPath);
                sendEmptyEvent();
                this.viewModel.uploadHeadIcon(photoPath).observe(
                        getViewLifecycleOwner(),
                        this::onProfileChanged);
                break;
        }
    }

    /**
     * Receives the upload outcome without inspecting it and calls releaseResources either way.
     */
    private void onProfileChanged(Boolean result) {
        releaseResources();
    }
}
