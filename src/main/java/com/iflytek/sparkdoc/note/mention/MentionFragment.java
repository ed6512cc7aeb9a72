/*
 * Shows one filtered list of mention candidates inside MultipleMentionActivity and returns the
 * picked one to the activity's caller. The search type comes from the arguments. The keyword comes
 * from the activity's searchLiveData and the raw result from the view model's
 * mentionResultLiveData; both feed one observer that rebuilds the rows from the latest cached
 * result. That observer computes a DiffUtil diff against a snapshot of the shown list and, on
 * delivery, swaps the list the adapter shares and dispatches the updates. A tap turns the row into
 * an InsertMention, stores its Gson JSON under KEY_MENTION with RESULT_OK and finishes the
 * activity.
 */
package com.iflytek.sparkdoc.note.mention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.MentionItem;
import com.iflytek.sdk.IFlyDocSDK.model.MentionUserInfo;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseFragment;
import com.iflytek.sparkdoc.base.repository.BaseRepository;
import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;

import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import com.blankj.utilcode.util.GsonUtils;

public class MentionFragment extends BaseFragment {

    //实体的类型
    private int searchType;
    //搜索的关键词
    private String keyword;

    private String mFid;

    /**
     * Values passed as KEY_TYPE to pick the branch in getMentionItemListBySearchType; any other
     * value builds an empty list and so shows the empty view.
     */
    public static final int TYPE_ALL = 0;
    public static final int TYPE_RECENT = 1;
    public static final int TYPE_CONTACTS = 2;
    public static final int TYPE_DOCUMENT = 3;





    /**
     * Caps used only by TYPE_RECENT; both are checked against the whole list's size, header rows
     * included.
     */
    public static final int MAX_RECENT_CONTACTS = 3;

    public static final int MAX_RECENT_DOC = 3;


    /**
     * Argument key for the search type, read in onViewCreated with TYPE_RECENT as the default.
     */
    public static final String KEY_TYPE = "key_type";

    public static final String KEY_FID = "key_fid";

    /**
     * Result extra key holding the chosen mention as InsertMention JSON.
     */
    public static final String KEY_MENTION = "key_mention";

    public static final String TAG = MentionFragment.class.getSimpleName();

    /**
     * Set in onViewCreated by casting the host, so the host must be a MultipleMentionActivity or
     * the cast throws.
     */
    private MultipleMentionActivity activity;

    public RecyclerView recyclerView;

    public View emptyView;

    /**
     * The same instance is handed to the adapter. It is only mutated in the diff consumer, right
     * before the diff is dispatched.
     */
    private List<MentionItem> mMentionItemList = new ArrayList<>();

    /**
     * Latest non-null result, kept so a keyword change can rebuild the rows without waiting for
     * new data.
     */
    private DtoMentionResult mDtoMentionResult;


    private MentionAdapter mMentionAdapter;

    /**
     * Pending diff job. It is disposed before each new one, so an older diff computed from an
     * older snapshot cannot be dispatched after a newer list.
     */
    private Disposable mDiffDisposable;

    /**
     * Null is ignored, which covers a keyword arriving before any result, while mDtoMentionResult
     * is still null.
     */
    private final Observer<DtoMentionResult> mentionResultObserver = result -> {
        if(result == null){
            return;
        }
        mDtoMentionResult = result;

        // keyword is null until the first search event, and both null and empty skip filtering.
        final List<MentionItem> mentionItemList = getMentionItemListBySearchType(searchType, keyword, result);

        // Visibility switches at once, while the row contents change only when the diff arrives.
        if (mentionItemList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The diff is computed against a copy of mMentionItemList before that list is replaced. The list is
        // updated together with dispatchUpdatesTo, so the adapter never sees a count that
        // disagrees with the diff.
        if (mDiffDisposable != null) {
            mDiffDisposable.dispose();
        }
        final List<MentionItem> oldMentionItemList = new ArrayList<>(mMentionItemList);
        mDiffDisposable = Observable.just(mentionItemList).flatMap(new Function<List<MentionItem>, ObservableSource<DiffUtil.DiffResult>>() {
            @Override
            public ObservableSource<DiffUtil.DiffResult> apply(List<MentionItem> newMentionItemList) throws Exception {
                final MentionItemDiffCallback diffCallback = new MentionItemDiffCallback(oldMentionItemList, newMentionItemList);
                // detectMoves is true, so rows that only changed position are reported as moves
                // rather than as a removal plus an insertion.
                final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);
                return Observable.just(diffResult);
            }
        }).compose(BaseRepository.applySchedulers()).subscribe(new Consumer<DiffUtil.DiffResult>() {
            @Override
            public void accept(DiffUtil.DiffResult diffResult) throws Exception {
                mMentionItemList.clear();
                mMentionItemList.addAll(mentionItemList);
                diffResult.dispatchUpdatesTo(mMentionAdapter);
            }
        });


    };

    private void initView(View view) {
        // Called from onCreateView, so both views exist before onViewCreated sets up the adapter
        // and observers.
        recyclerView = view.findViewById(R.id.mention_recycle_view);
        emptyView = view.findViewById(R.id.mention_empty_view);
    }

    /**
     * The fid is stored under KEY_FID next to the search type; both are read back in
     * onViewCreated.
     */
    public static MentionFragment newInstance(int searchType,String fid) {
        Bundle args = new Bundle();
        args.putInt(KEY_TYPE, searchType);
        args.putString(KEY_FID, fid);
        MentionFragment fragment = new MentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a fresh list, so the adapter's list is untouched until the diff lands. When keyword
     * is non-empty, filtering keeps documents whose name, and contacts whose nickname, contains it
     * as a case-sensitive substring. The filtered results go into new local lists, and the
     * result's own lists are not changed.
     */
    public List<MentionItem> getMentionItemListBySearchType(int searchType, String keyword, DtoMentionResult mentionResultList) {
        List<FsItem> docList = mentionResultList.getFileInfoDTOList();
        List<MentionUserInfo> contactList = mentionResultList.getUserInfoDTOList();

        //关键词过滤
        if (keyword != null && keyword.length() > 0) {

            if (docList != null && !docList.isEmpty()) {
                docList = docList.stream().filter((item) -> {
                    String nickName = item.name;
                    return nickName.contains(keyword);
                }).collect(Collectors.toList());
            }

            if (contactList != null && !contactList.isEmpty()) {
                contactList = contactList.stream().filter((item) -> {
                    String nickName = item.nickname;
                    return nickName.contains(keyword);
                }).collect(Collectors.toList());
            }
        }


        final List<MentionItem> mentionItemList = new ArrayList<>();

        switch (searchType) {
            case TYPE_RECENT : {
                if (contactList != null && !contactList.isEmpty()) {
                    // The header row comes first, so the list size is already 1 before any contact
                    // is added.
                    mentionItemList.add(MentionItem.fromTitle("联系人"));
                    for (MentionUserInfo mentionUserInfo : contactList) {
                        final int mentionItemListSize = mentionItemList.size();
                        // Contacts are added while the size is below 4, so a header plus 3
                        // contacts stops the loop at size 4.
                        if (mentionItemListSize < MAX_RECENT_CONTACTS + 1) {
                            mentionItemList.add(MentionItem.fromMentionUserInfo(mentionUserInfo,keyword));
                        } else {
                            break;
                        }
                    }
                }

                if (docList != null && !docList.isEmpty()) {
                    mentionItemList.add(MentionItem.fromTitle("文档"));
                    for (FsItem item : docList) {
                        final int mentionItemListSize = mentionItemList.size();
                        // The bound of 8 counts every row so far, so the number of documents
                        // depends on the contacts shown. With 3 contacts the size is 5 after this
                        // header and 3 documents fit; with no contacts the size is 1 and up to 7
                        // documents fit.
                        if (mentionItemListSize < MAX_RECENT_CONTACTS + 1 + MAX_RECENT_DOC + 1) {
                            mentionItemList.add(MentionItem.fromFsItem(item,keyword));
                        } else {
                            break;
                        }
                    }
                }
                break;
            }
            // No caps here: every filtered contact and document gets a row, each group under its
            // own header.
            case TYPE_ALL:{

                if (contactList != null && !contactList.isEmpty()) {
                    mentionItemList.add(MentionItem.fromTitle("联系人"));
                    for (MentionUserInfo mentionUserInfo : contactList) {
                        mentionItemList.add(MentionItem.fromMentionUserInfo(mentionUserInfo,keyword));
                    }
                }

                if (docList != null && !docList.isEmpty()) {
                    mentionItemList.add(MentionItem.fromTitle("文档"));
                    for (FsItem item : docList) {
                        mentionItemList.add(MentionItem.fromFsItem(item,keyword));
                    }
                }
                break;
            }
            // The contacts and document tabs add no header rows.
            case TYPE_CONTACTS:{
                if (contactList != null && !contactList.isEmpty()) {
                    for (MentionUserInfo mentionUserInfo : contactList) {
                        mentionItemList.add(MentionItem.fromMentionUserInfo(mentionUserInfo,keyword));
                    }
                }
                break;
            }
            case TYPE_DOCUMENT:{
                if (docList != null && !docList.isEmpty()) {
                    for (FsItem item : docList) {
                        mentionItemList.add(MentionItem.fromFsItem(item,keyword));
                    }
                }
                break;
            }
        }

        return mentionItemList;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mention_view, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        // A missing type falls back to TYPE_RECENT.
        searchType = args.getInt(KEY_TYPE, TYPE_RECENT);
        mFid = args.getString(KEY_FID);

        activity = (MultipleMentionActivity) getActivity();
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter shares mMentionItemList, which stays empty until the first result is diffed
        // in.
        mMentionAdapter = new MentionAdapter(mMentionItemList);
        recyclerView.setAdapter(mMentionAdapter);
        mMentionAdapter.setMentionItemClickListener((mentionItem) -> {

            final InsertMention mention;
            // Header rows get no click listener, so only contact (0x1002) and document rows arrive
            // here; anything other than 0x1002 is read as a document through fsItem.
            if (mentionItem.type == 0x1002) {
                final MentionUserInfo userInfo = mentionItem.userInfo;
                 mention = InsertMention.createUserMention(
                        userInfo.nickname,
                        userInfo.uid
                );
            } else {
                final FsItem fsItem = mentionItem.fsItem;
                mention = InsertMention.createDocumentMention(fsItem.name, fsItem.fid,fsItem.docType);
            }

            // The caller receives the mention as JSON under KEY_MENTION, and the activity finishes
            // right after, so the first tap ends the picker.
            final String content = GsonUtils.toJson(mention);
            final Intent intent = new Intent();
            intent.putExtra(KEY_MENTION, content);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        });

        // Observing with the view's lifecycle removes both observers when the view is destroyed,
        // so a recreated view does not stack duplicate observers.
        final LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

        // value.first says whether a search is active, and when false the keyword resets to empty.
        // The cached result is then replayed so the rows refilter at once.
        activity.searchLiveData.observe(viewLifecycleOwner, value -> {
            if (value.first) {
                keyword = (String) value.second;
            } else {
                keyword = "";
            }
            mentionResultObserver.onChanged(mDtoMentionResult);

        });
        // LiveData delivers its current value when this observer becomes active, so a result that
        // is already loaded shows without waiting for a new one.
        activity.mFsOptViewModel.mentionResultLiveData.observe(viewLifecycleOwner, mentionResultObserver);
    }


    /**
     * Identity is checked in the order title, user uid, document fid, and the first part present
     * on both rows decides. Contents compare the displayed name together with the keyword.
     */
    public static class MentionItemDiffCallback extends DiffUtil.Callback {

        private List<MentionItem> mOldList;
        private List<MentionItem> mNewList;

        public MentionItemDiffCallback(List<MentionItem> oldList, List<MentionItem> newList) {
            this.mOldList = oldList;
            this.mNewList = newList;
        }

        @Override
        public int getOldListSize() {
            return mOldList.size();

        }

        @Override
        public int getNewListSize() {
            return mNewList.size();
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MentionItem oldMentionItem = mOldList.get(oldItemPosition);
            MentionItem newMentionItem = mNewList.get(newItemPosition);

            if(oldMentionItem.title != null && newMentionItem.title != null){
                return TextUtils.equals(oldMentionItem.title,newMentionItem.title);
            }

            MentionUserInfo oldMentionUserInfo = oldMentionItem.userInfo;
            MentionUserInfo newMentionUserInfo = newMentionItem.userInfo;
            if(oldMentionUserInfo != null && newMentionUserInfo != null){
                return oldMentionUserInfo.uid == newMentionUserInfo.uid;
            }

            FsItem oldDocumentInfo = oldMentionItem.fsItem;
            FsItem newDocumentInfo = newMentionItem.fsItem;
            if(oldDocumentInfo != null && newDocumentInfo != null){
                return TextUtils.equals(oldDocumentInfo.fid,newDocumentInfo.fid);
            }

            // Reached when no part is present on both rows, as with a contact row against a
            // document row, so they count as different items.
            return false;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MentionItem oldMentionItem = mOldList.get(oldItemPosition);
            MentionItem newMentionItem = mNewList.get(newItemPosition);

            MentionUserInfo oldMentionUserInfo = oldMentionItem.userInfo;
            MentionUserInfo newMentionUserInfo = newMentionItem.userInfo;
            if(oldMentionUserInfo != null && newMentionUserInfo != null){
                // The keyword is compared too, so changing it rebinds the row and refreshes the
                // highlight even when the nickname is unchanged.
                return TextUtils.equals(oldMentionUserInfo.nickname,newMentionUserInfo.nickname) &&
                        TextUtils.equals(oldMentionItem.keyword,newMentionItem.keyword);
            }

            FsItem oldDocumentInfo = oldMentionItem.fsItem;
            FsItem newDocumentInfo = newMentionItem.fsItem;
            if(oldDocumentInfo != null && newDocumentInfo != null){
                return TextUtils.equals(oldDocumentInfo.name,newDocumentInfo.name) &&
                        TextUtils.equals(oldMentionItem.keyword,newMentionItem.keyword);
            }

            // The title is checked last here but first in areItemsTheSame; DiffUtil only asks
            // about pairs already judged the same item.
            if(oldMentionItem.title != null && newMentionItem.title != null){
                return TextUtils.equals(oldMentionItem.title,newMentionItem.title);
            }

            return true;
        }



    }


}
