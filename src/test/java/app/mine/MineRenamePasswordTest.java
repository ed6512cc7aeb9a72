/*
 * Tests the nickname and password changes on the account page against the stub server. Both tests
 * open the page through MineAccountTest.openAccount and wait for the masked phone before touching
 * anything else. They then fill LoginEditTextView fields, tap the shared confirm view
 * tv_mine_detail_sure, and read the result from the server's user record. The password test keeps
 * a fixed order. It requests a new code, fails once with a wrong code and passes with the right
 * one. It then sets the password and confirms the dialog that logs the user out.
 */
package app.mine;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.login.views.LoginEditTextView;
import com.iflytek.sparkdoc.mine.activity.MineContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.session.UserManager;
import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Nickname and password: the new nickname reaches the server; the password reset goes
 * through the captcha, the SMS code and its check, then the new password, and ends in a logout.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.iflytek.sparkdoc.App.class)
public class MineRenamePasswordTest {

    /**
     * Reads the server's user record under the store's lock, since the server's thread writes it;
     * the caller then reads the returned record's fields.
     */
    private static AccountRoutes.User user(long uid) {
        StubServer s = StubServer.running();
        synchronized (s.store()) {
            return AccountRoutes.user(s.store(), uid);
        }
    }

    @Test
    public void renameSendsTheNewNickname() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138331");
        MineContainerActivity activity = MineAccountTest.openAccount();
        // The phone shows its first three and last four digits with four asterisks between:
        // 13800138331 becomes 138****8331.
        AiTestSupport.waitFor("the account's phone", () -> "138****8331".equals(MineAccountTest.value(activity, R.id.mdtv_tel)));
        // Tapping the name row brings in the rename form; settle lets it appear before its views
        // are looked up.
        AiTestSupport.tap(activity.findViewById(R.id.mdtv_name));
        AiTestSupport.settle(200);
        LoginEditTextView name = activity.findViewById(R.id.lev_mine_detail_rename);
        View sure = activity.findViewById(R.id.tv_mine_detail_sure);
        name.setText("文档达人");
        // The confirm view is expected to be enabled once the field holds text.
        assertTrue(sure.isEnabled());
        AiTestSupport.tap(sure);
        AiTestSupport.waitFor("the nickname on the server", () -> "文档达人".equals(user(token.uid).nickname));
        // Leaving the rename form removes its field from the view tree, so the lookup returns
        // null.
        AiTestSupport.waitFor("back on the account page", () -> activity.findViewById(R.id.lev_mine_detail_rename) == null);
        // The account page must now show the nickname the server holds.
        AiTestSupport.waitFor("the account page's nickname", () -> "文档达人".equals(MineAccountTest.value(activity, R.id.mdtv_name)));
    }

    @Test
    public void passwordResetChecksTheSmsCodeThenLogsOut() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800138332");
        MineContainerActivity activity = MineAccountTest.openAccount();
        AiTestSupport.waitFor("the account's phone", () -> "138****8332".equals(MineAccountTest.value(activity, R.id.mdtv_tel)));
        AiTestSupport.tap(activity.findViewById(R.id.mdtv_pwd));
        LoginEditTextView code = activity.findViewById(R.id.lev_mine_detail_pwd_code);
        // The code step shows after the password row is tapped, so the test waits for its
        // container.
        AiTestSupport.waitFor("the code step", () -> activity.findViewById(R.id.ll_pwd_code_container).getVisibility() == View.VISIBLE);
        // The code stored before the click tells a newly sent code from an old one; it may be null
        // when none was sent yet, which the check below allows.
        String before = AccountRoutes.lastSmsCode(StubServer.running(), "13800138332");

        // The captcha (stand-in) passes, then the server sends a new code.
        code.tv.performClick();
        AiTestSupport.waitFor("a new SMS code", () -> {
            String now = AccountRoutes.lastSmsCode(StubServer.running(), "13800138332");
            return now != null && !now.equals(before);
        });
        View sure = activity.findViewById(R.id.tv_mine_detail_sure);
        // The wrong code is whichever of 000000 and 111111 differs from the server's code: if the
        // server sent 000000, 111111 is typed.
        code.setText("000000".equals(AccountRoutes.lastSmsCode(StubServer.running(), "13800138332")) ? "111111" : "000000");
        AiTestSupport.tap(sure);
        // settle(500) gives the rejection time to arrive; the code step must still show afterward.
        AiTestSupport.settle(500);
        // A wrong code keeps the code step.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_pwd_code_container).getVisibility());

        // The server's latest code passes the check and leads to the new password step.
        code.setText(AccountRoutes.lastSmsCode(StubServer.running(), "13800138332"));
        AiTestSupport.tap(sure);
        LoginEditTextView newPwd = activity.findViewById(R.id.lev_mine_detail_pwd_new);
        AiTestSupport.waitFor("the new password step", () -> newPwd.getVisibility() == View.VISIBLE);
        // On entering the password step the confirm view is disabled until a password is typed.
        assertFalse(sure.isEnabled());
        newPwd.setText("abc12345");
        assertTrue(sure.isEnabled());
        AiTestSupport.tap(sure);

        // The reset ends in a MaterialDialog; the wait needs it to be both the latest dialog and
        // showing.
        AiTestSupport.waitFor("the reset dialog", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The server's record must now hold the new password text.
        assertEquals("abc12345", user(token.uid).password);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming the dialog logs out and starts the main activity, checked below.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AiTestSupport.settle(200);
        assertTrue(UserManager.getInstance().isGuest());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.iflytek.sparkdoc.main.activity.MainNewActivity", main.getComponent().getClassName());
    }
}
