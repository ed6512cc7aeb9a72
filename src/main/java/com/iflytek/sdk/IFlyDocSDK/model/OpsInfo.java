/*
 * Carries a document snapshot, in-flight and pending operation text, and a version number.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class OpsInfo {
    public String snapshot;
    public String inflightOp;
    public String pendingOps;
    /**
     * An int here, whereas IFlyDocsCollaborationConfig keeps version as a String, so the value
     * needs converting when moved between the two.
     */
    public int version;

    @Override
    public String toString() {
        return "OpsInfo{" +
                ", snapshot='" + snapshot + '\'' +
                ", inflightOp='" + inflightOp + '\'' +
                ", pendingOps='" + pendingOps + '\'' +
                ", version=" + version +
                '}';
    }
}
