/*
 * Hosts one article-viewing fragment in a bare activity: onCreate turns off the base layout before
 * the base class sets up, and afterAppGranted then sets the content view and puts a new fragment
 * into its container.
 */
package com.iflytek.sparkdoc.material.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iflytek.sparkdoc.R;
import com.iflytek.sparkdoc.base.activity.BaseImplActivity;
import com.iflytek.sparkdoc.material.fragments.MaterialArticleSeeFragment;

/**
 * 范文查看页面
 */
public class MaterialSeeActivity extends BaseImplActivity {


    @Override
    public void afterAppGranted(Bundle bundle) {
        super.afterAppGranted(bundle);
        // The layout must be set before the transaction so that the fl_material_see container
        // exists for replace to target.
        setContentView(R.layout.activity_material_see_view);
        MaterialArticleSeeFragment materialArticleSeeFragment = MaterialArticleSeeFragment.newInstance();
        FragmentManager fragmentManager =getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        final String IMAGE_FRAGMENT_NAME = "material_see_fragment";//FRAGMENT名
        // replace removes any fragment already in the container, so if this runs again only one
        // fragment tagged material_see_fragment remains.
        transaction.replace(R.id.fl_material_see,materialArticleSeeFragment ,IMAGE_FRAGMENT_NAME);
        transaction.commit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This call comes before super.onCreate so the setting is in place when the base class's
        // onCreate runs.
        disableBaseLayout();
        super.onCreate(savedInstanceState);
    }
}
