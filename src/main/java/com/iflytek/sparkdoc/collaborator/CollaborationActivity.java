/*
 * Hosts the collaborator list for one document. It reads the document fid from the launching
 * intent, sets the activity_collaboration layout and, on first creation, adds a
 * CollaboratorListFragment into base_root; collaborator handlers read the fid through
 * getDocumentFid.
 */
package com.iflytek.sparkdoc.collaborator;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

public class CollaborationActivity extends BaseImplActivity {
    private CollaboratorListFragment collaboratorListFragment;
    public String mFid;

    public CollaborationActivity() {
        // The fragment is created along with the activity and added to base_root in onCreate
        // when there is no saved state, under the tag "CollaboratorListFragment".
        this.collaboratorListFragment = new CollaboratorListFragment();
    }

    public String getDocumentFid() {

        return this.mFid;
    }

    @Override
    public void onCreate(Bundle bundle) {
        FragmentTransaction fragmentTransactionBeginTransaction;
        disableBaseLayout();
        super.onCreate(bundle);
        // Null when the intent carries no "fid" extra; CollaboratorHandler copies this value in
        // its constructor.
        this.mFid = getIntent().getStringExtra("fid");
        setContentView(R.layout.activity_collaboration);
        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // again would stack a second copy.
        if (bundle == null) {
            fragmentTransactionBeginTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransactionBeginTransaction.add(R.id.base_root, collaboratorListFragment, "CollaboratorListFragment");
            fragmentTransactionBeginTransaction.commit();
        }
    }
}
