/*
 * Starts SplashActivity twice in one test. With fresh preferences, it starts the privacy notice,
 * marked as a first start, and finishes. With a refusal recorded, it starts nothing at once. The
 * main screen starts only after the main looper's clock moves 500 ms, and the splash then
 * finishes.
 */
package com.iflytek.sparkdoc.function.other.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.login.activity.PrivacyNoticeActivity;
import com.iflytek.sparkdoc.main.activity.MainNewActivity;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.util.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: the splash sends a first start to the privacy notice, later starts to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Points the app's network at the stub server before each test.
        StubServerRule.startAndPointAppAtIt();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstStartShowsThePrivacyNoticeAndAnAnsweredOneGoesToTheMainScreen() {
        ActivityController<SplashActivity> first = Robolectric.buildActivity(SplashActivity.class).setup();
        // The application's shadow records each started activity in order, and this reads the
        // first.
        Intent notice = shadowOf(app).getNextStartedActivity();
        assertEquals(PrivacyNoticeActivity.class.getName(), notice.getComponent().getClassName());
        assertTrue(notice.getBooleanExtra("app_first_start", false));
        assertTrue(first.get().isFinishing());

        // the notice refused: app_first_start stays true, yet the notice is not shown again
        PrefsStore.getDefault().putBoolean("PRIVACY_USER_REFUSE", true);
        ActivityController<SplashActivity> later = Robolectric.buildActivity(SplashActivity.class).setup();
        // Nothing starts synchronously on the later start, because the main screen waits on a
        // posted delay.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Advances the main looper's clock so that the delay, no longer than 500 ms here, runs and
        // the start is recorded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(later.get().isFinishing());
    }
}
