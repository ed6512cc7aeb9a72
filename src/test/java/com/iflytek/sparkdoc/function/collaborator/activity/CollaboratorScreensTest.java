/*
 * Robolectric tests of the collaborator screens against the stub server. Each test logs in,
 * creates a document through DocRoutes and starts CollaborationActivity with its fid, then polls
 * with HomeTestSupport.waitFor until the peer tab's presenter holds one collaborator before
 * reading rows, tabs and dialogs. The page helper finds the resumed tab fragment by the kind of
 * presenter it holds. The tests cover the peer and upper tabs, the permission dialog, recreation
 * from saved state, and the count of current editors on TeammateCollaborateActivity.
 */
package com.iflytek.sparkdoc.function.collaborator.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.model.collaborator.Collaborator;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.views.AvatarGroupView;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import app.collaborator.PeerCollaboratorPresenter;
import app.collaborator.UpperCollaboratorFragment;
import app.createdoc.report.HomeTestSupport;
import collaborator.ui.CollaboratorListFragment;
import collaborator.ui.CollaboratorsFragment;
import stubserver.AccountRoutes;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The collaborator screen's peer and upper tabs, and who is editing the page now. */
@RunWith(RobolectricTestRunner.class)
public class CollaboratorScreensTest {

    /**
     * Returns the first resumed CollaboratorsFragment under activity.collaboratorFragment whose
     * presenter matches the tab: index 0 wants a PeerCollaboratorPresenter, and any other index
     * wants a presenter that is not one. It returns null while no such fragment is resumed, which
     * is why callers check for null inside waitFor.
     */
    private static CollaboratorsFragment page(CollaborationActivity activity, int index) {
        for (Fragment f : activity.collaboratorFragment.getChildFragmentManager().getFragments()) {
            // For example, index 1 with an upper presenter gives (false) == (false), so it
            // matches; index 1 with a peer presenter does not.
            if (f instanceof CollaboratorsFragment && f.isResumed()
                    && (index == 0) == (((CollaboratorsFragment) f).presenter instanceof PeerCollaboratorPresenter)) {
                return (CollaboratorsFragment) f;
            }
        }
        return null;
    }

    @Test
    public void thePeerTabListsTheOwnerAndTheUpperTabItsInheritedCollaborators() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800001001");
        // The document sits in a folder of the user's, so it inherits that folder's collaborators.
        String folder = com.iflytek.sparkdoc.AiTestSupport.post("/api/fs/fs/folder/create?name=%E9%A1%B9%E7%9B%AE",
                new com.google.gson.JsonObject(), token.accessToken).getAsJsonObject("data").get("fid").getAsString();
        // The note is created inside that folder with an empty content array; its fid opens the
        // screen.
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, folder, "协作文档", new JsonArray()).fid;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollaborationActivity.class).putExtra("fid", fid);
        // setup() drives the activity through create, start and resume, so its fragments exist
        // before polling starts.
        CollaborationActivity activity = Robolectric.buildActivity(CollaborationActivity.class, start).setup().get();
        // The single expected collaborator is the owner, the logged-in user.
        HomeTestSupport.waitFor(() -> page(activity, 0) != null
                && ((PeerCollaboratorPresenter) page(activity, 0).presenter).collaborators.size() == 1);
        PeerCollaboratorPresenter peer = (PeerCollaboratorPresenter) page(activity, 0).presenter;
        RecyclerView.ViewHolder row = peer.list.findViewHolderForAdapterPosition(0);
        // The expected name is read from the stub server's store for this user.
        String nickname = AccountRoutes.user(StubServer.running().store(), token.uid).nickname;
        assertEquals(nickname, ((TextView) row.itemView.findViewById(R.id.tv_name)).getText().toString());
        // The owner's row shows the owner status text, and the mine marker is visible.
        assertEquals("所有者", ((TextView) row.itemView.findViewById(R.id.tv_control_status)).getText().toString());
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.iv_mine).getVisibility());
        // The owner may invite.
        assertTrue(peer.inviteButton.isEnabled());

        // The screen has two tabs: index 0 for peers and index 1 for collaborators inherited from
        // above.
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // Selecting the second tab resumes its page; the folder's one collaborator is this same
        // user, so the same nickname is expected there.
        tabs.getTabAt(1).select();
        HomeTestSupport.waitFor(() -> page(activity, 1) != null
                && ((UpperCollaboratorFragment) page(activity, 1).presenter).collaborators.size() == 1);
        View upper = page(activity, 1).getView();
        assertEquals(View.GONE, upper.findViewById(R.id.empty_view).getVisibility());
        RecyclerView upperList = upper.findViewById(R.id.rv_collaborator);
        // The row appears only after the list has laid out, so it is polled for rather than read
        // at once.
        HomeTestSupport.waitFor(() -> upperList.findViewHolderForAdapterPosition(0) != null);
        View upperRow = upperList.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(nickname, ((TextView) upperRow.findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void aCollaboratorsPermissionDialogOffersThatCollaboratorsOptions() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800001004");
        // No folder this time, so the peer list starts with only the owner.
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "协作文档", new JsonArray()).fid;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollaborationActivity.class).putExtra("fid", fid);
        CollaborationActivity activity = Robolectric.buildActivity(CollaborationActivity.class, start).setup().get();
        HomeTestSupport.waitFor(() -> page(activity, 0) != null
                && ((PeerCollaboratorPresenter) page(activity, 0).presenter).collaborators.size() == 1);
        PeerCollaboratorPresenter peer = (PeerCollaboratorPresenter) page(activity, 0).presenter;
        // A second collaborator with two control options is added after the owner, at position 1.
        Collaborator editor = new Collaborator();
        editor.uid = 7001L;
        editor.role = "editor";
        editor.describe = "可编辑";
        editor.control = new ArrayList<>();
        for (String describe : new String[]{"可查看", "移除协作者"}) {
            Collaborator.Control option = new Collaborator.Control();
            option.describe = describe;
            editor.control.add(option);
        }
        peer.collaborators.add(editor);
        // Clicking position 1 with no view opens the permission dialog for that added
        // collaborator.
        peer.onItemClick(null, 1);
        // A collection before the sheet is built leaves its rows still bound.
        System.gc();
        HomeTestSupport.waitFor(() -> page(activity, 0).getChildFragmentManager().findFragmentByTag("permission_dialog") != null);
        // The dialog is found by the "permission_dialog" tag in the peer page's child fragment
        // manager.
        DialogFragment dialog = (DialogFragment) page(activity, 0).getChildFragmentManager().findFragmentByTag("permission_dialog");
        // The bottom sheet's first child holds the option rows; the two option texts are read from
        // its children 0 and 2, in the order of editor.control.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.getDialog().findViewById(R.id.design_bottom_sheet)).getChildAt(0);
        assertEquals("可查看", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("移除协作者", ((TextView) rows.getChildAt(2)).getText().toString());
    }

    @Test
    public void aScreenRecreatedWithSavedStateShowsOneCollaboratorList() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800001003");
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "协作文档", new JsonArray()).fid;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CollaborationActivity.class).putExtra("fid", fid);
        ActivityController<CollaborationActivity> screen = Robolectric.buildActivity(CollaborationActivity.class, start).setup();
        // recreate() destroys the activity and builds a new one from its saved state, so fragments
        // restored by the manager meet any the new activity creates.
        CollaborationActivity activity = screen.recreate().get();
        HomeTestSupport.waitFor(() -> page(activity, 0) != null);
        // Copied so that filtering leaves the manager's own list untouched.
        List<Fragment> lists = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
        lists.removeIf(f -> !(f instanceof CollaboratorListFragment));
        // Exactly one CollaboratorListFragment may remain, and it must be the one the activity's
        // field points to.
        assertEquals(List.of(activity.collaboratorFragment), lists);
    }

    @Test
    public void whoIsEditingNowCountsTheUserAndTheOtherEditors() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800001002");
        // Started with no extras; before any update the count shows one editor, the user.
        TeammateCollaborateActivity activity = Robolectric.buildActivity(TeammateCollaborateActivity.class).setup().get();
        assertEquals("1人正在编辑此文档", activity.editNumView.getText().toString());
        List<Editor> editors = new ArrayList<>();
        // Three editors, one of them the logged-in user, so the expected count of 3 counts the
        // user once.
        for (String uid : new String[]{"7001", "7002", String.valueOf(token.uid)}) {
            Editor e = new Editor();
            e.uid = uid;
            e.name = "编辑者" + uid;
            e.headPhotoUrl = "";
            editors.add(e);
        }
        // The editor's avatar bar reports who is editing.
        new AvatarGroupView(activity).updateEditorList(editors);
        HomeTestSupport.waitFor(() -> true);
        assertEquals("3人正在编辑此文档", activity.editNumView.getText().toString());
        // The teammate list holds one row per editor.
        assertEquals(3, activity.teammateList.getAdapter().getItemCount());
        // The close button finishes the activity.
        activity.closeView.performClick();
        assertTrue(activity.isFinishing());
    }
}
