/*
 * Part of the local server in stubs/server (see LocalServer): a replacement for the servers that
 * the app calls, not the real service.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * The legacy inbox of the messaging host (GET /messages since a handle, POST replies and composed
 * messages, PUT read and deleted marks) on the messages in data/messages.json, and the push part
 * of GCM on data/gcm.json: registration ids handed out to the app's GoogleCloudMessaging stand-in,
 * a send to a user's device (through the gcm_registration_id that verify stored on the user) and
 * the queue of sent pushes that the host delivers to the app as c2dm RECEIVE broadcasts.
 */
class MessagesApi {
    static void register(LocalServer s) {
        s.route("GET", "/messages", MessagesApi::list);
        s.route("POST", "/messages/([^/]+)/replies", MessagesApi::reply);
        s.route("PUT", "/messages/([^/]+)", MessagesApi::update);
        s.route("POST", "/gcm/register", MessagesApi::gcmRegister);
        s.route("POST", "/gcm/unregister", MessagesApi::gcmUnregister);
        s.route("POST", "/gcm/send", MessagesApi::gcmSend);
        s.route("GET", "/gcm/pushes", MessagesApi::gcmPushes);
    }

    // ---- inbox

    private static JsonObject store(LocalServer.Call c) {
        return c.server.data("messages").getAsJsonObject();
    }

    private static JsonObject find(LocalServer.Call c, JsonObject user, String id) {
        for (JsonElement e : store(c).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (id.equals(m.get("id").getAsString()) && owned(m, user)) {
                return m;
            }
        }
        return null;
    }

    private static boolean owned(JsonObject m, JsonObject user) {
        return m.get("user").getAsString().equals(user.get("username").getAsString());
    }

    /** Each change takes the next sequence number; a since-handle is the last one a client saw. */
    private static void touch(LocalServer.Call c, JsonObject m) {
        JsonObject store = store(c);
        int seq = store.get("seq").getAsInt() + 1;
        store.addProperty("seq", seq);
        m.addProperty("seq", seq);
    }

    /** The message as the app reads it (without the server's own user and seq). */
    private static JsonObject wire(JsonObject m) {
        JsonObject o = new JsonObject();
        for (String k : new String[] {"id", "subject", "sender", "parent_id", "sent_at", "read_at", "deleted_at",
                "response_type", "response_id", "body"}) {
            o.add(k, m.has(k) ? m.get(k) : JsonNull.INSTANCE);
        }
        return o;
    }

    private static void list(LocalServer.Call c) throws IOException {
        JsonObject user = c.tokenUser();
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        String since = c.query().get("since");
        int from;
        try {
            from = since == null ? 0 : Integer.parseInt(since);
        } catch (NumberFormatException e) {
            c.send(400, "{\"error\":\"bad since handle\"}");
            return;
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : store(c).getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (owned(m, user) && m.get("seq").getAsInt() > from) {
                out.add(wire(m));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("messages", out);
        answer.addProperty("since_handle", store(c).get("seq").getAsString());
        c.send(200, answer);
    }

    /** A reply to a message ("new" as the parent for a message the driver composed). */
    private static void reply(LocalServer.Call c) throws IOException {
        JsonObject user = c.tokenUser();
        String parent = c.path(1);
        String body = c.form().get("message");
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        if (!"new".equals(parent) && find(c, user, parent) == null) {
            c.send(404, "{\"error\":\"no message " + parent + "\"}");
            return;
        }
        if (body == null || body.isEmpty()) {
            c.send(422, "{\"error\":\"message is empty\"}");
            return;
        }
        JsonObject store = store(c);
        int id = store.get("next_id").getAsInt();
        store.addProperty("next_id", id + 1);
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(id));
        m.addProperty("user", user.get("username").getAsString());
        m.addProperty("parent_id", parent);
        m.addProperty("sender", user.get("username").getAsString());
        m.addProperty("sent_at", precise(new Date()));
        m.addProperty("body", body);
        touch(c, m);
        store.getAsJsonArray("messages").add(m);
        c.send(201, wire(m));
    }

    /** Read and deleted marks, sent as "yyyy-MM-dd HH:mm:ss" in GMT. */
    private static void update(LocalServer.Call c) throws IOException {
        JsonObject user = c.tokenUser();
        if (user == null) {
            c.send(401, "{\"error\":\"unauthorized\"}");
            return;
        }
        JsonObject m = find(c, user, c.path(1));
        if (m == null) {
            c.send(404, "{\"error\":\"no message " + c.path(1) + "\"}");
            return;
        }
        Map<String, String> form = c.form();
        try {
            for (String k : new String[] {"read_at", "deleted_at"}) {
                if (form.get(k) != null) {
                    m.addProperty(k, precise(coarse().parse(form.get(k))));
                }
            }
        } catch (ParseException e) {
            c.send(422, "{\"error\":\"bad date\"}");
            return;
        }
        touch(c, m);
        c.send(200, wire(m));
    }

    private static SimpleDateFormat coarse() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    /** The form MessagingAPIClient.parsePreciseDate reads: its last character is dropped. */
    private static String precise(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(d) + "Z";
    }

    // ---- push

    private static JsonObject gcm(LocalServer.Call c) {
        return c.server.data("gcm").getAsJsonObject();
    }

    private static JsonObject registration(LocalServer.Call c, String id) {
        for (JsonElement e : gcm(c).getAsJsonArray("registrations")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Hands out a registration id for the app and sender ids. */
    private static void gcmRegister(LocalServer.Call c) throws IOException {
        Map<String, String> form = c.form();
        if (form.get("sender") == null || form.get("app") == null) {
            c.send(400, "{\"error\":\"INVALID_SENDER\"}");
            return;
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", "gcm-" + UUID.randomUUID());
        r.addProperty("sender", form.get("sender"));
        r.addProperty("app", form.get("app"));
        gcm(c).getAsJsonArray("registrations").add(r);
        JsonObject answer = new JsonObject();
        answer.addProperty("registration_id", r.get("id").getAsString());
        c.send(200, answer);
    }

    private static void gcmUnregister(LocalServer.Call c) throws IOException {
        JsonObject r = registration(c, String.valueOf(c.form().get("registration_id")));
        if (r == null) {
            c.send(404, "{\"error\":\"NOT_REGISTERED\"}");
            return;
        }
        JsonArray kept = new JsonArray();
        for (JsonElement e : gcm(c).getAsJsonArray("registrations")) {
            if (e != r) {
                kept.add(e);
            }
        }
        gcm(c).add("registrations", kept);
        c.send(200, "{}");
    }

    /**
     * Sends a push to the device of the user named by "username": every other form field is the
     * push's data. The device is the registration id that the user's last verify sent, if it is
     * still registered.
     */
    private static void gcmSend(LocalServer.Call c) throws IOException {
        Map<String, String> form = c.form();
        JsonObject user = null;
        for (JsonElement e : c.server.data("users").getAsJsonArray()) {
            if (e.getAsJsonObject().get("username").getAsString().equals(form.get("username"))) {
                user = e.getAsJsonObject();
            }
        }
        if (user == null) {
            c.send(404, "{\"error\":\"no such user\"}");
            return;
        }
        JsonElement id = user.get("gcm_registration_id");
        JsonObject r = id == null || id.isJsonNull() ? null : registration(c, id.getAsString());
        if (r == null) {
            c.send(404, "{\"error\":\"NotRegistered\"}");
            return;
        }
        JsonObject data = new JsonObject();
        for (Map.Entry<String, String> f : form.entrySet()) {
            if (!f.getKey().equals("username")) {
                data.addProperty(f.getKey(), f.getValue());
            }
        }
        JsonObject push = new JsonObject();
        push.add("registration_id", r.get("id"));
        push.add("app", r.get("app"));
        push.add("from", r.get("sender"));
        push.add("data", data);
        gcm(c).getAsJsonArray("pushes").add(push);
        c.send(200, push);
    }

    /** The pushes sent since the last call, for the host to deliver; they leave the queue. */
    private static void gcmPushes(LocalServer.Call c) throws IOException {
        c.send(200, gcm(c).getAsJsonArray("pushes"));
        gcm(c).add("pushes", new JsonArray());
    }
}
