/* Stand-in for the analytics collector SDK's crash/error record (ErrorEntity), turned into JSON by
 * JsonHelper. Only the fields the SDK's in-tree code (DataStorage.addError) fills. */
package com.iflytek.idata.entity;

public class ErrorEntity {
    public String sid;
    public long startTp;
    public String appver;
    public int appVerCode;
    public long ramSize;
    public long romSize;
    public boolean foreground;
    public String networkState;
    public String apiLevel;
    public String processName;
    public String uid;
    public int index;
}
