/*
 * Exercises the personal materials screen against the stub server. One test imports a text file
 * through the upload flow, then renames, searches for and deletes it from the card's menu. Each
 * step is checked both in the fragment's adapter and views and in the server's personal list. The
 * file picker is answered with a result intent that points at a file written to the app cache.
 * addMaterial then writes two records straight into the store, under its lock, with chosen
 * creation dates, and a fresh activity checks their order and the date each card shows.
 */
package app.material.article;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonArray;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.material.activity.MaterialPersonActivity;
import com.iflytek.sparkdoc.material.activity.MaterialPersonSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;

import app.dialog.CustomTipDialog;
import app.dialog.RenameDialog;
import stubserver.FileRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Personal materials (MaterialPersonActivity -> MaterialPersonFragment): a document is
 * uploaded and imported (the upload sheet follows it), shows in the list, is renamed and found by
 * the personal search (MaterialPersonSearchActivity), then deleted; older materials show their
 * dates, the newest first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MaterialPersonTest {

    /**
     * The steps run in order on one user: each later step relies on the material the upload
     * created.
     */
    @Test
    public void uploadListRenameSearchAndDelete() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139221");
        MaterialPersonActivity activity = Robolectric.buildActivity(MaterialPersonActivity.class).setup().get();
        MaterialPersonFragment mine = (MaterialPersonFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_material_person_tag");
        // Gives the fragment's first load time to finish before the upload button is tapped.
        AiTestSupport.settle(300);

        // Upload: the format tip, the file picker, then the import.
        AiTestSupport.tap(activity.findViewById(R.id.tv_material_person_upload));
        // The format tip comes first; confirming it launches the file picker.
        AiTestSupport.tap(ShadowDialog.getLatestDialog().findViewById(R.id.tv_cust_tip_sure));
        // The picker is started for a result, so Robolectric records it; its action is checked
        // before the result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The file name without its .txt suffix becomes the material's title, as the assertion
        // below expects.
        File doc = new File(RuntimeEnvironment.getApplication().getCacheDir(), "季度工作复盘.txt");
        Files.write(doc.toPath(), "本季度完成了三个项目。\n下季度将继续推进数字化转型。".getBytes(StandardCharsets.UTF_8));
        // Delivers RESULT_OK with a file Uri, as a picker would, and this starts the import.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(doc)));
        AiTestSupport.waitFor("the imported material in the list", () -> mine.adapter.getItemCount() == 1);
        assertEquals("季度工作复盘", mine.adapter.getData().get(0).title);
        // The server must also hold exactly one personal material, not just the list.
        assertEquals(1, personal(token).size());

        // Rename through the card's more menu.
        AiTestSupport.waitFor("the card", () -> mine.recyclerView.findViewHolderForAdapterPosition(0) != null);
        // On a personal card this view opens the more menu, which tapMenuItem then waits for.
        AiTestSupport.tap(mine.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_article_star));
        tapMenuItem(mine, "重命名");
        // The rename dialog is the latest dialog shown; its input and confirm views are used
        // directly.
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        rename.inputView.setText("三季度复盘");
        AiTestSupport.tap(rename.sureView);
        // The new name is confirmed on the server's record, not only in the list.
        AiTestSupport.waitFor("the new name on the server", () -> "三季度复盘".equals(
                personal(token).get(0).getAsJsonObject().get("title").getAsString()));

        // The personal search finds it by its new name.
        MaterialPersonSearchActivity search = Robolectric.buildActivity(MaterialPersonSearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.ed_material_person_search)).setText("三季度");
        // Searches by part of the new name; exactly one result is expected.
        AiTestSupport.tap(search.findViewById(R.id.iv_material_person_search));
        androidx.recyclerview.widget.RecyclerView found = search.findViewById(R.id.rv_list_view);
        AiTestSupport.waitFor("the search result", () -> found.getAdapter().getItemCount() == 1);

        // Delete through the more menu and its confirmation.
        AiTestSupport.tap(mine.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_article_star));
        // The delete item asks for confirmation before anything is removed.
        tapMenuItem(mine, "删除");
        CustomTipDialog confirm = (CustomTipDialog) ShadowDialog.getLatestDialog();
        AiTestSupport.tap(confirm.sureButton);
        // Waits until the server list is empty and the fragment has swapped its list for the empty
        // view.
        AiTestSupport.waitFor("the material to be gone", () -> personal(token).size() == 0
                && mine.emptyView.getVisibility() == View.VISIBLE && mine.recyclerView.getVisibility() == View.GONE);

        // Two older materials, the server listing the older one first: each card shows its own
        // date and the newer is on top.
        addMaterial(token.uid, "春季工作计划", LocalDate.of(2024, 3, 1));
        // Added second but dated earlier, so insertion order and date order differ.
        addMaterial(token.uid, "去年工作总结", LocalDate.of(2023, 5, 6));
        // A fresh activity loads the list again, so the two seeded records are fetched.
        MaterialPersonActivity again = Robolectric.buildActivity(MaterialPersonActivity.class).setup().get();
        MaterialPersonFragment older = (MaterialPersonFragment) again.getSupportFragmentManager()
                .findFragmentByTag("fragment_material_person_tag");
        // Position 1 must be bound too, because date() reads the card's view.
        AiTestSupport.waitFor("the two cards", () -> older.adapter.getItemCount() == 2
                && older.recyclerView.findViewHolderForAdapterPosition(1) != null);
        assertEquals("春季工作计划", older.adapter.getData().get(0).title);
        // Dates are shown as year-month-day.
        assertEquals("2024-03-01", date(older, 0));
        assertEquals("2023-05-06", date(older, 1));
    }

    /**
     * Puts a material straight into the stub store under its lock, without going through the
     * upload flow.
     */
    private static void addMaterial(long uid, String title, LocalDate day) throws Exception {
        StubServer s = AiTestSupport.server();
        synchronized (s.store()) {
            FileRoutes.ImportedMaterial m = new FileRoutes.ImportedMaterial();
            m.id = s.store().newId("mt");
            m.uid = uid;
            m.title = title;
            // The text only repeats the title, because the test checks only the title and the
            // date.
            m.text = title;
            m.suffix = "txt";
            // 10:00 in the system zone, so formatting in that zone yields the given day, for
            // example 2024-03-01.
            m.createTime = day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
            FileRoutes.materials(s.store()).put(m.id, m);
        }
    }

    /**
     * Reads the card's time text at the given position; the card must already be bound, which is
     * why callers wait for it.
     */
    private static String date(MaterialPersonFragment mine, int position) {
        View card = mine.recyclerView.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) card.findViewById(R.id.tv_article_time)).getText().toString();
    }

    /**
     * Waits for the more menu's dialog fragment by its tag, then taps the item whose view tag
     * equals its title, for example 重命名.
     */
    private static void tapMenuItem(MaterialPersonFragment mine, String title) throws Exception {
        AiTestSupport.waitFor("the more menu", () -> mine.getChildFragmentManager().findFragmentByTag("dialog_material_person_more_type_tag™") != null);
        Dialog menu = ((DialogFragment) mine.getChildFragmentManager().findFragmentByTag("dialog_material_person_more_type_tag™")).getDialog();
        // findViewWithTag searches the whole decor view, so the item is found wherever it sits in
        // the menu's layout.
        View item = menu.getWindow().getDecorView().findViewWithTag(title);
        AiTestSupport.tap(item);
    }

    /**
     * Reads up to 50 personal materials from page 1; a failure is rethrown as AssertionError so
     * the helper works inside waitFor.
     */
    private static JsonArray personal(DtoUserToken token) {
        try {
            return AiTestSupport.get("/api/spark/materialArticle/personal/list?currentPage=1&pageSize=50", token.accessToken).getAsJsonArray();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
