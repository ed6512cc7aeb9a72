package com.iflytek.sparkdoc.core.constants.binder;

import com.iflytek.sdk.IFlyDocSDK.model.OpsInfo;

/**
 * Keeps the current OpsInfo and a snapshot string in one holder-built singleton. bindParams and
 * setSnapshot set the two fields independently, and clearParams nulls both, so the getters return
 * null before any set and after a clear.
 */
public class OpsBinder {
    private OpsInfo opsInfo;
    private String snapshot;

    private OpsBinder() {
    }

    /**
     * The marker is never read. The holder calls this with null to reach the private constructor.
     */
    public OpsBinder(OpsBinderMarker marker) {
        this();
    }

    public static OpsBinder getInstance() {
        return OpsBinderHolder.getInstance();
    }

    public void bindParams(OpsInfo opsInfo) {
        this.opsInfo = opsInfo;
    }

    public void clearParams() {
        opsInfo = null;
        snapshot = null;
    }

    public OpsInfo getOpsInfo() {
        return opsInfo;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public static class OpsBinderHolder {
        static private final OpsBinder instance = new OpsBinder(null);

        private OpsBinderHolder() {
        }

        public static OpsBinder getInstance() {
            return instance;
        }
    }
}
