/*
 * Shows a bottom-sheet info panel for the document whose fid is in the arguments: owner, creator,
 * created and modified times, and optional word and character counts. The counts come from a JSON
 * string given to newInstance and are parsed once when the dialog is created. Names and times
 * arrive later through FsOptViewModel, first from fsFileDB and, when that yields no record, from
 * fsFile. setItemInfo is the one place that writes those four fields.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseBottomSheetDialogFragment;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;
import com.iflytek.sparkdoc.utils.Utils;
import com.iflytek.sparkdoc.viewmodels.FsOptViewModel;

import com.blankj.utilcode.util.GsonUtils;

public class DocMessageDialog extends BaseBottomSheetDialogFragment {

    private static final String KEY_TEXT_LENGTH = "text_length";
    private TextView modifyTime, createTime;
    private TextView ownName, creatorName;
    private FsOptViewModel mFsOptViewModel;

    public static DocMessageDialog newInstance(String fid) {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        DocMessageDialog fragment = new DocMessageDialog();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * textLength is a JSON string that onCreateDialog turns into TextLength. A null or empty value
     * hides the count row.
     */
    public static DocMessageDialog newInstance(String fid, String textLength) {
        Bundle args = new Bundle();
        args.putString("fid", fid);
        args.putString(KEY_TEXT_LENGTH, textLength);
        DocMessageDialog fragment = new DocMessageDialog();
        fragment.setArguments(args);
        return fragment;
    }

    private void animationGone(View... views) {
        for (View view : views) {
            if (view != null) {
                view.animate().alpha(0.0f).setDuration(500).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Both data sources end here, and a null record leaves the fields as they were. Both times use
     * the pattern yyyy-MM-dd HH:mm through Utils.convertToString.
     */
    private void setItemInfo(FsItemTb itemTb) {
        if (itemTb == null) {
            return;
        }
        ownName.setText(itemTb.getOwnerName());
        creatorName.setText(itemTb.getCreatorName());
        createTime.setText(Utils.convertToString("yyyy-MM-dd HH:mm", itemTb.getCreateTime()));
        modifyTime.setText(Utils.convertToString("yyyy-MM-dd HH:mm", itemTb.getModifyTime()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 = normal dialog style
        setStyle(0, R.style.bottom_dialog_bg_style);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view model is fetched first, so the observers further down have it ready.
        mFsOptViewModel = getViewModelProvider().get(FsOptViewModel.class);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_doc_message_view, null, false);
        ownName = view.findViewById(R.id.ownName);
        creatorName = view.findViewById(R.id.creatorName);
        modifyTime = view.findViewById(R.id.modifyTime);
        createTime = view.findViewById(R.id.createTime);
        LinearLayout ll_text_count = view.findViewById(R.id.ll_text_count);
        LinearLayout audioTime_LL = view.findViewById(R.id.audioTime_LL);
        LinearLayout audioSize_LL = view.findViewById(R.id.audioSize_LL);
        TextView audioTime = view.findViewById(R.id.audio_time);
        TextView audioSize = view.findViewById(R.id.audioSize);
        TextView edit_num_total = view.findViewById(R.id.edit_num_total);
        TextView edit_num_woSpace = view.findViewById(R.id.edit_num_woSpace);
        TextView edit_num_wSpace = view.findViewById(R.id.edit_num_wSpace);
        // The arguments come from newInstance, which always stores fid. textLength is present only
        // with the two-argument form.
        Bundle bundle = getArguments();
        String fid = bundle.getString("fid");
        String textLength = bundle.getString(KEY_TEXT_LENGTH);
        if (!TextUtils.isEmpty(textLength)) {
            TextLength info = GsonUtils.fromJson(textLength, TextLength.class);
            // Joining with "" hands setText a CharSequence, so the count is shown as text and not
            // looked up as a resource id.
            edit_num_total.setText("" + info.getCountWords());
            edit_num_woSpace.setText("" + info.getCountCharsWithoutSpaces());
            edit_num_wSpace.setText("" + info.getCountCharsWithSpace());
        } else {
            ll_text_count.setVisibility(View.GONE);
        }
        // The fragment is the lifecycle owner, so the observers stop with it. When the database
        // gives null, the result of fsFile is also sent to setItemInfo, which skips null records.
        mFsOptViewModel.fsFileDB(fid).observe(this, itemTb -> {
            if (itemTb != null) {
                setItemInfo(itemTb);
            } else {
                mFsOptViewModel.fsFile(fid).observe(this, this::setItemInfo);
            }
        });
        dialog.setContentView(view);
        // The container the dialog placed the view in gets its height set to WRAP_CONTENT here.
        ViewGroup parent = ((ViewGroup) view.getParent());
        ViewGroup.LayoutParams layoutParams = parent.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        return dialog;
    }
}
