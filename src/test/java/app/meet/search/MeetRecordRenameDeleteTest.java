/*
 * Renames and then deletes one seeded meeting record through the list's more menu. After each step
 * it checks both the stub server's document and the Room table that mirrors the list. chooseMore
 * is package-visible and reused by the export test, and mirror reads the Room query once. Every
 * check polls, because the server call and the Room update complete asynchronously after the tap.
 */
package app.meet.search;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import app.dialog.TextItemMoreDialog;
import app.meet.MeetTestSupport;
import app.room.MeetConfig;
import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/**
 * A record renamed and then deleted from its "more" menu; the server and the Room mirror
 * follow each step.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetRecordRenameDeleteTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /** Opens the row's more menu and taps the entry with this label. */
    static void chooseMore(MeetListFragment fragment, RecyclerView list, String label) throws Exception {
        AiTestSupport.tap(list.getChildAt(0).findViewById(R.id.iv_meet_record_item_more));
        TextItemMoreDialog more = (TextItemMoreDialog) fragment.getChildFragmentManager().findFragmentByTag("meet_more_type_tag");
        ViewGroup items = more.getDialog().findViewById(R.id.item_container);
        for (int i = 0; i < items.getChildCount(); i++) {
            if (label.equals(items.getChildAt(i).getTag())) {
                items.getChildAt(i).performClick();
            }
        }
        AiTestSupport.settle(300);
    }

    @Test
    public void renameAndDeleteReachTheServerAndTheRoomMirror() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138330");
        String fid = MeetTestSupport.meeting(token.uid, "周一例会", 3, "今天讨论预算。");
        MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
        MeetListFragment fragment = (MeetListFragment) activity.fragment;
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the record", () -> MeetListFragmentTest.names(list).size() == 1);

        chooseMore(fragment, list, "重命名");
        // The rename input lives in the most recently shown dialog, not in a fragment found by
        // tag.
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.et_rename_input)).setText("预算评审会");
        AiTestSupport.tap(rename.findViewById(R.id.tv_rename_sure));
        StubServer server = MeetTestSupport.server();
        // The server document and the Room row must each show the new name; each one is polled
        // separately.
        AiTestSupport.waitFor("the new name", () -> "预算评审会".equals(DocRoutes.doc(server, fid).name));
        AiTestSupport.waitFor("the renamed mirror", () -> "预算评审会".equals(mirror(token.uid).get(0).name));

        chooseMore(fragment, list, "删除");
        Dialog confirm = ShadowDialog.getLatestDialog();
        AiTestSupport.tap(confirm.findViewById(R.id.tv_cust_tip_sure));
        AiTestSupport.waitFor("the removed mirror", () -> mirror(token.uid).isEmpty());
        // The server still returns the document after the delete, but its status must no longer be
        // 1.
        assertNotEquals(1, DocRoutes.doc(server, fid).status);
        AiTestSupport.waitFor("the empty list", () -> activity.findViewById(R.id.ev_empty).getVisibility() == View.VISIBLE);
        // With no records left, the empty view replaces the list.
        assertEquals(View.GONE, list.getVisibility());
    }

    /**
     * blockingFirst waits for the first list the Room query emits, which gives the table's current
     * rows for that uid.
     */
    static List<MeetRecordDocTb> mirror(long uid) {
        return MeetConfig.getRecordDocDao().observeByUid(uid).blockingFirst();
    }
}
