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
 * VIP page, while a VIP account keeps it on. The notification form's tip tells of fifteen tries of
 * net search and deep thinking, after which its tap opens the VIP page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DocEditFragmentTest {

    @Test
    public void advancedModeIsRefusedWhenTheFreeUsesAreGoneUnlessTheAccountIsVip() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139003");
        StubServer s = AiTestSupport.server();
        Application app = RuntimeEnvironment.getApplication();

        // Nine of the ten free tries that the tip tells of are spent: the tenth is still given.
        used(token, 9, "advanced_mode");
        CreateDocActivity tenth = openReportForm();
        DocEditFragment tenthFragment = (DocEditFragment) tenth.contentFragment;
        AiTestSupport.waitFor("the usage", () -> tenthFragment.usageViewModel.advancedModeUsage.getValue() != null);
        assertEquals("普通用户可免费试用10次", tenthFragment.tipText.getText().toString());
        CompoundButton tenthAdvanced = tenth.findViewById(R.id.dsv_report_intelligent).findViewById(R.id.sw_common_doc_switch);
        shadowOf(app).clearNextStartedActivities();
        tenthAdvanced.performClick();
        AiTestSupport.settle(300);
        assertTrue(tenthAdvanced.isChecked());
        assertNull(shadowOf(app).getNextStartedActivity());

        used(token, 10, "advanced_mode");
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
            AccountRoutes.user(s.store(), token.uid).vipEndTime = System.currentTimeMillis() + 24 * 3600_000L;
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

    @Test
    public void netSearchAndDeepThinkingAreRefusedAfterTheFifteenFreeTries() throws Exception {
        DtoUserToken token = AiTestSupport.login("13800139004");
        Application app = RuntimeEnvironment.getApplication();

        // Fourteen of the fifteen tries that the tip tells of are spent: its tap opens nothing.
        used(token, 14, "deep_search", "reasoning");
        // This form's own usage check (refreshUsageStates) asks for net search and deep thinking;
        // nothing on the form starts it yet, so the test runs it.
        CreateDocActivity form = openForm("create_doc_notification_fragment");
        DocEditFragment fragment = (DocEditFragment) form.contentFragment;
        fragment.refreshUsageStates();
        AiTestSupport.waitFor("the usage", () -> fragment.usageViewModel.deepSearchUsage.getValue() != null
                && fragment.usageViewModel.reasoningUsage.getValue() != null);
        assertEquals("普通用户可免费试用15次", fragment.tipText.getText().toString());
        assertFalse(fragment.netSearchRestricted || fragment.deepSeekRestricted);
        shadowOf(app).clearNextStartedActivities();
        AiTestSupport.tap(fragment.tipText);
        AiTestSupport.settle(300);
        assertNull(shadowOf(app).getNextStartedActivity());

        // All fifteen spent: the tip's tap opens the VIP page.
        used(token, 15, "deep_search", "reasoning");
        CreateDocActivity spent = openForm("create_doc_notification_fragment");
        DocEditFragment spentFragment = (DocEditFragment) spent.contentFragment;
        spentFragment.refreshUsageStates();
        AiTestSupport.waitFor("the usage", () -> spentFragment.isNetSearchAndDeepSeekRestricted());
        shadowOf(app).clearNextStartedActivities();
        AiTestSupport.tap(spentFragment.tipText);
        assertEquals("com.iflytek.sparkdoc.function.vip.activity.VipActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private static void used(DtoUserToken token, int times, String... types) throws Exception {
        StubServer s = AiTestSupport.server();
        synchronized (s.store()) {
            for (String type : types) {
                s.store().<Integer>table("usageTimes").put(token.uid + ":" + type, times);
            }
        }
    }

    private static CreateDocActivity openReportForm() throws Exception {
        return openForm("create_doc_report_fragment");
    }

    private static CreateDocActivity openForm(String docType) throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), CreateDocActivity.class)
                .putExtra("key_doc_type", docType);
        CreateDocActivity form = Robolectric.buildActivity(CreateDocActivity.class, open).setup().get();
        AiTestSupport.settle(300);
        return form;
    }
}
