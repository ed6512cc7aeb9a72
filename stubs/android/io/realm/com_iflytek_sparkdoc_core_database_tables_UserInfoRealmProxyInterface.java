/*
 * Paired getters and setters for a user record's fields, its account list typed as a raw
 * RealmList.
 */
package io.realm;

/**
 * Stand-in for the interface Realm's annotation processor generates for com.iflytek.sparkdoc.core.database.tables.UserInfo
 * (stubs/android): the realmGet$/realmSet$ accessors the model class implements over its own
 * fields.
 */
public interface com_iflytek_sparkdoc_core_database_tables_UserInfoRealmProxyInterface {
    Long realmGet$uid();
    void realmSet$uid(Long uid);
    String realmGet$nickname();
    void realmSet$nickname(String nickname);
    String realmGet$headPhotoUrl();
    void realmSet$headPhotoUrl(String headPhotoUrl);
    String realmGet$mobile();
    void realmSet$mobile(String mobile);
    boolean realmGet$hasPassword();
    void realmSet$hasPassword(boolean hasPassword);
    boolean realmGet$isSeedUser();
    void realmSet$isSeedUser(boolean seedUser);
    int realmGet$accountLevel();
    void realmSet$accountLevel(int accountLevel);
    long realmGet$vipStartTime();
    void realmSet$vipStartTime(long vipStartTime);
    long realmGet$vipEndTime();
    void realmSet$vipEndTime(long vipEndTime);
    Integer realmGet$sparkValue();
    void realmSet$sparkValue(Integer sparkValue);
    RealmList realmGet$userAccountDtoList();
    void realmSet$userAccountDtoList(RealmList userAccountDtoList);
}
