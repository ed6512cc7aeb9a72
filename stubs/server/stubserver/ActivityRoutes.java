package stubserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Part of the backend stand-in (see StubServer): the files that the site's campaign (activity)
 * pages let a user download. An activity's file lives in the object store under
 * "activity/{activityId}/{objectId}" with a display name; GET /api/oss/business/activity/download
 * answers its bytes with that name in Content-Disposition (URL-encoded, as the app decodes it).
 * No route publishes such files (the campaign back office is not part of the app): publishFile is
 * for tests.
 */
public final class ActivityRoutes {

    private ActivityRoutes() {
    }

    static void register(StubServer s) {
        s.get("/api/oss/business/activity/download", r -> {
            AccountRoutes.current(r);
            String key = key(r.required("activityId"), r.required("objectId"));
            Store.StoredObject o = r.store().object(key);
            if (o == null) {
                return Resp.empty(404);
            }
            String name = r.store().<String>table("activityFileNames").get(key);
            if (name == null) {
                name = key.substring(key.lastIndexOf('/') + 1);
            }
            return Resp.bytes(o.contentType, o.bytes)
                    .header("Content-Disposition", "attachment; filename=" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        });
    }

    private static String key(String activityId, String objectId) {
        return "activity/" + activityId + "/" + objectId;
    }

    /** Puts an activity's file (for tests: no HTTP route reaches this). */
    public static void publishFile(StubServer s, String activityId, String objectId, String name, byte[] bytes, String contentType) {
        synchronized (s.store()) {
            String key = key(activityId, objectId);
            s.store().putObject(key, bytes, contentType);
            s.store().<String>table("activityFileNames").put(key, name);
        }
    }
}
