/*
 * Opens MainNewActivity against the stub server, with the first start and privacy consent already
 * recorded in preferences. Tests reach the screen's fragments array, its bottom-tab radio buttons
 * and the "+" create sheet, and read what the screen starts from the application's or the
 * activity's shadow. Signed-in cases log a fresh account in through LoginViewModel, using the SMS
 * code the stub server recorded. Back presses depend on the static ClickUtils.lastClickTime and on
 * uploads registered in MeetConfig, so the back test resets both before and after.
 */
package com.iflytek.sparkdoc.main.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.StubServerRule;
import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.function.note.activity.NoteDocActivity_;

import com.iflytek.sparkdoc.login.activity.OneLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

import app.dialog.CustomTipDialog;
import app.room.MeetConfig;
import app.util.ClickUtils;
import app.util.PrefsStore;
import app.viewmodel.LoginViewModel;
import create.CreateBottomSheet;
import io.reactivex.disposables.Disposables;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen: its tabs, the "+" sheet (a new note opens the editor, a file needs a
 * signed-in user and then the picker), leaving by back; and the login gate as the screen uses
 * it (a guest who taps the material tab or picks a file is sent to login).
 */
@RunWith(RobolectricTestRunner.class)
public class MainNewActivityTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        StubServerRule.startAndPointAppAtIt();
        app = RuntimeEnvironment.getApplication();
        // Skips the first-start and privacy paths, so the main screen opens as it does on a later
        // start.
        PrefsStore.getDefault().putBoolean("app_first_start", false);
        PrefsStore.getDefault().putBoolean("PRIVACY_ALREADY_AGREE", true);
    }

    /**
     * Polls for up to 15 seconds. Each round sleeps so background work can finish, then idles the
     * main looper to run what was posted; it runs only tasks already due and moves no clock.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Signs a new account in through the app's own login (the code the server recorded for it). */
    private static void signIn() throws Exception {
        // A random eight-digit suffix is zero-padded, so 42 gives 13700000042. Each call therefore
        // signs in a new account on the shared stub server.
        String phone = "137" + String.format("%08d", new Random().nextInt(100_000_000));
        RequestBody body = RequestBody.create(MediaType.get("application/json"), "{\"mobile\":\"" + phone + "\",\"type\":\"login\"}");
        // Asks the server for a login code directly with OkHttp; the response is closed unread.
        new OkHttpClient().newCall(new Request.Builder().url(UrlBSHost.URL_HOST + "/api/user/user/v2/sms/code").post(body).build()).execute().close();
        LoginViewModel login = new LoginViewModel();
        login.account.set(phone);
        // The code the stub server recorded for this number goes in the password field.
        login.password.set(AccountRoutes.lastSmsCode(StubServer.running(), phone));
        login.login(false);
        // The login finishes off the main thread, and it counts as done once the view model holds
        // a user token.
        waitFor(() -> login.userToken.getValue() != null);
    }

    private MainNewActivity open() {
        MainNewActivity activity = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // Runs the work the screen posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View createSheet(MainNewActivity activity) {
        activity.findViewById(R.id.ll_main_new_create_gw).performClick();
        // Moves the clock 200 ms so the sheet shows and its fragment can be found by tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        CreateBottomSheet sheet = (CreateBottomSheet) activity.getSupportFragmentManager().findFragmentByTag("home_create_fragment");
        return sheet.getView();
    }

    @Test
    public void theTabsSwitchAndAGuestOnTheMaterialTabIsSentToLogin() {
        MainNewActivity activity = open();
        // The first fragment is the visible one when the screen opens.
        assertTrue(activity.fragments[0].isVisible());

        ((RadioButton) activity.findViewById(R.id.rb_main_new_list)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragments[1].isVisible());
        // Switching tabs hides the old tab's fragment instead of removing it.
        assertTrue(activity.fragments[0].isHidden());
        ((RadioButton) activity.findViewById(R.id.rb_main_new_mine)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fragments[3].isVisible());

        RadioButton material = activity.findViewById(R.id.rb_main_new_material);
        // Only a down touch is sent. That alone starts the one-tap login for a guest and leaves
        // the tab unchecked.
        material.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(OneLoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(login.getBooleanExtra("key_jump_main_flag", true));
        assertFalse(material.isChecked());
    }

    @Test
    public void aNewNoteFromThePlusSheetOpensTheEditor() throws Exception {
        signIn();
        MainNewActivity activity = open();
        createSheet(activity).findViewById(R.id.tv_create_note).performClick();
        // peek leaves the intent queued, so the read below gets the same one.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(NoteDocActivity_.class.getName(), editor.getComponent().getClassName());
        assertNotNull(editor.getStringExtra("fid"));
        assertTrue(editor.getBooleanExtra("isCreate", false));
    }

    @Test
    public void aNonNoteDocumentGetsNoIntentWithoutATarget() {
        MainNewActivity activity = open();
        // A sheet document with target 0 gets no intent, while a note gets one for the editor.
        assertNull(activity.buildDocIntent("sheet", "fid-1", 0));
        assertEquals(NoteDocActivity_.class.getName(), activity.buildDocIntent("note", "fid-1", 0).getComponent().getClassName());
    }

    @Test
    public void aRecreatedScreenHoldsOneFirstTab() {
        org.robolectric.android.controller.ActivityController<MainNewActivity> screen = Robolectric.buildActivity(MainNewActivity.class).setup();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, restored fragments must not be added again, so exactly one fragment may
        // carry the first tab's tag.
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> "list_doc_fragment".equals(f.getTag())).count());
        assertTrue(screen.get().fragments[0].isAdded());
    }

    @Test
    public void aFileNeedsASignedInUserThenOpensThePicker() throws Exception {
        // There is no sign-in yet, so picking a file sends the guest to the one-tap login.
        MainNewActivity guestScreen = open();
        createSheet(guestScreen).findViewById(R.id.tv_create_file).performClick();
        assertEquals(OneLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        signIn();
        // Granted up front so the file choice reaches the picker without a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        MainNewActivity activity = open();
        createSheet(activity).findViewById(R.id.tv_create_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is started for a result, and 4096 is the request code the test expects.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals(4096, picker.requestCode);
    }

    @Test
    public void backTwiceLeavesAndARunningUploadAsksFirst() {
        // No upload left running and no recent press kept by an earlier test in this JVM.
        MeetConfig.closeAll();
        ClickUtils.lastClickTime = 0;
        MainNewActivity activity = open();
        // The first press only arms the exit, and a second press right after finishes the screen.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // Cleared again so the uploading screen's first press is not read as a second one.
        ClickUtils.lastClickTime = 0;
        // An upload registered under "upload-1" makes back ask for confirmation before leaving.
        MeetConfig.register("upload-1", Disposables.empty(), true);
        try {
            MainNewActivity uploading = open();
            uploading.onBackPressed();
            // The confirmation is the latest dialog shown, and the screen stays open until it is
            // confirmed.
            CustomTipDialog confirm = (CustomTipDialog) ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            assertFalse(uploading.isFinishing());
            confirm.findViewById(R.id.tv_cust_tip_sure).performClick();
            assertTrue(uploading.isFinishing());
        } finally {
            // Closed in finally so the registered upload does not outlive this test.
            MeetConfig.closeAll();
        }
    }
}
