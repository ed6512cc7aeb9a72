/*
 * Checks the meeting list screen against records seeded on the stub server: order and labels,
 * paging, status polling, and the error view when the host is unreachable. Each test logs in as
 * its own account, seeds meetings through MeetTestSupport and opens MeetActivity. It then polls
 * with AiTestSupport.waitFor until the adapter or the rows reach the expected state, since loading
 * happens asynchronously. The static names helper is shared with the rename, export and search
 * tests.
 */
package app.meet.search;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.database.tables.room.MeetRecordDocTb;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetActivity;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.meet.MeetTestSupport;
import app.room.MeetConfig;

import static org.junit.Assert.assertEquals;

/**
 * The meeting list: the records of the account, newest first, and the write time left.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetListFragmentTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * Static so it keeps counting across test instances: the first login uses the number ending in
     * 0, the next one 1, and so on.
     */
    private static int account = 0;
    private DtoUserToken token;

    @Before
    public void setUp() throws Exception {
        // An account of its own for each test: the server lives as long as the test JVM.
        token = AiTestSupport.login("1380013831" + (account++));
    }

    /**
     * Reads the names from the rows currently laid out, in screen order, skipping any child
     * without a name view; rows not laid out are missing, and an empty list gives an empty result.
     */
    public static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_meet_record_item_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    @Test
    public void listShowsTheAccountsRecordsAndTheWriteTimeLeft() throws Exception {
        // The third argument is the starting status; both records start at 3, the value the status
        // test below waits for as done.
        MeetTestSupport.meeting(token.uid, "周一例会", 3, "今天讨论预算。", "下周提交方案。");
        MeetTestSupport.meeting(token.uid, "项目复盘", 3, "复盘上线问题。");

        MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the records", () -> names(list).size() == 2);

        // The record seeded second is listed first.
        assertEquals(List.of("项目复盘", "周一例会"), names(list));
        TextView writeTime = activity.findViewById(R.id.tv_meet_write_time_value);
        // A fresh account shows two hours of write time left.
        assertEquals("02:00:00", writeTime.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.ev_empty).getVisibility());
        // The rows on screen are the Room mirror of the server's page.
        List<MeetRecordDocTb> mirror = MeetConfig.getRecordDocDao().observeByUid(token.uid).blockingFirst();
        assertEquals(2, mirror.size());
    }

    /** A page holds 50 records; scrolling to its end asks for the next one. */
    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        // 53 records fill one 50-record page and leave 3 for the second.
        for (int i = 0; i < 53; i++) {
            MeetTestSupport.meeting(token.uid, "会议" + i, 3, "第" + i + "次会议。");
        }
        MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        MeetListFragment fragment = (MeetListFragment) activity.fragment;
        AiTestSupport.waitFor("the first page", () -> fragment.adapter.getData().size() == 50);

        // Scrolling near the end of the first page, then 100 pixels further, reaches the adapter's
        // end, which must trigger the next page request; the settle in between lets the first
        // scroll lay out.
        list.scrollToPosition(47);
        AiTestSupport.settle(200);
        list.scrollBy(0, 100);
        AiTestSupport.waitFor("the second page", () -> fragment.adapter.getData().size() == 53);
    }

    /** A record whose summary is being made is polled until it is done, then shown as done. */
    @Test
    public void aRecordBeingSummarisedIsPolledUntilDone() throws Exception {
        // Seeded at status 2, which the row shows as the summary-in-progress label; the fragment
        // must keep polling until the server reports 3.
        String fid = MeetTestSupport.meeting(token.uid, "周会", 2, "本周完成接口联调。", "下周安排测试。");
        MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
        MeetListFragment fragment = (MeetListFragment) activity.fragment;
        AiTestSupport.waitFor("the record", () -> fragment.adapter.getData().size() == 1);
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        TextView status = list.getChildAt(0).findViewById(R.id.tv_meet_record_item_status_text);
        assertEquals("纪要生成中", status.getText().toString());

        AiTestSupport.waitFor("the summary", () -> fragment.adapter.getData().get(0).status == 3);
        assertEquals(3, MeetTestSupport.record(fid).status);
        // The adapter data changes before the row rebinds, so a short settle comes before the
        // row's view is checked.
        AiTestSupport.settle(300);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.ll_meet_record_item_status).getVisibility());
    }

    /** Without the server the list shows the network error. */
    @Test
    public void withoutTheServerTheListShowsTheNetworkError() throws Exception {
        MeetTestSupport.meeting(token.uid, "周一例会", 3, "今天讨论预算。");
        String host = UrlBSHost.URL_HOST;
        // No response is expected from this local address, so the list's request fails.
        UrlBSHost.URL_HOST = "http://127.0.0.1:9";
        try {
            MeetActivity activity = MeetTestSupport.open(MeetActivity.class, null);
            View netError = activity.findViewById(R.id.ev_net_error);
            AiTestSupport.waitFor("the network error", () -> netError.getVisibility() == View.VISIBLE);
        } finally {
            UrlBSHost.URL_HOST = host;
        }
    }
}
