/*
 * Builds a rich-text page URL by appending path, unencoded, to a fixed base.
 */
package app.util;

public class RichTextUrl {
    public static String buildRichTextUrl(String path) {
        return "http://www.docs.example/notes/richtext/" + path;
    }
}
