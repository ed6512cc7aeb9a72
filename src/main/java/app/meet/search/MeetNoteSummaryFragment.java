/*
 * Shows a meeting record's four summary parts, each a TextView paired by index with an EditText,
 * with contents holding each part's current text. Every load goes through loadDetail; a detail
 * still in progress starts a status poll that calls loadDetail again once the summary is made. The
 * summaryLive mode in MeetViewModel switches all four parts between text and edit views together.
 * Leaving edit mode through the edit button saves changed parts, while back only switches the
 * mode. A part the server refuses is stored as JSON in its pending field of the cache row, merged
 * with the fields already pending.
 */
package app.meet.search;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.req.UpdateMeetSummaryContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryContentDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryContentItemDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.database.tables.room.MeetSummaryCacheTb;

import java.util.HashMap;

import app.editor.selection.BaseFragment;
import app.session.UserManager;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.util.StringUtils;
import app.viewmodel.MeetViewModel;
import player.ViewMode;

/**
 * The AI summary of a meeting record: abstract, speakers, chapters and to-dos. While the summary
 * is being made its state is polled; a failed one can be made again. Each part can be edited; an
 * edit the server did not take (offline) waits in the summary cache under "<uid>_<fid>" and is
 * pushed with the record's other offline edits when the note is opened online.
 */
public class MeetNoteSummaryFragment extends BaseFragment {

    /** The parts, in the order of the views and of the cache's pending fields. */
    public static final String[] TASK_KEYS = {
            UpdateMeetSummaryContentDto.UPDATE_TASK_KEY_ABSTRACT,
            UpdateMeetSummaryContentDto.UPDATE_TASK_KEY_SPEAKER,
            UpdateMeetSummaryContentDto.UPDATE_TASK_KEY_SENSE,
            UpdateMeetSummaryContentDto.UPDATE_TASK_KEY_AGENT
    };

    public MeetViewModel meetViewModel;
    public String fid;
    public String transFailMessage;

    public TextView statusText;
    public TextView retryText;
    public TextView editText;
    public View contentLayout;
    /**
     * Index i in partTexts, partEdits, contents and TASK_KEYS always refers to the same part.
     */
    public final TextView[] partTexts = new TextView[4];
    public final EditText[] partEdits = new EditText[4];
    /**
     * The last known text of each part. saveEdits compares against it, so only parts that differ
     * are sent.
     */
    public final String[] contents = {"", "", "", ""};

    public static MeetNoteSummaryFragment newInstance() {
        return new MeetNoteSummaryFragment();
    }

    @Override
    public String getPageName() {
        return "MeetNoteSummaryFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetViewModel = getViewModel(MeetViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fid = arguments.getString("fid");
            // A non-empty fail message stops all loading in onViewCreated.
            transFailMessage = arguments.getString("meet-trans-fail");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_note_summary_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        statusText = view.findViewById(R.id.tv_meet_summary_status);
        retryText = view.findViewById(R.id.tv_meet_summary_retry);
        editText = view.findViewById(R.id.tv_meet_summary_edit);
        contentLayout = view.findViewById(R.id.ll_meet_summary_content);
        int[] textIds = {R.id.tv_meet_summary_abstract, R.id.tv_meet_summary_speaker, R.id.tv_meet_summary_chapter, R.id.tv_meet_summary_todo};
        int[] editIds = {R.id.et_meet_summary_abstract, R.id.et_meet_summary_speaker, R.id.et_meet_summary_chapter, R.id.et_meet_summary_todo};
        // The id arrays follow the order of TASK_KEYS.
        for (int i = 0; i < 4; i++) {
            partTexts[i] = view.findViewById(textIds[i]);
            partEdits[i] = view.findViewById(editIds[i]);
        }
        retryText.setOnClickListener(v -> retrySummary());
        editText.setOnClickListener(v -> onEditClick());
        // Observed before any load, so a mode already set is applied at once.
        meetViewModel.summaryLive.observe(getViewLifecycleOwner(), this::onModeChanged);

        // A failed transcription shows its reason in the status line and loads nothing.
        if (StringUtils.isNotEmpty(transFailMessage)) {
            statusText.setText(transFailMessage);
            return;
        }
        // Edits cached while offline go up first; the detail then shows them.
        if (CommonUtils.checkNetwork(false)) {
            meetViewModel.loadSummaryCache(fid);
        }
        loadDetail();
    }

    public final void loadDetail() {
        // The loading text stays until onDetailLoaded replaces it. Each call observes a new
        // LiveData.
        statusText.setText(R.string.str_meet_summary_loading);
        meetViewModel.loadSummaryDetail(fid).observe(getViewLifecycleOwner(), this::onDetailLoaded);
    }

    /**
     * Status 2: the summary is being made, so its state is polled; 3: made; -2 (or nothing made):
     * failed, with retry.
     */
    private void onDetailLoaded(Pair<Boolean, MeetSummaryDetailDto> detail) {
        // A failed request or empty detail shows the failure text and leaves the other views as
        // they are.
        if (!detail.first || detail.second == null) {
            statusText.setText(R.string.str_meet_summary_fail);
            return;
        }
        MeetSummaryDetailDto dto = detail.second;
        // A null status counts as 0, which, like 3, goes on to show the content.
        int status = dto.status == null ? 0 : dto.status;
        if (status == 2) {
            statusText.setText(R.string.str_meet_summary_loading);
            hideViews(retryText, editText, contentLayout);
            // Each status-2 detail starts a new poll.
            meetViewModel.loadTransSummaryStatus(fid).observe(getViewLifecycleOwner(), this::onSummaryStatus);
            return;
        }
        if (status == -2) {
            statusText.setText(R.string.str_meet_summary_fail);
            showViews(retryText);
            hideViews(editText, contentLayout);
            return;
        }
        MeetSummaryContentDto content = dto.meetingContent;
        // Without a content object, the "none" text shows and every action is hidden.
        if (content == null) {
            statusText.setText(R.string.str_meet_summary_none);
            hideViews(retryText, editText, contentLayout);
            return;
        }
        MeetSummaryContentItemDto[] parts = {content.textSummaryInfo, content.speakerSummaryInfo, content.senseSplitInfo, content.meetingAgentInfo};
        for (int i = 0; i < 4; i++) {
            // A missing part or null content becomes "", so contents never holds null.
            contents[i] = parts[i] == null || parts[i].content == null ? "" : parts[i].content;
            partTexts[i].setText(contents[i]);
        }
        statusText.setText("");
        hideViews(retryText);
        showViews(editText, contentLayout);
        // Cached edits are applied after the server text, so pending local edits replace it on
        // screen.
        showCachedEdits();
    }

    /**
     * The polled state: first tells that the summary is made, second that the poll gave up.
     */
    private void onSummaryStatus(Pair<Boolean, Boolean> state) {
        if (Boolean.TRUE.equals(state.first)) {
            loadDetail();
        } else if (Boolean.TRUE.equals(state.second)) {
            // A poll that gave up leaves the loading text; nothing is retried from here.
            statusText.setText(R.string.str_meet_summary_loading);
        }
    }

    public final void retrySummary() {
        // renameMeet asks the server to make the summary again (all parts: no task key).
        meetViewModel.renameMeet(fid, "").observe(getViewLifecycleOwner(), ok -> {
            // On success the detail is reloaded, which shows loading or starts the poll.
            if (Boolean.TRUE.equals(ok)) {
                loadDetail();
            } else {
                showToast("重新生成失败，请重试");
            }
        });
    }

    public final String cacheKey() {
        // With uid "u1" and fid "f9" the key is "u1_f9": one cache row per user and record.
        return UserManager.getInstance().getUid() + "_" + fid;
    }

    /**
     * Parts edited offline and not yet pushed are shown as edited.
     */
    public final void showCachedEdits() {
        // The query's answer hands its view work to runOnMainThread, which checks isFragmentAlive
        // first because the answer can arrive after the view is gone.
        meetViewModel.queryMeetSummary(cacheKey(), cache -> {
            if (cache == null) {
                return;
            }
            String[] pending = {cache.pendingAbstract, cache.pendingSpeaker, cache.pendingPara, cache.pendingTodo};
            runOnMainThread(() -> {
                if (!isFragmentAlive()) {
                    return;
                }
                for (int i = 0; i < 4; i++) {
                    if (StringUtils.isNotEmpty(pending[i])) {
                        // Each pending field holds the JSON written by cacheEdit. Its "content"
                        // replaces both the shown text and contents, so a later save compares
                        // against the cached text; a field with no content is skipped.
                        HashMap<?, ?> map = HttpRequestUtils.fromJson(pending[i], HashMap.class);
                        Object text = map == null ? null : map.get("content");
                        if (text != null) {
                            contents[i] = text.toString();
                            partTexts[i].setText(contents[i]);
                        }
                    }
                }
            });
        });
    }

    private void onEditClick() {
        // In edit mode the button saves and then switches to PLAY; onModeChanged then swaps the
        // views.
        if (meetViewModel.summaryLive.getValue() == ViewMode.EDIT) {
            saveEdits();
            meetViewModel.summaryLive.setValue(ViewMode.PLAY);
        } else {
            meetViewModel.summaryLive.setValue(ViewMode.EDIT);
        }
    }

    private void onModeChanged(ViewMode mode) {
        boolean editing = mode == ViewMode.EDIT;
        editText.setText(editing ? R.string.str_meet_summary_save : R.string.str_meet_summary_edit);
        for (int i = 0; i < 4; i++) {
            if (editing) {
                // Entering edit mode refills each box from contents, dropping text left from an
                // earlier unsaved session.
                partEdits[i].setText(contents[i]);
                showViews(partEdits[i]);
                hideViews(partTexts[i]);
            } else {
                hideViews(partEdits[i]);
                showViews(partTexts[i]);
            }
        }
    }

    /**
     * Each changed part is sent to the server; one it refuses or cannot reach is cached.
     */
    public final void saveEdits() {
        for (int i = 0; i < 4; i++) {
            String now = partEdits[i].getText().toString();
            // Unchanged parts are skipped. If only the to-do box changed, one request is sent,
            // with TASK_KEYS[3].
            if (now.equals(contents[i])) {
                continue;
            }
            // contents and the text view change before the server answers, so a refused edit stays
            // on screen and is then cached.
            contents[i] = now;
            partTexts[i].setText(now);
            UpdateMeetSummaryContentDto dto = new UpdateMeetSummaryContentDto();
            dto.fid = fid;
            dto.taskKey = TASK_KEYS[i];
            dto.content = now;
            dto.updateType = UpdateMeetSummaryContentDto.UPDATE_TYPE_CONTENT;
            final int part = i;
            meetViewModel.updateMeetSummary(dto).observe(getViewLifecycleOwner(), ok -> {
                // A null or false answer caches the edit.
                if (!Boolean.TRUE.equals(ok)) {
                    cacheEdit(part, dto);
                }
            });
        }
    }

    /**
     * The part's edit ({taskKey, updateType, content}) goes into its pending field; the other
     * parts keep what they wait with.
     */
    public final void cacheEdit(int part, UpdateMeetSummaryContentDto dto) {
        HashMap<String, Object> edit = new HashMap<>();
        edit.put("taskKey", dto.taskKey);
        edit.put("updateType", dto.updateType);
        edit.put("content", dto.content);
        String json = HttpRequestUtils.toJson(edit);
        String key = cacheKey();
        meetViewModel.queryMeetSummary(key, cache -> {
            // With no row, pending starts as four empty strings; null fields of an existing row
            // become "". Either way the save gets four strings.
            String[] pending = {"", "", "", ""};
            if (cache != null) {
                pending = new String[]{orEmpty(cache.pendingAbstract), orEmpty(cache.pendingSpeaker),
                        orEmpty(cache.pendingPara), orEmpty(cache.pendingTodo)};
            }
            // Only this part is replaced, so a cached abstract edit survives when the to-do part
            // is cached later.
            pending[part] = json;
            // The first argument is true when no cache row existed.
            meetViewModel.saveMeetSummary(cache == null, key, pending[0], pending[1], pending[2], pending[3]);
        });
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    @Override
    public boolean onBackPressedHandled() {
        // Back while editing only leaves edit mode, without saving. The next edit session refills
        // the boxes from contents, so the typed text is lost.
        if (meetViewModel.summaryLive.getValue() == ViewMode.EDIT) {
            meetViewModel.summaryLive.setValue(ViewMode.PLAY);
            return true;
        }
        return super.onBackPressedHandled();
    }
}
