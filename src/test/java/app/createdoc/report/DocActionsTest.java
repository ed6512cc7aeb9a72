/*
 * Exercises the per-row actions of the home document list. Each test logs in, creates a note
 * directly in the stub server, opens HomeHostActivity and waits for the note's row to appear. The
 * helpers row, item and moreMenu are package-level and are also used by ExportTest. row scrolls
 * the RecyclerView so the holder is bound, item reads the adapter's data, and moreMenu opens the
 * row's menu dialog and clicks an entry found by its tag. The tests then check the dialog shown,
 * the list item and the server record after rename, delete, star, recreation with the menu open,
 * and the VIP delete hint.
 */
package app.createdoc.report;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.dialog.CustomTipDialog;
import app.dialog.RenameDialog;
import app.home.adapter.BaseFsListAdapter;
import app.util.PrefsStore;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rename, delete to the recycle bin and star from the document list's rows. */
@RunWith(RobolectricTestRunner.class)
public class DocActionsTest {

    /**
     * fid is an out-parameter: the one-element array lets the caller keep the created id while the
     * method returns the list fragment.
     */
    private static CreateFsListFragment openHomeWith(String docName, DtoUserToken token, String[] fid) throws Exception {
        fid[0] = DocRoutes.createNote(StubServer.running(), token.uid, null, docName, new JsonArray()).fid;
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        CreateFsListFragment list = activity.home.listFragment;
        // The list loads asynchronously; waiting for the row, not just the data, makes sure its
        // holder is bound before any click.
        HomeTestSupport.waitFor(() -> row(list, fid[0]) != null);
        return list;
    }

    /** The row of a document on screen (the list's position 0 is the refresh header). */
    static BaseFsListAdapter.FsItemHolder row(CreateFsListFragment list, String fid) {
        for (int i = 0; i < list.adapter.getData().size(); i++) {
            if (fid.equals(list.adapter.getData().get(i).getFid())) {
                // Scrolling comes first because findViewHolderForAdapterPosition returns null for
                // positions not laid out; data index i sits at adapter position i+1, so the first
                // document is at 1.
                list.listView.scrollToPosition(i + 1);
                RecyclerView.ViewHolder holder = list.listView.findViewHolderForAdapterPosition(i + 1);
                // Returns null when the holder is not an FsItemHolder, so callers polling with
                // waitFor keep waiting instead of failing.
                return holder instanceof BaseFsListAdapter.FsItemHolder ? (BaseFsListAdapter.FsItemHolder) holder : null;
            }
        }
        return null;
    }

    /**
     * Returns null once the fid is no longer in the adapter data, which is what the delete test
     * waits for.
     */
    static FsItemTb item(CreateFsListFragment list, String fid) {
        for (FsItemTb item : list.adapter.getData()) {
            if (fid.equals(item.getFid())) {
                return item;
            }
        }
        return null;
    }

    /** Opens the row's "more" menu and taps the entry with that title. */
    static void moreMenu(CreateFsListFragment list, String fid, String title) throws Exception {
        // row() may return null here, so callers run this only after waiting for the row.
        row(list, fid).moreContainer.performClick();
        // The menu is a DialogFragment added to the list's child fragment manager; waiting for its
        // tag covers a transaction that commits later.
        HomeTestSupport.waitFor(() -> list.getChildFragmentManager().findFragmentByTag("main_more_type") != null);
        DialogFragment menu = (DialogFragment) list.getChildFragmentManager().findFragmentByTag("main_more_type");
        // Entries are found by a view tag equal to their localized title, so the title passed in
        // must match the string resource exactly.
        View entry = menu.getDialog().getWindow().getDecorView().findViewWithTag(title);
        entry.performClick();
    }

    @Test
    public void renamingFromTheMoreMenuRenamesOnTheServerAndInTheList() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000401");
        String[] fid = new String[1];
        CreateFsListFragment list = openHomeWith("旧名字", token, fid);
        moreMenu(list, fid[0], list.getString(com.iflytek.sparkdoc.R.string.rename));
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RenameDialog);
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        assertEquals("旧名字", rename.inputView.getText().toString());
        rename.inputView.setText("新名字");
        rename.sureView.performClick();
        // The list item changes only after the rename answer, so this wait also means the server
        // call finished before the server record is checked.
        HomeTestSupport.waitFor(() -> "新名字".equals(item(list, fid[0]).getName()));
        assertEquals("新名字", DocRoutes.doc(StubServer.running(), fid[0]).name);
    }

    @Test
    public void deletingAsksFirstWithTheRecycleBinsTermThenRemovesTheDocument() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000402");
        String[] fid = new String[1];
        CreateFsListFragment list = openHomeWith("要删的", token, fid);
        moreMenu(list, fid[0], list.getString(com.iflytek.sparkdoc.R.string.delete));
        HomeTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomTipDialog);
        CustomTipDialog tip = (CustomTipDialog) ShadowDialog.getLatestDialog();
        assertEquals("文章将移至回收站，15天后自动彻底删除", tip.contentView.getText().toString());
        tip.sureButton.performClick();
        HomeTestSupport.waitFor(() -> item(list, fid[0]) == null);
        // The row is gone first, then the server's stored status for the document must read 2.
        assertEquals(2, DocRoutes.doc(StubServer.running(), fid[0]).status);
    }

    @Test
    public void aRowsMoreMenuOpenWhileTheScreenIsRecreatedDoesNotCrashIt() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000405");
        String fid = DocRoutes.createNote(StubServer.running(), token.uid, null, "转屏的", new JsonArray()).fid;
        ActivityController<HomeHostActivity> screen = Robolectric.buildActivity(HomeHostActivity.class).setup();
        CreateFsListFragment list = screen.get().home.listFragment;
        HomeTestSupport.waitFor(() -> row(list, fid) != null);
        row(list, fid).moreContainer.performClick();
        HomeTestSupport.waitFor(() -> list.getChildFragmentManager().findFragmentByTag("main_more_type") != null);
        // A rotation: the fragment manager makes the menu again through its no-argument constructor.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void aVipKeepsDeletedDocumentsLonger() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000403");
        // The VIP flag is read from preferences, so setting it before the screen opens changes the
        // hint without a server call.
        PrefsStore.getDefault().putBoolean("key_sp_user_vip_or_svip", true);
        String[] fid = new String[1];
        CreateFsListFragment list = openHomeWith("会员的", token, fid);
        assertEquals("文章将移至回收站，180天后自动彻底删除", list.getDeleteHint());
    }

    @Test
    public void theStarCollectsAndUncollects() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000404");
        String[] fid = new String[1];
        CreateFsListFragment list = openHomeWith("收藏的", token, fid);
        assertFalse(item(list, fid[0]).isCollection());
        row(list, fid[0]).starContainer.performClick();
        HomeTestSupport.waitFor(() -> item(list, fid[0]).isCollection());
        // The server records a collection under the key uid:fid.
        assertTrue(StubServer.running().store().<Long>table("collections").containsKey(token.uid + ":" + fid[0]));
        assertEquals("收藏成功", HomeTestSupport.lastToast());
        // A second tap on the same star must undo the collection; only the server side is waited
        // for here.
        row(list, fid[0]).starContainer.performClick();
        HomeTestSupport.waitFor(() -> !StubServer.running().store().<Long>table("collections").containsKey(token.uid + ":" + fid[0]));
    }
}
