/*
 * Presents a fixed two-column grid of document templates to start a new document from. A tap on a
 * card goes to handleItemClick, which identifies the template by the clicked item's text resource.
 * It records a matching analytics event and then calls navigateToCreate with a type string.
 * navigateToCreate starts CreateDocActivity with that string under "key_doc_type", provided the
 * fragment is still alive.
 */
package ai.process;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import app.adapter.DeepCreateAdapter;
import app.adapter.DeepCreateItem;
import app.editor.selection.BaseFragment;
import app.ui.spacing.GridSpacingDecoration;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.CommonUtils;

import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * 新建页面
 */
public final class DeepCreateFragment extends BaseFragment {

    /**
     * Created and filled in onViewCreated; null before the view exists.
     */
    public DeepCreateAdapter adapter;

    /**
     * Eight cards, shown in this order, two per row. Only the work-method entry passes true as the
     * last argument.
     */
    public final List<DeepCreateItem> items = CollectionsKt.listOf(
            new DeepCreateItem(R.string.str_experience, R.drawable.ic_create_new_experience2, R.string.str_experience_tip, false),
            new DeepCreateItem(R.string.str_speaker, R.drawable.ic_create_new_speech2, R.string.str_speaker_tip, false),
            new DeepCreateItem(R.string.str_report, R.drawable.ic_create_new_report2, R.string.str_report_tip, false),

            new DeepCreateItem(R.string.str_notification, R.drawable.ic_create_new_notificaiton2, R.string.str_notification_tip, false),
            new DeepCreateItem(R.string.str_research_report, R.drawable.ic_create_new_research2, R.string.str_research_report_tip, false),
            new DeepCreateItem(R.string.str_invite, R.drawable.ic_create_new_invitation2, R.string.str_invite_tip, false),


            new DeepCreateItem(R.string.str_instruct, R.drawable.ic_create_new_instruction2, R.string.str_instruct_tip, false),

            new DeepCreateItem(R.string.str_work_method, R.drawable.ic_create_new_work_method2, R.string.str_work_method_tip, true)
    );

    @Override
    public String getPageName() {
        return "DeepCreateFragment";
    }


    public final void handleItemClick(DeepCreateItem itemData) {
        logDebug("clickListener", "" + itemData);
        // Kept as Integer, so a missing item can be told apart by null.
        Integer textRes = null;

        if (itemData != null) {
            textRes = itemData.getTextRes();
        }
        if (textRes == null) {
            return;
        }
        // Comparing the Integer to an int constant unboxes it, so values are compared, not
        // references. A resource that matches no branch does nothing.
        if (textRes == R.string.str_experience) {
            Analytics.trackEventSimple("str_event_home_experience",R.string.str_event_home_experience,"1.0.0");
            navigateToCreate("create_doc_experience_fragment");
        } else if (textRes == R.string.str_speaker) {
            Analytics.trackEventSimple("str_event_home_speaker",R.string.str_event_home_speaker,"1.0.0");
            navigateToCreate("create_doc_speaker_fragment");
        } else if (textRes == R.string.str_report) {
            Analytics.trackEventSimple("str_event_home_report",R.string.str_event_home_report,"1.0.0");
            navigateToCreate("create_doc_report_fragment");
        } else if (textRes == R.string.str_notification) {
            Analytics.trackEventSimple("str_event_home_notification",R.string.str_event_home_notification,"1.0.0");
            navigateToCreate("create_doc_notification_fragment");
        } else if (textRes == R.string.str_research_report) {
            Analytics.trackEventSimple("str_event_home_research_report",R.string.str_event_home_research_report,"1.0.0");
            navigateToCreate("create_doc_research_report_fragment");
        } else if (textRes == R.string.str_invite) {
            Analytics.trackEventSimple("str_event_home_invite",R.string.str_event_home_invite,"1.0.0");
            navigateToCreate("create_doc_invite_fragment");
        } else if (textRes == R.string.str_instruct) {
            Analytics.trackEventSimple("str_event_home_instruct",R.string.str_event_home_instruct,"1.0.0");
            navigateToCreate("create_doc_instruction_fragment");
        } else if (textRes == R.string.str_work_method) {
            Analytics.trackEventSimple("str_event_home_work_method",R.string.str_event_home_work_method,"1.0.0");
            navigateToCreate("create_doc_work_method_fragment");
        } else if (textRes == R.string.str_common_doc) {
            Analytics.trackEventSimple("str_event_home_common_doc",R.string.str_event_home_common_doc,"1.0.0");
            navigateToCreate("create_doc_common_doc_fragment");
        }
    }

    /**
     * Returns quietly if the fragment is no longer alive. The intent is built from the activity
     * that runWithActivity supplies, not from a stored reference.
     */
    public final void navigateToCreate(String type) {
        if (!isFragmentAlive()) {
            return;
        }
        runWithActivity(activity -> {
            Intent intent = new Intent(activity, CreateDocActivity.class);
            // The type string picked in handleItemClick is passed to the activity under this key.
            intent.putExtra("key_doc_type", type);
            ActivityTransitionUtils.startActivityWithAnimation(activity, intent);
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_deep_create_view, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setStatusBarColorRes(R.color.color2_primary_gray);
        final RecyclerView recyclerView = view.findViewById(R.id.rv_deep_create);
        // The grid has two columns, matching the span count given to the spacing decoration below.
        runWithActivity(activity -> recyclerView.setLayoutManager(new GridLayoutManager(activity, 2)));
        // Spacing is 8dp converted to pixels for the device density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(2, CommonUtils.dpToPx(8f), false));
        recyclerView.setAdapter(adapter = new DeepCreateAdapter());
        adapter.setItems(items);
        adapter.setItemClickListener(this::handleItemClick);

    }
}
