/*
 * Wraps a note body as a list of items, each holding one inserted string.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import java.util.List;

public class DtoNoteContent extends BaseVo {
    public List<DtoNoteContentItem> ops;


    public class DtoNoteContentItem {

        /**
         * insert : 22222222
         */

        public String insert;

        @Override
        public String toString() {
            return "insert:" + insert;
        }
    }

    @Override
    public String toString() {
        return ops.toString();
    }
}
