/*
 * Shared logic for a collaborator list screen tied to a CollaboratorsFragment. It fetches the
 * document's collaborators over HTTP into LiveData, refreshes on swipe, and opens a dialog of that
 * collaborator's permission controls when a row's label is tapped. Subclasses supply the root
 * view, the request trigger and how a fetched list reaches the UI. The constructor casts the
 * fragment's activity to CollaborationActivity and reads the fid and the current uid, so the
 * fragment must be attached to that activity when the handler is built.
 */
package com.iflytek.sparkdoc.collaborator;

import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.FsFileRoleVm;
import com.iflytek.sparkdoc.R;
import app.exception.ApiException;
import com.iflytek.sparkdoc.core.network.HttpHelper;
import com.iflytek.sparkdoc.core.network.base.BaseRepoCallback;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.core.user.UserManager;
import com.iflytek.sparkdoc.viewmodels.config.HttpRequestSeals;
import com.iflytek.sparkdoc.views.dialog.ModifyDialog;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import java.util.ArrayList;
import java.util.List;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.StringUtils;

public abstract class CollaboratorHandler implements CollaboratorAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    public CollaboratorAdapter mCollaboratorAdapter;
    /**
     * onItemClick indexes this list by adapter position, so it has to keep the same order as the
     * adapter's list.
     */
    public List<Collaborator> mCollaboratorList = new ArrayList();
    public CollaboratorsFragment mFragment;
    public String mFid;
    public long mUid;

    public CollaboratorHandler(CollaboratorsFragment collaboratorsFragment) {
        mFragment = collaboratorsFragment;
        mFid = ((CollaborationActivity) mFragment.getActivity()).getDocumentFid();
        mUid = UserManager.get().getCurUid();
    }

    public LiveData<List<Collaborator>> getCollaborator(String fid, long uid) {
        // Plain collaborators: requests "fs/fs/collaborators/get".
        return getCollaborator(fid, uid, false);
    }

    public LiveData<List<Collaborator>> getUpperCollaborator(String fid, long uid) {
        // Upper collaborators: requests "fs/fs/collaborators/getUpper".
        return getCollaborator(fid, uid, true);
    }

    public abstract View getRoot();

    @Override
    public void onItemClick(final CollaboratorAdapter.ViewHolder viewHolder, int i) {
        final Collaborator collaborator = this.mCollaboratorList.get(i);
        final String role = collaborator.role;
        // An owner row only gets an informational dialog; no permission dialog opens.
        if ("owner".equals(role)) {
            new MaterialDialogBuilder(this.mFragment.getActivity()).content(StringUtils.getString(R.string.prompt_permission_owner)).positiveText(StringUtils.getString(R.string.iknow)).show();
            return;
        }
        // Called once per dialog row; index selects the matching entry in collaborator.control.
        ModifyDialog.OnBindItemViewListener onBindItemViewListener = (modifyDialog, view, index) -> {
            Collaborator.Control control = collaborator.control.get(index);
            String describe = control.describe;
            // Remove and exit are recognised by comparing the describe text with the localized
            // strings, so that text must match those resources exactly.
            boolean isRemove = TextUtils.equals(describe, StringUtils.getString(R.string.remove_collaborator));
            boolean isExit = TextUtils.equals(describe, StringUtils.getString(R.string.exit_collaboration));
            view.setText(describe);
            // Remove and exit rows are red; every other option is grey.
            view.setTextColor(ColorUtils.getColor(isRemove || isExit ? R.color.font_color_red : R.color.grey8));
            view.setOnClickListener(clickedView -> {
                if (isRemove || isExit) {
                    new FsFileRoleVm(mFid, collaborator.uid, role);
                    // The current user's own row gets the exit confirmation; anyone else's gets
                    // the remove confirmation with their nickname filled into the prompt.
                    if (collaborator.isMine) {
                        new MaterialDialogBuilder(mFragment.getActivity()).content(StringUtils.getString(R.string.prompt_exit_collaboration)).positiveText(StringUtils.getString(R.string.confirm_exit)).positiveColor(ColorUtils.getColor(R.color.font_color_red)).onPositive((materialDialog, dialogAction) -> {
                        }).negativeText(StringUtils.getString(R.string.cancel)).negativeColor(ColorUtils.getColor(R.color.grey7)).show();
                    } else {
                        new MaterialDialogBuilder(mFragment.getActivity()).content(String.format(StringUtils.getString(R.string.prompt_remove_collaborator), collaborator.nickName)).positiveText(StringUtils.getString(R.string.confirm_remove)).positiveColor(ColorUtils.getColor(R.color.font_color_red)).onPositive((materialDialog, dialogAction) -> {
                        }).negativeText(StringUtils.getString(R.string.cancel)).negativeColor(ColorUtils.getColor(R.color.grey7)).show();
                    }
                } else {
                    new FsFileRoleVm(mFid, collaborator.uid, control.controlRole);
                }
                // Runs after any option is chosen, so the permission dialog closes while a
                // confirmation dialog stays open.
                modifyDialog.dismiss();
            });
        };
        // The dialog is built with one row per permission option the collaborator offers.
        final int size = collaborator.control == null ? 0 : collaborator.control.size();
        // Shown through the fragment's child manager under the tag "permission_dialog"; a null
        // control list gives a dialog with zero rows.
        new ModifyDialog(size, onBindItemViewListener).show(this.mFragment.getChildFragmentManager(), "permission_dialog");
    }

    @Override
    public void onRefresh() {
        // Swipe-to-refresh always asks the subclass for a refresh load.
        requestData(true);
    }

    public abstract void notifyCollaboratorListDataChange(List<Collaborator> list);

    public abstract void requestData(boolean isRefresh);

    public LiveData<List<Collaborator>> getCollaborator(String fid, long uid, boolean isUpper) {
        final MutableLiveData mutableLiveData = new MutableLiveData();
        // isUpper chooses the endpoint, and uid is turned into a string, so 42 becomes "42" in the
        // query.
        HttpHelper.httpRequest(HttpRequestSeals.getRequestGet(isUpper ? "fs/fs/collaborators/getUpper" : "fs/fs/collaborators/get", HttpRequestSeals.getCollaboratorsQuery(fid, "" + uid), HttpRequestSeals.getDirectHead()), new BaseRepoCallback<BaseDto<List<Collaborator>>>() {

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public boolean onFail(ApiException apiException) {
                // Null is the failure signal observers see; the superclass still handles the
                // exception.
                mutableLiveData.setValue(null);
                return super.onFail(apiException);
            }

            @Override
            public void onSuccess(BaseDto<List<Collaborator>> baseDto) {
                int code = baseDto.getCode();
                List<Collaborator> data = baseDto.getData();
                // A nonzero code or missing data posts null; code 0 with an empty list posts the
                // empty list.
                if (code != 0 || data == null) {
                    mutableLiveData.setValue(null);
                } else {
                    mutableLiveData.setValue(data);
                }
            }
        });
        // Returned before the request finishes; observers get the value when a callback sets it.
        return mutableLiveData;
    }
}
