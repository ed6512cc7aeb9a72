/*
 * Supplies the create menu's titles and icons, read from two parallel array resources, to the
 * shared more-menu dialog, which builds the rows and handles clicks.
 */
package com.iflytek.sparkdoc.views.dialog;

import android.app.Dialog;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.iflytek.sparkdoc.R;

import java.util.Arrays;
import java.util.List;

public class CreateMoreDialog extends BaseMoreDialog {

    /**
     * Sets an empty argument bundle because the base onCreateDialog reads its arguments. The fid
     * it finds there is null.
     */
    public static CreateMoreDialog newInstance() {
        Bundle data = new Bundle();
        CreateMoreDialog newFragment = new CreateMoreDialog();
        newFragment.setArguments(data);
        return newFragment;
    }

    @Override
    public Pair<List<String>, TypedArray> getListResource() {
        // A fresh TypedArray per call, which the base class recycles after building the rows.
        final String[] createTitle = getResources().getStringArray(R.array.create_more_title);
        final TypedArray mDrawables = getResources().obtainTypedArray(R.array.create_more_icon);
        final List<String> titles = Arrays.asList(createTitle);
        return Pair.create(titles, mDrawables);
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        return super.onCreateDialog(savedInstanceState);
    }

}
