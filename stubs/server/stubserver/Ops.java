package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the backend stand-in (see StubServer): the rich-text documents' content as the editor
 * keeps it, a list of ops (insert with attributes; in changes also retain and delete). Composes a
 * change onto a document, and reads a document as text and as paragraphs.
 */
final class Ops {

    private Ops() {
    }

    /** The empty document: one line break. */
    static JsonArray empty() {
        JsonArray a = new JsonArray();
        JsonObject o = new JsonObject();
        o.addProperty("insert", "\n");
        a.add(o);
        return a;
    }

    /** A document of plain paragraphs; the first one may be a heading. */
    static JsonArray fromParagraphs(List<String> paragraphs, boolean firstIsHeading) {
        JsonArray a = new JsonArray();
        for (int i = 0; i < paragraphs.size(); i++) {
            String p = paragraphs.get(i);
            if (!p.isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("insert", p);
                a.add(t);
            }
            JsonObject nl = new JsonObject();
            nl.addProperty("insert", "\n");
            if (i == 0 && firstIsHeading) {
                JsonObject attrs = new JsonObject();
                attrs.addProperty("header", 1);
                nl.add("attributes", attrs);
            }
            a.add(nl);
        }
        return a.size() == 0 ? empty() : a;
    }

    /** The ops array inside a change as the client sends it: an array, {ops:[...]}, or {op: ...}. */
    static JsonArray opsOf(JsonElement change) {
        if (change == null || change.isJsonNull()) {
            return null;
        }
        if (change.isJsonArray()) {
            return change.getAsJsonArray();
        }
        if (change.isJsonObject()) {
            JsonObject o = change.getAsJsonObject();
            if (o.has("ops")) {
                return opsOf(o.get("ops"));
            }
            if (o.has("op")) {
                return opsOf(o.get("op"));
            }
            if (o.has("insert") || o.has("retain") || o.has("delete")) {
                JsonArray a = new JsonArray();
                a.add(o);
                return a;
            }
        }
        return null;
    }

    /** The document after a change (retain / insert / delete) is applied to it. */
    static JsonArray compose(JsonArray doc, JsonArray change) {
        List<JsonObject> pieces = split(doc);
        List<JsonObject> out = new ArrayList<>();
        int idx = 0;
        for (JsonElement e : change) {
            if (!e.isJsonObject()) {
                continue;
            }
            JsonObject op = e.getAsJsonObject();
            if (op.has("insert")) {
                out.add(op.deepCopy());
            } else if (op.has("retain")) {
                int n = op.get("retain").getAsInt();
                JsonObject attrs = op.has("attributes") ? op.getAsJsonObject("attributes") : null;
                for (int i = 0; i < n && idx < pieces.size(); i++, idx++) {
                    JsonObject piece = pieces.get(idx).deepCopy();
                    if (attrs != null) {
                        JsonObject merged = piece.has("attributes") ? piece.getAsJsonObject("attributes") : new JsonObject();
                        for (String k : attrs.keySet()) {
                            if (attrs.get(k).isJsonNull()) {
                                merged.remove(k);
                            } else {
                                merged.add(k, attrs.get(k));
                            }
                        }
                        if (merged.size() == 0) {
                            piece.remove("attributes");
                        } else {
                            piece.add("attributes", merged);
                        }
                    }
                    out.add(piece);
                }
            } else if (op.has("delete")) {
                idx += op.get("delete").getAsInt();
            }
        }
        while (idx < pieces.size()) {
            out.add(pieces.get(idx++));
        }
        return join(out);
    }

    /** One op per character for text inserts (embeds stay one each), so positions are plain indexes. */
    private static List<JsonObject> split(JsonArray doc) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : doc) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("insert")) {
                continue;
            }
            JsonObject op = e.getAsJsonObject();
            JsonElement ins = op.get("insert");
            if (ins.isJsonPrimitive() && ins.getAsJsonPrimitive().isString()) {
                String s = ins.getAsString();
                // Positions count UTF-16 units, as the editor's JavaScript does.
                for (int i = 0; i < s.length(); i++) {
                    JsonObject p = new JsonObject();
                    p.addProperty("insert", String.valueOf(s.charAt(i)));
                    if (op.has("attributes")) {
                        p.add("attributes", op.get("attributes").deepCopy());
                    }
                    out.add(p);
                }
            } else {
                out.add(op.deepCopy());
            }
        }
        return out;
    }

    /** Merges neighbouring text inserts with equal attributes. */
    private static JsonArray join(List<JsonObject> pieces) {
        JsonArray out = new JsonArray();
        JsonObject last = null;
        for (JsonObject p : pieces) {
            JsonElement ins = p.get("insert");
            boolean text = ins.isJsonPrimitive() && ins.getAsJsonPrimitive().isString();
            if (last != null && text && last.get("insert").isJsonPrimitive()
                    && last.get("insert").getAsJsonPrimitive().isString()
                    && java.util.Objects.equals(last.get("attributes"), p.get("attributes"))) {
                last.addProperty("insert", last.get("insert").getAsString() + ins.getAsString());
            } else {
                last = p.deepCopy();
                out.add(last);
            }
        }
        return out;
    }

    /** The document's text; embeds count as nothing. */
    static String text(JsonArray doc) {
        StringBuilder b = new StringBuilder();
        if (doc == null) {
            return "";
        }
        for (JsonElement e : doc) {
            if (e.isJsonObject() && e.getAsJsonObject().has("insert")) {
                JsonElement ins = e.getAsJsonObject().get("insert");
                if (ins.isJsonPrimitive() && ins.getAsJsonPrimitive().isString()) {
                    b.append(ins.getAsString());
                }
            }
        }
        return b.toString();
    }

    /** A paragraph of the document with the heading level of its line (0 for body text). */
    static final class Para {
        final String text;
        final int heading;

        Para(String text, int heading) {
            this.text = text;
            this.heading = heading;
        }
    }

    static List<Para> paragraphs(JsonArray doc) {
        List<Para> out = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        if (doc == null) {
            return out;
        }
        for (JsonElement e : doc) {
            if (!e.isJsonObject() || !e.getAsJsonObject().has("insert")) {
                continue;
            }
            JsonObject op = e.getAsJsonObject();
            JsonElement ins = op.get("insert");
            if (!ins.isJsonPrimitive() || !ins.getAsJsonPrimitive().isString()) {
                continue;
            }
            String s = ins.getAsString();
            int start = 0;
            int nl;
            while ((nl = s.indexOf('\n', start)) >= 0) {
                line.append(s, start, nl);
                int heading = 0;
                if (op.has("attributes") && op.getAsJsonObject("attributes").has("header")) {
                    try {
                        heading = op.getAsJsonObject("attributes").get("header").getAsInt();
                    } catch (RuntimeException ignored) {
                        heading = 1;
                    }
                }
                out.add(new Para(line.toString(), heading));
                line.setLength(0);
                start = nl + 1;
            }
            line.append(s.substring(start));
        }
        if (line.length() > 0) {
            out.add(new Para(line.toString(), 0));
        }
        return out;
    }

    /** Characters that are not white space: the word count of Chinese text. */
    static int wordCount(JsonArray doc) {
        int n = 0;
        String t = text(doc);
        for (int i = 0; i < t.length(); i++) {
            if (!Character.isWhitespace(t.charAt(i))) {
                n++;
            }
        }
        return n;
    }
}
