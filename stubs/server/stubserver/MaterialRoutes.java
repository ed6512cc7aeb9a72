package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (see StubServer): the material library under
 * /api/spark/materialArticle, /materialParagraph and /materialParagraphFavorites. A small library
 * of sample articles is seeded at start and cut into paragraphs; labels, searches, detail, the
 * reading file (a .docx made from the article), the summary (the lead sentence of each
 * paragraph), collecting and the personal materials that /api/fs/import/material adds are all
 * worked out from the store.
 */
public final class MaterialRoutes {

    /** Source of an article: the user's own (1) or the library (2). */
    static final int PERSONAL = 1;
    static final int LIBRARY = 2;

    /** One article of the library or a user's own material. */
    public static final class Article {
        public String id;
        public int source;
        public long uid;
        public String title;
        public String content;
        public String topicTypeName;
        public List<String> themesName = new ArrayList<>();
        public String objectId;
        public long createTime = System.currentTimeMillis();
        public long modifyTime = createTime;
    }

    /** One paragraph of a library article; the good ones are the "golden sentences". */
    public static final class Paragraph {
        public String id;
        public String articleId;
        public String articleName;
        public String content;
        public List<String> syntacticClassifications = new ArrayList<>();
        public long createTime = System.currentTimeMillis();
    }

    private MaterialRoutes() {
    }

    static Map<String, Article> articles(Store st) {
        return st.table("materialArticles");
    }

    static Map<String, Paragraph> paragraphs(Store st) {
        return st.table("materialParagraphs");
    }

    /** uid -> ids of collected articles / favourite paragraphs. */
    private static Set<String> collected(Store st, long uid) {
        return st.<Set<String>>table("materialCollects").computeIfAbsent(String.valueOf(uid), k -> new LinkedHashSet<>());
    }

    private static Set<String> favourites(Store st, long uid) {
        return st.<Set<String>>table("materialFavourites").computeIfAbsent(String.valueOf(uid), k -> new LinkedHashSet<>());
    }

    static void register(StubServer s) {
        seed(s.store());

        s.get("/api/spark/materialArticleLabel/list", r -> {
            AccountRoutes.current(r);
            Set<String> out = new LinkedHashSet<>();
            int type = r.intParam("type", 1);
            if (type == 3) {
                for (Paragraph p : paragraphs(r.store()).values()) {
                    out.addAll(p.syntacticClassifications);
                }
            } else {
                for (Article a : articles(r.store()).values()) {
                    if (a.source == LIBRARY) {
                        if (type == 1) {
                            out.addAll(a.themesName);
                        } else if (a.topicTypeName != null) {
                            out.add(a.topicTypeName);
                        }
                    }
                }
            }
            return new ArrayList<>(out);
        });

        s.get("/api/spark/materialArticle/search", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String keywords = r.param("keywords");
            String topic = r.param("topicTypeName");
            String theme = r.param("themeName");
            List<JsonObject> hits = new ArrayList<>();
            for (Article a : articles(r.store()).values()) {
                if (a.source == r.intParam("source", LIBRARY) && matches(a, keywords)
                        && (blank(topic) || topic.equals(a.topicTypeName))
                        && (blank(theme) || a.themesName.contains(theme))) {
                    hits.add(articleJson(r.store(), u, a, false));
                }
            }
            return page(hits, r.intParam("currentPage", 1), r.intParam("pageSize", 20));
        });
        s.get("/api/spark/materialArticle/collectList", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<JsonObject> out = new ArrayList<>();
            for (String id : collected(r.store(), u.uid)) {
                FileRoutes.ImportedMaterial m = FileRoutes.materials(r.store()).get(id);
                Article a = m != null ? personal(m) : articles(r.store()).get(id);
                if (a != null) {
                    out.add(articleJson(r.store(), u, a, false));
                }
            }
            return out;
        });
        s.put("/api/spark/materialArticle/collect", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Article a = lookup(r.store(), u, r.required("materialArticleId"));
            Set<String> c = collected(r.store(), u.uid);
            if (!c.remove(a.id)) {
                c.add(a.id);
            }
            JsonObject o = new JsonObject();
            o.addProperty("isCollect", c.contains(a.id));
            return o;
        });
        s.get("/api/spark/materialArticle/summary/{id}", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Article a = readable(r.store(), u, r.pathParam("id"));
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.addProperty("title", a.title);
            o.add("themes", StubServer.GSON.toJsonTree(a.themesName));
            o.addProperty("topicTypeName", a.topicTypeName);
            StringBuilder html = new StringBuilder();
            for (String para : SparkWriter.paragraphs(a.content)) {
                List<String> ss = SparkWriter.sentences(para);
                if (!ss.isEmpty()) {
                    html.append("<p>").append(PptxMaker.escape(ss.get(0))).append("</p>");
                }
            }
            o.addProperty("contentHtmlSummary", html.toString());
            return o;
        });
        s.get("/api/spark/materialArticle/read/{id}", MaterialRoutes::read);
        s.get("/api/spark/materialArticle/readNew/{id}", MaterialRoutes::read);

        s.get("/api/spark/materialArticle/personal/list", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<JsonObject> mine = new ArrayList<>();
            for (FileRoutes.ImportedMaterial m : FileRoutes.materials(r.store()).values()) {
                if (m.uid == u.uid) {
                    mine.add(0, personalJson(m, false));
                }
            }
            return page(mine, r.intParam("currentPage", 1), r.intParam("pageSize", 20));
        });
        s.get("/api/spark/materialArticle/personal/detail", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            return personalJson(own(r.store(), u, r.required("id")), true);
        });
        s.put("/api/spark/materialArticle/personal/rename", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            FileRoutes.ImportedMaterial m = own(r.store(), u, r.required("id"));
            String title = r.required("title").trim();
            if (title.isEmpty()) {
                throw new ApiError(400, "名称不能为空");
            }
            m.title = title;
            return null;
        });
        s.delete("/api/spark/materialArticle/personal/delete", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            FileRoutes.ImportedMaterial m = own(r.store(), u, r.required("id"));
            FileRoutes.materials(r.store()).remove(m.id);
            if (m.objectKey != null) {
                r.store().removeObject(m.objectKey);
            }
            return null;
        });
        // The library article by id; registered after the fixed paths above, which it would match.
        s.get("/api/spark/materialArticle/{id}", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            // Free reads of the library are counted; once spent, only a VIP account reads on (400014).
            if (lookup(r.store(), u, r.pathParam("id")).source == LIBRARY
                    && !SparkRoutes.enabled(r.store(), u, "material_article")) {
                throw new ApiError(400014, "免费阅读次数已用完，开通会员可继续阅读");
            }
            return articleJson(r.store(), u, readable(r.store(), u, r.pathParam("id")), true);
        });

        s.get("/api/spark/materialParagraph/goldenSentenceList", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String cls = r.param("syntacticClassification");
            List<JsonObject> rows = new ArrayList<>();
            for (Paragraph p : paragraphs(r.store()).values()) {
                if (blank(cls) || p.syntacticClassifications.contains(cls)) {
                    rows.add(paragraphJson(r.store(), u, p));
                }
            }
            JsonObject o = new JsonObject();
            o.add("list", StubServer.GSON.toJsonTree(page(rows, r.intParam("currentPage", 1), r.intParam("pageSize", 20))));
            o.addProperty("total", rows.size());
            return o;
        });
        s.get("/api/spark/materialParagraph/search", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String keywords = r.param("keywords");
            String cls = r.param("syntacticClassification");
            List<JsonObject> rows = new ArrayList<>();
            for (Paragraph p : paragraphs(r.store()).values()) {
                if ((blank(keywords) || contains(p.content, keywords) || contains(p.articleName, keywords))
                        && (blank(cls) || p.syntacticClassifications.contains(cls))) {
                    rows.add(paragraphJson(r.store(), u, p));
                }
            }
            return rows;
        });
        s.post("/api/spark/materialParagraphFavorites", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            favourites(r.store(), u.uid).add(paragraph(r.store(), r.required("materialParagraphId")).id);
            return null;
        });
        s.post("/api/spark/materialParagraphFavorites/delete", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            favourites(r.store(), u.uid).remove(paragraph(r.store(), r.required("materialParagraphId")).id);
            return null;
        });
        s.get("/api/spark/materialParagraphFavorites/list", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<JsonObject> rows = new ArrayList<>();
            for (String id : favourites(r.store(), u.uid)) {
                Paragraph p = paragraphs(r.store()).get(id);
                if (p != null) {
                    rows.add(paragraphJson(r.store(), u, p));
                }
            }
            return rows;
        });
    }

    /** The reading file: a .docx of the article in the object store and its signed URL. */
    private static Object read(Req r) throws Exception {
        AccountRoutes.User u = AccountRoutes.current(r);
        Article a = readable(r.store(), u, r.pathParam("id"));
        String key = "material/read/" + a.id + ".docx";
        if (r.store().object(key) == null) {
            List<Ops.Para> paras = new ArrayList<>();
            paras.add(new Ops.Para(a.title, 1));
            for (String p : SparkWriter.paragraphs(a.content)) {
                paras.add(new Ops.Para(p, 0));
            }
            r.store().putObject(key, Docx.write(paras),
                    "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        }
        JsonObject document = new JsonObject();
        document.addProperty("title", a.title + ".docx");
        document.addProperty("fileType", "docx");
        document.addProperty("url", r.server().signedUrl(key));
        JsonObject model = new JsonObject();
        model.add("document", document);
        JsonObject o = new JsonObject();
        o.add("model", model);
        return o;
    }

    /**
     * Library articles that share words with a text (two character pairs or more with the title
     * or themes), the closest first; for the generation streams' information sources.
     */
    static List<Article> related(Store st, String text, int max) {
        List<Article> found = new ArrayList<>();
        Map<String, Integer> score = new java.util.HashMap<>();
        Set<String> pairs = new LinkedHashSet<>();
        String t = text == null ? "" : text;
        for (int i = 0; i + 2 <= t.length(); i++) {
            String pair = t.substring(i, i + 2);
            if (pair.matches("[\\u4e00-\\u9fa5]{2}")) {
                pairs.add(pair);
            }
        }
        for (Article a : articles(st).values()) {
            String about = a.title + String.join(" ", a.themesName);
            int n = 0;
            for (String pair : pairs) {
                if (about.contains(pair)) {
                    n++;
                }
            }
            if (a.source == LIBRARY && n >= 2) {
                found.add(a);
                score.put(a.id, n);
            }
        }
        found.sort((x, y) -> score.get(y.id) - score.get(x.id));
        return found.subList(0, Math.min(max, found.size()));
    }

    // ---- lookups ----

    private static Article article(Store st, String id) throws ApiError {
        Article a = articles(st).get(id);
        if (a == null) {
            throw new ApiError(404, "素材不存在");
        }
        return a;
    }

    /** A library article, or the caller's own material seen as one. */
    private static Article lookup(Store st, AccountRoutes.User u, String id) throws ApiError {
        FileRoutes.ImportedMaterial m = FileRoutes.materials(st).get(id);
        if (m != null && m.uid == u.uid) {
            return personal(m);
        }
        return article(st, id);
    }

    /** As lookup; reading a library article counts against the caller's material quota. */
    private static Article readable(Store st, AccountRoutes.User u, String id) throws ApiError {
        Article a = lookup(st, u, id);
        if (a.source == LIBRARY) {
            SparkRoutes.use(st, u, "material_article");
        }
        return a;
    }

    private static Article personal(FileRoutes.ImportedMaterial m) {
        Article a = new Article();
        a.id = m.id;
        a.source = PERSONAL;
        a.uid = m.uid;
        a.title = m.title;
        a.content = m.text;
        a.objectId = m.objectKey;
        a.createTime = m.createTime;
        a.modifyTime = m.createTime;
        return a;
    }

    private static FileRoutes.ImportedMaterial own(Store st, AccountRoutes.User u, String id) throws ApiError {
        FileRoutes.ImportedMaterial m = FileRoutes.materials(st).get(id);
        if (m == null || m.uid != u.uid) {
            throw new ApiError(404, "素材不存在");
        }
        return m;
    }

    private static Paragraph paragraph(Store st, String id) throws ApiError {
        Paragraph p = paragraphs(st).get(id);
        if (p == null) {
            throw new ApiError(404, "段落不存在");
        }
        return p;
    }

    private static boolean matches(Article a, String keywords) {
        return blank(keywords) || contains(a.title, keywords) || contains(a.content, keywords);
    }

    private static boolean contains(String text, String keywords) {
        return text != null && text.contains(keywords.trim());
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty() || "全部".equals(s);
    }

    static <T> List<T> page(List<T> rows, int page, int size) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * Math.max(size, 1));
        return from >= rows.size() ? new ArrayList<>() : new ArrayList<>(rows.subList(from, Math.min(rows.size(), from + size)));
    }

    private static JsonObject articleJson(Store st, AccountRoutes.User u, Article a, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("title", a.title);
        List<String> paras = SparkWriter.paragraphs(a.content);
        o.addProperty("content", full ? a.content : (paras.isEmpty() ? "" : paras.get(0)));
        if (full) {
            StringBuilder html = new StringBuilder();
            for (String p : paras) {
                html.append("<p>").append(PptxMaker.escape(p)).append("</p>");
            }
            o.addProperty("contentHtml", html.toString());
        }
        o.addProperty("topicTypeName", a.topicTypeName);
        o.add("themesName", StubServer.GSON.toJsonTree(a.themesName));
        o.addProperty("objectId", a.objectId);
        o.addProperty("source", a.source);
        o.addProperty("isDone", true);
        o.addProperty("isCollect", u != null && collected(st, u.uid).contains(a.id));
        o.addProperty("createTime", iso(a.createTime));
        o.addProperty("modifyTime", iso(a.modifyTime));
        return o;
    }

    private static JsonObject personalJson(FileRoutes.ImportedMaterial m, boolean full) {
        JsonObject o = articleJson(null, null, personal(m), full);
        o.addProperty("fileType", m.suffix);
        return o;
    }

    private static JsonObject paragraphJson(Store st, AccountRoutes.User u, Paragraph p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("content", p.content);
        o.addProperty("title", p.articleName);
        o.addProperty("articleId", p.articleId);
        o.addProperty("articleName", p.articleName);
        o.addProperty("favorites", favourites(st, u.uid).contains(p.id) ? 1 : 0);
        JsonArray cls = new JsonArray();
        p.syntacticClassifications.forEach(cls::add);
        o.add("syntacticClassifications", cls);
        o.addProperty("createTime", iso(p.createTime));
        return o;
    }

    /** A time in the form the app reads (DateTimeUtils.parseMillis): ISO-8601 with its offset. */
    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toOffsetDateTime().toString();
    }

    /**
     * The kinds of a sentence, read off the sentence itself: 排比 (three clauses or more opening
     * alike), 比喻 (a likeness word), 引用 (a quotation), 对偶 (two clauses of one length),
     * otherwise 论述.
     */
    static List<String> classify(String text) {
        List<String> out = new ArrayList<>();
        List<String> clauses = SparkWriter.clauses(text);
        Map<Character, Integer> openings = new java.util.HashMap<>();
        for (String c : clauses) {
            openings.merge(c.charAt(0), 1, Integer::sum);
        }
        if (openings.values().stream().anyMatch(n -> n >= 3)) {
            out.add("排比");
        }
        if (text.matches(".*(像|如同|好比|仿佛|犹如).*")) {
            out.add("比喻");
        }
        if (text.contains("“") && text.contains("”")) {
            out.add("引用");
        }
        if (clauses.size() == 2 && clauses.get(0).length() == clauses.get(1).length()) {
            out.add("对偶");
        }
        if (out.isEmpty()) {
            out.add("论述");
        }
        return out;
    }

    // ---- the sample library ----

    private static void seed(Store st) {
        add(st, "关于开展安全生产月活动的通知", "通知", List.of("安全生产"),
                "各部门：为进一步落实安全生产责任，提高全员安全意识，经研究决定，六月开展安全生产月活动。\n"
                        + "活动围绕“人人讲安全、个个会应急”展开，各部门要排查隐患、完善预案、组织演练。\n"
                        + "安全是发展的底线，责任是安全的保障，落实是责任的关键。\n"
                        + "请各部门于月底前报送活动总结，材料要真实、具体、简明。");
        add(st, "数字化转型工作总结", "工作总结", List.of("数字化转型", "团队建设"),
                "过去一年，我们以数据驱动业务，以平台连接部门，以流程提升效率，数字化转型取得阶段性成果。\n"
                        + "线上审批覆盖全部常用事项，平均办理时间缩短一半，数据如同血液一样流动在各个环节。\n"
                        + "同时也要看到，部分系统仍各自为政，数据标准尚不统一。\n"
                        + "下一步，我们将统一数据口径，打通业务系统，让转型成果惠及每一位员工。");
        add(st, "在新员工入职培训会上的讲话", "讲话稿", List.of("学习培训", "团队建设"),
                "同志们：欢迎大家加入这个集体，今天的培训是大家职业生涯的新起点。\n"
                        + "希望大家多学习、多思考、多实践，在岗位上尽快成长。\n"
                        + "古人说“不积跬步，无以至千里”，每一项本领都来自日常的积累。\n"
                        + "团队像一艘船，只有每个人都划好自己的桨，船才能行得稳、走得远。");
        add(st, "社区志愿服务情况调研报告", "调研报告", List.of("志愿服务"),
                "为了解社区志愿服务开展情况，调研组走访了五个社区，召开座谈会八场。\n"
                        + "调研发现，志愿者队伍稳步扩大，服务项目日益丰富，居民满意度逐年提高。\n"
                        + "志愿服务是城市的温度计，折射出社会的文明程度。\n"
                        + "建议完善激励机制，加强专业培训，推动志愿服务常态化。");
        add(st, "参加节能环保专题学习的心得体会", "心得体会", List.of("节能环保", "学习培训"),
                "通过这次专题学习，我对节能环保有了更深的认识。\n"
                        + "节约一度电、一张纸、一滴水，看似微不足道，汇聚起来就是可观的力量。\n"
                        + "绿水青山就是金山银山，保护环境就是保护我们自己。\n"
                        + "今后我将从身边小事做起，带动家人和同事践行绿色生活。");
        add(st, "年度总结表彰大会邀请函", "邀请函", List.of("团队建设"),
                "尊敬的各位同事：一年来，大家携手并进、砥砺前行，取得了令人欣喜的成绩。\n"
                        + "为总结经验、表彰先进，公司定于十二月二十八日下午召开年度总结表彰大会。\n"
                        + "诚挚邀请您拨冗出席，共同见证荣誉时刻，共同展望新的一年。");
    }

    private static void add(Store st, String title, String type, List<String> themes, String content) {
        Article a = new Article();
        a.id = st.newId("ma");
        a.source = LIBRARY;
        a.title = title;
        a.topicTypeName = type;
        a.themesName = new ArrayList<>(themes);
        a.content = content;
        articles(st).put(a.id, a);
        for (String text : SparkWriter.paragraphs(content)) {
            Paragraph p = new Paragraph();
            p.id = st.newId("mpg");
            p.articleId = a.id;
            p.articleName = title;
            p.content = text;
            p.syntacticClassifications = classify(text);
            paragraphs(st).put(p.id, p);
        }
    }
}
