/*
 * Mutable value for one selectable feedback option: a tip text and a checked flag, with equality,
 * hashing and a string form built from both fields.
 */
package ui.dialog;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * 智能回复评价类型项目数据类
 */
public final class IntelligentFeedbackData {
    public String tip;
    public boolean check;

    public IntelligentFeedbackData(String tip, boolean check) {
        this.tip = tip;
        this.check = check;
    }

    public IntelligentFeedbackData(String tip, boolean check, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of mask replaces tip with null and bit 2 replaces check with false, so mask 3 from
        // the no-argument constructor gives (null, false).
        this((mask & 1) != 0 ? null : tip, (mask & 2) != 0 ? false : check);
    }

    public IntelligentFeedbackData() {
        this((String) null, false, 3, (DefaultConstructorMarker) null);
    }

    public final boolean isChecked() {
        return this.check;
    }

    public final String getTip() {
        return this.tip;
    }

    public final void setChecked(boolean checked) {
        this.check = checked;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IntelligentFeedbackData)) {
            return false;
        }
        IntelligentFeedbackData other = (IntelligentFeedbackData) obj;
        // Null-aware comparison, so two items with null tips are equal when their flags match.
        if (!Intrinsics.areEqual((Object) this.tip, (Object) other.tip)) {
            return false;
        }
        return this.check == other.check;
    }

    @Override
    public int hashCode() {
        String tip = this.tip;
        int tipHash = 0;
        if (tip != null) {
            tipHash = tip.hashCode();
        }
        // Tip hash times 31, plus 1 when checked; e.g. a null tip with check true hashes to 1.
        // setChecked changes this value.
        int result = tipHash * 31;
        boolean checked = this.check;
        int checkHash = checked ? 1 : 0;
        return result + checkHash;
    }

    @Override
    public String toString() {
        return "IntelligentFeedbackData(tip=" + this.tip + ", check=" + this.check + ")";
    }
}
