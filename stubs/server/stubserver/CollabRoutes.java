package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): the collaboration socket the note editor page
 * opens on URL_WSS ({@code /api/collab?fid=&token=}). One JSON message a frame:
 * <ul>
 * <li>on open the server sends {@code {type:"init", v, ops, permission:{role, edit}}}, or
 * {@code {type:"error", code}} (40102 bad token, 404 no such document, 403 not allowed) and
 * closes;</li>
 * <li>the page sends {@code {type:"op", v, ops}}, a change made on version v; it is applied when v
 * is the document's version ({@code {type:"ack", v}} to the sender, {@code {type:"op", v, ops,
 * uid}} to the other editors), else the sender gets {@code {type:"stale", v, ops}} with the
 * current document and sends its change again on that;</li>
 * <li>{@code {type:"revert", v}} puts back the content of history version v and sends every
 * editor {@code {type:"snapshot", v, ops}};</li>
 * <li>{@code {type:"users", activeConnections:[{uid, name, avatar}]}} goes to every editor of the
 * document when one joins or leaves;</li>
 * <li>{@code {type:"annotation", id, fid, annotationGid, operateType:"create"|"delete", detail}}
 * goes to every editor of the document when a comment on it is made or deleted (DocRoutes).</li>
 * </ul>
 * Each applied change is kept as a version for the history list (/api/quill/his/list).
 */
public final class CollabRoutes {

    /** What a connection is editing, and for whom. */
    static final class Editor {
        String fid;
        long uid;
    }

    private CollabRoutes() {
    }

    /** fid -> the connections editing it now. */
    private static Map<String, List<WebSocket>> editors(Store st) {
        return st.table("collabEditors");
    }

    static void register(StubServer s) {
        s.ws("/api/collab", new StubServer.WsHandler() {
            @Override
            public void onOpen(WebSocket conn, Map<String, String> query) {
                open(s, conn, query);
            }

            @Override
            public void onText(WebSocket conn, String text) {
                Editor e = StubServer.state(conn);
                if (e != null) {
                    message(s, conn, e, text);
                }
            }

            @Override
            public void onClose(WebSocket conn) {
                Editor e = StubServer.state(conn);
                if (e != null) {
                    synchronized (s.store()) {
                        List<WebSocket> list = editors(s.store()).get(e.fid);
                        if (list != null) {
                            list.remove(conn);
                        }
                        sendUsers(s.store(), e.fid);
                    }
                }
            }
        });
    }

    private static void open(StubServer s, WebSocket conn, Map<String, String> query) {
        Editor e = new Editor();
        e.fid = query.get("fid");
        synchronized (s.store()) {
            DocRoutes.Doc d;
            try {
                e.uid = AccountRoutes.uidForToken(s, query.get("token"));
                d = DocRoutes.readable(s.store(), AccountRoutes.user(s.store(), e.uid), e.fid);
            } catch (ApiError err) {
                JsonObject o = new JsonObject();
                o.addProperty("type", "error");
                o.addProperty("code", err.code);
                o.addProperty("message", err.getMessage());
                conn.send(o.toString());
                conn.close(1000, "refused");
                return;
            }
            StubServer.setState(conn, e);
            editors(s.store()).computeIfAbsent(e.fid, k -> new ArrayList<>()).add(conn);
            JsonObject init = document("init", d);
            JsonObject permission = new JsonObject();
            permission.addProperty("role", "owner");
            permission.addProperty("edit", true);
            init.add("permission", permission);
            conn.send(init.toString());
            sendUsers(s.store(), e.fid);
        }
    }

    private static void message(StubServer s, WebSocket conn, Editor e, String text) {
        JsonObject m;
        try {
            m = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException bad) {
            return;
        }
        String type = m.has("type") ? m.get("type").getAsString() : "";
        synchronized (s.store()) {
            DocRoutes.Doc d = DocRoutes.docs(s.store()).get(e.fid);
            if (d == null || d.status != DocRoutes.STATUS_NORMAL) {
                JsonObject o = new JsonObject();
                o.addProperty("type", "error");
                o.addProperty("code", 404);
                conn.send(o.toString());
                return;
            }
            if ("op".equals(type)) {
                int base = m.has("v") ? m.get("v").getAsInt() : -1;
                JsonArray change = Ops.opsOf(m.get("ops"));
                if (change == null) {
                    return;
                }
                if (base != d.v) {
                    conn.send(document("stale", d).toString());
                    return;
                }
                d.ops = Ops.compose(d.ops, change);
                d.v++;
                DocRoutes.record(d, e.uid);
                JsonObject ack = new JsonObject();
                ack.addProperty("type", "ack");
                ack.addProperty("v", d.v);
                conn.send(ack.toString());
                JsonObject op = new JsonObject();
                op.addProperty("type", "op");
                op.addProperty("v", d.v);
                op.add("ops", change);
                op.addProperty("uid", e.uid);
                for (WebSocket other : editors(s.store()).getOrDefault(e.fid, new ArrayList<>())) {
                    if (other != conn && other.isOpen()) {
                        other.send(op.toString());
                    }
                }
            } else if ("revert".equals(type)) {
                int v = m.has("v") ? m.get("v").getAsInt() : -1;
                DocRoutes.Version target = null;
                for (DocRoutes.Version h : d.history) {
                    if (h.v == v) {
                        target = h;
                    }
                }
                if (target == null) {
                    JsonObject o = new JsonObject();
                    o.addProperty("type", "revertError");
                    o.addProperty("msg", "版本不存在");
                    conn.send(o.toString());
                    return;
                }
                d.ops = target.ops.deepCopy();
                d.v++;
                DocRoutes.record(d, e.uid);
                String snapshot = document("snapshot", d).toString();
                sendAll(s.store(), e.fid, snapshot);
            }
        }
    }

    private static JsonObject document(String type, DocRoutes.Doc d) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("fid", d.fid);
        o.addProperty("v", d.v);
        o.add("ops", d.ops.deepCopy());
        return o;
    }

    /** Tells every editor of the comment's document that it was made or deleted. */
    static void sendAnnotation(Store st, String operateType, JsonObject detail) {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "annotation");
        msg.add("id", detail.get("id"));
        msg.add("fid", detail.get("fid"));
        msg.add("annotationGid", detail.get("annotationGid"));
        msg.addProperty("operateType", operateType);
        msg.add("detail", detail);
        sendAll(st, detail.get("fid").getAsString(), msg.toString());
    }

    private static void sendUsers(Store st, String fid) {
        List<WebSocket> list = editors(st).get(fid);
        if (list == null) {
            return;
        }
        JsonArray users = new JsonArray();
        for (WebSocket c : list) {
            Editor e = StubServer.state(c);
            AccountRoutes.User u = e == null ? null : AccountRoutes.user(st, e.uid);
            if (u == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("uid", u.uid);
            o.addProperty("name", u.nickname);
            o.addProperty("avatar", u.headPhotoUrl);
            users.add(o);
        }
        JsonObject msg = new JsonObject();
        msg.addProperty("type", "users");
        msg.add("activeConnections", users);
        sendAll(st, fid, msg.toString());
    }

    /** Sends the message to every editor of the document whose socket is open. */
    private static void sendAll(Store st, String fid, String msg) {
        for (WebSocket c : editors(st).getOrDefault(fid, new ArrayList<>())) {
            if (c.isOpen()) {
                c.send(msg);
            }
        }
    }
}
