/*
 * Describes one worksheet tab. It can be built empty, read from a JSON object, or created as the
 * default first sheet.
 */
package com.iflytek.sdk.IFlyDocSDK.model;

import org.json.JSONObject;

public class SheetInfo {

    public String displayName;

    public String  name;

    public boolean active;

    public boolean visible;

    public SheetInfo() {
    }

    /**
     * optString gives an empty string and optBoolean gives false for a missing key, so absent keys
     * never throw; json itself must be non-null.
     */
    public SheetInfo(JSONObject json) {
        this.displayName = json.optString("displayName");
        this.name = json.optString("name");
        this.active = json.optBoolean("active");
        this.visible = json.optBoolean("visible");
    }

    public static SheetInfo getDefaultSheetInfo() {
        SheetInfo result = new SheetInfo();
        result.visible = true;
        // Concatenating 1 produces the display name and name "sheet1", and the default sheet is
        // marked both visible and active.
        result.displayName = "工作表" + 1;
        result.active = true;
        result.name = "sheet" + 1;
        return result;
    }

    @Override
    public String toString() {
        return "SheetInfo{" +
                "name='" + name + '\'' +
                ", displayName='" + displayName + '\'' +
                ", active=" + active +
                ", visible=" + visible +
                '}';
    }
}
