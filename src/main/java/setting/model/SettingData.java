/*
 * Holds one settings entry made of title, tip, status and code, with equals, hashCode and toString
 * all built over these four fields. The no-argument constructor sets title "设置", an empty tip,
 * status 0 and code -1. The fields are public and mutable, so changing one after the object is put
 * in a hash-based collection changes its hash.
 */
package setting.model;

import com.iflytek.sdk.IFlyDocSDK.model.base.BaseVo;

import kotlin.jvm.internal.Intrinsics;

public final class SettingData extends BaseVo {

    public String title;

    public String tip;

    public int status;

    public int code;


    public SettingData(String title, String tip, int status, int code) {
        super();

        this.title = title;
        this.tip = tip;
        this.status = status;
        this.code = code;
    }

    public SettingData() {
        this("设置", "", 0, -1);
    }

    public final String getTip() {
        return this.tip;
    }

    public final void setTip(String tip) {
        this.tip = tip;
    }

    @Override
    public boolean equals(Object o) {
        // Checks identity first, then type, then the four fields in order; the class is final, so
        // instanceof here works as an exact type check.
        if (this == o) {
            return true;
        } else if (!(o instanceof SettingData)) {
            return false;
        } else {
            SettingData other = (SettingData) o;
            // Titles and tips are compared through Intrinsics.areEqual rather than equals.
            if (!Intrinsics.areEqual(this.title, other.title)) {
                return false;
            } else if (!Intrinsics.areEqual(this.tip, other.tip)) {
                return false;
            } else if (this.status != other.status) {
                return false;
            } else {
                return this.code == other.code;
            }
        }
    }

    public final int getCode() {
        return this.code;
    }

    public final int getStatus() {
        return this.status;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public int hashCode() {
        // This throws when title or tip is null, although equals tolerates those values through
        // Intrinsics.areEqual.
        int result = this.title.hashCode();
        result = result * 31 + this.tip.hashCode();
        // Each step multiplies by 31 and adds the next field, in the same field order that equals
        // uses, so equal objects with non-null strings get equal hashes.
        result = result * 31 + Integer.hashCode(this.status);
        return result * 31 + Integer.hashCode(this.code);
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return "SettingData(title=" + this.title + ", tip=" + this.tip + ", status=" + this.status + ", code=" + this.code + ")";
    }
}
