/*
 * Lists the permission request codes passed under "permission_list_data", one row per code,
 * showing a title, a tip and whether the permission is granted. Tapping a row opens the app's
 * system settings page. onCreate builds items from the arguments, onViewCreated hands them to a
 * SettingAdapter, and onResume rechecks each grant and refreshes only the rows that changed. Rows
 * survive view recreation until onDestroy, while the adapter is dropped with the view.
 */
package app.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;

import app.editor.selection.BaseFragment;
import app.util.PermissionUtils;
import app.list.adapter.BaseRecyclerAdapter;

import java.util.ArrayList;

import kotlin.text.StringsKt;

import setting.adapter.SettingAdapter;

import setting.model.SettingData;

import kotlin.collections.ArraysKt;

public final class MineSettingSystemFragment extends BaseFragment implements BaseRecyclerAdapter.OnItemSelectListener<SettingData> {
    /**
     * Status is 1 for granted and 0 for not granted; null when there are no arguments or no
     * activity.
     */
    public ArrayList<SettingData> items;
    public SettingAdapter adapter;

    public static final Companion companion = new Companion();

    @Override
    public String getPageName() {
        return "MineSettingSystemFragment";
    }

    @Override
    public void onItemSelect(SettingData model, int position) {
        // Every row opens the same app settings page, whatever its position.
        if (model == null) return;
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        PermissionUtils.openAppSettings(activity);
    }

    public final void initStatusBar() {
        setStatusBarColorRes(R.color.color_primary_gray);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
        final Bundle bundle = getArguments();
        if (bundle == null) return;
        // Codes come from the key MineSettingFragment uses for its intent extra.
        final ArrayList<Integer> pCodes = bundle.getIntegerArrayList("permission_list_data");
        if (pCodes == null) return;
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        items = new ArrayList<>();
        for (Integer code : pCodes) {
            final SettingData item = new SettingData();
            final String[] permissions = PermissionUtils.getPermissions(code);
            // A code with no permissions returns from onCreate, so that code and every later one
            // are left out of the list.
            if (permissions.length == 0) return;
            item.setCode(code);
            // Only the first permission mapped to the code decides the status; for a code mapped
            // to ["A","B"], only A is checked.
            final boolean granted = PermissionUtils.isPermissionGranted(activity, ArraysKt.first(permissions));
            item.setStatus(granted ? 1 : 0);
            final String[] permissionTips = PermissionUtils.getPermissionTips(code);
            // The tips array is read as tip at index 0 and name at index 1; the title is the name
            // with every case-sensitive match of the fixed word removed.
            final String tip = permissionTips[0];
            final String name = permissionTips[1];
            item.setTitle(StringsKt.replace(name, "说明", "", false));
            item.setTip(tip);
            if (items != null) items.add(item);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_mine_setting_system, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view; items are kept for the next view.
        adapter = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (items != null) items.clear();
        items = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing to refresh if onCreate built no rows.
        if (items == null) return;
        final int size = items.size();
        // refresh grant states that may have changed in the system settings
        for (int i = 0; i < size; i++) {
            SettingData item = items.get(i);
            final String[] requestedPermissions = PermissionUtils.getPermissions(item.getCode());
            final boolean granted = PermissionUtils.isPermissionGranted(getActivity(), ArraysKt.first(requestedPermissions));
            // Unchanged rows are skipped, so only rows whose grant state flipped get
            // notifyItemChanged.
            if (item.getStatus() == (granted ? 1 : 0)) continue;
            item.setStatus(granted ? 1 : 0);
            if (adapter != null) adapter.notifyItemChanged(i);
        }
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final View sysList = view.findViewById(R.id.rv_setting_system);
        final RecyclerView rv = (RecyclerView) sysList;
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SettingAdapter();
        // Without items the adapter is created but never attached, and the list stays empty.
        if (items == null) return;
        rv.setAdapter(adapter);
        if (adapter != null) adapter.setData(items);
        // Registers this fragment so row taps reach onItemSelect.
        if (adapter != null) adapter.setItemSelectListener(this);
    }

    public static final class Companion {
        public Companion() {
        }

        public final MineSettingSystemFragment create(Bundle bundle) {
            final MineSettingSystemFragment fragment = new MineSettingSystemFragment();
            // A null bundle leaves the fragment without arguments, so onCreate builds no rows.
            if (bundle != null) fragment.setArguments(bundle);
            return fragment;
        }
    }
}
