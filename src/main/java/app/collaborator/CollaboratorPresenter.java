/*
 * Shared base for collaborator list screens. At construction it takes the file id from the hosting
 * activity and the current user id. It fetches collaborator lists over HTTP into LiveData. A tap
 * on a row opens an information dialog for the owner, or a permission dialog built from that
 * collaborator's control entries for anyone else. Subclasses supply the view and the reload logic,
 * and a pull-to-refresh calls refreshData(true). Choosing a permission row goes through
 * bindPermissionItem to applyRoleChange, which confirms remove or exit actions and then closes the
 * permission dialog.
 */
package app.collaborator;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.FsFileRoleVm;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.base.BaseDto;
import com.iflytek.sparkdoc.function.collaborator.activity.CollaborationActivity;

import com.iflytek.sparkdoc.collaborator.CollaboratorAdapter;
import com.iflytek.sparkdoc.views.dialog.ModifyDialog;
import app.net.HttpClient;
import app.session.UserManager;
import app.util.HttpRequestUtils;
import app.util.ResourceUtils;

import collaborator.ui.CollaboratorsFragment;

import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.DialogAction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public abstract class CollaboratorPresenter implements CollaboratorAdapter.OnItemClickListener, View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Positions passed to onItemClick index into this list, so it must stay in the same order as
     * the rows the adapter shows.
     */
    public List<Collaborator> collaborators = new ArrayList<>();
    public CollaboratorAdapter adapter;
    public CollaboratorsFragment fragment;
    public String fileId;
    public long userId;

    /**
     * The cast needs the fragment to be attached to a CollaborationActivity when the presenter is
     * built; if getActivity() returns null, the getFileId call fails.
     */
    public CollaboratorPresenter(CollaboratorsFragment fragment) {
        this.fragment = fragment;
        CollaborationActivity collaborationActivity = (CollaborationActivity) fragment.getActivity();
        fileId = collaborationActivity.getFileId();
        userId = UserManager.getInstance().getUid();
    }

    public abstract View createView();
    /**
     * isSwipeList is true when the reload comes from a pull-to-refresh gesture, as onRefresh
     * passes it.
     */
    public abstract void refreshData(final boolean isSwipeList);

    public static void onRemoveConfirmed(MaterialDialog d, DialogAction w) {

    }
    public static void onExitConfirmed(MaterialDialog d, DialogAction w) {

    }
    /**
     * For a remove or exit row, a red confirmation dialog is shown first. It asks about leaving
     * when the row is the current user's own (isMine), and about removing that user by nickname
     * otherwise. The permission dialog is dismissed on every path.
     */
    private void applyRoleChange(boolean isRemove, boolean isExit, Collaborator collaborator, String currentRole, Collaborator.Control control, ModifyDialog modifyDialog, View textView) {
        if (!isRemove && !isExit) {
            FsFileRoleVm param = new FsFileRoleVm(fileId, collaborator.uid, control.controlRole);
        }else {
            FsFileRoleVm param = new FsFileRoleVm(fileId, collaborator.uid, currentRole);
            if (collaborator.isMine) {
                new MaterialDialogBuilder(fragment.getActivity())
                        .content(ResourceUtils.getString(R.string.prompt_exit_collaboration))
                        .positiveText(ResourceUtils.getString(R.string.confirm_exit)).positiveColor(ResourceUtils.getColor(R.color.font_color_red))
                        .onPositive(CollaboratorPresenter::onExitConfirmed)
                        .negativeText(ResourceUtils.getString(R.string.cancel)).negativeColor(ResourceUtils.getColor(R.color.grey7))
                        .show();
            }else {
                // The prompt resource is used as a format pattern with the nickname as its only
                // argument.
                new MaterialDialogBuilder(fragment.getActivity())
                        .content(String.format(ResourceUtils.getString(R.string.prompt_remove_collaborator), collaborator.nickName))
                        .positiveText(ResourceUtils.getString(R.string.confirm_remove)).positiveColor(ResourceUtils.getColor(R.color.font_color_red))
                        .onPositive(CollaboratorPresenter::onRemoveConfirmed)
                        .negativeText(ResourceUtils.getString(R.string.cancel)).negativeColor(ResourceUtils.getColor(R.color.grey7))
                        .show();
            }
        }
        // Dismissal does not wait for the confirmation dialog, which is a separate window and
        // stays up.
        modifyDialog.dismiss();
    }

    /**
     * index comes from the dialog's binding callback and picks the matching entry of
     * collaborator.control. With the dialog's count set to that list's size in onItemClick,
     * indexes stay within the list. A row counts as remove or exit only when its describe text
     * equals the localized string resource exactly. Example: a describe equal to the
     * remove_collaborator string gives isRemove true, isExit false, and red text; any other text
     * is drawn grey.
     */
    private void bindPermissionItem(final Collaborator collaborator, final String currentRole, ModifyDialog modifyDialog, TextView textView, int index) {
        Collaborator.Control control = collaborator.control.get(index);
        String describe = control.describe;
        boolean isRemove = TextUtils.equals(describe, ResourceUtils.getString(R.string.remove_collaborator));
        boolean isExit = TextUtils.equals(describe, ResourceUtils.getString(R.string.exit_collaboration));
        textView.setText(describe);
        textView.setTextColor(ResourceUtils.getColor(isRemove || isExit ? R.color.font_color_red : R.color.grey8));
        // The lambda captures the flags and the control entry at bind time, so each row keeps
        // acting on the entry it was bound with.
        textView.setOnClickListener(v -> applyRoleChange(isRemove, isExit, collaborator, currentRole, control, modifyDialog, v));
    }
    @Override
    public void onRefresh() {
        // Passes true so the subclass can stop the refresh spinner once data arrives.
        refreshData(true);
    }
    @Override
    public void onItemClick(CollaboratorAdapter.CollaboratorViewHolder holder, int position) {
        // position must be a valid index into collaborators; an out-of-range value throws
        // IndexOutOfBoundsException.
        Collaborator collaborator = collaborators.get(position);
        String role = collaborator.role;
        // The owner's role cannot be changed here, so only an acknowledgement dialog is shown.
        if ("owner".equals(role)) {
            new MaterialDialogBuilder(fragment.getActivity())
                    .content(ResourceUtils.getString(R.string.prompt_permission_owner))
                    .positiveText(ResourceUtils.getString(R.string.iknow))
                    .show();
        }else {
            ModifyDialog.OnBindItemViewListener listener = (modifyDialog, t, index) -> bindPermissionItem(collaborator, role, modifyDialog, t, index);
            // A null control list gives a dialog with zero rows rather than an exception.
            int count = collaborator.control == null ? 0 : collaborator.control.size();
            ModifyDialog dialog = new ModifyDialog(count, listener);
            dialog.show(fragment.getChildFragmentManager(), "permission_dialog");
        }
    }


    public LiveData<List<Collaborator>> loadCollaborators(String fid, long uid) {
        return fetchCollaborators(fid, uid, false);
    }

    /**
     * upper selects the getUpper path instead of get. Each call returns a new LiveData that
     * receives one value: the list on success, or null on any failure.
     */
    public LiveData<List<Collaborator>> fetchCollaborators(String fid, long uid, boolean upper) {
        MutableLiveData liveData = new MutableLiveData();
        // Both paths carry the fid and uid query; the host and the "/api" prefix are those of every
        // other request.
        Request request = new Request.Builder().url(UrlBSHost.URL_HOST + "/api/" + (upper ? "fs/fs/collaborators/getUpper" : "fs/fs/collaborators/get") + "?fid=" + fid + "&uid=" + uid).build();
        HttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks on a background thread, so values are posted. A null value
                // means failure.
                liveData.postValue(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean flag = false;
                if (response.isSuccessful()) {
                    try {
                        // OkHttp's string() reads the whole body into memory, and the body can be
                        // consumed only once.
                        String body = response.body().string();
                        // The anonymous TypeToken subclass keeps the full generic type at runtime,
                        // so the list elements are built as Collaborator objects.
                        Type type = new TypeToken<BaseDto<List<Collaborator>>>() {
                        }.getType();
                        // The body is parsed as BaseDto of a list, and its list goes into the
                        // LiveData.
                        BaseDto<List<Collaborator>> dto = HttpRequestUtils.fromJson(body, type);
                        // A success flag without data also ends in null, while an empty list is
                        // posted as it is.
                        if (dto.isSuccess() && dto.getData() != null) {
                            liveData.postValue(dto.getData());
                            flag = true;
                        }
                    } catch (Exception e) {
                        // a parse failure is reported as null below
                    }
                }
                // A non-2xx status, a failed code or a parse exception all yield null, so
                // observers see one failure value.
                if (!flag) {
                    liveData.postValue(null);
                }
            }
        });
        return liveData;
    }
    public LiveData<List<Collaborator>> loadUpperCollaborators(String fid, long uid) {
        return fetchCollaborators(fid, uid, true);
    }
}
