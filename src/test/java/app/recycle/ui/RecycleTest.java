/*
 * Drives the recycle bin from the mine screen under Robolectric. A click on the recycle icon must
 * start RecycleActivity, whose fragment loads the recycle page from UrlBSHost.URL_HOST. A click on
 * the title bar's text button must then evaluate a hybrid invoke with command 7021 and an empty
 * JSON argument in that page's WebView.
 */
package app.recycle.ui;

import android.content.Intent;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.function.recycle.activity.RecycleActivity;
import com.iflytek.sparkdoc.mine.activity.MineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.createdoc.report.HomeTestSupport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The recycle bin opened from the mine tab, the app's web page in RecycleActivity, and its "清空" command. */
@RunWith(RobolectricTestRunner.class)
public class RecycleTest {

    @Test
    public void theRecycleBinShowsItsPageAndClearSendsCommand7021() throws Exception {
        HomeTestSupport.login("13800000901");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.imv_mine_recycle).performClick();
        // awaitStarted returns the intent MineActivity started; the same intent then builds
        // RecycleActivity, so its extras reach the new screen.
        Intent[] started = {HomeTestSupport.awaitStarted(mine)};
        assertEquals(RecycleActivity.class.getName(), started[0].getComponent().getClassName());
        RecycleActivity activity = Robolectric.buildActivity(RecycleActivity.class, started[0]).setup().get();
        RecycleFragment page = activity.fragment;
        // The WebView does not exist yet when setup returns, so the test waits for the field
        // before reading the loaded URL.
        HomeTestSupport.waitFor(() -> page.pageWebView != null);
        assertEquals(UrlBSHost.URL_HOST + "/pages/recycle-mobile/index.html", shadowOf(page.pageWebView).getLastLoadedUrl());
        TextView clear = activity.findViewById(R.id.btn_more_str);
        assertEquals("清空", clear.getText().toString());
        clear.performClick();
        // The script is evaluated after the click returns, so the test waits until one is
        // recorded.
        HomeTestSupport.waitFor(() -> shadowOf(page.pageWebView).getLastEvaluatedJavascript() != null);
        assertEquals("GW.hybrid.invoke(7021, '{}')", shadowOf(page.pageWebView).getLastEvaluatedJavascript());
    }
}
