/*
 * Persists, under one string key, a document snapshot together with the ops that are applied, in
 * flight and pending, plus an integer version, as a Realm record. The two bornOpsInfo methods
 * build fresh unmanaged records that carry only a key, a snapshot and optionally a version.
 * Equality is defined over content alone: the four text fields and the version, not the key.
 */
package com.iflytek.sparkdoc.core.database.tables;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * ops|snapshot数据库表
 */
public class OpsInfoTb extends RealmObject {

    /**
     * Realm primary key, so at most one stored record exists per id.
     */
    @PrimaryKey
    private String id;
    private String ops;
    private String snapshot;
    //正在请求中，没有返回的ops数据
    private String inflightOp;
    /**
     * Pending ops are kept as a single string, not a list. Any splitting into individual ops
     * happens outside this class.
     */
    private String pendingOps;
    //数据版本号
    private int version;
    public OpsInfoTb(){}

    /**
     * Copies only this record's snapshot under the new id. ops, inflightOp and pendingOps stay
     * null and version stays 0, so the version is not carried over.
     */
    public OpsInfoTb bornOpsInfo(String id) {
        OpsInfoTb opsInfo = new OpsInfoTb();
        opsInfo.setId(id);
        opsInfo.setSnapshot(getSnapshot());
        return opsInfo;
    }

    /**
     * Reads nothing from the receiving instance. The result is built entirely from the arguments,
     * with its op fields left null.
     */
    public OpsInfoTb bornOpsInfo(String id, String snapshot, int version) {
        OpsInfoTb opsInfo = new OpsInfoTb();
        opsInfo.setId(id);
        opsInfo.setSnapshot(snapshot);
        opsInfo.setVersion(version);
        return opsInfo;
    }

    /**
     * id is deliberately absent from the comparison, so two records under different keys with the
     * same snapshot, ops and version are equal. TextUtils.equals treats two nulls as equal, so a
     * pair of fresh records from bornOpsInfo compare equal when their snapshots match.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || o.getClass() != this.getClass()) return false;
        if (!TextUtils.equals(this.getSnapshot(), ((OpsInfoTb) o).getSnapshot())
                || !TextUtils.equals(this.getOps(), ((OpsInfoTb)o).getOps())
                || !TextUtils.equals(this.getInflightOp(),((OpsInfoTb)o).getInflightOp())
                || !TextUtils.equals(this.getPendingOps(),((OpsInfoTb)o).getPendingOps())
                || this.getVersion() != ((OpsInfoTb)o).getVersion()) {

            return false;
        }
        return true;
    }

    public String getId() {
        return id;
    }

    public String getInflightOp() {
        return inflightOp;
    }

    public String getOps() {
        return ops;
    }

    public String getPendingOps() {
        return pendingOps;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public int getVersion() {
        return version;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInflightOp(String inflightOp) {
        this.inflightOp = inflightOp;
    }

    public void setOps(String ops) {
        this.ops = ops;
    }

    public void setPendingOps(String pendingOps) {
        this.pendingOps = pendingOps;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setVersion(int version) {
        this.version = version;
    }


    /**
     * Prints version wrapped in quotes like the string fields, for example version='3'.
     */
    @Override
    public String toString() {
        return "OpsInfoTb{" +
                "id='" + id + '\'' +
                ", ops='" + ops + '\'' +
                ", snapshot='" + snapshot + '\'' +
                ", inflightOp='" + inflightOp + '\'' +
                ", pendingOps='" + pendingOps + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
