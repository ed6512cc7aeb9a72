package app.createdoc.report;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

/** A plain screen of the app (the app's base activity) for the home part's tests. */
public class TestHostActivity extends BaseImplActivity {
    public FrameLayout root;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the views built there use it. The root takes
        // the id that lookups by R.id.fl_main_container expect.
        setTheme(R.style.AppTheme);
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        root.setId(R.id.fl_main_container);
        setContentView(root);
    }
}
