/*
 * Shows the spark-point records screen by placing a single SparkUseInfoFragment, built from the
 * intent's extras, in fl_spark_use_info_content, and lets it handle back presses first.
 */
package com.iflytek.sparkdoc.function.spark.activities;

import android.os.Bundle;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import jalrivel.SparkUseInfoFragment;

/**
 * Hosts the spark-point records ("spark_type" "fragment_spark_use_info_type_tag"); the intent's
 * extras ("spark_extra" "1" gained, "2" spent) become the fragment's arguments.
 */
public class SparkUseInfoActivity extends BaseImplActivity {

    public BaseFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spark_use_info_view);
        Bundle extras = getIntent().getExtras();
        // An intent with no extras gives an empty Bundle rather than null arguments.
        fragment = SparkUseInfoFragment.newInstance(extras != null ? extras : new Bundle());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_spark_use_info_content, fragment, "fragment_spark_use_info_type_tag")
                .commit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the fragment first; the activity's default back runs only when the fragment
        // does not handle it.
        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }
}
