/*
 * Stub of the driver app's WebSocket, wss://api.example/taxi/api/v1/ws/driver?token=<access token>: checks the
 * token (401 otherwise), answers {"type":"ping"} with {"type":"pong"}, keeps the last driver_live_state (and its
 * position) on the driver, and carries the dispatcher's pushes (DriverApi.offerTrip / cancelTrip) to the driver.
 */
package stubs.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;

public final class DriverSocket {
    private final DriverApi api;
    private final Map<Integer, WebSocket> open = new ConcurrentHashMap<>();

    DriverSocket(DriverApi api) { this.api = api; }

    MockResponse upgrade(StubServer.Req r) {
        DriverApi.Driver d = api.driverFor(r.query("token"));
        if (d == null) return StubServer.error(401, "Token inválido o expirado");
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket ws, okhttp3.Response response) {
                WebSocket old = open.put(d.id, ws);
                if (old != null) old.close(1000, "Nueva conexión");
            }

            @Override public void onMessage(WebSocket ws, String text) {
                JsonObject m = JsonParser.parseString(text).getAsJsonObject();
                String type = m.has("type") ? m.get("type").getAsString() : "";
                if (type.equals("ping")) ws.send("{\"type\":\"pong\"}");
                if (type.equals("driver_live_state")) {
                    synchronized (api) {
                        d.liveState = m;
                        d.lat = StubServer.num(m, "latitude");
                        d.lng = StubServer.num(m, "longitude");
                    }
                }
            }

            @Override public void onClosing(WebSocket ws, int code, String reason) {
                open.remove(d.id, ws);
                ws.close(1000, null);
            }

            @Override public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
                open.remove(d.id, ws);
            }
        });
    }

    public boolean connected(int driverId) { return open.containsKey(driverId); }

    boolean send(int driverId, JsonObject message) {
        WebSocket ws = open.get(driverId);
        return ws != null && ws.send(message.toString());
    }

    void close(int driverId) {
        WebSocket ws = open.remove(driverId);
        if (ws != null) ws.close(1000, "Sesión cerrada");
    }
}
