/*
 * Checks the report form's advanced-mode switch against usage counts written directly into the
 * stub server's "usageTimes" table. One test runs three phases, each on a freshly opened form.
 * With nine uses spent the switch stays on, and with ten it turns back off and starts the VIP
 * screen. After the account is raised to VIP, it stays on even at ten. Each phase waits for a
 * fragment field that the server answer sets before tapping, because the switch's reaction depends
 * on that state.
 */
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
 * The usage gate of the template forms: the report form gives advanced mode ten free tries, as its
 * tip says; once the server reports them gone, switching it on turns it off again and opens the
 * VIP page, while a VIP account keeps it on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DocEditFragmentTest {

    @Test
    public void advancedModeIsRefusedWhenTheFreeUsesAreGoneUnlessTheAccountIsVip() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139003");
        StubServer s = AiTestSupport.server();

        // Nine of the ten free tries that the tip tells of are spent: the tenth is still given.
        used(token, 9, "advanced_mode");
        CreateDocActivity tenth = openReportForm();
        DocEditFragment tenthFragment = (DocEditFragment) tenth.contentFragment;
        AiTestSupport.waitFor("the usage", () -> tenthFragment.usageViewModel.advancedModeUsage.getValue() != null);
        assertEquals("普通用户可免费试用10次", tenthFragment.tipText.getText().toString());
        CompoundButton tenthAdvanced = tenth.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        // A null intent means the tap started no screen.
        assertNull(click(tenthAdvanced));
        assertTrue(tenthAdvanced.isChecked());

        used(token, 10, "advanced_mode");
        CreateDocActivity form = openReportForm();
        DocEditFragment fragment = (DocEditFragment) form.contentFragment;
        // advanceRestricted turning true shows the fragment has handled the count of ten before
        // the tap.
        AiTestSupport.waitFor("the usage", () -> fragment.advanceRestricted);
        CompoundButton advanced = form.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        Intent vip = click(advanced);
        assertFalse(advanced.isChecked());
        assertEquals("com.iflytek.sparkdoc.function.vip.activity.VipActivity", vip.getComponent().getClassName());

        synchronized (s.store()) {
            // Account level 2 and an end time one day ahead make this a VIP account on the stub
            // server; the usage count stays at ten, so only the VIP status can keep the switch on.
            AccountRoutes.user(s.store(), token.uid).accountLevel = 2;
            AccountRoutes.user(s.store(), token.uid).vipEndTime = System.currentTimeMillis() + 24 * 3600_000L;
        }
        CreateDocActivity vipForm = openReportForm();
        DocEditFragment vipFragment = (DocEditFragment) vipForm.contentFragment;
        // The VIP phase taps only after the fragment sets isPendingVisible, the flag this test
        // waits on as the sign that the account answer arrived.
        AiTestSupport.waitFor("the VIP account", () -> vipFragment.isPendingVisible);
        CompoundButton vipAdvanced = vipForm.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        assertNull(click(vipAdvanced));
        assertTrue(vipAdvanced.isChecked());
    }

    /** Taps the switch and answers the screen it opened, if any. */
    private static Intent click(CompoundButton button) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Clearing first means any intent found afterwards was started by this tap, not by opening
        // the form.
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        // settle gives queued work 300 ms to run, so a started screen is recorded before it is
        // read.
        AiTestSupport.settle(300);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Writes the count under each uid:type key, overwriting any existing count instead of adding
     * to it.
     */
    private static void used(DtoUserToken token, int times, String... types) throws Exception {
        StubServer s = AiTestSupport.server();
        synchronized (s.store()) {
            for (String type : types) {
                s.store().<Integer>table("usageTimes").put(token.uid + ":" + type, times);
            }
        }
    }

    /**
     * The "key_doc_type" extra selects the report fragment; the short settle afterwards lets the
     * form's first requests run.
     */
    private static CreateDocActivity openReportForm() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateDocActivity.class)
                .putExtra("key_doc_type", "create_doc_report_fragment");
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);
        return form;
    }
}
