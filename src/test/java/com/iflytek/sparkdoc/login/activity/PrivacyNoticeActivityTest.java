/*
 * Tests the privacy notice shown on first start under Robolectric: agreeing and refusing in its
 * prompt dialog, back being ignored, the prompt after recreation, and the agreement page that the
 * policy link opens. setUp points the app at a stub server and clears the process-wide SDK flag,
 * so each test starts with the SDKs not started. openNotice builds the activity with the
 * first-start extra and drains the main looper, so the prompt dialog fragment is showing before
 * prompt() looks it up by tag.
 */
package com.iflytek.sparkdoc.login.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.util.PrivacyAgreement;
import app.util.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Privacy consent (the notice's prompt: agree starts the SDKs, refuse, back), and the agreement pages
 * its links open.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyNoticeActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServerRule.startAndPointAppAtIt();
        app = RuntimeEnvironment.getApplication();
        App.setSdkInitialized(false); // a process flag: this test's process has not started the SDKs
    }

    private ActivityController<PrivacyNoticeActivity> openNotice() {
        Intent intent = new Intent(app, PrivacyNoticeActivity.class).putExtra("app_first_start", true);
        ActivityController<PrivacyNoticeActivity> controller = Robolectric.buildActivity(PrivacyNoticeActivity.class, intent).setup();
        // Idling the main looper runs the posted work, including showing the prompt's dialog
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /**
     * Finds the prompt fragment by its tag, asserts that its dialog is showing, and returns its
     * content view so that buttons and text can be found in it.
     */
    private static View prompt(PrivacyNoticeActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_privacy_protocol_1_tag");
        assertTrue(dialog.getDialog().isShowing());
        return dialog.getView();
    }

    @Test
    public void agreeingRecordsConsentAndOpensTheMainScreen() {
        PrivacyNoticeActivity activity = openNotice().get();
        assertFalse(App.isSdkInitialized());
        prompt(activity).findViewById(R.id.tv_privacy_one_sure).performClick();

        assertTrue(App.isSdkInitialized());
        assertTrue(PrivacyAgreement.isPrivacyAgreed());
        // The lookup's default is true, so reading false proves the first-start flag was written
        // as false.
        assertFalse(PrefsStore.getDefault().getBoolean("app_first_start", true));
        // The main screen starts after a delay, so the looper is advanced 500 ms before the
        // started activity is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(MainNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsSwallowedAndRefusingIsRecordedAndStillOpensTheMainScreen() {
        PrivacyNoticeActivity activity = openNotice().get();
        // onKeyDown returning true means back was consumed, and the activity stays open.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());

        prompt(activity).findViewById(R.id.tv_privacy_one_cancel).performClick();

        assertTrue(PrivacyAgreement.isPrivacyRefused());
        assertFalse(PrivacyAgreement.isPrivacyAgreed());
        // Refusing leaves the SDKs unstarted but still moves on to the main screen.
        assertFalse(App.isSdkInitialized());
        assertEquals(MainNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPromptMadeAgainWhenTheScreenIsRecreatedStillShowsTheAgreement() {
        PrivacyNoticeActivity activity = openNotice().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Every fragment the manager holds after recreation is checked, and each must still show
        // the policy link text.
        for (androidx.fragment.app.Fragment prompt : activity.getSupportFragmentManager().getFragments()) {
            TextView text = prompt.getView().findViewById(R.id.tv_privacy_one_content);
            assertTrue(text.getText().toString().contains("《隐私政策》"));
        }
    }

    @Test
    public void theTextsPrivacyLinkOpensThePolicyPageInTheWebView() {
        PrivacyNoticeActivity notice = openNotice().get();
        TextView text = prompt(notice).findViewById(R.id.tv_privacy_one_content);
        Spanned content = (Spanned) text.getText();
        int at = content.toString().indexOf("《隐私政策》");
        // The span covering the link's first character is the one that is clicked.
        ClickableSpan[] links = content.getSpans(at, at + 1, ClickableSpan.class);
        links[0].onClick(text);

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyAgreeActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://gw.company.example/docs/agreements/privacy.html", page.getStringExtra("url"));

        PrivacyAgreeActivity agree = Robolectric.buildActivity(PrivacyAgreeActivity.class, page).setup().get();
        // The agreement page loads the URL from its intent and shows the privacy string as its
        // title.
        assertEquals(page.getStringExtra("url"), shadowOf(agree.webView).getLastLoadedUrl());
        assertEquals(agree.getString(R.string.str_privacy), agree.toolBar.titleView.getText().toString());
    }
}
