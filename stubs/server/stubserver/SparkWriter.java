package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the remote AI writing model behind the generation streams: a
 * plain writer that builds every text from the request's own words (its title, task, keywords,
 * element fields, outline or the text to rework), cut into sentences and clauses and joined
 * again. It knows no facts and keeps no canned answers: the same request gives the same text,
 * another request another one.
 */
final class SparkWriter {

    private static final String[] NUMBERS = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};

    private SparkWriter() {
    }

    // ---- reading a request ----

    static String str(JsonObject o, String name) {
        if (o == null) {
            return null;
        }
        JsonElement e = o.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (e.isJsonPrimitive()) {
            String s = e.getAsString().trim();
            return s.isEmpty() ? null : s;
        }
        return e.toString();
    }

    static JsonObject obj(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    static int num(JsonObject o, String name, int fallback) {
        String s = str(o, name);
        if (s == null) {
            return fallback;
        }
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static boolean flag(JsonObject o, String name) {
        return "true".equalsIgnoreCase(str(o, name));
    }

    /** The text values of an element object ("无" and empty ones left out), in the order sent. */
    static List<String> values(JsonObject element, String... skip) {
        List<String> out = new ArrayList<>();
        if (element == null) {
            return out;
        }
        Set<String> skipped = Set.of(skip);
        for (Map.Entry<String, JsonElement> e : element.entrySet()) {
            if (skipped.contains(e.getKey()) || !e.getValue().isJsonPrimitive()) {
                continue;
            }
            String v = e.getValue().getAsString().trim();
            if (!v.isEmpty() && !"无".equals(v) && !v.matches("-?\\d+(\\.\\d+)?|true|false")) {
                out.add(v);
            }
        }
        return out;
    }

    // ---- cutting text ----

    /** Sentences, each with its end mark. */
    static List<String> sentences(String text) {
        List<String> out = new ArrayList<>();
        if (text == null) {
            return out;
        }
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n' || c == '\r') {
                flush(cur, out);
                continue;
            }
            cur.append(c);
            if ("。！？!?；;".indexOf(c) >= 0) {
                flush(cur, out);
            }
        }
        flush(cur, out);
        return out;
    }

    private static void flush(StringBuilder cur, List<String> out) {
        String s = cur.toString().trim();
        if (!s.isEmpty()) {
            out.add(s);
        }
        cur.setLength(0);
    }

    /** The clauses of a sentence, without punctuation. */
    static List<String> clauses(String sentence) {
        List<String> out = new ArrayList<>();
        for (String c : sentence.split("[，,、：:。！？!?；;\\s]+")) {
            c = strip(c);
            if (!c.isEmpty()) {
                out.add(c);
            }
        }
        return out;
    }

    /** A short phrase for a heading: the first clause, at most 16 characters. */
    static String phrase(String text) {
        for (String s : sentences(text)) {
            for (String c : clauses(s)) {
                return c.length() > 16 ? c.substring(0, 16) : c;
            }
        }
        return "";
    }

    static String strip(String s) {
        return s.replaceAll("^[#\\s\\d一二三四五六七八九十（）()、.．]+", "").replaceAll("[\\s\"“”]+$", "").trim();
    }

    static String end(String s) {
        if (s.isEmpty()) {
            return s;
        }
        char last = s.charAt(s.length() - 1);
        return "。！？!?；;…".indexOf(last) >= 0 ? s : s + "。";
    }

    static String quoted(String s) {
        return "“" + s + "”";
    }

    static String number(int i) {
        return i < NUMBERS.length ? NUMBERS[i] : String.valueOf(i + 1);
    }

    /** Distinct phrases from a list of texts, in order. */
    static List<String> points(List<String> texts) {
        Set<String> out = new LinkedHashSet<>();
        for (String t : texts) {
            for (String s : sentences(t)) {
                for (String c : clauses(s)) {
                    if (c.length() >= 2) {
                        out.add(c.length() > 16 ? c.substring(0, 16) : c);
                    }
                }
            }
        }
        return new ArrayList<>(out);
    }

    // ---- what a request asks ----

    /** The element fields of a request (extraParams, or element for the agents). */
    static JsonObject elements(JsonObject b) {
        JsonObject ep = obj(b, "extraParams");
        return ep != null ? ep : obj(b, "element");
    }

    /** The request's own words: the text to rework, the task, keywords, title and element values. */
    static String input(JsonObject b) {
        JsonObject ep = elements(b);
        List<String> parts = new ArrayList<>();
        for (String k : new String[]{"polishContent", "task", "keywords", "title", "outline"}) {
            String v = str(b, k) != null ? str(b, k) : str(ep, k);
            if (v != null && !parts.contains(v)) {
                parts.add(v);
            }
        }
        for (String v : values(ep, "fid", "polishContent")) {
            if (!parts.contains(v)) {
                parts.add(v);
            }
        }
        return String.join("\n", parts);
    }

    /** The title asked for, else the first phrase of the task or of the other words. */
    static String title(JsonObject b) {
        JsonObject ep = elements(b);
        for (String k : new String[]{"title", "task", "keywords"}) {
            String v = str(b, k) != null ? str(b, k) : str(ep, k);
            if (v != null && !"无".equals(v)) {
                return "title".equals(k) ? v : phrase(v);
            }
        }
        String p = phrase(input(b));
        return p.isEmpty() ? "无题" : p;
    }

    /**
     * Whether the request asks for body text (articles and the four text tools), which costs a
     * point, rather than an outline, a field or the elements of a document.
     */
    static boolean writesBody(JsonObject b) {
        int ct = num(b, "createType", -1);
        if (str(b, "targetElementName") != null) {
            return false;
        }
        switch (ct) {
            case 2: case 11: case 13:
                return false;
            case -1:
                int topic = num(b, "topicType", -1);
                return topic == 10 || topic == 11 || topic == 12;
            default:
                return true;
        }
    }

    /**
     * The answer to a generation request, by what it asks (createType, else topicType): the four
     * text tools on extraParams.polishContent; one form field (targetElementName); the elements
     * of a document (11, from the document's own text); an outline (2, 13); an article from an
     * outline (1), from a reference article (15, topic 10/11), from a task (19, topic 12) or from
     * the elements (3, 4 and the rest).
     */
    static String write(JsonObject b, String docName, String docText) {
        JsonObject ep = elements(b);
        int ct = num(b, "createType", -1);
        int topic = num(b, "topicType", -1);
        String title = title(b);
        String rework = str(b, "polishContent") != null ? str(b, "polishContent") : str(ep, "polishContent");
        switch (ct) {
            case 6: return polish(rework);
            case 7: return expand(rework);
            case 8: return continueText(rework);
            case 20: return abbreviate(rework);
            default: break;
        }
        String target = str(b, "targetElementName");
        if (target != null) {
            return field(title, values(ep, "fid", target));
        }
        if (ct == 11) {
            return elementsOf(docName, docText);
        }
        List<String> known = values(ep, "fid", "title", "outline", "contentArticle", "structureArticle", "task");
        if (ct == 2 || ct == 13) {
            return outline(title, points(known));
        }
        if (ct == 1) {
            String outline = str(b, "outline") != null ? str(b, "outline") : str(ep, "outline");
            return article(title, outline, known);
        }
        if (ct == 15 || topic == 10 || topic == 11) {
            StringBuilder structure = new StringBuilder();
            for (String para : paragraphs(str(ep, "structureArticle"))) {
                structure.append(phrase(para)).append('\n');
            }
            List<String> material = new ArrayList<>(known);
            if (str(ep, "contentArticle") != null) {
                material.add(0, str(ep, "contentArticle"));
            }
            return article(title, structure.toString(), material);
        }
        if (ct == 19 || topic == 12) {
            List<String> material = new ArrayList<>();
            String task = str(b, "task") != null ? str(b, "task") : str(ep, "task");
            if (task != null) {
                material.add(task);
            }
            material.addAll(known);
            return article(title, null, material);
        }
        return article(title, null, known);
    }

    /**
     * The elements of a document as the forms read them (an ExtraParams object in JSON): the
     * title from its name or first line, the other fields from its sentences in turn.
     */
    static String elementsOf(String docName, String docText) {
        List<String> paras = paragraphs(docText);
        JsonObject o = new JsonObject();
        String title = docName != null && !docName.isEmpty() ? docName : paras.isEmpty() ? "无题" : paras.get(0);
        o.addProperty("title", title);
        List<String> ss = new ArrayList<>();
        for (String p : paras) {
            if (!p.equals(title)) {
                ss.addAll(sentences(p));
            }
        }
        String[] keys = {"theme", "content", "background", "objective", "requirements", "measures", "conclusion"};
        for (int i = 0; i < keys.length && i < ss.size(); i++) {
            o.addProperty(keys[i], ss.get(i));
        }
        if (!ss.isEmpty()) {
            o.addProperty("content", String.join("", ss));
        }
        return o.toString();
    }

    /** The thinking shown before an answer: what is asked and the points taken from it. */
    static String reasoning(String title, String input) {
        List<String> ps = points(List.of(input == null ? "" : input));
        StringBuilder out = new StringBuilder("要写的是").append(quoted(title)).append("。");
        if (!ps.isEmpty()) {
            out.append("从要求中读到").append(ps.size()).append("个要点：")
                    .append(String.join("、", ps.subList(0, Math.min(6, ps.size())))).append("。");
        }
        out.append("先按要点搭好结构，再逐段展开。");
        return out.toString();
    }

    /** A text revised on a request: the text as it is, with a part added that answers the request. */
    static String revise(String text, String request) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        List<String> ps = points(List.of(request));
        String add = "根据" + quoted(request.trim()) + "，补充如下："
                + (ps.isEmpty() ? request.trim() : String.join("；", ps)) + "。";
        if (text.trim().startsWith("#")) {
            return text.trim() + "\n## " + number(chapters(text).size()) + "、" + (ps.isEmpty() ? request.trim() : ps.get(0));
        }
        return text.trim() + "\n" + add;
    }

    // ---- the four text tools ----

    /** 润色 (6): the same sentences tidied: full-width marks, no repeated clause, each ended. */
    static String polish(String text) {
        StringBuilder out = new StringBuilder();
        for (String para : paragraphs(text)) {
            StringBuilder p = new StringBuilder();
            for (String s : sentences(para)) {
                List<String> cs = new ArrayList<>(new LinkedHashSet<>(clauses(s)));
                if (cs.isEmpty()) {
                    continue;
                }
                char mark = s.charAt(s.length() - 1);
                String ending = "！？!?".indexOf(mark) >= 0 ? (mark == '!' ? "！" : mark == '?' ? "？" : String.valueOf(mark)) : "。";
                p.append(String.join("，", cs)).append(ending);
            }
            if (p.length() > 0) {
                out.append(out.length() > 0 ? "\n" : "").append(p);
            }
        }
        return out.toString();
    }

    /** 扩写 (7): every sentence followed by one that opens up its own clauses. */
    static String expand(String text) {
        StringBuilder out = new StringBuilder();
        for (String para : paragraphs(text)) {
            StringBuilder p = new StringBuilder();
            for (String s : sentences(para)) {
                List<String> cs = clauses(s);
                p.append(end(s));
                if (cs.size() >= 2) {
                    p.append("具体来说，").append(cs.get(cs.size() - 1)).append("与").append(cs.get(0))
                            .append("紧密相连，二者需要一并考虑。");
                } else if (cs.size() == 1) {
                    p.append("围绕").append(quoted(cs.get(0))).append("，还可以从背景、做法和成效三个方面展开。");
                }
            }
            out.append(out.length() > 0 ? "\n" : "").append(p);
        }
        return out.toString();
    }

    /** 续写 (8): the text as it stands, then a paragraph that carries its last and first points on. */
    static String continueText(String text) {
        List<String> ss = sentences(text);
        if (ss.isEmpty()) {
            return "";
        }
        List<String> first = clauses(ss.get(0));
        List<String> last = clauses(ss.get(ss.size() - 1));
        String a = last.isEmpty() ? phrase(text) : last.get(last.size() - 1);
        String b = first.isEmpty() ? a : first.get(0);
        return "在" + quoted(a) + "的基础上，接下来还要回到" + quoted(b) + "。"
                + "把" + b + "落到实处，" + a + "才能持续推进。";
    }

    /** 缩写 (20): the first clause of each sentence, the sentences kept in order. */
    static String abbreviate(String text) {
        StringBuilder out = new StringBuilder();
        for (String para : paragraphs(text)) {
            List<String> ss = sentences(para);
            StringBuilder p = new StringBuilder();
            for (int i = 0; i < ss.size(); i += 2) {
                List<String> cs = clauses(ss.get(i));
                if (!cs.isEmpty()) {
                    p.append(cs.get(0)).append(cs.size() > 1 ? "，" + cs.get(cs.size() - 1) : "").append("。");
                }
            }
            if (p.length() > 0) {
                out.append(out.length() > 0 ? "\n" : "").append(p);
            }
        }
        return out.toString();
    }

    static List<String> paragraphs(String text) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String p : text.split("\\n+")) {
                if (!p.trim().isEmpty()) {
                    out.add(p.trim());
                }
            }
        }
        return out;
    }

    // ---- outlines and articles ----

    /** An outline (markdown headings) for a title and the points the request gives. */
    static String outline(String title, List<String> points) {
        List<String> ps = points.isEmpty() ? points(List.of(title)) : points;
        StringBuilder out = new StringBuilder("# ").append(title).append('\n');
        int chapters = Math.min(Math.max(ps.size(), 1), 5);
        for (int i = 0; i < chapters; i++) {
            String p = ps.get(i % ps.size());
            out.append("## ").append(number(i)).append("、").append(p).append('\n');
            String other = ps.get((i + 1) % ps.size());
            out.append("### （一）").append(p).append("的现状").append('\n');
            out.append("### （二）").append(p).append("与").append(other).append('\n');
        }
        return out.toString().trim();
    }

    /** The chapters of an outline text (markdown or numbered lines): heading, then its sections. */
    static List<List<String>> chapters(String outline) {
        List<List<String>> out = new ArrayList<>();
        for (String line : outline == null ? new String[0] : outline.split("\\n")) {
            String t = line.trim();
            String h = strip(t);
            if (h.isEmpty() || t.startsWith("# ")) {
                continue;
            }
            boolean section = t.startsWith("###") || t.startsWith("（") || t.startsWith("(") || t.matches("^\\d+[.．、].*");
            if (section && !out.isEmpty()) {
                out.get(out.size() - 1).add(h);
            } else {
                List<String> chapter = new ArrayList<>();
                chapter.add(h);
                out.add(chapter);
            }
        }
        return out;
    }

    /**
     * An article: the title, then for each chapter of the outline (or each point of the material
     * when there is no outline) its heading and a paragraph written from its own words and the
     * material's sentences.
     */
    static String article(String title, String outline, List<String> material) {
        List<List<String>> chs = chapters(outline);
        if (chs.isEmpty()) {
            for (String p : points(material.isEmpty() ? List.of(title) : material)) {
                chs.add(new ArrayList<>(List.of(p)));
            }
        }
        List<String> facts = new ArrayList<>();
        for (String m : material) {
            for (String s : sentences(m)) {
                facts.add(end(s));
            }
        }
        StringBuilder out = new StringBuilder(title).append('\n');
        int n = Math.min(chs.size(), 8);
        for (int i = 0; i < n; i++) {
            List<String> ch = chs.get(i);
            String h = ch.get(0);
            out.append(number(i)).append("、").append(h).append('\n');
            out.append("关于").append(quoted(h)).append("，").append(title).append("需要把它放在整体中来看。");
            for (int j = 1; j < ch.size(); j++) {
                out.append(j == 1 ? "首先是" : "其次是").append(ch.get(j)).append("。");
            }
            if (!facts.isEmpty()) {
                out.append(facts.get(i % facts.size()));
            }
            String next = chs.get((i + 1) % chs.size()).get(0);
            if (!next.equals(h)) {
                out.append(h).append("做扎实了，").append(next).append("也就有了依托。");
            }
            out.append('\n');
        }
        return out.toString().trim();
    }

    /** A form field's text, written from the title and the fields already filled. */
    static String field(String title, List<String> known) {
        StringBuilder out = new StringBuilder();
        out.append("围绕").append(quoted(title == null ? phrase(String.join("。", known)) : title));
        List<String> ps = points(known);
        if (!ps.isEmpty()) {
            out.append("，结合").append(String.join("、", ps.subList(0, Math.min(3, ps.size()))));
        }
        out.append("，逐项明确要求并落实到位。");
        return out.toString();
    }

    /** Streaming pieces: the text cut after clause marks and line ends, about a dozen characters each. */
    static List<String> pieces(String text) {
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            cur.append(c);
            if (c == '\n' || ("，。！？；：,.!?;:".indexOf(c) >= 0 && cur.length() >= 6) || cur.length() >= 24) {
                out.add(cur.toString());
                cur.setLength(0);
            }
        }
        if (cur.length() > 0) {
            out.add(cur.toString());
        }
        return out;
    }
}
