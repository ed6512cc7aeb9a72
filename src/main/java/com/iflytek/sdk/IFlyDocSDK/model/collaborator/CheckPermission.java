/*
 * Wraps the single boolean result of a permission check, which defaults to false.
 */
package com.iflytek.sdk.IFlyDocSDK.model.collaborator;

public class CheckPermission {
    public boolean result;
}
