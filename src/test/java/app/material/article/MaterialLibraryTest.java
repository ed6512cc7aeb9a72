/*
 * Drives the material library screen under Robolectric against the stub server. It logs a user in,
 * edits the stub store's golden sentence records directly and builds MaterialActivity. It reaches
 * the nested fragments by their tags, taps views, and polls with AiTestSupport.waitFor until the
 * adapters or the server's lists reach the expected state. Server-side checks go through collected
 * and favourites, which read the user's lists over HTTP with the login's access token. Both tests
 * reach the sentences list through openSentences. Store edits are made while holding the store
 * object's lock, and the second test restores its edit in a finally block.
 */
package app.material.article;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.MaterialArticleModelDto;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.material.activity.MaterialActivity;
import com.iflytek.sparkdoc.material.activity.MaterialSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import material.MaterialParagraphListAdapter;
import material.dialog.MaterialFilterDialog;
import stubserver.MaterialRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The material library (MaterialActivity -> MaterialFragment): the article list, collecting
 * an article with its star and showing the collected ones only, the search screen, and the filter
 * by article type; then the golden sentences tab, newest first, where a sentence is collected.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MaterialLibraryTest {

    /**
     * Takes one user through collecting, the collected-only view, search, the type filter and the
     * sentences tab in one activity, so each step starts from the state the previous step left.
     */
    @Test
    public void theLibraryCollectsSearchesAndFilters() throws Exception {
        // The token is kept because collected and favourites need its access token to read the
        // server's lists.
        DtoUserToken token = AiTestSupport.login("13800139201");
        // One golden sentence is a year old: the sentences tab lists it last, the newest first.
        MaterialRoutes.Paragraph old;
        // Holds the store's lock while reading and changing the record, as every store edit in
        // this class does.
        synchronized (AiTestSupport.server().store()) {
            // Takes whichever paragraph the table yields first; its id is later compared with the
            // last row of the sentences list.
            old = AiTestSupport.server().store().<MaterialRoutes.Paragraph>table("materialParagraphs").values().iterator().next();
            // Subtracts 365 days in milliseconds: 365 * 24 * 3600000 = 31,536,000,000, beyond int
            // range, which is why the first factor is a long literal.
            old.createTime -= 365L * 24 * 3600_000L;
        }
        // setup() runs the activity through creation and resume, so its fragments are attached
        // before the lookups below.
        MaterialActivity activity = Robolectric.buildActivity(MaterialActivity.class).setup().get();
        MaterialFragment library = (MaterialFragment) activity.getSupportFragmentManager().findFragmentByTag("material_fragment");
        // The article list is a child of MaterialFragment, so it is found through the library's
        // child fragment manager, not the activity's.
        MaterialArticleListFragment articles = (MaterialArticleListFragment) library.getChildFragmentManager()
                .findFragmentByTag("material_fragment_article");
        // The adapter is checked for null before counting because it may not exist yet; the test
        // expects the full list to hold six articles.
        AiTestSupport.waitFor("the library's articles", () -> articles.adapter != null && articles.adapter.getItemCount() == 6);

        // The star of the first article collects it.
        MaterialArticleModelDto first = articles.adapter.getData().get(0);
        // Data can arrive before the row is laid out, so the view holder at position 0 is awaited
        // before its star is tapped.
        AiTestSupport.waitFor("the rows", () -> articles.recyclerView.findViewHolderForAdapterPosition(0) != null);
        AiTestSupport.tap(articles.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_article_star));
        // Polls the server's collected list rather than the UI, so the wait ends only once the
        // collect request has reached the stub.
        AiTestSupport.waitFor("the article to be collected", () -> collected(token).size() == 1);
        assertEquals(first.id, collected(token).get(0).getAsJsonObject().get("id").getAsString());

        // Collected only, then all again.
        AiTestSupport.tap(activity.findViewById(R.id.iv_material_star));
        // The toolbar star switches to collected-only; after one collection, that one article is
        // all the list holds.
        AiTestSupport.waitFor("the collected article alone", () -> articles.adapter.getItemCount() == 1);
        assertEquals(first.id, articles.adapter.getData().get(0).id);
        AiTestSupport.tap(activity.findViewById(R.id.iv_material_star));
        AiTestSupport.waitFor("all articles again", () -> articles.adapter.getItemCount() == 6);

        // The search screen finds the article on volunteer work.
        AiTestSupport.tap(activity.findViewById(R.id.crvg_search_tool));
        Application app = RuntimeEnvironment.getApplication();
        // In Robolectric, tapping the search tool only records the started intent; it is read from
        // the application shadow and checked to target MaterialSearchActivity.
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(MaterialSearchActivity.class.getName(), search.getComponent().getClassName());
        // The search activity is built from the captured intent, so it receives whatever extras
        // the library put in it.
        MaterialSearchActivity searchActivity = Robolectric.buildActivity(MaterialSearchActivity.class, search).setup().get();
        ((EditText) searchActivity.findViewById(R.id.ed_material_search)).setText("志愿");
        AiTestSupport.tap(searchActivity.findViewById(R.id.iv_material_search));
        MaterialSearchFragment searchPage = (MaterialSearchFragment) searchActivity.getSupportFragmentManager()
                .findFragmentByTag("fragment_material_search_tag");
        // The results sit in an article list nested inside the search fragment, under the same tag
        // the library uses for its own list.
        MaterialArticleListFragment results = (MaterialArticleListFragment) searchPage.getChildFragmentManager()
                .findFragmentByTag("material_fragment_article");
        AiTestSupport.waitFor("the search result", () -> results.adapter != null && results.adapter.getItemCount() == 1);
        assertTrue(results.adapter.getData().get(0).title.contains("志愿"));

        // The filter: the second article type keeps only articles of that type.
        AiTestSupport.tap(activity.findViewById(R.id.iv_material_filter));
        // The filter dialog is a child of MaterialFragment, so it is found through the library's
        // child fragment manager.
        MaterialFilterDialog filter = (MaterialFilterDialog) library.getChildFragmentManager().findFragmentByTag("dialog_material_type_tag");
        // Index 1 is used below, so the wait requires at least two type options to be inflated.
        AiTestSupport.waitFor("the filter", () -> filter.articleTypesLayout != null && filter.articleTypesLayout.getChildCount() > 1);
        View option = filter.articleTypesLayout.getChildAt(1);
        // The option's own label is read, so the test does not depend on which type names the
        // server returns.
        String type = ((TextView) option).getText().toString();
        AiTestSupport.tap(option);
        // Selecting an option does not apply it on its own; the dialog's confirm button does.
        AiTestSupport.tap(filter.getDialog().findViewById(R.id.crvg_material_sure));
        // Passes only when exactly one article remains and its topicTypeName equals the tapped
        // label.
        AiTestSupport.waitFor("the articles of type " + type, () -> articles.adapter.getItemCount() == 1
                && type.equals(articles.adapter.getData().get(0).topicTypeName));

        // The golden sentences: the filter's sentence tab, then a sentence is collected.
        ParagraphListFragment sentences = openSentences(activity, library);
        // The year-old sentence must be in the last row, which shows the list is ordered newest
        // first.
        assertEquals(old.id, sentences.adapter.getData().get(sentences.adapter.getData().size() - 1).id);
        // Taps the star on row 0, the newest sentence, then checks that the server's favourites
        // list holds exactly one entry.
        AiTestSupport.tap(sentences.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_paragraph_star));
        AiTestSupport.waitFor("the sentence to be collected", () -> favourites(token).size() == 1);
    }

    /**
     * Checks that a sentence whose classification list is empty still appears, and appears first,
     * with its type area hidden.
     */
    @Test
    public void aSentenceWithNoClassificationIsListed() throws Exception {
        AiTestSupport.login("13800139202");
        // The newest sentence comes with an empty classification list.
        MaterialRoutes.Paragraph bare;
        // The original classifications and creation time are kept so the finally block can put
        // them back in the shared store.
        List<String> classifications;
        long createTime;
        synchronized (AiTestSupport.server().store()) {
            bare = AiTestSupport.server().store().<MaterialRoutes.Paragraph>table("materialParagraphs").values().iterator().next();
            classifications = bare.syntacticClassifications;
            createTime = bare.createTime;
            // The case under test is an empty list, not a null one.
            bare.syntacticClassifications = new ArrayList<>();
            // An hour ahead of now makes this the newest sentence, so it is row 0 whatever the
            // other records' times are.
            bare.createTime = System.currentTimeMillis() + 3600_000L;
        }
        try {
            MaterialActivity activity = Robolectric.buildActivity(MaterialActivity.class).setup().get();
            MaterialFragment library = (MaterialFragment) activity.getSupportFragmentManager().findFragmentByTag("material_fragment");
            ParagraphListFragment sentences = openSentences(activity, library);
            assertEquals(bare.id, sentences.adapter.getData().get(0).id);
            MaterialParagraphListAdapter.ParagraphViewHolder row = (MaterialParagraphListAdapter.ParagraphViewHolder)
                    sentences.recyclerView.findViewHolderForAdapterPosition(0);
            // INVISIBLE rather than GONE: the row hides the type area but keeps its space in the
            // layout.
            assertEquals(View.INVISIBLE, row.typeLayout.getVisibility());
        } finally {
            // Restores both fields under the store's lock even when an assertion above failed.
            synchronized (AiTestSupport.server().store()) {
                bare.syntacticClassifications = classifications;
                bare.createTime = createTime;
            }
        }
    }

    /** Opens the golden sentences through the filter's sentence tab, once their first row is bound. */
    private static ParagraphListFragment openSentences(MaterialActivity activity, MaterialFragment library) throws Exception {
        AiTestSupport.tap(activity.findViewById(R.id.iv_material_filter));
        MaterialFilterDialog tabs = (MaterialFilterDialog) library.getChildFragmentManager().findFragmentByTag("dialog_material_type_tag");
        // Polls until the dialog's tab field is set, because tapping a null view would throw.
        AiTestSupport.waitFor("the filter", () -> tabs.paragraphTab != null);
        AiTestSupport.tap(tabs.paragraphTab);
        AiTestSupport.tap(tabs.getDialog().findViewById(R.id.crvg_material_sure));
        // The fragment is looked up once, right after confirming; if the lookup returns null, the
        // wait below can only time out.
        ParagraphListFragment sentences = (ParagraphListFragment) library.getChildFragmentManager()
                .findFragmentByTag("fragment_material_paragraph_tag");
        // Returns only after row 0 is bound, so callers can read the adapter and tap that row at
        // once.
        AiTestSupport.waitFor("the sentences", () -> sentences != null && sentences.adapter != null
                && sentences.adapter.getItemCount() > 0
                && sentences.recyclerView.findViewHolderForAdapterPosition(0) != null);
        return sentences;
    }

    /**
     * Reads the user's collected articles from the stub server; a checked failure is rethrown as
     * AssertionError, so the helper can be called from waitFor lambdas and still fails the test.
     */
    private static JsonArray collected(DtoUserToken token) {
        try {
            return AiTestSupport.get("/api/spark/materialArticle/collectList", token.accessToken).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Same as collected, but reads the user's favourite golden sentences.
     */
    private static JsonArray favourites(DtoUserToken token) {
        try {
            return AiTestSupport.get("/api/spark/materialParagraphFavorites/list", token.accessToken).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
