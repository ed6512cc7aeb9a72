/*
 * Carries an encrypted value and the public key that goes with it; toString prints both in full.
 */
package com.iflytek.sparkdoc.core.network.dto;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

public class DtoSheetPkEncrypt extends BaseVo {

    public String encrypt;
    public String publicKey;

    @Override
    public String toString() {
        return "DtoSheetPkEncrypt{" +
                "encrypt='" + encrypt + '\'' +
                ", publicKey='" + publicKey + '\'' +
                '}';
    }
}
