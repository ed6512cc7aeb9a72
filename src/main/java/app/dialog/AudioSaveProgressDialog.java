/*
 * A modal dialog showing upload progress of a saved recording as a bar and a percentage.
 * setProgress may be called before the views exist: the value is stored and applied in onCreate.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.sparkdoc.R;

/**
 * Modal progress of saving a recording (its upload): a bar and the percentage.
 */
public class AudioSaveProgressDialog extends Dialog {
    public ProgressBar progressBar;
    public TextView progressText;
    public int progress;

    public AudioSaveProgressDialog(Context context) {
        super(context);
        // Neither back nor an outside tap dismisses it, so the caller has to dismiss it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_meet_audio_save_view);
        progressBar = findViewById(R.id.pb_meet_audio_save);
        progressText = findViewById(R.id.tv_meet_audio_save_progress);
        setProgress(progress);
    }

    /**
     * @param progress 0 to 100
     */
    public void setProgress(int progress) {
        this.progress = progress;
        // Before onCreate the views are null, so only the stored value changes. A value of 42
        // later sets the bar to 42 and the text to "42%".
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }
    }
}
