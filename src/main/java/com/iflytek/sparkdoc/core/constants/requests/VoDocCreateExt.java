/*
 * Adds one integer field, sourceType, to VoDocCreate.
 */
package com.iflytek.sparkdoc.core.constants.requests;

import com.iflytek.sdk.IFlyDocSDK.model.fs.beans.VoDocCreate;

public class VoDocCreateExt extends VoDocCreate {
    public int sourceType;
}
