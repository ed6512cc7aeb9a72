/*
 * Immutable value pairing an int text, which the adapter passes to setText as a string resource
 * id, with a flag for whether the entry has children. Equality, hashing and the string form all
 * use both fields.
 */
package app.doc;

public final class DocChangeItem {
    public final int text;
    public final boolean hasChild;

    public DocChangeItem(int text, boolean hasChild) {
        this.text = text;
        this.hasChild = hasChild;
    }

    public final boolean getHasChild() {
        return this.hasChild;
    }

    public final int getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DocChangeItem)) {
            return false;
        }
        DocChangeItem docChangeItem = (DocChangeItem) obj;
        return this.text == docChangeItem.text && this.hasChild == docChangeItem.hasChild;
    }

    @Override
    public int hashCode() {
        // Example: text 5 with a child hashes to 5*31+1 = 156, and without one to 155.
        int hash = Integer.hashCode(this.text) * 31;
        int childBit = this.hasChild ? 1 : 0;
        return hash + childBit;
    }

    @Override
    public String toString() {
        return "DocChangeItem(text=" + this.text + ", hasChild=" + this.hasChild + ")";
    }
}
