package com.iflytek.sparkdoc;

import android.app.Activity;
import android.app.Application;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric ends every test with the application's onTerminate (robolectric.properties names
 * this shadow for all tests). The screens the test left open are closed there, as leaving them
 * does, so their work (image loads, polls, timers, streams) stops with the test instead of posting
 * to the main thread in the next test's set-up, where it would lay out this test's windows.
 */
@Implements(Application.class)
public class CloseScreensAtTestEnd extends ShadowApplication {

    @Implementation
    protected void onTerminate() {
        // Collected into a new list before any is closed, since closing moves an activity between
        // stages.
        List<Activity> open = new ArrayList<>();
        for (Stage stage : Stage.values()) {
            if (stage != Stage.DESTROYED) {
                open.addAll(ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage));
            }
        }
        for (Activity activity : open) {
            // The activity's own controller, so close runs the lifecycle steps it has left, as
            // leaving the screen would.
            ActivityController<?> screen = ReflectionHelpers.getField(Shadow.extract(activity), "controller");
            screen.close();
        }
    }
}
