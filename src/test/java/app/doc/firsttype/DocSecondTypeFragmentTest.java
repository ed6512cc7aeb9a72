/*
 * Hosts DocSecondTypeFragment in TestHostActivity's container, then covers it with a plain
 * fragment on the back stack to destroy its view. The first test pops the back stack to recreate
 * the view, then taps the first type. It checks that the started CreateDocActivity carries the
 * form key and a subTopicType of 1. The second test runs a stream failure on another thread so
 * that its handling is posted to the main looper. The view is then destroyed before the looper
 * runs, and the test checks that the view is gone once the queued work has run.
 */
package app.doc.firsttype;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.createdoc.report.TestHostActivity;
import app.exception.ApiException;
import app.sse.SseEventListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The second-level type picker: a tapped type starts the topic chat, and its elements open the
 * type's form, also once the picker's view has been recreated (a page over it, then back).
 */
@RunWith(RobolectricTestRunner.class)
public class DocSecondTypeFragmentTest {

    /**
     * commitNow adds the fragment synchronously, so its view exists when the picker is returned.
     */
    private static DocSecondTypeFragment show(TestHostActivity host) {
        DocSecondTypeFragment picker = DocSecondTypeFragment.factory.newInstance(null, 3, "create_doc_notification_fragment");
        host.getSupportFragmentManager().beginTransaction().add(R.id.fl_main_container, picker).commitNow();
        return picker;
    }

    /**
     * Replacing the picker destroys its view, while addToBackStack keeps the fragment for a later
     * pop; executePendingTransactions makes both happen before returning.
     */
    private static void coverWithAnotherPage(FragmentManager fm) {
        fm.beginTransaction().replace(R.id.fl_main_container, new Fragment()).addToBackStack(null).commit();
        fm.executePendingTransactions();
    }

    @Test
    public void aTypeTappedAfterTheViewIsRecreatedOpensItsForm() throws Exception {
        AiTestSupport.login("13800000820");
        TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        DocSecondTypeFragment picker = show(host);
        coverWithAnotherPage(host.getSupportFragmentManager());
        // Popping the back stack restores the picker and creates a new view for it.
        host.getSupportFragmentManager().popBackStackImmediate();

        // requireView returns the recreated view, so the tap reaches the list that was set up
        // again.
        RecyclerView list = picker.requireView().findViewById(R.id.rv_doc_second_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        AiTestSupport.tap(list.getChildAt(0));
        // The tap leads to the form through the topic chat, so the started intent is polled for.
        AiTestSupport.waitFor("the form", () -> shadowOf(host).peekNextStartedActivity() != null);
        Intent form = shadowOf(host).getNextStartedActivity();
        assertEquals(CreateDocActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("create_doc_notification_fragment", form.getStringExtra("key_doc_type"));
        assertEquals(1, form.getIntExtra("subTopicType", 0));
    }

    /** A stream failure already posted to the main thread when the view goes is dropped. */
    @Test
    public void aFailureQueuedAsTheViewGoesIsDropped() throws Exception {
        TestHostActivity host = Robolectric.buildActivity(TestHostActivity.class).setup().get();
        DocSecondTypeFragment picker = show(host);
        SseEventListener client = picker.sseClient;
        // Calling the listener from a separate thread makes it hand its work to the main thread
        // rather than run it inline.
        Thread stream = new Thread(() -> {
            client.onOpen();
            client.onFailure(new ApiException("星火值不足", 41011));
        });
        stream.start();
        // join ensures that the failure is queued on the main looper before the view is destroyed.
        stream.join();
        coverWithAnotherPage(host.getSupportFragmentManager());
        // Runs the queued failure only now, after the view is gone; the test passes if it runs
        // without error and the picker still has no view.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picker.getView());
    }
}
