/*
 * Shows a single info fragment for a web page, built from intent extras, and offers back presses
 * to that fragment first. The static start method is the launch path: it sets "type" to "activity"
 * and passes the URL. onCreate sets the layout and then runs showFragment, which reads those
 * extras and creates the fragment in R.id.fl_h5_new. The screen finishes at once when there is no
 * network.
 */
package com.iflytek.sparkdoc.function.h5.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.outline.H5InfoFragment;
import app.util.ActivityTransitionUtils;
import app.util.CommonUtils;

public class H5NewActivity extends BaseImplActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        disablePermissionCheck();
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_new_view);
        showFragment();
    }

    public final void showFragment() {
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        final Bundle extras = getIntent().getExtras();
        if (extras == null) return;
        final String type = extras.getString("type");

        // Only the "activity" type yields a fragment. Any other type, or missing extras, leaves
        // the container empty.
        Fragment fragment = null;
        if ("activity".equals(type)) {
            fragment = new H5InfoFragment();
        }
        if (fragment != null) {
            // The whole extras bundle, including "url", becomes the fragment's arguments.
            fragment.setArguments(extras);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_h5_new, fragment, "fragment_h5_new_tag")
                    .commit();
        }
    }

    public static void start(Context context, String url) {
        final Intent intent = new Intent(context, H5NewActivity.class);
        intent.putExtra("type", "activity");
        intent.putExtra("url", url);
        ActivityTransitionUtils.startActivityWithAnimation(context, intent);
    }

    @Override
    public void onBackPressed() {
        // The tag must match the one used in showFragment, or the lookup finds nothing and back
        // presses go straight to the default handling.
        final BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("fragment_h5_new_tag");
        final boolean handled = fragment != null && fragment.onBackPressedHandled();
        if (!handled) super.onBackPressed();
    }

}
