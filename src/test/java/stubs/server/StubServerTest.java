package stubs.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stub server's auth rules and its WebSocket, reached at the code's host names over TLS. */
public class StubServerTest {
    private static final String API = "https://api.ridehub.example/taxi/api/v1/";
    private static StubServer server;
    private final OkHttpClient http = new OkHttpClient();

    @BeforeClass
    public static void start() throws Exception {
        server = StubServer.start();
    }

    private Response call(String path, String token, String json) throws Exception {
        Request.Builder b = new Request.Builder().url(API + path);
        if (token != null) b.header("Authorization", "Bearer " + token);
        if (json != null) b.post(RequestBody.create(json, MediaType.get("application/json")));
        return http.newCall(b.build()).execute();
    }

    private JsonObject body(Response r) throws Exception {
        return JsonParser.parseString(r.body().string()).getAsJsonObject();
    }

    @Test
    public void wrongPasswordIsRefusedAndAnExpiredTokenIsRefreshed() throws Exception {
        server.driver.addDriver("auth-test", "clave123", "Ana Test", new DriverApi.Vehicle(91, "AA000AA", "Ford", "Ka", "Rojo", "91", true));
        assertEquals(401, call("auth/driver/login", null, "{\"username\":\"auth-test\",\"password\":\"otra\"}").code());
        JsonObject login = body(call("auth/driver/login", null, "{\"username\":\"auth-test\",\"password\":\"clave123\"}"));
        assertEquals(91, login.get("vehicle_id").getAsInt());
        String access = login.get("access_token").getAsString(), refresh = login.get("refresh_token").getAsString();

        server.driver.expireTokens(false);
        assertEquals(401, call("driver/profile", access, null).code());
        String refreshBody = "{\"refresh_token\":\"" + refresh + "\"}";
        String renewed = body(call("auth/refresh", null, refreshBody)).get("access_token").getAsString();
        assertEquals("Ana Test", body(call("driver/profile", renewed, null)).get("full_name").getAsString());

        server.driver.expireTokens(true);
        assertEquals(401, call("auth/refresh", null, refreshBody).code());
    }

    @Test
    public void anOfferedTripReachesTheDriversWebSocketAndCanBeAccepted() throws Exception {
        DriverApi.Driver d = server.driver.addDriver("ws-test", "clave123", "Luis Test", new DriverApi.Vehicle(92, "AA001AA", "Ford", "Ka", "Azul", "92", true));
        String token = body(call("auth/driver/login", null, "{\"username\":\"ws-test\",\"password\":\"clave123\"}"))
                .get("access_token").getAsString();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocket ws = http.newWebSocket(new Request.Builder().url("wss://api.example/taxi/api/v1/ws/driver?token=" + token).build(),
                new WebSocketListener() {
                    @Override public void onOpen(WebSocket s, Response r) { received.add("open"); }
                    @Override public void onMessage(WebSocket s, String text) { received.add(text); }
                });
        assertEquals("open", received.poll(10, TimeUnit.SECONDS));

        DriverApi.Trip trip = server.driver.requestTrip(-40.8119, -62.9962, "Mitre 100", -40.8200, -62.9800, "Colón 500", "Eva", "2920111111");
        server.driver.offerTrip(trip.id, d.id);
        JsonObject offer = JsonParser.parseString(received.poll(10, TimeUnit.SECONDS)).getAsJsonObject();
        assertEquals("trip_request", offer.get("type").getAsString());
        assertEquals(trip.id, offer.get("trip_id").getAsInt());

        assertEquals("ACEPTADO", body(call("trips/" + trip.id + "/accept", token, "")).get("status").getAsString());
        assertEquals(409, call("trips/" + trip.id + "/accept", token, "").code());
        ws.close(1000, null);
    }
}
