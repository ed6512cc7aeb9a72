/* Stand-in for the analytics collector SDK's event record (EventEntity), turned into JSON by
 * JsonHelper. Only the fields the SDK's in-tree code (DataStorage) uses. */
package com.iflytek.idata.entity;

public class EventEntity {
    public String idString;
    public String type;
    public int index;
}
