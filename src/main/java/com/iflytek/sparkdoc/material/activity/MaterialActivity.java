/*
 * Shows the material screen alone in its own activity: onPermissionGranted sets the layout and
 * puts a new MaterialFragment into the container under a fixed tag, and back presses go to that
 * fragment first.
 */
package com.iflytek.sparkdoc.material.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;

import app.editor.selection.BaseFragment;
import app.material.article.MaterialFragment;

/**
 * 素材
 */
public class MaterialActivity extends BaseImplActivity {

    @Override
    public void onPermissionGranted(Bundle savedInstanceState) {
        super.onPermissionGranted(savedInstanceState);
        setContentView(R.layout.activity_material_view);

        // 启动 MaterialFragment
        MaterialFragment materialFragment = MaterialFragment.newInstance();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This tag must match the lookup in onBackPressed, or back presses skip the fragment.
        transaction.replace(R.id.fl_material, materialFragment, "material_fragment");
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag("material_fragment");
        // The activity's default back runs only when the fragment is missing or reports it did not
        // consume the press.
        if (fragment != null && fragment.onBackPressedHandled()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        disableBaseLayout();
        super.onCreate(savedInstanceState);
    }
}
