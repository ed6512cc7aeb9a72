/*
 * Shows one collaborator list whose behaviour is picked by a type string that newInstance stores
 * in the fragment arguments. The view and data loading are delegated to a handler: the peer
 * handler for TYPE_PEER and the upper-level handler for every other type. Data is requested once
 * when the view is created, and again as a refresh each time the fragment is shown.
 */
package com.iflytek.sparkdoc.collaborator;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * @Description: 协作者列表
 */
public class CollaboratorsFragment extends Fragment {

    public static final String TYPE_PEER = "type_peer";
    public static final String TYPE_UPPER = "type_upper";
    public static final String TYPE_RECENT = "type_recent";
    public static final String TYPE_SHARE_SPACE = "type_share_space";
    private static final String COLLABORATOR_TYPE = "collaborator_type";

    // 协作者
    private CollaboratorHandler mCollaboratorHandler;

    public static CollaboratorsFragment newInstance(String type) {
        Bundle bundle = new Bundle();
        bundle.putString(COLLABORATOR_TYPE, type);

        CollaboratorsFragment fragment = new CollaboratorsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are set only by newInstance, so a fragment created any other way has null
        // arguments here.
        String collaboratorType = getArguments().getString(COLLABORATOR_TYPE);
        if (TYPE_PEER.equals(collaboratorType)) {
            mCollaboratorHandler = new PeerCollaboratorHandler(this);
        } else {
            mCollaboratorHandler = new UpperCollaboratorHandler(this);
        }
        return mCollaboratorHandler.getRoot();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mCollaboratorHandler.requestData(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCollaboratorHandler.requestData(false);
    }
}
