/*
 * Shows one AI work-history record in a bottom sheet: a title, the modify time, the original text
 * with its character count out of 500, and the generated text with its count. A copy action
 * records an analytics event, copies the generated text and closes the sheet. The record travels
 * through fragment arguments: newInstance stores it, onCreate reads it into contentDto, and
 * onCreateDialog fills the views from it. onCreateDialog also copies the record's type into
 * createType, and buildTitle and the copy action read that field later. onStart then opens the
 * sheet fully.
 */
package ai.process;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.constants.dto.resp.AIWorkContentDto;
import com.iflytek.sparkdoc.core.constants.enums.ContentCreateType;

import app.dialog.BottomSheetDialogBase;
import app.util.Analytics;
import app.util.CommonUtils;

import com.blankj.utilcode.util.BarUtils;
import com.blankj.utilcode.util.ScreenUtils;

public class AiHistoryDialog
        extends BottomSheetDialogBase {

    /**
     * Holds the record restored in onCreate; onCreateDialog and the copy action both read it, so
     * it must be set before the dialog is built.
     */
    public AIWorkContentDto contentDto;
    /**
     * Starts as NONE and is overwritten with the record's own type in onCreateDialog, before
     * buildTitle and reportCopyEvent read it.
     */
    public int createType = ContentCreateType.NONE.getType();

    /**
     * Lint's NonConstantResourceId check is suppressed because the handler switches on R.id
     * values.
     */
    @SuppressLint("NonConstantResourceId")
    public final View.OnClickListener clickListener = this::onActionClick;

    /**
     * Close only dismisses. Copy reports the event first while createType is still set, then
     * copies the generated text, then dismisses. Any other view id is ignored.
     */
    private void onActionClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.iv_ai_dialog_close:
                dismiss();
                break;
            case R.id.tv_ai_dialog_copy:
                reportCopyEvent();
                copyToClipboard(contentDto.content);
                dismiss();
                break;
            default:
                //do nothing...
        }
    }

    /**
     * 点击内容区域关闭弹窗
     *
     * @param view 被点击的内容区域
     */
    private void onCloseClick(View view) {
        dismiss();
    }

    /**
     * The record goes into the argument bundle under "aiWorkContent", so it survives fragment
     * recreation. onCreate reads it back under the same key.
     */
    public static AiHistoryDialog newInstance(AIWorkContentDto dto) {
        Bundle args = new Bundle();
        final AiHistoryDialog fragment = new AiHistoryDialog();
        args.putSerializable("aiWorkContent", dto);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Matches createType against the literal values 6, 7 and 8 to pick a localized prefix. Any
     * other value gets the fixed prefix "生成". The suffix "结果" is always appended, so createType 7
     * gives the str_ai_kuoxie text followed by "结果".
     */
    public final String buildTitle(Context context) {
        String create_type_str;

        switch (createType) {
            case 6:
                create_type_str = context.getString(R.string.str_ai_runse);
                break;
            case 7:
                create_type_str = context.getString(R.string.str_ai_kuoxie);
                break;
            case 8:
                create_type_str = context.getString(R.string.str_ai_xuxie);
                break;
            default:
                create_type_str = "生成";
                break;
        }
        create_type_str = create_type_str + "结果";
        return create_type_str;
    }

    /**
     * Only the RUNSE and KUOXIE types get their own events. Every other value, including NONE, is
     * reported as the xuxie copy event.
     */
    public final void reportCopyEvent() {
        if (createType == ContentCreateType.RUNSE_2_CONTENT.getType()) {
            Analytics.trackEventSimple("str_event_ai_history_runse_copy", R.string.str_event_ai_history_runse_copy, "1.0.0");
        } else if (createType == ContentCreateType.KUOXIE_2_CONTENT.getType()) {
            Analytics.trackEventSimple("str_event_ai_history_kuoxie_copy", R.string.str_event_ai_history_kuoxie_copy, "1.0.0");
        } else {
            Analytics.trackEventSimple("str_event_ai_history_xuxie_copy", R.string.str_event_ai_history_xuxie_copy, "1.0.0");
        }
    }

    /**
     * Each passed view must be non-null, since setOnClickListener is called on it directly.
     */
    public final void bindClickListeners(final View... views) {
        for (View view : views) {
            view.setOnClickListener(clickListener);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the Dialog is created in onCreateDialog, so it is called here
        // in onCreate.
        setStyle(STYLE_NORMAL, R.style.bottom_dialog_create_doc_style);

        Bundle args = getArguments();
        if (args != null) {
            // Arguments are only present when the dialog was built through newInstance. Otherwise
            // contentDto stays null.
            contentDto = (AIWorkContentDto) args.getSerializable("aiWorkContent");
        }
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_ai_history_dialog, null, false);
        int height = contentView.getHeight();
        // Attaching the view here is what gives it the parent that getParent() reads further down.
        dialog.setContentView(contentView);
        TextView tvTime = contentView.findViewById(R.id.tv_ai_dialog_time);
        TextView tvOriginCount = contentView.findViewById(R.id.tv_ai_dialog_origin_count);
        TextView tvGenCount = contentView.findViewById(R.id.tv_ai_dialog_gen_count);
        TextView tvOrigin = contentView.findViewById(R.id.tv_ai_dialog_origin);
        TextView tvGen = contentView.findViewById(R.id.tv_ai_dialog_gen);
        TextView tvTitle = contentView.findViewById(R.id.tv_ai_gen_title);
        View tvCopy = contentView.findViewById(R.id.tv_ai_dialog_copy);
        View ivClose = contentView.findViewById(R.id.iv_ai_dialog_close);

        // Must come before buildTitle, which switches on createType.
        this.createType = contentDto.createType;
        final String title = buildTitle(getContext());
        tvTitle.setText(title);
        tvTime.setText(contentDto.modifyTime);
        // Shows the original length against a fixed limit, e.g. 120 characters gives "120/500".
        tvOriginCount.setText(CommonUtils.countChars(contentDto.originalContent) + "/500");
        // String.valueOf is required because setText(int) would treat the count as a string
        // resource id.
        tvGenCount.setText(String.valueOf(CommonUtils.countChars(contentDto.content)));
        tvOrigin.setText(contentDto.originalContent);
        tvGen.setText(contentDto.content);


        bindClickListeners(ivClose, tvCopy);

        // 点击内容区域同样关闭弹窗
        contentView.setOnClickListener(this::onCloseClick);

        // 获得父容器
        View parent = ((ViewGroup) contentView.getParent());
        // 获取容器layoutparams
        ViewGroup.LayoutParams containerLayoutParams = parent.getLayoutParams();
        // 屏幕与系统栏尺寸，计算结果未应用到布局参数
        int screen_width = ScreenUtils.getScreenWidth();
        int navigationBarHeight = BarUtils.getNavBarHeight();
        int statusBarHeight = BarUtils.getStatusBarHeight();
        // Integer arithmetic, e.g. a 1920px screen height gives 1920 * 9 / 16 = 1080.
        int rationedHeight = (ScreenUtils.getScreenHeight() * 9 / 16);
        // Sets back the same LayoutParams object that was read from the parent.
        parent.setLayoutParams(containerLayoutParams);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The base class may return no behavior, so the state is only set when one exists.
        // STATE_EXPANDED opens the sheet at full height instead of a collapsed peek.
        BottomSheetBehavior<View> bottomSheetBehavior = getBottomSheetBehavior();
        if (bottomSheetBehavior != null) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getPageName() {
        return "CreateNewDialogFragment";
    }


}
