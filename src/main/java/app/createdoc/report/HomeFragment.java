/*
 * Hosts the home page: it adds a CreateFsListFragment to a child container on first view creation
 * and sets the status bar color when the activity is created and each time the fragment is shown
 * again. The toolbar's more button passes through UserManager's login check and then opens
 * HomeSearchActivity. Back presses pop the child back stack when it has entries, but they are
 * never reported as handled.
 */
package app.createdoc.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.home.activity.HomeSearchActivity;

import app.editor.selection.BaseFragment;
import app.session.UserManager;

public class HomeFragment extends BaseFragment {

    /**
     * Created with the fragment. It is added only when no fragment with the list tag exists, so
     * after recreation the existing one is kept and this instance stays unused.
     */
    public final CreateFsListFragment listFragment=CreateFsListFragment.newInstance();

    @SuppressWarnings("unused")
    public static HomeFragment newInstance() {
        Bundle bundle = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "HomeFragment";
    }

    /**
     * Returns false without an activity. Otherwise it returns true at once, and the search page
     * opens after the login check.
     */
    private boolean onMoreClick() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }
        UserManager.getInstance().checkLoginThen(activity, this::startSearch);
        return true;
    }

    /**
     * Sets the window's status bar to the app's primary gray.
     */
    public static void applyStatusBarColor(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(activity.getColor(R.color.color_primary_gray));
    }

    private void startSearch() {
        Intent searchIntent = new Intent(requireContext(), HomeSearchActivity.class);
        startActivity(searchIntent);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        AppToolBar toolBar = view.findViewById(R.id.tool_bar);
        toolBar.setOnMoreClickListener(this::onMoreClick);

        FragmentManager fm = getChildFragmentManager();
        // If no list fragment is present yet, the transaction is started, the list fragment is put
        // into the main container, and it is committed.
        if (fm.findFragmentByTag("home_create_list_fragment") == null) {
            FragmentTransaction ft = fm.beginTransaction();

            ft.add(R.id.fl_main_container, listFragment, "home_create_list_fragment");
            ft.commit();
        }
    }

    public final void applyStatusBar() {
        runWithActivity(HomeFragment::applyStatusBarColor);
    }

    @Override
    public boolean onBackPressedHandled() {
        FragmentManager fm = getChildFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The status bar color is applied before the base class's onActivityCreated runs.
        applyStatusBar();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The color is applied again each time the fragment is shown, since other screens may
        // change it while this one is hidden.
        if (!hidden) {
            applyStatusBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
