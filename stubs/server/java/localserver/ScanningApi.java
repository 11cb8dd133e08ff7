/*
 * Part of the local server in stubs/server (see LocalServer): a replacement for the servers that
 * the app calls, not the real service.
 */
package localserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Drive Axle's document side (base URL + /da), as the scanning SDK speaks it:
 * <ul>
 * <li>the upload protocol: POST /da/upload_tokens opens a document, POST
 * /da/upload_tokens/{doc}/upload_pages hands out a page's upload token with the storage URL and the
 * form fields to post the file with, POST /storage/uploads takes the file (multipart, like an S3
 * form post), PUT /da/upload_tokens/{doc}/upload_pages/{page} finalizes the page and PUT
 * /da/upload_tokens/{doc} sends the document;</li>
 * <li>the sent documents: GET /da/api/documents/sent.json (paged, next_batch carries the token),
 * GET /da/api/documents/{uuid}.json (details_url), and the page images (original as uploaded,
 * enhanced = turned and cropped by the page's transformation; full, preview and thumbnail sizes)
 * and the PDF of each document;</li>
 * <li>the rescan requests of rescan_requests.json: GET /da/api/rescan_requests.json, PUT
 * /da/api/rescan_requests/{id}.json (decline with decline_reason_id); a document sent with
 * rescan_request_id completes its request.</li>
 * </ul>
 * Documents and the recipient of each user are kept in scanning.json; the uploaded files in memory
 * (the documents that the data file starts with show a sketch of a page).
 */
class ScanningApi {
    private static final int PAGE_SIZE = 10;
    private static final int PREVIEW_WIDTH = 800;
    private static final int THUMBNAIL_WIDTH = 150;

    /** The uploaded page files, by page uuid. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<String, byte[]>();

    static void register(LocalServer s) {
        s.route("POST", "/da/upload_tokens", ScanningApi::openDocument);
        s.route("POST", "/da/upload_tokens/([^/]+)/upload_pages", ScanningApi::pageToken);
        s.route("PUT", "/da/upload_tokens/([^/]+)/upload_pages/([^/]+)", ScanningApi::finalizePage);
        s.route("PUT", "/da/upload_tokens/([^/]+)", ScanningApi::sendDocument);
        s.route("POST", "/storage/uploads", ScanningApi::storeFile);
        s.route("GET", "/da/api/documents/sent\\.json", ScanningApi::sentDocuments);
        s.route("GET", "/da/api/documents/([^/]+)\\.json", ScanningApi::documentDetails);
        s.route("GET", "/da/documents/([^/]+)/pages/(\\d+)/(original|enhanced)_(full|preview|thumbnail)\\.jpg",
                ScanningApi::pageImage);
        s.route("GET", "/da/documents/([^/]+)\\.pdf", ScanningApi::pdf);
        s.route("GET", "/da/api/rescan_requests\\.json", ScanningApi::rescanRequests);
        s.route("PUT", "/da/api/rescan_requests/([^/]+)\\.json", ScanningApi::declineRescan);
        s.route("GET", "/da/rescan_requests/([^/]+)/pages/(\\d+)/thumbnail\\.jpg", ScanningApi::rescanThumbnail);
    }

    // The upload protocol

    private static void openDocument(LocalServer.Call c) throws IOException {
        Map<String, String> p = params(c);
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, p.get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return;
        }
        JsonObject doc = new JsonObject();
        doc.addProperty("uuid", UUID.randomUUID().toString());
        doc.addProperty("username", user.get("username").getAsString());
        doc.addProperty("state", "open");
        doc.addProperty("created_at", date(new Date()));
        doc.add("pages", new JsonArray());
        if (!applyUploadToken(c, doc, p)) {
            return;
        }
        documents(c.server).add(doc);
        c.send(200, wrap("upload_token", publicToken(doc)));
    }

    /** A page's upload token: its uuid, the storage URL and the form fields to post the file with. */
    private static void pageToken(LocalServer.Call c) throws IOException {
        Map<String, String> p = params(c);
        JsonObject doc = ownDocument(c, p, "open");
        if (doc == null) {
            return;
        }
        JsonObject page = p.get("uuid") == null ? null : findByUuid(doc.getAsJsonArray("pages"), p.get("uuid"));
        if (page == null) {
            page = new JsonObject();
            page.addProperty("uuid", p.get("uuid") != null ? p.get("uuid") : UUID.randomUUID().toString());
            page.addProperty("uploaded", false);
            page.addProperty("finalized", false);
            doc.getAsJsonArray("pages").add(page);
        }
        // Each token gets a new signature; only the last one handed out is accepted.
        page.addProperty("key", "uploads/" + doc.get("uuid").getAsString() + "/" + page.get("uuid").getAsString() + ".jpg");
        page.addProperty("signature", UUID.randomUUID().toString());
        JsonObject token = new JsonObject();
        token.addProperty("uuid", page.get("uuid").getAsString());
        token.addProperty("url", c.server.baseUrl() + "/storage/uploads");
        token.addProperty("form_key", page.get("key").getAsString());
        token.addProperty("form_acl", "private");
        token.addProperty("form_signature", page.get("signature").getAsString());
        c.send(200, wrap("upload_token", token));
    }

    /** The storage's form post: the fields of a page token, then the file. */
    private static void storeFile(LocalServer.Call c) throws IOException {
        Map<String, byte[]> parts = multipart(c);
        String key = text(parts.get("key"));
        byte[] file = parts.get("file");
        for (JsonElement d : documents(c.server)) {
            for (JsonElement pe : d.getAsJsonObject().getAsJsonArray("pages")) {
                JsonObject page = pe.getAsJsonObject();
                if (key != null && page.has("key") && key.equals(page.get("key").getAsString())) {
                    // The signature is only compared with the random value that the last page
                    // token for this key handed out, and the acl field and any policy are not
                    // checked at all; S3 itself checks a signature computed over the form's policy
                    // document with the uploader's secret key.
                    if (!page.get("signature").getAsString().equals(text(parts.get("signature")))) {
                        c.send(403, "application/xml", "<Error><Code>SignatureDoesNotMatch</Code></Error>".getBytes(StandardCharsets.UTF_8));
                    } else if (file == null || file.length == 0) {
                        c.send(400, "application/xml", "<Error><Code>MissingFile</Code></Error>".getBytes(StandardCharsets.UTF_8));
                    } else {
                        FILES.put(page.get("uuid").getAsString(), file);
                        page.addProperty("uploaded", true);
                        c.send(204, "application/xml", new byte[0]);
                    }
                    return;
                }
            }
        }
        c.send(403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(StandardCharsets.UTF_8));
    }

    private static void finalizePage(LocalServer.Call c) throws IOException {
        Map<String, String> p = params(c);
        JsonObject doc = ownDocument(c, p, "open");
        if (doc == null) {
            return;
        }
        JsonObject page = findByUuid(doc.getAsJsonArray("pages"), c.path(2));
        if (page == null) {
            c.send(404, "{\"error\":\"No such page.\"}");
        } else if (!page.get("uploaded").getAsBoolean()) {
            c.send(422, "{\"error\":\"The page's file has not been uploaded.\"}");
        } else {
            page.addProperty("finalized", true);
            JsonObject answer = new JsonObject();
            answer.addProperty("uuid", page.get("uuid").getAsString());
            answer.addProperty("finalized", true);
            c.send(200, wrap("upload_page", answer));
        }
    }

    /** Sends the document: every page must be finalized; a rescan upload completes its request. */
    private static void sendDocument(LocalServer.Call c) throws IOException {
        Map<String, String> p = params(c);
        JsonObject doc = ownDocument(c, p, null);
        if (doc == null) {
            return;
        }
        if ("sent".equals(doc.get("state").getAsString())) {
            // A repeated send (its first answer was lost) gets the same answer.
            c.send(200, wrap("document", sentDocument(c.server, doc, false)));
            return;
        }
        if (!applyUploadToken(c, doc, p)) {
            return;
        }
        orderPages(doc);
        JsonArray pages = doc.getAsJsonArray("pages");
        if (pages.size() == 0) {
            c.send(422, "{\"error\":\"The document has no pages.\"}");
            return;
        }
        for (JsonElement page : pages) {
            if (!page.getAsJsonObject().get("finalized").getAsBoolean()) {
                c.send(422, "{\"error\":\"Page " + page.getAsJsonObject().get("uuid").getAsString() + " is not finalized.\"}");
                return;
            }
        }
        doc.addProperty("state", "sent");
        doc.addProperty("sent_at", date(new Date()));
        doc.addProperty("sequence", sentCount(c.server) + 1);
        if (doc.has("rescan_request_id")) {
            JsonObject req = rescanRequest(c.server, doc.get("rescan_request_id").getAsString());
            req.addProperty("status", "completed");
        }
        c.send(200, wrap("document", sentDocument(c.server, doc, false)));
    }

    /**
     * Takes the upload_token[...] fields (types, numbers, metadata, transformations, rescan) into the
     * document; answers 422 and false when one is malformed or names an unknown rescan request.
     */
    private static boolean applyUploadToken(LocalServer.Call c, JsonObject doc, Map<String, String> p) throws IOException {
        try {
            JsonArray types = new JsonArray();
            if (p.get("upload_token[document_types]") != null) {
                for (String t : p.get("upload_token[document_types]").split("\\|")) {
                    if (!t.isEmpty()) {
                        types.add(new com.google.gson.JsonPrimitive(t));
                    }
                }
            }
            doc.add("document_types", types);
            putString(doc, "load_number", p.get("upload_token[loadNumber]"));
            putString(doc, "bill_of_lading_number", p.get("upload_token[billOfLadingNumber]"));
            doc.add("custom_metadata", p.get("upload_token[custom_metadata]") == null ? new JsonObject()
                    : new JsonParser().parse(p.get("upload_token[custom_metadata]")).getAsJsonObject());
            doc.add("transformation", p.get("upload_token[transformation]") == null ? new JsonArray()
                    : new JsonParser().parse(p.get("upload_token[transformation]")).getAsJsonArray());
            doc.addProperty("automatically_set_recipient", "true".equals(p.get("upload_token[automatically_set_recipient]")));
        } catch (RuntimeException e) {
            c.send(422, "{\"error\":\"Malformed upload token: " + e.getMessage().replace('"', '\'') + "\"}");
            return false;
        }
        String rescanId = p.get("upload_token[rescan_request_id]");
        if (rescanId != null) {
            JsonObject req = rescanRequest(c.server, rescanId);
            if (req == null || !req.get("username").getAsString().equals(doc.get("username").getAsString())
                    || !"open".equals(req.get("status").getAsString())) {
                c.send(422, "{\"error\":\"No open rescan request " + rescanId + ".\"}");
                return false;
            }
            doc.addProperty("rescan_request_id", rescanId);
        }
        return true;
    }

    /**
     * Puts the pages in the order of the transformations' page numbers (uploaded order otherwise).
     * When every transformation names its page, a page that none names (removed on the phone after
     * its upload) is dropped.
     */
    private static void orderPages(JsonObject doc) {
        final Map<String, Integer> numbers = new LinkedHashMap<String, Integer>();
        boolean allNamed = doc.getAsJsonArray("transformation").size() > 0;
        for (JsonElement t : doc.getAsJsonArray("transformation")) {
            JsonObject o = t.getAsJsonObject();
            if (o.has("uuid") && o.has("pageNumber")) {
                numbers.put(o.get("uuid").getAsString(), o.get("pageNumber").getAsInt());
            } else {
                allNamed = false;
            }
        }
        List<JsonElement> pages = new ArrayList<JsonElement>();
        for (JsonElement page : doc.getAsJsonArray("pages")) {
            if (!allNamed || numbers.containsKey(page.getAsJsonObject().get("uuid").getAsString())) {
                pages.add(page);
            }
        }
        pages.sort((a, b) -> Integer.compare(
                numbers.getOrDefault(a.getAsJsonObject().get("uuid").getAsString(), Integer.MAX_VALUE),
                numbers.getOrDefault(b.getAsJsonObject().get("uuid").getAsString(), Integer.MAX_VALUE)));
        JsonArray sorted = new JsonArray();
        for (JsonElement page : pages) {
            sorted.add(page);
        }
        doc.add("pages", sorted);
    }

    // Sent documents

    private static void sentDocuments(LocalServer.Call c) throws IOException {
        Map<String, String> q = c.query();
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, q.get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return;
        }
        boolean onlyReady = "true".equals(q.get("only_ready"));
        boolean history = "true".equals(q.get("include_history"));
        String search = q.get("pro_number");
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonElement d : documents(c.server)) {
            JsonObject doc = d.getAsJsonObject();
            if ("sent".equals(doc.get("state").getAsString())
                    && doc.get("username").getAsString().equals(user.get("username").getAsString())
                    && (search == null || contains(doc, "load_number", search) || contains(doc, "bill_of_lading_number", search))) {
                found.add(doc);
            }
        }
        // Newest first.
        found.sort((a, b) -> Integer.compare(b.get("sequence").getAsInt(), a.get("sequence").getAsInt()));
        int page = q.get("page") == null ? 1 : Integer.parseInt(q.get("page"));
        JsonArray list = new JsonArray();
        // A sent document is processed at once, so every one is ready and only_ready filters nothing.
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(found.size(), page * PAGE_SIZE); i++) {
            list.add(wrap("document", sentDocument(c.server, found.get(i), history)));
        }
        JsonObject answer = new JsonObject();
        if (page * PAGE_SIZE < found.size()) {
            answer.addProperty("next_batch", c.server.baseUrl() + "/da/api/documents/sent.json?only_ready=" + onlyReady
                    + "&include_history=" + history + "&auth_token=" + enc(q.get("auth_token"))
                    + (search == null ? "" : "&pro_number=" + enc(search)) + "&page=" + (page + 1));
        } else {
            answer.add("next_batch", JsonNull.INSTANCE);
        }
        answer.add("documents", list);
        c.send(200, answer);
    }

    private static void documentDetails(LocalServer.Call c) throws IOException {
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, c.query().get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return;
        }
        JsonObject doc = findByUuid(documents(c.server), c.path(1));
        if (doc == null || !"sent".equals(doc.get("state").getAsString())
                || !doc.get("username").getAsString().equals(user.get("username").getAsString())) {
            c.send(404, "{\"error\":\"No such document.\"}");
            return;
        }
        c.send(200, wrap("document", sentDocument(c.server, doc, true)));
    }

    /** A sent document as the app reads it (underscored names, dates as yyyy-MM-dd'T'HH:mm:ssZ). */
    private static JsonObject sentDocument(LocalServer server, JsonObject doc, boolean history) {
        String base = server.baseUrl() + "/da/documents/" + doc.get("uuid").getAsString();
        JsonObject user = null;
        for (JsonElement u : server.data("users").getAsJsonArray()) {
            if (u.getAsJsonObject().get("username").getAsString().equals(doc.get("username").getAsString())) {
                user = u.getAsJsonObject();
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("uuid", doc.get("uuid").getAsString());
        List<String> types = new ArrayList<String>();
        for (JsonElement t : doc.getAsJsonArray("document_types")) {
            types.add(t.getAsString());
        }
        d.addProperty("document_type_string", types.isEmpty() ? "Document" : String.join(", ", types));
        JsonObject status = new JsonObject();
        status.addProperty("code", "delivered");
        status.addProperty("name", "Delivered");
        d.add("status", status);
        copy(doc, d, "bill_of_lading_number");
        copy(doc, d, "load_number");
        JsonObject createdBy = new JsonObject();
        createdBy.addProperty("name", user.getAsJsonObject("custom").has("full_name")
                ? user.getAsJsonObject("custom").get("full_name").getAsString() : user.get("username").getAsString());
        createdBy.addProperty("email", user.get("username").getAsString() + "@drivers.example.com");
        d.add("created_by", createdBy);
        JsonObject recipient = server.data("scanning").getAsJsonObject().getAsJsonObject("recipients")
                .getAsJsonObject(doc.get("username").getAsString());
        JsonObject sentTo = new JsonObject();
        sentTo.addProperty("email", recipient.get("email").getAsString());
        sentTo.addProperty("sent_at", doc.get("sent_at").getAsString());
        sentTo.addProperty("last_transmission_status", "delivered");
        JsonObject customer = new JsonObject();
        customer.addProperty("id", recipient.get("id").getAsLong());
        customer.addProperty("name", recipient.get("name").getAsString());
        sentTo.add("customer", customer);
        d.add("last_sent_to", sentTo);
        d.addProperty("created_at", doc.get("created_at").getAsString());
        d.addProperty("default_version", "enhanced");
        d.addProperty("details_url", server.baseUrl() + "/da/api/documents/" + doc.get("uuid").getAsString() + ".json");
        d.addProperty("pdf_url", base + ".pdf");
        d.addProperty("header", d.get("document_type_string").getAsString()
                + (doc.has("load_number") ? " for load " + doc.get("load_number").getAsString() : ""));
        JsonArray pages = doc.getAsJsonArray("pages");
        d.addProperty("number_of_pages", pages.size());
        d.addProperty("thumbnail_url", base + "/pages/1/enhanced_thumbnail.jpg");
        JsonArray list = new JsonArray();
        for (int n = 1; n <= pages.size(); n++) {
            JsonObject page = new JsonObject();
            for (String version : new String[] {"original", "enhanced"}) {
                for (String size : new String[] {"full", "preview", "thumbnail"}) {
                    page.addProperty(version + "_" + size + "_url", base + "/pages/" + n + "/" + version + "_" + size + ".jpg");
                }
            }
            page.addProperty("full_url", base + "/pages/" + n + "/enhanced_full.jpg");
            page.addProperty("preview_url", base + "/pages/" + n + "/enhanced_preview.jpg");
            page.addProperty("page_number", n);
            list.add(wrap("page", page));
        }
        d.add("pages", list);
        copy(doc, d, "rescan_request_id");
        if (history) {
            JsonArray h = new JsonArray();
            h.add(sentTo);
            d.add("history", h);
        }
        d.addProperty("failed", false);
        d.addProperty("ready", true);
        return d;
    }

    private static void pageImage(LocalServer.Call c) throws IOException {
        JsonObject doc = findByUuid(documents(c.server), c.path(1));
        int n = Integer.parseInt(c.path(2));
        if (doc == null || !"sent".equals(doc.get("state").getAsString()) || n < 1 || n > doc.getAsJsonArray("pages").size()) {
            c.send(404, "{\"error\":\"No such page.\"}");
            return;
        }
        c.send(200, "image/jpeg", pageJpeg(doc, n, c.path(3), c.path(4)));
    }

    /** A page's image: the original as uploaded, or enhanced (turned and cropped); full size or scaled. */
    private static byte[] pageJpeg(JsonObject doc, int n, String version, String size) throws IOException {
        JsonObject page = doc.getAsJsonArray("pages").get(n - 1).getAsJsonObject();
        byte[] file = FILES.get(page.get("uuid").getAsString());
        if (file == null) {
            // A document of the data file: its scan is a sketch of a letter page.
            file = jpeg(pageSketch(850, 1100));
        }
        if ("original".equals(version) && "full".equals(size)) {
            return file;
        }
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(file));
        if ("enhanced".equals(version)) {
            JsonObject t = transformation(doc, page.get("uuid").getAsString(), n);
            if (t != null) {
                img = rotate(img, t.has("rotation") ? t.get("rotation").getAsInt() : 0);
                if (t.has("cropBounds")) {
                    img = crop(img, t.getAsJsonObject("cropBounds"));
                }
            }
        }
        if (!"full".equals(size)) {
            img = scale(img, "preview".equals(size) ? PREVIEW_WIDTH : THUMBNAIL_WIDTH);
        }
        return jpeg(img);
    }

    private static JsonObject transformation(JsonObject doc, String pageUuid, int pageNumber) {
        JsonObject byNumber = null;
        for (JsonElement e : doc.getAsJsonArray("transformation")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("uuid") && t.get("uuid").getAsString().equals(pageUuid)) {
                return t;
            }
            if (t.has("pageNumber") && t.get("pageNumber").getAsInt() == pageNumber) {
                byNumber = t;
            }
        }
        return byNumber;
    }

    /** The document's enhanced pages as a PDF, one JPEG image per page. */
    private static void pdf(LocalServer.Call c) throws IOException {
        JsonObject doc = findByUuid(documents(c.server), c.path(1));
        if (doc == null || !"sent".equals(doc.get("state").getAsString())) {
            c.send(404, "{\"error\":\"No such document.\"}");
            return;
        }
        int pages = doc.getAsJsonArray("pages").size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<Integer>();
        write(out, "%PDF-1.4\n");
        // Objects: 1 catalog, 2 page tree, then per page: page, content, image.
        offsets.add(out.size());
        write(out, "1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        offsets.add(out.size());
        write(out, "2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + pages + " >> endobj\n");
        for (int i = 0; i < pages; i++) {
            byte[] jpeg = pageJpeg(doc, i + 1, "enhanced", "full");
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(jpeg));
            int w = img.getWidth();
            int h = img.getHeight();
            int obj = 3 + 3 * i;
            String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q\n";
            offsets.add(out.size());
            write(out, obj + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents "
                    + (obj + 1) + " 0 R /Resources << /XObject << /Im " + (obj + 2) + " 0 R >> >> >> endobj\n");
            offsets.add(out.size());
            write(out, (obj + 1) + " 0 obj << /Length " + content.length() + " >> stream\n" + content + "endstream endobj\n");
            offsets.add(out.size());
            write(out, (obj + 2) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.length + " >> stream\n");
            out.write(jpeg);
            write(out, "\nendstream endobj\n");
        }
        int xref = out.size();
        StringBuilder x = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int o : offsets) {
            x.append(String.format("%010d 00000 n \n", o));
        }
        x.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        write(out, x.toString());
        c.send(200, "application/pdf", out.toByteArray());
    }

    // Rescan requests

    private static void rescanRequests(LocalServer.Call c) throws IOException {
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, c.query().get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return;
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : c.server.data("rescan_requests").getAsJsonArray()) {
            JsonObject req = e.getAsJsonObject();
            if (req.get("username").getAsString().equals(user.get("username").getAsString())
                    && "open".equals(req.get("status").getAsString())) {
                JsonObject wire = new JsonObject();
                for (Map.Entry<String, JsonElement> f : req.entrySet()) {
                    if (!f.getKey().equals("username") && !f.getKey().equals("status")) {
                        wire.add(f.getKey(), f.getValue());
                    }
                }
                wire.addProperty("thumbnail_url", c.server.baseUrl() + "/da/rescan_requests/" + req.get("id").getAsString() + "/pages/1/thumbnail.jpg");
                JsonArray pages = new JsonArray();
                for (JsonElement pe : req.getAsJsonArray("document_pages")) {
                    JsonObject page = new JsonObject();
                    page.add("page_number", pe.getAsJsonObject().get("page_number"));
                    String url = c.server.baseUrl() + "/da/rescan_requests/" + req.get("id").getAsString()
                            + "/pages/" + page.get("page_number").getAsInt() + "/thumbnail.jpg";
                    page.addProperty("enhanced_thumbnail_url", url);
                    page.addProperty("original_thumbnail_url", url);
                    pages.add(page);
                }
                wire.add("document_pages", pages);
                list.add(wire);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("next_batch", JsonNull.INSTANCE);
        answer.add("rescan_requests", list);
        c.send(200, answer);
    }

    private static void declineRescan(LocalServer.Call c) throws IOException {
        Map<String, String> p = params(c);
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, p.get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return;
        }
        JsonObject req = rescanRequest(c.server, c.path(1));
        if (req == null || !req.get("username").getAsString().equals(user.get("username").getAsString())) {
            c.send(404, "{\"error\":\"No such rescan request.\"}");
            return;
        }
        if (!"open".equals(req.get("status").getAsString())) {
            c.send(422, "{\"error\":\"The rescan request is " + req.get("status").getAsString() + ".\"}");
            return;
        }
        String reasonId = p.get("decline_reason_id");
        for (JsonElement r : req.getAsJsonArray("available_decline_reasons")) {
            if (r.getAsJsonObject().get("id").getAsString().equals(reasonId)) {
                req.addProperty("status", "declined");
                req.addProperty("decline_reason_id", Integer.parseInt(reasonId));
                JsonObject answer = new JsonObject();
                answer.addProperty("id", req.get("id").getAsString());
                answer.addProperty("status", "declined");
                answer.addProperty("decline_reason_id", Integer.parseInt(reasonId));
                c.send(200, wrap("rescan_request", answer));
                return;
            }
        }
        c.send(422, "{\"error\":\"Unknown decline reason.\"}");
    }

    /** A page sketch for the page of a rescan request. */
    private static void rescanThumbnail(LocalServer.Call c) throws IOException {
        if (rescanRequest(c.server, c.path(1)) == null) {
            c.send(404, "{\"error\":\"No such rescan request.\"}");
            return;
        }
        c.send(200, "image/jpeg", jpeg(pageSketch(THUMBNAIL_WIDTH, THUMBNAIL_WIDTH * 11 / 8)));
    }

    /** A white sheet with grey lines of text. */
    private static BufferedImage pageSketch(int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.GRAY);
        int margin = w / 10;
        for (int y = margin; y < h - margin; y += Math.max(6, h / 60)) {
            g.fillRect(margin, y, w - 2 * margin, Math.max(2, h / 250));
        }
        g.dispose();
        return img;
    }

    private static JsonObject rescanRequest(LocalServer s, String id) {
        for (JsonElement e : s.data("rescan_requests").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // Helpers

    private static JsonArray documents(LocalServer s) {
        return s.data("scanning").getAsJsonObject().getAsJsonArray("documents");
    }

    private static int sentCount(LocalServer s) {
        int n = 0;
        for (JsonElement d : documents(s)) {
            if (d.getAsJsonObject().has("sequence")) {
                n++;
            }
        }
        return n;
    }

    /**
     * The user's document named in the path while in the given state (any state for null), or null
     * after answering.
     */
    private static JsonObject ownDocument(LocalServer.Call c, Map<String, String> p, String state) throws IOException {
        JsonObject user = AuthApi.userByDriveAxleToken(c.server, p.get("auth_token"));
        if (user == null) {
            c.send(401, "{\"error\":\"Invalid authentication token.\"}");
            return null;
        }
        JsonObject doc = findByUuid(documents(c.server), c.path(1));
        if (doc == null || !doc.get("username").getAsString().equals(user.get("username").getAsString())) {
            c.send(404, "{\"error\":\"No such upload token.\"}");
            return null;
        }
        if (state != null && !state.equals(doc.get("state").getAsString())) {
            c.send(422, "{\"error\":\"The document is already " + doc.get("state").getAsString() + ".\"}");
            return null;
        }
        return doc;
    }

    private static JsonObject publicToken(JsonObject doc) {
        JsonObject t = new JsonObject();
        for (String f : new String[] {"uuid", "document_types", "load_number", "bill_of_lading_number", "custom_metadata", "rescan_request_id", "created_at"}) {
            if (doc.has(f)) {
                t.add(f, doc.get(f));
            }
        }
        return t;
    }

    private static JsonObject findByUuid(JsonArray list, String uuid) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("uuid").getAsString().equals(uuid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The form body's parameters, with the query's for those the body lacks. */
    private static Map<String, String> params(LocalServer.Call c) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>(c.query());
        String type = c.header("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            p.putAll(c.form());
        }
        return p;
    }

    /** The parts of a multipart/form-data body, by name. */
    private static Map<String, byte[]> multipart(LocalServer.Call c) throws IOException {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String type = c.header("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return parts;
        }
        String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
        byte[] body = c.body();
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            int n = headers.indexOf("name=\"");
            if (n >= 0) {
                String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
                System.arraycopy(body, dataStart, data, 0, data.length);
                parts.put(name, data);
            }
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }

    private static BufferedImage rotate(BufferedImage img, int degrees) {
        int turns = ((degrees % 360) + 360) % 360 / 90;
        for (int t = 0; t < turns; t++) {
            BufferedImage r = new BufferedImage(img.getHeight(), img.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    r.setRGB(img.getHeight() - 1 - y, x, img.getRGB(x, y));
                }
            }
            img = r;
        }
        return img;
    }

    /** Crops to the box around the (fractional) crop corners. */
    private static BufferedImage crop(BufferedImage img, JsonObject bounds) {
        float minX = 1, minY = 1, maxX = 0, maxY = 0;
        for (String corner : new String[] {"topLeft", "topRight", "bottomLeft", "bottomRight"}) {
            if (!bounds.has(corner)) {
                return img;
            }
            float x = Math.max(0, Math.min(1, bounds.getAsJsonObject(corner).get("x").getAsFloat()));
            float y = Math.max(0, Math.min(1, bounds.getAsJsonObject(corner).get("y").getAsFloat()));
            minX = Math.min(minX, x);
            maxX = Math.max(maxX, x);
            minY = Math.min(minY, y);
            maxY = Math.max(maxY, y);
        }
        int x0 = (int) (minX * img.getWidth());
        int y0 = (int) (minY * img.getHeight());
        int w = Math.max(1, (int) (maxX * img.getWidth()) - x0);
        int h = Math.max(1, (int) (maxY * img.getHeight()) - y0);
        return img.getSubimage(x0, y0, Math.min(w, img.getWidth() - x0), Math.min(h, img.getHeight() - y0));
    }

    private static BufferedImage scale(BufferedImage img, int width) {
        if (img.getWidth() <= width) {
            return img;
        }
        int height = Math.max(1, img.getHeight() * width / img.getWidth());
        BufferedImage s = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return s;
    }

    private static byte[] jpeg(BufferedImage img) throws IOException {
        if (img.getType() != BufferedImage.TYPE_INT_RGB) {
            BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = rgb.createGraphics();
            g.drawImage(img, 0, 0, null);
            g.dispose();
            img = rgb;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", out);
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }

    private static JsonObject wrap(String name, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(name, e);
        return o;
    }

    private static void putString(JsonObject o, String name, String value) {
        if (value != null) {
            o.addProperty(name, value);
        }
    }

    private static void copy(JsonObject from, JsonObject to, String name) {
        if (from.has(name)) {
            to.add(name, from.get(name));
        }
    }

    private static boolean contains(JsonObject doc, String field, String term) {
        return doc.has(field) && doc.get(field).getAsString().toLowerCase().contains(term.toLowerCase());
    }

    private static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }
}
