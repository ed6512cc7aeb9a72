/*
 * Immutable PageInfo subclass holding two ints, text and imageId. Equality, hashing and the string
 * form use both of them.
 */
package app.doc;

import ui.PageInfo;

public final class ZenteTroToolItem extends PageInfo {
    public final int text;
    public final int imageId;

    public ZenteTroToolItem(int text, int imageId) {
        this.text = text;
        this.imageId = imageId;
    }

    public final int getImageId() {
        return this.imageId;
    }

    public final int getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ZenteTroToolItem)) {
            return false;
        }
        ZenteTroToolItem zenteTroToolItem = (ZenteTroToolItem) obj;
        return this.text == zenteTroToolItem.text && this.imageId == zenteTroToolItem.imageId;
    }

    @Override
    public int hashCode() {
        // Example: text 2 and imageId 7 give 2*31+7 = 69. Equal items hash alike because both
        // methods read the same two fields.
        return Integer.hashCode(this.text) * 31 + Integer.hashCode(this.imageId);
    }

    @Override
    public String toString() {
        return "ZenteTroToolItem(text=" + this.text + ", imageId=" + this.imageId + ")";
    }
}
