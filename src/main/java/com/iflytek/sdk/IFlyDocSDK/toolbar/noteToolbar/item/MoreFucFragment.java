/*
 * Builds the note toolbar's "more functions" panel by inflating fragment_more_fuc, with no
 * listeners wired in this class. When notifyFormatChanged is called, it only stores the latest
 * Format in mFormat.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sparkdoc.R;
import com.iflytek.sdk.IFlyDocSDK.model.Format;
import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;

public class MoreFucFragment extends BaseNoteToolbarFragment {

  public static MoreFucFragment newInstance() {
    Bundle bundle = new Bundle();
    MoreFucFragment moreFucFragment = new MoreFucFragment();
    moreFucFragment.setArguments(bundle);
    return moreFucFragment;
  }

  @Override
  public void notifyFormatChanged(Format format) {
    // Unlike ContentFormatFragment, this stores the format and updates no views.
    mFormat = format;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // attachToRoot is false because the fragment framework attaches the view itself.
    return inflater.inflate(R.layout.fragment_more_fuc, container, /* attachToRoot= */ false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }
}
