package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): meetings over REST. Each meeting is a document
 * (docType "meeting") with a record: its transcript segments, audio, write-time use and a summary.
 * List with paging and keywords, detail, status, transContent edits (all update types),
 * meetingContent edits and retry, offlineUpload of edits made offline, transcript export,
 * write-time duration and its detail, the order of an imported audio file, reSubmit, and the
 * realtime record (get, audio, complete). The realtime socket (another module) feeds a meeting
 * through the public static methods at the end. Offline transcription and the summary are
 * stand-ins: both are derived from what the meeting holds (the audio's length and loudness, the
 * transcript's own sentences), never fixed text.
 */
public final class MeetRoutes {

    /** Write time each new account starts with (milliseconds). */
    static final long FREE_WRITE_TIME = 2 * 3600_000L;
    static final String[] TASK_KEYS = {"textSummaryInfo", "speakerSummaryInfo", "meetingAgentInfo", "senseSplitInfo"};

    /**
     * A meeting record. status: 0 recording (realtime) or transcribing (imported), 1 not enough
     * write time, 2 generating the summary, 3 done, -1 transcription failed, -2 summary failed.
     */
    public static final class Meeting {
        public String fid;
        public long uid;
        public int transType;
        public int status;
        public String objectId;
        public String fileName;
        public long audioDuration;
        public long fileSize;
        public final List<JsonObject> segments = new ArrayList<>();
        public final Map<String, String> summary = new LinkedHashMap<>();
        public final Map<String, Integer> taskStatus = new LinkedHashMap<>();
        public String eid;
        public String contextId;
        public String mp3ObjectId;
        public String pcmObjectId;
        public long startTime;
        public long endTime;
        public long lastPauseTime;
        public long createTime;
        public String transFailReason;
        /** Summary tasks finish on the poll after the one that finds them started. */
        boolean generationStarted;
    }

    static final class Usage {
        int id;
        long uid;
        String name;
        long duration;
        long time;
        String type;
    }

    private MeetRoutes() {
    }

    static Map<String, Meeting> meetings(Store st) {
        return st.table("meetings");
    }

    static void register(StubServer s) {
        s.get("/api/fs/meeting/list", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            String key = r.param("keywords", "").toLowerCase(Locale.ROOT);
            List<Meeting> list = new ArrayList<>();
            for (Meeting m : meetings(r.store()).values()) {
                DocRoutes.Doc d = DocRoutes.docs(r.store()).get(m.fid);
                if (m.uid != u.uid || d == null || d.status != DocRoutes.STATUS_NORMAL) {
                    continue;
                }
                advance(r.server(), m);
                if (!key.isEmpty() && !(d.name != null && d.name.toLowerCase(Locale.ROOT).contains(key))
                        && !transcriptText(m).toLowerCase(Locale.ROOT).contains(key)) {
                    continue;
                }
                list.add(m);
            }
            list.sort((a, b) -> Long.compare(b.createTime, a.createTime));
            List<JsonObject> rows = new ArrayList<>();
            for (Meeting m : list) {
                rows.add(recordJson(r.store(), m));
            }
            return PayRoutes.page(rows, r.intParam("pageNum", 1), r.intParam("pageSize", 20));
        });
        s.get("/api/fs/meeting/detail", r -> {
            Meeting m = meeting(r, r.required("fid"));
            advance(r.server(), m);
            DocRoutes.Doc d = DocRoutes.docs(r.store()).get(m.fid);
            JsonObject o = new JsonObject();
            o.addProperty("fid", m.fid);
            o.addProperty("objectId", m.objectId);
            o.addProperty("name", d.name);
            o.addProperty("uid", m.uid);
            o.add("transContent", StubServer.GSON.toJsonTree(m.segments));
            o.addProperty("audioDuration", m.audioDuration);
            o.addProperty("status", m.status);
            JsonObject content = new JsonObject();
            for (Map.Entry<String, String> e : m.summary.entrySet()) {
                JsonObject item = new JsonObject();
                item.addProperty("content", e.getValue());
                content.add(e.getKey(), item);
            }
            o.add("meetingContent", content);
            o.addProperty("createTime", String.valueOf(m.createTime));
            o.addProperty("modifyTime", String.valueOf(d.modifyTime));
            o.addProperty("transType", m.transType);
            return o;
        });
        s.get("/api/fs/meeting/status", r -> {
            Meeting m = meeting(r, r.required("fid"));
            advance(r.server(), m);
            JsonObject o = new JsonObject();
            o.addProperty("status", m.status);
            o.add("meetingDetailStatus", StubServer.GSON.toJsonTree(m.taskStatus));
            return o;
        });
        s.put("/api/fs/meeting/transContent", r -> {
            Meeting m = meeting(r, r.required("fid"));
            editTranscript(m, r.jsonObject());
            touch(r.store(), m);
            return null;
        });
        s.put("/api/fs/meeting/meetingContent", r -> {
            Meeting m = meeting(r, r.required("fid"));
            editSummary(m, r.jsonObject());
            touch(r.store(), m);
            return null;
        });
        s.put("/api/fs/meeting/meetingContent/retry", r -> {
            Meeting m = meeting(r, r.required("fid"));
            String taskKey = r.param("taskKey");
            if (m.status != 3 && m.status != -2) {
                throw new ApiError(400, "会议纪要尚未生成，无法重试");
            }
            List<String> keys = new ArrayList<>();
            for (String k : TASK_KEYS) {
                if (taskKey == null || taskKey.isEmpty() || !m.taskStatus.containsKey(taskKey) || k.equals(taskKey)) {
                    keys.add(k);
                }
            }
            for (String k : keys) {
                m.taskStatus.put(k, 0);
            }
            m.status = 2;
            m.generationStarted = false;
            return null;
        });
        s.put("/api/fs/meeting/offlineUpload", r -> {
            Meeting m = meeting(r, r.required("fid"));
            JsonObject b = r.jsonObject();
            int applied = 0;
            if (b.has("transContentUpdateVmList") && b.get("transContentUpdateVmList").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("transContentUpdateVmList")) {
                    editTranscript(m, e.getAsJsonObject());
                    applied++;
                }
            }
            if (b.has("meetingContentUpdateVmList") && b.get("meetingContentUpdateVmList").isJsonArray()) {
                for (JsonElement e : b.getAsJsonArray("meetingContentUpdateVmList")) {
                    editSummary(m, e.getAsJsonObject());
                    applied++;
                }
            }
            touch(r.store(), m);
            JsonObject o = new JsonObject();
            o.addProperty("applied", applied);
            return o;
        });

        // ---- transcript export ----
        s.get("/api/fs/trans/export/start", r -> {
            Meeting m = meeting(r, r.required("fid"));
            boolean text = "true".equals(r.param("downloadOriginalTextFile"));
            boolean summary = "true".equals(r.param("downloadMeetingSummaryFile"));
            boolean audio = "true".equals(r.param("downloadAudioFile"));
            if (!text && !summary && !audio) {
                throw new ApiError(400, "请选择导出内容");
            }
            Map<String, ExportJob> jobs = r.store().table("meetExports");
            ExportJob j = new ExportJob();
            j.id = "MEX_" + r.store().nextId();
            j.uid = m.uid;
            j.fid = m.fid;
            j.text = text;
            j.summary = summary;
            j.audio = audio;
            j.formats = r.queryAll("originalTextFileFormats");
            j.textType = r.param("originalTextFileType", "docx");
            j.summaryType = r.param("meetingSummaryFileType", "docx");
            jobs.put(j.id, j);
            JsonObject o = new JsonObject();
            o.addProperty("requestId", j.id);
            return o;
        });
        s.get("/api/fs/trans/export/result", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            ExportJob j = r.store().<ExportJob>table("meetExports").get(r.required("requestId"));
            if (j == null || j.uid != u.uid) {
                throw new ApiError(404, "导出任务不存在");
            }
            if (j.status == 1) {
                j.status = 2;
            } else if (j.status == 2) {
                buildExport(r.server(), j);
            }
            JsonObject o = new JsonObject();
            o.addProperty("status", j.status);
            o.addProperty("originalTextFileSafetyChain", j.textKey == null ? null : s.signedUrl(j.textKey));
            o.addProperty("meetingSummaryFileSafetyChain", j.summaryKey == null ? null : s.signedUrl(j.summaryKey));
            o.addProperty("audioFileSafetyChain", j.audioKey == null ? null : s.signedUrl(j.audioKey));
            JsonObject vm = new JsonObject();
            vm.addProperty("fid", j.fid);
            vm.add("originalTextFileFormats", StubServer.GSON.toJsonTree(j.formats));
            vm.addProperty("originalTextFileType", j.textType);
            vm.addProperty("meetingSummaryFileType", j.summaryType);
            vm.addProperty("downloadMeetingSummaryFile", j.summary);
            vm.addProperty("downloadOriginalTextFile", j.text);
            o.add("transExportRequestVm", vm);
            return o;
        });

        // ---- write time ----
        s.get("/api/trans/audioTrans/duration", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            long used = usedWriteTime(r.store(), u.uid);
            JsonObject o = new JsonObject();
            o.addProperty("myDuration", Math.max(0, totalWriteTime(r.store(), u.uid) - used));
            o.addProperty("usedDuration", used);
            o.addProperty("totalDuration", totalWriteTime(r.store(), u.uid));
            return o;
        });
        s.get("/api/trans/audioTrans/durationDetail", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            List<JsonObject> rows = new ArrayList<>();
            List<Usage> all = new ArrayList<>(r.store().<Usage>table("writeTimeUsage").values());
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            for (int i = all.size() - 1; i >= 0; i--) {
                Usage x = all.get(i);
                if (x.uid != u.uid) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", x.id);
                o.addProperty("name", x.name);
                // Signed as the app shows it: time taken from the balance is negative.
                o.addProperty("duration", -x.duration);
                o.addProperty("time", fmt.format(new Date(x.time)));
                o.addProperty("expiryDate", "");
                o.addProperty("actionParam", "");
                o.addProperty("type", x.type);
                rows.add(o);
            }
            int page = Math.max(1, r.intParam("page", 1));
            int size = Math.max(1, r.intParam("pageSize", 20));
            JsonObject o = new JsonObject();
            o.addProperty("total", rows.size());
            int from = Math.min(rows.size(), (page - 1) * size);
            o.add("durationDetailList", StubServer.GSON.toJsonTree(rows.subList(from, Math.min(rows.size(), from + size))));
            return o;
        });

        // ---- imported audio ----
        s.get("/api/trans/audioTrans/order", r -> {
            Meeting m = meeting(r, r.required("fid"));
            advance(r.server(), m);
            DocRoutes.Doc d = DocRoutes.docs(r.store()).get(m.fid);
            JsonObject o = new JsonObject();
            o.addProperty("objectId", m.objectId);
            o.addProperty("fid", m.fid);
            o.addProperty("name", d.name);
            o.addProperty("duration", m.audioDuration);
            o.addProperty("fileSize", m.fileSize);
            o.addProperty("status", m.status);
            return o;
        });
        s.post("/api/trans/audioTrans/reSubmit", r -> {
            Meeting m = meeting(r, r.required("fid"));
            if (m.transType != 1 || (m.status != 1 && m.status != -1)) {
                throw new ApiError(400, "当前状态无需重新提交");
            }
            m.status = 0;
            m.transFailReason = null;
            return null;
        });

        // ---- realtime record ----
        s.get("/api/trans/realtime/trans/record", r -> {
            Meeting m = meeting(r, r.required("fid"));
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            JsonObject o = new JsonObject();
            o.addProperty("status", m.status);
            o.addProperty("uid", m.uid);
            o.addProperty("contextId", m.contextId);
            o.addProperty("client", "IFLYNOTE_ANDROID");
            o.addProperty("duration", m.audioDuration / 1000);
            o.addProperty("fid", m.fid);
            o.addProperty("eid", m.eid);
            o.addProperty("pcmObjectId", m.pcmObjectId);
            o.addProperty("mp3ObjectId", m.mp3ObjectId);
            if (m.startTime > 0) {
                o.addProperty("startTime", fmt.format(new Date(m.startTime)));
            }
            if (m.endTime > 0) {
                o.addProperty("endTime", fmt.format(new Date(m.endTime)));
            }
            if (m.lastPauseTime > 0) {
                o.addProperty("lastPauseTime", fmt.format(new Date(m.lastPauseTime)));
            }
            String eid = r.param("eid");
            // A recording reopens only on the device that made it, and only while it records.
            o.addProperty("canOpen", m.status == 0 && (m.eid == null || eid == null || m.eid.equals(eid)));
            return o;
        });
        s.put("/api/trans/realtime/trans/record/audio", r -> {
            Meeting m = meeting(r, r.required("fid"));
            long duration = r.longParam("duration", -1);
            if (duration < 0) {
                throw new ApiError(400, "missing duration");
            }
            m.audioDuration = duration;
            // The app sends the length of the recording it has just uploaded at the end of a
            // realtime recording: the recording is over and its summary is made next.
            if (m.status == 0 && m.transType == 0) {
                m.endTime = System.currentTimeMillis();
                startGeneration(m);
            }
            touch(r.store(), m);
            return null;
        });
        s.put("/api/trans/realtime/trans/record/complete", r -> {
            Meeting m = meeting(r, r.required("fid"));
            if (m.status == 0) {
                m.endTime = System.currentTimeMillis();
                startGeneration(m);
            }
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            JsonObject o = new JsonObject();
            o.addProperty("status", m.status);
            o.addProperty("mp3ObjectId", m.mp3ObjectId);
            o.addProperty("pcmObjectId", m.pcmObjectId);
            o.addProperty("duration", m.audioDuration / 1000);
            o.addProperty("startTime", m.startTime > 0 ? fmt.format(new Date(m.startTime)) : null);
            o.addProperty("lastStartTime", m.lastPauseTime > 0 ? fmt.format(new Date(m.lastPauseTime)) : null);
            o.addProperty("fid", m.fid);
            return o;
        });
    }

    static final class ExportJob {
        String id;
        long uid;
        String fid;
        boolean text;
        boolean summary;
        boolean audio;
        List<String> formats;
        String textType;
        String summaryType;
        int status = 1;
        String textKey;
        String summaryKey;
        String audioKey;
    }

    private static void buildExport(StubServer s, ExportJob j) {
        Store st = s.store();
        Meeting m = meetings(st).get(j.fid);
        DocRoutes.Doc d = DocRoutes.docs(st).get(j.fid);
        if (m == null || d == null) {
            j.status = 4;
            return;
        }
        String base = d.name == null || d.name.isEmpty() ? "会议记录" : d.name;
        if (j.text) {
            boolean speaker = j.formats.contains("speaker");
            boolean time = j.formats.contains("timestamp");
            boolean annotation = j.formats.contains("annotation");
            List<Ops.Para> paras = new ArrayList<>();
            paras.add(new Ops.Para(base, 1));
            for (JsonObject seg : m.segments) {
                StringBuilder head = new StringBuilder();
                if (speaker && seg.has("prl")) {
                    head.append(seg.get("prl").getAsString());
                }
                if (time) {
                    head.append(head.length() > 0 ? " " : "").append(clock(seg.get("pg").getAsLong()));
                }
                if (head.length() > 0) {
                    paras.add(new Ops.Para(head.toString(), 0));
                }
                paras.add(new Ops.Para(str(seg, "ws"), 0));
                if (annotation && str(seg, "ant") != null && !str(seg, "ant").isEmpty()) {
                    paras.add(new Ops.Para("批注：" + str(seg, "ant"), 0));
                }
            }
            j.textKey = "meetExport/" + j.id + "/" + base + "-转写.docx";
            st.putObject(j.textKey, Docx.write(paras), FileRoutes.contentType("docx"));
        }
        if (j.summary) {
            if (m.status != 3) {
                // The summary is not there yet: the export waits for it.
                advance(s, m);
                if (m.status != 3) {
                    if (m.status < 0) {
                        j.status = 4;
                    }
                    return;
                }
            }
            List<Ops.Para> paras = new ArrayList<>();
            paras.add(new Ops.Para(base + " 会议纪要", 1));
            String[] titles = {"摘要", "发言人总结", "待办事项", "章节速览"};
            for (int i = 0; i < TASK_KEYS.length; i++) {
                paras.add(new Ops.Para(titles[i], 2));
                for (String line : m.summary.getOrDefault(TASK_KEYS[i], "").split("\n")) {
                    paras.add(new Ops.Para(line, 0));
                }
            }
            j.summaryKey = "meetExport/" + j.id + "/" + base + "-纪要.docx";
            st.putObject(j.summaryKey, Docx.write(paras), FileRoutes.contentType("docx"));
        }
        if (j.audio) {
            String audioId = m.mp3ObjectId != null ? m.mp3ObjectId : m.objectId;
            Store.StoredObject audio = audioId == null ? null : st.object(FileRoutes.privateKey(audioId));
            if (audio == null) {
                j.status = 4;
                return;
            }
            j.audioKey = FileRoutes.privateKey(audioId);
        }
        j.status = 3;
    }

    private static Meeting meeting(Req r, String fid) throws ApiError {
        AccountRoutes.User u = AccountRoutes.current(r);
        Meeting m = meetings(r.store()).get(fid);
        if (m == null) {
            throw new ApiError(404, "会议不存在");
        }
        if (m.uid != u.uid) {
            throw new ApiError(403, "无权访问该会议");
        }
        DocRoutes.Doc d = DocRoutes.docs(r.store()).get(fid);
        if (d == null || d.status != DocRoutes.STATUS_NORMAL) {
            throw new ApiError(404, "会议已删除");
        }
        return m;
    }

    private static JsonObject recordJson(Store st, Meeting m) {
        DocRoutes.Doc d = DocRoutes.docs(st).get(m.fid);
        JsonObject o = new JsonObject();
        o.addProperty("id", m.uid + "_" + m.fid);
        o.addProperty("name", d.name);
        o.addProperty("status", m.status);
        o.addProperty("objectId", m.mp3ObjectId != null ? m.mp3ObjectId : m.objectId);
        o.addProperty("fid", m.fid);
        o.addProperty("uid", m.uid);
        o.addProperty("transType", m.transType);
        o.addProperty("audioDuration", m.audioDuration);
        o.addProperty("retry", m.status == 1 || m.status == -1);
        o.addProperty("transFailReason", m.transFailReason);
        o.addProperty("createTime", m.createTime);
        return o;
    }

    // ---- edits ----

    private static void editTranscript(Meeting m, JsonObject b) throws ApiError {
        String type = str(b, "updateType");
        String id = str(b, "id");
        JsonObject seg = null;
        for (JsonObject s : m.segments) {
            if (id != null && id.equals(str(s, "id"))) {
                seg = s;
            }
        }
        if (seg == null) {
            throw new ApiError(404, "转写段落不存在");
        }
        switch (type == null ? "" : type) {
            case "1":
                seg.addProperty("prl", required(b, "prl"));
                break;
            case "2": {
                String old = str(seg, "prl");
                String now = required(b, "prl");
                for (JsonObject s : m.segments) {
                    if (old != null && old.equals(str(s, "prl"))) {
                        s.addProperty("prl", now);
                    }
                }
                break;
            }
            case "3":
                seg.addProperty("ws", b.has("content") && !b.get("content").isJsonNull() ? b.get("content").getAsString() : "");
                break;
            case "4":
                seg.addProperty("ant", b.has("annotations") && !b.get("annotations").isJsonNull() ? b.get("annotations").getAsString() : "");
                break;
            case "5":
                m.segments.remove(seg);
                break;
            default:
                throw new ApiError(400, "未知的修改类型 " + type);
        }
    }

    private static void editSummary(Meeting m, JsonObject b) throws ApiError {
        String taskKey = str(b, "taskKey");
        if (taskKey == null || !m.summary.containsKey(taskKey)) {
            throw new ApiError(400, "纪要内容不存在: " + taskKey);
        }
        String type = str(b, "updateType");
        if ("1".equals(type)) {
            // Renames a speaker (id: the name now used) throughout that part of the summary.
            String old = required(b, "id");
            m.summary.put(taskKey, m.summary.get(taskKey).replace(old, required(b, "prl")));
        } else if ("2".equals(type) || type == null) {
            m.summary.put(taskKey, b.has("content") && !b.get("content").isJsonNull() ? b.get("content").getAsString() : "");
        } else {
            throw new ApiError(400, "未知的修改类型 " + type);
        }
    }

    private static String required(JsonObject b, String k) throws ApiError {
        String v = str(b, k);
        if (v == null || v.isEmpty()) {
            throw new ApiError(400, "missing " + k);
        }
        return v;
    }

    private static String str(JsonObject o, String k) {
        return DocRoutes.str(o, k);
    }

    private static void touch(Store st, Meeting m) {
        DocRoutes.Doc d = DocRoutes.docs(st).get(m.fid);
        if (d != null) {
            d.modifyTime = Math.max(System.currentTimeMillis(), d.modifyTime + 1);
        }
    }

    // ---- the meeting's progress: offline transcription and the summary ----

    /** Moves a meeting on by one poll: imported audio is transcribed, a started summary is made. */
    static void advance(StubServer s, Meeting m) {
        Store st = s.store();
        if (m.status == 0 && m.transType == 1) {
            Store.StoredObject audio = st.object(FileRoutes.privateKey(m.objectId));
            if (audio == null) {
                return;
            }
            Audio a = Audio.of(audio.bytes, m.objectId);
            m.fileSize = audio.bytes.length;
            m.audioDuration = a.durationMs;
            if (a.durationMs <= 0) {
                m.status = -1;
                m.transFailReason = "无法识别的音频文件";
                return;
            }
            long left = totalWriteTime(st, m.uid) - usedWriteTime(st, m.uid);
            if (left < a.durationMs) {
                m.status = 1;
                m.transFailReason = "转写时长不足";
                return;
            }
            DocRoutes.Doc d = DocRoutes.docs(st).get(m.fid);
            useWriteTime(s, m.uid, d == null ? m.fileName : d.name, a.durationMs, "audioTrans");
            m.segments.clear();
            m.segments.addAll(a.segments());
            startGeneration(m);
            return;
        }
        if (m.status == 2) {
            if (!m.generationStarted) {
                m.generationStarted = true;
                return;
            }
            generate(m);
        }
    }

    private static void startGeneration(Meeting m) {
        m.status = 2;
        m.generationStarted = false;
        for (String k : TASK_KEYS) {
            m.taskStatus.put(k, 0);
        }
    }

    /** The summary parts, each made from the transcript's own sentences. */
    private static void generate(Meeting m) {
        List<String> sentences = new ArrayList<>();
        Map<String, Integer> words = new LinkedHashMap<>();
        Map<String, String> firstWords = new LinkedHashMap<>();
        for (JsonObject seg : m.segments) {
            String text = str(seg, "ws") == null ? "" : str(seg, "ws").trim();
            if (text.isEmpty()) {
                continue;
            }
            for (String sentence : text.split("(?<=[。！？!?；;])")) {
                if (!sentence.trim().isEmpty()) {
                    sentences.add(sentence.trim());
                }
            }
            String speaker = str(seg, "prl") == null ? "发言人" : str(seg, "prl");
            words.merge(speaker, text.length(), Integer::sum);
            firstWords.putIfAbsent(speaker, text);
        }
        if (sentences.isEmpty()) {
            m.status = -2;
            for (String k : TASK_KEYS) {
                m.taskStatus.put(k, -2);
            }
            return;
        }
        for (String k : TASK_KEYS) {
            if (m.taskStatus.getOrDefault(k, 0) != 0 && m.summary.containsKey(k)) {
                continue;
            }
            String content;
            switch (k) {
                case "textSummaryInfo": {
                    StringBuilder b = new StringBuilder();
                    for (String sentence : sentences) {
                        if (b.length() + sentence.length() > 160) {
                            break;
                        }
                        b.append(sentence);
                    }
                    content = (b.length() == 0 ? sentences.get(0) : b.toString())
                            + "\n本次会议共" + words.size() + "位发言人，时长" + clock(m.audioDuration) + "。";
                    break;
                }
                case "speakerSummaryInfo": {
                    StringBuilder b = new StringBuilder();
                    for (Map.Entry<String, Integer> e : words.entrySet()) {
                        String first = firstWords.get(e.getKey());
                        b.append(b.length() > 0 ? "\n" : "").append(e.getKey()).append("（").append(e.getValue())
                                .append("字）：").append(first.length() > 60 ? first.substring(0, 60) + "…" : first);
                    }
                    content = b.toString();
                    break;
                }
                case "meetingAgentInfo": {
                    StringBuilder b = new StringBuilder();
                    for (String sentence : sentences) {
                        if (sentence.matches(".*(需要|要求|负责|完成|跟进|安排|下周|明天|之前|务必|请).*")) {
                            b.append(b.length() > 0 ? "\n" : "").append("· ").append(sentence);
                        }
                    }
                    content = b.length() == 0 ? "未提及待办事项" : b.toString();
                    break;
                }
                default: {
                    StringBuilder b = new StringBuilder();
                    long chapter = 5 * 60_000L;
                    long next = -1;
                    for (JsonObject seg : m.segments) {
                        long pg = seg.get("pg").getAsLong();
                        String text = str(seg, "ws") == null ? "" : str(seg, "ws").trim();
                        if (text.isEmpty() || pg < next) {
                            continue;
                        }
                        next = (pg / chapter + 1) * chapter;
                        b.append(b.length() > 0 ? "\n" : "").append(clock(pg)).append(" ")
                                .append(text.length() > 40 ? text.substring(0, 40) + "…" : text);
                    }
                    content = b.toString();
                }
            }
            m.summary.put(k, content);
            m.taskStatus.put(k, 1);
        }
        m.status = 3;
    }

    static String transcriptText(Meeting m) {
        StringBuilder b = new StringBuilder();
        for (JsonObject seg : m.segments) {
            String t = str(seg, "ws");
            if (t != null) {
                b.append(t).append('\n');
            }
        }
        return b.toString();
    }

    private static String clock(long ms) {
        long sec = ms / 1000;
        return sec >= 3600 ? String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)
                : String.format("%02d:%02d", sec / 60, sec % 60);
    }

    /**
     * What the stand-in hears in an audio file: its length (from a WAV header, an MP3 frame's bit
     * rate, or 128 kbit/s) and the loudness of each ten-second stretch.
     */
    static final class Audio {
        long durationMs;
        final List<Integer> loudness = new ArrayList<>();

        static Audio of(byte[] bytes, String name) {
            Audio a = new Audio();
            int dataStart = 0;
            long byteRate = 16_000;
            boolean pcm = false;
            if (bytes.length > 44 && new String(bytes, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    && new String(bytes, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) {
                byteRate = le32(bytes, 28);
                dataStart = 44;
                pcm = le16(bytes, 34) == 16;
            } else {
                int bitrate = mp3Bitrate(bytes);
                byteRate = (bitrate > 0 ? bitrate : 128) * 1000L / 8;
            }
            if (byteRate <= 0 || bytes.length <= dataStart) {
                return a;
            }
            long dataLen = bytes.length - dataStart;
            a.durationMs = dataLen * 1000 / byteRate;
            long chunk = byteRate * 10;
            for (long off = dataStart; off < bytes.length; off += chunk) {
                int end = (int) Math.min(bytes.length, off + chunk);
                long sum = 0;
                int n = 0;
                if (pcm) {
                    for (int i = (int) off; i + 1 < end; i += 2) {
                        int v = (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
                        sum += (long) v * v;
                        n++;
                    }
                    double rms = n == 0 ? 0 : Math.sqrt((double) sum / n);
                    a.loudness.add((int) Math.min(100, rms * 100 / 32768 * 4));
                } else {
                    // Compressed audio: the spread of the byte values stands for loudness.
                    for (int i = (int) off; i < end; i++) {
                        int v = (bytes[i] & 0xff) - 128;
                        sum += (long) v * v;
                        n++;
                    }
                    double rms = n == 0 ? 0 : Math.sqrt((double) sum / n);
                    a.loudness.add((int) Math.min(100, rms * 100 / 128));
                }
            }
            return a;
        }

        /** One segment per ten seconds; a loud stretch and a quiet one are told apart as two speakers. */
        List<JsonObject> segments() {
            List<JsonObject> out = new ArrayList<>();
            for (int i = 0; i < loudness.size(); i++) {
                long pg = i * 10_000L;
                long pd = Math.min(durationMs, pg + 10_000L);
                int level = loudness.get(i);
                JsonObject seg = new JsonObject();
                seg.addProperty("id", "seg" + (i + 1));
                seg.addProperty("pg", pg);
                seg.addProperty("pd", pd);
                seg.addProperty("prl", level >= 50 ? "发言人1" : "发言人2");
                seg.addProperty("ws", "第" + (i + 1) + "段录音，" + clock(pg) + "至" + clock(pd)
                        + "，音量" + level + "%" + (level < 5 ? "，几乎无声。" : "。"));
                seg.addProperty("sessionId", "offline");
                seg.addProperty("complete", true);
                seg.addProperty("ant", "");
                out.add(seg);
            }
            return out;
        }

        private static long le32(byte[] b, int i) {
            return (b[i] & 0xffL) | (b[i + 1] & 0xffL) << 8 | (b[i + 2] & 0xffL) << 16 | (b[i + 3] & 0xffL) << 24;
        }

        private static int le16(byte[] b, int i) {
            return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
        }

        /** The bit rate (kbit/s) of the first MPEG-1 Layer III frame, or 0. */
        private static int mp3Bitrate(byte[] b) {
            int[] rates = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0};
            int i = 0;
            if (b.length > 10 && b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
                i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
            }
            for (; i + 3 < b.length && i < 64 * 1024; i++) {
                if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xfe) == 0xfa) {
                    return rates[(b[i + 2] & 0xf0) >> 4];
                }
            }
            return 0;
        }
    }

    // ---- write time ----

    static long totalWriteTime(Store st, long uid) {
        Long granted = st.<Long>table("writeTimeGranted").get(String.valueOf(uid));
        return FREE_WRITE_TIME + (granted == null ? 0 : granted);
    }

    static long usedWriteTime(Store st, long uid) {
        long used = 0;
        for (Usage x : st.<Usage>table("writeTimeUsage").values()) {
            if (x.uid == uid) {
                used += x.duration;
            }
        }
        return used;
    }

    // ---- for the realtime socket module and tests ----

    /** The meeting of an imported audio object, made on the first part's upload. */
    static String importedMeeting(StubServer s, AccountRoutes.User u, String objectId, String fileName) throws ApiError {
        for (Meeting m : meetings(s.store()).values()) {
            if (m.uid == u.uid && objectId.equals(m.objectId) && m.transType == 1) {
                return m.fid;
            }
        }
        String name = fileName == null ? objectId : fileName;
        int dot = name.lastIndexOf('.');
        Meeting m = create(s, u.uid, dot > 0 ? name.substring(0, dot) : name, 1);
        m.objectId = objectId;
        m.fileName = fileName;
        return m.fid;
    }

    private static Meeting create(StubServer s, long uid, String name, int transType) throws ApiError {
        DocRoutes.Doc d = DocRoutes.createNote(s, uid, null, name, null);
        d.docType = "meeting";
        Meeting m = new Meeting();
        m.fid = d.fid;
        m.uid = uid;
        m.transType = transType;
        m.createTime = System.currentTimeMillis();
        m.contextId = "ctx" + s.store().nextId();
        meetings(s.store()).put(m.fid, m);
        return m;
    }

    /** Starts a realtime recording for an account on a device; returns the new meeting's fid. */
    public static String startRealtime(StubServer s, long uid, String eid, String name) throws ApiError {
        synchronized (s.store()) {
            String title = name != null ? name
                    : "会议记录 " + new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
            Meeting m = create(s, uid, title, 0);
            m.eid = eid;
            m.startTime = System.currentTimeMillis();
            return m.fid;
        }
    }

    /** The meeting of that fid, or null. */
    public static Meeting meeting(StubServer s, String fid) {
        synchronized (s.store()) {
            return meetings(s.store()).get(fid);
        }
    }

    /**
     * Adds a transcript segment {id, pg, pd, prl, ws, sessionId, complete} to a meeting, or replaces
     * the one with the same id (a partial result growing into a complete one).
     */
    public static void putSegment(StubServer s, String fid, JsonObject segment) {
        synchronized (s.store()) {
            Meeting m = meetings(s.store()).get(fid);
            if (m == null) {
                return;
            }
            String id = str(segment, "id");
            for (int i = 0; i < m.segments.size(); i++) {
                if (id != null && id.equals(str(m.segments.get(i), "id"))) {
                    m.segments.set(i, segment.deepCopy());
                    return;
                }
            }
            m.segments.add(segment.deepCopy());
        }
    }

    /** Marks a pause of the recording (the socket's {"pause":true}). */
    public static void paused(StubServer s, String fid) {
        synchronized (s.store()) {
            Meeting m = meetings(s.store()).get(fid);
            if (m != null) {
                m.lastPauseTime = System.currentTimeMillis();
            }
        }
    }

    /** Records the recording's audio objects (keys under the private object store) and length. */
    public static void setAudio(StubServer s, String fid, String mp3ObjectId, String pcmObjectId, long durationMs) {
        synchronized (s.store()) {
            Meeting m = meetings(s.store()).get(fid);
            if (m != null) {
                m.mp3ObjectId = mp3ObjectId;
                m.pcmObjectId = pcmObjectId;
                m.audioDuration = durationMs;
            }
        }
    }

    /** Write time left for an account (milliseconds). */
    public static long writeTimeLeft(StubServer s, long uid) {
        synchronized (s.store()) {
            return Math.max(0, totalWriteTime(s.store(), uid) - usedWriteTime(s.store(), uid));
        }
    }

    /** Uses write time (realtime transcription, imported audio); returns what is left. */
    public static long useWriteTime(StubServer s, long uid, String name, long ms, String type) {
        synchronized (s.store()) {
            Usage x = new Usage();
            x.id = (int) s.store().nextId();
            x.uid = uid;
            x.name = name;
            x.duration = ms;
            x.time = System.currentTimeMillis();
            x.type = type;
            s.store().<Usage>table("writeTimeUsage").put(String.valueOf(x.id), x);
            return Math.max(0, totalWriteTime(s.store(), uid) - usedWriteTime(s.store(), uid));
        }
    }

    /** Adds write time to an account (as a purchase would). */
    public static void grantWriteTime(StubServer s, long uid, long ms) {
        synchronized (s.store()) {
            s.store().<Long>table("writeTimeGranted").merge(String.valueOf(uid), ms, Long::sum);
        }
    }
}
