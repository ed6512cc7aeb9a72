/*
 * Holds one file found by a search plus a selection flag that callers can toggle.
 */
package app.file.search;

import java.io.File;

public class FileItem {
    public File file;
    public boolean selected;

    public FileItem(File file) {
        this.file = file;
    }
}
