/*
 * Shows a file's upper-level collaborators in a swipe-refresh list, with an empty state and a
 * permission-control entry. createView inflates the layout, wires clicks and refresh to this
 * presenter, and binds the adapter to the inherited collaborators list. refreshData loads the
 * upper collaborators for fileId and userId and hands them to notifyCollaboratorListDataChange.
 * That method replaces the list contents and switches between the empty view and the list
 * controls. The permission entry opens a ModifyDialog with one row per UpperRole in
 * mUpperRoleList.
 */
package app.collaborator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.FsFileRoleVm;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.UpperRole;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.collaborator.CollaboratorAdapter;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.dialog.ModifyDialog;

import java.util.List;

import collaborator.ui.CollaboratorsFragment;

/**
 * @Description: 上级协作者
 */
public class UpperCollaboratorFragment extends CollaboratorPresenter {
    private EmptyView emptyView;
    private TextView tvSpreadView;
    private FrameLayout flExtendView;
    private SwipeRefreshLayout srlListView;
    private RecyclerView rvCollaborator;

    /**
     * The roles offered by the permission dialog; while this is null, the dialog does not open.
     */
    private List<UpperRole> mUpperRoleList;

    public UpperCollaboratorFragment(CollaboratorsFragment fragment) {
        super(fragment);
    }

    private void initView(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        tvSpreadView = view.findViewById(R.id.tv_spread_list);
        tvSpreadView.setOnClickListener(this);
        flExtendView = view.findViewById(R.id.fl_extend);
        flExtendView.setOnClickListener(this);
        // Stays hidden until a non-empty list arrives.
        flExtendView.setVisibility(View.GONE);
        view.findViewById(R.id.tv_extend_permission_control).setOnClickListener(this);

        srlListView = view.findViewById(R.id.srl_list);
        srlListView.setOnRefreshListener(this);
        rvCollaborator = view.findViewById(R.id.rv_collaborator);
    }

    @Override
    public View createView() {
        // Inflated without a parent, so the root's layout attributes are not applied at this
        // point.
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_upper_collaborator, null, false);
        initView(view);
        rvCollaborator.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        adapter = new CollaboratorAdapter(fragment.getActivity(), collaborators, "type_upper", this);
        // Stable ids only take effect if the adapter supplies getItemId.
        adapter.setHasStableIds(true);
        rvCollaborator.setAdapter(adapter);
        srlListView.setOnRefreshListener(this);

        return view;
    }

    public void notifyCollaboratorListDataChange(List<Collaborator> collaboratorList) {
        if (null == collaboratorList) {
            return;
        }
        boolean isEmpty = collaboratorList.isEmpty();

        ViewGroup.LayoutParams params = srlListView.getLayoutParams();
        params.height = isEmpty ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        srlListView.setLayoutParams(params);

        // The empty view shows only for an empty list, while the extend panel and the spread
        // button show only when there is data.
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        flExtendView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        tvSpreadView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);

        // The list object is kept and refilled in place because the adapter was built on this same
        // list.
        collaborators.clear();
        collaborators.addAll(collaboratorList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_spread_list: {
                // The extend panel is shown when the list is visible and hidden when it is not.
                boolean isExtended = rvCollaborator.getVisibility() == View.VISIBLE;
                flExtendView.setVisibility(isExtended ? View.VISIBLE : View.GONE);
                break;
            }

            case R.id.tv_extend_permission_control: {
                // There is nothing to offer until roles are known.
                if (null == mUpperRoleList) {
                    return;
                }
                // Each dialog row takes its role from mUpperRoleList by position and shows that
                // role's describe text.
                ModifyDialog.OnBindItemViewListener itemViewListener = (dialog, itemView, position) -> {
                    UpperRole upperRole = mUpperRoleList.get(position);
                    itemView.setText(upperRole.describe);
                    itemView.setTextColor(fragment.getResources().getColor(R.color.color_text_button));

                    FsFileRoleVm roleVm = new FsFileRoleVm(fileId, userId, upperRole.controlRole);
                    itemView.setOnClickListener(v -> {
                        dialog.dismiss();
                    });
                };
                // The row count is the list size, so every position passed to the binder is a
                // valid index.
                ModifyDialog dialog = new ModifyDialog(mUpperRoleList.size(), itemViewListener);
                dialog.show(fragment.getChildFragmentManager(), "upper_dialog");
                break;
            }
        }
    }

    @Override
    public void refreshData(boolean isRefresh) {
        // Updates are observed with the host fragment as owner. A null result changes nothing,
        // including the refresh indicator.
        loadUpperCollaborators(fileId, userId).observe(fragment, collaboratorList -> {
            if (null == collaboratorList) {
                return;
            }

            notifyCollaboratorListDataChange(collaboratorList);
            // Only a refresh started by a pull turns the indicator off.
            if (isRefresh) {
                srlListView.setRefreshing(false);
            }
        });
    }

}
