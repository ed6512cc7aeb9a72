/*
 * Runs hold-to-talk dictation in the agent screen end to end under the App application class.
 * After sign-in and the microphone permission are granted, MeetTestSupport supplies speech to the
 * microphone and the deep-create screen opens with bound outline parameters. A click on the chat
 * microphone shows the fragment's MicTextPopup, and touch down and up on its microphone view start
 * and end dictation. closeScreens closes what MeetTestSupport opened after each test.
 */
package app.voice;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.binder.ParamsIntelligentOutlineBinder;
import com.iflytek.sparkdoc.core.constants.pojo.ExtraParams;
import com.iflytek.sparkdoc.function.intelligent.activity.IntelligentActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.intelligent.IntelligentDeepFragment;
import app.meet.MeetTestSupport;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hold-to-talk: in the agent page's chat box, holding the microphone signs a dictation
 * socket, streams what is said, and releasing it leaves the recognised text in the box.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.iflytek.sparkdoc.App.class)
public class MicTextPopupTest {

    @After
    public void closeScreens() {
        MeetTestSupport.closeAll();
    }

    /**
     * The down and up events share one timestamp and the point (10, 10); only the action differs.
     */
    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    @Test
    public void holdingTheMicrophoneDictatesIntoTheChatBox() throws Exception {
        AiTestSupport.login("13800138400");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MeetTestSupport.speakIntoTheMicrophone();
        ExtraParams params = new ExtraParams();
        params.title = "会议通知";
        ParamsIntelligentOutlineBinder.getInstance().bindParams(new String[0], new String[0], params);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IntelligentActivity.class)
                .putExtra("key_create_type", "DEEP").putExtra("topic", "5").putExtra("title", "通知");
        IntelligentActivity agent = MeetTestSupport.open(IntelligentActivity.class, intent);
        IntelligentDeepFragment fragment = (IntelligentDeepFragment) agent.getSupportFragmentManager().findFragmentByTag("fragment_intelligent_deep_tag");
        TextView chat = agent.findViewById(R.id.et_intelligent_chat);

        agent.findViewById(R.id.iv_intelligent_chat_mic).performClick();
        // settle(300) gives the popup time to show before popupWindow is read from the fragment.
        AiTestSupport.settle(300);
        MicTextPopup popup = fragment.popupWindow;
        assertTrue(popup.isShowing());
        View mic = popup.getContentView().findViewById(R.id.ll_mic_2_txt_mic);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        // The text is awaited while the finger is still down, so it must arrive during the hold,
        // not only on release.
        AiTestSupport.waitFor("the dictated text", () -> chat.getText().length() > 0);
        mic.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // After release the test waits 3 s and checks that the text is still there, so releasing
        // does not empty the box.
        AiTestSupport.settle(3000);
        assertTrue(chat.getText().toString(), chat.getText().length() > 0);
    }
}
