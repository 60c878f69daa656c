// Stand-in for the networking server (attendee management, which can't be had), served by ContentServer
// under /v1/networks/<uuid>/: access codes, accounts and session tokens, attendees with sections and
// tags, availability, meetings, devices and my plan; and the OAuth pages of the LinkedIn and Xing
// sign-in stand-ins (/oauth/...). Its data is networks/<uuid>/network.json; what the requests change
// is kept in memory. Each session token it issues becomes the chat password of its attendee on the
// stand-in chat server (prosody with stubs/xmpp/mod_meg.lua), which also carries its meeting notices.
package contentserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class NetworkingRoutes {

    static final String XMPP_DOMAIN = "127.0.0.1";
    static final String CHAT_SERVER = "http://127.0.0.1:5280/meg/";

    private final File data;
    private final Map<String, Network> networks = new HashMap<String, Network>();
    /** OAuth stand-in: request token -> callback, verifier/code -> service user, access token -> service user. */
    private final Map<String, String> oauth = new HashMap<String, String>();

    /** One network's state: its data file as loaded, and what requests changed. */
    public static class Network {
        JSONObject json;
        final Map<String, JSONObject> attendees = new LinkedHashMap<String, JSONObject>();
        final Map<String, String> tokens = new HashMap<String, String>();
        public final Map<String, JSONObject> meetings = new LinkedHashMap<String, JSONObject>();
        public final Map<String, JSONArray> availability = new HashMap<String, JSONArray>();
        final Map<String, byte[]> images = new HashMap<String, byte[]>();
        public final Set<String> devices = new HashSet<String>();
        public final Map<String, JSONObject> myPlans = new HashMap<String, JSONObject>();
    }

    NetworkingRoutes(File data) {
        this.data = data;
    }

    Network network(String uuid) throws Exception {
        synchronized (networks) {
            Network network = networks.get(uuid);
            File file = new File(data, "networks/" + uuid + "/network.json");
            if (network == null && file.isFile()) {
                network = new Network();
                network.json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                JSONArray attendees = network.json.getJSONArray("attendees");
                for (int i = 0; i < attendees.length(); i++) {
                    network.attendees.put(attendees.getJSONObject(i).getString("uuid"), attendees.getJSONObject(i));
                }
                networks.put(uuid, network);
            }
            return network;
        }
    }

    /** Answers /v1/networks/<uuid>/<route>; false when the network is unknown. */
    boolean handle(HttpExchange exchange, String route, String networkUuid, String base) throws Exception {
        Network n = network(networkUuid);
        if (n == null) {
            return false;
        }
        synchronized (n) {
            String method = exchange.getRequestMethod();
            Map<String, String> query = query(exchange.getRequestURI());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject in = body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            String me = n.tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Session-Token")));
            String[] r = route.split("/");
            String imageBase = base + "/v1/networks/" + networkUuid + "/images/";

            // Images are served without a session token, as the app's image loader sends none.
            if (r[0].equals("images") && r.length == 2 && n.images.containsKey(r[1])) {
                ContentServer.send(exchange, 200, "image/jpeg", n.images.get(r[1]));
            } else if (route.equals("auth/access_code_login")) {
                String attendee = n.json.getJSONObject("access_codes").optString(in.optString("access_code"), null);
                if (attendee == null) {
                    ContentServer.send(exchange, 401, null, null);
                } else if (account(n, attendee) != null) {
                    ContentServer.send(exchange, 403, null, null);
                } else {
                    json(exchange, 200, login(n, networkUuid, attendee));
                }
            } else if (route.equals("auth/access_code_resend") || route.equals("auth/password_reset")) {
                boolean known = route.endsWith("password_reset") ? n.json.getJSONObject("accounts").has(in.optString("email"))
                        : attendeeByEmail(n, in.optString("email")) != null;
                ContentServer.send(exchange, known ? 200 : 404, null, null);
            } else if (route.equals("auth/email_login")) {
                JSONObject account = n.json.getJSONObject("accounts").optJSONObject(in.optString("email"));
                if (account == null || !account.getString("password").equals(in.optString("password"))) {
                    ContentServer.send(exchange, 401, null, null);
                } else {
                    json(exchange, 200, login(n, networkUuid, account.getString("attendee")));
                }
            } else if (route.matches("auth/(linkedin_v2|xing)_login")) {
                String user = oauth.get(in.has("access_token") ? in.optString("access_token") : in.optString("oauth_token"));
                String attendee = user == null ? null : n.json.getJSONObject("social_accounts").optString(user, null);
                if (attendee == null) {
                    ContentServer.send(exchange, 401, null, null);
                } else {
                    json(exchange, 200, login(n, networkUuid, attendee));
                }
            } else if (me == null) {
                ContentServer.send(exchange, 401, null, null);
            } else if (route.equals("auth/email_add")) {
                if (n.json.getJSONObject("accounts").has(in.optString("email"))) {
                    json(exchange, 422, new JSONObject().put("code", "signup_failure_email_already_taken"));
                } else if (in.optString("email").isEmpty() || in.optString("password").isEmpty()) {
                    json(exchange, 422, new JSONObject().put("code", "missing_fields"));
                } else {
                    n.json.getJSONObject("accounts").put(in.getString("email"),
                            new JSONObject().put("password", in.getString("password")).put("attendee", me));
                    ContentServer.send(exchange, 200, null, null);
                }
            } else if (route.matches("auth/(linkedin_v2|xing)_add")) {
                String user = oauth.get(in.has("access_token") ? in.optString("access_token") : in.optString("oauth_token"));
                if (user == null) {
                    ContentServer.send(exchange, 401, null, null);
                } else {
                    n.json.getJSONObject("social_accounts").put(user, me);
                    n.json.getJSONObject("accounts").put(user, new JSONObject().put("password", UUID.randomUUID().toString()).put("attendee", me));
                    ContentServer.send(exchange, 200, null, null);
                }
            } else if (route.equals("register_device")) {
                n.devices.add(in.getString("arn"));
                ContentServer.send(exchange, 200, null, null);
            } else if (route.equals("unregister_device")) {
                n.devices.remove(in.getString("arn"));
                ContentServer.send(exchange, 200, null, null);
            } else if (route.equals("me")) {
                if (!n.attendees.get(me).optBoolean("activated", true)) {
                    ContentServer.send(exchange, 403, null, null);
                } else {
                    tagged(exchange, 200, attendee(n, me, imageBase, true), true);
                }
            } else if (r[0].equals("attendees") && r.length == 2 && method.equals("PUT")) {
                edit(exchange, n, me, r[1], in, imageBase);
            } else if (r[0].equals("attendees") && r.length == 2) {
                if (n.attendees.containsKey(r[1])) {
                    tagged(exchange, 200, attendee(n, r[1], imageBase, true), false);
                } else {
                    ContentServer.send(exchange, 404, null, null);
                }
            } else if (route.equals("attendees")) {
                attendees(exchange, n, query, imageBase);
            } else if (r[0].equals("tags") && r.length == 2) {
                JSONArray selected = n.attendees.get(me).getJSONObject("tags").optJSONArray(r[1]);
                json(exchange, 200, new JSONObject().put("tags", new JSONObject()
                        .put("available", n.json.getJSONObject("tags").optJSONArray(r[1]))
                        .put("selected", selected != null ? selected : new JSONArray())));
            } else if (r[0].equals("blocked_times") && r.length == 2 && method.equals("PUT")) {
                n.availability.put(me + "/" + r[1], in.getJSONObject("availability").getJSONArray("blocked_time_spans"));
                ContentServer.send(exchange, 200, null, null);
            } else if (r[0].equals("blocked_times") && r.length == 2) {
                json(exchange, 200, new JSONObject().put("availability", new JSONObject()
                        .put("event_time_spans", n.json.getJSONObject("event_time_spans").getJSONArray(r[1]))
                        .put("blocked_time_spans", blocked(n, me, r[1]))));
            } else if (route.equals("meetings/speed")) {
                createMeeting(exchange, n, me, in, imageBase);
            } else if (route.equals("meetings")) {
                JSONArray list = new JSONArray();
                for (JSONObject meeting : n.meetings.values()) {
                    if (involves(meeting, me) && meeting.getString("event_uuid").equals(query.get("event_uuid"))
                            && (query.get("state") == null || meeting.getString("state").equals(query.get("state")))) {
                        list.put(meeting(n, meeting, imageBase));
                    }
                }
                ContentServer.send(exchange, 200, "application/json", list.toString().getBytes(StandardCharsets.UTF_8));
            } else if (r[0].equals("meetings") && n.meetings.containsKey(r[1]) && involves(n.meetings.get(r[1]), me)) {
                JSONObject meeting = n.meetings.get(r[1]);
                if (r.length == 3 && method.equals("PUT")) {
                    if (r[2].equals("accept") && me.equals(meeting.getString("invitee_uuid")) && meeting.getString("state").equals("pending")) {
                        meeting.put("state", "accepted");
                    } else if (r[2].equals("cancel")) {
                        meeting.put("state", "cancelled");
                    } else {
                        json(exchange, 422, new JSONObject().put("code", "invalid_state_transition"));
                        return true;
                    }
                    notice(n, meeting, me, imageBase);
                }
                json(exchange, 200, new JSONObject().put("meeting", meeting(n, meeting, imageBase)));
            } else if (r[0].equals("my_plan") && r.length == 2 && method.equals("POST")) {
                n.myPlans.put(me + "/" + r[1], in.getJSONObject("my_plan"));
                ContentServer.send(exchange, 200, null, null);
            } else {
                ContentServer.send(exchange, 404, null, null);
            }
            return true;
        }
    }

    /** The sections (meta_data_only) or one section's attendees of the event, each with its ETag. */
    private void attendees(HttpExchange exchange, Network n, Map<String, String> query, String imageBase) throws Exception {
        String event = query.get("event_uuid");
        JSONArray sections = n.json.getJSONArray("sections");
        if (query.containsKey("meta_data_only")) {
            JSONArray answer = new JSONArray();
            for (int i = 0; i < sections.length(); i++) {
                String label = sections.getString(i);
                answer.put(new JSONObject().put("label", label).put("count", section(n, event, label, imageBase).length())
                        .put("url", exchange.getRequestURI().getPath() + "?event_uuid=" + event + "&section=" + URLEncoder.encode(label, "UTF-8")));
            }
            tagged(exchange, 200, answer, false);
        } else {
            JSONArray items = section(n, event, query.get("section"), imageBase);
            tagged(exchange, 200, new JSONObject().put("items", items).put("count", items.length())
                    .put("url", exchange.getRequestURI().getPath() + "?" + exchange.getRequestURI().getRawQuery()), false);
        }
    }

    private JSONArray section(Network n, String event, String label, String imageBase) throws Exception {
        JSONArray items = new JSONArray();
        for (JSONObject attendee : n.attendees.values()) {
            if (attendee.getString("section").equals(label) && attendee.getJSONObject("tags").has(event)) {
                items.put(attendee(n, attendee.getString("uuid"), imageBase, false));
            }
        }
        return items;
    }

    /** The attendee as the server shows it: the list fields, or with details. */
    private static JSONObject attendee(Network n, String uuid, String imageBase, boolean details) throws Exception {
        JSONObject stored = n.attendees.get(uuid);
        JSONObject attendee = new JSONObject();
        for (String key : new String[] {"uuid", "title", "first_name", "last_name", "company", "position", "tags"}) {
            attendee.put(key, stored.opt(key));
        }
        attendee.put("url", "attendees/" + uuid);
        String image = stored.has("upload") ? imageBase + stored.getString("upload")
                : stored.has("image") ? imageBase.replaceAll("/v1/networks/.*", "/images/") + stored.getString("image") : null;
        attendee.put("meg_table_image_full_url", image);
        if (details) {
            for (String key : new String[] {"about_me", "about_my_company", "phone", "email", "websites", "twitter", "xing", "linkedin"}) {
                attendee.put(key, stored.opt(key));
            }
            attendee.put("image_full_url", image).put("meg_basic_detail_image_full_url", image);
        }
        return attendee;
    }

    /** PUT attendees/<uuid>: the logged attendee's own profile, with its image when one is sent. */
    private void edit(HttpExchange exchange, Network n, String me, String uuid, JSONObject in, String imageBase) throws Exception {
        if (!uuid.equals(me)) {
            ContentServer.send(exchange, 403, null, null);
            return;
        }
        JSONObject stored = n.attendees.get(me);
        for (String key : new String[] {"title", "first_name", "last_name", "company", "position", "about_me", "about_my_company",
                "phone", "email", "websites", "twitter", "xing", "linkedin"}) {
            if (in.has(key)) {
                stored.put(key, in.get(key));
            }
        }
        if (in.has("tags") && in.get("tags") instanceof String && ((String) in.get("tags")).startsWith("{")) {
            stored.put("tags", new JSONObject(in.getString("tags")));
        }
        if (in.has("image") && in.isNull("image")) {
            n.images.remove(stored.remove("upload"));
            stored.remove("image");
        } else if (in.has("image")) {
            // Each upload is a new file under a new name, so that an image kept by its address is not shown again.
            String upload = me + "-" + UUID.randomUUID() + ".jpg";
            n.images.put(upload, Base64.getMimeDecoder().decode(in.getJSONObject("image").getString("base64_encoded_data")));
            stored.put("upload", upload);
        }
        tagged(exchange, 200, attendee(n, me, imageBase, true), false);
    }

    /** POST meetings/speed: the first free slot of the event's time spans that both attendees have open. */
    private void createMeeting(HttpExchange exchange, Network n, String me, JSONObject in, String imageBase) throws Exception {
        String event = in.getString("event_uuid");
        String invitee = in.getString("invitee_uuid");
        for (JSONObject meeting : n.meetings.values()) {
            if (involves(meeting, me) && involves(meeting, invitee) && meeting.getString("state").matches("pending|accepted")) {
                json(exchange, 422, new JSONObject().put("code", "meeting_already_exists").put("uuid", meeting.getString("uuid")));
                return;
            }
        }
        JSONArray spans = n.json.getJSONObject("event_time_spans").getJSONArray(event);
        for (int i = 0; i < spans.length(); i++) {
            JSONObject span = spans.getJSONObject(i);
            for (long start = span.getLong("start_time"); start + span.getLong("interval") <= span.getLong("end_time"); start += span.getLong("interval")) {
                long end = start + span.getLong("interval");
                if (free(n, me, event, start, end) && free(n, invitee, event, start, end)) {
                    JSONObject meeting = new JSONObject().put("uuid", UUID.randomUUID().toString()).put("state", "pending")
                            .put("event_uuid", event).put("start_time", start).put("end_time", end)
                            .put("initiator_uuid", me).put("invitee_uuid", invitee);
                    JSONObject location = n.json.getJSONObject("meeting_location");
                    for (String key : location.keySet()) {
                        meeting.put(key, location.get(key));
                    }
                    n.meetings.put(meeting.getString("uuid"), meeting);
                    notice(n, meeting, me, imageBase);
                    json(exchange, 200, new JSONObject().put("meeting", meeting(n, meeting, imageBase)));
                    return;
                }
            }
        }
        json(exchange, 422, new JSONObject().put("code", "no_matching_time_found"));
    }

    private static boolean free(Network n, String attendee, String event, long start, long end) throws Exception {
        JSONArray blocked = blocked(n, attendee, event);
        for (int i = 0; i < blocked.length(); i++) {
            if (start < blocked.getJSONObject(i).getLong("end_time") && blocked.getJSONObject(i).getLong("start_time") < end) {
                return false;
            }
        }
        for (JSONObject meeting : n.meetings.values()) {
            if (involves(meeting, attendee) && meeting.getString("state").matches("pending|accepted")
                    && start < meeting.getLong("end_time") && meeting.getLong("start_time") < end) {
                return false;
            }
        }
        return true;
    }

    private static JSONArray blocked(Network n, String attendee, String event) {
        JSONArray blocked = n.availability.get(attendee + "/" + event);
        return blocked != null ? blocked : new JSONArray();
    }

    private static boolean involves(JSONObject meeting, String attendee) {
        return attendee.equals(meeting.optString("initiator_uuid")) || attendee.equals(meeting.optString("invitee_uuid"));
    }

    private static JSONObject meeting(Network n, JSONObject meeting, String imageBase) throws Exception {
        JSONObject answer = new JSONObject(meeting.toString());
        answer.put("initiator", attendee(n, meeting.getString("initiator_uuid"), imageBase, false));
        answer.put("invitee", attendee(n, meeting.getString("invitee_uuid"), imageBase, false));
        return answer;
    }

    /** Sends the meeting's notice from the attendee who changed it to the other one, over the chat server. */
    private static void notice(Network n, JSONObject meeting, String from, String imageBase) throws Exception {
        String to = from.equals(meeting.getString("initiator_uuid")) ? meeting.getString("invitee_uuid") : meeting.getString("initiator_uuid");
        StringBuilder xml = new StringBuilder("<message xmlns='jabber:client' type='chat' id='" + UUID.randomUUID() + "' from='"
                + from + "@" + XMPP_DOMAIN + "' to='" + to + "@" + XMPP_DOMAIN + "'><body>" + meeting.getString("state") + "</body>");
        xml.append(element("message_info", new JSONObject().put("date_sent", System.currentTimeMillis() / 1000)));
        xml.append(element("sender_attendee", chatAttendee(attendee(n, from, imageBase, false))));
        xml.append(element("recipient_attendee", chatAttendee(attendee(n, to, imageBase, false))));
        JSONObject notice = new JSONObject().put("uuid", meeting.getString("uuid")).put("start_time", meeting.getLong("start_time"))
                .put("end_time", meeting.getLong("end_time")).put("initiator_uuid", meeting.getString("initiator_uuid"))
                .put("invitee_uuid", meeting.getString("invitee_uuid")).put("status", meeting.getString("state"));
        for (String key : meeting.keySet()) {
            if (key.startsWith("location_")) {
                notice.put(key, meeting.get(key));
            }
        }
        xml.append(element("meeting", notice)).append("</message>");
        chatServer("message", xml.toString());
    }

    private static JSONObject chatAttendee(JSONObject attendee) throws Exception {
        return new JSONObject().put("uuid", attendee.getString("uuid")).put("url", attendee.getString("url"))
                .put("title", attendee.optString("title")).put("first_name", attendee.optString("first_name"))
                .put("last_name", attendee.optString("last_name")).put("company", attendee.optString("company"))
                .put("position", attendee.optString("position")).put("tags", attendee.opt("tags"))
                .put("full_name", (attendee.optString("first_name") + " " + attendee.optString("last_name")).trim())
                .put("table_image_url", attendee.opt("meg_table_image_full_url"));
    }

    private static String element(String name, JSONObject values) throws Exception {
        StringBuilder xml = new StringBuilder("<" + name + " xmlns='http://meg-xmpp-extensions'>");
        for (String key : values.keySet()) {
            if (!values.isNull(key)) {
                xml.append('<').append(key).append('>').append(escape(values.get(key).toString())).append("</").append(key).append('>');
            }
        }
        return xml.append("</").append(name).append('>').toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A login's answer: the attendee's session token and permissions, as the mypermissions route answers them. */
    private JSONObject login(Network n, String network, String attendee) throws Exception {
        byte[] permissions = ContentServer.permissions(data, network);
        return (permissions != null ? new JSONObject(new String(permissions, StandardCharsets.UTF_8)) : new JSONObject())
                .put("session_token", token(n, attendee));
    }

    /** A new session token for the attendee, which also becomes its password on the chat server. */
    private static String token(Network n, String attendee) throws Exception {
        String token = UUID.randomUUID().toString();
        n.tokens.put(token, attendee);
        chatServer("account", new JSONObject().put("user", attendee).put("password", token).toString());
        return token;
    }

    /** Posts to the chat server's stand-in module; nothing happens when it does not run. */
    private static void chatServer(String route, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(CHAT_SERVER + route).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            connection.getResponseCode();
            connection.disconnect();
        } catch (Exception e) {
            System.out.println("contentserver: chat server not reached (" + e + ")");
        }
    }

    private static String account(Network n, String attendee) throws Exception {
        for (String email : n.json.getJSONObject("accounts").keySet()) {
            if (n.json.getJSONObject("accounts").getJSONObject(email).getString("attendee").equals(attendee)) {
                return email;
            }
        }
        return null;
    }

    private static String attendeeByEmail(Network n, String email) throws Exception {
        for (JSONObject attendee : n.attendees.values()) {
            if (email.equalsIgnoreCase(attendee.optString("email"))) {
                return attendee.getString("uuid");
            }
        }
        return null;
    }

    /** Answers with the body's SHA-1 as ETag; 304 when the request's If-None-Match names it (if allowed). */
    private static void tagged(HttpExchange exchange, int status, Object body, boolean notModified) throws Exception {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        StringBuilder etag = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            etag.append(String.format("%02x", b));
        }
        etag.append('"');
        exchange.getResponseHeaders().set("ETag", etag.toString());
        if (notModified && etag.toString().equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            ContentServer.send(exchange, 304, null, null);
        } else {
            ContentServer.send(exchange, status, "application/json", bytes);
        }
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws Exception {
        ContentServer.send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(URI uri) throws Exception {
        Map<String, String> query = new HashMap<String, String>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    /**
     * The sign-in services' pages (LinkedIn OAuth 2.0, Xing OAuth 1.0a) and the networking server's
     * callback page that sends the user back into the app. The user at each service is "<service>-user";
     * its sign-in is accepted at once.
     */
    boolean oauth(HttpExchange exchange, String path) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI());
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String code = UUID.randomUUID().toString();
        synchronized (oauth) {
            // Unlike Xing, which checks the consumer key and the OAuth 1.0a signature of a
            // request-token call, this stub reads only oauth_callback from the Authorization
            // header and always answers the fixed token secret "secret".
            if (path.equals("/oauth/xing/request_token")) {
                String token = "xing-request-" + code;
                oauth.put(token, URLDecoder.decode(header(authorization, "oauth_callback"), "UTF-8"));
                send(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=secret&oauth_callback_confirmed=true");
            } else if (path.equals("/oauth/xing/authorize") && oauth.containsKey(query.get("oauth_token"))) {
                oauth.put(code, "xing-user");
                redirect(exchange, oauth.get(query.get("oauth_token")), "oauth_token=" + query.get("oauth_token") + "&oauth_verifier=" + code);
            } else if (path.equals("/oauth/xing/access_token") && oauth.containsKey(header(authorization, "oauth_verifier"))) {
                oauth.put("xing-" + code, oauth.remove(header(authorization, "oauth_verifier")));
                send(exchange, 200, "oauth_token=xing-" + code + "&oauth_token_secret=secret");
            } else if (path.equals("/oauth/linkedin/authorize") && query.containsKey("redirect_uri")) {
                oauth.put(code, "linkedin-user");
                redirect(exchange, query.get("redirect_uri"), "code=" + code + "&state=" + URLEncoder.encode(String.valueOf(query.get("state")), "UTF-8"));
            } else if (path.equals("/oauth/linkedin/access_token")) {
                String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                query.putAll(query(URI.create("?" + form)));
                String user = oauth.remove(query.get("code"));
                if (user == null) {
                    send(exchange, 401, "{}");
                } else {
                    oauth.put("linkedin-" + code, user);
                    send(exchange, 200, new JSONObject().put("access_token", "linkedin-" + code).put("expires_in", 3600).toString());
                }
            } else if (query.containsKey("scheme") && query.containsKey("service")) {
                StringBuilder parameters = new StringBuilder();
                for (Map.Entry<String, String> parameter : query.entrySet()) {
                    if (!parameter.getKey().equals("scheme")) {
                        parameters.append(parameters.length() > 0 ? "&" : "").append(parameter.getKey()).append('=')
                                .append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
                    }
                }
                redirect(exchange, query.get("scheme") + "://networking", parameters.toString());
            } else {
                return false;
            }
        }
        return true;
    }

    private static String header(String authorization, String name) {
        Matcher matcher = Pattern.compile(name + "=\"([^\"]*)\"").matcher(authorization);
        return matcher.find() ? matcher.group(1) : "";
    }

    private static void redirect(HttpExchange exchange, String url, String parameters) throws Exception {
        exchange.getResponseHeaders().set("Location", url + (url.contains("?") ? "&" : "?") + parameters);
        ContentServer.send(exchange, 302, null, null);
    }

    private static void send(HttpExchange exchange, int status, String body) throws Exception {
        ContentServer.send(exchange, status, "text/plain", body.getBytes(StandardCharsets.UTF_8));
    }
}
