/*
 * Plain file list that uses its base's row, footer and binding logic unchanged.
 */
package com.iflytek.sparkdoc.home.adapter;

import com.iflytek.sparkdoc.core.database.tables.FsItemTb;

import java.util.List;

public class FsListAdapter extends FsListBaseAdapter {


    @Override
    public void setDatas(List<FsItemTb> data) {
        super.setDatas(data);
    }
}
