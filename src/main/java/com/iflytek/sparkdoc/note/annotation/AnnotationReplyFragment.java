/*
 * Lists one annotation thread in a RecyclerView, showing entries with an empty rootId in the root
 * layout and all others as replies. The host feeds lists through mChildSourceLiveData, tagged with
 * a gid. Only a list whose tag matches the gid passed to newInstance replaces the adapter's data,
 * and the view then scrolls to its last entry. Tapping an entry posts it to
 * replyAnnotationLiveData, and confirming a delete calls the registered DeleteAnnotationListener
 * before the entry is dropped locally. Arguments must come from newInstance, since onViewCreated
 * reads them without a null check.
 */
package com.iflytek.sparkdoc.note.annotation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iflytek.sdk.IFlyDocSDK.model.annotation.Annotation;
import com.iflytek.sparkdoc.R;
import com.blankj.utilcode.util.TimeUtils;
import com.iflytek.sparkdoc.common.views.BindingImageView;
import com.iflytek.sparkdoc.views.material.MaterialDialogBuilder;

import java.util.ArrayList;
import java.util.List;

public class AnnotationReplyFragment extends Fragment {

    private RecyclerView recyclerView;

    public MutableLiveData<Pair<String, Long>> mentionLiveData = new MutableLiveData<>();

    /**
     * Receives the annotation whose row was tapped; it is set with postValue, so only the latest
     * of several quick taps may reach observers.
     */
    public MutableLiveData<Annotation> replyAnnotationLiveData = new MutableLiveData<>();
    /**
     * Carries (gid, list) pairs; the list is cast to ArrayList and becomes the adapter's backing
     * list, so it must be an ArrayList, and later deletes remove entries from it.
     */
    public MutableLiveData<Pair<String,List<Annotation>>> mChildSourceLiveData = new MutableLiveData<>();

    private String mFid, mAnnotationGid;

    private static final String KEY_ANNOTATION_GID = "annotationGid";
    private AnnotateAdapter mAnnotationAdapter;
    private static final String TAG = "Annotation_Fragment";
    /**
     * The adapter is built on this list in onViewCreated; replacing it through setDataSource only
     * reaches the adapter if done before that.
     */
    private ArrayList<Annotation> dataSource = new ArrayList<>();

    /**
     * Deletes are applied, remotely and locally, only while this is non-null.
     */
    private DeleteAnnotationListener deleteAnnotationListener;

    private String mLastAnnotationId;

    /**
     * Stores fid and gid in the arguments Bundle; the gid is later compared against the tag of
     * each incoming list.
     */
    public static AnnotationReplyFragment newInstance(String fid, String annotationGid) {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        args.putString(KEY_ANNOTATION_GID, annotationGid);
        AnnotationReplyFragment fragment = new AnnotationReplyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Scrolls so that a target already laid out ends up at the top; otherwise it falls back to
     * RecyclerView's smoothScrollToPosition. Example: with children for positions 3 to 7 laid out
     * and a target of 5, movePosition is 2, and the list scrolls by that child's top offset,
     * putting position 5 flush with the top.
     */
    private void smoothScrollToPosition(RecyclerView rvToolList, int position) {
        int childCount = rvToolList.getChildCount();

        View firstChildView = rvToolList.getChildAt(0);
        View lastChildView = rvToolList.getChildAt(childCount - 1);
        int firstChildPosition = rvToolList.getChildLayoutPosition(firstChildView);
        int lastChildPosition = rvToolList.getChildLayoutPosition(lastChildView);
        if (position < firstChildPosition) {
            rvToolList.smoothScrollToPosition(position);
        } else if (position <= lastChildPosition) {
            int movePosition = position - firstChildPosition;
            if (movePosition >= 0 && movePosition < childCount) {
                int top = rvToolList.getChildAt(movePosition).getTop();
                rvToolList.smoothScrollBy(0, top);
            }
        } else {
            rvToolList.smoothScrollToPosition(position);
        }
    }

    /**
     * Holds its list by reference, so it shares that list with whoever supplied it; root and reply
     * rows use the two layouts chosen by getItemViewType.
     */
    public class AnnotateAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<AnnotationViewHolder> {

        public static final int ITEM_TYPE_ROOT = 1;
        public static final int ITEM_TYPE_REPLY = 2;

        private Context context;

        private ArrayList<Annotation> mDataSource;

        public AnnotateAdapter(Context context, ArrayList<Annotation> data) {
            this.context = context;
            this.mDataSource = data;
        }

        @Override
        public int getItemCount() {
            return mDataSource.size();
        }

        @Override
        public int getItemViewType(int position) {
            // A null or empty rootId marks a root; anything else is a reply.
            return TextUtils.isEmpty(mDataSource.get(position).rootId) ? ITEM_TYPE_ROOT : ITEM_TYPE_REPLY;
        }

        /**
         * Copies into the current list instead of swapping it, so anyone sharing that list sees
         * the change; null just empties it.
         */
        public void setData(List<Annotation> dataSource) {
            if (dataSource == null) {
                mDataSource.clear();
            } else {
                mDataSource.clear();
                mDataSource.addAll(dataSource);
            }
            notifyDataSetChanged();
        }

        /**
         * Adopts the caller's list itself, so later deletes remove entries from the caller's list.
         */
        public void setmDataSource(ArrayList<Annotation> dataSource) {
            mDataSource = dataSource;
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull AnnotationViewHolder holder, int position) {
            Annotation annotation = mDataSource.get(position);
            holder.textViewName.setText(annotation.creatorName);
            BindingImageView.loadImage(holder.bindingImageView, annotation.headPhotoUrl, true);
            // createTime is read as epoch milliseconds and shown without the year.
            holder.textViewTime.setText(TimeUtils.millis2String(annotation.createTime, "MM-dd HH:mm"));
            holder.textViewContent.setText(getItemViewType(position) == ITEM_TYPE_ROOT ? AnnotationHelper.getRootContent(annotation) : AnnotationHelper.getReplyContent(annotation));
            // Lets clickable spans inside the content text respond to taps.
            holder.textViewContent.setMovementMethod(LinkMovementMethod.getInstance());
            holder.itemView.setOnClickListener(v -> {
                replyAnnotationLiveData.postValue(annotation);
            });
            holder.textViewDelete.setOnClickListener(v -> {
                new MaterialDialogBuilder(context)
                        .title(context.getString(R.string.dialog_title_delete))
                        .onPositive((dialog, which) -> {
                            // Without a listener, confirming does nothing: the entry is neither
                            // deleted remotely nor removed from the list.
                            if (deleteAnnotationListener != null) {
                                deleteAnnotationListener.deleteAnnotation(annotation.id);
                                // Removes by object rather than position, so the captured
                                // annotation is dropped even if positions shifted after binding.
                                mDataSource.remove(annotation);
                                notifyDataSetChanged();
                            }
                        })
                        .positiveText(context.getString(R.string.sure))
                        .negativeText(context.getString(R.string.cancel))
                        .content(context.getString(R.string.dialog_delete_content))
                        .build()
                        .show();
            });
        }

        @NonNull
        @Override
        public AnnotationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = viewType == ITEM_TYPE_ROOT ?
                    LayoutInflater.from(context).inflate(R.layout.layout_annotation_item_view, parent, false) :
                    LayoutInflater.from(context).inflate(R.layout.layout_annotation_item_reply_view, parent, false);
            return new AnnotationViewHolder(itemView);
        }
    }

    /**
     * Looks up the row's views once per inflated row; both item layouts must provide all five ids
     * for binding to work.
     */
    public static class AnnotationViewHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder {

        public TextView textViewName;
        public TextView textViewContent;

        public TextView textViewDelete;
        public TextView textViewTime;

        public BindingImageView bindingImageView;

        public AnnotationViewHolder(View itemView) {
            super(itemView);
            this.textViewName = itemView.findViewById(R.id.tv_nickname);
            this.textViewTime = itemView.findViewById(R.id.tv_time);
            this.textViewDelete = itemView.findViewById(R.id.iv_delete);
            this.textViewContent = itemView.findViewById(R.id.tv_content);
            this.bindingImageView = itemView.findViewById(R.id.iv_avatar);
        }
    }

    public AnnotationReplyFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_annotation_view, container, false);

        recyclerView = view.findViewById(R.id.recycle_view);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();

        // The gid read here filters the incoming lists in the observer below.
        mAnnotationGid = args.getString(KEY_ANNOTATION_GID);
        mFid = args.getString("fid");

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        mAnnotationAdapter = new AnnotateAdapter(getContext(), dataSource);

        recyclerView.setAdapter(mAnnotationAdapter);

        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);

        mChildSourceLiveData.observe(getViewLifecycleOwner(), annotationListPair -> {
            // Lists tagged with any other gid are ignored.
            if (TextUtils.equals(annotationListPair.first, mAnnotationGid)) {

                mAnnotationAdapter.setmDataSource((ArrayList<Annotation>) annotationListPair.second);
                // Scrolls to the newest entry; an empty list has nothing to scroll to.
                if (!annotationListPair.second.isEmpty()) {
                    smoothScrollToPosition(recyclerView, annotationListPair.second.size() - 1);
                }
            }
        });
    }


    /**
     * Has an effect only before onViewCreated; afterwards the adapter keeps its own reference and
     * ignores this assignment.
     */
    public void setDataSource(ArrayList<Annotation> dataSource) {
        this.dataSource = dataSource;
    }

    public void setDeleteAnnotationListener(DeleteAnnotationListener listener) {
        this.deleteAnnotationListener = listener;
    }

    /**
     * Implemented by the host to delete an annotation by id; the adapter removes the row itself
     * right after this call returns.
     */
    public interface DeleteAnnotationListener {
        void deleteAnnotation(String annotationID);
    }

}
