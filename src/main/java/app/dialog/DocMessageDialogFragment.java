/*
 * Bottom sheet that shows a document's owner, creator, creation and modify times, plus its word
 * and character counts when they are supplied. newInstance stores the document id and a JSON count
 * string as arguments. onCreateDialog parses that string to fill the counts, or hides the count
 * section when it is empty. It then observes the local item for the id. If that gives null,
 * loadItem observes getFsItemDetail instead, and bindItem fills the fields from whichever record
 * arrives. onStart expands the sheet fully.
 */
package app.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sdk.IFlyDocSDK.model.TextLength;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import app.editor.selection.BaseBottomSheetDialogFragment;
import app.util.CommonUtils;
import app.util.HttpRequestUtils;
import app.viewmodel.FsOptViewModel;

public class DocMessageDialogFragment extends BaseBottomSheetDialogFragment {

    /**
     * These views are assigned in onCreateDialog, which has to run before bindItem can fill them.
     */
    public TextView createTimeView;
    public TextView creatorNameView;
    public FsOptViewModel fsOptViewModel;
    public TextView modifyTimeView;
    public TextView ownerNameView;

    /**
     * A local record is bound at once. A null one makes the dialog observe getFsItemDetail for the
     * same id, and bindItem handles that result.
     */
    private void loadItem(String fid, FsItemTb tb) {
        if (tb != null) {
            bindItem(tb);
            return;
        }
        fsOptViewModel.getFsItemDetail(fid).observe(this, (this::bindItem));
    }

    /**
     * text_length is expected as JSON for TextLength; null or empty hides the count section.
     */
    public static DocMessageDialogFragment newInstance(String fid, String text_length) {

        Bundle args = new Bundle();

        args.putString("fid", fid);
        args.putString("text_length", text_length);

        DocMessageDialogFragment fragment = new DocMessageDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public final void bindItem(FsItemTb tb) {
        // A null record leaves every field as it is.
        if (tb == null) {
            return;
        }
        // 拥有者信息
        ownerNameView.setText(tb.getOwnerName());
        // 创建人信息
        creatorNameView.setText(tb.getCreatorName());

        // 创建时间
        createTimeView.setText(CommonUtils.formatDate("yyyy-MM-dd HH:mm", tb.getCreateTime()));
        // 修改时间
        modifyTimeView.setText(CommonUtils.formatDate("yyyy-MM-dd HH:mm", tb.getModifyTime()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here, before onCreateDialog builds the dialog.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.bottom_dialog_bg_style);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view model is created first because the observers below depend on it.
        fsOptViewModel = createViewModelProvider().get(FsOptViewModel.class);
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_doc_message_view, null, false);

        ownerNameView = view.findViewById(R.id.ownName);
        creatorNameView = view.findViewById(R.id.creatorName);
        modifyTimeView = view.findViewById(R.id.modifyTime);
        createTimeView = view.findViewById(R.id.createTime);


        LinearLayout textCountLinearLayout = view.findViewById(R.id.ll_text_count);

        LinearLayout audioTimeLl = view.findViewById(R.id.audioTime_LL);
        LinearLayout audioSizeLl = view.findViewById(R.id.audioSize_LL);

        TextView audioTime = view.findViewById(R.id.audio_time);
        TextView audioSize = view.findViewById(R.id.audioSize);
        TextView editNumTotal = view.findViewById(R.id.edit_num_total);
        TextView editNumWoSpace = view.findViewById(R.id.edit_num_woSpace);
        TextView editNumWSpace = view.findViewById(R.id.edit_num_wSpace);

        Bundle args = getArguments();
        // getArguments is used without a null check, so the fragment has to be built through
        // newInstance.
        String fid = args.getString("fid");
        String text_length = args.getString("text_length");

        // Both null and an empty string hide the count section.
        if (!TextUtils.isEmpty(text_length)) {
            TextLength textLength = HttpRequestUtils.fromJson(text_length, TextLength.class);
            // Appending "" turns each number into text for setText.
            editNumTotal.setText(textLength.getCountWords() + "");
            editNumWoSpace.setText(textLength.getCountCharsWithoutSpaces() + "");
            editNumWSpace.setText(textLength.getCountCharsWithSpace() + "");
        } else {
            textCountLinearLayout.setVisibility(View.GONE);
        }
        // Uses the fragment as lifecycle owner, so updates stop when it is destroyed.
        fsOptViewModel.getLocalFsItem(fid).observe(this, t -> loadItem(fid, t));
        dialog.setContentView(view);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        BottomSheetBehavior<View> bottomSheetBehavior = getBottomSheetBehavior();
        if (bottomSheetBehavior != null) {
            // Expands the sheet fully instead of opening it at the peek height.
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public String getPageName() {
        return "DocMessageDialog";
    }
}
