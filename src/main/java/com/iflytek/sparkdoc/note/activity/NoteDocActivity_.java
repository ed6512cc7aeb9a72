/*
 * Hosts the note editor fragment and passes back presses to it. onCreate places a
 * NoteEditorFragment_ into the postEditor container under the tag "doc_editor_fragment", then
 * gives it the launching intent's extras as arguments. onBackPressed finds the fragment again by
 * that same tag, so the two tags must stay identical. The editor state callbacks are accepted but
 * left empty.
 */
package com.iflytek.sparkdoc.note.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.note.EditorStateListener;
import com.iflytek.sdk.IFlyDocSDK.model.AudioInfo;
import com.iflytek.sdk.IFlyDocSDK.model.ImageListBean;
import com.iflytek.sdk.IFlyDocSDK.model.UndoRedoState;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.note.fragments.NoteEditorFragment_;

public class NoteDocActivity_ extends BaseImplActivity implements EditorStateListener {

  @Override public void onBackPressed() {
    // Returns null until the transaction committed in onCreate has run, and the default back
    // handling then applies.
    BaseFragment baseFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("doc_editor_fragment");
    // The fragment returning true means it consumed the press, so the activity stays open.
    if (baseFragment != null && baseFragment.onBackPressed()) {
      return;
    }
    super.onBackPressed();
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    disableBaseLayout();
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_note_doc_view);

    Intent intent = getIntent();

    Fragment baseFragment = new NoteEditorFragment_();
    // commit only schedules the transaction, so setArguments further down still runs before the
    // fragment is created.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.postEditor, baseFragment, "doc_editor_fragment")
        .commit();

    Bundle bundle = getIntent().getExtras();
    // Ask other activities to close when launched with the finish flag
    if (bundle.containsKey("finish_flag")) {
      // This is an implicit broadcast carrying only the action string; whichever receivers listen
      // for it decide what closes.
      Intent intentFinish = new Intent("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION");
      sendBroadcast(intentFinish);
    }
    // The extras bundle is handed over unchanged, finish_flag included.
    baseFragment.setArguments(bundle);
  }

  /**
   * Every EditorStateListener callback from here on has an empty body.
   */
  @Override public void onNoteChange(String currentFid) {

  }

  @Override public void retryUpload(String errorCode, String type) {

  }

  @Override public void cancelUpload(String type) {

  }

  @Override public void onAudioMore(AudioInfo info) {

  }

  @Override public void onImagePreview(ImageListBean info) {

  }

  @Override public void synState(String synState) {

  }

  @Override public void onOfflineData(String data) {

  }

  @Override public void onConnectError(String action) {

  }

  @Override public void onEditorFragmentInitialized() {

  }

  @Override public void queryUndoRedoState(UndoRedoState undoRedoState) {

  }

  @Override public void onNoteInitComplete() {

  }

  @Override public void onClipboardFile(String mp4, String fid) {
  }
}
