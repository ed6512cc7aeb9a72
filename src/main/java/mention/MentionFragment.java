/*
 * Shows mention candidates for the host MultipleMentionActivity and returns the chosen one as an
 * activity result. onViewCreated reads the list mode from the arguments, attaches an adapter over
 * the shared items list, and observes the activity's keyword stream and search results. Each
 * result or keyword change goes through onResultLoaded, which calls buildMentionList to filter and
 * arrange the rows, toggles the empty view, and diffs the old rows against the new ones before
 * updating the adapter. A click builds an InsertMention, puts it as JSON into the result Intent
 * and finishes the activity.
 */
package mention;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.MentionItem;
import com.iflytek.sdk.IFlyDocSDK.model.MentionUserInfo;
import com.iflytek.sdk.IFlyDocSDK.model.fs.FsItem;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoMentionResult;
import com.iflytek.sparkdoc.function.note.mention.MultipleMentionActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import app.network.BaseDefaultObserver;
import app.editor.selection.BaseFragment;
import app.util.HttpRequestUtils;

import app.repository.BaseRepository;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MentionFragment extends BaseFragment {
    public RecyclerView recyclerView;
    public View emptyView;
    public MentionAdapter adapter;
    /**
     * The same list object is handed to the adapter, so it is only changed in place (clear and
     * addAll) and never reassigned.
     */
    public List<MentionItem> items = new ArrayList<>();
    /**
     * Null until the keyword stream first emits; buildMentionList treats null and "" alike as no
     * filter.
     */
    public String keyword;
    /**
     * List mode read from the "key_type" argument; buildMentionList uses it to choose sections and
     * limits.
     */
    public int type;
    public String fileId;
    /**
     * The last result is kept so a keyword change can rebuild the list without new data.
     */
    public DtoMentionResult result;
    public MultipleMentionActivity activity;

    /**
     * Stored as a field so onKeywordChanged can run the same handler directly with the cached
     * result.
     */
    public final Observer<DtoMentionResult> resultObserver = this::onResultLoaded;
    /**
     * The diff pipeline of the most recent result, kept so a newer result can dispose of it.
     */
    public BaseDefaultObserver<DiffUtil.DiffResult> diffObserver;

    /**
     * Case-sensitive substring match on the nickname; buildMentionList calls it only with a
     * non-empty keyword.
     */
    public static boolean matchesUserName(String keyword, MentionUserInfo userInfo) {
        return userInfo.nickname.contains(keyword);
    }

    public static boolean matchesFileName(String keyword, FsItem fsItem) {
        return fsItem.name.contains(keyword);
    }

    /**
     * The null check also covers a keyword change that arrives before any result, since
     * onKeywordChanged passes the cached result, which is still null then.
     */
    private void onResultLoaded(DtoMentionResult data) {
        if (data == null) {
            return;
        }

        this.result = data;

        // Reads the current type and keyword fields, so a keyword change followed by this call
        // filters the same data again.
        List<MentionItem> mentions = buildMentionList(type, keyword, data);
        if (mentions.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The diff is computed from a copy of the current items against the new list, so items
        // can change meanwhile; a diff still running for an older list is dropped.
        if (diffObserver != null && diffObserver.disposable != null) {
            diffObserver.disposable.dispose();
        }
        final List<MentionItem> oldItems = new ArrayList<>(items);
        diffObserver = Observable.just(mentions)
                .flatMap(new Function<List<MentionItem>, ObservableSource<DiffUtil.DiffResult>>() {
                    @Override
                    public ObservableSource<DiffUtil.DiffResult> apply(List<MentionItem> newItems) throws Exception {
                        // The diff also detects moved rows. It compares the snapshot with the new
                        // list, so the result matches what is in items just before items is
                        // replaced.
                        DiffUtil.Callback callback = new DiffCallback(oldItems, newItems);
                        return Observable.just(DiffUtil.calculateDiff(callback, true));
                    }
                })
                .compose(BaseRepository.applySchedulers())
                .subscribeWith(new BaseDefaultObserver<DiffUtil.DiffResult>() {
                    @Override
                    public void onSuccess(DiffUtil.DiffResult diffResult) {
                        // The shared list is replaced before the updates are dispatched, so the
                        // adapter already sees the new size and contents when it rebinds.
                        items.clear();
                        items.addAll(mentions);
                        diffResult.dispatchUpdatesTo(adapter);
                    }
                });
    }

    /**
     * Any row other than a contact is treated as a document; title rows never reach here because
     * the adapter gives them no click listener.
     */
    private void onItemSelected(MentionItem item) {
        InsertMention mention;
        // 4098: contact
        if (item.type == 4098) {
            MentionUserInfo userInfo = item.userInfo;
            mention = InsertMention.ofUser(userInfo.nickname, userInfo.uid);
        } else {
            FsItem fi = item.fsItem;
            mention = InsertMention.ofDocument(fi.name, fi.fid, fi.docType);
        }

        // The host reads the JSON under "key_mention". With RESULT_OK set before finish, the
        // caller receives it through its activity-result callback.
        String data = HttpRequestUtils.toJson(mention);
        Intent intent = new Intent();
        intent.putExtra("key_mention", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    private void onKeywordChanged(Pair<Boolean, String> pair) {
        // A false flag clears the filter instead of keeping the previous keyword.
        if(pair.first){
            keyword = pair.second;
        }else{
            keyword = "";
        }

        // 刷新列表
        resultObserver.onChanged(this.result);
    }

    /**
     * Both arguments are read back in onViewCreated, where a missing type falls back to 1.
     */
    public static MentionFragment newInstance(int type, String file_id) {
        Bundle args = new Bundle();
        args.putInt("key_type", type);
        args.putString("key_fid", file_id);
        MentionFragment fragment = new MentionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "MentionFragment";
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mention_view, container, false);
        bindViews(contentView);

        return contentView;
    }

    public final void bindViews(View view) {
        recyclerView = view.findViewById(R.id.mention_recycle_view);
        emptyView = view.findViewById(R.id.mention_empty_view);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        // Type 1 is the limited summary mode of buildMentionList.
        type = args.getInt("key_type", 1);
        fileId = args.getString("key_fid");

        // The cast requires the host to be a MultipleMentionActivity; its queryData and viewModel
        // are observed below.
        activity = (MultipleMentionActivity) getActivity();
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(manager);

        // The adapter is attached before the observers are registered, because onResultLoaded
        // dispatches diff updates to it.
        adapter = new MentionAdapter(items);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(this::onItemSelected);

        // Observers are tied to the view's lifecycle, so they stop when the view is destroyed,
        // even if the fragment instance remains.
        LifecycleOwner owner = getViewLifecycleOwner();
        activity.queryData.observe(owner, this::onKeywordChanged);
        activity.viewModel.mentionResult.observe(owner, resultObserver);
    }



    /**
     * First filters files by name and contacts by nickname when key is non-empty; null or empty
     * lists are passed through as they are. The lists are then arranged by type. Modes 0 and 1 add
     * a title row before each non-empty section. Modes 2 and 3 list only contacts or only
     * documents, with no title. Any other type gives an empty list.
     */
    public List<MentionItem> buildMentionList(int type, String key, DtoMentionResult data) {
        List<MentionItem> result = new ArrayList<>();
        List<FsItem> fileList = data.getFileInfoDTOList();
        List<MentionUserInfo> contacts = data.getUserInfoDTOList();

        if (key != null && key.length() > 0) {
            if (fileList != null && !fileList.isEmpty()) {
                fileList = fileList.stream().filter(fsItem -> matchesFileName(key, fsItem)).collect(Collectors.toList());
            }
            if (contacts != null && !contacts.isEmpty()) {
                contacts = contacts.stream().filter(mentionUserInfo -> matchesUserName(key, mentionUserInfo)).collect(Collectors.toList());
            }
        }

        // 0: all, 1: summary (limited), 2: contacts only, 3: documents only
        switch (type) {
            case 0:
            case 1: {
                if (contacts != null && !contacts.isEmpty()) {
                    result.add(MentionItem.fromTitle("联系人"));

                    int count = 0;
                    for (MentionUserInfo c : contacts) {
                        // count is the size of the whole result, title included. In mode 1
                        // contacts are added while the size is below 4, so the title at index 0
                        // plus at most three contacts.
                        count = result.size();
                        if (type == 1) {
                            if (count < 4) {
                                result.add(MentionItem.fromMentionUserInfo(c, key));
                            } else {
                                break;
                            }
                        } else {
                            result.add(MentionItem.fromMentionUserInfo(c, key));
                        }
                    }
                }

                if (fileList != null && !fileList.isEmpty()) {
                    result.add(MentionItem.fromTitle("文档"));

                    int count = 0;
                    for (FsItem fi : fileList) {
                        // The limit of 8 counts every earlier row as well. With three contacts,
                        // the rows up to the document title take five slots, so three files fit.
                        // With no contacts, seven files fit. Mode 1 therefore never shows more
                        // than eight rows.
                        count = result.size();
                        if (type == 1) {
                            if (count < 8) {
                                result.add(MentionItem.fromFsItem(fi, key));
                            } else {
                                break;
                            }
                        } else {
                            result.add(MentionItem.fromFsItem(fi, key));
                        }
                    }
                }
            }
            break;
            case 2: {
                if (contacts != null && !contacts.isEmpty()) {
                    for (MentionUserInfo c : contacts) {
                        result.add(MentionItem.fromMentionUserInfo(c, key));
                    }
                }
            }

            break;
            case 3: {
                if (fileList != null && !fileList.isEmpty()) {
                    for (FsItem fi : fileList) {
                        result.add(MentionItem.fromFsItem(fi, key));
                    }
                }
            }
            break;
        }

        return result;
    }

    /**
     * Compares the snapshot of the old rows with the new rows, matching each row by the kind of
     * payload it carries.
     */
    public static class DiffCallback extends DiffUtil.Callback {
        public List<MentionItem> newItems;
        public List<MentionItem> oldItems;

        public DiffCallback(List<MentionItem> oldData, List<MentionItem> newData) {
            this.oldItems = oldData;
            this.newItems = newData;
        }

        @Override
        public int getOldListSize() {
            return oldItems.size();
        }

        @Override
        public int getNewListSize() {
            return newItems.size();
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            MentionItem oItem = oldItems.get(oldItemPosition);
            MentionItem nItem = newItems.get(newItemPosition);

            MentionUserInfo oInfo = oItem.userInfo;
            if(oInfo != null){
                MentionUserInfo nInfo = nItem.userInfo;
                if(nInfo != null){
                    return TextUtils.equals(oInfo.nickname, nInfo.nickname) &&
                            TextUtils.equals(oItem.keyword, nItem.keyword);
                }
            }

            FsItem oFs = oItem.fsItem;
            if(oFs != null){
                FsItem nFs = nItem.fsItem;
                if(nFs != null){
                    return TextUtils.equals(oFs.name, nFs.name) &&
                            TextUtils.equals(oItem.keyword, nItem.keyword);
                }
            }

            String oTitle = oItem.title;
            if(oTitle != null){
                String nTitle = nItem.title;
                if(nTitle != null){
                    return TextUtils.equals(oTitle, nTitle);
                }
            }

            return true;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            MentionItem oItem = oldItems.get(oldItemPosition);
            MentionItem nItem = newItems.get(newItemPosition);

            String oTitle = oItem.title;
            if(oTitle != null){
                String nTitle = nItem.title;
                if(nTitle != null){
                    return TextUtils.equals(oTitle, nTitle);
                }
            }

            MentionUserInfo oc = oItem.userInfo;
            if (oc != null) {
                MentionUserInfo nc = nItem.userInfo;
                if (nc != null) {
                    return oc.uid == nc.uid;
                }
            }

            FsItem ofs = oItem.fsItem;
            if (ofs != null) {
                FsItem nfs = nItem.fsItem;
                if (nfs != null) {
                    return TextUtils.equals(ofs.fid, nfs.fid);
                }
            }

            return false;
        }
    }
}
