package content;

/**
 * Who set a page's content, as the editor page reads it: the user ("user") or the app ("api").
 */
public enum ContentSource {
    USER("user"),
    API("api");

    /**
     * Callers read value, not the constant name, so renaming a constant does not change what the
     * editor page reads.
     */
    private final String value;

    ContentSource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
