package app.records;

import app.db.DbTableRegistry;

/**
 * A record of a file of a deleted document (FileManager.saveFileRecords): its ExtendInfo as JSON.
 */
public class FileRecord extends DbTableRegistry {
    /**
     * The ExtendInfo JSON kept as one string.
     */
    public String str;
}
