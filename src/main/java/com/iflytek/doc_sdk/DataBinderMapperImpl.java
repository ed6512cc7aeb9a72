/*
 * Supplies a data-binding mapper that resolves nothing: both getDataBinder overloads and
 * convertBrIdToString return null, and getLayoutId returns 0.
 */
package com.iflytek.doc_sdk;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray EMPTY_INT_ARRAY = new SparseIntArray(0);

  // The SDK module has no data-binding layouts, so no layout or binding id maps to anything.
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // 0 is returned for every tag, null included, so callers get the same result as for an unknown
    // tag.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
