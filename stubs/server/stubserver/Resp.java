package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the backend stand-in (see StubServer): a raw answer (bytes, a status, headers) for
 * routes that answer outside the JSON envelope, such as object downloads.
 */
public final class Resp {

    final int status;
    final String contentType;
    final byte[] body;
    final Map<String, String> headers = new LinkedHashMap<>();

    public Resp(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body == null ? new byte[0] : body;
    }

    public static Resp bytes(String contentType, byte[] body) {
        return new Resp(200, contentType, body);
    }

    public static Resp text(int status, String contentType, String body) {
        return new Resp(status, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Raw JSON, for callers that read a body other than the envelope. */
    public static Resp json(Object body) {
        return text(200, "application/json;charset=UTF-8", StubServer.GSON.toJson(body));
    }

    public static Resp empty(int status) {
        return new Resp(status, null, new byte[0]);
    }

    public Resp header(String name, String value) {
        headers.put(name, value);
        return this;
    }
}
