/*
 * Plain stand-in for the public routing hosts the driver app calls, answering in their formats with a straight
 * route through the request's points (a point every ~50 m, 30 km/h):
 *   router.project-osrm.org, osrm.aws.openstreetmap.fr, routing.openstreetmap.de/routed-car:
 *       GET /route/v1/driving/{lng,lat;lng,lat...}   OSRM JSON, GeoJSON geometry, depart/arrive steps
 *   valhalla1.openstreetmap.de: POST /route {"locations":[{lat,lon}...]}  Valhalla JSON, polyline6 shape
 *   nominatim.openstreetmap.org: GET /search?q=...  the places the stub knows (trip addresses, stands), else []
 * Also the backend's own GET routes/calculate (DriverApi): along the meridian, then along the parallel (a grid
 * city's two legs), refused beyond MAX_ROUTE_KM as outside the service area.
 */
package stubs.server;

import static stubs.server.StubServer.json;
import static stubs.server.StubServer.map;
import static stubs.server.StubServer.meters;

import com.google.gson.JsonElement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;

final class Routing {
    private static final double SPEED_MS = 30 / 3.6;
    static final int MAX_ROUTE_KM = 100;
    private final DriverApi api;

    Routing(DriverApi api) { this.api = api; }

    MockResponse handle(StubServer.Req r) {
        switch (r.host) {
            case "router.project-osrm.org":
            case "osrm.aws.openstreetmap.fr":
            case "routing.openstreetmap.de": {
                String prefix = r.host.equals("routing.openstreetmap.de") ? "routed-car/route/v1/driving/" : "route/v1/driving/";
                if (!r.path.startsWith(prefix)) return null;
                List<double[]> points = new ArrayList<>();  // {lat, lng}
                for (String p : r.path.substring(prefix.length()).replace("%3B", ";").replace("%2C", ",").split(";")) {
                    String[] c = p.split(",");
                    points.add(new double[] {Double.parseDouble(c[1]), Double.parseDouble(c[0])});
                }
                // The reply is built from the path alone and any query options are ignored, so it
                // always carries GeoJSON geometry and steps, unlike OSRM, which by default returns
                // an encoded polyline and omits steps unless steps=true is asked for.
                return json(200, osrm(points));
            }
            case "valhalla1.openstreetmap.de": {
                // Only a POST with a JSON body is answered here, unlike Valhalla, which also takes
                // the request as a json query parameter on GET.
                if (!r.path.equals("route") || !r.method.equals("POST")) return null;
                List<double[]> points = new ArrayList<>();
                for (JsonElement e : r.body().getAsJsonArray("locations"))
                    points.add(new double[] {StubServer.num(e.getAsJsonObject(), "lat"), StubServer.num(e.getAsJsonObject(), "lon")});
                // Costing and other options in the body are ignored, and the shape is a straight
                // line through the locations rather than a road route as Valhalla gives.
                return json(200, valhalla(points));
            }
            case "nominatim.openstreetmap.org": {
                if (!r.path.equals("search")) return null;
                String q = r.query("q") == null ? "" : r.query("q");
                // Only places that DriverApi.place knows are found, and any other query gives an
                // empty array, unlike Nominatim, which geocodes free text.
                double[] p = api.place(q);
                return json(200, p == null ? List.of() : List.of(map("place_id", Math.abs(q.hashCode()),
                        "lat", String.valueOf(p[0]), "lon", String.valueOf(p[1]), "display_name", q, "type", "house")));
            }
            default:
                return null;
        }
    }

    /** The straight polyline through the points, as {lat, lng}, a point every ~50 m. */
    static List<double[]> line(List<double[]> points) {
        List<double[]> out = new ArrayList<>();
        out.add(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            double[] a = points.get(i - 1), b = points.get(i);
            int n = (int) Math.max(1, Math.min(200, Math.ceil(meters(a[0], a[1], b[0], b[1]) / 50)));
            for (int k = 1; k <= n; k++) out.add(new double[] {a[0] + (b[0] - a[0]) * k / n, a[1] + (b[1] - a[1]) * k / n});
        }
        return out;
    }

    static double length(List<double[]> line) {
        double m = 0;
        for (int i = 1; i < line.size(); i++) m += meters(line.get(i - 1)[0], line.get(i - 1)[1], line.get(i)[0], line.get(i)[1]);
        return m;
    }

    private static List<List<Double>> lngLat(List<double[]> line) {
        List<List<Double>> out = new ArrayList<>();
        for (double[] p : line) out.add(List.of(p[1], p[0]));
        return out;
    }

    private static Map<String, Object> osrm(List<double[]> points) {
        List<double[]> line = line(points);
        double m = length(line);
        double[] first = points.get(0), last = points.get(points.size() - 1);
        List<Object> steps = List.of(
                map("distance", m, "duration", m / SPEED_MS, "name", "", "mode", "driving",
                        "geometry", map("type", "LineString", "coordinates", lngLat(line)),
                        "maneuver", map("type", "depart", "modifier", "straight", "location", List.of(first[1], first[0]))),
                map("distance", 0, "duration", 0, "name", "", "mode", "driving",
                        "geometry", map("type", "LineString", "coordinates", List.of(List.of(last[1], last[0]), List.of(last[1], last[0]))),
                        "maneuver", map("type", "arrive", "location", List.of(last[1], last[0]))));
        List<Object> waypoints = new ArrayList<>();
        for (double[] p : points) waypoints.add(map("name", "", "location", List.of(p[1], p[0])));
        return map("code", "Ok", "routes", List.of(map("geometry", map("type", "LineString", "coordinates", lngLat(line)),
                "legs", List.of(map("steps", steps, "summary", "", "distance", m, "duration", m / SPEED_MS, "weight", m / SPEED_MS)),
                "distance", m, "duration", m / SPEED_MS, "weight_name", "routability", "weight", m / SPEED_MS)),
                "waypoints", waypoints);
    }

    private static Map<String, Object> valhalla(List<double[]> points) {
        List<double[]> line = line(points);
        double km = length(line) / 1000;
        StringBuilder shape = new StringBuilder();
        long lat = 0, lng = 0;
        for (double[] p : line) {
            long y = Math.round(p[0] * 1e6), x = Math.round(p[1] * 1e6);
            encode(shape, y - lat);
            encode(shape, x - lng);
            lat = y;
            lng = x;
        }
        Map<String, Object> summary = map("length", km, "time", km * 1000 / SPEED_MS);
        List<Object> locations = new ArrayList<>();
        for (double[] p : points) locations.add(map("type", "break", "lat", p[0], "lon", p[1]));
        return map("trip", map("locations", locations, "legs", List.of(map("shape", shape.toString(), "summary", summary,
                "maneuvers", List.of(map("type", 1, "instruction", "Siga recto.", "length", km, "begin_shape_index", 0,
                        "end_shape_index", line.size() - 1)))), "summary", summary, "status", 0,
                "status_message", "Found route between points", "units", "kilometers"));
    }

    /** One value of Google's polyline encoding (Valhalla uses it with 6 decimals). */
    private static void encode(StringBuilder out, long v) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            out.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        out.append((char) (v + 63));
    }

    /** The backend's GET routes/calculate (RouteResponse): two legs of a grid, [lng, lat] pairs, or success=false. */
    static Map<String, Object> backendRoute(double oLat, double oLng, double dLat, double dLng) {
        double north = meters(oLat, oLng, dLat, oLng), east = meters(dLat, oLng, dLat, dLng);
        if (north + east > MAX_ROUTE_KM * 1000)
            return map("success", false, "error", "Ruta fuera del área de servicio (más de " + MAX_ROUTE_KM + " km)");
        List<double[]> line = line(List.of(new double[] {oLat, oLng}, new double[] {dLat, oLng}, new double[] {dLat, dLng}));
        double m = length(line);
        return map("success", true, "geometry", lngLat(line), "distance", m, "distance_km", m / 1000,
                "duration", m / SPEED_MS, "duration_minutes", m / SPEED_MS / 60, "provider", "grid",
                "steps", List.of(step(north, "Siga hacia el " + (dLat > oLat ? "norte" : "sur"), "depart"),
                        step(east, "Gire hacia el " + (dLng > oLng ? "este" : "oeste"), "turn"), step(0, "Llegó a destino", "arrive")));
    }

    private static Map<String, Object> step(double m, String instruction, String maneuver) {
        return map("distance", m, "distance_km", m / 1000, "duration", m / SPEED_MS, "duration_minutes", m / SPEED_MS / 60,
                "instruction", instruction, "maneuver", maneuver);
    }
}
