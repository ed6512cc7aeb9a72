/*
 * Shows a two-column grid of document types and sends each tap either to a second-level type page
 * or to a request for generated document parameters. onTypeSelected maps the tapped item's text
 * resource to a type name, an analytics event and a topic number. Second-level types hide this
 * fragment and add DocSecondTypeFragment to the same container on the back stack. Other types show
 * the loading dialog and start a topic chat through SparkViewModel, handing it streamManager. The
 * stream callbacks wired in onActivityCreated return through onStreamResponse or onStreamError
 * into handleGeneratedParams, which uses pendingType, the state linking the tap to the response,
 * to open CreateDocActivity.
 */
package app.doc.firsttype;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.DocParamsBinder;
import com.iflytek.sparkdoc.core.constants.dto.resp.SseResponseResultDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentTopicType;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import app.util.Analytics;
import app.util.ActivityTransitionUtils;

import app.doc.DocChangeAdapter;

import java.util.List;

import kotlin.collections.CollectionsKt;

import app.util.JsonUtils;
import app.util.StringUtils;

import app.viewmodel.SparkViewModel;

import app.repository.BaseRepository;

import app.doc.DocChangeItem;

import app.editor.selection.BaseFragment;

import ui.LoadingDialog2;

import app.sse.SseEventListener;

import app.exception.ApiException;

/**
 * 文档首次类型[选择界面]Fragment
 * <p>
 * Fragment for selecting document creation type.
 */
public final class DocFirstTypeFragment extends BaseFragment {

    /**
     * Single Factory instance; newInstance delegates to it so every instance gets its parent id
     * through the arguments Bundle.
     */
    public static final Factory Companion = new Factory();

    /**
     * Created in onCreate and passed to startTopicChat, so the chat's results come back through
     * the callbacks set in onActivityCreated; nulled in onDestroy.
     */
    public SseEventListener streamManager;

    /**
     * Read from the "fid" argument in onCreate and forwarded both to the second-level page and to
     * startTopicChat.
     */
    public String parentId;

    public SparkViewModel sparkViewModel;

    /**
     * Type name chosen by the last tap, kept until the stream answers; handleGeneratedParams needs
     * it non-empty and resets it to null afterwards.
     */
    public String pendingType;

    public LoadingDialog2 progressDialog;

    public static final DocFirstTypeFragment newInstance(String fid) {
        return Companion.create(fid);
    }

    public void onStreamResponse(@NonNull SseResponseResultDto responseResult,
                               boolean finished,
                               boolean isGetNoDataTopic,
                               boolean canSseAgainBySelf) {
        // The UI work is posted through runOnMainThread, and the getContext check drops results
        // that arrive after the fragment has detached.
        runOnMainThread(() -> {
            if (getContext() == null) {
                return;
            }
            // Only a finished response with empty text counts as "no content". Any other call,
            // including one that is not finished, is parsed as it stands by handleGeneratedParams,
            // which clears pendingType; a later call on the same request then takes the failure
            // branch there.
            if (finished && StringUtils.isEmpty(responseResult.text)) {
                showToast(getStringSafe(R.string.str_content_no_see));
                progressDialog.dismiss();
            } else {
                String text = responseResult.text;
                handleGeneratedParams(text);
            }
        });
    }

      public void onStreamError(@NonNull SseResponseResultDto responseResult,
                              @Nullable ApiException throwable) {
        // A failure without an exception returns at once and leaves the loading dialog showing.
        if (throwable == null) {
            return;
        }
        runOnMainThread(() -> {
            if (getContext() == null) {
                return;
            }
            // Text already received before the error is still tried as parameters; only an empty
            // text shows the exception message.
            if (StringUtils.isEmpty(responseResult.text)) {
                showToast(throwable.getMessage());
                progressDialog.dismiss();
            } else {
                String text = responseResult.text;
                handleGeneratedParams(text);
            }
        });
    }

@Override
     public String getPageName() {
        return "DocFirstTypeFragment";
    }

 
public DocChangeAdapter adapter;

/**
 * Eight entries fed to the adapter in onActivityCreated; the int passed in each entry is the
 * string resource that onTypeSelected switches on.
 */
public final List<DocChangeItem> items = CollectionsKt.listOf(
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_experience, true),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_speaker, false),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_report, true),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_notification, true),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_research_report, true),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_invite, true),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_instruct, false),
            new DocChangeItem(com.iflytek.sparkdoc.R.string.str_work_method, true)
    );

    /**
     * Example: str_speaker sets no topic, so the default of 2 stays, isSecondLevel stays false,
     * and the chat starts with topic 2. str_experience gives topic 6 and opens the second-level
     * page instead.
     */
    public final void onTypeSelected(DocChangeItem item) {

    logDebug("clickListener", ""+item); String stringResName = ""; int textStringRes = -1; String analyticsEventName; boolean isSecondLevel = false;
        int topicType = 2;
        switch (item.getText()) {
            case R.string.str_experience:
                stringResName = "create_doc_experience_fragment";
                textStringRes=R.string.str_event_doc_type_experience;
                analyticsEventName = "str_event_doc_type_experience";
                topicType = 6;
                isSecondLevel = true;
                break;
            case R.string.str_report:
                stringResName = "create_doc_report_fragment";
                textStringRes=R.string.str_event_doc_type_report;
                analyticsEventName = "str_event_doc_type_report";
                isSecondLevel = true;
                topicType = 1;
                break;
            case R.string.str_speaker:
                stringResName = "create_doc_speaker_fragment";
                textStringRes=R.string.str_event_doc_type_speaker;
                analyticsEventName = "str_event_doc_type_speaker";
                break;
            case R.string.str_notification:
                stringResName = "create_doc_notification_fragment";
                textStringRes=R.string.str_event_doc_type_notification;
                analyticsEventName = "str_event_doc_type_notification";
                isSecondLevel = true;
                topicType = 3;
                break;
            case R.string.str_common_doc:
                stringResName = "create_doc_common_doc_fragment";
                textStringRes=R.string.str_event_doc_type_common_doc;
                analyticsEventName = "str_event_doc_type_common_doc";
                topicType = 5;
                break;
            case R.string.str_research_report:
                stringResName = "create_doc_research_report_fragment";
                textStringRes=R.string.str_event_doc_type_research_report;
                analyticsEventName = "str_event_doc_type_research_report";
                isSecondLevel = true;
                topicType = 9;
                break;
            case R.string.str_invite:
                stringResName = "create_doc_invite_fragment";
                textStringRes=R.string.str_event_doc_type_invite;
                analyticsEventName = "str_event_doc_type_invite";
                isSecondLevel = true;
                topicType = 7;
                break;
            case R.string.str_instruct:
                stringResName = "create_doc_instruction_fragment";
                textStringRes=R.string.str_event_doc_type_instruct;
                analyticsEventName = "str_event_doc_type_instruct";
                topicType = 8;
                break;
            case R.string.str_work_method:
                stringResName = "create_doc_work_method_fragment";
                textStringRes=R.string.str_event_doc_type_work_method;
                analyticsEventName = "str_event_doc_type_work_method";
                topicType = ContentTopicType.WORK_METHOD_TOPIC_TYPE.getType();
                isSecondLevel = true;
                break;
            // An unknown text resource leaves the event name empty, so the check below skips
            // analytics, navigation and the chat request.
            default:
                analyticsEventName = "";
                topicType = -1;
                break;
        }
        if (StringUtils.isNotEmpty(analyticsEventName)) {
            Analytics.trackEventSimple(analyticsEventName, textStringRes, "1.0.0");
            // Set on both paths, but on the second-level path it is not cleared by this fragment.
            pendingType = stringResName;
            if (isSecondLevel) {
                // Types with a second level open the second type page in the same container
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Hiding rather than replacing keeps this fragment and its state alive; with
                // addToBackStack, popping the back stack removes the added page and shows this one
                // again.
                ft.hide(this);
                ft.addToBackStack(null);
                Fragment fr = DocSecondTypeFragment.factory.newInstance(parentId, topicType, stringResName); ft.add(R.id.fl_doc_type_container, fr, "fragment_ai_process_type_second_tag").commit();
            } else {
                // The dialog stays up until a stream callback or handleGeneratedParams dismisses
                // it.
                if (progressDialog != null) {
                    progressDialog.show();
                }
                if (sparkViewModel != null) {
                    sparkViewModel.startTopicChat(topicType, null, parentId, streamManager);
                }
            }
        }
    }

    /**
     * Disposes both stream subscriptions held by the view model. When sparkViewModel is null, null is
     * passed for each.
     */
    public final void releaseSubscriptions() {
        BaseRepository.dispose(sparkViewModel != null ? sparkViewModel.streamDisposable : null);
        BaseRepository.dispose(sparkViewModel != null ? sparkViewModel.sseDisposable : null);
    }
    
    public final void setupList(@NonNull RecyclerView recyclerView) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Two spans per row: ordinary items take one span each, while positions the adapter
        // reports as headers take both and fill the row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Read from the field on every call, so the lookup falls back to one span per
                // position until the adapter is assigned below.
                DocChangeAdapter adapter = DocFirstTypeFragment.this.adapter;
                boolean isHeader = adapter != null && adapter.isHeaderPosition(position);
                return isHeader ? 2 : 1;
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new DocChangeAdapter();
        adapter.setOnItemClickListener(item -> DocFirstTypeFragment.this.onTypeSelected(item));
        recyclerView.setAdapter(adapter);
    }

    public final void openCreateDoc(String type) {
        // requireContext throws once the fragment is detached, so the liveness check must come
        // first.
        if (!isFragmentAlive()) {
            return;
        }
        Intent intent = new Intent(requireContext(), CreateDocActivity.class);
        // The same type name that handleGeneratedParams stores in DocParamsBinder is passed as the
        // "key_doc_type" extra.
        intent.putExtra("key_doc_type", type);
        ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
    }

    public final void handleGeneratedParams(String text) {
            ExtraParams extraParams = null;
            boolean success = false;
            // Both the response text and a pending type are required. Without either, parsing is
            // skipped and the failure toast is shown.
            if (StringUtils.isNotEmpty(text) && StringUtils.isNotEmpty(pendingType)) {
                try {
                    // A parse exception is swallowed by the outer catch and leaves success false,
                    // so malformed JSON ends in the failure toast.
                    extraParams = JsonUtils.parseObject(text, ExtraParams.class);
                    logDebug("extraParams = " + extraParams);
                     if (extraParams != null) {
                         try {
                             // DocParamsBinder receives the type, title and parameters before
                             // openCreateDoc starts the activity.
                             DocParamsBinder.getInstance().setType(pendingType);
                             DocParamsBinder.getInstance().setTitle(extraParams.title);
                             DocParamsBinder.getInstance().setExtraParams(extraParams);
                             openCreateDoc(pendingType);
                         } catch (Exception ignored) {
                         }
                         // Reached even when the binder calls or openCreateDoc throw, since the
                         // inner catch swallows the exception; any non-null parse result
                         // suppresses the failure toast.
                         success = true;
                     }
                } catch (Exception ignored1) {
                }
        }
        if (!success) {
            showToast("要素生成失败，请重试");
        }
        // The dialog is dismissed and pendingType cleared whatever the outcome, so the next tap
        // starts from a clean state.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        pendingType = null;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle bundle) {
        super.onActivityCreated(bundle);
        // The adapter is created in setupList from onViewCreated, which runs before this callback,
        // so the list is normally submitted here.
        if (adapter != null) {
            adapter.submitList(items, true);
        }
        // Both callbacks forward into the methods above, which start with the main-thread and
        // context checks.
        if (streamManager != null) {
            streamManager.setCompleteCallback((responseResult, finished, isGetNoDataTopic, canSseAgainBySelf) -> onStreamResponse(responseResult, finished, isGetNoDataTopic, canSseAgainBySelf));
        }
        if (streamManager != null) {
            streamManager.setFailureCallback((responseResult, throwable) -> onStreamError(responseResult, throwable));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener must exist before onActivityCreated installs its callbacks on it.
        streamManager = new SseEventListener();
        Bundle arguments = getArguments();
        if (arguments != null) {
            parentId = arguments.getString("fid");
        }
        // Created from createViewModelProvider(); the tap handlers and releaseSubscriptions reach
        // this view model through the field.
        sparkViewModel = createViewModelProvider().get(SparkViewModel.class);
        // requireContext is valid here because onCreate runs while the fragment is attached.
        progressDialog = new LoadingDialog2(requireContext());
    }

    @Override
    public 
@NonNull
    View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc_first_type_view, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Fields are nulled only after onDestroyView has already dismissed the dialog and
        // cancelled the stream.
        progressDialog = null;
        streamManager = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (streamManager != null) {
            // Cancels any chat still streaming so its callbacks stop once the view is gone; the
            // view model's disposables are released next.
            streamManager.cancelSilently();
        }
        releaseSubscriptions();
    }

    @Override
    public void onViewCreated(@NonNull 
final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list is set up on every view creation, so a recreated view gets a new adapter.
        RecyclerView recyclerView = view.findViewById(R.id.rv_doc_first_list);
        setupList(recyclerView);
    }

  /**
   * Builds the fragment with its parent id in the arguments Bundle, so the id is available again
   * in onCreate when the fragment is recreated.
   */
  public static final class Factory {
        @NonNull
        public final DocFirstTypeFragment create(@Nullable String fid) {
            // The "fid" key must match the one read in onCreate. A null fid is stored as is and
            // leaves parentId null.
            Bundle arguments = new Bundle();
            DocFirstTypeFragment fragment = new DocFirstTypeFragment();
            arguments.putString("fid", fid);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    
}
