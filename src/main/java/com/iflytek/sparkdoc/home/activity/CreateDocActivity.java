/*
 * Shows one of nine document-creation forms, chosen by a string extra, and sets the toolbar title
 * to match. An optional integer sub-type extra is passed to the chosen form as an argument. Back
 * presses go to the form first. A local broadcast with a fixed close action finishes the activity.
 * Its receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.iflytek.sparkdoc.home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.ColorRes;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.common.views.AppToolBar;

import app.createdoc.report.CreateDocCommonDocFragment;
import app.createdoc.report.CreateDocInstructFragment;
import app.createdoc.report.CreateDocInviteFragment;
import app.createdoc.report.CreateDocReportFragment;
import app.createdoc.report.CreateDocSpeakerFragment;
import app.createdoc.report.CreateDocWorkMethodFragment;
import app.createdoc.report.ExperienceDocFragment;
import app.createdoc.report.NotificationDocFragment;
import app.createdoc.report.ResearchReportFragment;

import app.editor.selection.BaseFragment;

public class CreateDocActivity extends BaseImplActivity {
    public AppToolBar toolBar;
    public String docType;
    /**
     * Holds the form picked in onCreate. It stays null when the type string matches no case, and
     * onBackPressed then goes straight to the default handling.
     */
    public BaseFragment contentFragment;

    /**
     * Finishes on any broadcast it receives. It is registered only for the close action below.
     */
    public final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_doc_new);
        setStatusBarColorRes(R.color.color_primary_gray);
        toolBar = findViewById(R.id.tool_bar);

        Intent intent = getIntent();
        // Selects the form shown. The value must equal one of the case labels below.
        docType = intent.getStringExtra("key_doc_type");
        //加入子标记
        int subTopicType = intent.getIntExtra("subTopicType", -1);
        // Each case sets both the fragment and the toolbar title. For example,
        // "create_doc_report_fragment" gives CreateDocReportFragment with the report title. Any
        // other string falls to the default case.
        switch (docType) {
            //通知
            case "create_doc_notification_fragment":
                toolBar.setTitle(R.string.str_notification);
                contentFragment = NotificationDocFragment.newInstance();
                break;
            //上报
            case "create_doc_report_fragment":
                contentFragment = CreateDocReportFragment.newInstance();
                toolBar.setTitle(R.string.str_report);
                break;
            //邀请
            case "create_doc_invite_fragment":
                toolBar.setTitle(R.string.str_invite);
                contentFragment = CreateDocInviteFragment.newInstance();
                break;
            //工作方案
            case "create_doc_work_method_fragment":
                contentFragment = CreateDocWorkMethodFragment.newInstance();
                toolBar.setTitle(R.string.str_work_method);
                break;
            case "create_doc_speaker_fragment":
                contentFragment = CreateDocSpeakerFragment.newInstance();
                toolBar.setTitle(R.string.str_speaker);
                break;
            case "create_doc_research_report_fragment":
                contentFragment = ResearchReportFragment.newInstance();
                toolBar.setTitle(R.string.str_research_report);
                break;
            case "create_doc_experience_fragment":
                toolBar.setTitle(R.string.str_experience);
                contentFragment = ExperienceDocFragment.newInstance();
                break;
            case "create_doc_common_doc_fragment":
                contentFragment = CreateDocCommonDocFragment.newInstance();
                toolBar.setTitle(R.string.str_common_doc);
                break;

            case "create_doc_instruction_fragment":
                contentFragment = CreateDocInstructFragment.newInstance();
                toolBar.setTitle(R.string.str_instruct);
                break;

            default:
                // An unknown type is only logged. contentFragment stays null, so nothing is
                // committed and the container stays empty.
                logDebug("onCreateView", "no exist");
        }
        //配置子标记
        if (subTopicType != -1 && contentFragment != null) {
            // -1 is the getIntExtra default, so only a sub-type that was actually supplied is
            // forwarded. setArguments replaces any bundle that newInstance may have set.
            Bundle bundle = new Bundle();
            bundle.putInt("subTopicType",subTopicType);
            contentFragment.setArguments(bundle);
        }
        if (contentFragment != null) {
            // Later code reaches the form through the field, not through this tag.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_create_doc, contentFragment, "create_doc_common_fragment").commit();
        }

        // LocalBroadcastManager delivers only within this app process. Any screen here that sends
        // this action closes this activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                closeReceiver, new IntentFilter("com.iflytek.sparkdoc.CLOSE_ACTIVITIES_ACTION"));

    }

    @Override
    public void onBackPressed() {
        // The form can consume the press. Otherwise the default closes the activity.
        if (contentFragment != null && contentFragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Context.getColor resolves the resource to a color value, which is then applied to the
     * window's status bar.
     */
    public final void setStatusBarColorRes(@ColorRes int colorId) {
        Window window = getWindow();
        window.setStatusBarColor(getColor(colorId));
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy pairs with the registration in onCreate. Without it
        // the manager would keep a reference to the finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
