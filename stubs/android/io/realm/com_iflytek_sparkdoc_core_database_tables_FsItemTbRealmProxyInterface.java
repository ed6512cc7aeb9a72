/*
 * Declares paired getters and setters over the fields of a file-system item record, a nested
 * permissions record among them; the interface carries no state or behavior of its own.
 */
package io.realm;

/**
 * Stand-in for the interface Realm's annotation processor generates for com.iflytek.sparkdoc.core.database.tables.FsItemTb
 * (stubs/android): the realmGet$/realmSet$ accessors the model class implements over its own
 * fields.
 */
public interface com_iflytek_sparkdoc_core_database_tables_FsItemTbRealmProxyInterface {
    String realmGet$id();
    Long realmGet$uid();
    int realmGet$syncState();
    String realmGet$fid();
    String realmGet$name();
    String realmGet$parentFid();
    Long realmGet$owner();
    String realmGet$ownerName();
    String realmGet$docType();
    Integer realmGet$type();
    Integer realmGet$sourceType();
    String realmGet$sourceId();
    String realmGet$suffix();
    Integer realmGet$fileType();
    String realmGet$role();
    com.iflytek.sparkdoc.core.database.tables.FsPermissionsTb realmGet$permissions();
    boolean realmGet$collection();
    boolean realmGet$top();
    int realmGet$status();
    Integer realmGet$collaborativeStatus();
    Long realmGet$createTime();
    Long realmGet$modifyTime();
    Long realmGet$creator();
    String realmGet$creatorName();
    Long realmGet$operator();
    Long realmGet$operateTime();
    String realmGet$operate();
    Integer realmGet$spaceType();
    String realmGet$operatorName();
    Long realmGet$size();
    String realmGet$transDocId();
    Long realmGet$joinTime();
    boolean realmGet$nail();
    String realmGet$description();
    Integer realmGet$memberNumber();
    Integer realmGet$topicType();
    String realmGet$chatId();
    void realmSet$id(String value);
    void realmSet$uid(Long value);
    void realmSet$syncState(int value);
    void realmSet$fid(String value);
    void realmSet$name(String value);
    void realmSet$parentFid(String value);
    void realmSet$owner(Long value);
    void realmSet$ownerName(String value);
    void realmSet$docType(String value);
    void realmSet$type(Integer value);
    void realmSet$sourceType(Integer value);
    void realmSet$sourceId(String value);
    void realmSet$suffix(String value);
    void realmSet$fileType(Integer value);
    void realmSet$role(String value);
    void realmSet$permissions(com.iflytek.sparkdoc.core.database.tables.FsPermissionsTb value);
    void realmSet$collection(boolean value);
    void realmSet$top(boolean value);
    void realmSet$status(int value);
    void realmSet$collaborativeStatus(Integer value);
    void realmSet$createTime(Long value);
    void realmSet$modifyTime(Long value);
    void realmSet$creator(Long value);
    void realmSet$creatorName(String value);
    void realmSet$operator(Long value);
    void realmSet$operateTime(Long value);
    void realmSet$operate(String value);
    void realmSet$spaceType(Integer value);
    void realmSet$operatorName(String value);
    void realmSet$size(Long value);
    void realmSet$transDocId(String value);
    void realmSet$joinTime(Long value);
    void realmSet$nail(boolean value);
    void realmSet$description(String value);
    void realmSet$memberNumber(Integer value);
    void realmSet$topicType(Integer value);
    void realmSet$chatId(String value);
    String realmGet$picture();
    void realmSet$picture(String value);
    String realmGet$audioObjectId();
    void realmSet$audioObjectId(String value);
}
