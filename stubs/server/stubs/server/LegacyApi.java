/*
 * Stub of the older app's JSON API, https://api.example/legacy/<name>: every call is a POST of JSON carrying
 * "secretkey" (= SECRET, the app's R.string.androidid); replies are one JSON object whose values are strings
 * ("success": "true"/"false"). In-memory state: drivers (login, sign-up, taxi settings, company, position, work),
 * customers' pickup requests offered to the nearest working driver in range, accepted or rejected, cancelled,
 * no-show, feedback and ratings, taxi companies, the working cabs near a customer (getNearbyCabs).
 * GCM side: the API records the registration ids the app reports (AndroidUpdateToken, notf_tkn); the server's
 * pushes (and push(...)) wait in a queue per registration id that take(...) drains, for the GCM service (in a
 * test, GoogleCloudMessaging.deliver) to hand to the device. A push is the GCM "message" extra the app's
 * MessageReceiver reads.
 */
package stubs.server;

import static stubs.server.StubServer.json;
import static stubs.server.StubServer.map;
import static stubs.server.StubServer.meters;
import static stubs.server.StubServer.num;

import com.google.gson.JsonObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import okhttp3.mockwebserver.MockResponse;

public final class LegacyApi {
    public static final String SECRET = "legacy-api-secret", SEED_EMAIL = "driver@dralelia.example", SEED_PASSWORD = "taxi1234";
    static final String WAIT = "Driver has been notified. Please wait for upto 3 minutes to get a response";
    /** How far a customer sees working cabs: the largest radius the app asks for, 30 miles. */
    static final double NEARBY_M = 30 * 1609.344;
    static final String APP_URL = "https://play.google.com/store/apps/details?id=com.Dralelia";
    static final List<Map<String, Object>> COMPANIES = List.of(
            map("company_id", 1, "name", "Radio Taxi Viedma", "numbers", "2920421111;2920422222", "description", "Las 24 horas", "logo", ""),
            map("company_id", 2, "name", "Taxi Patagonia", "numbers", "2920433333", "description", "Viajes al aeropuerto", "logo", ""));

    public final List<Driver> drivers = new ArrayList<>();
    public final List<Pickup> pickups = new ArrayList<>();
    /** Registration id → who reported it ("D:<driver id>" or "device:<id>"). */
    public final Map<String, String> registrations = new HashMap<>();
    public final List<String> mails = new ArrayList<>(), calls = new ArrayList<>();
    private final Map<String, List<String>> queued = new HashMap<>();

    public static final class Driver {
        public final int id;
        public String fname, lname, email, pwd, phno = "", cabType = "", taxiNo = "", card = "", company, token = "";
        public Double lat, lng;
        public boolean working;
        public final List<Integer> ratings = new ArrayList<>();
        long subscriptionEnd = System.currentTimeMillis() / 1000 + 30 * 86400;

        Driver(int id) { this.id = id; }
    }

    public static final class Pickup {
        public final int id;
        public String address, phone, message, cabType, card, status = "requested", customerToken;
        public double lat, lng, radiusMiles;
        public Integer offeredTo, driverId;
        public boolean rated;
        final Set<Integer> rejectedBy = new HashSet<>();

        Pickup(int id) { this.id = id; }
    }

    LegacyApi() {
        reset();
    }

    /** Back to the first state: the one seeded driver, no pickups, pushes, mails or calls. */
    public synchronized void reset() {
        drivers.clear();
        pickups.clear();
        registrations.clear();
        mails.clear();
        calls.clear();
        queued.clear();
        Driver d = new Driver(1);
        d.fname = "Carlos";
        d.lname = "Díaz";
        d.email = SEED_EMAIL;
        d.pwd = SEED_PASSWORD;
        d.phno = "2920401010";
        d.cabType = "Regular Cab";
        d.taxiNo = "T-101";
        d.card = "1";
        drivers.add(d);
    }

    // ---- GCM side ----

    /** Sends a push to a device: queued for take(). */
    public synchronized void push(String registrationId, String message) {
        if (registrationId == null || registrationId.isEmpty()) return;
        queued.computeIfAbsent(registrationId, k -> new ArrayList<>()).add(message);
    }

    /** Drains the pushes waiting for a device, oldest first. */
    public synchronized List<String> take(String registrationId) {
        List<String> l = queued.remove(registrationId);
        return l == null ? new ArrayList<>() : l;
    }

    // ---- HTTP ----

    synchronized MockResponse handle(StubServer.Req r, String name) {
        JsonObject b = r.body();
        if (!SECRET.equals(s(b, "secretkey"))) return reply("false", "Invalid secret key");
        Driver d = driver(s(b, "driver_id").isEmpty() ? s(b, "driverid") : s(b, "driver_id"));
        Pickup p = pickup(s(b, "custpickid").isEmpty() ? s(b, "cpickid") : s(b, "custpickid"));
        switch (name) {
            case "driverAuth": {
                Driver x = byEmail(s(b, "uname"));
                if (x == null || !x.pwd.equals(s(b, "pwd"))) return reply("false", "Login Failed");
                token(x, s(b, "notf_tkn"));
                return json(200, map("success", "true", "msg", "Login Successfully", "fname", x.fname, "lname", x.lname, "driver_id", "" + x.id));
            }
            case "forgotPassword": {
                Driver x = byEmail(s(b, "email"));
                if (x == null) return reply("false", "Invalid Email Id");
                mails.add(x.email + ": your password is " + x.pwd);
                return reply("true", "Your password has been sent to your mail");
            }
            case "addDriver": {
                if (s(b, "email").isEmpty() || s(b, "pwd").isEmpty()) return reply("false", "Email and password are required");
                if (byEmail(s(b, "email")) != null) return reply("false", "Driver Already Exist");
                Driver x = new Driver(drivers.size() + 1);
                x.fname = s(b, "fname");
                x.lname = s(b, "lname");
                x.email = s(b, "email");
                x.pwd = s(b, "pwd");
                x.phno = s(b, "phno");
                token(x, s(b, "notf_tkn"));
                drivers.add(x);
                return json(200, map("success", "true", "msg", "driver Added Successfully", "driver_id", "" + x.id));
            }
            default:
        }
        if (d == null && name.matches("driverInfo|getDriverHomeDetails|updateDriverCompany|UpdateDriverGPS|"
                + "driverStopWorking|checkForTrips|changepassworsweb|driverLogout|TrackDriverGPS|driverAcceptsCreditCard"))
            return reply("false", "Unknown driver");
        switch (name) {
            case "driverInfo":
                if (!s(b, "cab_typ").isEmpty() && !s(b, "cab_typ").equals("Select")) d.cabType = s(b, "cab_typ");
                if (!s(b, "taxi_no").isEmpty()) d.taxiNo = s(b, "taxi_no");
                if (!s(b, "phno").isEmpty()) d.phno = s(b, "phno");
                if (!s(b, "crd_card").isEmpty()) d.card = s(b, "crd_card");
                return reply("true", "Driver details updated");
            case "getDriverHomeDetails": {
                token(d, s(b, "notf_tkn"));
                double avg = d.ratings.stream().mapToInt(Integer::intValue).average().orElse(0);
                Map<String, Object> m = map("success", "true", "rating", String.format(java.util.Locale.US, "%.1f", avg),
                        "subscriptionenddate", "" + d.subscriptionEnd, "appurl", APP_URL);
                if (d.company == null) m.put("companylist", COMPANIES);
                return json(200, m);
            }
            case "updateDriverCompany":
                d.company = "0".equals(s(b, "companyid")) ? s(b, "companyname") : s(b, "companyid");
                return reply("true", "Company updated");
            case "UpdateDriverGPS":
                d.lat = num(b, "latitude");
                d.lng = num(b, "longitude");
                d.working = d.lat != null && d.lng != null;
                return reply("true", "Location updated");
            case "driverStopWorking":
            case "driverLogout":
                d.working = false;
                return reply("true", name.equals("driverLogout") ? "Logged out" : "Stopped working");
            case "checkForTrips":
                for (Pickup x : pickups)
                    if ("requested".equals(x.status) && Integer.valueOf(d.id).equals(x.offeredTo))
                        return json(200, map("success", "true", "custpickid", "" + x.id, "pickupsrc", x.address,
                                "customercontact", x.phone, "customermessage", x.message, "latitude", "" + x.lat, "longitude", "" + x.lng));
                return reply("false", "No trip requests for you right now");
            case "TripAcceptOrReject": {
                if (d == null || p == null) return reply("false", "Unknown trip");
                if ("REJECT".equals(s(b, "mode"))) {
                    p.rejectedBy.add(d.id);
                    if (Integer.valueOf(d.id).equals(p.offeredTo) && "requested".equals(p.status)) offer(p);
                    return reply("true", "Trip rejected");
                }
                if (!"requested".equals(p.status) || !Integer.valueOf(d.id).equals(p.offeredTo))
                    return reply("false", "cancelled".equals(p.status) ? "The customer called off this trip" : "Trip is no longer available");
                p.status = "accepted";
                p.driverId = d.id;
                push(p.customerToken, "Your taxi is on the way: " + d.fname + " " + d.lname + " accepted your request");
                return reply("true", "Trip accepted. Please pick up the customer at " + p.address);
            }
            case "noShowRequest":
                if (p == null) return reply("false", "Unknown trip");
                p.status = "noshow";
                push(p.customerToken, "Your driver waited at the pickup point and left: no show");
                return reply("true", "No show reported");
            case "TriggerCustomerFeedback":
                if (p == null) return reply("false", "Unknown trip");
                p.status = "pickedup";
                push(p.customerToken, "Please give your feedback about the driver");
                return reply("true", "Feedback requested");
            case "changepassworsweb":
                if (!d.pwd.equals(s(b, "password")) || s(b, "newpassword").isEmpty()) return reply("false", "Wrong password");
                d.pwd = s(b, "newpassword");
                return reply("true", "Password changed");
            case "getAppURL":
                return json(200, map("success", "true", "content", "Book your taxi with Tap your Taxi: " + APP_URL, "appurl", APP_URL));
            case "AndroidUpdateToken":
                registrations.put(s(b, "notification_token"), s(b, "usertype") + ":" + s(b, "id") + " device:" + s(b, "deviceid"));
                if (driver(s(b, "id")) != null && "D".equals(s(b, "usertype"))) driver(s(b, "id")).token = s(b, "notification_token");
                return reply("true", "Token updated");
            case "customerPickDetails":
                return request(b);
            case "getMyTripDriverDatas": {
                Driver x = p == null || p.driverId == null ? null : driver("" + p.driverId);
                if (x == null) return reply("false", "No driver has accepted your request yet");
                return json(200, map("success", "true", "firstname", x.fname, "lastname", x.lname, "phoneno", x.phno, "driverid", "" + x.id));
            }
            case "cancelTaxiRequest": {
                if (p == null || !p.status.matches("requested|accepted")) return reply("false", "This request can no longer be called off");
                Integer to = p.driverId != null ? p.driverId : p.offeredTo;
                p.status = "cancelled";
                if (to != null) push(driver("" + to).token, "The customer did cancel the trip at " + p.address);
                return reply("true", "Your taxi request has been called off");
            }
            case "TrackDriverGPS":
                return json(200, map("success", "true", "latitude", d.lat == null ? "" : "" + d.lat, "longitude", d.lng == null ? "" : "" + d.lng,
                        "phone_no", d.phno, "driver_f_name", d.fname, "driver_l_name", d.lname, "driver_id", "" + d.id));
            case "getTaxiCompanies":
                return json(200, map("success", "true", "header", "Taxi companies near you", "companies", COMPANIES));
            case "getNearbyCabs": {
                List<Map<String, Object>> l = new ArrayList<>();
                Double lat = num(b, "lat"), lng = num(b, "lng");
                for (Driver x : drivers)
                    if (x.working && lat != null && lng != null && meters(lat, lng, x.lat, x.lng) <= NEARBY_M)
                        l.add(map("driver_id", "" + x.id, "driver_f_name", x.fname, "driver_l_name", x.lname, "phone_no", x.phno,
                                "latitude", "" + x.lat, "longitude", "" + x.lng));
                return json(200, map("success", "true", "cabs", l));
            }
            case "getAllCompanies": {
                List<Map<String, Object>> l = new ArrayList<>();
                for (Map<String, Object> c : COMPANIES) l.add(map("company_id", c.get("company_id"), "name", c.get("name")));
                return json(200, map("success", "true", "companies", l));
            }
            case "logCompanyCall":
            case "logDriverCall":
                calls.add(name + " " + s(b, "companyid") + s(b, "driverid") + " " + s(b, "phoneno"));
                return reply("true", "Call logged");
            case "driverAcceptsCreditCard":
                return reply("true", "1".equals(d.card) ? "yes" : "no");
            case "driverRating": {
                Driver x = driver(s(b, "driverid"));
                if (x == null || p == null || !Integer.valueOf(x.id).equals(p.driverId)) return reply("false", "Unknown trip");
                if (p.rated) return reply("false", "This trip is already rated");
                p.rated = true;
                x.ratings.add(3 + score(s(b, "cleanliness")) + score(s(b, "ontime")));
                return reply("true", "Thank you for your feedback");
            }
            default:
                return StubServer.error(404, "Unknown call: " + name);
        }
    }

    /** A customer's request: offered to the nearest working driver in range with the cab type and card asked for. */
    private MockResponse request(JsonObject b) {
        if (s(b, "pick_at").isEmpty() || s(b, "custmr_phno").isEmpty()) return reply("false", "Please enter the pickup address and your phone number");
        Pickup p = new Pickup(pickups.size() + 1);
        p.address = s(b, "pick_at");
        p.phone = s(b, "custmr_phno");
        p.message = s(b, "custmr_msg");
        p.cabType = s(b, "cab_typ");
        p.card = s(b, "crd_card");
        p.radiusMiles = s(b, "rad").isEmpty() ? 5 : Double.parseDouble(s(b, "rad").replaceAll("[^0-9.]", ""));
        p.lat = num(b, "latd");
        p.lng = num(b, "longtd");
        p.customerToken = s(b, "notf_tkn");
        if (!offer(p)) return reply("false", "No taxi is available near you. Please try again later");
        pickups.add(p);
        return json(200, map("success", "true", "msg", WAIT, "custpickid", "" + p.id));
    }

    /** Offers the pickup to the nearest fitting driver who has not turned it down; false when there is none. */
    private boolean offer(Pickup p) {
        Driver best = null;
        double bestM = p.radiusMiles * 1609.344;
        for (Driver d : drivers) {
            if (!d.working || p.rejectedBy.contains(d.id) || "1".equals(p.card) && !"1".equals(d.card)) continue;
            if (!p.cabType.isEmpty() && !p.cabType.equals("Select") && !p.cabType.equals(d.cabType)) continue;
            double m = meters(p.lat, p.lng, d.lat, d.lng);
            if (m <= bestM) {
                best = d;
                bestM = m;
            }
        }
        p.offeredTo = best == null ? null : best.id;
        if (best != null) push(best.token, "You gotta trip request: pickup at " + p.address);
        return best != null;
    }

    private void token(Driver d, String token) {
        if (!token.isEmpty()) {
            d.token = token;
            registrations.put(token, "D:" + d.id);
        }
    }

    private static int score(String v) { return v.isEmpty() ? 0 : Integer.parseInt(v); }

    private Driver byEmail(String email) {
        for (Driver d : drivers) if (d.email.equalsIgnoreCase(email.trim())) return d;
        return null;
    }

    private Driver driver(String id) {
        for (Driver d : drivers) if (String.valueOf(d.id).equals(id)) return d;
        return null;
    }

    private Pickup pickup(String id) {
        for (Pickup p : pickups) if (String.valueOf(p.id).equals(id)) return p;
        return null;
    }

    private static String s(JsonObject b, String name) {
        String v = StubServer.str(b, name);
        return v == null ? "" : v;
    }

    private static MockResponse reply(String success, String msg) {
        return json(200, map("success", success, "msg", msg));
    }
}
