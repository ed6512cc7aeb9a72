/*
 * Drives the template forms end to end against the stub server. The first test picks the
 * notification tile in DeepCreateActivity. It then builds the CreateDocActivity from the intent
 * that tile started, fills the title and lets the AI help fill the main field. Generate then opens
 * ShowContentActivity, and the form's values are checked in the intent extras and in
 * ParamsContentBinder. The other tests open the form directly by its key_doc_type extra. One
 * checks when generate is enabled at a larger font scale; the other checks that the speaker form's
 * AI help carries the audience text into both fields it fills.
 */
package app.createdoc.report;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.CustomWeightTextView;
import com.iflytek.sparkdoc.core.constants.binder.ParamsContentBinder;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.create.activity.DeepCreateActivity;
import com.iflytek.sparkdoc.function.content_gen.activity.ShowContentActivity;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;
import com.iflytek.sparkdoc.home.views.CommonDocEditItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Template forms: the template grid opens the notification form, whose "help me write" fills
 * the empty required field with the server's text, and "generate" creates the document and opens
 * the content page with the form's fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NotificationDocFragmentTest {

    @Test
    public void aTemplateFormIsFilledByAiAndOpensTheContentPage() throws Exception {
        // The token's uid is used to set the account's points on the stub server before any AI
        // request.
        DtoUserToken token = AiTestSupport.login("13800139001");
        AiTestSupport.setPoints(token.uid, 5);
        Application app = RuntimeEnvironment.getApplication();
        DeepCreateActivity templates = Robolectric.buildActivity(DeepCreateActivity.class).setup().get();
        // Gives the grid's data time to load and bind before it is laid out.
        AiTestSupport.settle(300);
        RecyclerView tiles = templates.findViewById(R.id.rv_deep_create);
        // A tall exact size gives the grid room to bind its tiles as child views, which the search
        // below reads through getChildAt.
        tiles.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        tiles.layout(0, 0, 1080, 4000);
        View notice = null;
        // Looks for the tile whose label matches the notification string; if several match, the
        // last one is kept.
        for (int i = 0; i < tiles.getChildCount(); i++) {
            CustomWeightTextView name = tiles.getChildAt(i).findViewById(R.id.tv_str);
            if (app.getString(R.string.str_notification).equals(name.getText())) {
                notice = tiles.getChildAt(i);
            }
        }
        assertNotNull("the notification tile", notice);
        AiTestSupport.tap(notice);
        // Robolectric records started activities instead of launching them, so the test builds the
        // form itself from the recorded intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateDocActivity.class.getName(), open.getComponent().getClassName());
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);

        CommonDocEditItemView title = form.findViewById(R.id.dev_notification_title);
        ((EditText) title.findViewById(R.id.et_common_doc_edit_content)).setText("关于开展春季安全生产大检查的通知");
        CommonDocEditItemView main = form.findViewById(R.id.dev_notification_abstract_release);
        EditText mainText = main.findViewById(R.id.et_common_doc_edit_content);
        // The help action is checked only after the main field takes focus.
        mainText.requestFocus();
        assertEquals(android.view.View.VISIBLE, main.findViewById(R.id.tv_ai_help).getVisibility());
        AiTestSupport.tap(main.findViewById(R.id.tv_ai_help));
        // The AI reply arrives asynchronously, so the test polls until the empty field has text.
        AiTestSupport.waitFor("the AI text in the empty field", () -> mainText.getText().length() > 0);
        String filled = mainText.getText().toString();
        assertTrue(filled, filled.contains("关于开展春季安全生产大检查的通知"));

        // Generate is tapped after the AI fill, so the content page should receive the filled text
        // unchanged.
        AiTestSupport.tap(form.findViewById(R.id.tv_common_gen));
        // Creating the document is a server round trip, so the test waits for a started activity
        // before reading it.
        AiTestSupport.waitFor("the content page", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent content = shadowOf(app).getNextStartedActivity();
        assertEquals(ShowContentActivity.class.getName(), content.getComponent().getClassName());
        assertEquals("3", content.getStringExtra("topic"));
        assertEquals("1", content.getStringExtra("sub_topic"));
        assertNotNull(content.getStringExtra("fid"));
        assertFalse(content.getStringExtra("fid").isEmpty());
        // The title and content also travel through the ParamsContentBinder singleton, and must
        // match the title typed and the text the AI filled.
        assertEquals("关于开展春季安全生产大检查的通知", ParamsContentBinder.getInstance().getExtraParams().title);
        assertEquals(filled, ParamsContentBinder.getInstance().getExtraParams().content);
    }

    /** With the large font the blank lines fill the box to its full height before the text comes. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void textTypedIntoAFullBoxStillEnablesGenerate() throws Exception {
        AiTestSupport.login("13800139001");
        // The larger font scale makes the blank lines below fill the box, a case the test then
        // types into.
        RuntimeEnvironment.setFontScale(1.15f);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateDocActivity.class).putExtra("key_doc_type", "create_doc_notification_fragment");
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);
        ((EditText) form.findViewById(R.id.dev_notification_title).findViewById(R.id.et_common_doc_edit_content)).setText("关于开展春季安全生产大检查的通知");
        EditText main = form.findViewById(R.id.dev_notification_abstract_release).findViewById(R.id.et_common_doc_edit_content);
        // The field now holds only line breaks; line breaks alone must leave generate disabled.
        main.setText("\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
        AiTestSupport.settle(300);
        assertFalse(form.findViewById(R.id.tv_common_gen).isEnabled());
        // Appending after the box is full must still enable generate, and the check runs with no
        // settle in between.
        main.append("全面排查隐患");
        assertTrue(form.findViewById(R.id.tv_common_gen).isEnabled());
    }

    /** The speaker form's AI help on the background and on the abstract sends the audience field's text as the audience. */
    @Test
    public void theSpeakerFormsAiHelpSendsTheAudience() throws Exception {
        AiTestSupport.login("13800139002");
        // The speaker form is opened directly by its key_doc_type, without the template grid.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateDocActivity.class).putExtra("key_doc_type", "create_doc_speaker_fragment");
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);
        ((EditText) form.findViewById(R.id.dev_speaker_title).findViewById(R.id.et_common_doc_edit_content)).setText("新学期开学典礼");
        ((EditText) form.findViewById(R.id.dev_speaker_audius).findViewById(R.id.et_common_doc_edit_content)).setText("全体师生");
        CommonDocEditItemView bg = form.findViewById(R.id.dev_speaker_bg);
        EditText bgText = bg.findViewById(R.id.et_common_doc_edit_content);
        // The background field uses its second help action, tv_ai_help_2, while the abstract uses
        // tv_ai_help.
        AiTestSupport.tap(bg.findViewById(R.id.tv_ai_help_2));
        AiTestSupport.waitFor("the AI background", () -> bgText.getText().length() > 0);
        assertTrue(bgText.getText().toString(), bgText.getText().toString().contains("全体师生"));

        // The background is emptied before the abstract's help runs, so that request is made with
        // only the title and audience filled.
        bgText.setText("");
        CommonDocEditItemView main = form.findViewById(R.id.dev_speaker_abstract);
        EditText mainText = main.findViewById(R.id.et_common_doc_edit_content);
        AiTestSupport.tap(main.findViewById(R.id.tv_ai_help));
        AiTestSupport.waitFor("the AI abstract", () -> mainText.getText().length() > 0);
        assertTrue(mainText.getText().toString(), mainText.getText().toString().contains("全体师生"));
    }
}
