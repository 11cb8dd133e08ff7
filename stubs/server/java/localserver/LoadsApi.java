/*
 * Part of the local server in stubs/server (see LocalServer): a replacement for the servers that
 * the app calls, not the real service.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

/**
 * The platform's load routes: GET /loads (the caller's loads from data/loads.json, keyed by
 * username, with the ratings posted so far in each load's custom.rating), GET /pois near a point
 * (data/pois.json) and the POI marker icons (data/poi-icons), GET /bonus (data/bonus.json, keyed by
 * username), POST /rate (kept in data/ratings.json) and POST /safety_assents (kept in
 * data/safety_assents.json). These need the client key and the caller's platform token. The
 * driver portal's check page (POST or GET /portal/Checks/<check number>?token=<portal token>) shows a
 * check of the payments in the user's loads.
 */
class LoadsApi {
    static void register(LocalServer s) {
        s.route("GET", "/loads", LoadsApi::loads);
        s.route("GET", "/pois", LoadsApi::pois);
        s.route("GET", "/poi-icons/([A-Za-z0-9_-]+)(@[0-9.]+x)?\\.png", LoadsApi::poiIcon);
        s.route("GET", "/bonus", LoadsApi::bonus);
        s.route("POST", "/rate", LoadsApi::rate);
        s.route("POST", "/safety_assents", LoadsApi::safetyAssent);
        s.route("POST", "/portal/Checks/([^/]+)", LoadsApi::checkPage);
        s.route("GET", "/portal/Checks/([^/]+)", LoadsApi::checkPage);
    }

    /** The user of the "Authorization: Token token=..." header with the right client key, or null. */
    private static JsonObject caller(LocalServer.Call c) {
        return c.server.knownClient(c.header("Client-Key")) ? c.tokenUser() : null;
    }

    private static String username(JsonObject user) {
        return user.get("username").getAsString();
    }

    /** The caller's loads as stored (changed in place by POST /rate). */
    private static JsonArray loadsOf(LocalServer.Call c, JsonObject user) {
        JsonObject all = c.server.data("loads").getAsJsonObject();
        if (!all.has(username(user))) {
            all.add(username(user), new JsonArray());
        }
        return all.getAsJsonArray(username(user));
    }

    /** A path-only URL in the data ("/portal/...") made absolute on this server. */
    private static JsonElement onThisServer(LocalServer.Call c, JsonElement url) {
        String u = url.getAsString();
        return u.startsWith("/") ? new JsonPrimitive(c.server.baseUrl() + u) : url;
    }

    private static void loads(LocalServer.Call c) throws IOException {
        JsonObject user = caller(c);
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        JsonArray loads = new JsonParser().parse(loadsOf(c, user).toString()).getAsJsonArray();
        for (JsonElement e : loads) {
            JsonObject custom = e.getAsJsonObject().getAsJsonObject("custom");
            if (custom != null && custom.has("payments")) {
                for (JsonElement p : custom.getAsJsonArray("payments")) {
                    JsonObject payment = p.getAsJsonObject();
                    payment.add("checkUrl", onThisServer(c, payment.get("checkUrl")));
                }
            }
        }
        JsonObject body = new JsonObject();
        body.add("loadList", loads);
        c.send(200, body);
    }

    /** The POIs within radius metres of lat/lng. */
    private static void pois(LocalServer.Call c) throws IOException {
        if (caller(c) == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        Map<String, String> q = c.query();
        double lat;
        double lng;
        double radius;
        try {
            lat = Double.parseDouble(q.get("lat"));
            lng = Double.parseDouble(q.get("lng"));
            radius = Double.parseDouble(q.get("radius"));
        } catch (RuntimeException e) {
            c.send(400, "{\"error\":\"lat, lng and radius are required\"}");
            return;
        }
        JsonArray near = new JsonArray();
        for (JsonElement e : c.server.data("pois").getAsJsonArray()) {
            JsonObject poi = e.getAsJsonObject();
            if (metres(lat, lng, poi.get("lat").getAsDouble(), poi.get("lng").getAsDouble()) <= radius) {
                JsonObject copy = new JsonParser().parse(poi.toString()).getAsJsonObject();
                if (copy.has("icon_url") && !copy.get("icon_url").isJsonNull()) {
                    copy.add("icon_url", onThisServer(c, copy.get("icon_url")));
                }
                near.add(copy);
            }
        }
        JsonObject body = new JsonObject();
        body.add("pois", near);
        c.send(200, body);
    }

    /** Great-circle distance in metres. */
    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** A marker icon, whatever density suffix the app put on its name (fuel, fuel@2x.png, ...). */
    private static void poiIcon(LocalServer.Call c) throws IOException {
        File f = new File(new File(c.server.dataDir, "poi-icons"), c.path(1) + ".png");
        if (!f.isFile()) {
            c.send(404, "{\"error\":\"no such icon\"}");
            return;
        }
        c.send(200, "image/png", Files.readAllBytes(f.toPath()));
    }

    /** The caller's bonus standing; an empty body when the data has none for the caller. */
    private static void bonus(LocalServer.Call c) throws IOException {
        JsonObject user = caller(c);
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        JsonObject all = c.server.data("bonus").getAsJsonObject();
        c.send(200, all.has(username(user)) ? all.get(username(user)).toString() : "");
    }

    /** Records a rating and puts it into custom.rating of the caller's load with that order and dispatch. */
    private static void rate(LocalServer.Call c) throws IOException {
        JsonObject user = caller(c);
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        Map<String, String> form = c.form();
        float rating;
        try {
            rating = Float.parseFloat(form.get("rating"));
        } catch (RuntimeException e) {
            c.send(422, "{\"error\":\"rating is required\"}");
            return;
        }
        JsonObject load = null;
        for (JsonElement e : loadsOf(c, user)) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("orderNumber").getAsString().equals(form.get("loadID"))
                    && l.get("dispatch").getAsString().equals(form.get("dispatchNumber"))) {
                load = l;
            }
        }
        if (load == null) {
            c.send(404, "{\"error\":\"no such load\"}");
            return;
        }
        if (!load.has("custom") || load.get("custom").isJsonNull()) {
            load.add("custom", new JsonObject());
        }
        load.getAsJsonObject("custom").addProperty("rating", rating);

        JsonObject record = new JsonObject();
        record.addProperty("user", username(user));
        for (String k : new String[] {"loadID", "dispatchNumber", "driverID", "rating", "feedback"}) {
            record.addProperty(k, form.get(k));
        }
        record.addProperty("at", now());
        c.server.data("ratings").getAsJsonArray().add(record);
        c.send(200, "{\"status\":\"ok\"}");
    }

    /** Records that the caller agreed to the in-motion safety text. */
    private static void safetyAssent(LocalServer.Call c) throws IOException {
        JsonObject user = caller(c);
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String text = c.form().get("agreement_text");
        if (text == null || text.isEmpty()) {
            c.send(422, "{\"error\":\"agreement_text is required\"}");
            return;
        }
        JsonObject record = new JsonObject();
        record.addProperty("user", username(user));
        record.addProperty("agreement_text", text);
        record.addProperty("at", now());
        c.server.data("safety_assents").getAsJsonArray().add(record);
        c.send(201, record);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    /** The portal page of one check paid to the user whose portal token is given. */
    private static void checkPage(LocalServer.Call c) throws IOException {
        String token = c.query().get("token");
        JsonObject user = token == null ? null : c.server.userByPortalToken(token);
        String page = null;
        if (user != null) {
            for (JsonElement e : loadsOf(c, user)) {
                JsonObject load = e.getAsJsonObject();
                JsonObject custom = load.getAsJsonObject("custom");
                if (custom == null || !custom.has("payments")) {
                    continue;
                }
                for (JsonElement p : custom.getAsJsonArray("payments")) {
                    JsonObject payment = p.getAsJsonObject();
                    if (payment.get("checkNumber").getAsString().equals(c.path(1))) {
                        page = "<h2>Check #" + c.path(1) + "</h2><p>Order " + load.get("orderNumber").getAsString()
                                + ", paid " + payment.get("date").getAsString().substring(0, 10) + "</p>";
                    }
                }
            }
        }
        String html = "<html><head><title>Driver Portal</title></head><body>"
                + (page != null ? page : "<p>No such check.</p>") + "</body></html>";
        c.send(page != null ? 200 : 404, "text/html; charset=utf-8", html.getBytes("UTF-8"));
    }
}
