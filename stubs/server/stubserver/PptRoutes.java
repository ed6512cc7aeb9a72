package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (see StubServer): AI PPT under /api/spark/ppt/gen. Templates
 * (seeded, each with plain cover pictures in its colour) by category and page; the outline made
 * from the topic, the requirement or the uploaded source file (/api/oss/oss/ppt/gen/upload);
 * the PPT made from an outline as a record that moves from building to done over the polls of
 * record/info, when it becomes a "ppt" document with a .pptx written by the {@link PptxMaker}
 * stand-in (fetched through /api/oss/oss/get/ppt/safetyChain), with an HTML preview of its slides.
 */
public final class PptRoutes {

    /** Largest source file accepted (the app's own limit is 10 MB). */
    static final int MAX_UPLOAD = 10 * 1024 * 1024;

    static final class Template {
        String id;
        String style;
        String color;
        String industry;
        int rgb;
        int pageCount;
    }

    /** A PPT being made: status outline -> building -> done (or build_failed). */
    static final class Record {
        String recordId;
        long uid;
        String templateId;
        JsonObject outline;
        String sid;
        String status = "outline";
        int totalPages;
        int donePages;
        String fid;
        String objectId;
        long createTime;
        long modifyTime;
        /** How often the app asked for this record's status (record/info). */
        int statusReads;
    }

    private static final Map<String, String> STYLES = names("business", "商务", "simple", "简约", "fresh", "清新", "tech", "科技");
    private static final Map<String, String> COLORS = names("blue", "蓝色", "red", "红色", "green", "绿色", "orange", "橙色");
    private static final Map<String, String> INDUSTRIES = names("education", "教育", "finance", "金融", "internet", "互联网", "government", "政务");
    private static final String[] IMAGE_KINDS = {"titleCoverImage", "titleCoverImageLarge", "catalogueCoverImage",
            "chapterCoverImage", "contentCoverImage", "endCoverImage"};

    private PptRoutes() {
    }

    static Map<String, Template> templates(Store st) {
        return st.table("pptTemplates");
    }

    /** Accounts whose PPTs stay building over the polls until a test ends them. */
    static final Set<Long> heldBuilding = ConcurrentHashMap.newKeySet();

    static Map<String, Record> records(Store st) {
        return st.table("pptRecords");
    }

    static void register(StubServer s) {
        seed(s.store());

        s.get("/api/spark/ppt/gen/template/category", r -> {
            AccountRoutes.current(r);
            JsonObject o = new JsonObject();
            o.add("style", StubServer.GSON.toJsonTree(STYLES));
            o.add("color", StubServer.GSON.toJsonTree(COLORS));
            o.add("industry", StubServer.GSON.toJsonTree(INDUSTRIES));
            return o;
        });
        s.post("/api/spark/ppt/gen/list/templates", r -> {
            AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            List<JsonObject> rows = new ArrayList<>();
            for (Template t : templates(r.store()).values()) {
                if (fits(t.style, STYLES, SparkWriter.str(b, "style"))
                        && fits(t.color, COLORS, SparkWriter.str(b, "color"))
                        && fits(t.industry, INDUSTRIES, SparkWriter.str(b, "industry"))) {
                    rows.add(templateJson(s, t));
                }
            }
            int pageNum = Math.max(1, SparkWriter.num(b, "pageNum", 1));
            JsonObject o = new JsonObject();
            o.add("records", StubServer.GSON.toJsonTree(MaterialRoutes.page(rows, pageNum, SparkWriter.num(b, "pageSize", 10))));
            o.addProperty("total", rows.size());
            o.addProperty("pageNum", pageNum);
            return o;
        });

        s.put("/api/oss/oss/ppt/gen/upload", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Req.Part file = r.filePart();
            if (file == null || file.bytes.length == 0) {
                throw new ApiError(400, "missing file");
            }
            if (file.bytes.length > MAX_UPLOAD) {
                throw new ApiError(400, "文件不能超过10M");
            }
            String objectId = "ppt/source/" + u.uid + "/" + r.store().nextId() + FileRoutes.suffixOf(file.filename, ".bin");
            r.store().putObject(FileRoutes.privateKey(objectId), file.bytes,
                    file.contentType == null ? "application/octet-stream" : file.contentType);
            r.store().<String>table("pptSourceNames").put(objectId, file.filename);
            JsonObject o = new JsonObject();
            o.addProperty("objectId", objectId);
            o.addProperty("fileName", file.filename);
            return o;
        });

        s.post("/api/spark/ppt/gen/create/outline", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            String text = source(r.store(), b);
            String require = SparkWriter.str(b, "require");
            if (text == null && require == null) {
                throw new ApiError(400, "请输入主题或上传文档");
            }
            Record rec = new Record();
            rec.recordId = r.store().newId("ppt");
            rec.uid = u.uid;
            rec.sid = r.store().newId("sid");
            rec.outline = outline(SparkWriter.str(b, "docName"), require, text);
            rec.createTime = System.currentTimeMillis();
            rec.modifyTime = rec.createTime;
            records(r.store()).put(rec.recordId, rec);
            JsonObject resp = new JsonObject();
            resp.add("outline", rec.outline);
            resp.addProperty("sid", rec.sid);
            JsonObject o = new JsonObject();
            o.add("outlineResp", resp);
            o.addProperty("recordId", rec.recordId);
            return o;
        });

        s.post("/api/spark/ppt/gen/create/ppt/outline", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            if (!SparkRoutes.enabled(r.store(), u, "ppt_gen")) {
                throw new ApiError(400014, "免费生成次数已用完，开通会员可继续使用");
            }
            Template t = templates(r.store()).get(SparkWriter.str(b, "templateId"));
            if (t == null) {
                throw new ApiError(400, "请选择模板");
            }
            Record rec = records(r.store()).get(SparkWriter.str(b, "recordId"));
            if (rec == null || rec.uid != u.uid) {
                rec = new Record();
                rec.recordId = r.store().newId("ppt");
                rec.uid = u.uid;
                rec.sid = r.store().newId("sid");
                rec.createTime = System.currentTimeMillis();
                records(r.store()).put(rec.recordId, rec);
            }
            JsonObject sent = SparkWriter.obj(SparkWriter.obj(b, "outlineResp"), "outline");
            rec.outline = sent != null ? sent.deepCopy()
                    : outline(SparkWriter.str(b, "docName"), SparkWriter.str(b, "require"), source(r.store(), b));
            rec.templateId = t.id;
            rec.status = "building";
            rec.totalPages = 1 + chapters(rec.outline).size();
            rec.donePages = 0;
            rec.modifyTime = System.currentTimeMillis();
            SparkRoutes.use(r.store(), u, "ppt_gen");
            JsonObject ppt = new JsonObject();
            ppt.addProperty("title", SparkWriter.str(rec.outline, "title"));
            ppt.addProperty("subTitle", SparkWriter.str(rec.outline, "subTitle"));
            ppt.add("outline", rec.outline);
            ppt.addProperty("sid", rec.sid);
            ppt.addProperty("coverImgSrc", s.signedUrl(imageKey(t, "titleCoverImage")));
            JsonObject o = new JsonObject();
            o.add("pptResp", ppt);
            o.addProperty("recordId", rec.recordId);
            return o;
        });

        s.get("/api/spark/ppt/gen/record/info", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Record rec = records(r.store()).get(r.param("recordId", ""));
            if (rec == null) {
                String fid = r.param("fid", "");
                for (Record x : records(r.store()).values()) {
                    if (fid.equals(x.fid)) {
                        rec = x;
                    }
                }
            }
            if (rec == null || rec.uid != u.uid) {
                throw new ApiError(404, "PPT记录不存在");
            }
            rec.statusReads++;
            if ("building".equals(rec.status) && !heldBuilding.contains(u.uid)) {
                build(s, u, rec);
            }
            return statusJson(s, rec);
        });
        s.get("/api/spark/ppt/gen/preview/{recordId}", r -> {
            Record rec = records(r.store()).get(r.pathParam("recordId"));
            if (rec == null) {
                return Resp.text(404, "text/plain;charset=UTF-8", "no such ppt");
            }
            return Resp.text(200, "text/html;charset=UTF-8", preview(r.store(), rec));
        });

        s.post("/api/oss/oss/get/ppt/safetyChain", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String objectId = r.required("objectId");
            for (Record rec : records(r.store()).values()) {
                if (objectId.equals(rec.objectId) && rec.uid == u.uid) {
                    String url = s.signedUrl(FileRoutes.privateKey(objectId));
                    JsonObject o = new JsonObject();
                    o.addProperty("requestUrl", url);
                    o.addProperty("safetyChain", url);
                    return o;
                }
            }
            throw new ApiError(404, "文件不存在");
        });
    }

    /**
     * One poll of a PPT being built: half of the pages are made on the first poll and the rest on
     * the next, when the .pptx is written and the PPT becomes a document of the caller.
     */
    private static void build(StubServer s, AccountRoutes.User u, Record rec) throws Exception {
        rec.donePages = Math.min(rec.totalPages, rec.donePages + Math.max(1, (rec.totalPages + 1) / 2));
        rec.modifyTime = System.currentTimeMillis();
        if (rec.donePages < rec.totalPages) {
            return;
        }
        List<PptxMaker.Slide> slides = new ArrayList<>();
        for (JsonObject ch : chapters(rec.outline)) {
            List<String> lines = new ArrayList<>();
            JsonElement subs = ch.get("chapterContents");
            if (subs != null && subs.isJsonArray()) {
                for (JsonElement e : subs.getAsJsonArray()) {
                    String line = SparkWriter.str(e.getAsJsonObject(), "chapterTitle");
                    if (line != null) {
                        lines.add(line);
                    }
                }
            }
            slides.add(new PptxMaker.Slide(SparkWriter.str(ch, "chapterTitle"), lines));
        }
        String title = SparkWriter.str(rec.outline, "title") == null ? "演示文稿" : SparkWriter.str(rec.outline, "title");
        rec.objectId = "ppt/" + rec.recordId + ".pptx";
        s.store().putObject(FileRoutes.privateKey(rec.objectId),
                PptxMaker.make(title, SparkWriter.str(rec.outline, "subTitle"), slides),
                FileRoutes.contentType("pptx"));
        DocRoutes.Doc d = DocRoutes.createNote(s, u.uid, null, title, null);
        d.docType = "ppt";
        d.fileType = 8;
        d.suffix = "pptx";
        d.objectKey = FileRoutes.privateKey(rec.objectId);
        rec.fid = d.fid;
        rec.status = "done";
    }

    private static JsonObject statusJson(StubServer s, Record rec) {
        JsonObject progress = new JsonObject();
        progress.addProperty("pptStatus", rec.status);
        progress.addProperty("donePages", rec.donePages);
        progress.addProperty("totalPages", rec.totalPages);
        progress.addProperty("aiImageStatus", rec.status);
        progress.addProperty("cardNoteStatus", rec.status);
        JsonObject o = new JsonObject();
        o.addProperty("id", rec.recordId);
        o.addProperty("fid", rec.fid);
        o.addProperty("pptStatus", rec.status);
        o.addProperty("pptProgressResp", progress.toString());
        o.add("pptProgressRespDto", progress);
        if (rec.donePages > 0) {
            o.addProperty("pptPreviewUrl", s.baseUrl() + "/api/spark/ppt/gen/preview/" + rec.recordId);
        }
        if ("done".equals(rec.status)) {
            o.addProperty("pptObjectId", rec.objectId);
            o.addProperty("pptSafetyChain", s.signedUrl(FileRoutes.privateKey(rec.objectId)));
        }
        o.addProperty("createTime", SparkRoutes.time(rec.createTime));
        o.addProperty("modifiedTime", SparkRoutes.time(rec.modifyTime));
        return o;
    }

    /** The slides made so far as a plain page, in the template's colour. */
    private static String preview(Store st, Record rec) {
        Template t = templates(st).get(rec.templateId);
        String color = String.format("#%06X", t == null ? 0x2563EB : t.rgb);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><style>section{border:2px solid " + color
                + ";margin:12px;padding:12px}h1,h2{color:" + color + "}</style></head><body>");
        html.append("<section><h1>").append(PptxMaker.escape(SparkWriter.str(rec.outline, "title"))).append("</h1><p>")
                .append(PptxMaker.escape(SparkWriter.str(rec.outline, "subTitle"))).append("</p></section>");
        List<JsonObject> chs = chapters(rec.outline);
        for (int i = 0; i < chs.size() && i + 1 < rec.donePages; i++) {
            html.append("<section><h2>").append(PptxMaker.escape(SparkWriter.str(chs.get(i), "chapterTitle"))).append("</h2><ul>");
            JsonElement subs = chs.get(i).get("chapterContents");
            if (subs != null && subs.isJsonArray()) {
                for (JsonElement e : subs.getAsJsonArray()) {
                    html.append("<li>").append(PptxMaker.escape(SparkWriter.str(e.getAsJsonObject(), "chapterTitle"))).append("</li>");
                }
            }
            html.append("</ul></section>");
        }
        return html.append("</body></html>").toString();
    }

    /** The text of the source: the pasted content, else the uploaded file's text. */
    private static String source(Store st, JsonObject b) throws ApiError {
        String text = SparkWriter.str(b, "docContent");
        String objectId = SparkWriter.str(b, "fileObjectId");
        if (text == null && objectId != null) {
            Store.StoredObject o = st.object(FileRoutes.privateKey(objectId));
            if (o == null) {
                throw new ApiError(404, "文件不存在");
            }
            String name = st.<String>table("pptSourceNames").get(objectId);
            List<Ops.Para> paras = FileRoutes.parse(name == null ? objectId : name, o.bytes);
            if (paras == null) {
                throw new ApiError(400, "不支持的文件格式，仅支持 txt、docx");
            }
            StringBuilder b2 = new StringBuilder();
            for (Ops.Para p : paras) {
                b2.append(p.heading > 0 ? "## " : "").append(p.text).append('\n');
            }
            text = b2.toString();
        }
        return text;
    }

    /**
     * The outline (PPTOutlineDetailResDto): the title from the name or the requirement, a chapter
     * for each heading of the source (or each of its points), each with its sections.
     */
    static JsonObject outline(String docName, String require, String text) {
        String all = (require == null ? "" : require + "\n") + (text == null ? "" : text);
        List<String> sentences = SparkWriter.sentences(all);
        String title = docName != null ? docName.replaceAll("\\.[A-Za-z0-9]+$", "")
                : sentences.isEmpty() ? "" : SparkWriter.strip(sentences.get(0).replaceAll("[。！？!?；;]$", ""));
        if (title.length() > 24) {
            title = title.substring(0, 24);
        }
        List<List<String>> chs = new ArrayList<>();
        if (text != null && text.contains("## ")) {
            // Headings of the source become chapters, its paragraphs their sections.
            for (String line : text.split("\\n")) {
                String h = SparkWriter.strip(line);
                if (h.isEmpty()) {
                    continue;
                }
                if (line.startsWith("## ")) {
                    chs.add(new ArrayList<>(List.of(h)));
                } else if (!chs.isEmpty() && chs.get(chs.size() - 1).size() < 5) {
                    chs.get(chs.size() - 1).add(SparkWriter.phrase(h));
                }
            }
        }
        if (chs.size() < 2) {
            chs = new ArrayList<>();
            for (String p : SparkWriter.points(List.of(all))) {
                for (String part : p.split("以及|和|与|及")) {
                    part = part.trim();
                    if (part.length() >= 2 && !part.equals(title) && chs.size() < 8) {
                        List<String> ch = new ArrayList<>();
                        ch.add(part);
                        chs.add(ch);
                    }
                }
            }
            // Each chapter gets the source's sentences that share a character pair with it.
            for (List<String> ch : chs) {
                for (String s : sentences.subList(Math.min(1, sentences.size()), sentences.size())) {
                    if (ch.size() < 4 && sharesPair(s, ch.get(0))) {
                        ch.add(SparkWriter.phrase(s));
                    }
                }
            }
        }
        JsonArray chapters = new JsonArray();
        for (List<String> ch : chs) {
            JsonObject c = new JsonObject();
            c.addProperty("chapterTitle", ch.get(0));
            JsonArray subs = new JsonArray();
            for (String sub : ch.subList(1, ch.size())) {
                JsonObject x = new JsonObject();
                x.addProperty("chapterTitle", sub);
                subs.add(x);
            }
            c.add("chapterContents", subs);
            chapters.add(c);
        }
        JsonObject o = new JsonObject();
        o.addProperty("title", title.isEmpty() ? "演示文稿" : title);
        o.addProperty("subTitle", sentences.size() > 1 ? SparkWriter.phrase(sentences.get(1)) : "");
        o.add("chapters", chapters);
        return o;
    }

    private static boolean sharesPair(String text, String words) {
        for (int i = 0; i + 2 <= words.length(); i++) {
            if (text.contains(words.substring(i, i + 2))) {
                return true;
            }
        }
        return false;
    }

    private static List<JsonObject> chapters(JsonObject outline) {
        List<JsonObject> out = new ArrayList<>();
        JsonElement chs = outline == null ? null : outline.get("chapters");
        if (chs != null && chs.isJsonArray()) {
            for (JsonElement e : chs.getAsJsonArray()) {
                if (e.isJsonObject()) {
                    out.add(e.getAsJsonObject());
                }
            }
        }
        return out;
    }

    /** An empty filter or "全部" takes all; else the template's value or its code must match. */
    private static boolean fits(String value, Map<String, String> names, String filter) {
        return filter == null || filter.isEmpty() || "全部".equals(filter) || filter.equals(value)
                || value.equals(names.get(filter));
    }

    private static JsonObject templateJson(StubServer s, Template t) {
        JsonObject images = new JsonObject();
        for (String kind : IMAGE_KINDS) {
            images.addProperty(kind, s.signedUrl(imageKey(t, kind)));
        }
        JsonObject o = new JsonObject();
        o.addProperty("templateIndexId", t.id);
        o.addProperty("type", "ppt");
        o.addProperty("style", t.style);
        o.addProperty("color", t.color);
        o.addProperty("industry", t.industry);
        o.addProperty("pageCount", t.pageCount);
        o.addProperty("payType", "free");
        o.addProperty("detailImage", images.toString());
        o.add("detailImageList", images);
        return o;
    }

    private static String imageKey(Template t, String kind) {
        return "ppt/template/" + t.id + "/" + kind + ".png";
    }

    private static Map<String, String> names(String... pairs) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            m.put(pairs[i], pairs[i + 1]);
        }
        return m;
    }

    // ---- the template library: every style in two colours and industries, plain pictures ----

    private static void seed(Store st) {
        List<String> styles = new ArrayList<>(STYLES.values());
        List<String> colors = new ArrayList<>(COLORS.values());
        List<String> industries = new ArrayList<>(INDUSTRIES.values());
        int[] rgbs = {0x2563EB, 0xDC2626, 0x16A34A, 0xEA580C};
        for (int i = 0; i < 8; i++) {
            Template t = new Template();
            t.id = "tpl" + (i + 1);
            t.style = styles.get(i % styles.size());
            t.color = colors.get((i + i / 4) % colors.size());
            t.industry = industries.get((i * 3) % industries.size());
            t.rgb = rgbs[(i + i / 4) % rgbs.length];
            t.pageCount = 12 + i;
            templates(st).put(t.id, t);
            for (int k = 0; k < IMAGE_KINDS.length; k++) {
                st.putObject(imageKey(t, IMAGE_KINDS[k]), picture(new Color(t.rgb), k), "image/png");
            }
        }
    }

    /** A plain 16:9 picture in the colour; the kinds differ in how dark the band across it is. */
    private static byte[] picture(Color c, int kind) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Color band = kind % 2 == 0 ? Color.WHITE : c.darker();
        for (int x = 0; x < 160; x++) {
            for (int y = 0; y < 90; y++) {
                img.setRGB(x, y, (y >= 35 && y < 55 ? band : c).getRGB());
            }
        }
        return AccountRoutes.png(img);
    }
}
