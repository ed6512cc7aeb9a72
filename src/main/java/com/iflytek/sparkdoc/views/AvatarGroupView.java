/*
 * Shows a row of collaborator avatars above a one-line save-status text. Editors are kept in
 * mEditorList and deduplicated by uid when added. Up to three avatars are drawn; a fourth editor
 * turns the row into overlapping avatars followed by a more icon, and later editors are only
 * stored. removeEditorAvatar rebinds the drawn avatars so they follow list order. updateEditorList
 * rebuilds everything and publishes the list through a static LiveData shared by all instances.
 * Save-state strings map to status texts through an instance method and a static twin that uses
 * the application context.
 */
package com.iflytek.sparkdoc.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.MutableLiveData;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.iflytek.sdk.IFlyDocSDK.model.Editor;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import app.session.UserManager;
import com.iflytek.sparkdoc.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @description: 头像、提示控件
 */
public class AvatarGroupView extends LinearLayout {

    private static final String TAG = AvatarGroupView.class.getSimpleName();
    private static final String STATE_SUCCESS = "success";
    private static final String STATE_FAIL = "fail";
    private static final String STATE_UPLOAD = "upload";
    public static final String STATE_OFFLINE_SAVE = "offline_save";
    public static final String STATE_OFFLINE_SUCCESS = "offline_success";
    /**
     * Through addEditorAvatar the row holds at most MAX_AVATAR_NUM avatars plus one more icon, so
     * four children at most.
     */
    private static final int MAX_AVATAR_NUM = 3;
    private TextView mTvPrompt;
    private LinearLayout mLlAvatars;
    private List<Editor> mEditorList = new ArrayList<>();
    /**
     * Static, so every AvatarGroupView writes to the same LiveData and all observers see the last
     * list set by any instance.
     */
    public static MutableLiveData<List<Editor>> mEditorLiveData = new MutableLiveData<>();

    private Context mContext;
    /**
     * Built for the current uid with an empty photo URL, which setImageUrl would render as the
     * default avatar.
     */
    private Editor mEditorSelf;

    public AvatarGroupView(Context context) {
        this(context, null);
    }

    public AvatarGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        //整个view为一个垂直 LinearLayout
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        // 头像区
        mLlAvatars = new LinearLayout(context);
        mLlAvatars.setOrientation(HORIZONTAL);
        mLlAvatars.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams lpAvatars = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Fixed 22dp row height, leaving room for the 20dp avatar images.
        lpAvatars.height = Utils.dp2px(22);
        addView(mLlAvatars, lpAvatars);

        // 提示文字区
        mTvPrompt = new TextView(context);
        mTvPrompt.setGravity(Gravity.CENTER);
        mTvPrompt.setTextColor(getResources().getColor(R.color.grey6));
        mTvPrompt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        mTvPrompt.setText("自动保存");
        LayoutParams lpPrompt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lpPrompt.topMargin = Utils.dp2px(2);
        addView(mTvPrompt, lpPrompt);

        mEditorSelf = new Editor();
        mEditorSelf.uid = "" + UserManager.getInstance().getUid();
        mEditorSelf.headPhotoUrl = "";
    }

    /**
     * 添加编辑者头像
     *
     * @param editor editor
     */
    public void addEditorAvatar(Editor editor) {
        LogUtil.d(TAG, "addEditorAvatar=" + editor);
        // A repeated uid is ignored entirely, so adding the same editor twice neither grows the
        // list nor adds a view.
        for (Editor bean : mEditorList) {
            if (TextUtils.equals(editor.uid, bean.uid)) {
                return;
            }
        }
        mEditorList.add(editor);
        int size = mEditorList.size();

        // Trace with MAX_AVATAR_NUM = 3: editors 1 to 3 each add a 20dp avatar, with a 4dp gap
        // before all but the first. Editor 4 adds the more icon instead of an avatar. Editor 5 and
        // later are stored with no view change.
        if (size > MAX_AVATAR_NUM + 1) {
            return;
        }

        if (size == MAX_AVATAR_NUM + 1) {

            // Switching to the crowded layout: every avatar after the first gets a -6dp left
            // margin so the avatars overlap.
            for (int i = 0; i < mLlAvatars.getChildCount(); i++) {
                View view = mLlAvatars.getChildAt(i);
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (i != 0) {
                    lp.leftMargin = Utils.dp2px(-6);
                    view.setLayoutParams(lp);
                }
            }

            ImageView ivMore = new ImageView(mContext);
            ivMore.setImageResource(R.drawable.ic_avatar_more);
            LayoutParams lpIV = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpIV.width = lpIV.height = Utils.dp2px(20);
            // A -20dp margin on a 20dp-wide icon pulls it back over the whole area of the third
            // avatar.
            lpIV.leftMargin = -Utils.dp2px(20);
            mLlAvatars.addView(ivMore, lpIV);
        } else {
            ImageView ivNew = new ImageView(mContext);
            LayoutParams lpIV = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lpIV.width = lpIV.height = Utils.dp2px(20);
            if (mLlAvatars.getChildCount() != 0) {
                lpIV.leftMargin = Utils.dp2px(4);
            }
            setImageUrl(ivNew, editor);
            mLlAvatars.addView(ivNew, lpIV);
        }

        mLlAvatars.invalidate();
    }

    public void removeEditorAvatar(Editor editor) {
        int size = mEditorList.size();
        int index = -1;
        // Walks backward so each removal does not shift entries still to be visited. Every entry
        // with a matching id is removed, and index ends as the 1-based position of the earliest
        // match. Matching here is by id, while addEditorAvatar deduplicates by uid.
        for (int i = size; i > 0; i--) {
            Editor bean = mEditorList.get(i - 1);
            if (editor.id == bean.id) {
                mEditorList.remove(bean);
                index = i;
            }
        }
        int listSize = mEditorList.size();
        // Removing an editor beyond the drawn ones needs no view change while more than three remain.
        if (index == -1 || (listSize > MAX_AVATAR_NUM && index > MAX_AVATAR_NUM)) {
            return;
        }
        // More than three editors remain, so the four children stay and the three avatars (every
        // child but the final more icon) are rebound to the first three editors. Example: five
        // editors, remove the second; index is 2 and listSize is 4, so the avatars now show
        // editors 1, 3 and 4.
        if (listSize > MAX_AVATAR_NUM) {
            //刷新
            int childCount = mLlAvatars.getChildCount();
            for (int i = 0; i < childCount; i++) {
                if (i != childCount - 1) {
                    ImageView child = (ImageView) mLlAvatars.getChildAt(i);
                    setImageUrl(child, mEditorList.get(i));
                }
            }
        } else if (listSize == MAX_AVATAR_NUM) {
            // Down to three: the more icon is dropped. Margins return to 0 for the first avatar
            // and 4dp for the rest, undoing the -6dp overlap, and each avatar is rebound.
            mLlAvatars.removeViewAt(mLlAvatars.getChildCount() - 1);

            for (int i = 0; i < mLlAvatars.getChildCount(); i++) {
                View view = mLlAvatars.getChildAt(i);
                LayoutParams lp = (LayoutParams) view.getLayoutParams();
                if (i == 0) {
                    lp.leftMargin = 0;
                } else {
                    lp.leftMargin = Utils.dp2px(4);
                }
                view.setLayoutParams(lp);
                ImageView child = (ImageView) view;
                setImageUrl(child, mEditorList.get(i));
            }
        } else {
            // Fewer than three: one avatar view is removed from the end and the rest are rebound,
            // so children and list entries stay one to one.
            mLlAvatars.removeViewAt(mLlAvatars.getChildCount() - 1);

            for (int i = 0; i < mLlAvatars.getChildCount(); i++) {
                ImageView child = (ImageView) mLlAvatars.getChildAt(i);
                setImageUrl(child, mEditorList.get(i));
            }
        }

        mLlAvatars.invalidate();
    }

    public void setImageUrl(ImageView imageView, Editor editor) {
        // mContext is cast to Activity, so the view must be created with an Activity context.
        // Loading into a destroyed Activity is skipped.
        if (((Activity) mContext).isDestroyed()) {
            LogUtil.d(TAG, "activity is destroyed! ");
            return;
        }
        RequestOptions options = new RequestOptions().clone().transform(new CircleCrop());
        String url = editor.headPhotoUrl;
        // A null or empty URL, or any URL containing default, loads the local ic_user_default
        // drawable instead.
        if (StringUtils.isNotEmpty(url) && url.contains("default")) {
            url = "";
        }
        RequestBuilder<Drawable> builder = Glide.with(mContext)
                .load(StringUtils.isEmpty(url) ? R.drawable.ic_user_default : url);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Only explicit positive sizes set Glide's target size. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) fail the check, while the 20dp avatars added here pass it.
        if (layoutParams != null && layoutParams.width > 0 && layoutParams.height > 0) {
            builder.override(layoutParams.width, layoutParams.height);
        }
        builder.placeholder(R.drawable.ic_user_default);
        builder.error(R.drawable.ic_user_default);
        builder.apply(options);
        builder.into(imageView);
    }

    public void switchSyncState(String state) {
        String text;
        // Unknown or null states fall through to the auto-save text. The static overload below
        // repeats this mapping and must be changed with it.
        if (TextUtils.equals(state, STATE_FAIL)) {
            text = mContext.getString(R.string.save_file_fail);
        } else if (TextUtils.equals(state, STATE_SUCCESS)) {
            text = mContext.getString(R.string.save_file_success);
        } else if (TextUtils.equals(state, STATE_UPLOAD)) {
            text = mContext.getString(R.string.save_file_upload);
        } else if (STATE_OFFLINE_SAVE.equals(state)) {
            text = mContext.getString(R.string.save_file_offline);
        } else if (STATE_OFFLINE_SUCCESS.equals(state)) {
            text = mContext.getString(R.string.save_file_offline_success);
        } else {
            text = mContext.getString(R.string.save_file_auto);
        }
        mTvPrompt.setText(text);
    }

    public static void switchSyncState(String state, TextView view) {
        String text;
        // Uses the application context, so it works for any TextView without an AvatarGroupView
        // instance.
        Context context = Utils.getApp();
        if (TextUtils.equals(state, STATE_FAIL)) {
            text = context.getString(R.string.save_file_fail);
        } else if (TextUtils.equals(state, STATE_SUCCESS)) {
            text = context.getString(R.string.save_file_success);
        } else if (TextUtils.equals(state, STATE_UPLOAD)) {
            text = context.getString(R.string.save_file_upload);
        } else if (STATE_OFFLINE_SAVE.equals(state)) {
            text = context.getString(R.string.save_file_offline);
        } else if (STATE_OFFLINE_SUCCESS.equals(state)) {
            text = context.getString(R.string.save_file_offline_success);
        } else {
            text = context.getString(R.string.save_file_auto);
        }
        view.setText(text);
    }

    public void updateEditorList(List<Editor> editors) {
        if (editors == null) {
            return;
        }
        // Clearing both the list and the views first lets addEditorAvatar rebuild the margins and
        // the more icon from scratch. Duplicate uids in editors are skipped along the way.
        mEditorList.clear();
        mLlAvatars.removeAllViews();
        for (Editor editor : editors) {
            addEditorAvatar(editor);
        }
        // Publishes the caller's list as given, including duplicates that were not drawn.
        // LiveData.setValue must be called on the main thread.
        mEditorLiveData.setValue(editors);
    }
}
