/*
 * Holds one selected mention, either a document or a user, which the mention fragment builds from
 * a clicked row and sends back as JSON.
 */
package mention;

public class InsertMention {
    public long uid;
    public String name;
    public String fid;
    public String type;


    public static InsertMention ofDocument(String name, String fid, String docType) {
        InsertMention mention = new InsertMention();
        mention.name = name;
        mention.fid = fid;
        mention.type = docType;
        return mention;
    }

    /**
     * Leaves fid null and sets type to "user", so a user mention is told apart from document
     * mentions, whose type is the document's own type.
     */
    public static InsertMention ofUser(String name, long uid) {
        InsertMention mention = new InsertMention();
        mention.name = name;
        mention.uid = uid;
        mention.type = "user";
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
