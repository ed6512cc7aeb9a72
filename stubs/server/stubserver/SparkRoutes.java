package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the backend stand-in (see StubServer): the AI writing service under /api/spark. The
 * generation streams (/gpt/sse/v2 and /gpt/generate) and the agent chats (createChat, the
 * freeCreation, deepCreation and chat/regular streams, stop, feedback, creationAgentFile,
 * getPromptList) and generateExtraParams write with the {@link SparkWriter} stand-in; saved
 * results (workContent), the free-use quotas (usageTimes), the free-creation template, feedback,
 * the audit check and the documents' information sources do their work on the store. A stream
 * that writes body text costs the caller one spark point (400070 when there is none).
 */
public final class SparkRoutes {

    /** Free uses of each counted feature for an account that is not VIP; tests may change them. */
    static final Map<String, Integer> FREE_USES = new LinkedHashMap<>();
    /** Pause between streamed pieces, so a stop can land mid-stream. */
    static volatile long pieceDelayMs = 10;

    static {
        FREE_USES.put("ppt_gen", 3);
        FREE_USES.put("advanced_mode", 10);
        FREE_USES.put("deep_search", 15);
        FREE_USES.put("reasoning", 15);
        FREE_USES.put("material_article", 10);
    }

    /** A saved result of the writing tools. */
    static final class WorkContent {
        String id;
        long uid;
        String originalContent;
        String content;
        int createType;
        long createTime;
        long modifyTime;
    }

    /** An agent conversation. */
    static final class Chat {
        String chatId;
        long uid;
        String chatType;
        String fid;
        String title;
        long createTime;
        final List<String> records = new ArrayList<>();
        String outline;
        String article;
    }

    /** One answer of an agent, which can be stopped and rated. */
    static final class AgentRecord {
        String recordId;
        String chatId;
        long uid;
        String input;
        String output;
        volatile boolean stopped;
        boolean done;
        Boolean like;
        List<Integer> dislikeReasons;
        String feedback;
        long createTime;
    }

    private SparkRoutes() {
    }

    static Map<String, WorkContent> workContents(Store st) {
        return st.table("workContents");
    }

    static Map<String, Chat> chats(Store st) {
        return st.table("agentChats");
    }

    static Map<String, AgentRecord> records(Store st) {
        return st.table("agentRecords");
    }

    /** Words the audit blocks (none unless a test adds some). */
    static Map<String, String> blockedWords(Store st) {
        return st.table("auditWords");
    }

    static void register(StubServer s) {
        seedTemplate(s.store());

        // ---- generation streams ----
        s.stream("POST", "/api/spark/gpt/sse/v2", r -> gpt(s, r));
        s.stream("POST", "/api/spark/gpt/generate", r -> gpt(s, r));
        s.post("/api/spark/generateExtraParams", r -> {
            AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            JsonObject ep = SparkWriter.obj(b, "extraParams");
            JsonObject out = ep == null ? new JsonObject() : ep.deepCopy();
            String title = SparkWriter.str(b, "title") != null ? SparkWriter.str(b, "title") : SparkWriter.str(ep, "title");
            String target = SparkWriter.str(b, "targetElementName");
            List<String> known = SparkWriter.values(ep);
            for (String key : target != null ? List.of(target) : new ArrayList<>(out.keySet())) {
                String v = SparkWriter.str(out, key);
                if (target != null || v == null || "无".equals(v)) {
                    out.addProperty(key, SparkWriter.field(title, known));
                }
            }
            return out;
        });

        // ---- agent chats ----
        s.post("/api/spark/agent/freeCreation/createChat", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            Chat c = new Chat();
            c.chatId = r.store().newId("chat");
            c.uid = u.uid;
            c.chatType = SparkWriter.str(b, "chatType") == null ? "free_creation" : SparkWriter.str(b, "chatType");
            c.fid = SparkWriter.str(b, "fid");
            c.title = SparkWriter.str(b, "title");
            c.createTime = System.currentTimeMillis();
            if (c.fid != null) {
                DocRoutes.readable(r.store(), u, c.fid);
            }
            chats(r.store()).put(c.chatId, c);
            JsonObject o = new JsonObject();
            o.addProperty("chatId", c.chatId);
            return o;
        });
        s.stream("POST", "/api/spark/agent/freeCreation/sse", r -> agent(s, r, "free"));
        s.stream("POST", "/api/spark/agent/deepCreation/sse", r -> agent(s, r, "deep"));
        s.stream("POST", "/api/spark/agent/chat/regular", r -> agent(s, r, "chat"));
        s.delete("/api/spark/agent/freeCreation/stop", SparkRoutes::stop);
        s.delete("/api/spark/agent/deepCreation/stop", SparkRoutes::stop);
        s.post("/api/spark/feedback/agentRecord", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            AgentRecord rec = records(r.store()).get(SparkWriter.str(b, "recordId"));
            if (rec == null || rec.uid != u.uid) {
                throw new ApiError(404, "记录不存在");
            }
            if (SparkWriter.flag(b, "cancel")) {
                rec.like = null;
                rec.dislikeReasons = null;
                rec.feedback = null;
            } else {
                rec.like = SparkWriter.flag(b, "like");
                rec.feedback = SparkWriter.str(b, "feedback");
                rec.dislikeReasons = new ArrayList<>();
                JsonElement reasons = b.get("dislikeReasons");
                if (reasons != null && reasons.isJsonArray()) {
                    for (JsonElement e : reasons.getAsJsonArray()) {
                        rec.dislikeReasons.add(e.getAsInt());
                    }
                }
            }
            return null;
        });
        s.post("/api/spark/agent/freeCreation/creationAgentFile", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Chat c = chat(r.store(), u, r.required("chatId"));
            String text = c.article != null ? c.article : c.outline;
            if (text == null) {
                throw new ApiError(400, "会话还没有生成文章");
            }
            List<String> paras = SparkWriter.paragraphs(text);
            DocRoutes.Doc d = DocRoutes.createNote(s, u.uid, null, paras.isEmpty() ? c.title : paras.get(0),
                    Ops.fromParagraphs(paras, true));
            d.chatId = c.chatId;
            if (c.fid == null) {
                c.fid = d.fid;
            }
            JsonObject o = new JsonObject();
            o.addProperty("fid", d.fid);
            return o;
        });
        s.get("/api/spark/agent/getPromptList", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String type = r.param("type", "");
            Set<String> prompts = new LinkedHashSet<>();
            List<AgentRecord> recs = new ArrayList<>(records(r.store()).values());
            Collections.reverse(recs);
            for (AgentRecord rec : recs) {
                Chat c = chats(r.store()).get(rec.chatId);
                if (rec.uid == u.uid && rec.input != null && c != null && (type.isEmpty() || type.equals(c.chatType))) {
                    prompts.add(rec.input);
                }
            }
            for (JsonElement e : template(r.store()).getAsJsonArray("promptTemplateList")) {
                prompts.add(e.getAsJsonObject().get("value").getAsString());
            }
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.add("promptList", StubServer.GSON.toJsonTree(new ArrayList<>(prompts).subList(0, Math.min(prompts.size(), 8))));
            return List.of(o);
        });

        // ---- saved results ----
        s.post("/api/spark/data/workContent", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            String id = SparkWriter.str(b, "id");
            WorkContent w;
            long now = System.currentTimeMillis();
            if (id != null) {
                w = workContents(r.store()).get(id);
                if (w == null || w.uid != u.uid) {
                    throw new ApiError(50000, "记录不存在");
                }
            } else {
                w = new WorkContent();
                w.id = r.store().newId("wc");
                w.uid = u.uid;
                w.createTime = now;
                workContents(r.store()).put(w.id, w);
            }
            if (b.has("originalContent")) {
                w.originalContent = SparkWriter.str(b, "originalContent");
            }
            w.content = SparkWriter.str(b, "content");
            w.createType = SparkWriter.num(b, "createType", w.createType);
            w.modifyTime = now;
            return workJson(w);
        });
        s.get("/api/spark/data/workContent", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String type = r.param("createType");
            List<WorkContent> mine = new ArrayList<>();
            for (WorkContent w : workContents(r.store()).values()) {
                if (w.uid == u.uid && (type == null || type.isEmpty() || String.valueOf(w.createType).equals(type))) {
                    mine.add(w);
                }
            }
            mine.sort((a, b) -> Long.compare(b.modifyTime, a.modifyTime));
            List<JsonObject> out = new ArrayList<>();
            for (WorkContent w : MaterialRoutes.page(mine, r.intParam("page", 1), r.intParam("pageSize", 20))) {
                out.add(workJson(w));
            }
            return out;
        });
        s.delete("/api/spark/data/workContent", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonElement ids = r.jsonObject().get("ids");
            if (ids == null || !ids.isJsonArray()) {
                throw new ApiError(400, "missing ids");
            }
            for (JsonElement e : ids.getAsJsonArray()) {
                WorkContent w = workContents(r.store()).get(e.getAsString());
                if (w != null && w.uid == u.uid) {
                    workContents(r.store()).remove(w.id);
                }
            }
            return null;
        });

        // ---- quotas, template, feedback, audit, information sources ----
        s.get("/api/spark/data/usageTimes", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String type = r.required("type");
            JsonObject o = new JsonObject();
            o.addProperty("type", type);
            o.addProperty("enable", enabled(r.store(), u, type));
            Integer left = left(r.store(), u, type);
            if (left != null) {
                o.addProperty("remainTimes", left);
                o.addProperty("totalTimes", FREE_USES.get(type));
            }
            return o;
        });
        s.get("/api/spark/data/freeCreation/template", r -> {
            AccountRoutes.current(r);
            return template(r.store());
        });
        s.post("/api/spark/feedback", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            if (SparkWriter.str(b, "suggestion") == null && !b.has("fullTextGenerateSatisfaction")
                    && !b.has("aiProcessingSatisfaction") && !b.has("complaintReportTypes")) {
                throw new ApiError(400, "反馈内容不能为空");
            }
            b.addProperty("uid", u.uid);
            b.addProperty("createTime", System.currentTimeMillis());
            r.store().<JsonObject>table("feedback").put(r.store().newId("fb"), b);
            return null;
        });
        s.post("/api/spark/audit/checkSend", r -> {
            AccountRoutes.current(r);
            return blocked(r.store(), SparkWriter.str(r.jsonObject(), "content")).isEmpty() ? "pass" : "block";
        });
        s.get("/api/spark/doc/infoSource", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            JsonArray sources = r.store().<JsonArray>table("docInfoSources").get(d.fid);
            JsonObject o = new JsonObject();
            o.addProperty("status", sources == null ? 0 : 1);
            o.add("infoSource", sources == null ? new JsonArray() : sources);
            return o;
        });
    }

    // ---- the generation stream ----

    private static Object gpt(StubServer s, Req r) throws Exception {
        AccountRoutes.User u = AccountRoutes.current(r);
        JsonObject b = r.jsonObject();
        JsonObject ep = SparkWriter.obj(b, "extraParams");
        String input = SparkWriter.input(b);
        boolean personal = SparkWriter.flag(b, "isPersonal");
        boolean reasoning = SparkWriter.flag(b, "reasoning");
        String fid = SparkWriter.str(b, "fid") != null ? SparkWriter.str(b, "fid") : SparkWriter.str(ep, "fid");
        List<String> blocked;
        JsonArray sources = new JsonArray();
        String docName = null;
        String docText = null;
        synchronized (s.store()) {
            blocked = blocked(s.store(), input);
            if (blocked.isEmpty()) {
                if (fid != null && DocRoutes.doc(s, fid) != null) {
                    DocRoutes.Doc d = DocRoutes.readable(s.store(), u, fid);
                    docName = d.name;
                    docText = Ops.text(d.ops);
                }
                if (SparkWriter.writesBody(b)) {
                    charge(s.store(), u, "AI写作");
                }
                if (personal) {
                    use(s.store(), u, "deep_search");
                    for (MaterialRoutes.Article a : MaterialRoutes.related(s.store(), input, 3)) {
                        sources.add(source(a));
                    }
                    if (fid != null && docText != null) {
                        s.store().<JsonArray>table("docInfoSources").put(fid, sources.deepCopy());
                    }
                }
                if (reasoning) {
                    use(s.store(), u, "reasoning");
                }
            }
        }
        String sid = s.store().newId("sid");
        Sse out = new Sse(r);
        try {
            if (!blocked.isEmpty()) {
                JsonObject line = new JsonObject();
                line.add("function_call", audit("audit_input", "block", blocked));
                line.addProperty("sid", sid);
                out.send(line);
                return null;
            }
            String title = SparkWriter.title(b);
            if (personal) {
                out.send(step("1", "正在理解需求：" + title, null));
                out.send(step("2", "正在检索资料", SparkWriter.points(List.of(input))));
                JsonObject data = new JsonObject();
                data.add("infoSource", sources);
                JsonObject line = new JsonObject();
                line.addProperty("type", "infoSource");
                line.add("data", data);
                out.send(line);
                out.send(step("3", "已找到" + sources.size() + "篇相关资料，正在撰写", null));
            }
            if (reasoning) {
                for (String piece : SparkWriter.pieces(SparkWriter.reasoning(title, input))) {
                    JsonObject line = new JsonObject();
                    line.addProperty("reasoningContent", piece);
                    out.send(line);
                }
                out.send(step("4", "思考完成", null));
            }
            String text = SparkWriter.write(b, docName, docText);
            for (String piece : SparkWriter.pieces(text)) {
                JsonObject line = new JsonObject();
                line.addProperty("content", piece);
                line.add("function_call", audit("audit_output", "pass", List.of()));
                line.addProperty("sid", sid);
                out.send(line);
            }
            // The end of the answer: no more text, and what was asked for the record.
            JsonObject end = new JsonObject();
            end.addProperty("content", "");
            end.addProperty("sid", sid);
            end.addProperty("model", "stub-writer");
            JsonArray messages = new JsonArray();
            JsonObject m = new JsonObject();
            m.addProperty("role", "user");
            m.addProperty("content", input);
            messages.add(m);
            end.add("messages", messages);
            out.send(end);
        } finally {
            out.close();
        }
        return null;
    }

    // ---- agent streams ----

    private static Object agent(StubServer s, Req r, String kind) throws Exception {
        AccountRoutes.User u = AccountRoutes.current(r);
        JsonObject b = r.jsonObject();
        AgentRecord rec;
        Chat c;
        JsonObject ask;
        List<MaterialRoutes.Article> related = new ArrayList<>();
        synchronized (s.store()) {
            c = chat(s.store(), u, SparkWriter.str(b, "chatId"));
            rec = new AgentRecord();
            rec.recordId = s.store().newId("rec");
            rec.chatId = c.chatId;
            rec.uid = u.uid;
            rec.createTime = System.currentTimeMillis();
            ask = new JsonObject();
            if ("free".equals(kind)) {
                String keywords = SparkWriter.str(b, "keywords");
                AgentRecord before = records(s.store()).get(SparkWriter.str(b, "recordId"));
                if (keywords == null && SparkWriter.flag(b, "regenerate") && before != null) {
                    keywords = before.input;
                }
                rec.input = keywords == null ? c.title : keywords;
                ask.addProperty("createType", 19);
                ask.addProperty("task", rec.input);
                ask.addProperty("creationType", SparkWriter.num(b, "creationType", 1));
                related.addAll(MaterialRoutes.related(s.store(), rec.input, 3));
            } else if ("deep".equals(kind)) {
                JsonObject element = SparkWriter.obj(b, "element");
                ask.addProperty("createType", SparkWriter.num(b, "createType", 2));
                ask.addProperty("topicType", SparkWriter.num(b, "topicType", 5));
                if (element != null) {
                    ask.add("extraParams", element);
                    ask.addProperty("outline", SparkWriter.str(element, "outline"));
                }
                ask.addProperty("title", SparkWriter.str(element, "title") != null ? SparkWriter.str(element, "title") : c.title);
                rec.input = SparkWriter.input(ask);
                if (SparkWriter.flag(b, "advancedMode")) {
                    use(s.store(), u, "advanced_mode");
                }
            } else {
                rec.input = SparkWriter.str(b, "keywords");
                if (c.title != null) {
                    ask.addProperty("title", c.title);
                }
                if (rec.input == null) {
                    throw new ApiError(400, "missing keywords");
                }
            }
            if (!blocked(s.store(), rec.input).isEmpty()) {
                throw new ApiError(41011, "输入内容不合规，请修改后重试");
            }
            if ("deep".equals(kind) && SparkWriter.writesBody(ask)) {
                charge(s.store(), u, "深度创作");
            }
            records(s.store()).put(rec.recordId, rec);
            c.records.add(rec.recordId);
        }
        String output;
        String event = "article_generation";
        if ("chat".equals(kind)) {
            JsonObject ep = SparkWriter.obj(b, "extraParams");
            String article = SparkWriter.str(ep, "article");
            String outline = SparkWriter.str(ep, "outline");
            output = SparkWriter.revise(article != null ? article : outline, rec.input);
            if (output == null) {
                output = SparkWriter.field(c.title, List.of(rec.input));
                event = "agent_message";
            }
        } else {
            output = SparkWriter.write(ask, null, null);
        }
        Sse out = new Sse(r);
        try {
            if (!"deep".equals(kind)) {
                out.send(event(rec, "user_message", "content", rec.input));
            }
            out.send(event(rec, "thinking_process", "start", null));
            out.send(event(rec, "thinking_process", "content", SparkWriter.reasoning(SparkWriter.title(ask.size() > 0 ? ask : b), rec.input)));
            out.send(event(rec, "thinking_process", "end", null));
            if (!related.isEmpty()) {
                JsonArray list = new JsonArray();
                StringBuilder summary = new StringBuilder();
                for (MaterialRoutes.Article a : related) {
                    list.add(source(a));
                    List<String> ss = SparkWriter.sentences(a.content);
                    summary.append("《").append(a.title).append("》：").append(ss.isEmpty() ? "" : ss.get(0)).append('\n');
                }
                out.send(event(rec, "info_source", "web_search", list.toString()));
                out.send(event(rec, "material_summary", "content", summary.toString().trim()));
            }
            if (!"article_generation".equals(event)) {
                out.send(event(rec, event, "content", output));
            } else {
                out.send(event(rec, event, "start", null));
                StringBuilder sent = new StringBuilder();
                for (String piece : SparkWriter.pieces(output)) {
                    if (rec.stopped) {
                        break;
                    }
                    out.send(event(rec, event, "article", piece));
                    sent.append(piece);
                }
                output = sent.toString();
                out.send(event(rec, event, "end", null));
                out.send(event(rec, "agent_message", "content", rec.stopped
                        ? "已按要求停止，保留了已生成的" + output.length() + "字。"
                        : "已完成《" + SparkWriter.title(ask.size() > 0 ? ask : b) + "》，共" + SparkWriter.paragraphs(output).size() + "段，"
                        + output.length() + "字。"));
            }
            out.send(event(rec, "agent_message", "end", null));
        } finally {
            synchronized (s.store()) {
                rec.output = output;
                rec.done = true;
                if ("article_generation".equals(event)) {
                    boolean outline = output.trim().startsWith("#");
                    if (outline) {
                        c.outline = output;
                    } else {
                        c.article = output;
                    }
                }
            }
            out.close();
        }
        return null;
    }

    private static Object stop(Req r) throws ApiError {
        AccountRoutes.User u = AccountRoutes.current(r);
        String id = r.required("recordId");
        AgentRecord rec = records(r.store()).get(id);
        if (rec == null) {
            Chat c = chats(r.store()).get(id);
            if (c != null && c.uid == u.uid && !c.records.isEmpty()) {
                rec = records(r.store()).get(c.records.get(c.records.size() - 1));
            }
        }
        if (rec == null || rec.uid != u.uid) {
            throw new ApiError(404, "记录不存在");
        }
        rec.stopped = true;
        return null;
    }

    private static Chat chat(Store st, AccountRoutes.User u, String chatId) throws ApiError {
        Chat c = chatId == null ? null : chats(st).get(chatId);
        if (c == null || c.uid != u.uid) {
            throw new ApiError(404, "会话不存在");
        }
        return c;
    }

    private static JsonObject event(AgentRecord rec, String eventType, String type, String content) {
        JsonObject data = new JsonObject();
        data.addProperty("type", type);
        if (content != null) {
            data.addProperty("content", content);
        }
        data.addProperty("recordId", rec.recordId);
        JsonObject o = new JsonObject();
        o.addProperty("eventType", eventType);
        o.add("eventData", data);
        return o;
    }

    // ---- quotas and points ----

    static boolean vip(AccountRoutes.User u) {
        return (u.accountLevel == 2 || u.accountLevel == 3) && u.vipEndTime > System.currentTimeMillis();
    }

    /** Uses left of a counted feature, or null when the feature is not counted. */
    static Integer left(Store st, AccountRoutes.User u, String type) {
        Integer free = FREE_USES.get(type);
        if (free == null) {
            return null;
        }
        Integer used = st.<Integer>table("usageTimes").get(u.uid + ":" + type);
        return Math.max(0, free - (used == null ? 0 : used));
    }

    static boolean enabled(Store st, AccountRoutes.User u, String type) {
        Integer left = left(st, u, type);
        return vip(u) || left == null || left > 0;
    }

    /** One use of a counted feature; a VIP account's uses are not counted. */
    static void use(Store st, AccountRoutes.User u, String type) {
        if (!vip(u) && FREE_USES.containsKey(type)) {
            st.<Integer>table("usageTimes").merge(u.uid + ":" + type, 1, Integer::sum);
        }
    }

    /** One spark point for a stream that writes body text. */
    static void charge(Store st, AccountRoutes.User u, String what) throws ApiError {
        if (u.sparkPoints <= 0) {
            throw new ApiError(400070, "星火值不足，请获取后再试");
        }
        PayRoutes.addPoints(st, u, -1, 0, what, null);
    }

    // ---- audit ----

    static List<String> blocked(Store st, String text) {
        List<String> out = new ArrayList<>();
        if (text != null) {
            for (String w : blockedWords(st).keySet()) {
                if (text.contains(w)) {
                    out.add(w);
                }
            }
        }
        return out;
    }

    private static JsonObject audit(String name, String suggest, List<String> words) {
        JsonArray wordList = new JsonArray();
        words.forEach(wordList::add);
        JsonObject category = new JsonObject();
        category.add("word_list", wordList);
        JsonArray categories = new JsonArray();
        if (!words.isEmpty()) {
            categories.add(category);
        }
        JsonObject detail = new JsonObject();
        detail.add("category_list", categories);
        JsonObject args = new JsonObject();
        args.addProperty("suggest", suggest);
        args.add("detail", detail);
        JsonObject f = new JsonObject();
        f.addProperty("name", name);
        f.add("arguments", args);
        return f;
    }

    /** Adds a word the audit blocks; for tests. */
    public static void blockWord(StubServer s, String word) {
        synchronized (s.store()) {
            blockedWords(s.store()).put(word, word);
        }
    }

    // ---- pieces of answers ----

    private static JsonObject step(String step, String message, List<String> keyWords) {
        JsonObject o = new JsonObject();
        o.addProperty("step", step);
        o.addProperty("message", message);
        if (keyWords != null) {
            o.addProperty("keyWords", StubServer.GSON.toJson(keyWords));
        }
        return o;
    }

    /** A library article as an information source (InfoIndexItem). */
    private static JsonObject source(MaterialRoutes.Article a) {
        JsonObject o = new JsonObject();
        List<String> paras = SparkWriter.paragraphs(a.content);
        o.addProperty("docId", a.id);
        o.addProperty("title", a.title);
        o.addProperty("content", paras.isEmpty() ? "" : paras.get(0));
        o.addProperty("summary", paras.isEmpty() ? "" : paras.get(0));
        o.addProperty("referenceSource", "素材库");
        o.addProperty("referenceUrl", "material:" + a.id);
        o.addProperty("score", 1.0);
        return o;
    }

    private static JsonObject workJson(WorkContent w) {
        JsonObject o = new JsonObject();
        o.addProperty("id", w.id);
        o.addProperty("originalContent", w.originalContent);
        o.addProperty("content", w.content);
        o.addProperty("createType", w.createType);
        o.addProperty("createTime", time(w.createTime));
        o.addProperty("modifyTime", time(w.modifyTime));
        return o;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- the free-creation template (settings the form shows) ----

    static JsonObject template(Store st) {
        return st.<JsonObject>table("sparkSettings").get("freeCreationTemplate");
    }

    private static void seedTemplate(Store st) {
        JsonObject t = new JsonObject();
        JsonArray options = new JsonArray();
        options.add(option("title", "请输入标题", List.of()));
        options.add(option("style", "请选择风格", List.of("正式", "简洁", "生动")));
        options.add(option("articleLength", "请选择篇幅", List.of("500字", "1000字", "2000字")));
        t.add("optionList", options);
        String[] kinds = {"通用写作", "公文写作", "心得体会", "演讲稿"};
        JsonArray types = new JsonArray();
        JsonArray prompts = new JsonArray();
        JsonArray templates = new JsonArray();
        for (int i = 0; i < kinds.length; i++) {
            JsonObject v = value(i + 1, kinds[i], i == 0);
            JsonArray shows = new JsonArray();
            shows.add("title");
            shows.add("style");
            shows.add("articleLength");
            v.add("mobileOptionList", shows);
            types.add(v);
            prompts.add(value(i + 1, "请以{title}为题，写一篇{style}的" + kinds[i] + "，篇幅约{articleLength}", i == 0));
            templates.add(value(i + 1, "标题：{title}\n风格：{style}\n篇幅：{articleLength}", i == 0));
        }
        t.add("creationTypeList", types);
        t.add("promptTemplateList", prompts);
        t.add("templateList", templates);
        st.<JsonObject>table("sparkSettings").put("freeCreationTemplate", t);
    }

    private static JsonObject option(String placeType, String placeholder, List<String> values) {
        JsonObject o = new JsonObject();
        o.addProperty("placeType", placeType);
        o.addProperty("placeholder", placeholder);
        JsonArray list = new JsonArray();
        for (int i = 0; i < values.size(); i++) {
            list.add(value(0, values.get(i), i == 0));
        }
        o.add("options", list);
        return o;
    }

    private static JsonObject value(int creationType, String value, boolean isDefault) {
        JsonObject o = new JsonObject();
        o.addProperty("creationType", creationType);
        o.addProperty("value", value);
        o.addProperty("default", isDefault);
        o.addProperty("default_", isDefault);
        return o;
    }

    /** A streamed answer: one "data:" line of JSON per event. */
    private static final class Sse {
        private final OutputStream out;

        Sse(Req r) throws IOException {
            out = r.startStream("text/event-stream;charset=UTF-8");
        }

        void send(JsonObject o) throws IOException {
            out.write(("data:" + StubServer.GSON.toJson(o) + "\n\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            if (pieceDelayMs > 0) {
                try {
                    Thread.sleep(pieceDelayMs);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }

        void close() {
            try {
                out.close();
            } catch (IOException ignored) {
                // the client went away
            }
        }
    }
}
