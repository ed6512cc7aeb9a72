/*
 * Presents a bottom sheet listing enterprises and passes the one tapped to a listener. newInstance
 * stores the list in a static field. onCreateDialog inflates the layout and makes the sheet
 * background transparent. It then binds the list through initView and sets the sheet height from
 * the screen size. A tap dismisses the sheet before forwarding the choice.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoEnterpriseData;

import app.dialog.EnterpriseAdapter;
import app.editor.selection.BaseBottomSheetDialogFragment;

import java.util.List;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class LoginMoreEnterpriseDialog extends BaseBottomSheetDialogFragment implements EnterpriseAdapter.OnEnterpriseClickListener {
    private EnterpriseAdapter.OnEnterpriseClickListener clickGoListener;
    /**
     * Static, so it is shared by every instance. Each newInstance call replaces it, and initView
     * reads whichever list was stored last when the dialog is created.
     */
    private static List<DtoEnterpriseData> enterpriseDataList;

    private void initView(ViewGroup view) {
        RecyclerView mRecyclerView = view.findViewById(R.id.view_recyclelist_more_enterprise);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        EnterpriseAdapter adapter = new EnterpriseAdapter();
        // This fragment is the adapter's listener, so taps pass through onEnterpriseSelected
        // before they reach clickGoListener.
        adapter.setListener(this);
        adapter.setItems(enterpriseDataList);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * The arguments bundle is empty; the list travels only through the static field.
     */
    public static LoginMoreEnterpriseDialog newInstance(List<DtoEnterpriseData> enterpriseDataLis) {
        Bundle args = new Bundle();
        LoginMoreEnterpriseDialog fragment = new LoginMoreEnterpriseDialog();
        enterpriseDataList = enterpriseDataLis;
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onEnterpriseSelected(DtoEnterpriseData dataBean) {
        // Dismisses first, then notifies. With no listener set, a tap just closes the sheet.
        dismiss();
        if (clickGoListener != null) {
            clickGoListener.onEnterpriseSelected(dataBean);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_more_enterprise, null, false);
        dialog.setContentView(view);
        // Clears the sheet container's own background so only the inflated layout's background
        // shows.
        dialog.getWindow().findViewById(R.id.design_bottom_sheet).setBackground(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The container the content was placed in is both searched for the list and resized below.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        initView(viewGroup);

        // 高度为屏幕高度减去状态栏、导航栏以及一块 16:9 区域
        int screenWidth = ScreenUtils.getScreenWidth();
        int screenHeight = ScreenUtils.getScreenHeight();
        int statusBarHeight = BarUtils.getStatusBarHeight();
        int navBarHeight = BarUtils.getNavBarHeight();
        // Integer math truncates the 16:9 block. For example, with a 1080×2340 screen, a status
        // bar of 80 and a nav bar of 130, 1080*9/16 = 607 and the height is 2340-80-130-607 = 1523
        // px.
        int frameHeight = (screenHeight - statusBarHeight - navBarHeight - screenWidth * 9 / 16);
        ViewGroup.LayoutParams layoutParams = viewGroup.getLayoutParams();
        layoutParams.height = frameHeight;
        viewGroup.setLayoutParams(layoutParams);
        return dialog;
    }

    @Override
    public String getPageName() {
        return "LoginMoreEnterpriseDialog";
    }

    public LoginMoreEnterpriseDialog setClickGoListener(EnterpriseAdapter.OnEnterpriseClickListener clickGoListener) {
        this.clickGoListener = clickGoListener;
        return this;
    }
}
