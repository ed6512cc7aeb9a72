/*
 * Builds an about screen and routes its item taps. onViewCreated reads stored preferences to
 * decide whether the SIM privacy item and the share-log item are shown, fills in the version text
 * and gives most items one shared, delayed click listener. onItemClick then picks the action from
 * the tapped view's id: one of the agreement pages, the SIM privacy page, zipping and sharing
 * logs, logout, or opening the address text as a URL. A separate listener on the app icon counts
 * taps in clickCount and can switch logging on, which also persists the flag that onViewCreated
 * reads later.
 */
package app.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.editor.selection.BaseFragment;
import app.log.Logger2;
import app.network.BaseDefaultObserver;
import app.session.FileManager;
import app.session.UserManager;
import app.util.ActivityTransitionUtils;
import app.util.FileUtils;
import app.util.PrivacyAgreement;
import app.util.AppUtils;
import app.util.DelayedClickListener;
import app.util.PrefsStore;
import app.util.StringUtils;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.common.views.AppToolBar;
import com.iflytek.sparkdoc.login.activity.PrivacyAgreeActivity;
import com.iflytek.sparkdoc.mine.views.ItemMineTextView;

import java.io.File;

public class MineAboutFragment extends BaseFragment {
   public TextView versionText;
   public AppToolBar toolBar;
   /**
    * Built once in the constructor, so every item bound in bindClickListeners shares this one
    * DelayedClickListener wrapper around onItemClick.
    */
   public final View.OnClickListener clickListener;
   /**
    * Starting at 1 with the check made before the increment means taps 1 to 4 only raise the count
    * (2, 3, 4, 5) and the fifth tap sees 5 and enables logging.
    */
   public int clickCount = 1;

   public MineAboutFragment() {
      this.clickListener = DelayedClickListener.wrap((v) -> {
         this.onItemClick(v);
      });
   }

   /**
    * The arguments bundle is empty; the fragment reads no arguments.
    */
   public static MineAboutFragment newInstance() {
      Bundle arguments = new Bundle();
      MineAboutFragment fragment = new MineAboutFragment();
      fragment.setArguments(arguments);
      return fragment;
   }

   @Override
   public String getPageName() {
      return "MineAboutFragment";
   }

   @SuppressLint({"NonConstantResourceId"})
   public final void onItemClick(View view) {
      // When the fragment is detached getActivity returns null and the tap is dropped silently.
      FragmentActivity act = this.getActivity();
      if (act != null) {
         // Agreement items open only when isNetworkOnline() is true. The int passed selects the
         // document, so keep each id's number unchanged. Share log, logout and address are not
         // gated.
         switch (view.getId()) {
            case R.id.imv_mine_about_agreement:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 1);
               break;
            case R.id.imv_mine_about_children:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 4);
               break;
            case R.id.imv_mine_about_self_list:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 3);
               break;
            case R.id.imv_mine_about_third_info:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 2);
               break;
            default:
               break;
            case R.id.imv_mine_about_permission:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 5);
               break;
            case R.id.imv_mine_about_privacy:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 0);
               break;
            case R.id.imv_mine_about_privacy_abstract:
               if (!this.isNetworkOnline()) {
                  return;
               }

               PrivacyAgreement.openAgreement(act, 6);
               break;
            case R.id.imv_mine_about_share_log:
               this.shareLog();
               break;
            case R.id.imv_mine_about_sim:
               if (!this.isNetworkOnline()) {
                  return;
               }

               // Both the stored name and URL must be non-empty. If either is missing the tap does
               // nothing and shows no message.
               String simPrivacyName = PrefsStore.getDefault().getString("onekey_sim_privacy_name", "");
               String simPrivacyUrl = PrefsStore.getDefault().getString("onekey_sim_privacy_url", "");
               if (StringUtils.isNotEmpty(simPrivacyName) && StringUtils.isNotEmpty(simPrivacyUrl)) {
                  Intent intent = new Intent(this.requireContext(), PrivacyAgreeActivity.class);
                  intent.putExtra("url", simPrivacyUrl);
                  intent.putExtra("title", simPrivacyName);
                  ActivityTransitionUtils.startActivityWithAnimation(this.requireContext(), intent);
               }
               break;
            case R.id.ll_logout_container:
               UserManager.getInstance().logoutAndGoMain(this.getContext());
               break;
            case R.id.tv_mine_about_address:
               // The address item is a TextView whose displayed text is used directly as the URL
               // to open.
               CharSequence text = ((TextView)view).getText();
               this.openUrl(text.toString());
         }

      }
   }

   /**
    * Builds an implicit ACTION_VIEW intent for the parsed URI, so the system chooses which app
    * handles it.
    */
   public final void openUrl(String url) {
      Intent intent = new Intent();
      intent.setData(Uri.parse(url));
      intent.setAction("android.intent.action.VIEW");
      this.startActivity(intent);
   }

   /**
    * Each view passed must be non-null, because the shared listener is set on it without a check.
    */
   public final void bindClickListeners(View... views) {
      int len = views.length;

      for(int i = 0; i < len; ++i) {
         View view = views[i];
         view.setOnClickListener(this.clickListener);
      }

   }

   // Tapping the app icon five times turns logging on.
   private void handleLogToggleClick(boolean logOpen, View view) {
      // Both the live logger state and the stored flag captured at view creation must be off. Once
      // logging is on, Logger2.isLogOpen() is true and further taps stop counting.
      if (!Logger2.isLogOpen() && !logOpen) {
         if (this.clickCount >= 5) {
            // The icon is disabled so the toast and the preference write happen only once per
            // view.
            view.setEnabled(false);
            Logger2.setLogOpen(true);
            // Persists the flag that onViewCreated reads as logOpen, so the share-log item appears
            // the next time the view is created.
            PrefsStore.getDefault().putBoolean("key_log_OPEN", true);
            this.showToast("日志开关已打开");
         }

         // The count keeps rising on every qualifying tap. It is never reset while this fragment
         // instance lives.
         ++this.clickCount;
      }

   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Sets the status bar colour from a colour resource before the view exists.
      this.setStatusBarColorRes(R.color.color_primary_gray);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_mine_about, container, false);
   }

   @SuppressLint({"CheckResult"})
   public final void shareLog() {
      // releaseResources is called in onSuccess after either outcome of the zip.
      this.sendEmptyEvent();
      // zipLogs emits a Pair whose first value says whether zipping worked and whose second is the
      // zip File.
      Logger2.zipLogs(this.requireContext(), FileManager.getLogDir(), "com.iflytek.sparkdoc").subscribe(new BaseDefaultObserver<Pair<Boolean, File>>() {
         @Override
         public void onSuccess(Pair<Boolean, File> result) {
            Boolean success = result.first;
            File file = result.second;
            if (success) {
               // The pattern "*.zip" is passed only to get the zip MIME type for the share intent.
               FileUtils.shareFile(MineAboutFragment.this.requireContext(), file, FileUtils.guessMimeType("*.zip"));
            } else {
               MineAboutFragment.this.showToast("操作失败");
            }

            MineAboutFragment.this.releaseResources();
         }
      });
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      TextView addressView = (TextView)view.findViewById(R.id.tv_mine_about_address);
      View agreeView = view.findViewById(R.id.imv_mine_about_agreement);
      ItemMineTextView simView = (ItemMineTextView)view.findViewById(R.id.imv_mine_about_sim);
      // The SIM item is shown only when the enable flag is true and a name is stored; its title
      // comes from that name. The URL is checked later, at tap time.
      boolean simPrivacyEnable = PrefsStore.getDefault().getBoolean("onekey_sim_privacy", false);
      String simPrivacyName = PrefsStore.getDefault().getString("onekey_sim_privacy_name", "");
      if (simPrivacyEnable && StringUtils.isNotEmpty(simPrivacyName)) {
         this.showViews(simView);
         simView.setTitle(simPrivacyName);
      }

      // Read once here and captured by the icon lambda, so the value stays fixed for the life of
      // this view even after the taps turn logging on.
      boolean logOpen = PrefsStore.getDefault().getBoolean("key_log_OPEN");
      view.findViewById(R.id.iv_mine_about_icon).setOnClickListener((v) -> {
         this.handleLogToggleClick(logOpen, v);
      });
      View privacyView = view.findViewById(R.id.imv_mine_about_privacy);
      View personInfoSpecialView = view.findViewById(R.id.imv_mine_about_privacy_abstract);
      View childrenView = view.findViewById(R.id.imv_mine_about_children);
      View selfListView = view.findViewById(R.id.imv_mine_about_self_list);
      View thirdInfoView = view.findViewById(R.id.imv_mine_about_third_info);
      View permissionView = view.findViewById(R.id.imv_mine_about_permission);
      View shareLogView = view.findViewById(R.id.imv_mine_about_share_log);
      // The share-log item shows only if logging was already on when the view was built.
      if (logOpen) {
         this.showViews(shareLogView);
      }

      this.versionText = (TextView)view.findViewById(R.id.tv_mine_about_version);
      this.toolBar = (AppToolBar)view.findViewById(R.id.tool_bar);
      AppUtils.AppInfo info = AppUtils.getCurrentAppInfo();
      this.versionText.setText(info.versionName);
      // These views share clickListener. The icon keeps its own tap-counting listener set above.
      this.bindClickListeners(addressView, agreeView, privacyView, selfListView, thirdInfoView, shareLogView, simView, childrenView, permissionView, personInfoSpecialView);
   }
}
