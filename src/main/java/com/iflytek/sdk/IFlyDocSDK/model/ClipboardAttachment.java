/*
 * Pairs a source attachment id with a destination id; toString prints both, and shows null for a
 * field left unset.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

/**
 * @describe: 附件
 */

public class ClipboardAttachment {

    // 源id
    public String srcObjectId;

    // 目标id, 拷贝没有目标id，编辑的时候有目标id
    public String desObjectId;

    @Override
    public String toString() {
        return "ClipboardAttachment[ srcObjectId: " + srcObjectId +", desObjectId: " + desObjectId + " ]";
    }
}
