/*
 * Shows one document's annotation groups in a bottom sheet, with one ViewPager2 page per group and
 * an input view for new annotations and replies. Each time the view model's annotation list emits,
 * onStart rebuilds three structures that must stay in step: the ordered gid list, the flat
 * annotation list and the per-group map. These drive the adapter, the dot indicators and the title
 * count. The create and delete methods edit the same structures in place, then push the result to
 * the current page's fragment and to the web view through JsAccessEntrace. Page changes move the
 * web view highlight and set the gid that new annotations go into.
 */
package com.iflytek.sparkdoc.note.annotation;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sdk.IFlyDocSDK.model.annotation.AnnotationChange;
import com.iflytek.sdk.IFlyDocSDK.utils.LogUtil;
import com.iflytek.sdk.IFlyDocSDK.utils.StringUtils;
import com.iflytek.sparkdoc.R;
import mention.InsertMention;
import com.iflytek.sparkdoc.function.note.mention.MultipleMentionActivity;
import app.util.ToastUtils;
import com.iflytek.sdk.IFlyDocSDK.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.AnnotationViewModel;
import com.iflytek.sparkdoc.views.dialog.BaseCoordinateDialog;

import com.just.agentweb.JsAccessEntrace;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.KeyboardUtils;
import io.reactivex.Observable;

/**
 * setJsAccessEntrace must be called before the dialog is shown, because onPageSelected, onDismiss
 * and the delete and notify paths call mJsAccessEntrace without a null check.
 */
public class AnnotationBottomDialog extends BaseCoordinateDialog implements View.OnClickListener, AnnotationReplyFragment.DeleteAnnotationListener {

    private static final String TAG = AnnotationBottomDialog.class.getSimpleName();
    /**
     * Request code for the mention picker started from onMentionInput; onActivityResult only acts
     * on this code.
     */
    public static final int REQUEST_METION_ANNOTATION = 100;

    public static final String KEY_ANNOTATION_GID = "annotationGid";
    public static final String KEY_START_ANNOTATION_GID = "start_annotationGid";
    public static final String KEY_IS_NEW = "isNew";
    public static final String KEY_COUNT = "count";

    public AnnotationInputView annotationInputView;
    public ViewPager2 viewPager2;
    public TextView textViewAnnotation;
    public TextView textViewOk;
    public LinearLayout llIndicator;
    public View mRoot;
    private JsAccessEntrace mJsAccessEntrace;

    /**
     * Sheet height used whenever the keyboard is hidden; computed once in onCreateDialog.
     */
    private int oriDialogHeight;
    private String mFid;
    /**
     * Gid of the group on the current page, or null when there are no pages; new annotations from
     * the create button are added to this group.
     */
    private String mCurAnnotationGid;
    private AnnotationViewModel mAnnotationViewModel;
    /**
     * Page order: position i of the pager shows the group whose gid is at index i here.
     */
    private List<String> mValidAnnotationGidList = new ArrayList<>();
    /**
     * Flat list of every annotation shown across all pages; delete and create check membership
     * here before touching the map.
     */
    private List<Annotation> mValidAnnotationList = new ArrayList<>();
    /**
     * For each gid, its annotations in display order (each root followed by its replies).
     * Fragments receive these same list objects.
     */
    private Map<String, List<Annotation>> mChildDataSourceMap = new HashMap<>();
    private AnnotationFragmentAdapter mFragmentStateAdapter;
    /**
     * Guards onStart so the annotation list LiveData is observed only once, even when the dialog
     * is started again.
     */
    private boolean mAnnotationListObserved;

    private void mentionUser(long uid) {
        ToastUtils.show("请求网络，通知用户");
    }

    /**
     * annotationGid is passed to AnnotationHelper when picking the valid groups.
     * start_annotationGid only picks the page shown first. The bundle keys match
     * KEY_ANNOTATION_GID and KEY_START_ANNOTATION_GID.
     */
    public static AnnotationBottomDialog newInstance(String fid, String annotationGid, String start_annotationGid) {
        Bundle bundle = new Bundle();
        bundle.putString("fid", fid);
        bundle.putString("annotationGid", annotationGid);
        bundle.putString("start_annotationGid", start_annotationGid);

        AnnotationBottomDialog bottomDialog = new AnnotationBottomDialog();
        bottomDialog.setArguments(bundle);
        return bottomDialog;
    }

    /**
     * Installed while the keyboard is up: any drag is answered by forcing the sheet back to
     * expanded, so the sheet cannot be pulled down during typing.
     */
    public class AnnotationBottomSheetCallback extends BaseBottomSheetCallback {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            super.onStateChanged(bottomSheet, newState);
            if (newState == BottomSheetBehavior.STATE_DRAGGING) {
                BottomSheetBehavior rootSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                rootSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        }
    }

    /**
     * Pages are keyed by gid rather than position, so a page keeps its fragment when groups are
     * inserted or removed before it.
     */
    public class AnnotationFragmentAdapter extends FragmentStateAdapter {

        public AnnotationFragmentAdapter(FragmentManager fragmentManager, Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @Override
        public boolean containsItem(long itemId) {
            for (int i = 0; i < mValidAnnotationGidList.size(); i++) {
                String gid = mValidAnnotationGidList.get(i);
                if (gid.hashCode() == itemId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getItemCount() {
            return mValidAnnotationGidList.size();
        }

        @Override
        public long getItemId(int position) {
            String gid = mValidAnnotationGidList.get(position);
            return gid.hashCode();
        }

        @NonNull
        @Override
        public AnnotationReplyFragment createFragment(int position) {
            String gid = mValidAnnotationGidList.get(position);
            List<Annotation> dataSource = getChildDataSource(gid);
            AnnotationReplyFragment annotationReplyFragment = AnnotationReplyFragment.newInstance(mFid, gid);
            annotationReplyFragment.setDataSource((ArrayList<Annotation>) dataSource);
            annotationReplyFragment.setDeleteAnnotationListener(AnnotationBottomDialog.this);
            annotationReplyFragment.replyAnnotationLiveData.observe(annotationReplyFragment, replyAnnotation -> annotationInputView.setReplyAnnotation(replyAnnotation));
            return annotationReplyFragment;
        }
    }

    /**
     * Returns the stored list itself, not a copy. For an unknown gid it returns a fresh empty
     * ArrayList, which keeps the ArrayList cast in createFragment valid.
     */
    public List<Annotation> getChildDataSource(String gid) {
        List<Annotation> dataSource = new ArrayList<>();
        if (mChildDataSourceMap.containsKey(gid)) {
            dataSource = mChildDataSourceMap.get(gid);
        }

        return dataSource;
    }

    private KeyboardUtils.OnSoftInputChangedListener onSoftInputChangedListener = new KeyboardUtils.OnSoftInputChangedListener() {
        @Override
        public void onSoftInputChanged(int height) {
            llIndicator.setVisibility(height > 0 ? View.GONE : View.VISIBLE);
            int indicatorChildCount = llIndicator.getChildCount();
            for (int i = 0; i < indicatorChildCount; i++) {
                View indicator = llIndicator.getChildAt(i);
                ViewGroup.LayoutParams params = indicator.getLayoutParams();
                params.height = height > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
                indicator.setLayoutParams(params);
            }
            ViewGroup.LayoutParams params = llIndicator.getLayoutParams();
            params.height = height > 0 ? 0 : Utils.dp2px(16);
            llIndicator.setLayoutParams(params);

            ViewGroup.LayoutParams layoutParams = ((ViewGroup) mRoot.getParent()).getLayoutParams();
            layoutParams.height = height > 0 ? ViewGroup.LayoutParams.MATCH_PARENT : oriDialogHeight;
            viewPager2.setUserInputEnabled(height <= 0);
            BottomSheetBehavior bottomSheetBehavior = getBottomSheetBehavior();
            if (bottomSheetBehavior != null) {
                bottomSheetBehavior.setBottomSheetCallback(height > 0 ?
                        new AnnotationBottomSheetCallback() : mBottomSheetCallback);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful result from the mention picker that carries data. A missing
        // key_mention extra is ignored.
        if (requestCode == REQUEST_METION_ANNOTATION && resultCode == Activity.RESULT_OK && data != null) {
            String jsonStr = data.getStringExtra("key_mention");
            if (jsonStr == null) return;
            InsertMention mention = GsonUtils.fromJson(jsonStr, InsertMention.class);
            annotationInputView.insertMetion(mention.name, mention.uid, mention.fid, mention.type);
            // Only mentions of type user trigger mentionUser; other mention types are just
            // inserted into the input.
            if ("user".equals(mention.type)) {
                mentionUser(mention.uid);
            }

            // 延时后重新聚焦输入框
            Observable.timer(200L, TimeUnit.MILLISECONDS)
                    .observeOn(Schedulers.io())
                    .subscribe(aLong -> {
                        annotationInputView.post(() -> annotationInputView.focus());
                    });
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_create_annotation) {/*创建批注*/
            // The content pair (first and second) is handed to the view model together with
            // mCurAnnotationGid. The input is cleared only when the view model returns a non-null
            // annotation.
            annotationInputView.getCreateAnnotationContent().observe(this, content -> {
                mAnnotationViewModel.createAnnotation(mFid, mCurAnnotationGid, content.first, content.second).observe(this, annotation -> {
                    if (annotation != null) {
                        annotationInputView.clearContent();
                    }
                });
            });
        } else if (id == R.id.tv_finish) {/*完成*/
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model is created here, before onCreateDialog and onStart use it.
        mAnnotationViewModel = createViewModelProvider().get(AnnotationViewModel.class);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomSheetEdit);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        mRoot = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bottom_view, null, false);
        viewPager2 = mRoot.findViewById(R.id.view_pager2);
        textViewAnnotation = mRoot.findViewById(R.id.tv_annotate);
        textViewOk = mRoot.findViewById(R.id.tv_finish);
        annotationInputView = mRoot.findViewById(R.id.annotate);
        llIndicator = mRoot.findViewById(R.id.ll_indicator_container);
        mRoot.findViewById(R.id.iv_create_annotation).setOnClickListener(this);
        mRoot.findViewById(R.id.tv_finish).setOnClickListener(this);

        // Screen height less the status and navigation bars, minus 13/16 of the screen width. For
        // example, 2400 − 100 − 100 − 1080·13/16 = 2200 − 877 = 1323 px.
        oriDialogHeight = (ScreenUtils.getScreenHeight() - BarUtils.getStatusBarHeight() - BarUtils.getNavBarHeight()) - ScreenUtils.getScreenWidth() * 13 / 16;
        initDialog(dialog, mRoot, oriDialogHeight);

        mFragmentStateAdapter = new AnnotationFragmentAdapter(getChildFragmentManager(), getLifecycle());
        viewPager2.setAdapter(mFragmentStateAdapter);
        // The same callback object is unregistered in onDismiss and also called directly after a
        // group is deleted.
        viewPager2.registerOnPageChangeCallback(mOnPageChangeCallback);

        // The listener needs mRoot, llIndicator and viewPager2, which are all assigned above.
        KeyboardUtils.registerSoftInputChangedListener(getActivity(), onSoftInputChangedListener);

        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.iflytek.sparkdoc.R.id.design_bottom_sheet);
        if (bottomSheet != null) {
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }

        // Stops the parent views from intercepting touches that start in the input web view, so
        // its own scrolling is not taken over by the sheet. Returning false still lets the web
        // view handle the event.
        annotationInputView.getmWebView().setOnTouchListener((v, event) -> {
            ((ViewGroup) mRoot).requestDisallowInterceptTouchEvent(true);
            return false;
        });

        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        if (viewPager2 != null) {
            viewPager2.unregisterOnPageChangeCallback(mOnPageChangeCallback);
        }
        // Requires the dialog to still be attached to an activity. The JS call below with a null
        // gid and false clears any annotation highlight in the document.
        KeyboardUtils.unregisterSoftInputChangedListener(getActivity().getWindow());
        mJsAccessEntrace.callJs(StringUtils.getJS("handler.toggleHighlightAnnotation('%s',%s);", null, false));
        super.onDismiss(dialog);
    }

    // 删除一个批注分组的所有批注
    public void deleteLocalAnnotationGroup(String gid) {
        // Unknown gids are ignored. Otherwise the group's highlight formatting is removed in the
        // web view and the group is dropped from all three structures.
        if (!mValidAnnotationGidList.contains(gid)) return;
        mJsAccessEntrace.callJs(StringUtils.getJS("handler.unFormatAnnotation('%s');", gid));
        // The index is read before removal, so notifyItemRemoved gets the position the page had.
        int index = mValidAnnotationGidList.indexOf(gid);
        mValidAnnotationGidList.remove(gid);
        mChildDataSourceMap.remove(gid);
        // Walks backwards so removing entries does not skip the element that shifts into the freed
        // slot.
        for (int i = mValidAnnotationList.size() - 1; i >= 0; i--) {
            Annotation annotation = mValidAnnotationList.get(i);
            if (TextUtils.equals(annotation.annotationGid, gid)) {
                mValidAnnotationList.remove(annotation);
            }
        }
        mFragmentStateAdapter.notifyItemRemoved(index);
        addViewPagerIndicator();
        // With no groups left, the keyboard is hidden and the input view is removed, since there
        // is no group to post into.
        if (annotationInputView != null && annotationInputView.getVisibility() == View.VISIBLE && mValidAnnotationGidList.isEmpty()) {
            KeyboardUtils.hideSoftInput(annotationInputView.getmWebView());
            annotationInputView.setVisibility(View.GONE);
        }
        // Calls onPageSelected directly, so the current gid, highlight, title count and dots match
        // whatever page now sits at the current position. onPageSelected clamps a position that is
        // now past the end.
        mOnPageChangeCallback.onPageSelected(viewPager2.getCurrentItem());
    }

    // 删除一条批注
    public void deleteLocalAnnotation(Annotation annotation) {
        LogUtil.d(TAG, "deleteLocalAnnotation gid: " + annotation.annotationGid + ", id: " + annotation.id);
        if (!mValidAnnotationList.contains(annotation)) return;
        if (mChildDataSourceMap.containsKey(annotation.annotationGid)) {
            List<Annotation> childAnnotationList = mChildDataSourceMap.get(annotation.annotationGid);
            childAnnotationList.remove(annotation);
            // 如果是批注分组主批注 需要找到所有的子批注一并删除
            if (TextUtils.isEmpty(annotation.rootId)) { // 根批注没有rootId
                for (int i = childAnnotationList.size() - 1; i >= 0; i--) {
                    Annotation an = childAnnotationList.get(i);
                    if (TextUtils.equals(annotation.id, an.rootId)) {
                        childAnnotationList.remove(an);
                        mValidAnnotationList.remove(an);
                    }
                }
            }
            // 如果批注分组为空，则删除分组
            if (childAnnotationList.isEmpty()) {
                deleteLocalAnnotationGroup(annotation.annotationGid);
                return;
            }
            mValidAnnotationList.remove(annotation);
            notifyAnnotationDataChange(annotation.annotationGid);
        }
    }

    // 删除自己新建的批注分组 or 批注分组的主评论
    @Override
    public void deleteAnnotation(String id) {
        mAnnotationViewModel.deleteAnnotation(id);
    }

    // 翻页
    public ViewPager2.OnPageChangeCallback mOnPageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            LogUtil.d(TAG, "onPageSelected position: " + position + ", size: " + mValidAnnotationGidList.size());
            // Clears every highlight first, then highlights only the current group below.
            mJsAccessEntrace.callJs(StringUtils.getJS("handler.toggleHighlightAnnotation('%s',%s);", null, false));
            int size = mValidAnnotationGidList.size();
            if (size == 0) {
                mCurAnnotationGid = null;
            } else {
                // Clamps a position past the end to the last page. For example, position 3 with 3
                // groups becomes 2; the clamped value is also used for the dots.
                if (position > size - 1) {
                    position = size - 1;
                    mCurAnnotationGid = mValidAnnotationGidList.get(position);
                } else {
                    mCurAnnotationGid = mValidAnnotationGidList.get(position);
                }
            }
            if (mCurAnnotationGid != null) {
                mJsAccessEntrace.callJs(StringUtils.getJS("handler.toggleHighlightAnnotation('%s',%s);", mCurAnnotationGid, true));
                List<Annotation> dataSource = mChildDataSourceMap.get(mCurAnnotationGid);
                // The title shows the number of entries in the group, roots and replies together.
                textViewAnnotation.setText(dataSource != null ? "批注(" + dataSource.size() + ")" : "批注");
            } else {
                textViewAnnotation.setText("批注");
            }
            int childCount = llIndicator.getChildCount();
            for (int i = 0; i < childCount; i++) {
                ImageView indicator = (ImageView) llIndicator.getChildAt(i);
                int resId = i == position ? R.drawable.circle_indicator_checked : R.drawable.circle_indicator_unchecked;
                indicator.setImageResource(resId);
            }
        }
    };

    /**
     * Rebuilds one dot per group from scratch. The dot at the pager's current item is checked, and
     * every dot after the first gets a 4 dp left margin.
     */
    public void addViewPagerIndicator() {
        llIndicator.removeAllViews();
        int size = mValidAnnotationGidList.size();
        for (int i = 0; i < size; i++) {
            ImageView indicator = new ImageView(getContext());
            indicator.setImageResource(viewPager2.getCurrentItem() == i ? R.drawable.circle_indicator_checked : R.drawable.circle_indicator_unchecked);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i > 0) {
                layoutParams.leftMargin = Utils.dp2px(4);
            }
            llIndicator.addView(indicator, layoutParams);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle arguments = getArguments();
        // Arguments are read again on every start. The observer below captures gid and start_gid
        // from the first start only.
        mFid = arguments.getString("fid");
        String gid = arguments.getString("annotationGid");
        String start_gid = arguments.getString("start_annotationGid");

        if (!mAnnotationListObserved) {
        mAnnotationListObserved = true;
        mAnnotationViewModel.getAnnotationList(mFid, null).observe(this, allAnnotationList -> {
            // Each emission replaces all three structures in full, so stale groups never survive a
            // refresh.
            mValidAnnotationGidList.clear();
            mValidAnnotationList.clear();
            mChildDataSourceMap.clear();
            List<String> validAnnotationGidList = AnnotationHelper.getValidAnnotationGidList(gid, allAnnotationList);
            mValidAnnotationGidList.addAll(validAnnotationGidList);
            Comparator<Annotation> comparator = (o1, o2) -> Long.compare(o1.createTime, o2.createTime);
            List<Map<String, String>> grouplist = new ArrayList<>();
            for (String g : mValidAnnotationGidList) {
                Map<String, String> baseMap = new HashMap();
                List<Annotation> annotationList = new ArrayList<>();
                List<Annotation> rootAnnotations = new ArrayList<>();
                List<Annotation> childAnnotations = new ArrayList<>();
                // Within each group, roots and replies are each sorted by createTime, then every
                // root is followed by its own replies. For example, roots R1(t=5), R2(t=1) and
                // reply C(root R1, t=3) give R2, R1, C. A reply whose rootId matches no root in
                // the group is left out.
                for (Annotation annotation : allAnnotationList) {
                    if (TextUtils.equals(g, annotation.annotationGid)) {
                        if (TextUtils.isEmpty(annotation.rootId)) {
                            rootAnnotations.add(annotation);
                        } else {
                            childAnnotations.add(annotation);
                        }
                    }
                }
                Collections.sort(rootAnnotations, comparator);
                Collections.sort(childAnnotations, comparator);
                for (Annotation annotation : rootAnnotations) {
                    annotationList.add(annotation);
                    for (Annotation childAnnotation : childAnnotations) {
                        if (TextUtils.equals(annotation.id, childAnnotation.rootId)) {
                            annotationList.add(childAnnotation);
                        }
                    }
                }
                mValidAnnotationList.addAll(annotationList);
                baseMap.put(KEY_COUNT, String.valueOf(annotationList.size()));
                baseMap.put(KEY_ANNOTATION_GID, g);
                grouplist.add(baseMap);
                mChildDataSourceMap.put(g, annotationList);
            }
            LogUtil.d(TAG, "==mChildDataSourceMap==" + mChildDataSourceMap);
            addViewPagerIndicator(); // 因为mValidAnnotationGidList已经更新了
            // The input is shown only while at least one group exists.
            annotationInputView.setVisibility(mValidAnnotationGidList.isEmpty() ? View.GONE : View.VISIBLE);
            mFragmentStateAdapter.notifyDataSetChanged();
            int index = mValidAnnotationGidList.indexOf(start_gid);
            if (index != -1) {
                // Posted so the jump to the starting group runs after notifyDataSetChanged above.
                // A start gid that is not among the valid groups leaves the pager on its current
                // page.
                viewPager2.post(() -> viewPager2.setCurrentItem(index, false));
            }
        });
        }

        // Set on every start. A mention request hides the keyboard and opens the picker for this
        // document, and the result returns through onActivityResult.
        annotationInputView.setOnAnnotateListener(new AnnotationInputView.onAnnotateListener() {
            @Override
            public boolean getAnnotatePermission() {
                return false;
            }

            @Override
            public void onMentionInput(boolean isMention) {
                if(isMention){
                    KeyboardUtils.hideSoftInput(annotationInputView.getmWebView());
                    Intent intent = new Intent(getContext(), MultipleMentionActivity.class);
                    intent.putExtra("fid", mFid);
                    startActivityForResult(intent, REQUEST_METION_ANNOTATION);
                }
            }
        });
    }

    // 新建一条批注
    public void createOneAnnotation(AnnotationChange annotationChange, String start_annotationGid) {
        // An existing group gets the new entry added in place. An unseen gid goes through the
        // new-group path.
        if (mValidAnnotationGidList.contains(annotationChange.annotationGid) &&
                !mValidAnnotationList.contains(annotationChange.detail)) {
            mValidAnnotationList.add(annotationChange.detail);
            List<Annotation> annotationList = mChildDataSourceMap.get(annotationChange.annotationGid);
            // A reply is inserted right after the last entry of its thread, found by scanning
            // backwards for a sibling reply or the root. For example, with [R, C1, C2, R2] and a
            // new reply to R, C2 matches at index 2, so the reply goes in at index 3. If nothing
            // matches, the group list is left unchanged.
            if (!TextUtils.isEmpty(annotationChange.detail.rootId)) {
                for (int i = annotationList.size() - 1; i >= 0; i--) {
                    Annotation annotation = annotationList.get(i);
                    if (TextUtils.equals(annotation.rootId, annotationChange.detail.rootId) ||
                            TextUtils.equals(annotation.id, annotationChange.detail.rootId)) {
                        annotationList.add(i + 1, annotationChange.detail);
                        break;
                    }
                }
            } else {
                // A new root in an existing group is appended at the end of that group.
                annotationList.add(annotationChange.detail);
            }
        } else if (!mValidAnnotationGidList.contains(annotationChange.annotationGid)) {
            mValidAnnotationGidList.add(annotationChange.annotationGid);
            mValidAnnotationList.add(annotationChange.detail);

            // The page order is recomputed over the flat list, which now includes the new entry.
            // The new page's index is read from that order, so notifyItemInserted uses the new
            // group's real position.
            List<String> validAnnotationGidList = AnnotationHelper.getValidAnnotationGidList(start_annotationGid, mValidAnnotationList);
            mValidAnnotationGidList.clear();
            mValidAnnotationGidList.addAll(validAnnotationGidList);
            int index = mValidAnnotationGidList.indexOf(annotationChange.annotationGid);

            List<Annotation> childAnnotations = new ArrayList<>();
            childAnnotations.add(annotationChange.detail);
            mChildDataSourceMap.put(annotationChange.annotationGid, childAnnotations);
            mFragmentStateAdapter.notifyItemInserted(index);
            addViewPagerIndicator();
        }
        notifyAnnotationDataChange(annotationChange.annotationGid);
    }

    // 通知AnnotationReplyFragment、annotationInputView
    public void notifyAnnotationDataChange(String gid) {
        // The web view's annotation marks are refreshed from the flat state on every change,
        // whichever group changed.
        AnnotationHelper.refreshWebViewAnnotations(mJsAccessEntrace, mValidAnnotationGidList, mValidAnnotationList);
        List<Annotation> annotationList = mChildDataSourceMap.get(gid);
        if (annotationList == null) {/*发现可能会遇到空的情况*/
            annotationList = Collections.emptyList();
        }
        Pair<String, List<Annotation>> dataPair = Pair.create(gid, annotationList);
        if (mFragmentStateAdapter != null) {
            // FragmentStateAdapter tags its fragments "f" plus the item id, so this finds the
            // current page's fragment only. Other pages pick up changes from the shared lists when
            // they are next created. The gid travels with the list so the receiver knows which
            // group it belongs to.
            AnnotationReplyFragment annotationReplyFragment = (AnnotationReplyFragment) getChildFragmentManager().findFragmentByTag("f" + mFragmentStateAdapter.getItemId(viewPager2.getCurrentItem()));
            if (annotationReplyFragment != null) {
                annotationReplyFragment.mChildSourceLiveData.setValue(dataPair);
            }
        }
        // The title is updated only when the changed group is the one on screen.
        if (TextUtils.equals(mCurAnnotationGid, gid)) {
            textViewAnnotation.setText(mCurAnnotationGid != null ? "批注(" + annotationList.size() + ")" : "批注");
        }
    }

    /**
     * Returns this, so it can be chained after newInstance.
     */
    public AnnotationBottomDialog setJsAccessEntrace(JsAccessEntrace jsAccessEntrace) {
        this.mJsAccessEntrace = jsAccessEntrace;
        return this;
    }
}
