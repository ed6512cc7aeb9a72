/*
 * Opens OneLoginActivity with key_jump_main_flag set to false. It then checks that the screen
 * finishes and hands over to LoginActivity, passing the flag on unchanged.
 */
package com.iflytek.sparkdoc.login.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.iflytek.sparkdoc.StubServerRule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-tap login: the carrier has no number here, so the app falls back to its own login. */
@RunWith(RobolectricTestRunner.class)
public class OneLoginActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        // Points the app at the stub server before each test.
        StubServerRule.startAndPointAppAtIt();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void withNoCarrierNumberTheLoginScreenTakesOver() {
        Intent intent = new Intent(app, OneLoginActivity.class).putExtra("key_jump_main_flag", false);
        OneLoginActivity oneLogin = Robolectric.buildActivity(OneLoginActivity.class, intent).setup().get();
        // Lets the work the screen posted on the main looper run, so the hand-over start gets
        // recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed is true, so a missing extra fails just as a true one does.
        assertFalse(login.getBooleanExtra("key_jump_main_flag", true));
        assertTrue(oneLogin.isFinishing());
    }
}
