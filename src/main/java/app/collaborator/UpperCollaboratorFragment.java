package app.collaborator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.UpperRole;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.collaborator.CollaboratorAdapter;
import com.iflytek.sparkdoc.common.views.EmptyView;
import com.iflytek.sparkdoc.views.dialog.ModifyDialog;

import java.util.List;

import collaborator.ui.CollaboratorsFragment;

/**
 * 上级协作者: the "upper" tab, the collaborators a file inherits from the folders above it. Its rows
 * show a fixed icon and no controls; the list folds away and shows the extend area when it has
 * rows.
 */
public class UpperCollaboratorFragment extends CollaboratorPresenter {
    public EmptyView emptyView;
    public TextView spreadView;
    public FrameLayout extendView;
    public SwipeRefreshLayout refreshLayout;
    public RecyclerView list;

    /**
     * The roles the extend control offers; nothing fills it yet, so the control does nothing.
     */
    public List<UpperRole> upperRoles;

    public UpperCollaboratorFragment(CollaboratorsFragment fragment) {
        super(fragment);
    }

    @Override
    public View createView() {
        View view = LayoutInflater.from(fragment.getContext()).inflate(R.layout.layout_upper_collaborator, null, false);
        bindViews(view);
        list.setLayoutManager(new LinearLayoutManager(fragment.getActivity()));
        adapter = new CollaboratorAdapter(fragment.getActivity(), collaborators, "type_upper", this);
        adapter.setHasStableIds(true);
        list.setAdapter(adapter);
        return view;
    }

    public final void bindViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        spreadView = view.findViewById(R.id.tv_spread_list);
        extendView = view.findViewById(R.id.fl_extend);
        extendView.setOnClickListener(this);
        extendView.setVisibility(View.GONE);
        view.findViewById(R.id.tv_extend_permission_control).setOnClickListener(this);
        refreshLayout = view.findViewById(R.id.srl_list);
        refreshLayout.setOnRefreshListener(this);
        list = view.findViewById(R.id.rv_collaborator);
    }

    @Override
    public void refreshData(boolean isSwipeList) {
        LiveData<List<Collaborator>> liveData = loadUpperCollaborators(fileId, userId);
        liveData.observe(fragment, listData -> {
            if (listData == null) {
                return;
            }
            updateList(listData);
            if (isSwipeList) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * With no rows the list fills the page so the empty view has room; the spread label and the
     * extend area exist only when there are rows.
     */
    public void updateList(List<Collaborator> collaboratorList) {
        boolean isEmpty = collaboratorList.isEmpty();
        ViewGroup.LayoutParams params = refreshLayout.getLayoutParams();
        params.height = isEmpty ? ViewGroup.LayoutParams.MATCH_PARENT : 0;
        refreshLayout.setLayoutParams(params);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        extendView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        spreadView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        collaborators.clear();
        collaborators.addAll(collaboratorList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_spread_list) {
            boolean isExtended = list.getVisibility() == View.VISIBLE;
            extendView.setVisibility(isExtended ? View.VISIBLE : View.GONE);
        } else if (id == R.id.tv_extend_permission_control) {
            if (upperRoles == null) {
                return;
            }
            ModifyDialog.OnBindItemViewListener listener = (dialog, itemView, position) -> {
                UpperRole upperRole = upperRoles.get(position);
                itemView.setText(upperRole.describe);
                itemView.setTextColor(fragment.getResources().getColor(R.color.color_text_button));
                itemView.setOnClickListener(view -> dialog.dismiss());
            };
            new ModifyDialog(upperRoles.size(), listener).show(fragment.getChildFragmentManager(), "upper_dialog");
        }
    }
}
