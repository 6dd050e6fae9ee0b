/*
 * Stub server for both apps (test source; not part of the app): one HTTPS server on port 443 of the loopback
 * address that the hosts file gives the code's names (stubs/hosts: 127.0.0.1), that
 * stands in for the hosts the code calls, routed on the Host / :authority header:
 *   api.ridehub.example, api.example  /taxi/api/v1/...      the driver app's REST API   (DriverApi)
 *   api.example                       /taxi/api/v1/ws/driver the driver app's WebSocket  (DriverSocket)
 *   api.example                       /legacy/<name>         the older app's JSON API    (LegacyApi)
 *   OSRM, Valhalla and Nominatim hosts                       public routing stand-in     (Routing)
 * State lives in memory. The JVM reaches it with -Djdk.net.hosts.file=stubs/hosts and trusts its certificate
 * (made by keytool at build time, see pom.xml) with -Djavax.net.ssl.trustStore=<build dir>/stub/trust.p12
 * -Djavax.net.ssl.trustStorePassword=stubpass -Djavax.net.ssl.trustStoreType=PKCS12; the server's key store
 * is server.p12 beside the trust store.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** System property holding the running server's stopper, shared by every class loader (Robolectric sandboxes). */
    private static final String RUNNING = "stubs.server.running";
    private static final Logger WEB_LOG = Logger.getLogger(MockWebServer.class.getName());
    private static StubServer instance;

    public final DriverApi driver = new DriverApi();
    public final LegacyApi legacy = new LegacyApi();
    private final Routing routing = new Routing(driver);
    private final MockWebServer web = new MockWebServer();
    private final AutoCloseable stopper = this::stop;

    /** Starts the server once per JVM (a copy started by another class loader is stopped first) and returns it. */
    public static synchronized StubServer start() throws Exception {
        Object running = System.getProperties().get(RUNNING);
        if (instance != null && running == instance.stopper) return instance;
        if (running instanceof AutoCloseable) ((AutoCloseable) running).close();
        WEB_LOG.setLevel(Level.WARNING);  // no line per request
        StubServer s = new StubServer();
        s.web.useHttps(tls().getSocketFactory(), false);
        s.web.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) {
                return s.route(new Req(r));
            }
        });
        s.web.start(InetAddress.getByName("api.example"), 443);  // where the hosts file points the code's names
        System.getProperties().put(RUNNING, s.stopper);
        return instance = s;
    }

    public synchronized void stop() throws Exception {
        System.getProperties().remove(RUNNING, stopper);
        web.shutdown();
    }

    /** Runs the server alone until the process is killed; see README for the command line. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Stub server on https://" + InetAddress.getByName("api.example").getHostAddress() + ":443 (driver login: "
                + DriverApi.SEED_USER + " / " + DriverApi.SEED_PASSWORD + ")");
        Thread.currentThread().join();
    }

    /** The server's TLS context: key store beside the trust store; Conscrypt's provider when installed (Robolectric). */
    private static SSLContext tls() throws Exception {
        String trust = System.getProperty("javax.net.ssl.trustStore");
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "stubpass").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(new File(trust).getParentFile(), "server.p12"))) {
            store.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pass);
        Provider conscrypt = Security.getProvider("Conscrypt");
        SSLContext ctx = conscrypt != null ? SSLContext.getInstance("TLS", conscrypt) : SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private MockResponse route(Req r) {
        try {
            switch (r.host) {
                case "api.ridehub.example":
                case "api.example":
                    if (r.path.startsWith("taxi/api/v1/ws/driver")) return driver.socket.upgrade(r);
                    if (r.path.startsWith("taxi/api/v1/")) return driver.handle(r, r.path.substring(12));
                    if (r.host.equals("api.example") && r.path.startsWith("legacy/")) return legacy.handle(r, r.path.substring(7));
                    break;
                default:
                    MockResponse m = routing.handle(r);
                    if (m != null) return m;
            }
            return error(404, "No encontrado: " + r.method + " " + r.host + "/" + r.path);
        } catch (RuntimeException e) {
            return error(400, "Solicitud inválida: " + e);
        }
    }

    // ---- helpers shared by the APIs ----

    static MockResponse json(int code, Object body) {
        return new MockResponse().setResponseCode(code)
                .setHeader("Content-Type", "application/json; charset=utf-8").setBody(GSON.toJson(body));
    }

    static MockResponse error(int code, String detail) {
        return json(code, map("detail", detail));
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String iso(long millis) {
        return Instant.ofEpochMilli(millis).truncatedTo(ChronoUnit.SECONDS).toString();
    }

    /** Great-circle distance in metres. */
    static double meters(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** One request: host without port, path without the leading slash or query, query, JSON body. */
    static final class Req {
        final String method, host, path, bearer;
        final HttpUrl url;
        final String text;
        final RecordedRequest raw;

        Req(RecordedRequest r) {
            raw = r;
            method = r.getMethod();
            String authority = r.getHeader(":authority") != null ? r.getHeader(":authority") : r.getHeader("Host");
            host = authority == null ? "" : authority.replaceFirst(":\\d+$", "").toLowerCase();
            url = HttpUrl.get("https://" + (host.isEmpty() ? "localhost" : host) + r.getPath());
            path = url.encodedPath().substring(1);
            String auth = r.getHeader("Authorization");
            bearer = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;
            String type = r.getHeader("Content-Type");
            text = r.getBody().readString(type != null && type.contains("charset=utf-8") || !path.startsWith("legacy/")
                    ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
        }

        String query(String name) {
            return url.queryParameter(name);
        }

        JsonObject body() {
            JsonElement e = text.isEmpty() ? null : JsonParser.parseString(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }
    }

    /** First of the names present with a non-null value in o, as a string (null when none). */
    static String str(JsonObject o, String... names) {
        for (String n : names) if (o.has(n) && !o.get(n).isJsonNull()) return o.get(n).getAsString();
        return null;
    }

    static Double num(JsonObject o, String... names) {
        String s = str(o, names);
        return s == null || s.isEmpty() ? null : Double.valueOf(s);
    }
}
