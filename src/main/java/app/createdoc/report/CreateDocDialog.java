/*
 * Shows a bottom sheet of document templates where each card starts a new document of that kind. A
 * click on any bound view goes through one shared listener to onItemClick, which switches on the
 * view id. Each template card logs an analytics event and calls createDocOfType, which opens
 * CreateDocActivity with the type string in the "key_doc_type" extra and then dismisses the sheet.
 * The blank-document button dismisses and tells the registered OnDocCreatedListener instead, while
 * the close icon and a tap on the background only dismiss. onCreateDialog builds the content,
 * wires the clicks and caps the sheet height, and onStart opens the sheet fully expanded.
 */
package app.createdoc.report;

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

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.HomeCreateView;

import app.dialog.BottomSheetDialogBase;
import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;

public class CreateDocDialog extends BottomSheetDialogBase {
    /**
     * The card and icon fields below stay null until onCreateDialog looks them up in the inflated
     * layout.
     */
    public HomeCreateView experienceCard;
    public HomeCreateView inviteCard;
    public HomeCreateView notificationCard;
    public HomeCreateView reportCard;
    public HomeCreateView speakerCard;
    public HomeCreateView instructCard;
    public ImageView closeIcon;
    public HomeCreateView commonDocCard;
    public HomeCreateView researchCard;
    /**
     * Called only by the blank-document button, after dismiss; while it is null that button just
     * closes the sheet.
     */
    public OnDocCreatedListener docCreatedListener;

    /**
     * A single instance is shared by every bound view so that all clicks reach onItemClick; the
     * lint suppression covers switching on resource ids, which are not compile-time constants in
     * every module type.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = v -> onItemClick(v);

    /**
     * Ids that match no case, such as the background view, do nothing here; the background gets
     * its own listener in onCreateDialog.
     */
    private void onItemClick(View v) {
        switch (v.getId()) {
            case R.id.tv_close -> dismiss();
            // Unlike the template cards, this button opens no activity: it closes the sheet and
            // leaves the next step to the listener.
            case R.id.tv_create_new_doc -> {
                Analytics.trackEventSimple("str_event_create_empty_doc", R.string.str_event_create_empty_doc, "1.0.0");
                dismiss();
                if (this.docCreatedListener != null) {
                    docCreatedListener.onCreated();
                }
            }
            // Each template case follows the same pattern: log the card's event, then pass a type
            // string that CreateDocActivity reads from "key_doc_type" to choose its form, for
            // example "create_doc_report_fragment" for the report card.
            case R.id.hcv_report -> {
                Analytics.trackEventSimple("str_event_create_report", R.string.str_event_create_report, "1.0.0");
                createDocOfType("create_doc_report_fragment");
            }
            case R.id.hcv_experience -> {
                Analytics.trackEventSimple("str_event_create_experience", R.string.str_event_create_experience, "1.0.0");
                createDocOfType("create_doc_experience_fragment");
            }
            case R.id.hcv_invite -> {
                Analytics.trackEventSimple("str_event_create_invite", R.string.str_event_create_invite, "1.0.0");
                createDocOfType("create_doc_invite_fragment");
            }
            case R.id.hcv_notification -> {
                Analytics.trackEventSimple("str_event_create_notification", R.string.str_event_create_notification, "1.0.0");
                createDocOfType("create_doc_notification_fragment");
            }
            case R.id.hcv_speaker -> {
                Analytics.trackEventSimple("str_event_create_speaker", R.string.str_event_create_speaker, "1.0.0");
                createDocOfType("create_doc_speaker_fragment");
            }
            case R.id.hcv_instruct -> {
                Analytics.trackEventSimple("str_event_create_instruct", R.string.str_event_create_instruct, "1.0.0");
                createDocOfType("create_doc_instruction_fragment");
            }
            case R.id.hcv_common_doc -> {
                Analytics.trackEventSimple("str_event_create_common_doc", R.string.str_event_create_common_doc, "1.0.0");
                createDocOfType("create_doc_common_doc_fragment");
            }
            case R.id.hcv_research -> {
                Analytics.trackEventSimple("str_event_create_research_report", R.string.str_event_create_research_report, "1.0.0");
                createDocOfType("create_doc_research_report_fragment");
            }
        }
    }

    /**
     * Bound to the root of the inflated layout, so a tap outside any card closes the sheet.
     */
    private void onBackgroundClick(View v) {
        dismiss();
    }

    /**
     * Arguments are set to an empty Bundle so the dialog is created through the fragment arguments
     * mechanism, even though no keys are read.
     */
    public static CreateDocDialog newInstance() {
        Bundle bundle = new Bundle();
        CreateDocDialog fragment = new CreateDocDialog();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The activity is started while the sheet is still showing, and the sheet is dismissed
     * afterwards, so every template card both leaves a log entry and closes the sheet.
     */
    public final void createDocOfType(String type) {
        logArgs("createDoc:", type);
        startCreateActivity(type);
        this.dismiss();
    }

    /**
     * requireContext throws if the fragment is no longer attached, so this must run while the
     * dialog is still added.
     */
    public final void startCreateActivity(String type) {
        Intent in = new Intent(requireContext(), CreateDocActivity.class);
        in.putExtra("key_doc_type", type);
        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), in);
    }

    /**
     * Every view passed must be non-null, because setOnClickListener is called on each one without
     * a check.
     */
    public final void bindClickListeners(View... views) {
        for (View v : views) {
            v.setOnClickListener(clickListener);
        }
    }

    public void setOnDocCreatedListener(OnDocCreatedListener listener) {
        this.docCreatedListener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before onCreateDialog builds the dialog, or the
        // custom bottom-sheet style is not applied.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_create_doc_style);

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home_create, null, false);
        int height = dialogView.getHeight();
        dialog.setContentView(dialogView);
        experienceCard = dialogView.findViewById(R.id.hcv_experience);
        inviteCard = dialogView.findViewById(R.id.hcv_invite);
        notificationCard = dialogView.findViewById(R.id.hcv_notification);
        reportCard = dialogView.findViewById(R.id.hcv_report);
        speakerCard = dialogView.findViewById(R.id.hcv_speaker);
        instructCard = dialogView.findViewById(R.id.hcv_instruct);
        commonDocCard = dialogView.findViewById(R.id.hcv_common_doc);
        researchCard = dialogView.findViewById(R.id.hcv_research);
        closeIcon = dialogView.findViewById(R.id.tv_close);
        TextView emptyCard = dialogView.findViewById(R.id.tv_create_new_doc);
        // Binds the blank-document button, all eight template cards and the close icon, ten views
        // in all, to the shared click listener.
        bindClickListeners(emptyCard, experienceCard,
                inviteCard, notificationCard, reportCard, speakerCard, instructCard, closeIcon, commonDocCard, researchCard);
        dialogView.setOnClickListener(v -> onBackgroundClick(v));
        View acParent = (ViewGroup) dialogView.getParent();
        // The cap leaves room for the status bar, the navigation bar and a 16:9 band the width of
        // the screen; for example, a 1080×2400 screen with 100 px and 120 px bars gives 2400 − 100
        // − 120 − 1080·9/16 (607 after integer division) = 1573 px.
        int maxHeight = ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight() - ScreenUtils.getScreenWidth() * 9 / 16;
        ViewGroup.LayoutParams params = acParent.getLayoutParams();
        // Content that fits under the cap keeps WRAP_CONTENT; taller content is clamped to
        // maxHeight, and the sheet's own layout then scrolls or clips the rest.
        if (height <= maxHeight) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = maxHeight;
        }
        acParent.setLayoutParams(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forcing STATE_EXPANDED stops the sheet from opening half-collapsed; the null check
        // covers a dialog that has no bottom-sheet behavior.
        BottomSheetBehavior<View> bottomSheetBehavior = getBottomSheetBehavior();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getPageName() {
        // The name reported for this screen differs from the class name and is kept as returned.
        return "HomeCreateFragment";
    }

    /**
     * Implemented by whoever opens the dialog, to handle a request for a blank document.
     */
    public interface OnDocCreatedListener {
        void onCreated();
    }
}
