/*
 * Stores one user's account profile as a Realm record keyed by a required numeric uid. It holds
 * enterprise membership, trial status and trial window, duration, seats, expiry, creation and
 * update times, and an account name. Apart from the primitive enterprise flag, every field is a
 * nullable boxed value. equals and hashCode both cover the same thirteen fields, including uid, so
 * two copies match only when every field matches.
 */
package com.iflytek.sparkdoc.core.database.tables;

import app.util.CommonUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Objects;

/**
 * 用户账号基本信息
 */

public class UserAccountInfo extends RealmObject {
    /**
     * 用户主id
     */
    @PrimaryKey
    @Required
    private Long uid;

    /**
     * 企业Id
     */
    private Long enterpriseId;
    /**
     * 企业名称
     */
    private String enterpriseName;
    /**
     * 是否企业用户
     */
    private boolean enterprise;
    /**
     * 是否试用账号
     */
    private Integer trial;
    /**
     * 时长
     */
    private Long duration;
    /**
     * 席位
     */
    private Integer seats;
    /**
     * 账号过期时间
     */
    private Long expirationTime;
    /**
     * 创建时间
     */
    private Long createTime;
    /**
     * 更新时间
     */
    private Long updateTime;
    /**
     * 试用账号开始时间
     */
    private Long trialStartTime;
    /**
     * 试用账号结束时间
     */
    private Long trialEndTime;

    /**
     * Account name, compared in equals and hashed like every other field.
     */
    private String accountName;

    public UserAccountInfo() {
        this.uid = 0L;
    }

    /**
     * enterprise is a primitive and is compared with ==. All twelve boxed or string fields go
     * through CommonUtils.isEqual, so any single differing field, such as updateTime, makes two
     * otherwise identical accounts unequal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserAccountInfo tenantBasicInfo = (UserAccountInfo) o;
        return (this.enterprise == tenantBasicInfo.enterprise
                && CommonUtils.isEqual(this.getUid(), tenantBasicInfo.getUid())
                && CommonUtils.isEqual(this.getEnterpriseId(), tenantBasicInfo.getEnterpriseId())
                && CommonUtils.isEqual(this.getEnterpriseName(), tenantBasicInfo.getEnterpriseName())
                && CommonUtils.isEqual(this.getTrial(), tenantBasicInfo.getTrial())
                && CommonUtils.isEqual(this.getTrialStartTime(), tenantBasicInfo.getTrialStartTime())
                && CommonUtils.isEqual(this.getTrialEndTime(), tenantBasicInfo.getTrialEndTime())
                && CommonUtils.isEqual(this.getDuration(), tenantBasicInfo.getDuration())
                && CommonUtils.isEqual(this.getSeats(), tenantBasicInfo.getSeats())
                && CommonUtils.isEqual(this.getExpirationTime(), tenantBasicInfo.getExpirationTime())
                && CommonUtils.isEqual(this.getCreateTime(), tenantBasicInfo.getCreateTime())
                && CommonUtils.isEqual(this.getUpdateTime(), tenantBasicInfo.getUpdateTime())
                && CommonUtils.isEqual(this.getAccountName(), tenantBasicInfo.getAccountName()));
    }

    public String getAccountName() {
        return accountName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getDuration() {
        return duration;
    }

    /**
     * Returns the primitive flag boxed, so the result is never null and is false when the flag was
     * never set.
     */
    public Boolean getEnterprise() {
        return enterprise;
    }

    public Long getEnterpriseId() {
        return enterpriseId;
    }

    public String getEnterpriseName() {
        return enterpriseName;
    }

    public Long getExpirationTime() {
        return expirationTime;
    }

    public Integer getSeats() {
        return seats;
    }

    public Integer getTrial() {
        return trial;
    }

    public Long getTrialEndTime() {
        return trialEndTime;
    }

    public Long getTrialStartTime() {
        return trialStartTime;
    }

    public Long getUid() {
        return uid;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    /**
     * Hashes the same thirteen values that equals compares. This keeps equal records landing in
     * the same hash bucket, so a new field added to equals must also be added here.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.getUid(),
                this.getEnterpriseId(),
                this.getEnterpriseName(),
                this.getTrial(),
                this.getTrialStartTime(),
                this.getTrialEndTime(),
                this.getDuration(),
                this.getSeats(),
                this.getExpirationTime(),
                this.getCreateTime(),
                this.getUpdateTime(),
                this.enterprise,
                this.getAccountName());
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    /**
     * Auto-unboxes into the primitive field, so passing null throws NullPointerException instead
     * of storing null.
     */
    public void setEnterprise(Boolean enterprise) {
        this.enterprise = enterprise;
    }

    public void setEnterpriseId(Long enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

    public void setEnterpriseName(String enterpriseName) {
        this.enterpriseName = enterpriseName;
    }

    public void setExpirationTime(Long expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setSeats(Integer seats) {
        this.seats = seats;
    }

    /**
     * trial is an Integer rather than a boolean, so it can hold values beyond 0 and 1, or null
     * when unknown.
     */
    public void setTrial(Integer trial) {
        this.trial = trial;
    }

    public void setTrialEndTime(Long trialEndTime) {
        this.trialEndTime = trialEndTime;
    }

    public void setTrialStartTime(Long trialStartTime) {
        this.trialStartTime = trialStartTime;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
