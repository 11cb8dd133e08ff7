/*
 * Part of the local server in stubs/server (see LocalServer): a replacement for the servers that
 * the app calls, not the real service.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * The platform's login and verify (POST /authenticate), the Drive Axle user authentication
 * (POST /da/user_authentication, PUT /da/user_authentication/verify.json) and the driver portal's
 * pages (/portal/...) with the files they offer. Users, passwords, tokens and `custom` are in
 * users.json; the app's client keys in clients.json; the portal's hours, purchase orders and
 * files in portal.json.
 */
class AuthApi {
    /** The user fields that the app reads from {"user": {...}}. */
    private static final String[] USER_FIELDS = {"username", "token", "device_id", "custom", "notice"};

    static void register(LocalServer s) {
        s.route("POST", "/authenticate", AuthApi::authenticate);
        s.route("POST", "/da/user_authentication", AuthApi::driveAxleAuthenticate);
        s.route("PUT", "/da/user_authentication/verify\\.json", AuthApi::driveAxleVerify);
        s.route("POST", "/portal/files/([^/]+)/([^/]+)", AuthApi::portalFile);
        s.route("GET", "/portal/files/([^/]+)/([^/]+)", AuthApi::portalFile);
        s.route("POST", "/portal/(HoursOfService/|POSearch/)?([^/]*)", AuthApi::portalPage);
        s.route("GET", "/portal/(HoursOfService/|POSearch/)?([^/]*)", AuthApi::portalPage);
    }

    /** The user whose Drive Axle access token this is, or null. */
    static JsonObject userByDriveAxleToken(LocalServer s, String accessToken) {
        if (accessToken == null) {
            return null;
        }
        for (JsonElement u : s.data("users").getAsJsonArray()) {
            JsonArray tokens = u.getAsJsonObject().getAsJsonArray("da_access_tokens");
            if (tokens != null) {
                for (JsonElement t : tokens) {
                    if (accessToken.equals(t.getAsString())) {
                        return u.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Login (username and password) or verify (token). Verify stores the device's
     * gcm_registration_id on the user when it is sent.
     */
    private static void authenticate(LocalServer.Call c) throws IOException {
        if (!c.server.knownClient(c.header("Client-Key"))) {
            c.send(401, "{\"error\":\"unknown client key\"}");
            return;
        }
        Map<String, String> form = c.form();
        JsonObject user = null;
        if (form.containsKey("token")) {
            user = c.server.userByToken(form.get("token"));
            if (user != null && form.get("gcm_registration_id") != null) {
                user.addProperty("gcm_registration_id", form.get("gcm_registration_id"));
            }
        } else {
            for (JsonElement e : c.server.data("users").getAsJsonArray()) {
                JsonObject u = e.getAsJsonObject();
                if (u.get("username").getAsString().equalsIgnoreCase(String.valueOf(form.get("username")))
                        && u.get("password").getAsString().equals(form.get("password"))) {
                    user = u;
                }
            }
        }
        if (user == null) {
            c.send(401, "{\"error\":\"invalid credentials\"}");
            return;
        }
        JsonObject wire = new JsonObject();
        for (String field : USER_FIELDS) {
            if (user.has(field)) {
                wire.add(field, user.get(field));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("user", wire);
        c.send(200, answer);
    }

    /** Gives the device of a platform user a new Drive Axle access token. */
    private static void driveAxleAuthenticate(LocalServer.Call c) throws IOException {
        Map<String, String> form = c.form();
        JsonObject user = c.server.userByToken(form.get("user_authentication[sdk_user_token]"));
        if (user == null || !c.server.knownClient(form.get("user_authentication[sdk_client_token]"))) {
            c.send(401, "{\"error\":\"invalid sdk tokens\"}");
            return;
        }
        String accessToken = UUID.randomUUID().toString();
        if (!user.has("da_access_tokens")) {
            user.add("da_access_tokens", new JsonArray());
        }
        user.getAsJsonArray("da_access_tokens").add(new JsonPrimitive(accessToken));
        user.addProperty("sdk_device_identifier", form.get("user_authentication[sdk_device_identifier]"));
        c.send(200, driveAxleAnswer(user, accessToken));
    }

    /** Checks an access token; stores the GCM registration id and its enabled flag when sent. */
    private static void driveAxleVerify(LocalServer.Call c) throws IOException {
        String accessToken = c.query().get("auth_token");
        JsonObject user = userByDriveAxleToken(c.server, accessToken);
        if (user == null) {
            c.send(401, "{\"error\":\"invalid auth_token\"}");
            return;
        }
        Map<String, String> form = c.form();
        if (form.containsKey("user_authentication[gcm_registration_id]")) {
            user.addProperty("gcm_registration_id", form.get("user_authentication[gcm_registration_id]"));
            user.addProperty("gcm_enabled", "1".equals(form.get("user_authentication[gcm_enabled]")));
        }
        c.send(200, driveAxleAnswer(user, accessToken));
    }

    private static JsonObject driveAxleAnswer(JsonObject user, String accessToken) {
        JsonObject auth = new JsonObject();
        auth.addProperty("access_token", accessToken);
        auth.add("configuration", user.has("drive_axle_configuration")
                ? user.get("drive_axle_configuration") : new JsonObject());
        JsonObject answer = new JsonObject();
        answer.add("user_authentication", auth);
        return answer;
    }

    /**
     * The portal's pages for the user of the portal token (in the path, or as ?id= when the app
     * was opened from a link): the start page, Hours of Service and PO Search (?po= searches).
     */
    private static void portalPage(LocalServer.Call c) throws IOException {
        String section = c.path(1) == null ? "" : c.path(1);
        String token = c.path(2).isEmpty() ? c.query().get("id") : c.path(2);
        JsonObject user = token == null ? null : c.server.userByPortalToken(token);
        if (user == null) {
            html(c, 403, "Driver Portal", "<p>Your portal session is not valid. Please log in again.</p>");
            return;
        }
        JsonObject portal = c.server.data("portal").getAsJsonObject();
        String name = user.getAsJsonObject("custom").has("full_name")
                ? user.getAsJsonObject("custom").get("full_name").getAsString() : user.get("username").getAsString();
        StringBuilder body = new StringBuilder();
        if (section.equals("HoursOfService/")) {
            JsonObject hours = portal.getAsJsonObject("hours").getAsJsonObject(user.get("username").getAsString());
            body.append("<h2>Hours of Service</h2>");
            if (hours == null) {
                body.append("<p>No hours recorded.</p>");
            } else {
                body.append("<table>");
                for (Map.Entry<String, JsonElement> e : hours.entrySet()) {
                    body.append("<tr><td>").append(esc(e.getKey())).append("</td><td>")
                        .append(esc(e.getValue().getAsString())).append("</td></tr>");
                }
                body.append("</table>");
            }
        } else if (section.equals("POSearch/")) {
            String po = c.query().get("po");
            body.append("<h2>PO Search</h2><form method=\"get\"><input name=\"po\" value=\"")
                .append(po == null ? "" : esc(po)).append("\"><input type=\"submit\" value=\"Search\"></form>");
            if (po != null) {
                int found = 0;
                for (JsonElement e : portal.getAsJsonArray("purchase_orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("po").getAsString().toLowerCase().contains(po.toLowerCase())) {
                        found++;
                        body.append("<p class=\"po\">").append(esc(o.get("po").getAsString())).append(": ")
                            .append(esc(o.get("customer").getAsString())).append(", load ")
                            .append(esc(o.get("load").getAsString())).append(", ")
                            .append(esc(o.get("status").getAsString())).append("</p>");
                    }
                }
                if (found == 0) {
                    body.append("<p>No purchase order matches.</p>");
                }
            }
        } else {
            body.append("<h2>Welcome, ").append(esc(name)).append("</h2><ul>")
                .append("<li><a href=\"HoursOfService/").append(token).append("\">Hours of Service</a></li>")
                .append("<li><a href=\"POSearch/").append(token).append("\">PO Search</a></li></ul>");
            JsonArray files = portal.getAsJsonObject("files").getAsJsonArray(user.get("username").getAsString());
            if (files != null) {
                body.append("<h3>Documents</h3><ul>");
                for (JsonElement e : files) {
                    JsonObject f = e.getAsJsonObject();
                    body.append("<li><a class=\"pdf\" href=\"").append(c.server.baseUrl()).append("/portal/files/")
                        .append(token).append('/').append(esc(f.get("name").getAsString())).append("\">")
                        .append(esc(f.get("title").getAsString())).append(" (PDF)</a></li>");
                }
                body.append("</ul>");
            }
        }
        html(c, 200, "Driver Portal", body.toString());
    }

    /** A PDF offered by the portal to the user of the token, made from the file's title. */
    private static void portalFile(LocalServer.Call c) throws IOException {
        JsonObject user = c.server.userByPortalToken(c.path(1));
        JsonArray files = user == null ? null
                : c.server.data("portal").getAsJsonObject().getAsJsonObject("files").getAsJsonArray(user.get("username").getAsString());
        if (files != null) {
            for (JsonElement e : files) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("name").getAsString().equals(c.path(2))) {
                    c.exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + c.path(2));
                    c.send(200, "application/pdf", pdf(f.get("title").getAsString()));
                    return;
                }
            }
        }
        c.send(404, "{\"error\":\"no such file\"}");
    }

    /** A one-page PDF that shows the line of text. */
    private static byte[] pdf(String text) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
            "<< /Type /Catalog /Pages 2 0 R >>",
            "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
            "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
            "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
            .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static void html(LocalServer.Call c, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        c.send(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
