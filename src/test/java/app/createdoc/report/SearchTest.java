/*
 * Two tests of the search screen, each signing in its own user on the stub server first. The first
 * clicks the home toolbar button and waits for the next started activity. The second creates three
 * notes on the server, types a keyword into the fragment's input and fires the keyboard's search
 * action. It then waits on the main looper until the adapter holds the matches, and repeats with a
 * keyword that matches nothing to check that the empty view replaces the list.
 */
package app.createdoc.report;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoSearchItem;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.home.activity.HomeSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubserver.DocRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The search screen opened from the home toolbar, its results and its empty state. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Test
    public void theHomeToolbarOpensTheSearch() throws Exception {
        // Signing in also points the app at the stub server and waits for the user settings call
        // to finish, so the screens below start with a signed-in user.
        HomeTestSupport.login("13800000701");
        HomeHostActivity activity = Robolectric.buildActivity(HomeHostActivity.class).setup().get();
        activity.findViewById(R.id.btn_more1).performClick();
        // awaitStarted runs the main looper for up to 15 seconds until an activity start is
        // recorded, so a click handled after queued work still counts.
        Intent[] started = {HomeTestSupport.awaitStarted(activity)};
        assertEquals(HomeSearchActivity.class.getName(), started[0].getComponent().getClassName());
    }

    @Test
    public void aKeywordListsTheMatchingDocumentsAndNoMatchShowsTheEmptyView() throws Exception {
        DtoUserToken token = HomeTestSupport.login("13800000702");
        // Two of the three names contain the searched keyword and one does not, so a correct
        // search returns exactly two items.
        for (String name : new String[]{"周报一", "周报二", "月报"}) {
            DocRoutes.createNote(StubServer.running(), token.uid, null, name, new JsonArray());
        }
        HomeSearchActivity activity = Robolectric.buildActivity(HomeSearchActivity.class).setup().get();
        SearchFragment search = (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("home_search_list_fragment");
        search.searchInput.setText("周报");
        // Setting the text alone does not search; the search action on the input starts the query,
        // as the keyboard's search key would.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for exactly two results: a third match would keep this false and end in a timeout.
        HomeTestSupport.waitFor(() -> search.resultAdapter.getData().size() == 2);
        List<String> names = new ArrayList<>();
        for (DtoSearchItem item : search.resultAdapter.getData()) {
            names.add(item.name);
        }
        // containsAll ignores the order of the results, and the printed list becomes the failure
        // message.
        assertTrue(names.toString(), names.containsAll(List.of("周报一", "周报二")));
        assertEquals(View.GONE, search.emptyView.getVisibility());

        // This keyword matches none of the seeded names, so the empty view must show and the list
        // must hide.
        search.searchInput.setText("季报");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        HomeTestSupport.waitFor(() -> search.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, search.resultList.getVisibility());
    }
}
