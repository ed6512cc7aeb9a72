package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Part of the backend stand-in (see StubServer): who works on a document, for the app's
 * collaborator screen. This stand-in keeps one owner per document and no sharing, so
 * <ul>
 * <li>{@code GET /api/fs/fs/collaborators/get?fid=&uid=} lists the document's owner (role owner),
 * marked isMine when that is the caller;</li>
 * <li>{@code GET /api/fs/fs/collaborators/getUpper?fid=&uid=} lists the owners of the folders the
 * document sits in below the owner's root, the collaborators it inherits (role admin there).</li>
 * </ul>
 * The caller must be able to read the document.
 */
public final class CollaboratorRoutes {

    private CollaboratorRoutes() {
    }

    static void register(StubServer s) {
        s.get("/api/fs/fs/collaborators/get", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            JsonArray list = new JsonArray();
            list.add(row(r.store(), d, d.owner, "owner", "所有者", u.uid));
            return list;
        });
        s.get("/api/fs/fs/collaborators/getUpper", r -> {
            AccountRoutes.User u = AccountRoutes.current(r);
            DocRoutes.Doc d = DocRoutes.readable(r.store(), u, r.required("fid"));
            AccountRoutes.User owner = AccountRoutes.user(r.store(), d.owner);
            String root = owner == null ? null : DocRoutes.rootOf(r.store(), owner);
            JsonArray list = new JsonArray();
            String parent = d.parentFid;
            while (parent != null && !parent.equals(root)) {
                DocRoutes.Doc folder = DocRoutes.docs(r.store()).get(parent);
                if (folder == null) {
                    break;
                }
                list.add(row(r.store(), folder, folder.owner, "admin", "管理员", u.uid));
                parent = folder.parentFid;
            }
            return list;
        });
    }

    private static JsonObject row(Store st, DocRoutes.Doc d, long uid, String role, String describe, long caller) {
        AccountRoutes.User user = AccountRoutes.user(st, uid);
        JsonObject o = new JsonObject();
        o.addProperty("uid", uid);
        o.addProperty("fid", d.fid);
        o.addProperty("nickName", user == null ? "" : user.nickname);
        o.addProperty("mobile", user == null ? "" : user.mobile);
        o.addProperty("headPhotoUrl", user == null ? "" : user.headPhotoUrl);
        o.addProperty("role", role);
        o.addProperty("describe", describe);
        o.addProperty("modifyTime", String.valueOf(d.modifyTime));
        o.addProperty("isMine", uid == caller);
        o.add("control", new JsonArray());
        return o;
    }
}
