/*
 * Reads a file id from the launching intent's "fid" extra and exposes it through getFileId. It
 * then shows a CollaboratorListFragment in the base_root container under the tag
 * "CollaboratorListFragment".
 */
package com.iflytek.sparkdoc.function.collaborator;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import ui.CollaboratorListFragment;

public class CollaborationActivity extends BaseImplActivity {

    public CollaboratorListFragment collaboratorListFragment = new CollaboratorListFragment();

    public String getFileId() {
        return fileId;
    }

    public String fileId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        applyWindowStyle();
        super.onCreate(savedInstanceState);
        // fileId is filled before the fragment is placed, so it is set by the time the fragment is
        // added; it is null if the extra is absent.
        fileId = getIntent().getStringExtra("fid");
        setContentView(R.layout.activity_collaboration);
        FragmentTransaction fragmentManager = v().m();
        fragmentManager.b(R.id.base_root, collaboratorListFragment, "CollaboratorListFragment");
        fragmentManager.i();
    }
}
