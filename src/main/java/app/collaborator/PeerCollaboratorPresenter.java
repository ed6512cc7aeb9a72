/*
 * Presenter for the peer collaborator list. createView inflates the layout, binds the invite
 * button, refresh layout, list and empty view, and attaches an adapter over the shared
 * collaborators list. refreshData and a tap on invite both fetch the list and copy it into that
 * shared list. Both then enable the invite button only when the current user's own entry holds an
 * admin or owner role; the invite tap also shows a toast in that case. createView must run before
 * any fetch result arrives, because the handlers touch the views and the adapter.
 */
package app.collaborator;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.EmptyView;

import java.util.List;

import com.iflytek.sparkdoc.collaborator.CollaboratorAdapter;
import app.util.ToastUtils;

import collaborator.ui.CollaboratorsFragment;

public class PeerCollaboratorPresenter extends CollaboratorPresenter {
    public TextView inviteButton;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView list;
    public EmptyView emptyView;

    public PeerCollaboratorPresenter(CollaboratorsFragment fragment) {
        super(fragment);
    }

    private void updateInviteButton(Collaborator collaborator) {
        if (collaborator.uid == userId) {
            boolean isAdmin = CollaboratorRoles.isAdminRole(collaborator.role);
            inviteButton.setEnabled(isAdmin);
            if (isAdmin) {
                ToastUtils.postCenter("触发邀请，跳转页面");
            }
        }
    }

    private void handleInviteList(List<Collaborator> result) {
        if (null != result) {
            updateList(result);
            // Only the entry whose uid equals the current user's changes the button; if that user
            // is absent from the list, the button keeps its previous state.
            result.forEach(this::updateInviteButton);
        }
    }

    private void updateInviteButtonEnabled(Collaborator collaborator) {
        if (collaborator.uid == userId) {
            boolean isAdmin = CollaboratorRoles.isAdminRole(collaborator.role);
            inviteButton.setEnabled(isAdmin);
        }
    }

    private void handleRefreshList(boolean isSwipeList, List<Collaborator> result) {
        if (null != result) {
            updateList(result);
            if (isSwipeList) {
                // SwipeRefreshLayout shows its spinner when the user swipes, so only a
                // swipe-started load needs to turn it off.
                refreshLayout.setRefreshing(false);
            }
            result.forEach(this::updateInviteButtonEnabled);
        }
    }
    @Override
    public View createView() {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_peer_collaborator, null, false);
        bindViews(view);
        list.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        adapter = new CollaboratorAdapter(fragment.getActivity(), collaborators, "type_peer", this);
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);
        return view;
    }

    @Override
    public void refreshData(boolean isSwipeList) {
        LiveData<List<Collaborator>> liveData = loadCollaborators(fileId, userId);
        // Each call adds a new observer to a new LiveData tied to the fragment's lifecycle. The
        // callback runs on the main thread once the posted value arrives and the fragment is at
        // least started.
        liveData.observe(fragment, listData -> handleRefreshList(isSwipeList, listData));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_invite) {
            LiveData<List<Collaborator>> liveData = loadCollaborators(fileId, userId);
            liveData.observe(fragment, listData -> handleInviteList(listData));
        }
    }

    public final void bindViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        inviteButton = view.findViewById(R.id.tv_invite);
        inviteButton.setOnClickListener(this);
        // Stays disabled until a fetched list shows the current user as admin or owner.
        inviteButton.setEnabled(false);
        refreshLayout = view.findViewById(R.id.srl_list);
        refreshLayout.setOnRefreshListener(this);
        list = view.findViewById(R.id.rv_collaborator);
    }

    public void updateList(List<Collaborator> collaboratorList) {
        if (collaboratorList == null) {
            return;
        }
        // The list is cleared and refilled in place because the adapter was built over this same
        // list object.
        collaborators.clear();
        collaborators.addAll(collaboratorList);
        adapter.notifyDataSetChanged();
        // An empty result shows the empty view in place of the list.
        boolean isEmpty = collaboratorList.isEmpty();
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

}
