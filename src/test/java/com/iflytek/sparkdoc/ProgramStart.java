package com.iflytek.sparkdoc;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server from stubs/server, then under Robolectric the App that the
 * manifest names and its launcher activity (or -Dstart.activity=<class>), following each activity
 * it starts, taking the user's step where a screen waits for one (agree to the privacy notice; on the
 * main screen its tabs, then a guest action that asks for login). Prints each screen's class and
 * visible texts and saves it to target/screens/. Run with
 * {@code mvn test -Dtest=ProgramStart}; it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // This must run before any app class reads the host.
        StubServerRule.startAndPointAppAtIt();
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("App: " + app.getClass().getName() + ", server " + UrlBSHost.URL_HOST);
        String name = System.getProperty("start.activity");
        // An empty property counts as unset.
        Intent intent = name == null || name.isEmpty()
            ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
            : new Intent().setClassName(app, name);
        File dir = new File("target/screens");
        dir.mkdirs();
        // Follows at most 8 screens and stops once a screen starts nothing.
        for (int screen = 1; intent != null && screen <= 8; screen++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // visible() attaches the window, so views lay out and can be drawn.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().visible();
            settle();
            Activity activity = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog is used only while it still shows. Otherwise the screen's own
            // window is the root.
            View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
            System.out.println("Screen " + screen + ": " + cls.getName() + (root != activity.getWindow().getDecorView() ? " (with a dialog)" : ""));
            for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) System.out.println("  " + text);
            if (root != activity.getWindow().getDecorView()) {
                for (String text : texts(root, new ArrayList<>())) System.out.println("  [dialog] " + text);
            }
            shot(activity.getWindow().getDecorView(), new File(dir, screen + "-" + cls.getSimpleName() + ".png"));
            if (root != activity.getWindow().getDecorView()) shot(root, new File(dir, screen + "-" + cls.getSimpleName() + "-dialog.png"));
            // Takes one intent off the app's started list. A screen that started several leaves
            // the rest for later rounds.
            intent = shadowOf(app).getNextStartedActivity();
            // The user's step is taken only when the screen started nothing by itself.
            if (intent == null && userStep(activity, dir, screen)) {
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    /**
     * The user's step on a screen that starts nothing by itself: agreeing on the privacy notice; on
     * the main screen looking at its other tabs, then a guest action (the material tab asks a guest
     * to log in). False when the screen has no such step.
     */
    private static boolean userStep(Activity activity, File dir, int screen) throws Exception {
        String name = activity.getClass().getSimpleName();
        if (name.equals("PrivacyNoticeActivity")) {
            Dialog prompt = ShadowDialog.getLatestDialog();
            System.out.println("  -> agree");
            prompt.findViewById(R.id.tv_privacy_one_sure).performClick();
            settle();
            return true;
        }
        if (name.equals("MainNewActivity")) {
            // The list and mine tabs come first, since the material tab leads a guest away to
            // login.
            int[] tabs = {R.id.rb_main_new_list, R.id.rb_main_new_mine};
            for (int tab : tabs) {
                String label = ((TextView) activity.findViewById(tab)).getText().toString();
                System.out.println("  -> tab " + label);
                activity.findViewById(tab).performClick();
                settle();
                for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) System.out.println("    " + text);
                shot(activity.getWindow().getDecorView(), new File(dir, screen + "-" + name + "-" + activity.getResources().getResourceEntryName(tab) + ".png"));
            }
            System.out.println("  -> the material tab, as a guest");
            View material = activity.findViewById(R.id.rb_main_new_material);
            // A down/up touch pair at (1,1) goes through the view's touch handling, which
            // performClick skips.
            material.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
            material.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
            settle();
            return true;
        }
        return false;
    }

    /**
     * 20 rounds of 100 ms give 2 s of looper time with no real waiting.
     */
    private static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Hidden views and their children are skipped, and empty texts are dropped. Newlines become
     * spaces so each text prints on one line.
     */
    private static List<String> texts(View view, List<String> out) {
        if (!view.isShown()) return out;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) out.add(text.toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
        return out;
    }

    private static void shot(View view, File file) throws Exception {
        // Re-measures and lays the view out at a fixed 720×1440 before drawing, so every shot has
        // the same size.
        int width = 720, height = 1440;
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
