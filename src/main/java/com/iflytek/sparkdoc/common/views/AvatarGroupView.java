/*
 * A vertical, centred group holding an empty horizontal row for avatars, 22 dp tall, above a small
 * grey status line that starts with a fixed auto-save text. The constructor also prepares an
 * Editor for the signed-in user, using the uid from UserManager and an empty photo URL. The static
 * setSaveStatus maps a save-state keyword to a localized string and writes it into whichever
 * TextView it is given.
 */
package com.iflytek.sparkdoc.common.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sparkdoc.R;

import app.util.CommonUtils;

import app.session.UserManager;

import java.util.ArrayList;
import java.util.List;

public class AvatarGroupView extends LinearLayout {

    public List<Editor> editors = new ArrayList<>();
    public Editor currentEditor;

    public LinearLayout avatarContainer;
    public TextView saveStatusView;
    public Context context;

    /**
     * Static, so a single instance is shared by every AvatarGroupView and outlives any one view.
     */
    public static MutableLiveData<List<Editor>> editorsLiveData = new MutableLiveData<>();

    public AvatarGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // 初始化控件
        avatarContainer = new LinearLayout(context);
        avatarContainer.setOrientation(HORIZONTAL);
        avatarContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams avatarLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The height is overridden to a fixed 22 dp after the params are built with WRAP_CONTENT.
        avatarLp.height = CommonUtils.dpToPx(22);
        addView(avatarContainer, avatarLp);

        saveStatusView = new TextView(context);
        saveStatusView.setGravity(Gravity.CENTER);
        saveStatusView.setTextColor(getResources().getColor(R.color.grey6));
        saveStatusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // Starting text only; setSaveStatus replaces it.
        saveStatusView.setText("自动保存");
        LinearLayout.LayoutParams statusLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        statusLp.topMargin = CommonUtils.dpToPx(2);
        addView(saveStatusView, statusLp);

        currentEditor = new Editor();
        // String concatenation turns the uid value into its text form for the Editor's uid field.
        currentEditor.uid = UserManager.getInstance().getUid() + "";
        currentEditor.headPhotoUrl = "";
    }

    public static void setSaveStatus(String saveStatus, TextView saveStatusView) {
        // Strings come from the application context, so the method needs no view context and works
        // for any TextView passed in.
        Context context = CommonUtils.getApplication();
        String saveStatusText;
        // Both TextUtils.equals and equals on a literal accept null, so a null or unknown keyword
        // falls through to the auto-save text.
        if (TextUtils.equals(saveStatus, "fail")) {
            saveStatusText = context.getString(R.string.save_file_fail);
        } else if (TextUtils.equals(saveStatus, "success")) {
            saveStatusText = context.getString(R.string.save_file_success);
        } else if (TextUtils.equals(saveStatus, "upload")) {
            saveStatusText = context.getString(R.string.save_file_upload);
        } else if ("offline_save".equals(saveStatus)) {
            saveStatusText = context.getString(R.string.save_file_offline);
        } else if ("offline_success".equals(saveStatus)) {
            saveStatusText = context.getString(R.string.save_file_offline_success);
        } else {
            saveStatusText = context.getString(R.string.save_file_auto);
        }
        saveStatusView.setText(saveStatusText);
    }

}
