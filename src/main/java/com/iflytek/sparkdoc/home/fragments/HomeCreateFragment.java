/*
 * Bottom-sheet dialog for creating a document. onCreateDialog inflates the layout, caps the
 * sheet's height and routes the create button, six template entries and the close icon to one
 * click listener. A template entry opens CreateDocActivity with a type key and dismisses the
 * sheet. The plain create button dismisses and then notifies the CreateNewDoc callback set through
 * setCreateNewDoc, if any.
 */
package com.iflytek.sparkdoc.home.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.HomeCreateView;
import com.iflytek.sparkdoc.utils.IntentUtil;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class HomeCreateFragment extends BaseBottomSheetDialogFragment {

    private CreateNewDoc createNewDoc;
    private HomeCreateView hcvExperience;
    private HomeCreateView hcvInvite;
    private HomeCreateView hcvNotification;
    private HomeCreateView hcvReport;
    private HomeCreateView hcvSpeaker;
    private HomeCreateView hcvInstruct;
    private ImageView ivClose;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style must be set here, before onCreateDialog builds the dialog, for it to take
        // effect.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_create_doc_style);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Inflated with a null parent, so the layout gets a parent only from setContentView below;
        // getParent is read after that call.
        View layout = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_create, null, false);
        int viewHeight = layout.getHeight();
        // maximum height: app screen height minus status and navigation bars and 9/16 of the screen width
        int maxViewHeight = ScreenUtils.getAppScreenHeight() - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight() - ScreenUtils.getScreenWidth() * 9 / 16;
        dialog.setContentView(layout);
        hcvExperience = layout.findViewById(R.id.hcv_experience);
        hcvInvite = layout.findViewById(R.id.hcv_invite);
        hcvNotification = layout.findViewById(R.id.hcv_notification);
        hcvReport = layout.findViewById(R.id.hcv_report);
        hcvSpeaker = layout.findViewById(R.id.hcv_speaker);
        hcvInstruct = layout.findViewById(R.id.hcv_instruct);
        TextView tvCreateDoc = layout.findViewById(R.id.tv_create_new_doc);
        ivClose = layout.findViewById(R.id.tv_close);
        setClickView(tvCreateDoc, hcvExperience, hcvInvite, hcvNotification, hcvReport, hcvSpeaker, hcvInstruct, ivClose);
        // A click on the layout's root, outside any wired child, dismisses the sheet.
        layout.setOnClickListener(v -> dismiss());
        ViewGroup parent = ((ViewGroup) layout.getParent());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        // Chooses between wrap-content and a fixed cap on the sheet's parent container. Example:
        // app height 2000, status bar 80, nav bar 120 and width 1080 give 1080 * 9 / 16 = 607 in
        // integer math, so the cap is 1193. A view taller than that is held at 1193.
        if (viewHeight <= maxViewHeight) {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams.height = maxViewHeight;
        }
        parent.setLayoutParams(layoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewClick = v -> {
        switch (v.getId()) {
            case R.id.tv_create_new_doc:
                // Dismisses before invoking the callback; the callback is optional and is skipped
                // when none was set.
                dismiss();
                if (createNewDoc != null) {
                    createNewDoc.onCreateNewDoc();
                }
                break;
            case R.id.hcv_experience:
                // Each template entry passes its own type string, which reaches CreateDocActivity
                // as the key_doc_type extra.
                createGWType("create_doc_experience_fragment");
                break;
            case R.id.hcv_invite:
                createGWType("create_doc_invite_fragment");
                break;
            case R.id.hcv_notification:
                createGWType("create_doc_notification_fragment");
                break;
            case R.id.hcv_report:
                createGWType("create_doc_report_fragment");
                break;
            case R.id.hcv_speaker:
                createGWType("create_doc_speaker_fragment");
                break;
            case R.id.hcv_instruct:
                createGWType("create_doc_instruction_fragment");
                break;
            case R.id.tv_close:
                dismiss();
                break;
            default:
                break;
        }
    };

    /**
     * Logs the type and starts the creation screen before dismissing, so requireContext is called
     * while the fragment is still attached.
     */
    private void createGWType(String docType) {
        logDebug("createDoc:", docType);
        jumpCreatePage(docType);
        dismiss();
    }

    private void jumpCreatePage(String docType) {
        Intent intent = new Intent(requireContext(), CreateDocActivity.class);
        intent.putExtra("key_doc_type", docType);
        IntentUtil.startActivity(requireContext(), intent);
    }

    /**
     * All passed views share viewClick, which dispatches on view id; a null view would throw here.
     */
    private void setClickView(View... views) {
        for (View view : views) {
            view.setOnClickListener(viewClick);
        }
    }

    public HomeCreateFragment() {
    }

    /**
     * Attaches an empty argument bundle; no arguments are read by this class.
     */
    public static HomeCreateFragment newInstance() {
        Bundle args = new Bundle();
        HomeCreateFragment fragment = new HomeCreateFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setCreateNewDoc(CreateNewDoc createNewDoc) {
        this.createNewDoc = createNewDoc;
    }

    /**
     * Callback for the plain create button, invoked after the sheet has been dismissed.
     */
    public interface CreateNewDoc {
        void onCreateNewDoc();
    }
}
