package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): the documents service (/api/fs/...). Folders and
 * documents per account with their content as the editor's ops and a version history; create
 * (note and office), fsFile detail, lists with paging, keywords and the tabs the app asks for
 * (mine, collections, spaces), rename, remove to the recycle bin, revert, delete for good,
 * collect, offlineUpload of offline documents (local fids replaced), statistics, the generate
 * attribute, mention search, the history list and annotations.
 */
public final class DocRoutes {

    static final int STATUS_NORMAL = 1;
    static final int STATUS_RECYCLE = 2;

    /** A folder (type 1) or document (type 2). */
    public static final class Doc {
        public String fid;
        public String name;
        public String parentFid;
        public long owner;
        public String docType;
        public int type = 2;
        public Integer sourceType;
        public String sourceId;
        public String suffix;
        public Integer fileType;
        public int status = STATUS_NORMAL;
        public int spaceType = 1;
        public long createTime;
        public long modifyTime;
        public long operator;
        public String operate;
        public Integer topicType;
        public String chatId;
        public String audioObjectId;
        public String transDocId;
        /** The content of notes: the editor's ops, and its version. */
        public JsonArray ops = Ops.empty();
        public int v;
        /** Sheets keep their workbook as the client sends it. */
        public String workbook;
        /** Office files and imported files keep their bytes in the object store under this key. */
        public String objectKey;
        public long removeTime;
        public long remover;
        /** Removed with its folder rather than on its own (not listed in the recycle bin). */
        public boolean removedWithParent;
        public final List<Version> history = new ArrayList<>();
    }

    static final class Version {
        int v;
        long time;
        long operator;
        JsonArray ops;
    }

    static final class Annotation {
        String id;
        String fid;
        String annotationGid;
        String content;
        long createTime;
        long creator;
        String rootId;
        String replyUsername;
        Long replyUid;
        JsonArray ops;
    }

    private DocRoutes() {
    }

    static Map<String, Doc> docs(Store st) {
        return st.table("docs");
    }

    static void register(StubServer s) {
        s.post("/api/fs/fs/doc/create", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            Doc d = newDoc(r.store(), u, parentOf(r.store(), u, str(b, "parentFid")),
                    str(b, "docType") == null ? "note" : str(b, "docType"));
            JsonArray ops = b.has("ops") && b.get("ops").isJsonArray() ? b.getAsJsonArray("ops") : null;
            if (ops != null && ops.size() > 0) {
                d.ops = ops.deepCopy();
            }
            d.suffix = str(b, "suffix");
            d.spaceType = b.has("spaceType") ? b.get("spaceType").getAsInt() : 1;
            if (b.has("topicType") && !b.get("topicType").isJsonNull()) {
                d.topicType = b.get("topicType").getAsInt();
            }
            d.name = nameOr(str(b, "name"), d);
            record(d, u.uid);
            return fsItem(r.store(), d, u.uid);
        });
        s.post("/api/fs/fs/folder/create", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = newDoc(r.store(), u, parentOf(r.store(), u, r.param("parentFid")), null);
            d.type = 1;
            d.name = r.param("name", "新建文件夹");
            return fsItem(r.store(), d, u.uid);
        });
        s.post("/api/fs/file/createOffice", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            String suffix = str(b, "suffix") == null ? "docx" : str(b, "suffix").toLowerCase(Locale.ROOT);
            if (!"docx".equals(suffix)) {
                throw new ApiError(400, "不支持的文件格式 " + suffix);
            }
            Doc d = newDoc(r.store(), u, parentOf(r.store(), u, str(b, "parentFid")),
                    str(b, "docType") == null ? "file" : str(b, "docType"));
            d.suffix = suffix;
            d.name = str(b, "name") == null || str(b, "name").isEmpty() ? "新建文档" : str(b, "name");
            d.objectKey = "office/" + d.fid + "." + suffix;
            r.store().putObject(d.objectKey, Docx.write(new ArrayList<>()), FileRoutes.contentType(suffix));
            return fsItem(r.store(), d, u.uid);
        });
        s.get("/api/fs/fs/fsFile", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            return fsItem(r.store(), readable(r.store(), u, r.required("fid")), u.uid);
        });
        s.put("/api/fs/fs/updateName", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = owned(r.store(), u, r.required("fid"));
            String name = r.required("name").trim();
            if (name.isEmpty()) {
                throw new ApiError(400, "名称不能为空");
            }
            d.name = name;
            touch(d, u.uid, "rename");
            return fsItem(r.store(), d, u.uid);
        });
        s.put("/api/fs/fs/doc/updateTopicType", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = owned(r.store(), u, r.required("fid"));
            String t = r.param("topicType");
            d.topicType = t == null || t.isEmpty() ? null : (int) Double.parseDouble(t);
            touch(d, u.uid, "update");
            return fsItem(r.store(), d, u.uid);
        });

        // ---- remove, recycle bin ----
        s.delete("/api/fs/fs/remove", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<Doc> targets = new ArrayList<>();
            for (String fid : fids(r)) {
                Doc d = owned(r.store(), u, fid);
                if (d.status == STATUS_NORMAL) {
                    targets.add(d);
                }
            }
            for (Doc d : targets) {
                if (d.fid.equals(u.rootFid)) {
                    throw new ApiError(400, "根目录不能删除");
                }
            }
            long now = System.currentTimeMillis();
            for (Doc d : targets) {
                d.status = STATUS_RECYCLE;
                d.removeTime = now;
                d.remover = u.uid;
                d.removedWithParent = false;
                for (Doc c : descendants(r.store(), d)) {
                    if (c.status == STATUS_NORMAL) {
                        c.status = STATUS_RECYCLE;
                        c.removeTime = now;
                        c.remover = u.uid;
                        c.removedWithParent = true;
                    }
                }
            }
            return null;
        });
        s.get("/api/fs/fs/recycleBin", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<Doc> list = new ArrayList<>();
            for (Doc d : docs(r.store()).values()) {
                if (d.owner == u.uid && d.status == STATUS_RECYCLE && !d.removedWithParent) {
                    list.add(d);
                }
            }
            list.sort(Comparator.comparingLong((Doc d) -> d.removeTime).reversed());
            List<JsonObject> out = new ArrayList<>();
            for (Doc d : list) {
                JsonObject o = new JsonObject();
                o.addProperty("fid", d.fid);
                o.addProperty("name", d.name);
                o.addProperty("type", d.type);
                o.addProperty("docType", d.docType);
                o.addProperty("suffix", d.suffix);
                o.addProperty("spaceType", d.spaceType);
                o.addProperty("collaborativeStatus", 1);
                o.addProperty("remover", d.remover);
                o.addProperty("removerName", nickname(r.store(), d.remover));
                o.addProperty("removeTime", d.removeTime);
                o.addProperty("sourceType", d.sourceType == null ? 0 : d.sourceType);
                o.addProperty("sourceId", d.sourceId);
                o.addProperty("fileType", d.fileType == null ? 0 : d.fileType);
                out.add(o);
            }
            return out;
        });
        s.put("/api/fs/fs/recycleBin/revert", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            for (String fid : fids(r)) {
                Doc d = owned(r.store(), u, fid);
                if (d.status != STATUS_RECYCLE) {
                    continue;
                }
                Doc parent = docs(r.store()).get(d.parentFid);
                if (parent == null || parent.status != STATUS_NORMAL) {
                    d.parentFid = rootOf(r.store(), u);
                }
                d.status = STATUS_NORMAL;
                d.removedWithParent = false;
                for (Doc c : descendants(r.store(), d)) {
                    if (c.status == STATUS_RECYCLE && c.removedWithParent) {
                        c.status = STATUS_NORMAL;
                        c.removedWithParent = false;
                    }
                }
                touch(d, u.uid, "revert");
            }
            return null;
        });
        s.delete("/api/fs/fs/recycleBin/delete", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            for (String fid : fids(r)) {
                Doc d = owned(r.store(), u, fid);
                if (d.status != STATUS_RECYCLE) {
                    throw new ApiError(400, "只能彻底删除回收站中的文件");
                }
                for (Doc c : descendants(r.store(), d)) {
                    purge(r.store(), c);
                }
                purge(r.store(), d);
            }
            return null;
        });

        // ---- collect ----
        s.post("/api/fs/fs/collect", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = readable(r.store(), u, r.required("fid"));
            if (d.status != STATUS_NORMAL) {
                throw new ApiError(400, "文件已删除");
            }
            r.store().<Long>table("collections").put(u.uid + ":" + d.fid, System.currentTimeMillis());
            return null;
        });
        s.delete("/api/fs/fs/collect/{fid}", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            if (r.store().<Long>table("collections").remove(u.uid + ":" + r.pathParam("fid")) == null) {
                throw new ApiError(400, "文件未收藏");
            }
            return null;
        });

        // ---- lists ----
        s.get("/api/fs/fs/fsFileList/create", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<Doc> list = new ArrayList<>();
            for (Doc d : docs(r.store()).values()) {
                if (d.owner == u.uid && listed(d) && d.status == STATUS_NORMAL) {
                    list.add(d);
                }
            }
            return pageOf(r, u, list);
        });
        s.get("/api/fs/fs/fsFileList/collection", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Map<String, Long> col = r.store().table("collections");
            List<Doc> list = new ArrayList<>();
            for (Doc d : docs(r.store()).values()) {
                if (col.containsKey(u.uid + ":" + d.fid) && listed(d) && d.status == STATUS_NORMAL) {
                    list.add(d);
                }
            }
            return pageOf(r, u, list);
        });
        s.get("/api/fs/fs/space/fsFileList", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String parent = r.param("parentFid", rootOf(r.store(), u));
            int tab = r.intParam("tab", 1);
            int spaceType = r.intParam("spaceType", 1);
            List<Doc> list = new ArrayList<>();
            for (Doc d : docs(r.store()).values()) {
                if (!listed(d) || d.status != STATUS_NORMAL || d.spaceType != spaceType) {
                    continue;
                }
                // Tab 2 holds what others share with the caller; this stand-in keeps one owner per
                // document, so only the caller's own documents (tabs 1 and 5) ever fill.
                boolean mine = d.owner == u.uid;
                if ((tab == 1 || tab == 5) && mine && parent.equals(d.parentFid)) {
                    list.add(d);
                }
            }
            sort(list, 2, true);
            List<JsonObject> out = new ArrayList<>();
            for (Doc d : list) {
                out.add(fsItem(r.store(), d, u.uid));
            }
            return out;
        });
        s.get("/api/fs/fs/search", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String key = r.param("keyWords", "").toLowerCase(Locale.ROOT);
            int nameLimit = r.intParam("nameLimit", 20);
            int contentLimit = r.intParam("contentLimit", 20);
            List<JsonObject> byName = new ArrayList<>();
            List<JsonObject> byContent = new ArrayList<>();
            for (Doc d : docs(r.store()).values()) {
                if (d.owner != u.uid || !listed(d) || d.status != STATUS_NORMAL || key.isEmpty()) {
                    continue;
                }
                if (d.name != null && d.name.toLowerCase(Locale.ROOT).contains(key)) {
                    if (byName.size() < nameLimit) {
                        byName.add(searchItem(r.store(), d, u.uid, key));
                    }
                } else if (Ops.text(d.ops).toLowerCase(Locale.ROOT).contains(key) && byContent.size() < contentLimit) {
                    byContent.add(searchItem(r.store(), d, u.uid, key));
                }
            }
            byName.addAll(byContent);
            return byName;
        });
        s.get("/api/fs/doc/statistic", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            int files = 0;
            long words = 0;
            int lastWeek = 0;
            long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600_000L;
            for (Doc d : docs(r.store()).values()) {
                if (d.owner == u.uid && d.type == 2 && d.status == STATUS_NORMAL) {
                    files++;
                    words += Ops.wordCount(d.ops);
                    if (d.modifyTime >= weekAgo) {
                        lastWeek++;
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("fileNumber", files);
            o.addProperty("wordCount", words);
            o.addProperty("safeMode", false);
            o.addProperty("lastWeekFileNumber", lastWeek);
            return o;
        });

        // ---- offline documents ----
        s.post("/api/fs/fs/doc/offlineUpload", DocRoutes::offlineUpload);

        // ---- generate attribute ----
        s.get("/api/fs/document/generate/attribute", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = readable(r.store(), u, r.required("fid"));
            JsonObject a = r.store().<JsonObject>table("docAttributes").get(d.fid);
            if (a == null) {
                throw new ApiError(404, "文档没有生成信息");
            }
            return a;
        });
        s.put("/api/fs/document/generate/attribute", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            Doc d = owned(r.store(), u, str(b, "fid"));
            Map<String, JsonObject> attrs = r.store().table("docAttributes");
            JsonObject a = attrs.get(d.fid);
            long now = System.currentTimeMillis();
            if (a == null) {
                a = new JsonObject();
                a.addProperty("fid", d.fid);
                a.addProperty("uid", String.valueOf(u.uid));
                a.addProperty("createTime", String.valueOf(now));
                attrs.put(d.fid, a);
            }
            for (String k : b.keySet()) {
                JsonElement v = b.get(k);
                if (v.isJsonNull() || "fid".equals(k)) {
                    continue;
                }
                if (("topicType".equals(k) || "subTopicType".equals(k)) && v.isJsonPrimitive()) {
                    String t = v.getAsString();
                    if (t.isEmpty()) {
                        continue;
                    }
                    a.addProperty(k, (int) Double.parseDouble(t));
                } else {
                    a.add(k, v.deepCopy());
                }
            }
            a.addProperty("modifyTime", String.valueOf(now));
            if (a.has("topicType")) {
                d.topicType = a.get("topicType").getAsInt();
            }
            return a;
        });

        // ---- mention, history ----
        s.get("/api/fs/mention/userAndFile", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = readable(r.store(), u, r.required("fid"));
            String key = r.param("keyword", "").toLowerCase(Locale.ROOT);
            JsonArray users = new JsonArray();
            for (AccountRoutes.User m : AccountRoutes.users(r.store()).values()) {
                boolean member = m.uid == d.owner
                        || (u.enterpriseId != null && u.enterpriseId.equals(m.enterpriseId));
                if (!member || m.canceled || (m.nickname != null && !m.nickname.toLowerCase(Locale.ROOT).contains(key))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("uid", m.uid);
                o.addProperty("role", m.uid == d.owner ? "admin" : "read");
                o.addProperty("roleName", m.uid == d.owner ? "所有者" : "成员");
                o.addProperty("nickname", m.nickname);
                o.addProperty("headPhotoUrl", m.headPhotoUrl);
                users.add(o);
            }
            JsonArray files = new JsonArray();
            for (Doc f : docs(r.store()).values()) {
                if (f.owner == u.uid && f.type == 2 && listed(f) && f.status == STATUS_NORMAL && !f.fid.equals(d.fid)
                        && f.name != null && f.name.toLowerCase(Locale.ROOT).contains(key) && files.size() < 20) {
                    files.add(fsItem(r.store(), f, u.uid));
                }
            }
            JsonObject o = new JsonObject();
            o.add("userInfoDTOList", users);
            o.add("fileInfoDTOList", files);
            return o;
        });
        s.get("/api/quill/his/list", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = readable(r.store(), u, r.required("fid"));
            long until = r.longParam("timestamp", 0);
            JsonArray out = new JsonArray();
            for (int i = d.history.size() - 1; i >= 0; i--) {
                Version h = d.history.get(i);
                if (until > 0 && h.time > until) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("fid", d.fid);
                o.addProperty("v", h.v);
                o.addProperty("createTime", h.time);
                o.addProperty("operator", h.operator);
                o.addProperty("operatorName", nickname(r.store(), h.operator));
                o.add("ops", h.ops);
                out.add(o);
            }
            // The history page reads an object (NoteHistoryActivity: data.getAsJsonObject()).
            JsonObject page = new JsonObject();
            page.add("list", out);
            return page;
        });

        // ---- annotations ----
        s.post("/api/fs/annotation/create", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            JsonObject b = r.jsonObject();
            Doc d = readable(r.store(), u, str(b, "fid"));
            Map<String, Annotation> all = r.store().table("annotations");
            Annotation a = new Annotation();
            a.id = r.store().newId("an");
            a.fid = d.fid;
            a.content = str(b, "content");
            if (a.content == null || a.content.trim().isEmpty()) {
                throw new ApiError(400, "批注内容不能为空");
            }
            a.ops = b.has("ops") && b.get("ops").isJsonArray() ? b.getAsJsonArray("ops") : null;
            a.createTime = System.currentTimeMillis();
            a.creator = u.uid;
            String replyId = str(b, "replyId");
            if (replyId != null && !replyId.isEmpty()) {
                Annotation target = all.get(replyId);
                if (target == null || !target.fid.equals(d.fid)) {
                    throw new ApiError(404, "回复的批注不存在");
                }
                a.annotationGid = target.annotationGid;
                a.rootId = target.rootId == null ? target.id : target.rootId;
                a.replyUid = target.creator;
                a.replyUsername = nickname(r.store(), target.creator);
            } else {
                String gid = str(b, "annotationGid");
                a.annotationGid = gid == null || gid.isEmpty() ? a.id : gid;
            }
            all.put(a.id, a);
            JsonObject made = annotationJson(r.store(), a);
            CollabRoutes.sendAnnotation(r.store(), "create", made);
            return made;
        });
        s.get("/api/fs/annotation/list", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Doc d = readable(r.store(), u, r.required("fid"));
            List<String> gids = r.queryAll("idList");
            List<JsonObject> out = new ArrayList<>();
            for (Annotation a : r.store().<Annotation>table("annotations").values()) {
                if (a.fid.equals(d.fid) && (gids.isEmpty() || gids.contains(a.annotationGid))) {
                    out.add(annotationJson(r.store(), a));
                }
            }
            return out;
        });
        s.delete("/api/fs/annotation/delete", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Map<String, Annotation> all = r.store().table("annotations");
            Annotation a = all.get(r.required("id"));
            if (a == null) {
                throw new ApiError(404, "批注不存在");
            }
            Doc d = readable(r.store(), u, a.fid);
            if (a.creator != u.uid && d.owner != u.uid) {
                throw new ApiError(403, "无权删除该批注");
            }
            all.remove(a.id);
            all.values().removeIf(x -> a.id.equals(x.rootId));
            CollabRoutes.sendAnnotation(r.store(), "delete", annotationJson(r.store(), a));
            return null;
        });
        s.delete("/api/fs/annotation/deleteByAnnotationGid", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String gid = r.required("annotationGid");
            Map<String, Annotation> all = r.store().table("annotations");
            int before = all.size();
            all.values().removeIf(a -> gid.equals(a.annotationGid)
                    && (a.creator == u.uid || docs(r.store()).get(a.fid).owner == u.uid));
            if (all.size() == before) {
                throw new ApiError(404, "批注不存在");
            }
            return null;
        });
    }

    // ---- offlineUpload ----

    private static Object offlineUpload(Req r) throws ApiError {
        AccountRoutes.User u = AccountRoutes.current(r);
        JsonObject b = r.jsonObject();
        Store st = r.store();
        String fid = str(b, "fid");
        Doc d = fid == null ? null : docs(st).get(fid);
        JsonObject out = new JsonObject();
        int type;
        if (d == null) {
            // Made offline: it gets a server fid; its content is the snapshot or the pending changes.
            d = newDoc(st, u, parentOf(st, u, str(b, "parentFid")), str(b, "docType") == null ? "note" : str(b, "docType"));
            applyContent(d, b);
            d.name = nameOr(str(b, "name"), d);
            record(d, u.uid);
            type = 1;
        } else {
            if (d.owner != u.uid) {
                throw new ApiError(403, "无权修改该文件");
            }
            if (d.status != STATUS_NORMAL) {
                out.addProperty("type", 3);
                out.addProperty("fid", d.fid);
                return out;
            }
            String name = str(b, "name");
            if (name != null && !name.isEmpty()) {
                d.name = name;
            }
            if (applyContent(d, b)) {
                record(d, u.uid);
            }
            touch(d, u.uid, "update");
            type = 2;
        }
        out.addProperty("type", type);
        out.add("detail", fsItem(st, d, u.uid));
        if ("note".equals(d.docType) || "shorthand".equals(d.docType)) {
            JsonObject document = new JsonObject();
            document.addProperty("_v", d.v);
            document.add("ops", d.ops.deepCopy());
            out.add("document", document);
        }
        return out;
    }

    /** Takes the upload's content into the document; true when it changed. */
    private static boolean applyContent(Doc d, JsonObject b) {
        if ("sheet".equals(d.docType)) {
            String wb = str(b, "workbook");
            String commands = str(b, "commands");
            if (wb != null) {
                d.workbook = wb;
            } else if (commands != null) {
                d.workbook = d.workbook == null ? commands : d.workbook + "\n" + commands;
            } else {
                return false;
            }
            d.v++;
            return true;
        }
        JsonArray ops = b.has("ops") && b.get("ops").isJsonArray() ? b.getAsJsonArray("ops") : null;
        boolean cover = b.has("cover") && b.get("cover").getAsBoolean();
        if (ops != null && (cover || d.v == 0 || !b.has("pendingOps"))) {
            d.ops = ops.size() == 0 ? Ops.empty() : ops.deepCopy();
            d.v++;
            return true;
        }
        boolean changed = false;
        List<JsonArray> changes = new ArrayList<>();
        JsonArray inflight = Ops.opsOf(b.get("inflightOp"));
        if (inflight != null) {
            changes.add(inflight);
        }
        if (b.has("pendingOps") && b.get("pendingOps").isJsonArray()) {
            for (JsonElement e : b.getAsJsonArray("pendingOps")) {
                JsonArray c = Ops.opsOf(e);
                if (c != null) {
                    changes.add(c);
                }
            }
        }
        for (JsonArray c : changes) {
            d.ops = Ops.compose(d.ops, c);
            d.v++;
            changed = true;
        }
        return changed;
    }

    // ---- shared helpers ----

    private static Doc newDoc(Store st, AccountRoutes.User u, String parentFid, String docType) {
        Doc d = new Doc();
        d.fid = java.util.UUID.randomUUID().toString();
        d.owner = u.uid;
        d.operator = u.uid;
        d.parentFid = parentFid;
        d.docType = docType;
        d.createTime = System.currentTimeMillis();
        d.modifyTime = d.createTime;
        d.operate = "create";
        docs(st).put(d.fid, d);
        return d;
    }

    /** The name given, or the first line of the content, or a default. */
    private static String nameOr(String name, Doc d) {
        if (name != null && !name.trim().isEmpty()) {
            return name.trim();
        }
        for (Ops.Para p : Ops.paragraphs(d.ops)) {
            if (!p.text.trim().isEmpty()) {
                String t = p.text.trim();
                return t.length() > 30 ? t.substring(0, 30) : t;
            }
        }
        return "无标题文档";
    }

    /** Keeps a version of the document's content for the history list. */
    static void record(Doc d, long operator) {
        Version h = new Version();
        h.v = d.v;
        h.time = System.currentTimeMillis();
        h.operator = operator;
        h.ops = d.ops.deepCopy();
        d.history.add(h);
        touch(d, operator, "update");
    }

    private static void touch(Doc d, long operator, String what) {
        d.modifyTime = Math.max(System.currentTimeMillis(), d.modifyTime + 1);
        d.operator = operator;
        d.operate = what;
    }

    private static void purge(Store st, Doc d) {
        docs(st).remove(d.fid);
        st.<Long>table("collections").keySet().removeIf(k -> k.endsWith(":" + d.fid));
        st.<Annotation>table("annotations").values().removeIf(a -> a.fid.equals(d.fid));
        st.<JsonObject>table("docAttributes").remove(d.fid);
        if (d.objectKey != null) {
            st.removeObject(d.objectKey);
        }
    }

    private static List<Doc> descendants(Store st, Doc folder) {
        List<Doc> out = new ArrayList<>();
        if (folder.type != 1) {
            return out;
        }
        for (Doc c : new ArrayList<>(docs(st).values())) {
            if (folder.fid.equals(c.parentFid)) {
                out.add(c);
                out.addAll(descendants(st, c));
            }
        }
        return out;
    }

    /** Shown in the document lists: not the root folders and not meeting records (their own list). */
    private static boolean listed(Doc d) {
        return !"root".equals(d.docType) && !"meeting".equals(d.docType);
    }

    private static String parentOf(Store st, AccountRoutes.User u, String parentFid) throws ApiError {
        if (parentFid == null || parentFid.isEmpty() || "0".equals(parentFid) || "-1".equals(parentFid)) {
            return rootOf(st, u);
        }
        Doc p = docs(st).get(parentFid);
        if (p == null || p.owner != u.uid || p.type != 1 || p.status != STATUS_NORMAL) {
            throw new ApiError(404, "目标文件夹不存在");
        }
        return p.fid;
    }

    /** The account's root folder (the "plain folder" of its settings), made on first use. */
    static String rootOf(Store st, AccountRoutes.User u) {
        if (u.rootFid == null || !docs(st).containsKey(u.rootFid)) {
            Doc root = new Doc();
            root.fid = java.util.UUID.randomUUID().toString();
            root.owner = u.uid;
            root.operator = u.uid;
            root.type = 1;
            root.docType = "root";
            root.name = "我的文档";
            root.parentFid = "0";
            root.createTime = System.currentTimeMillis();
            root.modifyTime = root.createTime;
            docs(st).put(root.fid, root);
            u.rootFid = root.fid;
        }
        return u.rootFid;
    }

    static int countOwned(Store st, long uid) {
        int n = 0;
        for (Doc d : docs(st).values()) {
            if (d.owner == uid && d.type == 2 && d.status == STATUS_NORMAL) {
                n++;
            }
        }
        return n;
    }

    /** A document the caller may read (the stand-in keeps one owner per document). */
    static Doc readable(Store st, AccountRoutes.User u, String fid) throws ApiError {
        if (fid == null || fid.isEmpty()) {
            throw new ApiError(400, "missing fid");
        }
        Doc d = docs(st).get(fid);
        if (d == null) {
            throw new ApiError(404, "文件不存在或已被彻底删除");
        }
        if (d.owner != u.uid) {
            throw new ApiError(403, "无权访问该文件");
        }
        return d;
    }

    static Doc owned(Store st, AccountRoutes.User u, String fid) throws ApiError {
        return readable(st, u, fid);
    }

    private static List<String> fids(Req r) throws ApiError {
        List<String> out = new ArrayList<>();
        JsonElement j = r.json();
        if (j.isJsonObject()) {
            JsonObject o = j.getAsJsonObject();
            j = o.has("fids") ? o.get("fids") : o.has("fidList") ? o.get("fidList") : o.get("fid");
        }
        if (j != null && j.isJsonArray()) {
            for (JsonElement e : j.getAsJsonArray()) {
                out.add(e.getAsString());
            }
        } else if (j != null && j.isJsonPrimitive()) {
            out.add(j.getAsString());
        }
        if (out.isEmpty()) {
            throw new ApiError(400, "missing fids");
        }
        return out;
    }

    private static JsonObject pageOf(Req r, AccountRoutes.User u, List<Doc> list) {
        String key = r.param("keywords", "").toLowerCase(Locale.ROOT);
        if (!key.isEmpty()) {
            list.removeIf(d -> !(d.name != null && d.name.toLowerCase(Locale.ROOT).contains(key))
                    && !Ops.text(d.ops).toLowerCase(Locale.ROOT).contains(key));
        }
        sort(list, r.intParam("orderBy", 2), "true".equals(r.param("folderUp")));
        List<JsonObject> rows = new ArrayList<>();
        for (Doc d : list) {
            rows.add(key.isEmpty() ? fsItem(r.store(), d, u.uid) : searchItem(r.store(), d, u.uid, key));
        }
        return PayRoutes.page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 20));
    }

    private static void sort(List<Doc> list, int orderBy, boolean folderUp) {
        Comparator<Doc> c;
        if (orderBy == 3) {
            c = Comparator.comparing((Doc d) -> d.name == null ? "" : d.name);
        } else if (orderBy == 1) {
            c = Comparator.comparingLong((Doc d) -> d.createTime).reversed();
        } else {
            c = Comparator.comparingLong((Doc d) -> d.modifyTime).reversed();
        }
        if (folderUp) {
            c = Comparator.comparingInt((Doc d) -> d.type).thenComparing(c);
        }
        list.sort(c);
    }

    private static String nickname(Store st, long uid) {
        AccountRoutes.User u = AccountRoutes.user(st, uid);
        return u == null ? null : u.nickname;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A document as the app's FsItem / FsItemTb reads it, for the calling account. */
    static JsonObject fsItem(Store st, Doc d, long uid) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", d.fid);
        o.addProperty("name", d.name);
        o.addProperty("parentFid", d.parentFid);
        o.addProperty("uid", uid);
        o.addProperty("owner", d.owner);
        o.addProperty("ownerName", nickname(st, d.owner));
        o.addProperty("docType", d.docType);
        o.addProperty("type", d.type);
        if (d.sourceType != null) {
            o.addProperty("sourceType", d.sourceType);
        }
        o.addProperty("sourceId", d.sourceId);
        o.addProperty("suffix", d.suffix);
        if (d.fileType != null) {
            o.addProperty("fileType", d.fileType);
        }
        boolean own = d.owner == uid;
        o.addProperty("role", own ? "admin" : "read");
        JsonObject perm = new JsonObject();
        for (String k : new String[]{"read", "edit", "annotate", "comment", "create", "delete", "share", "export",
                "move", "copy", "updateCollaborator", "updateAdmin", "transferSpace"}) {
            perm.addProperty(k, own || "read".equals(k));
        }
        o.add("permissions", perm);
        o.addProperty("collection", st.<Long>table("collections").containsKey(uid + ":" + d.fid));
        o.addProperty("top", false);
        o.addProperty("nail", false);
        o.addProperty("status", d.status);
        o.addProperty("collaborativeStatus", 1);
        o.addProperty("createTime", d.createTime);
        o.addProperty("modifyTime", d.modifyTime);
        o.addProperty("creator", d.owner);
        o.addProperty("creatorName", nickname(st, d.owner));
        o.addProperty("operator", d.operator);
        o.addProperty("operateTime", d.modifyTime);
        o.addProperty("operate", d.operate);
        o.addProperty("operatorName", nickname(st, d.operator));
        o.addProperty("spaceType", d.spaceType);
        Store.StoredObject obj = d.objectKey == null ? null : st.object(d.objectKey);
        o.addProperty("size", obj != null ? obj.bytes.length : (long) Ops.text(d.ops).getBytes(java.nio.charset.StandardCharsets.UTF_8).length);
        o.addProperty("transDocId", d.transDocId);
        String text = Ops.text(d.ops).replace('\n', ' ').trim();
        o.addProperty("description", text.length() > 100 ? text.substring(0, 100) : text);
        o.addProperty("memberNumber", 1);
        if (d.topicType != null) {
            o.addProperty("topicType", d.topicType);
        }
        o.addProperty("chatId", d.chatId);
        o.addProperty("audioObjectId", d.audioObjectId);
        return o;
    }

    private static JsonObject searchItem(Store st, Doc d, long uid, String key) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", d.fid);
        o.addProperty("name", d.name);
        o.addProperty("creator", nickname(st, d.owner));
        o.addProperty("owner", nickname(st, d.owner));
        o.addProperty("type", d.type);
        o.addProperty("suffix", d.suffix);
        String text = Ops.text(d.ops).replace('\n', ' ');
        int at = key.isEmpty() ? -1 : text.toLowerCase(Locale.ROOT).indexOf(key);
        int from = Math.max(0, at - 20);
        String snippet = at < 0 ? text.substring(0, Math.min(60, text.length()))
                : text.substring(from, Math.min(text.length(), at + key.length() + 40));
        o.addProperty("content", snippet.trim());
        o.addProperty("createTime", d.createTime);
        o.addProperty("modifyTime", d.modifyTime);
        o.addProperty("spaceType", d.spaceType);
        o.addProperty("sourceType", d.sourceType == null ? 0 : d.sourceType);
        o.addProperty("sourceId", d.sourceId);
        o.addProperty("docType", d.docType);
        o.addProperty("fileType", d.fileType == null ? 0 : d.fileType);
        o.addProperty("collection", st.<Long>table("collections").containsKey(uid + ":" + d.fid));
        o.addProperty("status", d.status);
        o.addProperty("parentFid", d.parentFid);
        return o;
    }

    private static JsonObject annotationJson(Store st, Annotation a) {
        JsonObject o = new JsonObject();
        AccountRoutes.User c = AccountRoutes.user(st, a.creator);
        o.addProperty("id", a.id);
        o.addProperty("fid", a.fid);
        o.addProperty("annotationGid", a.annotationGid);
        o.addProperty("content", a.content);
        o.addProperty("createTime", a.createTime);
        o.addProperty("creator", a.creator);
        o.addProperty("creatorName", c == null ? null : c.nickname);
        o.addProperty("headPhotoUrl", c == null ? null : c.headPhotoUrl);
        o.addProperty("rootId", a.rootId);
        o.addProperty("replyUsername", a.replyUsername);
        if (a.replyUid != null) {
            o.addProperty("replyUid", a.replyUid);
        }
        if (a.ops != null) {
            o.add("ops", a.ops);
        }
        return o;
    }

    // ---- for other modules and tests ----

    /** Makes a note document for an account from ops (e.g. generated or imported text). */
    public static Doc createNote(StubServer s, long uid, String parentFid, String name, JsonArray ops) throws ApiError {
        synchronized (s.store()) {
            AccountRoutes.User u = AccountRoutes.user(s.store(), uid);
            if (u == null) {
                throw new ApiError(404, "no such account");
            }
            Doc d = newDoc(s.store(), u, parentOf(s.store(), u, parentFid), "note");
            if (ops != null && ops.size() > 0) {
                d.ops = ops.deepCopy();
            }
            d.name = nameOr(name, d);
            record(d, uid);
            return d;
        }
    }

    /** The document of that fid, or null. */
    public static Doc doc(StubServer s, String fid) {
        synchronized (s.store()) {
            return docs(s.store()).get(fid);
        }
    }

    /** The plain text of a document's content. */
    public static String text(StubServer s, String fid) {
        synchronized (s.store()) {
            Doc d = docs(s.store()).get(fid);
            return d == null ? null : Ops.text(d.ops);
        }
    }
}
