/*
 * Seeds three meetings for a fresh login, types a keyword into the search screen and taps the
 * search icon. It then waits until exactly two result rows are laid out. Two of the seeded records
 * hold the keyword in their transcript and one holds it nowhere, so the name-or-transcript match
 * must leave that one out.
 */
package app.meet.search;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.function.meet_note.activity.MeetSearchActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.meet.MeetTestSupport;

import static org.junit.Assert.assertEquals;

/**
 * Searching the meetings: a keyword finds the records whose name or transcript holds it.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetSearchFragmentTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    @Test
    public void aKeywordFindsTheRecordsByNameOrTranscript() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138320");
        MeetTestSupport.meeting(token.uid, "周一例会", 3, "今天讨论预算。");
        MeetTestSupport.meeting(token.uid, "项目复盘", 3, "复盘上线问题。");
        MeetTestSupport.meeting(token.uid, "客户拜访", 3, "客户关心预算和排期。");

        MeetSearchActivity activity = MeetTestSupport.open(MeetSearchActivity.class, null);
        EditText input = activity.findViewById(R.id.ed_search);
        input.setText("预算");
        AiTestSupport.tap(activity.findViewById(R.id.iv_search));
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the results", () -> MeetListFragmentTest.names(list).size() == 2);

        // The record seeded last is listed first.
        assertEquals(List.of("客户拜访", "周一例会"), MeetListFragmentTest.names(list));
    }
}
