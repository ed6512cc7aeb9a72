/*
 * Serializable holder for a single page count, read and written through its accessors.
 */
package ui;

import java.io.Serializable;

public class PageInfo implements Serializable {
    public int pageCount;

    public int getPageCount() {
        return this.pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
