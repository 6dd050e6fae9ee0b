/*
 * Stub of the driver app's REST API, https://api.ridehub.example/taxi/api/v1/... (also served on api.example, where
 * the app's token refresh lands after a WebSocket 401), on in-memory state: drivers with passwords and vehicles,
 * sessions with access tokens that expire and refresh tokens, trips and their states, manual trips, shifts and
 * settlements, earnings summed from completed trips, stands, service options, issue reports. JSON names follow
 * the app's models (com.dralelia.models, com.dralelia.api). Errors answer {"detail": "..."}.
 * Java API for tests and the dispatcher: addDriver, driver, trip, requestTrip, offerTrip, cancelTrip, expireTokens.
 */
package stubs.server;

import static stubs.server.StubServer.error;
import static stubs.server.StubServer.iso;
import static stubs.server.StubServer.json;
import static stubs.server.StubServer.map;
import static stubs.server.StubServer.meters;
import static stubs.server.StubServer.num;
import static stubs.server.StubServer.str;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import okhttp3.mockwebserver.MockResponse;

public final class DriverApi {
    public static final String SEED_USER = "conductor1", SEED_PASSWORD = "taxi1234";
    public static final long ACCESS_TTL_MS = 15 * 60_000L;
    public static final int NO_SHOW_WAIT_SECONDS = 300;
    static final double DEFAULT_COMMISSION = 30.0;
    static final String SUPERSEDED = "Sesión cerrada: se inició sesión en otro dispositivo";
    static final Set<String> PICKUP = Set.of("ASIGNADO", "ACEPTADO", "EN_CAMINO_PASAJERO");
    static final Set<String> ACTIVE = Set.of("ASIGNADO", "ACEPTADO", "EN_CAMINO_PASAJERO", "EN_CURSO", "EN_VIAJE");
    static final String[][] OPTIONS = {  // code, label, applies_to, requires_validation
        {"trunk", "Vehículo con baúl", "vehicle", "false"}, {"pet_friendly", "Transporte mascotas", "vehicle", "false"},
        {"disability_transport", "Transporte personas con discapacidad", "both", "true"},
        {"quiet_driver", "Conductor callado", "driver", "false"}, {"female_driver", "Conductora femenina", "driver", "true"}};

    public final DriverSocket socket = new DriverSocket(this);
    /** The wait for the passenger at the pickup before a no-show cancel is allowed. */
    public int noShowWaitSeconds = NO_SHOW_WAIT_SECONDS;
    public final Map<String, Object> fare = map("flag_drop", 300.0, "fare_per_unit", 25.0, "meters_per_unit", 100,
            "seconds_per_unit_idle", 30, "meter_distance_factor", 1.05, "disability_discount_percent", 20.0,
            "available_discounts", List.of(
                    map("code", "jubilado", "label", "Jubilado", "percent", 10.0, "driver_selectable", true),
                    map("code", "discapacidad", "label", "Discapacidad", "percent", 20.0,
                            "service_option_code", "disability_transport", "driver_selectable", true)));
    private final List<Driver> drivers = new ArrayList<>();
    private final Map<Integer, Trip> trips = new LinkedHashMap<>();
    private final Map<String, Session> refreshTokens = new HashMap<>();
    private final Map<String, Token> accessTokens = new HashMap<>();
    private final List<Map<String, Object>> stands = List.of(
            map("stand_id", 1, "name", "Plaza San Martín", "buffer_meters", 150, "center_latitude", -40.8135, "center_longitude", -62.9967),
            map("stand_id", 2, "name", "Terminal de Ómnibus", "buffer_meters", 150, "center_latitude", -40.8213, "center_longitude", -63.0038),
            map("stand_id", 3, "name", "Hospital Zatti", "buffer_meters", 120, "center_latitude", -40.8075, "center_longitude", -62.9905));
    private int nextId = 100;

    public static final class Vehicle {
        public final int id;
        public final String license_plate, brand, model, color, mobile_number;
        public final boolean is_primary;

        public Vehicle(int id, String plate, String brand, String model, String color, String mobile, boolean primary) {
            this.id = id; license_plate = plate; this.brand = brand; this.model = model; this.color = color;
            mobile_number = mobile; is_primary = primary;
        }
    }

    public static final class Driver {
        public final int id;
        public final String username, fullName;
        public String password, status = "OFFLINE", fcmToken;
        public Integer vehicleId;
        public Double lat, lng;
        public double rating = 4.8, carryover;
        public final List<Vehicle> vehicles = new ArrayList<>();
        public final Map<String, String> options = new HashMap<>();
        public final List<Map<String, Object>> reports = new ArrayList<>(), emergencies = new ArrayList<>(),
                settlements = new ArrayList<>();
        public JsonObject liveState;
        Map<String, Object> shift;
        int carryTrips;
        Trip manual;
        final Map<String, Long> statusMillis = new HashMap<>();
        long statusSince = System.currentTimeMillis();
        final Set<String> sequences = new HashSet<>();

        Driver(int id, String username, String password, String fullName) {
            this.id = id; this.username = username; this.password = password; this.fullName = fullName;
        }
    }

    /** A trip as the app's Trip model reads it; the transient fields are the server's own. */
    public static final class Trip {
        public int id;
        public Integer passenger_id, driver_id, vehicle_id, no_show_wait_seconds;
        public String status = "SOLICITADO", passenger_name, passenger_phone, origin_address, destination_address,
                requested_at, created_at, accepted_at, started_at, completed_at, driver_arrived_at, disability_notes;
        public Double origin_latitude, origin_longitude, destination_latitude, destination_longitude, distance_km,
                estimated_fare, final_fare;
        public Boolean no_show_cancel_eligible;
        public List<Map<String, Object>> service_option_labels;
        public transient Integer offeredTo, shiftId;
        public transient String cancelReason, rejectReason;
        public transient final Set<Integer> rejectedBy = new HashSet<>();
        transient Map<String, Object> completion;
        transient List<String> discountCodes = new ArrayList<>();
    }

    private static final class Session {
        final Driver driver;
        final String refresh = "rt-" + UUID.randomUUID();
        long refreshExpiry;
        String closed;

        Session(Driver d, long ttl) { driver = d; refreshExpiry = now() + ttl; }
    }

    private static final class Token {
        final Session session;
        long expiry = now() + ACCESS_TTL_MS;

        Token(Session s) { session = s; }
    }

    /** Thrown by the handlers to answer with an error. */
    private static final class Fail extends RuntimeException {
        final MockResponse response;

        Fail(int code, String detail) { super(detail, null, false, false); response = error(code, detail); }
    }

    DriverApi() {
        addDriver(SEED_USER, SEED_PASSWORD, "Juan Pérez",
                new Vehicle(11, "AB123CD", "Toyota", "Corolla", "Blanco", "428", true));
        addDriver("conductor2", SEED_PASSWORD, "María Gómez",
                new Vehicle(21, "AC456EF", "Chevrolet", "Prisma", "Gris", "512", true),
                new Vehicle(22, "AD789GH", "Fiat", "Cronos", "Negro", "513", false));
    }

    static long now() { return System.currentTimeMillis(); }

    // ---- Java API ----

    public synchronized Driver addDriver(String username, String password, String fullName, Vehicle... vehicles) {
        Driver d = new Driver(drivers.size() + 1, username, password, fullName);
        d.vehicles.addAll(Arrays.asList(vehicles));
        drivers.add(d);
        return d;
    }

    public synchronized Driver driver(String username) {
        return drivers.stream().filter(d -> d.username.equals(username)).findFirst().orElse(null);
    }

    public synchronized Driver driver(int id) {
        return id >= 1 && id <= drivers.size() ? drivers.get(id - 1) : null;
    }

    public synchronized Trip trip(int id) { return trips.get(id); }

    /** Makes every access token (and, with alsoRefresh, every refresh token) expired, as time passing would. */
    public synchronized void expireTokens(boolean alsoRefresh) {
        accessTokens.values().forEach(t -> t.expiry = 0);
        if (alsoRefresh) refreshTokens.values().forEach(s -> s.refreshExpiry = 0);
    }

    /** A passenger's request: a new SOLICITADO trip with the estimates of its straight route. */
    public synchronized Trip requestTrip(double oLat, double oLng, String oAddress, double dLat, double dLng,
                                         String dAddress, String passengerName, String passengerPhone) {
        Trip t = newTrip(oLat, oLng, oAddress);
        t.passenger_id = 1000 + t.id;
        t.passenger_name = passengerName;
        t.passenger_phone = passengerPhone;
        t.destination_latitude = dLat;
        t.destination_longitude = dLng;
        t.destination_address = dAddress;
        t.distance_km = round(meters(oLat, oLng, dLat, dLng) / 1000);
        t.estimated_fare = fareFor(t.distance_km);
        return t;
    }

    /** The dispatcher offers a requested trip to one driver: trip_request on the driver's WebSocket. */
    public synchronized boolean offerTrip(int tripId, int driverId) {
        Trip t = trips.get(tripId);
        if (t == null || !"SOLICITADO".equals(t.status)) return false;
        t.offeredTo = driverId;
        JsonObject m = StubServer.GSON.toJsonTree(t).getAsJsonObject();
        m.addProperty("type", "trip_request");
        m.addProperty("trip_id", t.id);
        m.addProperty("estimated_distance_km", t.distance_km);
        m.addProperty("estimated_duration_minutes", minutesFor(t.distance_km));
        return socket.send(driverId, m);
    }

    /** The passenger or the dispatcher cancels: trip_cancelled to the driver it was offered or assigned to. */
    public synchronized boolean cancelTrip(int tripId, String message) {
        Trip t = trips.get(tripId);
        if (t == null || t.status.contains("CANCELADO") || "COMPLETADO".equals(t.status)) return false;
        Integer to = t.driver_id != null ? t.driver_id : t.offeredTo;
        t.status = "CANCELADO";
        t.cancelReason = "passenger_cancelled";
        if (t.driver_id != null) setStatus(driver(t.driver_id), "LIBRE");
        JsonObject m = new JsonObject();
        m.addProperty("type", "trip_cancelled");
        m.addProperty("trip_id", t.id);
        m.addProperty("status", t.status);
        m.addProperty("message", message);
        return to != null && socket.send(to, m);
    }

    /** {lat, lng} of a place the query names: a trip's address or a stand (the geocoder's gazetteer), or null. */
    synchronized double[] place(String query) {
        String q = query.toLowerCase();
        for (Trip t : trips.values()) {
            if (t.origin_address != null && q.contains(t.origin_address.toLowerCase()))
                return new double[] {t.origin_latitude, t.origin_longitude};
            if (t.destination_address != null && t.destination_latitude != null && q.contains(t.destination_address.toLowerCase()))
                return new double[] {t.destination_latitude, t.destination_longitude};
        }
        for (Map<String, Object> s : stands)
            if (q.contains(((String) s.get("name")).toLowerCase()))
                return new double[] {(double) s.get("center_latitude"), (double) s.get("center_longitude")};
        return null;
    }

    // ---- HTTP ----

    synchronized MockResponse handle(StubServer.Req r, String p) {
        try {
            return dispatch(r, p, r.method + " " + p.replaceAll("/\\d+(?=/|$)", "/#"));
        } catch (Fail f) {
            return f.response;
        }
    }

    private MockResponse dispatch(StubServer.Req r, String p, String key) {
        JsonObject b = r.body();
        if (key.equals("POST auth/driver/login")) return login(b);
        if (key.equals("POST auth/refresh")) return refresh(str(b, "refresh_token"));
        Session s = session(r.bearer);
        Driver d = s.driver;
        int id = p.matches(".*/\\d+(/.*)?") ? Integer.parseInt(p.replaceAll("^\\D*(\\d+).*$", "$1")) : -1;
        switch (key) {
            case "GET driver/session":
                return json(200, map("success", true, "requires_vehicle_selection", needsVehicle(d),
                        "vehicles", d.vehicles, "vehicle", vehicle(d), "vehicle_id", d.vehicleId));
            case "POST driver/select-vehicle": {
                int vid = b.get("vehicle_id").getAsInt();
                Vehicle v = d.vehicles.stream().filter(x -> x.id == vid).findFirst()
                        .orElseThrow(() -> new Fail(404, "El móvil no está asignado a este conductor"));
                d.vehicleId = vid;
                return json(200, map("success", true, "message", "Móvil seleccionado", "vehicle_id", vid, "vehicle", v));
            }
            case "POST driver/logout":
                s.closed = "Sesión finalizada";
                d.vehicleId = null;
                setStatus(d, "OFFLINE");
                socket.close(d.id);
                return ok("Sesión cerrada");
            case "GET driver/profile":
                return json(200, profile(d));
            case "POST driver/change-password": {
                String next = str(b, "new_password");
                if (!d.password.equals(str(b, "current_password"))) throw new Fail(400, "La contraseña actual es incorrecta");
                if (next == null || next.length() < 6) throw new Fail(400, "La nueva contraseña debe tener al menos 6 caracteres");
                if (!next.equals(str(b, "confirm_password"))) throw new Fail(400, "Las contraseñas no coinciden");
                d.password = next;
                return ok("Contraseña actualizada");
            }
            case "PUT driver/status": {
                String st = str(b, "status");
                if (!Set.of("LIBRE", "OCUPADO", "OFFLINE", "CIERRE_PENDIENTE", "FUERA_DE_SERVICIO").contains(st))
                    throw new Fail(400, "Estado inválido: " + st);
                setStatus(d, st);
                return ok("Estado actualizado");
            }
            case "PUT driver/location": {
                String refused = fix(d, b);
                if (refused != null) throw new Fail(400, "Ubicación rechazada: " + refused);
                return ok("Ubicación actualizada");
            }
            case "POST driver/location/batch":
                return locationBatch(d, b);
            case "GET trips/driver/active":
                return json(200, view(t -> Objects.equals(t.driver_id, d.id) && ACTIVE.contains(t.status)));
            case "GET trips/#": {
                Trip t = trips.get(id);
                if (t == null || !Objects.equals(t.driver_id, d.id) && !Objects.equals(t.offeredTo, d.id))
                    throw new Fail(404, "Viaje no encontrado");
                return json(200, view(t));
            }
            case "GET driver/trips":
                return driverTrips(r, d);
            case "POST trips/#/accept":
                return accept(d, offered(d, id));
            case "POST trips/#/reject": {
                Trip t = offered(d, id);
                t.rejectedBy.add(d.id);
                t.rejectReason = r.query("reason");
                t.offeredTo = null;
                return ok("Viaje rechazado");
            }
            case "POST driver/trip/#/arrived-at-pickup": {
                Trip t = own(d, id, PICKUP);
                if (t.driver_arrived_at == null) t.driver_arrived_at = iso(now());
                t.no_show_wait_seconds = noShowWaitSeconds;
                view(t);
                return json(200, map("success", true, "trip_id", t.id, "status", t.status, "driver_arrived_at",
                        t.driver_arrived_at, "message", "Llegada registrada", "no_show_wait_seconds",
                        t.no_show_wait_seconds, "no_show_cancel_eligible", t.no_show_cancel_eligible));
            }
            case "POST driver/trip/#/start": {
                Trip t = own(d, id, PICKUP);
                t.status = "EN_CURSO";
                t.started_at = iso(now());
                return ok("Viaje iniciado");
            }
            case "POST trips/#/complete":
                return complete(d, id, b);
            case "POST trips/#/cancel":
                return cancelByDriver(d, id, r.query("reason"));
            case "POST driver/manual-trip/start":
                return manualStart(d, b);
            case "GET driver/manual-trip/active":
                return json(200, map("has_active_trip", d.manual != null, "manual_trip", d.manual == null ? null : manualData(d.manual)));
            case "PUT driver/manual-trip/discounts":
                return manualDiscounts(d, b);
            case "POST driver/manual-trip/end":
                return manualEnd(d, b);
            case "GET fares/current":
                return json(200, fare);
            case "GET routes/calculate":
                return json(200, Routing.backendRoute(Double.parseDouble(r.query("origin_lat")),
                        Double.parseDouble(r.query("origin_lng")), Double.parseDouble(r.query("dest_lat")),
                        Double.parseDouble(r.query("dest_lng"))));
            case "GET driver/shift":
                return json(200, shiftResponse(d, null));
            case "POST driver/shift/start":
                if (d.shift == null) {
                    d.shift = map("active", true, "shift_id", ++nextId, "started_at", iso(now()), "vehicle_id", d.vehicleId);
                    setStatus(d, "LIBRE");
                }
                return json(200, shiftResponse(d, null));
            case "POST driver/shift/end":
                return endShift(d, b);
            case "GET driver/shift/settlement-preview":
                return json(200, map("success", true, "preview", preview(d)));
            case "GET driver/settlements": {
                int limit = r.query("limit") == null ? 30 : Integer.parseInt(r.query("limit"));
                List<Map<String, Object>> list = new ArrayList<>(d.settlements);
                java.util.Collections.reverse(list);
                return json(200, map("success", true, "settlements", list.subList(0, Math.min(limit, list.size()))));
            }
            case "GET driver/stats":
                return json(200, stats(d));
            case "GET driver/earnings":
                return json(200, earnings(d, r.query("start_date"), r.query("end_date")));
            case "POST driver/emergency":
                d.emergencies.add(map("message", str(b, "message"), "latitude", num(b, "latitude"),
                        "longitude", num(b, "longitude"), "created_at", iso(now())));
                return ok("Emergencia reportada. La base fue notificada");
            case "POST driver/report-issue": {
                String type = str(b, "issue_type"), text = str(b, "description");
                if (type == null || type.isBlank() || text == null || text.isBlank())
                    throw new Fail(400, "Indique el tipo y la descripción del problema");
                String priority = str(b, "priority");
                d.reports.add(0, map("id", ++nextId, "issue_type", type, "description", text,
                        "priority", priority != null ? priority : "medium", "status", "open", "created_at", iso(now())));
                return json(200, map("success", true, "report_id", nextId, "message", "Reporte enviado"));
            }
            case "GET driver/issue-reports":
                return json(200, map("reports", d.reports));
            case "GET driver/download-data": {
                StringBuilder csv = new StringBuilder("id,estado,origen,destino,distancia_km,tarifa,fecha\n");
                for (Trip t : trips.values())
                    if (Objects.equals(t.driver_id, d.id))
                        csv.append(String.join(",", "" + t.id, t.status, '"' + Objects.toString(t.origin_address, "") + '"',
                                '"' + Objects.toString(t.destination_address, "") + '"', Objects.toString(t.distance_km, ""),
                                Objects.toString(t.final_fare, ""), t.created_at)).append('\n');
                return new MockResponse().setHeader("Content-Type", "text/csv; charset=utf-8").setBody(csv.toString());
            }
            case "GET drivers/#/service-options":
                if (id != d.id) throw new Fail(403, "Sin permiso para ver los servicios de otro conductor");
                return json(200, options(d));
            case "GET stands/occupancy":
                return json(200, stands(!"false".equals(r.query("only_connected"))));
            case "POST users/me/fcm-token":
                d.fcmToken = str(b, "fcm_token");
                return ok("Token registrado");
            default:
        }
        if (p.matches("drivers/me/service-options/[^/]+/(toggle|request)")) {
            String code = p.split("/")[3];
            String[] o = Arrays.stream(OPTIONS).filter(x -> x[0].equals(code)).findFirst()
                    .orElseThrow(() -> new Fail(404, "Servicio desconocido: " + code));
            boolean on = p.endsWith("request") || "true".equals(r.query("enabled"));
            boolean approved = "active".equals(d.options.get(code));
            d.options.put(code, !on ? "inactive" : Boolean.parseBoolean(o[3]) && !approved ? "pending_base" : "active");
            return json(200, options(d));
        }
        throw new Fail(404, "No encontrado: " + key);
    }

    // ---- auth ----

    private MockResponse login(JsonObject b) {
        Driver d = driver(String.valueOf(str(b, "username")).trim());
        if (d == null || !d.password.equals(str(b, "password"))) throw new Fail(401, "Usuario o contraseña incorrectos");
        for (Session o : refreshTokens.values()) if (o.driver == d && o.closed == null) o.closed = SUPERSEDED;
        boolean remember = b.has("remember") && b.get("remember").getAsBoolean();
        Session s = new Session(d, remember ? 30L * 86_400_000 : 12L * 3_600_000);
        refreshTokens.put(s.refresh, s);
        if (d.vehicleId == null && d.vehicles.size() == 1) d.vehicleId = d.vehicles.get(0).id;
        return json(200, map("success", true, "requires_vehicle_selection", needsVehicle(d), "access_token", issue(s),
                "token_type", "bearer", "refresh_token", s.refresh, "vehicle_id", d.vehicleId, "vehicle", vehicle(d),
                "vehicles", d.vehicles, "message", needsVehicle(d) ? "Seleccione el móvil" : "Bienvenido"));
    }

    private MockResponse refresh(String token) {
        Session s = token == null ? null : refreshTokens.get(token);
        if (s == null || s.closed != null || s.refreshExpiry < now()) throw new Fail(401, "Refresh token inválido o expirado");
        Driver d = s.driver;
        return json(200, map("access_token", issue(s), "token_type", "bearer", "refresh_token", s.refresh,
                "user", map("id", d.id, "username", d.username, "full_name", d.fullName, "role", "taxi")));
    }

    private String issue(Session s) {
        String token = "at-" + UUID.randomUUID();
        accessTokens.put(token, new Token(s));
        return token;
    }

    /** The session of a valid access token. */
    private Session session(String bearer) {
        Token t = bearer == null ? null : accessTokens.get(bearer);
        if (t == null || t.expiry < now()) throw new Fail(401, "Token inválido o expirado");
        if (t.session.closed != null) throw new Fail(401, t.session.closed);
        return t.session;
    }

    /** The driver of a valid access token (the WebSocket's check), or null. */
    synchronized Driver driverFor(String token) {
        try {
            return session(token).driver;
        } catch (Fail f) {
            return null;
        }
    }

    private static boolean needsVehicle(Driver d) { return d.vehicleId == null && d.vehicles.size() > 1; }

    private static Vehicle vehicle(Driver d) {
        return d.vehicles.stream().filter(v -> Objects.equals(v.id, d.vehicleId)).findFirst().orElse(null);
    }

    private Map<String, Object> profile(Driver d) {
        Vehicle v = vehicle(d);
        return map("id", d.id, "username", d.username, "full_name", d.fullName, "email", d.username + "@dralelia.example",
                "phone", "+54 2920 40" + String.format("%04d", d.id), "vehicle_id", d.vehicleId,
                "vehicle_plate", v == null ? null : v.license_plate, "vehicle_model", v == null ? null : v.brand + " " + v.model,
                "vehicle_color", v == null ? null : v.color, "rating", d.rating,
                "total_trips", list(t -> Objects.equals(t.driver_id, d.id) && "COMPLETADO".equals(t.status)).size(),
                "vehicle", v == null ? null : map("id", v.id, "plate_number", v.license_plate, "brand", v.brand,
                        "model", v.model, "color", v.color, "status", d.status));
    }

    private static void setStatus(Driver d, String status) {
        d.statusMillis.merge(d.status, now() - d.statusSince, Long::sum);
        d.statusSince = now();
        d.status = status;
    }

    // ---- location ----

    /** Records one fix; returns the reason it is refused, or null. */
    private static String fix(Driver d, JsonObject f) {
        Double lat = num(f, "latitude"), lng = num(f, "longitude");
        if (lat == null || lng == null || Math.abs(lat) > 90 || Math.abs(lng) > 180) return "invalid_coordinates";
        if (f.has("is_mock") && f.get("is_mock").getAsBoolean()) return "mock_location";
        String seq = str(f, "sequence_id");
        if (seq != null && !d.sequences.add(seq)) return "duplicate";
        d.lat = lat;
        d.lng = lng;
        return null;
    }

    private MockResponse locationBatch(Driver d, JsonObject b) {
        List<Map<String, Object>> results = new ArrayList<>();
        int synced = 0, i = 0;
        for (JsonElement e : b.getAsJsonArray("locations")) {
            JsonObject f = e.getAsJsonObject();
            String reason = fix(d, f);
            if (reason == null) synced++;
            results.add(map("sequence_id", str(f, "sequence_id"), "index", i++, "accepted", reason == null,
                    "persisted", reason == null, "reject_reason", reason, "trip_id", num(f, "trip_id") == null ? null : f.get("trip_id").getAsInt()));
        }
        return json(200, map("success", true, "message", synced + " de " + i + " ubicaciones guardadas", "synced", synced,
                "rejected", i - synced, "total", i, "results", results));
    }

    // ---- trips ----

    private Trip newTrip(double lat, double lng, String address) {
        Trip t = new Trip();
        t.id = ++nextId;
        t.origin_latitude = lat;
        t.origin_longitude = lng;
        t.origin_address = address;
        t.requested_at = t.created_at = iso(now());
        trips.put(t.id, t);
        return t;
    }

    private List<Trip> list(Predicate<Trip> p) {
        return trips.values().stream().filter(p).collect(Collectors.toList());
    }

    private List<Trip> view(Predicate<Trip> p) {
        List<Trip> l = list(p);
        l.forEach(this::view);
        return l;
    }

    /** Brings the computed fields up to date before the trip is sent. */
    private Trip view(Trip t) {
        if (t.driver_arrived_at != null) t.no_show_cancel_eligible = PICKUP.contains(t.status)
                && now() - Instant.parse(t.driver_arrived_at).toEpochMilli() >= t.no_show_wait_seconds * 1000L;
        return t;
    }

    /** A trip offered to this driver (or to nobody) and still requested. */
    private Trip offered(Driver d, int id) {
        Trip t = trips.get(id);
        if (t == null) throw new Fail(404, "Viaje no encontrado");
        if (!"SOLICITADO".equals(t.status) || t.offeredTo != null && t.offeredTo != d.id || t.rejectedBy.contains(d.id))
            throw new Fail(409, "El viaje ya no está disponible");
        return t;
    }

    /** This driver's trip in one of the given states. */
    private Trip own(Driver d, int id, Set<String> states) {
        Trip t = trips.get(id);
        if (t == null || !Objects.equals(t.driver_id, d.id)) throw new Fail(404, "Viaje no encontrado");
        if (!states.contains(t.status)) throw new Fail(409, "El viaje está " + t.status);
        return t;
    }

    private MockResponse accept(Driver d, Trip t) {
        if (!list(x -> Objects.equals(x.driver_id, d.id) && ACTIVE.contains(x.status)).isEmpty())
            throw new Fail(409, "Ya tiene un viaje en curso");
        t.status = "ACEPTADO";
        t.driver_id = d.id;
        t.vehicle_id = d.vehicleId;
        t.accepted_at = iso(now());
        t.offeredTo = null;
        setStatus(d, "OCUPADO");
        return json(200, view(t));
    }

    private MockResponse driverTrips(StubServer.Req r, Driver d) {
        String st = r.query("status") == null ? "" : r.query("status").toUpperCase();
        String want = st.startsWith("COMPLET") ? "COMPLETADO" : st.startsWith("CANCEL") ? "CANCELADO" : st;
        List<Trip> all = view(t -> Objects.equals(t.driver_id, d.id) && t.status.contains(want));
        java.util.Collections.reverse(all);
        int limit = r.query("limit") == null ? 10 : Integer.parseInt(r.query("limit"));
        int offset = r.query("offset") == null ? 0 : Integer.parseInt(r.query("offset"));
        List<Trip> page = all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size()));
        return json(200, map("success", true, "trips", page, "total", all.size(), "limit", limit, "offset", offset));
    }

    private MockResponse complete(Driver d, int id, JsonObject b) {
        Trip t = trips.get(id);
        if (t == null || t.completion == null || !Objects.equals(t.driver_id, d.id)) { // else a replay
            t = own(d, id, Set.of("EN_CURSO", "EN_VIAJE"));
            Double km = num(b, "actual_distance_km"), minutes = num(b, "actual_duration_minutes");
            finish(d, t, km != null ? km : t.distance_km, num(b, "final_fare"), minutes);
        }
        Map<String, Object> c = t.completion;
        return json(200, map("success", true, "message", "Viaje completado", "trip_id", t.id, "final_fare", t.final_fare,
                "actual_distance_km", t.distance_km, "actual_duration_minutes", c.get("duration_minutes"),
                "applied_discounts", c.get("applied_discounts"), "receipt", c.get("receipt")));
    }

    /** Closes a trip: fare (the meter's, else computed, less the applied discounts), receipt, driver back to LIBRE. */
    private void finish(Driver d, Trip t, double km, Double meterFare, Double givenMinutes) {
        int minutes = givenMinutes != null ? givenMinutes.intValue() : (int) ((now() - Instant.parse(t.started_at).toEpochMilli()) / 60_000);
        double factor = 1;
        List<String> labels = new ArrayList<>();
        for (Map<String, Object> disc : discounts())
            if (t.discountCodes.contains(disc.get("code"))) {
                factor *= 1 - (double) disc.get("percent") / 100;
                labels.add(disc.get("label") + " (" + Math.round((double) disc.get("percent")) + "%)");
            }
        double pre = meterFare != null ? meterFare / factor : fareFor(km);
        t.distance_km = round(km);
        t.final_fare = round(meterFare != null ? meterFare : pre * factor);
        t.status = "COMPLETADO";
        t.completed_at = iso(now());
        t.shiftId = d.shift == null ? null : (Integer) d.shift.get("shift_id");
        setStatus(d, "LIBRE");
        Vehicle v = vehicle(d);
        int units = (int) Math.ceil(km * 1000 * (double) fare.get("meter_distance_factor") / (int) fare.get("meters_per_unit"));
        Map<String, Object> receipt = map("receipt_number", String.format("%08d", t.id),
                "company", map("name", "TAXI 428000", "localidad", "Viedma", "phone", "2920 428000"),
                "fare", map("flag_drop", fare.get("flag_drop"), "fare_per_unit", fare.get("fare_per_unit"),
                        "final_fare", t.final_fare, "pre_discount_fare", round(pre), "applied_discounts", labels,
                        "distance_units", units, "total_units", units, "meters_per_unit", fare.get("meters_per_unit"),
                        "tarifa_tipo", "DIURNA"),
                "metrics", map("distance_km", t.distance_km, "duration_minutes", minutes),
                "driver", map("name", d.fullName),
                "vehicle", v == null ? null : map("mobile_number", v.mobile_number, "license_plate", v.license_plate),
                "started_at", t.started_at, "completed_at", t.completed_at);
        t.completion = map("duration_minutes", minutes, "applied_discounts", labels, "pre_discount_fare", round(pre), "receipt", receipt);
    }

    private MockResponse cancelByDriver(Driver d, int id, String reason) {
        Trip t = own(d, id, ACTIVE);
        if ("passenger_no_show".equals(reason) && !Boolean.TRUE.equals(view(t).no_show_cancel_eligible))
            throw new Fail(409, "Todavía no se cumplió la espera del pasajero");
        t.status = "CANCELADO";
        t.cancelReason = reason != null ? reason : "driver_cancelled";
        setStatus(d, "LIBRE");
        return json(200, map("success", true, "message", "Viaje cancelado", "trip_id", t.id, "status", t.status));
    }

    // ---- manual (street) trips ----

    private MockResponse manualStart(Driver d, JsonObject b) {
        if (d.manual != null || !list(x -> Objects.equals(x.driver_id, d.id) && ACTIVE.contains(x.status)).isEmpty())
            throw new Fail(409, "Ya tiene un viaje en curso");
        Double lat = num(b, "latitude", "lat"), lng = num(b, "longitude", "lon", "lng");
        if (lat == null || lng == null) throw new Fail(400, "Falta la ubicación de inicio");
        Trip t = newTrip(lat, lng, null);
        t.driver_id = d.id;
        t.vehicle_id = d.vehicleId;
        t.status = "EN_CURSO";
        t.accepted_at = t.started_at = t.created_at;
        d.manual = t;
        setStatus(d, "OCUPADO");
        return json(200, map("success", true, "message", "Viaje manual iniciado", "manual_trip_id", t.id, "trip_id", t.id));
    }

    private Map<String, Object> manualData(Trip t) {
        return map("id", t.id, "trip_id", t.id, "started_at", t.started_at,
                "duration_minutes", (int) ((now() - Instant.parse(t.started_at).toEpochMilli()) / 60_000),
                "start_location", map("latitude", t.origin_latitude, "longitude", t.origin_longitude),
                "available_discounts", discounts(), "applied_discount_codes", t.discountCodes,
                "applied_discounts", discounts().stream().filter(x -> t.discountCodes.contains(x.get("code"))).collect(Collectors.toList()));
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> discounts() {
        return (List<Map<String, Object>>) fare.get("available_discounts");
    }

    private MockResponse manualDiscounts(Driver d, JsonObject b) {
        if (d.manual == null) throw new Fail(404, "No hay viaje manual activo");
        List<String> codes = new ArrayList<>();
        for (JsonElement e : b.getAsJsonArray("codes")) {
            if (discounts().stream().noneMatch(x -> x.get("code").equals(e.getAsString())))
                throw new Fail(400, "Descuento desconocido: " + e.getAsString());
            codes.add(e.getAsString());
        }
        d.manual.discountCodes = codes;
        Map<String, Object> m = manualData(d.manual);
        m.keySet().retainAll(Set.of("available_discounts", "applied_discount_codes", "applied_discounts"));
        m.put("success", true);
        return json(200, m);
    }

    private MockResponse manualEnd(Driver d, JsonObject b) {
        Double given = num(b, "manual_trip_id", "trip_id");
        Trip t = d.manual;
        if (t == null && given != null && trips.get(given.intValue()) != null && trips.get(given.intValue()).completion != null
                && Objects.equals(trips.get(given.intValue()).driver_id, d.id)) t = trips.get(given.intValue()); // replay
        else if (t == null) throw new Fail(404, "No hay viaje manual activo");
        if (t.completion == null) {
            double lat = num(b, "latitude"), lng = num(b, "longitude");
            t.destination_latitude = lat;
            t.destination_longitude = lng;
            Double km = num(b, "actual_distance_km"), meter = num(b, "final_fare");
            finish(d, t, km != null ? km : meters(t.origin_latitude, t.origin_longitude, lat, lng) / 1000,
                    meter != null && meter > 0 ? meter : null, num(b, "actual_duration_minutes"));
            d.manual = null;
        }
        Map<String, Object> c = t.completion;
        return json(200, map("success", true, "message", "Viaje manual finalizado", "manual_trip_id", t.id, "trip_id", t.id,
                "trip_summary", map("final_fare", t.final_fare, "distance_km", t.distance_km, "duration_minutes",
                        c.get("duration_minutes"), "pre_discount_fare", c.get("pre_discount_fare"),
                        "applied_discounts", c.get("applied_discounts")), "receipt", c.get("receipt")));
    }

    private double fareFor(double km) {
        int units = (int) Math.ceil(km * 1000 * (double) fare.get("meter_distance_factor") / (int) fare.get("meters_per_unit"));
        return round((double) fare.get("flag_drop") + units * (double) fare.get("fare_per_unit"));
    }

    static int minutesFor(double km) { return (int) Math.ceil(km / 30.0 * 60); }

    static double round(double v) { return Math.round(v * 100) / 100.0; }

    // ---- shift, settlements, stats, earnings ----

    private List<Trip> shiftTrips(Driver d) {
        Object shiftId = d.shift == null ? null : d.shift.get("shift_id");
        return list(t -> shiftId != null && shiftId.equals(t.shiftId) && Objects.equals(t.driver_id, d.id));
    }

    private static double gross(List<Trip> l) {
        return round(l.stream().mapToDouble(t -> t.final_fare).sum());
    }

    private Map<String, Object> preview(Driver d) {
        List<Trip> l = shiftTrips(d);
        Map<String, Map<String, Object>> summary = new LinkedHashMap<>();
        for (Trip t : l)
            for (Map<String, Object> disc : discounts())
                if (t.discountCodes.contains(disc.get("code")))
                    summary.computeIfAbsent((String) disc.get("code"), c -> map("code", c, "label", disc.get("label"),
                            "percent", disc.get("percent"), "trips", 0)).merge("trips", 1, (a, x) -> (int) a + 1);
        return map("shift_id", d.shift == null ? null : d.shift.get("shift_id"),
                "shift_started_at", d.shift == null ? null : d.shift.get("started_at"), "shift_gross", gross(l),
                "pending_carryover", d.carryover, "total_gross", round(gross(l) + d.carryover), "trips_count", l.size() + d.carryTrips,
                "default_commission_percent", DEFAULT_COMMISSION, "owner_name", "Remises Viedma",
                "applied_discounts_summary", new ArrayList<>(summary.values()));
    }

    private Map<String, Object> shiftResponse(Driver d, Map<String, Object> settlement) {
        return map("success", true, "shift", d.shift != null ? d.shift : map("active", false),
                "vehicle_status", "OFFLINE".equals(d.status) ? "FUERA_DE_SERVICIO" : d.status,
                "settlement", settlement, "pending_carryover", d.carryover);
    }

    private MockResponse endShift(Driver d, JsonObject b) {
        if (d.shift == null) throw new Fail(409, "No hay un turno abierto");
        Map<String, Object> p = preview(d), settlement = null;
        List<Trip> l = shiftTrips(d);
        if (b.has("settle") && b.get("settle").getAsBoolean()) {
            Double pct = num(b, "commission_percent");
            double percent = pct != null ? pct : DEFAULT_COMMISSION, total = (double) p.get("total_gross");
            List<Map<String, Object>> expenses = new ArrayList<>();
            if (b.has("expenses") && b.get("expenses").isJsonArray())
                for (JsonElement e : b.getAsJsonArray("expenses"))
                    expenses.add(map("label", str(e.getAsJsonObject(), "label"), "amount", num(e.getAsJsonObject(), "amount")));
            double spent = round(expenses.stream().mapToDouble(x -> (double) x.get("amount")).sum());
            double driverShare = round(total * percent / 100);
            Vehicle v = vehicle(d);
            settlement = map("id", ++nextId, "amount", round(total - driverShare - spent), "final_amount", round(total - driverShare - spent),
                    "gross_total", total, "shift_gross", p.get("shift_gross"), "pending_carryover", d.carryover,
                    "commission_percent", percent, "commission_amount", driverShare, "expenses_total", spent,
                    "expenses", expenses, "trips_count", p.get("trips_count"), "status", "submitted",
                    "settlement_date", LocalDate.now().toString(), "created_at", iso(now()), "vehicle_id", d.vehicleId,
                    "shift_id", d.shift.get("shift_id"), "driver_name", d.fullName, "owner_name", p.get("owner_name"),
                    "license_plate", v == null ? null : v.license_plate, "mobile_number", v == null ? null : v.mobile_number);
            d.settlements.add(settlement);
            d.carryover = 0;
            d.carryTrips = 0;
        } else {
            d.carryover = round(d.carryover + gross(l));
            d.carryTrips += l.size();
        }
        d.shift.put("active", false);
        d.shift.put("ended_at", iso(now()));
        setStatus(d, "OFFLINE");
        Map<String, Object> response = shiftResponse(d, settlement);
        d.shift = null;
        return json(200, response);
    }

    private static LocalDate day(String isoTime) {
        return Instant.parse(isoTime).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private List<Trip> completed(Driver d, LocalDate from, LocalDate to) {
        return list(t -> Objects.equals(t.driver_id, d.id) && "COMPLETADO".equals(t.status)
                && !day(t.completed_at).isBefore(from) && !day(t.completed_at).isAfter(to));
    }

    private Map<String, Object> period(List<Trip> l) {
        return map("trips", l.size(), "earnings", gross(l), "avg_fare", l.isEmpty() ? null : round(gross(l) / l.size()));
    }

    private Map<String, Object> stats(Driver d) {
        LocalDate today = LocalDate.now();
        List<Trip> todays = completed(d, today, today), all = completed(d, LocalDate.MIN, LocalDate.MAX);
        Map<String, Long> ms = new HashMap<>(d.statusMillis);
        ms.merge(d.status, now() - d.statusSince, Long::sum);
        Object started = d.shift == null ? null : d.shift.get("started_at");
        return map("success", true, "today_trips", todays.size(), "today_earnings", gross(todays), "rating", d.rating,
                "online_hours", started == null ? 0.0 : round((now() - Instant.parse((String) started).toEpochMilli()) / 3_600_000.0),
                "total_trips", all.size(), "total_earnings", gross(all),
                "time_libre_hours", round(ms.getOrDefault("LIBRE", 0L) / 3_600_000.0),
                "time_ocupado_hours", round(ms.getOrDefault("OCUPADO", 0L) / 3_600_000.0));
    }

    private Map<String, Object> earnings(Driver d, String start, String end) {
        LocalDate today = LocalDate.now();
        LocalDate to = end != null ? LocalDate.parse(end) : today, from = start != null ? LocalDate.parse(start) : to.minusDays(7);
        List<Map<String, Object>> daily = new ArrayList<>();
        for (LocalDate x = from; !x.isAfter(to); x = x.plusDays(1)) {
            List<Trip> l = completed(d, x, x);
            daily.add(map("day", x.toString(), "trips", l.size(), "earnings", gross(l)));
        }
        double gross = gross(completed(d, today, today));
        double driverShare = round(gross * DEFAULT_COMMISSION / 100);
        return map("success", true, "today", period(completed(d, today, today)),
                "week", period(completed(d, today.minusDays(6), today)), "month", period(completed(d, today.withDayOfMonth(1), today)),
                "total", period(completed(d, LocalDate.MIN, LocalDate.MAX)), "daily_earnings", daily,
                "breakdown_today", map("gross", gross, "driver_commission_rate", DEFAULT_COMMISSION,
                        "driver_commission_amount", driverShare, "owner_commission_rate", 100 - DEFAULT_COMMISSION,
                        "owner_commission_amount", round(gross - driverShare), "net", driverShare));
    }

    // ---- service options, stands ----

    private Map<String, Object> options(Driver d) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (String[] o : OPTIONS)
            items.add(map("code", o[0], "label", o[1], "applies_to", o[2], "requires_validation", Boolean.parseBoolean(o[3]),
                    "status", d.options.getOrDefault(o[0], "inactive")));
        return map("driver_id", d.id, "options", items);
    }

    private Map<String, Object> stands(boolean onlyConnected) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> s : stands) {
            List<Map<String, Object>> taxis = new ArrayList<>();
            double lat = (double) s.get("center_latitude"), lng = (double) s.get("center_longitude");
            for (Driver d : drivers) {
                if (d.lat == null || onlyConnected && !socket.connected(d.id)) continue;
                double m = meters(lat, lng, d.lat, d.lng);
                Vehicle v = vehicle(d);
                if (m <= (int) s.get("buffer_meters"))
                    taxis.add(map("driver_name", d.fullName, "license_plate", v == null ? "" : v.license_plate,
                            "status", d.status, "distance_to_stand_m", Math.round(m * 10) / 10.0));
            }
            Map<String, Object> o = new LinkedHashMap<>(s);
            int n = taxis.size();
            o.putAll(map("taxi_count", n, "color", n == 0 ? "red" : n < 3 ? "yellow" : "green",
                    "color_hex", n == 0 ? "#F44336" : n < 3 ? "#FFC107" : "#4CAF50", "taxis", taxis));
            out.add(o);
        }
        return map("stands", out, "timestamp", iso(now()));
    }

    private static MockResponse ok(String message) {
        return json(200, map("success", true, "message", message));
    }
}
