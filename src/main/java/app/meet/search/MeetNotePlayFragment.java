/*
 * Shows a meeting record's transcript segments as rows in a LinearLayout and plays its audio
 * through PlayerEngine. Unless the record failed, the view model supplies the segments, an audio
 * URL from which the engine is built once, and a duration. The segments and rows lists share
 * indexes, which onProgress, filterSegments and playingRow rely on; showSegments rebuilds both
 * together. The playing flag is kept in step with the engine and the control label through
 * setPlaying. The engine is released with the view.
 */
package app.meet.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetSummaryDetailDto;
import com.iflytek.sparkdoc.core.constants.dto.resp.MeetTransContentItemDto;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetH5Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.editor.selection.BaseFragment;
import app.event.EventEmitter;
import app.session.FileManager;
import app.util.ActivityTransitionUtils;
import app.util.AttachmentNames;
import app.util.DateTimeUtils;
import app.util.StringUtils;
import app.viewmodel.MeetViewModel;
import player.PlayerEngine;

/**
 * The transcript of a meeting record with its audio: each segment plays from its start when
 * tapped, the player shows the position, and the segment being played is marked. A record whose
 * transcription failed shows the reason and a retry (resubmit, or buy time when time ran short).
 * The note screen's search button opens a box that keeps only the segments with the words typed.
 */
public class MeetNotePlayFragment extends BaseFragment {

    public MeetViewModel meetViewModel;
    public String fid;
    public String audioObjectId;
    public String type;
    public long audioDuration;
    public String transFailMessage;
    /**
     * -1 when the argument is missing; retry treats only 2 specially.
     */
    public int retryType = -1;

    public View failLayout;
    public TextView failText;
    public EditText searchEdit;
    public LinearLayout transLayout;
    public TextView emptyText;
    public TextView controlText;
    public SeekBar seekBar;
    public TextView timeText;

    public PlayerEngine engine;
    public boolean playing = false;
    /**
     * Starts from the argument duration and may be replaced by the detail's duration or by the one
     * delivered to onDuration.
     */
    public long totalDuration;
    /**
     * Index-aligned with rows: rows.get(i) shows segments.get(i).
     */
    public final List<MeetTransContentItemDto> segments = new ArrayList<>();
    public final List<View> rows = new ArrayList<>();
    /**
     * Index of the highlighted row, or -1 for none. showSegments resets it because the rows are
     * new.
     */
    public int playingRow = -1;

    public static MeetNotePlayFragment newInstance() {
        return new MeetNotePlayFragment();
    }

    @Override
    public String getPageName() {
        return "MeetNotePlayFragment";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        meetViewModel = getViewModel(MeetViewModel.class);
        Bundle arguments = getArguments();
        if (arguments != null) {
            fid = arguments.getString("fid");
            audioObjectId = arguments.getString("audioObjectId");
            type = arguments.getString("type");
            // 0 when absent; onDetailLoaded may then fill the duration from the detail.
            audioDuration = arguments.getLong("meet-item-audio-duration", 0);
            transFailMessage = arguments.getString("meet-trans-fail");
            retryType = arguments.getInt("meet-retry-type", -1);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meet_note_play_view, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        failLayout = view.findViewById(R.id.ll_meet_play_fail);
        failText = view.findViewById(R.id.tv_meet_play_fail);
        searchEdit = view.findViewById(R.id.et_meet_play_search);
        transLayout = view.findViewById(R.id.ll_meet_play_trans);
        emptyText = view.findViewById(R.id.tv_meet_play_empty);
        controlText = view.findViewById(R.id.tv_meet_play_control);
        seekBar = view.findViewById(R.id.sb_meet_play);
        timeText = view.findViewById(R.id.tv_meet_play_time);
        view.findViewById(R.id.tv_meet_play_retry).setOnClickListener(v -> retry());
        controlText.setOnClickListener(v -> togglePlay());
        seekBar.setOnSeekBarChangeListener(seekListener);
        searchEdit.addTextChangedListener(searchWatcher);

        // Shows position 0 against the argument duration before anything loads.
        totalDuration = audioDuration;
        updateTime(0);
        // A failed transcription shows its reason and hides the player controls. Nothing is loaded
        // and no engine is built.
        if (StringUtils.isNotEmpty(transFailMessage)) {
            failText.setText(transFailMessage);
            showViews(failLayout);
            hideViews(view.findViewById(R.id.ll_meet_play_control));
            return;
        }
        // audioUrlLive and durationLive are observed before the URL load is started.
        meetViewModel.loadSummaryDetail(fid).observe(getViewLifecycleOwner(), this::onDetailLoaded);
        meetViewModel.audioUrlLive.observe(getViewLifecycleOwner(), this::onAudioUrl);
        meetViewModel.durationLive.observe(getViewLifecycleOwner(), this::onDuration);
        // loadAudioUrl hands its first argument on as the object id and its second as the fid.
        meetViewModel.loadAudioUrl(audioObjectId, fid);
    }

    /**
     * The recording screen leaves its mp3 under the record's trans folder; that copy plays without
     * a download.
     */
    public final String localAudioPath() {
        // Returns null when either id is missing. Otherwise it builds a path from extractMimeCore
        // as the folder and getMimeSubtype as the file name under the trans subdirectory. Whether
        // the file exists is checked in onAudioUrl, not here.
        if (StringUtils.isEmpty(audioObjectId) || StringUtils.isEmpty(fid)) {
            return null;
        }
        File dir = new File(FileManager.getSubDir(fid, "trans"), AttachmentNames.extractMimeCore(audioObjectId));
        return new File(dir, AttachmentNames.getMimeSubtype(audioObjectId)).getAbsolutePath();
    }

    /**
     * detail.first is the success flag. On failure, or with no detail, the segments stay cleared
     * and the empty text shows.
     */
    private void onDetailLoaded(Pair<Boolean, MeetSummaryDetailDto> detail) {
        segments.clear();
        if (detail.first && detail.second != null) {
            if (detail.second.transContent != null) {
                segments.addAll(detail.second.transContent);
            }
            // The detail's duration is used only when no positive duration is known yet.
            if (totalDuration <= 0 && detail.second.audioDuration != null) {
                totalDuration = detail.second.audioDuration;
                updateTime(0);
            }
        }
        showSegments();
    }

    /**
     * Rebuilds every row from segments, so the highlight is lost until the next progress tick sets
     * it again.
     */
    public final void showSegments() {
        transLayout.removeAllViews();
        rows.clear();
        playingRow = -1;
        LayoutInflater inflater = LayoutInflater.from(requireContext());
        for (MeetTransContentItemDto segment : segments) {
            View row = inflater.inflate(R.layout.layout_meet_play_trans_item, transLayout, false);
            TextView speaker = row.findViewById(R.id.tv_meet_play_item_speaker);
            TextView text = row.findViewById(R.id.tv_meet_play_item_text);
            TextView annotation = row.findViewById(R.id.tv_meet_play_item_annotation);
            // Shows the speaker label, two spaces, and the segment's start pg as formatted by
            // formatDuration.
            speaker.setText(speakerName(segment.prl) + "  " + DateTimeUtils.formatDuration(segment.pg));
            text.setText(segment.ws);
            // The annotation is shown only when it is non-empty.
            if (StringUtils.isNotEmpty(segment.ant)) {
                annotation.setText(segment.ant);
                showViews(annotation);
            }
            row.setOnClickListener(v -> playFrom(segment.pg));
            transLayout.addView(row);
            rows.add(row);
        }
        if (segments.isEmpty()) {
            showViews(emptyText);
        } else {
            hideViews(emptyText);
        }
        // Reapplies the current search text, so rows stay filtered after a reload.
        filterSegments(searchEdit.getText().toString());
    }

    /**
     * A speaker number from the transcription ("2") reads "说话人2"; a renamed speaker keeps its
     * name.
     */
    public static String speakerName(String prl) {
        // For example, "2" gives "说话人2", and "07" gives "说话人7" because parseInt drops the zero.
        // "-1" gives "说话人-1", a non-number such as "Host" stays as it is, and null gives "".
        if (prl == null) {
            return "";
        }
        try {
            return "说话人" + Integer.parseInt(prl);
        } catch (NumberFormatException e) {
            return prl;
        }
    }

    private void onAudioUrl(String url) {
        String localPath = localAudioPath();
        // The engine is built only once, so later URL deliveries are ignored. Without a URL an
        // existing local file is enough; with neither, nothing is built and play taps only show
        // the loading toast.
        if (engine != null || (url == null && (localPath == null || !new File(localPath).exists()))) {
            return;
        }
        // Asks for the duration of the local file or the URL; the answer arrives in onDuration.
        meetViewModel.loadAudioDurationPair(localPath, url);
        engine = new PlayerEngine(localPath, url, audioObjectId);
        engine.setProgressListener(this::onProgress);
        engine.setPlayerListener(playerListener);
    }

    private void onDuration(Pair<Long, Long> pair) {
        // A positive first value wins, otherwise second is used; (0, 93000) gives 93000. If
        // neither is positive, nothing changes.
        long duration = pair.first > 0 ? pair.first : pair.second;
        if (duration > 0) {
            totalDuration = duration;
            // Redraws so the seek bar's maximum matches the new duration.
            updateTime(engine == null ? 0 : engine.getCurrentPosition());
        }
    }

    public final void togglePlay() {
        // An engine whose player is still null is treated like a missing one.
        if (engine == null || engine.player == null) {
            showToast("音频加载中，请稍后");
            return;
        }
        setPlaying(!playing);
    }

    /**
     * Requires a non-null engine; togglePlay, playFrom and onPause check that before calling.
     */
    public final void setPlaying(boolean play) {
        playing = play;
        engine.setPlaying(play);
        controlText.setText(play ? R.string.str_meet_note_play_pause : R.string.str_meet_note_play_start);
    }

    public final void playFrom(long position) {
        if (engine == null || engine.player == null) {
            showToast("音频加载中，请稍后");
            return;
        }
        engine.seekTo(position);
        // A seek while paused also starts playback; while playing it only moves the position.
        if (!playing) {
            setPlaying(true);
        }
    }

    /**
     * Marks the last segment whose start pg is at or before the position. With starts 0, 5000 and
     * 12000 and position 7000, the index is 1; before the first start it is -1 and no row is
     * marked.
     */
    private void onProgress(long position, long bufferedPosition) {
        updateTime(position);
        int index = -1;
        for (int i = 0; i < segments.size(); i++) {
            if (segments.get(i).pg <= position) {
                index = i;
            }
        }
        if (index != playingRow) {
            // The old row is reset only while its index is in range.
            if (playingRow >= 0 && playingRow < rows.size()) {
                rows.get(playingRow).setBackgroundResource(R.color.white);
            }
            if (index >= 0) {
                rows.get(index).setBackgroundResource(R.color.meet_record_bg);
            }
            playingRow = index;
        }
    }

    public final void updateTime(long position) {
        // The bar is scaled only once a positive duration is known, and progress is clamped to it.
        // Position 95000 with total 93000 shows 93000.
        if (totalDuration > 0) {
            seekBar.setMax((int) totalDuration);
            seekBar.setProgress((int) Math.min(position, totalDuration));
        }
        // The text is set even while the total is still 0.
        timeText.setText(DateTimeUtils.formatDuration(position) + "/" + DateTimeUtils.formatDuration(totalDuration));
    }

    public final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // At the end of playback the state returns to paused at position 0, so the next tap
            // starts from the beginning. This happens only if playing was true.
            if (playbackState == Player.STATE_ENDED && playing) {
                playing = false;
                engine.setPlaying(false);
                engine.seekTo(0);
                controlText.setText(R.string.str_meet_note_play_start);
            }
        }

        @Override
        public void onPlayerError(PlaybackException error) {
            // Every error toasts; playback is paused only if it was marked as playing.
            showToast("音频播放失败");
            if (playing) {
                setPlaying(false);
            }
        }
    };

    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Seeks only when the thumb is released, not while dragging. The progress is in the
            // units set by setMax from totalDuration.
            if (engine != null && engine.player != null) {
                engine.seekTo(seekBar.getProgress());
            }
        }
    };

    public final TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            filterSegments(s.toString());
        }
    };

    /**
     * Row i shows when the keyword is empty or segment i's text contains it as an exact,
     * case-sensitive substring. The loop runs over rows, so it relies on segments being at least
     * as long.
     */
    public final void filterSegments(String keyword) {
        for (int i = 0; i < rows.size(); i++) {
            String text = segments.get(i).ws;
            boolean match = StringUtils.isEmpty(keyword) || (text != null && text.contains(keyword));
            rows.get(i).setVisibility(match ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The note screen's search button: opens the search box, or closes it and shows every segment
     * again.
     */
    @Override
    public void onSetTitle(String title) {
        // Before onViewCreated there is no box, so nothing happens.
        if (searchEdit == null) {
            return;
        }
        if (searchEdit.getVisibility() == View.VISIBLE) {
            // Clearing the text fires the watcher, which shows every row again before the box
            // hides.
            searchEdit.setText("");
            hideViews(searchEdit);
        } else {
            showViews(searchEdit);
            // The given title becomes the starting search text, which the watcher applies at once.
            searchEdit.setText(title);
            searchEdit.requestFocus();
        }
    }

    /**
     * Retry type 2 (time ran short) opens the time purchase; otherwise the audio is submitted for
     * transcription again and the list refreshed.
     */
    public final void retry() {
        // Every other type, including -1, resubmits.
        if (retryType == 2) {
            Intent intent = new Intent(requireContext(), MeetH5Activity.class);
            intent.putExtra("key_meet_type", "fragment_meet_commodity_pay_tag");
            ActivityTransitionUtils.startActivityWithAnimation(requireContext(), intent);
            return;
        }
        // The result of deleteMeet is taken as the outcome of the resubmission.
        meetViewModel.deleteMeet(fid).observe(getViewLifecycleOwner(), this::onResubmitted);
    }

    private void onResubmitted(Boolean success) {
        // A null answer counts as failure. Success emits the refresh event with true and closes
        // the hosting activity.
        if (Boolean.TRUE.equals(success)) {
            showToast("已重新提交转写");
            EventEmitter.instance.emit("key_event_meet_audio_refresh_files", true);
            requireActivity().finish();
        } else {
            showToast("重新提交失败，请重试");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses when the screen is left; playback does not resume on return.
        if (engine != null && playing) {
            setPlaying(false);
        }
    }

    @Override
    public void onDestroyView() {
        // Nulling the engine lets a recreated view build a fresh one in onAudioUrl.
        if (engine != null) {
            engine.release();
            engine = null;
        }
        playing = false;
        super.onDestroyView();
    }
}
