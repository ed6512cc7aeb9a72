/*
 * Voice input panel of the note toolbar: newInstance builds it with an empty argument bundle and
 * onCreateView inflates its layout, with no listeners or state set up in this class.
 */
package com.iflytek.sdk.IFlyDocSDK.toolbar.noteToolbar.item;

import com.iflytek.sparkdoc.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.sdk.IFlyDocSDK.toolbar.baseToolbar.fragment.BaseNoteToolbarFragment;



public class VoiceFragment extends BaseNoteToolbarFragment {

    public static VoiceFragment newInstance() {
        Bundle args = new Bundle();
        VoiceFragment fragment = new VoiceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the inflated view without attaching it; the container only supplies layout
        // parameters.
        return inflater.inflate(R.layout.fragment_voice_input_fuc, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
