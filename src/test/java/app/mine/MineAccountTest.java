/*
 * Exercises the account page opened inside MineContainerActivity, with the stub server as the
 * backend. The album test saves a picture and feeds it back as the picker's result. It then runs
 * the cropper activity by hand, hands its result back and reads the uploaded bytes from the
 * server's object store. The second test picks a library photo, turns on the push switch and logs
 * out, checking that the session, the token and the prefs are cleared. Server state is always read
 * under the store's monitor.
 */
package app.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;

import app.session.UserManager;
import app.session.UserTokenStore;
import app.util.PrefsStore;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account page: the avatar from the album through the cropper to the server, or from
 * the head photo library; the push switch; and the logout that clears the session and the prefs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MineAccountTest {

    /**
     * The key_tag extra selects which page the container shows; setup drives the activity through
     * create, start and resume.
     */
    static MineContainerActivity openAccount() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MineContainerActivity.class).putExtra("key_tag", "mine_detail_fragment");
        MineContainerActivity activity = Robolectric.buildActivity(MineContainerActivity.class, intent).setup().get();
        return activity;
    }

    /**
     * Each detail row holds its value in a child text view with a shared id, so the row id plus
     * that id gives the shown value.
     */
    static String value(Activity activity, int rowId) {
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.tv_mine_detail_value)).getText().toString();
    }

    /**
     * The store is read under its own monitor, the same one the upload check takes.
     */
    private static AccountRoutes.User user(long uid) {
        StubServer s = StubServer.running();
        synchronized (s.store()) {
            return AccountRoutes.user(s.store(), uid);
        }
    }

    /** Taps the row of the photo-source sheet whose title is given. */
    private static void choosePhotoSource(MineContainerActivity activity, String title) throws Exception {
        AiTestSupport.tap(activity.findViewById(R.id.mdtv_photo));
        Fragment account = activity.getSupportFragmentManager().findFragmentByTag("mine_detail_fragment");
        DialogFragment sheet = (DialogFragment) account.getChildFragmentManager().findFragmentByTag("mine_photo_type");
        assertNotNull(sheet);
        Dialog dialog = sheet.getDialog();
        View row = dialog.findViewById(R.id.item_container).findViewWithTag(title);
        AiTestSupport.tap(row);
    }

    @Test
    public void albumPictureIsCroppedAndUploaded() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138321");
        MineContainerActivity activity = openAccount();
        // The page masks the phone, keeping the first three and last four digits, so the masked
        // value shows once the account has loaded.
        AiTestSupport.waitFor("the account's phone", () -> "138****8321".equals(value(activity, R.id.mdtv_tel)));

        choosePhotoSource(activity, "相册");
        ShadowActivity shadow = shadowOf(activity);
        // The picker intent must be taken off the queue, so that the next getNextStartedActivity
        // returns the cropper intent.
        Intent picker = shadow.getNextStartedActivity();
        assertNotNull(picker);
        // The album hands back a 600 x 400 picture.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        Bitmap bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The saved picture's file URI is returned as the album's result data.
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        AiTestSupport.settle(200);

        Intent crop = shadow.getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        // Robolectric does not run a started activity by itself, so the cropper is built from the
        // recorded intent, and its result is passed back to the account activity by receiveResult.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0);
        // The done button is found by position, as the first child of the cropper's root layout.
        Button done = (Button) root.getChildAt(0);
        assertEquals("完成", done.getText().toString());
        done.performClick();
        assertTrue(cropper.isFinishing());
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        AiTestSupport.waitFor("the avatar on the server", () -> user(token.uid).headPhotoUrl != null);
        String url = user(token.uid).headPhotoUrl;
        // The key is whatever follows the public photo path; a url ending in
        // /api/user/public/photo/abc gives the key abc.
        String key = url.substring(url.indexOf("/api/user/public/photo/") + "/api/user/public/photo/".length());
        byte[] uploaded;
        synchronized (StubServer.running().store()) {
            uploaded = StubServer.running().store().object(key).bytes;
        }
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
        // The 600 by 400 picture must arrive on the server as a 300 by 300 image.
        assertEquals(300, image.getWidth());
        assertEquals(300, image.getHeight());
    }

    @Test
    public void libraryPhotoPushSwitchAndLogout() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138322");
        MineContainerActivity activity = openAccount();
        AiTestSupport.waitFor("the account's phone", () -> "138****8322".equals(value(activity, R.id.mdtv_tel)));

        choosePhotoSource(activity, "头像库");
        AiTestSupport.waitFor("the head photo library", () -> {
            RecyclerView list = activity.findViewById(R.id.rv_head_photo_choose);
            // Both the adapter count and the laid-out children must exceed 1, so that child 1
            // exists to be tapped.
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1 && list.getChildCount() > 1;
        });
        RecyclerView list = activity.findViewById(R.id.rv_head_photo_choose);
        UserHeadPhotoAdapter adapter = (UserHeadPhotoAdapter) list.getAdapter();
        // The second entry's url is read from the adapter before the tap, so the server's value
        // can be compared with it.
        String chosen = adapter.getData().get(1).headPhotoUrl;
        AiTestSupport.tap(list.getChildAt(1).findViewById(R.id.iv_head_photo));
        AiTestSupport.waitFor("the library photo on the server", () -> chosen.equals(user(token.uid).headPhotoUrl));
        // The library list leaves the view tree once the choice is made, which marks the return to
        // the account page.
        AiTestSupport.waitFor("the account page again", () -> activity.findViewById(R.id.rv_head_photo_choose) == null);

        Switch push = activity.findViewById(R.id.mdtv_cust).findViewById(R.id.sw_mine_detail_right);
        // Setting the checked state fires the listener that writes the push pref, and the
        // assertion after it runs without waiting.
        push.setChecked(true);
        assertTrue(PrefsStore.getDefault().getBoolean("person_push", false));
        // A daily sign value is seeded so the logout can be shown to clear it.
        PrefsStore.getDefault().putString("key_sp_daily_sign_value", "{\"sign\":true}");

        AiTestSupport.tap(activity.findViewById(R.id.ll_logout_container));
        AiTestSupport.settle(200);
        assertTrue(UserManager.getInstance().isGuest());
        // The token may be left null or empty; either counts as cleared.
        assertTrue(UserTokenStore.getInstance().getAccessToken() == null || UserTokenStore.getInstance().getAccessToken().isEmpty());
        assertFalse(PrefsStore.getDefault().getBoolean("person_push", false));
        assertEquals("", PrefsStore.getDefault().getString("key_sp_daily_sign_value", ""));
        // Logout starts the main activity, checked by its class name.
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.iflytek.sparkdoc.main.activity.MainNewActivity", main.getComponent().getClassName());
    }
}
