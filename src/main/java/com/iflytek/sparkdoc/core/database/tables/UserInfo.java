/*
 * Holds one user's account record as a Realm object keyed by uid: profile text, password and seed
 * flags, membership tier with its VIP start and end times, a points count and a list of bound
 * accounts. Every public getter and setter goes through a matching realmGet$/realmSet$ pair, and
 * only those pairs read or write the fields. copy merges another record into this one and
 * overwrites a field only where the incoming value looks set. equals, hashCode and toString all
 * use the same ten scalar fields and leave out the bound-account list.
 */
package com.iflytek.sparkdoc.core.database.tables;

import android.text.TextUtils;

import app.util.CommonUtils;

import app.util.StringUtils;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.com_iflytek_sparkdoc_core_database_tables_UserInfoRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.Objects;

/**
 * 后台返回对象
 */
public class UserInfo extends RealmObject implements com_iflytek_sparkdoc_core_database_tables_UserInfoRealmProxyInterface {
    /**
     * These three values are what accountLevel holds, and isVipOrSVip and isSVip test against
     * them.
     */
    public static final int ACCOUNT_LEVEL_NORMAL = 1;//普通用户
    public static final int ACCOUNT_LEVEL_VIP = 2;//VIP用户
    public static final int ACCOUNT_LEVEL_SVIP = 3;//SVIP用户

    /*
     * 用户id
     */
    @PrimaryKey
    @Required
    private Long uid;

    /**
     * 用户昵称
     */
    private String nickname;

    /**
     * 用户头像地址
     */
    private String headPhotoUrl;

    /**
     * 用户绑定手机号
     */
    private String mobile;

    /**
     * 此用户是否设置了密码
     */
    private boolean hasPassword;

    /**
     * 此用户是否为种子用户
     */
    private boolean isSeedUser;

    /*
     * 1表示普通用户，2表示vip用户，3表示svip用户
     */
    private int accountLevel;

    /*
     * 如果是VIP用户，则表示用户开始时间
     */
    private long vipStartTime;

    /*
     * 如果是VIP用户，则表示用户到期时间
     */
    private long vipEndTime;

    /*
     * 用户的积分数量
     */
    private Integer sparkValue;

    /**
     * 账号绑定类型
     */
    private RealmList<UserAccountInfo> userAccountDtoList;

    /**
     * Starting uid at 0 rather than null means a freshly built record can be unboxed and compared
     * by copy and equals before any server data is merged in.
     */
    public UserInfo() {
        this.uid = 0L;
        this.nickname = "";
    }

    /**
     * Merges other into this record field by field, so a partial response can refresh a stored
     * user without wiping it: a zero uid, level or time, a null sparkValue or list, or text the
     * StringUtils check rejects leaves the current value alone. For example, if other carries uid
     * 0, accountLevel 0 and nickname "Li", only the nickname and the two flags change. A null
     * other changes nothing.
     */
    public void copy(UserInfo other) {
        if (other == null) {
            return;
        }

        // uid is taken only when positive, so merging a record built by the constructor keeps the
        // stored key.
        if (other.getUid() > 0) {
            setUid(other.getUid());
        }
        if (StringUtils.isNotEmpty(other.getNickname())) {
            setNickname(other.getNickname());
        }
        if (StringUtils.isNotEmpty(other.getHeadPhotoUrl())) {
            setHeadPhotoUrl(other.getHeadPhotoUrl());
        }
        if (StringUtils.isNotEmpty(other.getMobile())) {
            setMobile(other.getMobile());
        }

        // The two flags are copied unconditionally, because a boolean has no unset state here; a
        // false in other clears a true here.
        setHasPassword(other.isHasPassword());
        setSeedUser(other.isSeedUser());
        // A level of 0 counts as absent, so the stored tier survives a response without one.
        if (other.getAccountLevel() > 0) {
            setAccountLevel(other.getAccountLevel());
        }

        if (other.getVipStartTime() > 0) {
            setVipStartTime(other.getVipStartTime());
        }
        if (other.getVipEndTime() > 0) {
            setVipEndTime(other.getVipEndTime());
        }
        // sparkValue is boxed, so null means absent while 0 is still copied; the long times above
        // treat 0 as absent instead.
        if (other.getSparkValue() != null) {
            setSparkValue(other.getSparkValue());
        }
        // The incoming list replaces this one whole rather than being merged element by element.
        if (other.getUserAccountDtoList() != null) {
            setUserAccountDtoList(other.getUserAccountDtoList());
        }
    }

    /**
     * Equality covers the ten scalar fields but not userAccountDtoList, so two records that differ
     * only in bound accounts are equal. TextUtils.equals treats two null strings as equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof UserInfo)) {
            return false;
        }

        UserInfo userInfo = (UserInfo) obj;
        return CommonUtils.isEqual(getUid(), userInfo.getUid())
                && TextUtils.equals(getNickname(), userInfo.getNickname())
                && TextUtils.equals(getHeadPhotoUrl(), userInfo.getHeadPhotoUrl())
                && TextUtils.equals(getMobile(), userInfo.getMobile())
                && isHasPassword() == userInfo.isHasPassword()
                && isSeedUser() == userInfo.isSeedUser()
                && getAccountLevel() == userInfo.getAccountLevel()
                && getVipStartTime() == userInfo.getVipStartTime()
                && getVipEndTime() == userInfo.getVipEndTime()
                && CommonUtils.isEqual(getSparkValue(), userInfo.getSparkValue());
    }

    /**
     * Hashes the same ten fields equals compares, so equal records hash alike; a field added to
     * one of the two methods has to be added to the other.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getUid(), getNickname(), getHeadPhotoUrl(), getMobile(), isHasPassword(), isSeedUser(),
                getAccountLevel(), getVipStartTime(), getVipEndTime(), getSparkValue());
    }

    @Override
    public String toString() {
        return "UserInfo{" +
                "uid='" + getUid() + '\'' +
                ", nickname='" + getNickname() + '\'' +
                ", headPhotoUrl='" + getHeadPhotoUrl() + '\'' +
                ", mobile='" + getMobile() + '\'' +
                ", hasPassword='" + isHasPassword() + '\'' +
                ", isSeedUser='" + isSeedUser() + '\'' +
                ", accountLevel='" + getAccountLevel() + '\'' +
                ", vipStartTime='" + getVipStartTime() + '\'' +
                ", vipEndTime='" + getVipEndTime() + '\'' +
                ", sparkValue='" + getSparkValue() + '\'' +
                '}';
    }

    /**
     * 是否vip或者svip
     */
    public boolean isVipOrSVip() {
        // True for level 2 or 3; level 1, 0 or any other value gives false.
        return getAccountLevel() == ACCOUNT_LEVEL_VIP || getAccountLevel() == ACCOUNT_LEVEL_SVIP;
    }

    /**
     * 是否svip
     */
    public boolean isSVip() {
        return getAccountLevel() == ACCOUNT_LEVEL_SVIP;
    }

    /**
     * Each public accessor below delegates to its realmGet$/realmSet$ counterpart instead of
     * touching the field, which keeps one access path per property.
     */
    public Long getUid() {
        return realmGet$uid();
    }

    public String getNickname() {
        return realmGet$nickname();
    }

    public String getHeadPhotoUrl() {
        return realmGet$headPhotoUrl();
    }

    public String getMobile() {
        return realmGet$mobile();
    }

    public boolean isHasPassword() {
        return realmGet$hasPassword();
    }

    public boolean isSeedUser() {
        return realmGet$isSeedUser();
    }

    public int getAccountLevel() {
        return realmGet$accountLevel();
    }

    public long getVipStartTime() {
        return realmGet$vipStartTime();
    }

    public long getVipEndTime() {
        return realmGet$vipEndTime();
    }

    public Integer getSparkValue() {
        return realmGet$sparkValue();
    }

    public RealmList<UserAccountInfo> getUserAccountDtoList() {
        return realmGet$userAccountDtoList();
    }

    public void setUid(Long uid) {
        realmSet$uid(uid);
    }

    public void setNickname(String nickname) {
        realmSet$nickname(nickname);
    }

    public void setHeadPhotoUrl(String headPhotoUrl) {
        realmSet$headPhotoUrl(headPhotoUrl);
    }

    public void setMobile(String mobile) {
        realmSet$mobile(mobile);
    }

    public void setHasPassword(boolean hasPassword) {
        realmSet$hasPassword(hasPassword);
    }

    /**
     * The setter is named setSeedUser but writes through realmSet$isSeedUser, following the field
     * name isSeedUser.
     */
    public void setSeedUser(boolean seedUser) {
        realmSet$isSeedUser(seedUser);
    }

    public void setAccountLevel(int accountLevel) {
        realmSet$accountLevel(accountLevel);
    }

    public void setVipStartTime(long vipStartTime) {
        realmSet$vipStartTime(vipStartTime);
    }

    public void setVipEndTime(long vipEndTime) {
        realmSet$vipEndTime(vipEndTime);
    }

    public void setSparkValue(Integer sparkValue) {
        realmSet$sparkValue(sparkValue);
    }

    public void setUserAccountDtoList(RealmList<UserAccountInfo> userAccountDtoList) {
        realmSet$userAccountDtoList(userAccountDtoList);
    }

    /**
     * Each realmGet$/realmSet$ pair below implements the proxy interface by reading or writing the
     * backing field directly.
     */
    @Override
    public Long realmGet$uid() {
        return uid;
    }

    @Override
    public void realmSet$uid(Long uid) {
        this.uid = uid;
    }

    @Override
    public String realmGet$nickname() {
        return nickname;
    }

    @Override
    public void realmSet$nickname(String nickname) {
        this.nickname = nickname;
    }

    @Override
    public String realmGet$headPhotoUrl() {
        return headPhotoUrl;
    }

    @Override
    public void realmSet$headPhotoUrl(String headPhotoUrl) {
        this.headPhotoUrl = headPhotoUrl;
    }

    @Override
    public String realmGet$mobile() {
        return mobile;
    }

    @Override
    public void realmSet$mobile(String mobile) {
        this.mobile = mobile;
    }

    @Override
    public boolean realmGet$hasPassword() {
        return hasPassword;
    }

    @Override
    public void realmSet$hasPassword(boolean hasPassword) {
        this.hasPassword = hasPassword;
    }

    @Override
    public boolean realmGet$isSeedUser() {
        return isSeedUser;
    }

    @Override
    public void realmSet$isSeedUser(boolean seedUser) {
        isSeedUser = seedUser;
    }

    @Override
    public int realmGet$accountLevel() {
        return accountLevel;
    }

    @Override
    public void realmSet$accountLevel(int accountLevel) {
        this.accountLevel = accountLevel;
    }

    @Override
    public long realmGet$vipStartTime() {
        return vipStartTime;
    }

    @Override
    public void realmSet$vipStartTime(long vipStartTime) {
        this.vipStartTime = vipStartTime;
    }

    @Override
    public long realmGet$vipEndTime() {
        return vipEndTime;
    }

    @Override
    public void realmSet$vipEndTime(long vipEndTime) {
        this.vipEndTime = vipEndTime;
    }

    @Override
    public Integer realmGet$sparkValue() {
        return sparkValue;
    }

    @Override
    public void realmSet$sparkValue(Integer sparkValue) {
        this.sparkValue = sparkValue;
    }

    /**
     * The list accessors use the raw RealmList type, and getUserAccountDtoList returns the result
     * as RealmList<UserAccountInfo> without a check.
     */
    @Override
    public RealmList realmGet$userAccountDtoList() {
        return userAccountDtoList;
    }

    @Override
    public void realmSet$userAccountDtoList(RealmList userAccountDtoList) {
        this.userAccountDtoList = userAccountDtoList;
    }
}
