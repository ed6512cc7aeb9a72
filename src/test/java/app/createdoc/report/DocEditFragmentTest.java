package app.createdoc.report;

import android.app.Application;
import android.content.Intent;
import android.widget.CompoundButton;

import com.iflytek.sparkdoc.AiTestSupport;
import com.iflytek.sparkdoc.App;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoUserToken;
import com.iflytek.sparkdoc.home.activity.CreateDocActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.AccountRoutes;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The usage gate of the template forms: once the server reports the free uses of advanced mode
 * gone, switching it on in the report form turns it off again and opens the VIP page; a VIP
 * account keeps it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DocEditFragmentTest {

    @Test
    public void advancedModeIsRefusedWhenTheFreeUsesAreGoneUnlessTheAccountIsVip() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139003");
        StubServer s = AiTestSupport.server();
        synchronized (s.store()) {
            s.store().<Integer>table("usageTimes").put(token.uid + ":advanced_mode", 3);
        }
        Application app = RuntimeEnvironment.getApplication();

        CreateDocActivity form = openReportForm();
        DocEditFragment fragment = (DocEditFragment) form.contentFragment;
        AiTestSupport.waitFor("the usage", () -> fragment.advanceRestricted);
        CompoundButton advanced = form.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        shadowOf(app).clearNextStartedActivities();
        advanced.performClick();
        AiTestSupport.settle(300);
        assertFalse(advanced.isChecked());
        Intent vip = shadowOf(app).getNextStartedActivity();
        assertEquals("com.iflytek.sparkdoc.function.vip.activity.VipActivity", vip.getComponent().getClassName());

        synchronized (s.store()) {
            AccountRoutes.user(s.store(), token.uid).accountLevel = 2;
        }
        CreateDocActivity vipForm = openReportForm();
        DocEditFragment vipFragment = (DocEditFragment) vipForm.contentFragment;
        AiTestSupport.waitFor("the VIP account", () -> vipFragment.isPendingVisible);
        CompoundButton vipAdvanced = vipForm.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        shadowOf(app).clearNextStartedActivities();
        vipAdvanced.performClick();
        AiTestSupport.settle(300);
        assertTrue(vipAdvanced.isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static CreateDocActivity openReportForm() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateDocActivity.class)
                .putExtra("key_doc_type", "create_doc_report_fragment");
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);
        return form;
    }
}
