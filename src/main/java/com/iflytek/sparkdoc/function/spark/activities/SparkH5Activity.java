/*
 * Opens a web-page fragment chosen by the intent's "spark_type". onCreate sets the layout, then
 * loadFragment picks the fragment and attaches it with that type as its tag, and onBackPressed
 * lets it consume back first. Without a network the screen closes at once.
 */
package com.iflytek.sparkdoc.function.spark.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.util.CommonUtils;
import jalrivel.JalriVelFragment;

/**
 * Hosts the spark-point web page chosen by "spark_type": the sign-in and tasks page
 * ("fragment_spark_sign_work_type_tag", with "spark_extra" "sign" to play the sign animation) and
 * the spark goods ("fragment_spark_commodity_tag"), which the same page offers.
 */
public class SparkH5Activity extends BaseImplActivity {

    public BaseFragment fragment;

    public String type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spark_h5_view);
        loadFragment();
    }

    public final void loadFragment() {
        Intent intent = getIntent();
        type = intent.getStringExtra("spark_type");
        // With no network the activity finishes before any fragment is made, so fragment stays
        // null.
        if (!CommonUtils.checkNetwork()) {
            finish();
            return;
        }
        if (TextUtils.equals(type, "fragment_spark_sign_work_type_tag")
                || TextUtils.equals(type, "fragment_spark_commodity_tag")) {
            Bundle extras = intent.getExtras();
            // All the intent's extras, "spark_extra" included, become the fragment's arguments; an
            // intent without extras gives an empty Bundle.
            fragment = JalriVelFragment.newInstance(extras != null ? extras : new Bundle());
        }
        // Any other or missing type leaves fragment null, so nothing is attached and the container
        // stays empty.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_spark_h5_content, fragment, type)
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
