package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Part of the backend stand-in (see StubServer): files. An object store behind /api/oss/... that
 * answers with signed URLs pointing back at this server (GET and PUT of the bytes at
 * /oss-object/...), copyObject, the sliced upload (part, manifest, uploadManifest, abort); export
 * jobs that build the file from the document's content and poll to done; import jobs that turn an
 * uploaded .txt or .docx into a document (fs/import/start, result), a personal material
 * (fs/import/material, status) or text (fs/file/parse/text); office download.
 */
public final class FileRoutes {

    /** A job polled by the client: it moves one step per poll (1 queued, 2 working, 3 done, 4 failed). */
    static final class Job {
        String id;
        long uid;
        String fid;
        int status = 1;
        long requestTime = System.currentTimeMillis();
        long startTime;
        long endTime;
        String message;
        /** What the job makes when it runs. */
        String resultKey;
        byte[] resultBytes;
        String resultType;
        String fileName;
        /** Import: the uploaded file. */
        byte[] upload;
        String parentFid;
        String materialId;
    }

    /** A file imported as personal material: its text, kept for the materials module. */
    public static final class ImportedMaterial {
        public String id;
        public long uid;
        public String title;
        public String text;
        public String objectKey;
        public String suffix;
        public long createTime;
    }

    private FileRoutes() {
    }

    private static Map<String, Job> jobs(Store st) {
        return st.table("fileJobs");
    }

    /** Store key of a private object. */
    static String privateKey(String objectId) {
        return "private/" + objectId;
    }

    private static String partKey(String objectId, String partNum) {
        return "part/" + objectId + "/" + partNum;
    }

    static void register(StubServer s) {
        // ---- the bytes behind signed URLs ----
        s.route("GET", "/oss-object/{key*}", r -> {
            String key = r.pathParam("key");
            if (!s.signatureValid(key, r.param("Expires"), r.param("Signature"))) {
                return Resp.text(403, "text/plain", "signature invalid or expired");
            }
            Store.StoredObject o = r.store().object(key);
            if (o == null) {
                return Resp.text(404, "text/plain", "no such object");
            }
            String name = key.substring(key.lastIndexOf('/') + 1);
            return Resp.bytes(o.contentType, o.bytes).header("Content-Disposition",
                    "attachment; filename=" + java.net.URLEncoder.encode(name, StandardCharsets.UTF_8));
        });
        s.route("PUT", "/oss-object/{key*}", r -> {
            String key = r.pathParam("key");
            if (!s.signatureValid(key, r.param("Expires"), r.param("Signature"))) {
                return Resp.text(403, "text/plain", "signature invalid or expired");
            }
            Req.Part file = r.filePart();
            byte[] bytes = file != null ? file.bytes : r.body();
            String type = file != null && file.contentType != null ? file.contentType : r.header("Content-Type");
            r.store().putObject(key, bytes, type == null ? "application/octet-stream" : type);
            return Resp.empty(200);
        });

        // ---- private objects ----
        s.put("/api/oss/oss/private/object", r -> {
            AccountRoutes.current(r);
            return chain(s, privateKey(r.required("objectId")));
        });
        s.get("/api/oss/oss/private/object", r -> {
            AccountRoutes.current(r);
            String key = privateKey(r.required("objectId"));
            if (r.store().object(key) == null) {
                throw new ApiError(404, "文件不存在");
            }
            return chain(s, key);
        });
        s.put("/api/oss/oss/private/copyObject", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Store.StoredObject src = r.store().object(privateKey(r.required("sourceObjectId")));
            if (src == null) {
                throw new ApiError(404, "源文件不存在");
            }
            String desFid = r.param("desFid");
            if (desFid != null && !desFid.isEmpty()) {
                DocRoutes.owned(r.store(), u, desFid);
            }
            r.store().putObject(privateKey(r.required("desObjectId")), src.bytes.clone(), src.contentType);
            return null;
        });
        s.put("/api/oss/oss/freeCreation/private/object", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Req.Part file = requireFile(r);
            String objectId = "freeCreation/" + u.uid + "/" + r.store().nextId() + suffixOf(file.filename, ".bin");
            r.store().putObject(privateKey(objectId), file.bytes, typeOf(file));
            JsonObject o = new JsonObject();
            o.addProperty("objectId", objectId);
            o.addProperty("fileName", file.filename);
            return o;
        });

        // ---- sliced upload: the meeting audio flow (no fid) and the attachment flow (with fid) ----
        s.put("/api/oss/private/object/part/trans", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String objectId = r.required("objectId");
            String partNum = r.param("partNum");
            String fid = MeetRoutes.importedMeeting(r.server(), u, objectId, r.param("fileName", objectId));
            JsonObject o = new JsonObject();
            o.addProperty("fid", fid);
            o.addProperty("safetyChain", s.signedUrl(partNum == null || partNum.isEmpty()
                    ? privateKey(objectId) : partKey(objectId, partNum)));
            return o;
        });
        s.put("/api/oss/attachment/trans/audio", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String objectId = r.required("objectId");
            DocRoutes.owned(r.store(), u, r.required("fid"));
            String partNum = r.param("partNum");
            return chain(s, partNum == null || partNum.isEmpty() ? privateKey(objectId) : partKey(objectId, partNum));
        });
        s.get("/api/oss/private/part/manifest/trans", r -> {
            AccountRoutes.current(r);
            return manifest(r.store(), r.required("objectId"));
        });
        s.get("/api/oss/attachment/manifest", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.owned(r.store(), u, r.required("fid"));
            return manifest(r.store(), r.required("objectId"));
        });
        s.put("/api/oss/private/part/uploadManifest/trans", r -> {
            AccountRoutes.current(r);
            return merge(r.store(), r.required("objectId"));
        });
        s.put("/api/oss/attachment/uploadManifest", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.owned(r.store(), u, r.required("fid"));
            return merge(r.store(), r.required("objectId"));
        });
        s.delete("/api/oss/private/part/abort/trans", r -> {
            AccountRoutes.current(r);
            String objectId = r.required("objectId");
            int removed = 0;
            for (String partNum : parts(r.store(), objectId).keySet()) {
                r.store().removeObject(partKey(objectId, partNum));
                removed++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("removedParts", removed);
            return o;
        });

        // ---- export of a document ----
        s.get("/api/fs/export/start", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            int exportType = r.intParam("exportType", 1);
            Job j = newJob(r.store(), u.uid, "EXP");
            j.fid = d.fid;
            String base = d.name == null || d.name.isEmpty() ? "文档" : d.name;
            if (exportType == 1) {
                j.resultBytes = d.objectKey != null && r.store().object(d.objectKey) != null
                        ? r.store().object(d.objectKey).bytes : Docx.write(Ops.paragraphs(d.ops));
                j.fileName = base + ".docx";
                j.resultType = contentType("docx");
            } else if (exportType == 3) {
                j.resultBytes = Ops.text(d.ops).getBytes(StandardCharsets.UTF_8);
                j.fileName = base + ".txt";
                j.resultType = contentType("txt");
            } else {
                throw new ApiError(400, "不支持的导出类型 " + exportType);
            }
            if ("true".equals(r.param("withAnnotation"))) {
                j.resultBytes = withAnnotations(r.store(), d, exportType, j.resultBytes);
            }
            j.resultKey = "export/" + j.id + "/" + j.fileName;
            return exportJson(s, j);
        });
        s.get("/api/fs/export/situation", r -> pollExport(s, r));
        s.get("/api/fs/export/situation/v2", r -> pollExport(s, r));

        // ---- import of a file as a document ----
        s.post("/api/fs/import/start", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Req.Part file = requireFile(r);
            Job j = newJob(r.store(), u.uid, "IMP");
            j.upload = file.bytes;
            j.fileName = file.filename;
            j.parentFid = r.param("parentFid");
            return processJson(j);
        });
        s.get("/api/fs/import/result", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Job j = job(r.store(), u, r.required("requestId"));
            if (step(j)) {
                List<Ops.Para> paras = parse(j.fileName, j.upload);
                if (paras == null) {
                    j.status = 4;
                    j.message = "不支持的文件格式，仅支持 txt、docx";
                } else {
                    String title = stripSuffix(j.fileName);
                    DocRoutes.Doc d = DocRoutes.createNote(r.server(), u.uid, j.parentFid, title, toOps(paras));
                    j.fid = d.fid;
                    j.message = "导入成功";
                }
            }
            JsonObject o = new JsonObject();
            o.add("process", processJson(j));
            if (j.status == 3) {
                o.add("detail", DocRoutes.fsItem(r.store(), DocRoutes.docs(r.store()).get(j.fid), u.uid));
            }
            return o;
        });

        // ---- import of a file as personal material, and parsing a file to text ----
        s.post("/api/fs/import/material", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Req.Part file = requireFile(r);
            Job j = newJob(r.store(), u.uid, "MAT");
            j.upload = file.bytes;
            j.fileName = file.filename;
            return j.id;
        });
        s.get("/api/fs/import/status", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            Job j = job(r.store(), u, r.required("taskId"));
            if (step(j)) {
                List<Ops.Para> paras = parse(j.fileName, j.upload);
                if (paras == null) {
                    j.status = 4;
                    j.message = "不支持的文件格式，仅支持 txt、docx";
                } else {
                    ImportedMaterial m = new ImportedMaterial();
                    m.id = r.store().newId("pm");
                    m.uid = u.uid;
                    m.title = stripSuffix(j.fileName);
                    m.text = joinText(paras);
                    m.suffix = suffixOf(j.fileName, "").replace(".", "");
                    m.objectKey = "material/" + m.id + suffixOf(j.fileName, "");
                    m.createTime = System.currentTimeMillis();
                    r.store().putObject(m.objectKey, j.upload, contentType(m.suffix));
                    materials(r.store()).put(m.id, m);
                    j.materialId = m.id;
                }
            }
            JsonObject o = new JsonObject();
            // "0" while it runs, "1" when the material is there, "2" when it failed.
            o.addProperty("status", j.status == 3 ? "1" : j.status == 4 ? "2" : "0");
            o.addProperty("materialId", j.materialId);
            o.addProperty("message", j.message);
            return o;
        });
        s.post("/api/fs/file/parse/text", r -> {
            AccountRoutes.current(r);
            Req.Part file = requireFile(r);
            List<Ops.Para> paras = parse(file.filename, file.bytes);
            if (paras == null) {
                throw new ApiError(400, "不支持的文件格式，仅支持 txt、docx");
            }
            return joinText(paras);
        });

        // ---- office files ----
        s.get("/api/office/api/officeFile/download", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            String key = officeKey(r.store(), d);
            JsonObject o = new JsonObject();
            o.addProperty("fid", d.fid);
            o.addProperty("name", key.substring(key.lastIndexOf('/') + 1));
            o.addProperty("safetyChain", s.signedUrl(key));
            return o;
        });
        s.get("/api/office/api/edit", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            String key = officeKey(r.store(), d);
            JsonObject o = new JsonObject();
            o.addProperty("fid", d.fid);
            o.addProperty("name", d.name);
            o.addProperty("suffix", "docx");
            o.addProperty("size", r.store().object(key).bytes.length);
            o.addProperty("modifyTime", d.modifyTime);
            o.addProperty("safetyChain", s.signedUrl(key));
            return o;
        });
    }

    // ---- helpers ----

    private static JsonObject chain(StubServer s, String key) {
        String url = s.signedUrl(key);
        JsonObject o = new JsonObject();
        o.addProperty("requestUrl", url);
        o.addProperty("safetyChain", url);
        return o;
    }

    /** Uploaded parts of an object by part number ("0001", "0002", ... as the client numbers them). */
    private static Map<String, Integer> parts(Store st, String objectId) {
        Map<String, Integer> out = new TreeMap<>();
        for (int i = 1; i < 10000; i++) {
            String n = String.format("%04d", i);
            Store.StoredObject o = st.object(partKey(objectId, n));
            if (o == null) {
                break;
            }
            out.put(n, o.bytes.length);
        }
        return out;
    }

    private static JsonArray manifest(Store st, String objectId) {
        JsonArray a = new JsonArray();
        for (Map.Entry<String, Integer> e : parts(st, objectId).entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("partNum", e.getKey());
            o.addProperty("size", e.getValue());
            a.add(o);
        }
        return a;
    }

    /** Joins the uploaded parts in part order into the object. */
    private static JsonObject merge(Store st, String objectId) throws ApiError {
        Map<String, Integer> parts = parts(st, objectId);
        if (parts.isEmpty()) {
            throw new ApiError(400, "没有已上传的分片");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String type = null;
        for (String n : parts.keySet()) {
            Store.StoredObject o = st.object(partKey(objectId, n));
            out.writeBytes(o.bytes);
            type = type == null ? o.contentType : type;
        }
        st.putObject(privateKey(objectId), out.toByteArray(), type);
        for (String n : parts.keySet()) {
            st.removeObject(partKey(objectId, n));
        }
        JsonObject o = new JsonObject();
        o.addProperty("objectId", objectId);
        o.addProperty("size", out.size());
        o.addProperty("parts", parts.size());
        return o;
    }

    private static Job newJob(Store st, long uid, String prefix) {
        Job j = new Job();
        j.id = prefix + "_" + st.nextId();
        j.uid = uid;
        jobs(st).put(j.id, j);
        return j;
    }

    private static Job job(Store st, AccountRoutes.User u, String id) throws ApiError {
        Job j = jobs(st).get(id);
        if (j == null || j.uid != u.uid) {
            throw new ApiError(404, "任务不存在");
        }
        return j;
    }

    /** Moves a job one step; true when this step is the one that does the work. */
    private static boolean step(Job j) {
        if (j.status == 1) {
            j.status = 2;
            j.startTime = System.currentTimeMillis();
            return false;
        }
        if (j.status == 2) {
            j.status = 3;
            j.endTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    /** Accounts whose exports fail when they run; only a test's call of failExports adds one. */
    private static final Set<Long> failingExports = ConcurrentHashMap.newKeySet();

    /** For tests (no HTTP route reaches this): the account's exports end failed (status 4). */
    public static void failExports(long uid) {
        failingExports.add(uid);
    }

    private static Object pollExport(StubServer s, Req r) throws ApiError {
        AccountRoutes.User u = AccountRoutes.current(r);
        Job j = job(r.store(), u, r.required("exportRequestId"));
        if (step(j)) {
            if (failingExports.contains(u.uid)) {
                j.status = 4;
            } else {
                r.store().putObject(j.resultKey, j.resultBytes, j.resultType);
            }
        }
        return exportJson(s, j);
    }

    private static JsonObject exportJson(StubServer s, Job j) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", j.fid);
        o.addProperty("exportRequestId", j.id);
        o.addProperty("status", j.status);
        if (j.status == 3) {
            o.addProperty("downloadSafetyChain", s.signedUrl(j.resultKey));
        }
        return o;
    }

    private static JsonObject processJson(Job j) {
        JsonObject o = new JsonObject();
        o.addProperty("fid", j.fid);
        o.addProperty("uid", j.uid);
        o.addProperty("requestId", j.id);
        o.addProperty("requestTime", j.requestTime);
        o.addProperty("startProcessTime", j.startTime);
        if (j.endTime > 0) {
            o.addProperty("overProcessTime", j.endTime);
        }
        o.addProperty("status", j.status);
        o.addProperty("message", j.message);
        return o;
    }

    private static byte[] withAnnotations(Store st, DocRoutes.Doc d, int exportType, byte[] plain) {
        List<String> notes = new ArrayList<>();
        for (DocRoutes.Annotation a : st.<DocRoutes.Annotation>table("annotations").values()) {
            if (a.fid.equals(d.fid)) {
                notes.add("批注：" + a.content);
            }
        }
        if (notes.isEmpty()) {
            return plain;
        }
        if (exportType == 3) {
            return (new String(plain, StandardCharsets.UTF_8) + "\n" + String.join("\n", notes)).getBytes(StandardCharsets.UTF_8);
        }
        List<Ops.Para> paras = new ArrayList<>(Ops.paragraphs(d.ops));
        for (String n : notes) {
            paras.add(new Ops.Para(n, 0));
        }
        return Docx.write(paras);
    }

    /** The bytes of an office document, or a .docx made from a note's content. */
    private static String officeKey(Store st, DocRoutes.Doc d) {
        if (d.objectKey != null && st.object(d.objectKey) != null) {
            return d.objectKey;
        }
        String key = "office/" + d.fid + "/" + (d.name == null || d.name.isEmpty() ? "文档" : d.name) + ".docx";
        st.putObject(key, Docx.write(Ops.paragraphs(d.ops)), contentType("docx"));
        return key;
    }

    /** The paragraphs of a .txt or .docx upload; null for other kinds. */
    static List<Ops.Para> parse(String fileName, byte[] bytes) {
        String name = fileName == null ? "" : fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".docx")) {
            return Docx.read(bytes);
        }
        if (name.endsWith(".txt")) {
            String text = decodeText(bytes);
            List<Ops.Para> out = new ArrayList<>();
            for (String line : text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1)) {
                out.add(new Ops.Para(line, 0));
            }
            while (!out.isEmpty() && out.get(out.size() - 1).text.isEmpty()) {
                out.remove(out.size() - 1);
            }
            return out;
        }
        return null;
    }

    /** UTF-8 (with or without BOM), else GBK, as Chinese text files come. */
    private static String decodeText(byte[] bytes) {
        int off = bytes.length >= 3 && (bytes[0] & 0xff) == 0xEF && (bytes[1] & 0xff) == 0xBB && (bytes[2] & 0xff) == 0xBF ? 3 : 0;
        java.nio.charset.CharsetDecoder utf8 = StandardCharsets.UTF_8.newDecoder();
        try {
            return utf8.decode(java.nio.ByteBuffer.wrap(bytes, off, bytes.length - off)).toString();
        } catch (java.nio.charset.CharacterCodingException notUtf8) {
            return new String(bytes, Charset.forName("GBK"));
        }
    }

    private static JsonArray toOps(List<Ops.Para> paras) {
        JsonArray a = new JsonArray();
        for (Ops.Para p : paras) {
            if (!p.text.isEmpty()) {
                JsonObject t = new JsonObject();
                t.addProperty("insert", p.text);
                a.add(t);
            }
            JsonObject nl = new JsonObject();
            nl.addProperty("insert", "\n");
            if (p.heading > 0) {
                JsonObject attrs = new JsonObject();
                attrs.addProperty("header", p.heading);
                nl.add("attributes", attrs);
            }
            a.add(nl);
        }
        return a.size() == 0 ? Ops.empty() : a;
    }

    private static String joinText(List<Ops.Para> paras) {
        StringBuilder b = new StringBuilder();
        for (Ops.Para p : paras) {
            if (b.length() > 0) {
                b.append('\n');
            }
            b.append(p.text);
        }
        return b.toString();
    }

    private static Req.Part requireFile(Req r) throws ApiError {
        Req.Part file = r.filePart();
        if (file == null || file.bytes.length == 0) {
            throw new ApiError(400, "missing file");
        }
        return file;
    }

    private static String typeOf(Req.Part file) {
        return file.contentType != null ? file.contentType : contentType(suffixOf(file.filename, "").replace(".", ""));
    }

    static String suffixOf(String name, String fallback) {
        if (name == null) {
            return fallback;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? fallback : name.substring(dot).toLowerCase(Locale.ROOT);
    }

    private static String stripSuffix(String name) {
        if (name == null || name.isEmpty()) {
            return "导入文档";
        }
        int dot = name.lastIndexOf('.');
        return dot <= 0 ? name : name.substring(0, dot);
    }

    static String contentType(String suffix) {
        switch (suffix == null ? "" : suffix.toLowerCase(Locale.ROOT)) {
            case "docx": return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            case "pptx": return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            case "txt": return "text/plain;charset=UTF-8";
            case "json": return "application/json;charset=UTF-8";
            case "srt": return "text/plain;charset=UTF-8";
            case "mp3": return "audio/mpeg";
            case "png": return "image/png";
            case "jpg":
            case "jpeg": return "image/jpeg";
            default: return "application/octet-stream";
        }
    }

    // ---- for other modules and tests ----

    /** Personal materials imported from files (id -> material); the materials module lists them. */
    public static Map<String, ImportedMaterial> materials(Store st) {
        return st.table("importedMaterials");
    }
}
