package com.iflytek.doc_sdk;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

public class DataBinderMapperImpl extends DataBinderMapper {
  public static final SparseIntArray EMPTY_INT_ARRAY = new SparseIntArray(0);
}
