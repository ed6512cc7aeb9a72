/*
 * Drives the peer collaborator page. getRoot inflates the layout, binds the invite button and
 * swipe-to-refresh to this handler, and attaches an adapter over the inherited collaborator list.
 * Loads go through getCollaborator and are observed with the fragment as lifecycle owner. Each
 * result replaces the list contents, toggles the empty view, and enables invite only when the
 * entry for the current uid has an admin or owner role. getRoot must run before any load, since
 * the callbacks use the views and the adapter it creates.
 */
package com.iflytek.sparkdoc.collaborator;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sparkdoc.R;
import app.util.ToastUtils;
import com.iflytek.sparkdoc.common.views.EmptyView;

import java.util.List;

/**
 * @Description: 同级协作者
 */
public class PeerCollaboratorHandler extends CollaboratorHandler {
    private EmptyView emptyView;
    private SwipeRefreshLayout srlListView;
    private RecyclerView rvCollaborator;
    private TextView tvInviteView;

    public PeerCollaboratorHandler(CollaboratorsFragment fragment) {
        super(fragment);
    }

    private void initView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        tvInviteView = view.findViewById(R.id.tv_invite);
        tvInviteView.setOnClickListener(this);
        // Invite starts disabled and is enabled only once a loaded list shows that the current
        // user may invite.
        tvInviteView.setEnabled(false);

        srlListView = view.findViewById(R.id.srl_list);
        srlListView.setOnRefreshListener(this);
        rvCollaborator = view.findViewById(R.id.rv_collaborator);
    }

    @Override
    public View getRoot() {
        View view = LayoutInflater.from(mFragment.getContext()).inflate(R.layout.layout_peer_collaborator, null, false);
        initView(view);
        rvCollaborator.setLayoutManager(new LinearLayoutManager(mFragment.getActivity()));
        mCollaboratorAdapter = new CollaboratorAdapter(mFragment.getActivity(), mCollaboratorList, CollaboratorsFragment.TYPE_PEER, this);
        mCollaboratorAdapter.setHasStableIds(true);
        rvCollaborator.setAdapter(mCollaboratorAdapter);

        return view;
    }

    @Override
    public void notifyCollaboratorListDataChange(List<Collaborator> collaboratorList) {
        // A null result leaves the current rows and empty view as they are.
        if (null == collaboratorList) {
            return;
        }
        boolean isEmpty = collaboratorList.isEmpty();
        mCollaboratorList.clear();
        mCollaboratorList.addAll(collaboratorList);
        // The adapter was built over mCollaboratorList, so a full redraw shows the refilled
        // contents.
        mCollaboratorAdapter.notifyDataSetChanged();

        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_invite: {
                // Reloads the list instead of acting at once. The invite action is shown only when
                // the fresh data confirms an admin or owner role; otherwise the button is
                // disabled.
                getCollaborator(mFid, mUid).observe(mFragment, collaboratorList -> {
                    if (null == collaboratorList) {
                        return;
                    }

                    notifyCollaboratorListDataChange(collaboratorList);
                    collaboratorList.forEach(collaborator -> {
                        if (collaborator.uid.longValue() == mUid) {
                            boolean isInviteEnable = CollaboratorHelper.isInviteEnable(collaborator.role);
                            tvInviteView.setEnabled(isInviteEnable);
                            if (isInviteEnable) {
                                ToastUtils.show("触发邀请，跳转页面");
                            }
                        }
                    });
                });
                break;
            }
        }
    }

    @Override
    public void requestData(boolean isRefresh) {
        getCollaborator(mFid, mUid).observe(mFragment, collaboratorList -> {
            if (null == collaboratorList) {
                return;
            }

            notifyCollaboratorListDataChange(collaboratorList);
            if (isRefresh) {
                // Only refresh loads stop the swipe spinner; the first load from onViewCreated
                // passes false.
                srlListView.setRefreshing(false);
            }
            collaboratorList.forEach(collaborator -> {
                // If no entry matches mUid, the invite button keeps its previous state.
                if (collaborator.uid.longValue() == mUid) {
                    boolean isInviteEnable = CollaboratorHelper.isInviteEnable(collaborator.role);
                    tvInviteView.setEnabled(isInviteEnable);
                }
            });
        });
    }
}
