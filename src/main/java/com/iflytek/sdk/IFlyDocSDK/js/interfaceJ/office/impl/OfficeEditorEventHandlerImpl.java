/*
 * Adapter that gives each OfficeEditorEventHandler method an empty body, so a subclass overrides
 * only the office events it handles while the rest are silently dropped. It keeps no state.
 */
package com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.office.impl;

import com.iflytek.sdk.IFlyDocSDK.js.interfaceJ.office.OfficeEditorEventHandler;

public class OfficeEditorEventHandlerImpl implements OfficeEditorEventHandler {
    @Override
    public void officeLoadSuccess() {

    }

    @Override
    public void officeLoadDomDone() {

    }

    @Override
    public void officeLoadProgress(String progress) {

    }

    @Override
    public void officeError(String defaultPolicies) {

    }

    @Override
    public void officeNotifyMobile(String defaultPolicies) {

    }

    @Override
    public void officeMenuState(int type) {

    }

    @Override
    public void officeHyperlink(String linkDetails) {

    }

    /**
     * Print details are discarded; override to act on print requests.
     */
    @Override
    public void officePrint(String signature, String prefixURL, String securityPolicies) {

    }

    /**
     * Download details are discarded; override to start a download.
     */
    @Override
    public void officeDownload(String projectName, String bucketName, String subBucket) {

    }

    @Override
    public void officeInsertImage(int folderNames) {

    }
}
