/*
 * Tests the settings and about pages of MineContainerActivity, chosen by its key_tag extra. The
 * permission test registers four permissions as dangerous on the shadow package manager and grants
 * only the camera. It then follows the codes passed in permission_list_data to
 * MineSettingActivity, reading each row at the index of its code in that list. The about test
 * resets the files folder and checks the version and the agreement link. It then unlocks log
 * sharing with five taps on the icon and reopens the page to share the log. Both tests log in
 * first.
 */
package app.mine;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;
import com.iflytek.sparkdoc.mine.activity.MineSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.util.AppUtils;
import app.util.PrefsStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings: the app's dangerous permissions with their grant state, a row opens the system
 * settings of the app. About: the version, the agreement links, the hidden log switch and
 * the log sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineSettingsAboutTest {

    /**
     * The key_tag extra picks which fragment the container shows; the tests use
     * mine_setting_fragment and mine_about_fragment.
     */
    private static MineContainerActivity open(String tag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineContainerActivity.class).putExtra("key_tag", tag);
        return Robolectric.buildActivity(MineContainerActivity.class, intent).setup().get();
    }

    /**
     * Reads the status text of the row at the given child position; getChildAt only sees rows laid
     * out on screen.
     */
    private static String status(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_setting_system_status)).getText().toString();
    }

    @Test
    public void permissionsShowTheirStateAndOpenTheSystemSettings() throws Exception {
        AiTestSupport.login("13800138351");
        // The platform's table of dangerous permissions, as a device has it.
        for (String name : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            // The settings page lists permissions the package manager reports as dangerous, so
            // these four are added to the shadow package manager for it to find.
            PermissionInfo info = new PermissionInfo();
            info.name = name;
            info.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPermissionInfo(info);
        }
        // Only the camera is granted, so its row should read granted and the microphone's denied.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MineContainerActivity settings = open("mine_setting_fragment");
        AiTestSupport.tap(settings.findViewById(R.id.imv_mine_setting_system));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MineSettingActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<Integer> codes = next.getIntegerArrayListExtra("permission_list_data");
        // Codes 1002 and 1003 are the rows the test treats as camera and microphone; the camera
        // one is checked below by its title 相机权限.
        assertTrue(String.valueOf(codes), codes.contains(1002) && codes.contains(1003));

        ActivityController<MineSettingActivity> controller = Robolectric.buildActivity(MineSettingActivity.class, next).setup();
        MineSettingActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.rv_setting_system);
        // settle lets the list lay out its rows before getChildAt.
        AiTestSupport.settle(100);
        // Rows follow the order of the codes list, so a code's index is its row position.
        int camera = codes.indexOf(1002);
        int mic = codes.indexOf(1003);
        assertEquals("相机权限", ((TextView) list.getChildAt(camera).findViewById(R.id.tv_setting_system_title)).getText().toString());
        assertEquals(activity.getString(R.string.str_setting_permission_granted), status(list, camera));
        assertEquals(activity.getString(R.string.str_setting_permission_denied), status(list, mic));

        // Tapping a row opens the system app details page, addressed as package: followed by this
        // app's package name.
        AiTestSupport.tap(list.getChildAt(mic));
        Intent system = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        assertEquals("package:" + activity.getPackageName(), system.getData().toString());

        // Back from the system settings with the microphone granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Pause and resume make the page read the grant state again; the same row must then show
        // granted without reopening the activity.
        controller.pause().resume();
        AiTestSupport.settle(100);
        assertEquals(activity.getString(R.string.str_setting_permission_granted), status(list, mic));
    }

    @Test
    public void aboutShowsTheVersionLinksAndTheHiddenLogSwitch() throws Exception {
        AiTestSupport.login("13800138352");
        // A new app install per test: the files folder FileManager (and so the log) keeps from an
        // earlier test is not this app's; the start sets them again (StorageHelper.initLogDir).
        app.session.FileManager.baseDir = null;
        app.storage.StorageHelper.initLogDir(RuntimeEnvironment.getApplication());
        MineContainerActivity about = open("mine_about_fragment");
        // Objects.toString with an empty default turns a null version name into "", the text
        // compared with the version view.
        assertEquals(java.util.Objects.toString(AppUtils.getCurrentAppInfo().versionName, ""),
                ((TextView) about.findViewById(R.id.tv_mine_about_version)).getText().toString());

        AiTestSupport.tap(about.findViewById(R.id.imv_mine_about_agreement));
        Intent agreement = shadowOf(about).getNextStartedActivity();
        assertEquals(PrivacyAgreeActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link's url extra must contain "user"; the url is also the failure message.
        assertTrue(agreement.getStringExtra("url"), agreement.getStringExtra("url").contains("user"));

        // The log share button stays hidden while the log switch is off.
        assertEquals(View.GONE, about.findViewById(R.id.imv_mine_about_share_log).getVisibility());
        View icon = about.findViewById(R.id.iv_mine_about_icon);
        // Four taps leave key_log_OPEN false and the fifth sets it, so the count is checked on
        // both sides of the threshold.
        for (int i = 0; i < 4; i++) {
            icon.performClick();
        }
        assertFalse(PrefsStore.getDefault().getBoolean("key_log_OPEN", false));
        icon.performClick();
        assertTrue(PrefsStore.getDefault().getBoolean("key_log_OPEN", false));

        // A new page is opened because the first was built before the switch changed; the share
        // button's visibility is read from the new one.
        MineContainerActivity again = open("mine_about_fragment");
        View share = again.findViewById(R.id.imv_mine_about_share_log);
        assertEquals(View.VISIBLE, share.getVisibility());
        AiTestSupport.tap(share);
        AiTestSupport.waitFor("the log share", () -> {
            Intent started = shadowOf(again).peekNextStartedActivity();
            return started != null;
        });
        Intent shared = shadowOf(again).getNextStartedActivity();
        // The share may be wrapped in a chooser, in which case the send intent is its
        // EXTRA_INTENT; otherwise it is the started intent itself.
        Intent send = Intent.ACTION_CHOOSER.equals(shared.getAction()) ? shared.getParcelableExtra(Intent.EXTRA_INTENT) : shared;
        assertNotNull(send);
        assertEquals(Intent.ACTION_SEND, send.getAction());
    }
}
