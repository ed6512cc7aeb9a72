/*
 * Shows one collaborator list and picks its presenter from the "collaborator_type" argument that
 * newInstance stores. onCreateView builds the presenter and returns its view, onViewCreated then
 * runs a first refreshData(false), and each later reshow runs refreshData(true). The presenter
 * must therefore exist before either refresh call is made.
 */
package collaborator.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.collaborator.CollaboratorPresenter;
import app.collaborator.PeerCollaboratorPresenter;
import app.collaborator.UpperCollaboratorFragment;
import app.editor.selection.BaseFragment;

public class CollaboratorsFragment extends BaseFragment {
    public CollaboratorPresenter presenter;

    public static CollaboratorsFragment newInstance(String type) {
        final Bundle args = new Bundle();
        args.putString("collaborator_type", type);

        final CollaboratorsFragment fragment = new CollaboratorsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "CollaboratorsFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any type other than "type_peer", including a missing key, selects
        // UpperCollaboratorFragment as the presenter.
        final String type = getArguments().getString("collaborator_type");
        if ("type_peer".equals(type)) {
            presenter = new PeerCollaboratorPresenter(this);
        } else {
            presenter = new UpperCollaboratorFragment(this);
        }
        return presenter.createView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only becoming visible again triggers a refresh, and hiding does nothing; this refresh
        // passes true, while the first load passes false.
        if (!hidden)
            presenter.refreshData(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter.refreshData(false);
    }

    
}
