/*
 * Shows a settings screen whose system entry opens MineSettingActivity with a list of permission
 * request codes. When the activity is created, it reads the permissions this package requests,
 * keeps those at the dangerous protection level, and maps each one through PermissionUtils to a
 * request code. Unmapped (-1) and duplicate codes are dropped. The click handler attaches
 * permissionList under "permission_list_data", the same key MineSettingSystemFragment reads from
 * its arguments. The list is cleared and nulled when the view is destroyed.
 */
package app.mine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.mine.activity.MineSettingActivity;

import app.util.ActivityTransitionUtils;
import app.util.PermissionUtils;
import app.util.DelayedClickListener;
import app.editor.selection.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public final class MineSettingFragment extends BaseFragment {
    /**
     * Null until onActivityCreated builds it and again after onDestroyView.
     */
    public ArrayList<Integer> permissionList;

    public static final Companion companion = new Companion();


    @Override
    public String getPageName() {
        return "MineSettingFragment";
    }


    public final View.OnClickListener clickListener = view -> {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // A null view yields a null id, and no intent is built.
        final Integer id = view != null ? view.getId() : null;
        Intent intent = null;
        if (id != null && id == R.id.imv_mine_setting_system) {
            intent = new Intent(activity, MineSettingActivity.class);
            // Attaches whatever the list holds at click time, which is null if it has not been
            // built yet.
            intent.putIntegerArrayListExtra("permission_list_data", permissionList);
        }
        if (intent != null) ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
    };

    /**
     * Never returns null: a failed package lookup or a package with no requested permissions gives
     * an empty list.
     */
    public final List<String> getRequestedPermissions(final Context context) {
        List<String> permissions = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            // 4096 = GET_PERMISSIONS, so requestedPermissions is filled in
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            String[] ps = pi.requestedPermissions;
            if (ps == null) return permissions;
            for (final String p : ps) {
                try {
                    // getPermissionInfo throws for a name the system does not define; the inner
                    // catch skips just that entry, so the rest are still checked.
                    PermissionInfo pf = pm.getPermissionInfo(p, 0);
                    // keep only permissions of the dangerous protection level
                    if ((pf.protectionLevel & PermissionInfo.PROTECTION_DANGEROUS) != 0)
                        permissions.add(p);
                } catch (Exception ignore) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions;
    }

    public final void initStatusBar() {
        setStatusBarColorRes(R.color.color_primary_gray);
    }


    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view == null) continue;
            // Each view gets its own DelayedClickListener wrapper around the shared clickListener.
            view.setOnClickListener(DelayedClickListener.FACTORY.create(clickListener));
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built with the activity as the context for the package lookups.
        runWithActivity(activity -> {
            final List<String> pList = getRequestedPermissions(activity);
            // Rebuilt from scratch each time, so codes from an earlier view do not carry over.
            permissionList = new ArrayList<>();
            for (String permission : pList) {
                int code = PermissionUtils.getRequestCodeForPermission(permission);
                if (code == -1) continue;
                boolean contains = false;
                if (this.permissionList != null)
                    contains = !this.permissionList.isEmpty() && this.permissionList.contains(code);
                // Keeps the first occurrence only: if two permissions both map to code 3, the list
                // holds a single 3.
                if (contains) continue;
                if (permissionList != null) permissionList.add(code);
            }
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initStatusBar();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_mine_setting, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (permissionList != null) permissionList.clear();
        // Nulled so clicks arriving after destruction pass no stale list.
        permissionList = null;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle bundle) {
        super.onViewCreated(view, bundle);
        final View sysView = view.findViewById(R.id.imv_mine_setting_system);
        bindClickListeners(sysView);
    }

    public static final MineSettingFragment newInstance() {
        return companion.create();
    }

    public static final class Companion {
        public Companion() {
        }

        /**
         * Attaches an empty argument bundle; this screen reads no arguments.
         */
        public final MineSettingFragment create() {
            Bundle bundle = new Bundle();
            MineSettingFragment fragment = new MineSettingFragment();
            fragment.setArguments(bundle);
            return fragment;
        }
    }
}
