/*
 * requireInit always throws a NullPointerException telling the caller to register the database
 * tool in Application.
 */
package app.db;

public class DbToolInitializer {

    public static DbToolInitializer requireInit() {
        throw new NullPointerException("请在Application中调用init进行数据库工具注册注册");
    }


}
