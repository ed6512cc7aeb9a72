/*
 * Presents one meeting note as two tabs, playback and summary, each backed by a fragment that is
 * created with the activity and kept in fragments, indexed in step with TAGS. onCreate first drops
 * any fragments the system restored under those tags, then sets the layout and wires the views.
 * readIntent copies the note's extras into fields and checks the play tab, which fires
 * onTabChecked and then switchFragment. switchFragment removes the current fragment, moves
 * currentIndex to the checked tab and adds that tab's fragment with arguments rebuilt from the
 * fields. When the intent carries a transcription failure message, the search button is hidden and
 * touches on the summary tab are consumed with an error toast.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.meet.search.MeetNotePlayFragment;
import app.meet.search.MeetNoteSummaryFragment;
import app.util.StringUtils;

public class MeetNoteActivity extends BaseImplActivity {

    /**
     * Index 0 is the playback tab and index 1 is the summary tab. The same index selects from both
     * fragments and this array.
     */
    public static final String[] TAGS = {
            "fragment_meet_note_play_tag",
            "fragment_meet_note_summary_tag"
    };

    /**
     * Both instances are created once with the activity, so tab switches reuse them instead of
     * creating new ones.
     */
    public final BaseFragment[] fragments = {
            MeetNotePlayFragment.newInstance(),
            MeetNoteSummaryFragment.newInstance()
    };

    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_bar_back:
                    onBackPressed();
                    break;
                case R.id.btn_bar_search:
                    requestPermissionIfNeeded();
                    // The search button acts on whichever tab's fragment is current and passes it
                    // an empty title.
                    final BaseFragment fragment = fragments[currentIndex];
                    if (fragment != null) {
                        fragment.onSetTitle("");
                    }
                    break;
            }

        }
    };

    public String fid;
    public String audioObjectId;//转写id
    public long audioDuration;//音频时长
    public View searchButton;
    public String transFailMessage;
    public boolean retry;
    public RadioGroup tabGroup;
    public RadioButton summaryButton;
    public RadioButton playButton;
    /**
     * Starts at 0, the playback tab, and switchFragment updates it from checkedId.
     */
    public int currentIndex = 0;
    /**
     * Starts at 0, so the first tab check made in readIntent differs from it and triggers a
     * switch.
     */
    public int checkedId;
    public String type;
    public int retryType;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        // Fragments restored with the activity are dropped; the fresh instances in fragments are
        // added instead.
        if (savedInstanceState != null) {
            final FragmentTransaction restoredTransaction = getSupportFragmentManager().beginTransaction();
            for (String tag : TAGS) {
                final Fragment restored = getSupportFragmentManager().findFragmentByTag(tag);
                if (restored != null) {
                    restoredTransaction.remove(restored);
                }
            }
            restoredTransaction.commitNow();
        }
        setContentView(R.layout.activity_meet_note_view);
        initViews();
        readIntent();
        // transFailMessage is set by readIntent, so this check must come after it.
        if (isTransFailed()) {
            hideViews(searchButton);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void initViews() {
        bindClickListeners(findViewById(R.id.btn_bar_back), (searchButton = findViewById(R.id.btn_bar_search)));
        tabGroup = findViewById(R.id.rg_meet_note);
        summaryButton = findViewById(R.id.rb_meet_note_sumary);
        playButton = findViewById(R.id.rb_meet_note_play);
        // Only the summary tab gets the touch handler, so the playback tab stays selectable after
        // a failure.
        summaryButton.setOnTouchListener(this::handleTouch);
        tabGroup.setOnCheckedChangeListener(this::onTabChecked);
    }

    private boolean handleTouch(View v, MotionEvent event) {
        if (isTransFailed()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A retryType of 2 shows a message about insufficient transcription time. Any
                // other value, including the default -1, shows a generic failure message.
                if (retryType == 2) {
                    showErrorToast("转写时长不足，请购买");
                } else {
                    showErrorToast("转写失败");
                }
            }
            // Returning true consumes every touch on the summary tab while transcription has
            // failed, so the tab cannot be checked. The toast appears once per press, on
            // ACTION_DOWN.
            return true;
        }
        return false;
    }

    private void onTabChecked(RadioGroup group, int checkedId) {
        // A check of the tab already shown is ignored, so switchFragment runs only on a real
        // change.
        if (checkedId != this.checkedId) {
            updateTypefaces(checkedId);
            this.checkedId = checkedId;
            switchFragment();
        }
    }

    public final void readIntent() {
        final Intent intent = getIntent();
        if (intent != null) {
            fid = intent.getStringExtra("fid");
            //if trans fail
            transFailMessage = intent.getStringExtra("meet-trans-fail");
            retry = intent.getBooleanExtra("meet-retry", false);
            // Defaults to -1 when absent. handleTouch uses it only to choose the toast text.
            retryType = intent.getIntExtra("meet-retry-type", -1);
            audioObjectId = intent.getStringExtra("audioObjectId");
            audioDuration = intent.getLongExtra("meet-item-audio-duration", 0);

            type = intent.getStringExtra("type");
        }
        // Checking the play tab triggers onTabChecked, which loads the first fragment. This runs
        // even when the intent is null.
        tabGroup.check(R.id.rb_meet_note_play);
    }

    public final boolean isTransFailed() {
        return StringUtils.isNotEmpty(transFailMessage);
    }

    public final void updateTypefaces(int checkedId) {
        setTypeface(summaryButton, checkedId == R.id.rb_meet_note_sumary);
        setTypeface(playButton, checkedId == R.id.rb_meet_note_play);
    }

    public final void setTypeface(RadioButton button, boolean bold) {
        button.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public final void bindClickListeners(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(clickListener);
            }
        }
    }

    public final void switchFragment() {
        requestPermissionIfNeeded();
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final BaseFragment currentFragment = fragments[currentIndex];
        // The outgoing fragment is removed rather than hidden, so only one tab fragment is
        // attached at a time. On the first call nothing is added yet, so nothing is removed.
        if (currentFragment.isAdded()) {
            transaction.remove(currentFragment);
        }
        // For example, switching from play to summary removes fragments[0], sets currentIndex to 1
        // and adds fragments[1] under "fragment_meet_note_summary_tag". A checkedId that matches
        // neither tab leaves currentIndex unchanged.
        switch (checkedId) {
            case R.id.rb_meet_note_play:
                currentIndex = 0;
                break;
            case R.id.rb_meet_note_sumary:
                currentIndex = 1;
                break;
        }
        final BaseFragment fragment = fragments[currentIndex];
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        bundle.putString("audioObjectId", audioObjectId);
        bundle.putString("type", type);
        bundle.putLong("meet-item-audio-duration", audioDuration);
        // Failure details are passed to the fragment only when a failure message exists.
        if (isTransFailed()) {
            bundle.putString("meet-trans-fail", transFailMessage);
            bundle.putBoolean("meet-retry", retry);
            bundle.putInt("meet-retry-type", retryType);
        }
        fragment.setArguments(bundle);
        String fragmentTag = TAGS[currentIndex];
        if (!fragment.isAdded()) {
            transaction.add(R.id.fl_meet_note_content, fragment, fragmentTag)
                    .show(fragment);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The lookup uses the current tab's tag, which matches the tag switchFragment gave that
        // fragment when adding it.
        String fragmentTag = TAGS[currentIndex];
        final BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment != null && fragment.onBackPressedHandled()) return;
        super.onBackPressed();
    }

}
