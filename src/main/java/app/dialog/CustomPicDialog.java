/*
 * A popup that shows a notice banner's picture and text, with an optional close button. The banner
 * and both listeners are set through chained setters before show, because onCreate reads them once
 * to fill the views. A tap on the picture or on the text goes to the action listener. The close
 * button dismisses the popup and reports "close".
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.core.network.dto.DtoNewBanner;

/**
 * The notice popup of the create tab: the notice's picture (and its text), a close button and a
 * tap on the picture for the notice's action. Closing reports "close" to the listener, which the
 * caller hands on as the user's option on that notice.
 */
public class CustomPicDialog extends Dialog {

    /** What the user did with the popup. */
    public interface OnResultListener {
        void onResult(String cmd);
    }

    private final Activity activity;
    private DtoNewBanner banner;
    private OnResultListener listener;
    /**
     * When this is null, taps on the picture do nothing.
     */
    private View.OnClickListener actionClickListener;

    public CustomPicDialog(Activity activity) {
        super(activity, R.style.dialog2_custom_tip);
        this.activity = activity;
    }

    public CustomPicDialog setBanner(DtoNewBanner banner) {
        this.banner = banner;
        return this;
    }

    public CustomPicDialog setListener(OnResultListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomPicDialog setActionClickListener(View.OnClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_pic_view, null);
        setContentView(view);
        // An outside tap does not dismiss the popup. Back still can, since cancelable is left as
        // is, and then no result is reported.
        setCanceledOnTouchOutside(false);
        ImageView picture = view.findViewById(R.id.iv_custom_pic);
        TextView text = view.findViewById(R.id.tv_custom_pic_text);
        View close = view.findViewById(R.id.iv_custom_pic_close);
        if (banner != null) {
            // The banner text wins and the notice name is the fallback. If both are empty, the
            // text view is hidden.
            String words = !TextUtils.isEmpty(banner.text) ? banner.text : banner.noticeName;
            text.setText(words);
            text.setVisibility(TextUtils.isEmpty(words) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(banner.bannerUrl)) {
                Glide.with(activity).load(banner.bannerUrl).into(picture);
            }
            // Only an explicit false hides the close button; null or true keep it visible.
            close.setVisibility(Boolean.FALSE.equals(banner.closeAble) ? View.GONE : View.VISIBLE);
        }
        picture.setOnClickListener(v -> {
            if (actionClickListener != null) {
                actionClickListener.onClick(v);
            }
        });
        // A tap on the text forwards to the picture, so both share the same action.
        text.setOnClickListener(v -> picture.performClick());
        close.setOnClickListener(v -> {
            // The popup is dismissed before the result is reported.
            dismiss();
            if (listener != null) {
                listener.onResult("close");
            }
        });
    }
}
