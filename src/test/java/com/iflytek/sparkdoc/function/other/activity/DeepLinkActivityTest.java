package com.iflytek.sparkdoc.function.other.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.function.h5.activity.H5Activity;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import app.util.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deep link xfgw://dl?pages=&code=&inviteCode=. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Points the app's network at the stub server before each test.
        StubServerRule.startAndPointAppAtIt();
        app = RuntimeEnvironment.getApplication();
    }

    private static Intent link(String query) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("xfgw://dl?" + query));
    }

    @Test
    public void onAFirstStartTheInviteCodeWaitsForConsentThenIsKeptForLogin() {
        // app_first_start is left as it is here, unlike in the page test, so the link screen asks
        // for the privacy notice for a result instead of acting at once.
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link("inviteCode=AB12CD")).setup().get();
        ShadowActivity.IntentForResult asked = shadowOf(deepLink).getNextStartedActivityForResult();
        assertEquals(PrivacyNoticeActivity.class.getName(), asked.intent.getComponent().getClassName());
        assertEquals(1001, asked.requestCode);
        // Takes the notice's start off the application's queue, so the later read finds the main
        // screen and not this start.
        shadowOf(app).getNextStartedActivity(); // the same start, as the application saw it

        PrivacyNoticeActivity notice = Robolectric.buildActivity(PrivacyNoticeActivity.class, asked.intent).setup().get();
        // Lets the notice show its prompt, so the dialog fragment can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment prompt = (DialogFragment) notice.getSupportFragmentManager().findFragmentByTag("dialog_privacy_protocol_1_tag");
        prompt.getView().findViewById(R.id.tv_privacy_one_sure).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(notice).getResultCode());

        // Robolectric does not pass results between activities it built apart, so the notice's
        // code and data go back to the link screen by hand, with the same request intent.
        shadowOf(deepLink).receiveResult(asked.intent, shadowOf(notice).getResultCode(), shadowOf(notice).getResultIntent());
        assertEquals("AB12CD", PrefsStore.getDefault().getString("key_sp_spark_invite_code_value"));
        assertEquals(MainNewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(deepLink.isFinishing());
    }

    @Test
    public void aPageLinkOpensTheWebPageWithItsCode() {
        // Marks this as a later start, so the link goes straight to its page.
        PrefsStore.getDefault().putBoolean("app_first_start", false);
        DeepLinkActivity deepLink = Robolectric.buildActivity(DeepLinkActivity.class, link("pages=invite&code=X9")).setup().get();

        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
        String url = page.getStringExtra("url");
        assertTrue(url, url.contains("/pages/invite/index.html"));
        assertEquals(url, "X9", Uri.parse(url).getQueryParameter("code"));
        // The default passed is false, so a missing extra fails the check.
        assertTrue(page.getBooleanExtra("back_main", false));
        assertTrue(deepLink.isFinishing());
    }
}
