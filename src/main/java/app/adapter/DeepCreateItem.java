/*
 * Immutable value holding resource ids for a text, an image and a tip text, plus a flag saying
 * whether the entry is new. A tip id of -1 means there is no tip, which the adapter uses to choose
 * the row type and to skip setting tip text. Equality and hashing cover all four fields, so two
 * items built from the same ids and flag compare equal.
 */
package app.adapter;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DeepCreateItem {

    public final int imageRes;
    public final boolean isNew;
    public final int textRes;
    public final int tipTextRes;

    /**
     * Stores the values as given, without any checks.
     */
    public DeepCreateItem(int textRes, int imageRes, int tipTextRes, boolean isNew) {
        this.textRes = textRes;
        this.imageRes = imageRes;
        this.tipTextRes = tipTextRes;
        this.isNew = isNew;
    }

    // Default-argument bridge: bit 4 defaults tipTextRes to -1, bit 8 defaults isNew to false.
    public DeepCreateItem(int textRes, int imageRes, int tipTextRes, boolean isNew, int defaultConstructorMarker, DefaultConstructorMarker $constructor_marker) {
        // Example: a mask of 12 sets bits 4 and 8, giving tipTextRes -1 and isNew false whatever
        // was passed; a mask of 4 defaults only the tip.
        this(textRes, imageRes, (defaultConstructorMarker & 4) != 0 ? -1 : tipTextRes, (defaultConstructorMarker & 8) != 0 ? false : isNew);
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeepCreateItem)) {
            return false;
        }
        DeepCreateItem deepCreateItem = (DeepCreateItem) other;
        // Compares every field, matching the fields that hashCode combines.
        return this.textRes == deepCreateItem.textRes && this.imageRes == deepCreateItem.imageRes && this.tipTextRes == deepCreateItem.tipTextRes && this.isNew == deepCreateItem.isNew;
    }

    public final int getImageRes() {
        return this.imageRes;
    }

    public final int getTextRes() {
        return this.textRes;
    }

    public final int getTipTextRes() {
        return this.tipTextRes;
    }

    public int hashCode() {
        // Example: textRes 1, imageRes 2, tipTextRes -1 and isNew true give ((1*31+2)*31-1)*31 =
        // 31682, and adding 1 for isNew makes 31683.
        int hash = ((((Integer.hashCode(this.textRes) * 31) + Integer.hashCode(this.imageRes)) * 31) + Integer.hashCode(this.tipTextRes)) * 31;
        int newBit = this.isNew ? 1 : 0;
        if (newBit != 0) {
            newBit = 1;
        }
        return hash + newBit;
    }

    public final boolean isNew() {
        return this.isNew;
    }

    public String toString() {
        return "DeepCreateItem(text=" + this.textRes + ", imageId=" + this.imageRes + ", tipText=" + this.tipTextRes + ", isNew=" + this.isNew + ")";
    }
}
