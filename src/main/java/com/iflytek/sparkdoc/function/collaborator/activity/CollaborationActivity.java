/*
 * Shows the collaborator list for one file. onCreate stores the "fid" extra in fileId and inflates
 * the layout. It then either reuses a CollaboratorListFragment that the fragment manager already
 * holds under its tag, or adds the field's fresh instance into the root container.
 */
package com.iflytek.sparkdoc.function.collaborator.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import collaborator.ui.CollaboratorListFragment;

/**
 * 协作者页面。
 */
public class CollaborationActivity extends BaseImplActivity {

    public String fileId;
    public CollaboratorListFragment collaboratorFragment = new CollaboratorListFragment();

    public String getFileId() {
        return fileId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        fileId = intent.getStringExtra("fid");
        setContentView(R.layout.activity_collaboration);
        // 将协作者列表片段放入根布局
        CollaboratorListFragment restored = (CollaboratorListFragment) getSupportFragmentManager()
                .findFragmentByTag("CollaboratorListFragment");
        // After recreation the fragment manager has already restored the tagged fragment, so the
        // field is pointed at it and no second copy is added on top.
        if (restored != null) {
            collaboratorFragment = restored;
            return;
        }
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.add(R.id.base_root, collaboratorFragment, "CollaboratorListFragment");
        fragmentTransaction.commit();
    }
}
