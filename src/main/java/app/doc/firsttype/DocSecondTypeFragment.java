/*
 * Shows a two-column grid of document subtypes for one topic type and turns a tapped subtype into
 * a streamed generation request. onCreate reads the arguments, and onViewCreated builds the stream
 * client, the loading dialog, the adapter and the title view. onActivityCreated runs after that:
 * it fills the grid and registers result callbacks on that client. A tap records subType, logs an
 * analytics event, shows the dialog and starts the topic chat through the view model. The
 * callbacks hand the returned text to handleGeneratedContent, which parses it into ExtraParams,
 * stores them in DocParamsBinder and opens CreateDocActivity.
 */
package app.doc.firsttype;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentTopicType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import app.doc.DocChangeAdapter;
import app.doc.DocChangeItem;
import app.editor.selection.BaseFragment;
import app.exception.ApiException;
import app.sse.SseEventListener;
import app.util.ActivityTransitionUtils;
import app.util.Analytics;
import app.util.JsonUtils;
import app.util.StringUtils;
import app.viewmodel.SparkViewModel;

import app.repository.BaseRepository;

import java.util.List;

import kotlin.collections.CollectionsKt;

import io.reactivex.disposables.Disposable;

import ui.LoadingDialog2;

/**
 * Instances should come from factory.newInstance so that the "fid", "topicType" and "tag"
 * arguments are present when onCreate reads them.
 */
public final class DocSecondTypeFragment extends BaseFragment {

    public CustomWeightTextView titleView;
    public DocChangeAdapter adapter;
    public SparkViewModel viewModel;
    public LoadingDialog2 loadingDialog;
    /**
     * Chooses which item list and title are shown, and is passed unchanged to startTopicChat.
     */
    public int topicType;
    public String categoryId;
    /**
     * Document type handed to DocParamsBinder and to CreateDocActivity; when empty,
     * handleGeneratedContent never opens the editor and shows its failure toast instead.
     */
    public String tag;
    public SseEventListener sseClient;

    /**
     * Each list's string resource ids must also appear as cases in handleItemClick, or tapping
     * that item does nothing because eventId stays empty. All items start unselected.
     */
    public final List<DocChangeItem> experienceItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_experience_type1, false), new DocChangeItem(R.string.str_experience_type2, false), new DocChangeItem(R.string.str_experience_type3, false));
    public final List<DocChangeItem> reportItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_report_type1, false), new DocChangeItem(R.string.str_report_type2, false), new DocChangeItem(R.string.str_report_type3, false));
    public final List<DocChangeItem> notificationItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_notification_type1, false), new DocChangeItem(R.string.str_notification_type2, false), new DocChangeItem(R.string.str_notification_type3, false), new DocChangeItem(R.string.str_notification_type4, false), new DocChangeItem(R.string.str_notification_type5, false));
    public final List<DocChangeItem> researchReportItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_research_report_type1, false), new DocChangeItem(R.string.str_research_report_type2, false), new DocChangeItem(R.string.str_research_report_type3, false));
    public final List<DocChangeItem> inviteItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_invite_type1, false), new DocChangeItem(R.string.str_invite_type2, false));
    public final List<DocChangeItem> workMethodItems = CollectionsKt.mutableListOf(new DocChangeItem(R.string.str_work_method_type1, false), new DocChangeItem(R.string.str_work_method_type2, false), new DocChangeItem(R.string.str_work_method_type3, false));

    /**
     * Static holder so callers can write DocSecondTypeFragment.factory.newInstance(...).
     */
    public static final Factory factory = new Factory();
    /**
     * Written by handleItemClick before the stream starts and read by handleGeneratedContent when
     * it opens the editor, so a second tap before the result arrives replaces the value that
     * result is paired with.
     */
    public int subType;

    @Override
    public String getPageName() {
        return "DocSecondTypeFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments the fields keep their defaults; topicType stays 0, which matches no
        // branch below, so the grid stays empty.
        if (arguments != null) {
            this.categoryId = arguments.getString("fid");
            this.topicType = arguments.getInt("topicType");
            this.tag = arguments.getString("tag");
        }
        this.viewModel = createViewModelProvider().get(SparkViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doc_second_type_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        List<DocChangeItem> list;
        int titleResId;
        // Maps topicType 1, 3, 6, 7 and 9 and the work-method enum value to an item list and
        // title. For example, 3 gives the five notification items, and any other value leaves list
        // null.
        if (this.topicType == 1) {
            list = reportItems;
            titleResId = R.string.str_report;
        } else {
            if (this.topicType == 3) {
                list = notificationItems;
                titleResId = R.string.str_notification;
            } else {
                if (this.topicType == 6) {
                    list = experienceItems;
                    titleResId = R.string.str_experience;
                } else {
                    if (this.topicType == 7) {
                        list = inviteItems;
                        titleResId = R.string.str_invite;
                    } else {
                        if (this.topicType == 9) {
                            list = researchReportItems;
                            titleResId = R.string.str_research_report;
                        } else {
                            if (this.topicType == ContentTopicType.WORK_METHOD_TOPIC_TYPE.getType()) {
                                list = workMethodItems;
                                titleResId = R.string.str_work_method;
                            } else {
                                list = null;
                                titleResId = 0;
                            }
                        }
                    }
                }
            }
        }
        // With no matching list, neither the title nor the adapter is touched.
        if (list != null) {
            CustomWeightTextView customWeightTextView = this.titleView;
            // titleView and adapter are set in onViewCreated, which runs before this method;
            // adapter stays null if setupRecyclerView returned early for lack of an activity.
            if (customWeightTextView != null) {
                customWeightTextView.setText(titleResId);
            }
            DocChangeAdapter docChangeAdapter = this.adapter;
            if (docChangeAdapter != null) {
                DocChangeAdapter.submitListDefault(docChangeAdapter, list, false, 2, null);
            }
        }
        // Callbacks go on the client that onViewCreated made for this view; because onDestroyView
        // nulls the field, a recreated view registers again on its new client.
        SseEventListener sseEventListener = this.sseClient;
        if (sseEventListener != null) {
            sseEventListener.setCompleteCallback(new SseEventListener.CompleteCallback() {
                @Override
                public void onComplete(SseResponseResultDto responseResult, boolean isDone, boolean isStreamStarted, boolean hasMoreContent) {
                    // Stream callbacks are posted to the main thread because they touch views and
                    // the dialog. A null view means onDestroyView has cancelled the stream and
                    // released the dialog (or the fragment was detached), so the update is dropped.
                    runOnMainThread(() -> {
                        if (getView() == null) {
                            return;
                        }
                        // Only a finished stream with empty text counts as "no content"; every
                        // other call passes the text on, and parse failures are then reported by
                        // handleGeneratedContent.
                        if (isDone && StringUtils.isEmpty(responseResult.text)) {
                            showToast(getStringSafe(R.string.str_content_no_see));
                            loadingDialog.dismiss();
                        } else {
                            handleGeneratedContent(responseResult.text);
                        }
                    });
                }
            });
        }
        SseEventListener sseClient = this.sseClient;
        if (sseClient != null) {
            sseClient.setFailureCallback(new SseEventListener.FailureCallback() {
                @Override
                public void onFailure(SseResponseResultDto responseResult, ApiException error) {
                    // Failures that carry no error are not acted on here.
                    if (error != null) {
                        runOnMainThread(() -> {
                            if (getView() == null) {
                                return;
                            }
                            // A failure that still delivered text tries to use that partial text
                            // before falling back to the error message.
                            if (StringUtils.isEmpty(responseResult.text)) {
                                showToast(error.getMessage());
                                loadingDialog.dismiss();
                            } else {
                                handleGeneratedContent(responseResult.text);
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The client and the dialog are made for each view, as onDestroyView releases them, so a
        // view recreated on the same instance registers its callbacks on a client of its own.
        this.sseClient = new SseEventListener();
        this.loadingDialog = new LoadingDialog2(requireContext());
        RecyclerView recyclerView = view.findViewById(R.id.rv_doc_second_list);
        setupRecyclerView(recyclerView);
        View titleBar = view.findViewById(R.id.ll_doc_second_title);
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getParentFragmentManager();
                // Tapping the title bar goes back one entry in the parent's back stack; with an
                // empty stack the tap does nothing.
                if (fm.getBackStackEntryCount() > 0) {
                    fm.popBackStack();
                }
            }
        });
        this.titleView = view.findViewById(R.id.tv_doc_second_title);
    }

    @Override
    public void onDestroyView() {
        // The dialog and stream are released with the view (onViewCreated makes them again), so
        // late stream callbacks find no view and are dropped. The SSE client is cancelled before
        // the view model's stream is disposed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        this.loadingDialog = null;
        SseEventListener sseEventListener = this.sseClient;
        if (sseEventListener != null) {
            // Cancelled silently so that no failure callback reports the teardown.
            sseEventListener.cancelSilently();
        }
        this.sseClient = null;
        cancelPendingTasks();
        super.onDestroyView();
    }

    public final void cancelPendingTasks() {
        SparkViewModel sparkViewModel = this.viewModel;
        // The view model's stream disposable goes to the shared dispose helper in a one-element
        // array; the element is null when no view model exists.
        BaseRepository.dispose(new Disposable[]{sparkViewModel != null ? sparkViewModel.streamDisposable : null});
    }

    public final void setupRecyclerView(RecyclerView recyclerView) {
        FragmentActivity activity = getActivity();
        // Without an activity the list gets no layout manager or adapter, so this.adapter stays
        // null and onActivityCreated shows no items.
        if (activity == null) {
            return;
        }
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        DocChangeAdapter adapter = new DocChangeAdapter();
        this.adapter = adapter;
        // Routes every tap into handleItemClick with the tapped item.
        adapter.setOnItemClickListener(item -> handleItemClick(item));
        recyclerView.setAdapter(adapter);
    }

    public final void handleItemClick(DocChangeItem item) {
        logDebug("clickListener", "" + item);
        String eventId = "";
        int eventNameResId = -1;
        // Matches the item's text resource id to a subType and an analytics event. subType is
        // normally the item's 1-based position in its group, e.g. str_notification_type4 gives 4.
        // Ids with no case leave eventId empty.
        switch (item.getText()) {
            case R.string.str_experience_type1:
                subType = 1;
                eventId = "str_event_experience_type_1";
                eventNameResId = R.string.str_event_experience_type_1;
                break;
            case R.string.str_experience_type2:
                subType = 2;
                eventId = "str_event_experience_type_2";
                eventNameResId = R.string.str_event_experience_type_2;
                break;
            case R.string.str_experience_type3:
                subType = 3;
                eventId = "str_event_experience_type_3";
                eventNameResId = R.string.str_event_experience_type_3;
                break;
            case R.string.str_invite_type1:
                subType = 1;
                eventId = "str_event_invite_public";
                eventNameResId = R.string.str_event_invite_public;
                break;
            case R.string.str_invite_type2:
                subType = 2;
                eventId = "str_event_doc_type_invite_private";
                eventNameResId = R.string.str_event_doc_type_invite_private;
                break;
            case R.string.str_notification_type1:
                subType = 1;
                eventId = "str_event_doc_type_notification_type1";
                eventNameResId = R.string.str_event_doc_type_notification_type1;
                break;
            case R.string.str_notification_type2:
                subType = 2;
                eventId = "str_event_doc_type_notification_type2";
                eventNameResId = R.string.str_event_doc_type_notification_type2;
                break;
            case R.string.str_notification_type3:
                subType = 3;
                eventId = "str_event_doc_type_notification_type3";
                eventNameResId = R.string.str_event_doc_type_notification_type3;
                break;
            case R.string.str_notification_type4:
                subType = 4;
                eventId = "str_event_doc_type_notification_type4";
                eventNameResId = R.string.str_event_doc_type_notification_type4;
                break;
            case R.string.str_notification_type5:
                subType = 5;
                eventId = "str_event_doc_type_notification_type5";
                eventNameResId = R.string.str_event_doc_type_notification_type5;
                break;
            case R.string.str_report_type1:
                subType = 1;
                eventId = "str_event_doc_type_report_zonghe";
                eventNameResId = R.string.str_event_doc_type_report_zonghe;
                break;
            case R.string.str_report_type2:
                subType = 2;
                eventId = "str_event_doc_type_report_zhuanye";
                eventNameResId = R.string.str_event_doc_type_report_zhuanye;
                break;
            case R.string.str_report_type3:
                subType = 3;
                eventId = "str_event_doc_type_report_geren";
                eventNameResId = R.string.str_event_doc_type_report_geren;
                break;
            case R.string.str_research_report_type1:
                subType = 1;
                eventId = "str_event_research_report_type_problem";
                eventNameResId = R.string.str_event_research_report_type_problem;
                break;
            case R.string.str_research_report_type2:
                subType = 2;
                eventId = "str_event_doc_type_research_report_type_experience";
                eventNameResId = R.string.str_event_doc_type_research_report_type_experience;
                break;
            case R.string.str_research_report_type3:
                subType = 3;
                eventId = "str_event_doc_type_research_report_type_research";
                eventNameResId = R.string.str_event_doc_type_research_report_type_research;
                break;
            case R.string.str_work_method_type1:
                subType = 1;
                eventId = "str_event_doc_type_work_method_type_1";
                eventNameResId = R.string.str_event_doc_type_work_method_type_1;
                break;
            case R.string.str_work_method_type2:
                subType = 3;
                eventId = "str_event_doc_type_work_method_type_2";
                eventNameResId = R.string.str_event_doc_type_work_method_type_2;
                break;
            case R.string.str_work_method_type3:
                subType = 2;
                eventId = "str_event_doc_type_work_method_type_3";
                eventNameResId = R.string.str_event_doc_type_work_method_type_3;
                break;
        }
        // Only a matched item starts generation; the dialog and view-model checks guard against a
        // view that has been torn down or a missing view model.
        if (StringUtils.isNotEmpty(eventId)) {
            Analytics.trackEventSimple(eventId, eventNameResId, "1.0.0");
            if (loadingDialog != null) {
                loadingDialog.show();
            }
            if (viewModel != null) {
                // Results come back through the callbacks registered on the same sseClient in
                // onActivityCreated.
                viewModel.startTopicChat(topicType, subType, categoryId, sseClient);
            }
        }
    }

    public final void openCreateDoc(String docType, int subTopicType) {
        // Skips the launch when the fragment is no longer usable, since requireContext below needs
        // an attached fragment.
        if (!isFragmentAlive()) {
            return;
        }
        Intent intent = new Intent(requireContext(), CreateDocActivity.class);
        // The editor receives the tag as "key_doc_type" and the subtype chosen in handleItemClick
        // as "subTopicType".
        intent.putExtra("key_doc_type", docType);
        intent.putExtra("subTopicType", subTopicType);
        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
    }

    public final void handleGeneratedContent(String content) {
        boolean handled = false;
        // Needs both non-empty content and a non-empty tag; otherwise nothing is parsed and the
        // failure toast is shown.
        if (StringUtils.isNotEmpty(content) && StringUtils.isNotEmpty(this.tag)) {
            ExtraParams extraParams;
            try {
                // Any parse exception is turned into null, which leaves handled false and leads to
                // the toast below.
                extraParams = JsonUtils.parseObject(content, ExtraParams.class);
                logDebug("extraParams = " + extraParams);
            } catch (Exception e) {
                extraParams = null;
            }
            if (extraParams != null) {
                try {
                    // The binder is filled with type, title and the parsed params before the
                    // activity is started.
                    DocParamsBinder.getInstance().setType(this.tag);
                    DocParamsBinder.getInstance().setTitle(extraParams.title);
                    DocParamsBinder.getInstance().setExtraParams(extraParams);
                    openCreateDoc(this.tag, this.subType);
                } catch (Exception e) {
                }
                // parsed params count as handled even if opening the editor failed
                handled = true;
            }
        }
        if (!handled) {
            // Shown whenever no usable params were produced, whether the content was empty, the
            // tag was empty or parsing failed.
            showToast("\u8981\u7d20\u751f\u6210\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
        }
        // The dialog is dismissed on every path; the null check covers a call after onDestroyView
        // has cleared it.
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    /**
     * Public no-argument constructor, which the framework needs to recreate the fragment; its
     * state comes back through the arguments bundle.
     */
    public DocSecondTypeFragment() {
    }

    public static final class Factory {

        public Factory() {
        }

        /**
         * Puts fid, topicType and tag into the arguments bundle, where onCreate reads them back
         * under the same keys.
         */
        public final DocSecondTypeFragment newInstance(String fid, int topicType, String tag) {
            Bundle bundle = new Bundle();
            DocSecondTypeFragment docSecondTypeFragment = new DocSecondTypeFragment();
            bundle.putString("fid", fid);
            bundle.putInt("topicType", topicType);
            bundle.putString("tag", tag);
            docSecondTypeFragment.setArguments(bundle);
            return docSecondTypeFragment;
        }
    }
}
