/*
 * One tool entry: an icon resource id, a name, and a mutable selected flag that ToolItemAdapter
 * changes in place. equals and hashCode both include the flag, so an item equal to another before
 * a selection change may not equal it afterwards, and its hash changes with it.
 */
package zentetro;

import java.util.Objects;

public final class ZenteTroToolItem {
    public final int icon;
    public final String name;
    public boolean isSelected;

    public ZenteTroToolItem(int icon, String name, boolean isSelected) {
        this.icon = icon;
        this.name = name;
        this.isSelected = isSelected;
    }

    public int getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public boolean equals(Object other)
    {
        if(this == other){
           return true;
        }
        if(!(other instanceof ZenteTroToolItem)){
            return false;
        }

        ZenteTroToolItem that = (ZenteTroToolItem) other;
        if (icon != that.icon) return false;
        if (!Objects.equals(name, that.name)) return false;
        return isSelected == that.isSelected;
    }

    @Override
    public int hashCode() {
        int result = icon;
        // Uses the usual 31-multiplier mix of icon, name and flag. For example, icon 5, name "a"
        // (hash 97) and selected give 31*5+97 = 252, then 31*252+1 = 7813.
        result = 31 * result + name.hashCode();
        result = 31 * result + (isSelected ? 1 : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "ZenteTroToolItem(icon=" + icon + ", name=" + name + ", isSelected=" + isSelected + ")";
    }
}
