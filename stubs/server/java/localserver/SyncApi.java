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
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * The forms sync of the platform host (GET and PUT /sync) on data/sync_forms.json (forms, form
 * versions and their fields, the same for every user) and data/sync_transactions.json (each user's
 * conversation transactions: dispatch's messages and what the driver sent).
 *
 * Each entity's hash is the SHA-256 of its properties, so it changes with every change. GET /sync
 * lists the hash of every form, form version, field and undeleted transaction of the caller, or
 * answers 304 when If-None-Match is "v1-" and the SHA-256 of those hashes, ordered by uuid and
 * joined with U+001E. PUT /sync takes a JSON object keyed by uuid: a transaction with a
 * conversation_uuid that is new here is stored (sent now); for a known transaction the read_at and
 * deleted_at given are applied; any other entry only asks for the entity. It answers with the
 * current entity for each uuid it knows.
 */
class SyncApi {
    static void register(LocalServer s) {
        s.route("GET", "/sync", SyncApi::hashes);
        s.route("PUT", "/sync", SyncApi::put);
    }

    private static JsonArray forms(LocalServer.Call c, String kind) {
        return c.server.data("sync_forms").getAsJsonObject().getAsJsonArray(kind);
    }

    private static JsonArray transactions(LocalServer.Call c) {
        return c.server.data("sync_transactions").getAsJsonObject().getAsJsonArray("transactions");
    }

    /** Every entity the user may sync, as type and stored object, by uuid. */
    private static Map<String, Object[]> entities(LocalServer.Call c, JsonObject user, boolean withDeleted) {
        Map<String, Object[]> all = new TreeMap<String, Object[]>();
        put(all, "form", forms(c, "forms"));
        put(all, "form_version", forms(c, "form_versions"));
        put(all, "form_version_field", forms(c, "fields"));
        String username = user.get("username").getAsString();
        for (JsonElement e : transactions(c)) {
            JsonObject tx = e.getAsJsonObject();
            if (username.equals(tx.get("user").getAsString()) && (withDeleted || isNull(tx, "deleted_at"))) {
                all.put(tx.get("uuid").getAsString(), new Object[] { "transaction", tx });
            }
        }
        return all;
    }

    private static void put(Map<String, Object[]> all, String type, JsonArray list) {
        for (JsonElement e : list) {
            all.put(e.getAsJsonObject().get("uuid").getAsString(), new Object[] { type, e.getAsJsonObject() });
        }
    }

    private static boolean isNull(JsonObject o, String key) {
        return !o.has(key) || o.get(key).isJsonNull();
    }

    /** The properties the app receives: the stored ones without the owner, plus the hash. */
    private static JsonObject properties(JsonObject stored) {
        JsonObject p = new JsonObject();
        for (Map.Entry<String, JsonElement> e : stored.entrySet()) {
            if (!e.getKey().equals("user") && !e.getKey().equals("hash")) {
                p.add(e.getKey(), e.getValue());
            }
        }
        p.addProperty("hash", sha256(p.toString()));
        return p;
    }

    private static String hash(JsonObject stored) {
        return properties(stored).get("hash").getAsString();
    }

    private static void hashes(LocalServer.Call c) throws IOException {
        JsonObject user = c.tokenUser();
        if (user == null) {
            c.send(401, "{\"error\":\"not authorized\"}");
            return;
        }
        JsonObject hashes = new JsonObject();
        StringBuilder joined = new StringBuilder();
        // The TreeMap orders by uuid as String.compareTo does.
        for (Map.Entry<String, Object[]> e : entities(c, user, false).entrySet()) {
            String h = hash((JsonObject) e.getValue()[1]);
            hashes.addProperty(e.getKey(), h);
            if (joined.length() > 0) {
                joined.append('\u001e');
            }
            joined.append(h);
        }
        String etag = "v1-" + sha256(joined.toString());
        if (etag.equals(c.header("If-None-Match"))) {
            c.send(304, "");
            return;
        }
        JsonObject body = new JsonObject();
        body.add("hashes", hashes);
        c.send(200, body);
    }

    private static void put(LocalServer.Call c) throws IOException {
        JsonObject user = c.tokenUser();
        if (user == null) {
            c.send(401, "{\"error\":\"not authorized\"}");
            return;
        }
        JsonObject request = c.json().getAsJsonObject();
        Map<String, Object[]> known = entities(c, user, true);
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : request.entrySet()) {
            String uuid = e.getKey();
            JsonObject change = e.getValue().getAsJsonObject();
            Object[] entity = known.get(uuid);
            if (change.has("type") && "transaction".equals(change.get("type").getAsString())) {
                JsonObject props = change.getAsJsonObject("properties");
                if (entity == null && props.has("conversation_uuid")) {
                    entity = new Object[] { "transaction", newTransaction(user, uuid, props) };
                    transactions(c).add((JsonObject) entity[1]);
                } else if (entity != null && "transaction".equals(entity[0])) {
                    JsonObject tx = (JsonObject) entity[1];
                    for (String key : new String[] { "read_at", "deleted_at" }) {
                        if (props.has(key)) {
                            tx.add(key, props.get(key));
                        }
                    }
                }
            }
            if (entity != null) {
                JsonObject answer = new JsonObject();
                answer.addProperty("type", (String) entity[0]);
                answer.add("properties", properties((JsonObject) entity[1]));
                out.add(uuid, answer);
            }
        }
        JsonObject body = new JsonObject();
        body.add("entities", out);
        c.send(200, body);
    }

    /** A transaction composed on the device, sent now; the driver's own are "inbound". */
    private static JsonObject newTransaction(JsonObject user, String uuid, JsonObject props) {
        JsonObject tx = new JsonObject();
        tx.addProperty("user", user.get("username").getAsString());
        tx.addProperty("uuid", uuid);
        tx.add("conversation_uuid", props.get("conversation_uuid"));
        tx.add("form_version_uuid", value(props, "form_version_uuid"));
        tx.addProperty("direction", "inbound");
        tx.add("composed_at", value(props, "composed_at"));
        tx.addProperty("sent_at", now());
        tx.add("read_at", value(props, "read_at"));
        tx.add("deleted_at", value(props, "deleted_at"));
        tx.add("load_reference", value(props, "load_reference"));
        tx.add("response_form_version_uuids", new JsonArray());
        tx.add("data", props.has("data") ? props.get("data") : new JsonObject());
        return tx;
    }

    private static JsonElement value(JsonObject o, String key) {
        return o.has(key) ? o.get(key) : JsonNull.INSTANCE;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static String sha256(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
