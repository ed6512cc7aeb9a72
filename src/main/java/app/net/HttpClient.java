package app.net;

import app.net.token.AuthHeaderInterceptor;
import app.net.token.TokenRefreshInterceptor;

import com.iflytek.sparkdoc.core.constants.UrlBSHost;
import com.iflytek.sparkdoc.core.constants.dto.req.TraditionUrlRequestDto;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The app's HTTP client: one OkHttp client that sends the sign-in headers
 * ({@link AuthHeaderInterceptor}) and renews an expired token ({@link TokenRefreshInterceptor}),
 * and the Retrofit services on the server host, {@link UrlBSHost#URL_HOST}, read when the services
 * are built (and again whenever the host has changed since).
 */
public final class HttpClient {

    /**
     * Created eagerly, so getInstance needs no lock; only the OkHttp client is built lazily.
     */
    private static final HttpClient instance = new HttpClient();
    /**
     * Volatile for the double-checked locking in getClient, so no thread sees a half-built client.
     */
    private static volatile OkHttpClient client;

    private Retrofit retrofit;
    private String retrofitHost;

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return instance;
    }

    /**
     * One client per process, built on first use, whose connection pool every caller and Retrofit
     * service shares.
     */
    public static OkHttpClient getClient() {
        OkHttpClient c = client;
        if (c == null) {
            synchronized (HttpClient.class) {
                c = client;
                if (c == null) {
                    // OkHttp runs interceptors in the order added, so TokenRefreshInterceptor sees
                    // the request after AuthHeaderInterceptor has changed it.
                    c = new OkHttpClient.Builder()
                            .addInterceptor(new AuthHeaderInterceptor())
                            .addInterceptor(new TokenRefreshInterceptor())
                            .build();
                    client = c;
                }
            }
        }
        return c;
    }

    /** No response cache is kept, so every request goes to the network either way. */
    public static OkHttpClient getClient(boolean noCache) {
        return getClient();
    }

    /**
     * Synchronized so retrofit and retrofitHost change together. A new URL_HOST rebuilds Retrofit
     * on the next call; services created earlier keep the old host.
     */
    public synchronized <T> T create(Class<T> service) {
        String host = UrlBSHost.URL_HOST;
        if (retrofit == null || !host.equals(retrofitHost)) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(host.endsWith("/") ? host : host + "/")
                    .client(getClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            retrofitHost = host;
        }
        return retrofit.create(service);
    }

    /**
     * A plain connection for streamed requests (SSE, uploads, downloads). The request's headers
     * "Connection-Timeout" and "Read-Timeout" (ms), "Do-Input" and "Do-Output" (true/false) and
     * "Content-Length" set up the connection; its other headers and its params are sent as request
     * headers. A body is sent at once (as JSON unless a Content-Type is given).
     */
    public static HttpURLConnection openConnection(TraditionUrlRequestDto request) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getMethod());
            connection.setUseCaches(false);
            // These five names only set up the connection and are never sent; an unparsable number
            // throws NumberFormatException unwrapped.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                String value = header.getValue();
                switch (header.getKey()) {
                    case "Connection-Timeout":
                        connection.setConnectTimeout(Integer.parseInt(value));
                        break;
                    case "Read-Timeout":
                        connection.setReadTimeout(Integer.parseInt(value));
                        break;
                    case "Do-Input":
                        connection.setDoInput(Boolean.parseBoolean(value));
                        break;
                    case "Do-Output":
                        connection.setDoOutput(Boolean.parseBoolean(value));
                        break;
                    case "Content-Length":
                        connection.setFixedLengthStreamingMode(Long.parseLong(value));
                        break;
                    default:
                        connection.setRequestProperty(header.getKey(), value);
                }
            }
            // Set after the headers, so a param with a header's name replaces its value.
            for (Map.Entry<String, String> param : request.getParams().entrySet()) {
                if (param.getValue() != null) {
                    connection.setRequestProperty(param.getKey(), param.getValue());
                }
            }
            String body = request.getBody();
            if (body != null) {
                // Checked after headers and params, so either may supply it.
                if (connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                }
                // getOutputStream needs doOutput, and writing connects, so all properties must be
                // set before here.
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            return connection;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
