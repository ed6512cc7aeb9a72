/*
 * A Robolectric test that seeds two write-time usage records on the stub server and opens
 * MeetTimeUseInfoActivity. It reads each row's name and time text, checking the format and the
 * order. It then taps the buy control, opens the MeetH5Activity that was started, and waits for
 * its commodity fragment to load the time page in its WebView.
 */
package com.iflytek.sparkdoc.function.meet_note.activity;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.meet.MeetTestSupport;
import app.meet.search.MeetCommodityFragment;
import stubserver.MeetRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The write time used, record by record, and the page that sells more write time.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MeetTimeUseTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    @Test
    public void theUsageIsListedAndTheBuyPageOpens() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138390");
        StubServer server = MeetTestSupport.server();
        // 65000 ms is 1 min 5 s, shown as -00:01:05; 1800000 ms is 30 min, shown as -00:30:00.
        // Each record also carries a type ("realtime" or "audioTrans").
        MeetRoutes.useWriteTime(server, token.uid, "周一例会", 65_000L, "realtime");
        MeetRoutes.useWriteTime(server, token.uid, "客户访谈.mp3", 1_800_000L, "audioTrans");

        MeetTimeUseInfoActivity activity = MeetTestSupport.open(MeetTimeUseInfoActivity.class, null);
        RecyclerView list = activity.findViewById(R.id.rv_list_view);
        // The RecyclerView creates its rows after the usage request returns, so the test waits
        // until at least two are present.
        AiTestSupport.waitFor("the usage", () -> list.getChildCount() >= 2);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_meet_time_use_item_name)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.tv_meet_time_use_item_time_write)).getText());
        }
        // The record added second is expected first, and each time is shown as a minus sign
        // followed by hours, minutes and seconds.
        assertEquals(List.of("客户访谈.mp3 -00:30:00", "周一例会 -00:01:05"), rows);

        AiTestSupport.tap(activity.findViewById(R.id.tv_meet_use_info_buy));
        Application app = RuntimeEnvironment.getApplication();
        // Takes the intent the buy control started and opens the H5 screen with it, so the screen
        // gets the same extras.
        Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(MeetH5Activity.class.getName(), buy.getComponent().getClassName());
        MeetH5Activity h5 = MeetTestSupport.open(MeetH5Activity.class, buy);
        MeetCommodityFragment page = (MeetCommodityFragment) h5.fragment;
        // The fragment creates its WebView after it starts, so the field is null until then.
        AiTestSupport.waitFor("the page", () -> page.pageWebView != null);
        WebView web = page.pageWebView;
        // The buy page is the server host's vip-mobile page with commodity=time.
        assertEquals(UrlBSHost.URL_HOST + "/pages/vip-mobile/index.html?commodity=time", shadowOf(web).getLastLoadedUrl());
    }
}
