/*
 * Search-result file list that colours the inherited keyWord inside each displayed name.
 */
package com.iflytek.sparkdoc.home.adapter;

import com.iflytek.sparkdoc.utils.Utils;

public class FsSearchListAdapter extends FsListBaseAdapter {
    @Override
    public CharSequence getHighlightName(String defaultName) {
        return Utils.getHighlightKeyword(defaultName, keyWord, "#FFE8DD");
    }
}
