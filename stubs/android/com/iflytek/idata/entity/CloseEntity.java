/* Stand-in for one of the analytics collector SDK's records (CloseEntity), turned into JSON by
 * JsonHelper. The SDK's in-tree code reads none of its fields. */
package com.iflytek.idata.entity;

public class CloseEntity {
}
