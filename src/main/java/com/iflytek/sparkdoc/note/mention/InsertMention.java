/*
 * Value object for a mention to insert. A user mention carries a uid and name with type TYPE_USER,
 * and a document mention carries a name, fid and a type the caller passes in. MentionFragment
 * turns one into Gson JSON and returns it as the activity result.
 */
package com.iflytek.sparkdoc.note.mention;

public class InsertMention {

    public long uid;
    public String name;
    public String fid;
    public String type;

    public static final String TYPE_SHEET = "sheet";
    public static final String TYPE_NOTE = "note";
    public static final String TYPE_SHORTHAND = "shorthand";
    public static final String TYPE_USER = "user";


    /**
     * The type is stored as given, without checking it against the TYPE_ constants, and uid stays
     * 0.
     */
    public static InsertMention createDocumentMention(String name, String fid, String type) {
        InsertMention mention = new InsertMention();
        mention.name = name;
        mention.fid = fid;
        mention.type = type;
        return mention;
    }

    /**
     * fid stays null for user mentions.
     */
    public static InsertMention createUserMention(String name, long uid) {
        InsertMention mention = new InsertMention();
        mention.name = name;
        mention.uid = uid;
        mention.type = TYPE_USER;
        return mention;
    }

    @Override
    public String toString() {
        return "InsertMention{" +
                "uid=" + uid +
                ", name='" + name + '\'' +
                ", fid='" + fid + '\'' +
                ", type='" + type + '\'' +
                '}';
    }
}
