/*
 * Flags for what a role may do on a sheet. All thirteen boolean flags start true, so a freshly
 * built object reads as fully allowed until a field is set false; role starts null.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

public class EditSheetPermission {

    public String role;

    //下面是四个设置, 默认是true
    public boolean read = true;
    public boolean edit = true;
    public boolean annotate = true;
    public boolean comment = true;


    //下面是其余权限, 默认是true
    public boolean create = true;
    public boolean delete = true;
    public boolean share = true;
    public boolean export = true;
    public boolean move = true;
    public boolean copy = true;
    public boolean updateCollaborator = true;
    public boolean updateAdmin = true;
    public boolean transferSpace = true;


}
