/*
 * Callback contract for the office document viewer: load success, DOM completion, progress,
 * errors, notices, menu state, hyperlinks, print, download and image insertion. Every method is
 * abstract.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.office;

public interface OfficeEditorEventHandler {
    void officeLoadSuccess();

    void officeLoadDomDone();

    void officeLoadProgress(String progress);

    void officeError(String defaultPolicies);

    void officeNotifyMobile(String defaultPolicies);

    void officeMenuState(int type);

    void officeHyperlink(String linkDetails);

    void officePrint(String signature,String prefixURL, String securityPolicies);

    void officeDownload(String projectName, String bucketName, String subBucket);

    void officeInsertImage(int folderNames);
}
