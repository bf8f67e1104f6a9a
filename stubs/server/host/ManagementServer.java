/*
 * Stand-in for the building's management server (capp.php), written for this project.
 *
 * The real server cannot be reached from the tests, so this small HTTP server answers the same
 * GET requests the app makes: path /capp.php, query "Request=<request>&param=value&...". The
 * buildings, entrance panels, guard posts, monitors, tenants and technicians come from a JSON
 * data file (see building.json beside this file); entrance pictures are files in the same folder.
 * Auth codes and registered devices are kept in memory for the life of the server.
 *
 * Every answer is HTTP 200 with a text body, except getentranceimage (image/png bytes, or 404).
 * Unknown requests answer "8404". JDK only (com.sun.net.httpserver); the JSON is read and written
 * by the tiny helpers at the end of this file.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance owns one data file and at most one running HTTP server; its auth codes and devices
 * live only in this object, so a new instance starts with none, and every read or change of them
 * takes the instance lock.
 */
public class ManagementServer {

    /**
     * Request answers that are not JSON are one of these four-digit strings; only registerdevice
     * and authorizeDevice ever answer OK, and an unknown Request value also gets BAD_PARAMS.
     */
    private static final String OK = "8200";
    private static final String BAD_PARAMS = "8404";
    private static final String NOT_FOUND = "8405";
    private static final String NO_MATCH = "8406";
    private static final String NOT_AUTHORIZED = "8407";
    private static final String DENIED = "8500";

    /** A device kept by registerdevice. */
    private static final class Device {
        final String id;
        final String token;
        final String serial;
        final String apartment;
        final int building;
        final String cellular;

        Device(String id, String token, String serial, String apartment, int building, String cellular) {
            this.id = id;
            this.token = token;
            this.serial = serial;
            this.apartment = apartment;
            this.building = building;
            this.cellular = cellular;
        }
    }

    private final Path dataFile;
    /**
     * Auth codes are drawn from this generator, six decimal digits each.
     */
    private final SecureRandom random = new SecureRandom();
    /** The buildings of the data file, loaded by start(). */
    private List<Map<String, Object>> buildings = Collections.emptyList();
    /** cellular -> last auth code made for it. */
    private final Map<String, String> authCodes = new HashMap<>();
    /** device id (monitor qbid) -> device. */
    private final Map<String, Device> devices = new HashMap<>();

    /**
     * Both are null before start() and after stop(); start() checks server to refuse a second
     * start while one is running.
     */
    private HttpServer server;
    private ExecutorService executor;

    public ManagementServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Loads the data file, binds 127.0.0.1 on a free port and returns the URL_SERVER value
     * "http://127.0.0.1:&lt;port&gt;/capp.php?Request=".
     */
    public synchronized String start() throws IOException {
        if (server != null)
            throw new IllegalStateException("already started");
        // The file is read and parsed before anything is bound, so a missing file (IOException) or
        // malformed JSON (IllegalArgumentException) leaves server null and start() can be tried
        // again; a root that is not an object, or one without a buildings array, gives an empty
        // building list instead of an error.
        Object root = Json.parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
        buildings = objects(asMap(root).get("buildings"));

        // Port 0 lets the system pick a free port and the loopback address keeps the server off
        // other interfaces; the returned URL reads the chosen port back from the bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        // Daemon threads keep a server that was never stopped from holding the JVM open; the
        // cached pool runs concurrent requests on separate threads, but answer() and
        // entranceImage() still run one at a time on the instance lock.
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "management-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/capp.php?Request=";
    }

    public synchronized void stop() {
        if (server != null) {
            // stop(0) closes without waiting for exchanges in progress, and the handler threads
            // are then interrupted; calling stop() again, or before start(), does nothing.
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }

    /** The code last made by gettenantauth for that phone, or null. */
    public synchronized String authCode(String cellular) {
        return authCodes.get(cellular);
    }

    /** True when registerdevice kept a device with that id and that token. */
    public synchronized boolean isRegistered(String id, String token) {
        // A missing id, a null token or a different token all give false; only the latest
        // registerdevice for an id counts, since each one replaces the last.
        Device d = devices.get(id);
        return d != null && token != null && token.equals(d.token);
    }

    // ------------------------------------------------------------------------------------------
    // HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // Only the ending of the path is checked, so /capp.php and /any/prefix/capp.php both
            // reach the requests; any other path gets a plain 404.
            String path = ex.getRequestURI().getRawPath();
            if (path == null || !path.endsWith("/capp.php")) {
                send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
            String request = q.getOrDefault("Request", "");
            // getentranceimage is handled apart from answer() because it is the only request whose
            // body is bytes and whose failure is an HTTP 404 rather than a code string.
            if (request.equals("getentranceimage")) {
                byte[] png = entranceImage(q.get("id"));
                if (png == null)
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                else
                    send(ex, 200, "image/png", png);
                return;
            }
            String body = answer(request, q);
            send(ex, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // A HEAD request gets the same status and content type with no body, signalled by length
        // -1.
        if ("HEAD".equalsIgnoreCase(ex.getRequestMethod())) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        // A length of -1 tells HttpExchange that no body follows, so an empty answer is sent as
        // headers only and writing zero bytes after it is harmless.
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Splits the raw query; the first occurrence of a name wins. '+' is kept as is. */
    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null)
            return q;
        // Example: raw "Request=gettenantauth&cellular=+123&cellular=9" gives
        // Request=gettenantauth and cellular=+123; the second cellular is dropped, and a part
        // without '=' maps its name to "".
        for (String part : raw.split("&")) {
            if (part.isEmpty())
                continue;
            int eq = part.indexOf('=');
            String name = decode(eq < 0 ? part : part.substring(0, eq));
            String value = eq < 0 ? "" : decode(part.substring(eq + 1));
            q.putIfAbsent(name, value);
        }
        return q;
    }

    private static String decode(String s) {
        try {
            // Turning '+' into %2B before decoding keeps a literal plus, so "+123" stays "+123"
            // instead of " 123"; a malformed percent escape makes URLDecoder throw, and the raw
            // text is then returned unchanged.
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Requests

    private synchronized String answer(String request, Map<String, String> q) {
        // Synchronized so auth codes and devices are read and changed by one request at a time,
        // under the same lock as authCode() and isRegistered().
        switch (request) {
            case "gettenantauth":
                return getTenantAuth(q);
            case "gettenantdetail":
                return getTenantDetail(q);
            case "getauthbybuilding":
                return getAuthByBuilding(q);
            case "getlistmonitor":
                return getListMonitor(q);
            case "getlistentrance":
                return getListEntrance(q);
            case "registerdevice":
                return registerDevice(q);
            case "authorizeDevice":
                return authorizeDevice(q);
            default:
                return BAD_PARAMS;
        }
    }

    private String getTenantAuth(Map<String, String> q) {
        String cellular = q.get("cellular");
        if (isEmpty(cellular))
            return BAD_PARAMS;
        if (findTenant(cellular) == null)
            return NOT_FOUND;
        // A new code is drawn while it equals the previous one for this phone, so consecutive
        // codes always differ; %06d pads with zeros, so a draw of 4217 gives "004217". The new
        // code replaces the old one, which then stops matching.
        String old = authCodes.get(cellular);
        String code;
        do {
            code = String.format("%06d", random.nextInt(1_000_000));
        } while (code.equals(old));
        authCodes.put(cellular, code);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("authcode", code);
        return Json.write(out);
    }

    private String getTenantDetail(Map<String, String> q) {
        String cellular = q.get("cellular");
        String code = q.get("authcode");
        if (isEmpty(cellular) || isEmpty(code))
            return BAD_PARAMS;
        Found found = findTenant(cellular);
        if (found == null)
            return NOT_FOUND;
        // The code is not used up by a match: it keeps working until gettenantauth makes a new one
        // for that phone.
        if (!code.equals(authCodes.get(cellular)))
            return NO_MATCH;
        Map<String, Object> building = found.building;
        Map<String, Object> tenant = found.tenant;
        long apartment = num(tenant.get("apartment"));
        Map<String, Object> monitor = null;
        // The first monitor in the building whose apartment equals the tenant's is taken; both
        // sides go through num(), so 12 and "12" match.
        for (Map<String, Object> m : objects(building.get("monitors"))) {
            if (num(m.get("apartment")) == apartment) {
                monitor = m;
                break;
            }
        }
        if (monitor == null) // a tenant whose apartment has no monitor cannot log in
            return NOT_FOUND;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("buildingid", num(building.get("id")));
        out.put("apartment", apartment);
        out.put("name", str(tenant.get("name")));
        out.put("lastname", str(tenant.get("lastname")));
        out.put("qbid", str(monitor.get("qbid")));
        out.put("qbpassword", str(monitor.get("qbpassword")));
        out.put("serial", num(monitor.get("serial")));
        // Any non-zero number, true or non-zero numeric string becomes 1; missing, false, 0 or
        // non-numeric text becomes 0.
        out.put("isadmin", num(tenant.get("isadmin")) != 0 ? 1 : 0);
        return Json.write(out);
    }

    private String getAuthByBuilding(Map<String, String> q) {
        Integer buildingId = parseInt(q.get("buildingid"));
        String cellular = q.get("cellular");
        // The phone must be digits with at most one leading '+': "+123" passes, "12-3" or "+"
        // gives BAD_PARAMS; a buildingid over nine digits fails parseInt and is BAD_PARAMS too.
        if (buildingId == null || isEmpty(cellular) || !cellular.matches("\\+?\\d+"))
            return BAD_PARAMS;
        Map<String, Object> building = findBuilding(buildingId);
        if (building == null)
            return NOT_FOUND;
        for (Map<String, Object> t : objects(building.get("technicians"))) {
            if (cellular.equals(str(t.get("cellular")))) {
                // Only JSON true authorizes, so a 1 or the string "true" in the data file reads as
                // not authorized; the first technician with the phone decides, even if a later one
                // would match.
                if (!Boolean.TRUE.equals(t.get("authorized")))
                    return NOT_AUTHORIZED;
                Map<String, Object> out = new LinkedHashMap<>();
                out.put("password", str(t.get("password")));
                return Json.write(out);
            }
        }
        return NO_MATCH;
    }

    private String getListMonitor(Map<String, String> q) {
        // Unlike the lookups of the other requests, a missing or unknown building here answers
        // BAD_PARAMS, not NOT_FOUND.
        Map<String, Object> building = findBuilding(parseInt(q.get("buildingid")));
        if (building == null)
            return BAD_PARAMS;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : objects(building.get("monitors"))) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", num(m.get("id")));
            // The output key is "appartment" while the data file's key is "apartment"; the two
            // names are not interchangeable.
            o.put("appartment", num(m.get("apartment")));
            o.put("name", str(m.get("name")));
            o.put("lastname", str(m.get("lastname")));
            o.put("qbid", str(m.get("qbid")));
            o.put("qbpassword", str(m.get("qbpassword")));
            o.put("serial", num(m.get("serial")));
            out.add(o);
        }
        return Json.write(out);
    }

    /** All panels and guard posts of the building; the issecurity parameter is ignored. */
    private String getListEntrance(Map<String, String> q) {
        Map<String, Object> building = findBuilding(parseInt(q.get("buildingid")));
        if (building == null)
            return BAD_PARAMS;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> e : objects(building.get("entrances"))) {
            Map<String, Object> o = new LinkedHashMap<>();
            o.put("id", num(e.get("id")));
            o.put("name", str(e.get("name")));
            o.put("qbid", str(e.get("qbid")));
            o.put("qbpassword", str(e.get("qbpassword")));
            o.put("serial", num(e.get("serial")));
            // issecurity is flattened to 1 or 0 by the same rule as isadmin.
            o.put("issecurity", num(e.get("issecurity")) != 0 ? 1 : 0);
            out.add(o);
        }
        return Json.write(out);
    }

    private String registerDevice(Map<String, String> q) {
        String id = q.get("id");
        String token = q.get("token");
        if (isEmpty(id) || isEmpty(token))
            return BAD_PARAMS;
        Integer buildingNo = parseInt(q.get("buildingno"));
        // A missing or unparsable buildingno gives null and so NOT_FOUND; past that check
        // buildingNo is non-null, so unboxing it into Device cannot fail.
        Map<String, Object> building = findBuilding(buildingNo);
        if (building == null)
            return NOT_FOUND;
        boolean known = false;
        // The id must be the qbid of a monitor in that very building; a qbid that belongs to
        // another building gives NO_MATCH.
        for (Map<String, Object> m : objects(building.get("monitors"))) {
            if (id.equals(str(m.get("qbid")))) {
                known = true;
                break;
            }
        }
        if (!known)
            return NO_MATCH;
        // A later registration with the same id replaces the earlier device and its token.
        devices.put(id, new Device(id, token, q.get("serial"), q.get("appartmentno"), buildingNo, q.get("cellular")));
        return OK;
    }

    private String authorizeDevice(Map<String, String> q) {
        String cellular = q.get("cellular");
        String token = q.get("token");
        if (isEmpty(cellular) || isEmpty(token))
            return DENIED;
        // The devices map is looked up with the cellular parameter as key, and the answer is OK
        // only when a device is kept under that key with exactly this token; empty parameters give
        // DENIED before any lookup.
        Device d = devices.get(cellular);
        return d != null && token.equals(d.token) ? OK : DENIED;
    }

    /** The PNG bytes of entrance panel {@code id}, or null when it has none or does not exist. */
    private synchronized byte[] entranceImage(String idParam) throws IOException {
        Integer id = parseInt(idParam);
        if (id == null)
            return null;
        for (Map<String, Object> b : buildings) {
            for (Map<String, Object> e : objects(b.get("entrances"))) {
                // Panels are searched across all buildings and the first with that id answers; a
                // panel whose id is missing reads as 0 through num(), so id=0 matches it.
                if (num(e.get("id")) != id)
                    continue;
                String image = str(e.get("image"));
                if (image.isEmpty())
                    return null;
                Path dir = dataFile.toAbsolutePath().getParent();
                // normalize() before startsWith keeps the picture inside the data file's folder:
                // "pics/a.png" is allowed, while "../a.png" resolves outside it and gives null.
                Path file = dir.resolve(image).normalize();
                if (!file.startsWith(dir) || !Files.isRegularFile(file))
                    return null;
                return Files.readAllBytes(file);
            }
        }
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Lookups

    private Map<String, Object> findBuilding(Integer id) {
        if (id == null)
            return null;
        // The Integer id is unboxed and compared as a long; a building without an id field reads
        // as 0.
        for (Map<String, Object> b : buildings)
            if (num(b.get("id")) == id)
                return b;
        return null;
    }

    /** A tenant and the building it lives in. */
    private static final class Found {
        final Map<String, Object> building;
        final Map<String, Object> tenant;

        Found(Map<String, Object> building, Map<String, Object> tenant) {
            this.building = building;
            this.tenant = tenant;
        }
    }

    /** The tenant with that phone (in any building), or null. */
    private Found findTenant(String cellular) {
        for (Map<String, Object> b : buildings)
            for (Map<String, Object> t : objects(b.get("tenants")))
                if (cellular.equals(str(t.get("cellular"))))
                    return new Found(b, t);
        return null;
    }

    /** Empty, missing or the literal "null" (what the app sends for an unset value). */
    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    private static Integer parseInt(String s) {
        // Allowing at most nine digits keeps Integer.parseInt from overflowing: "123456789"
        // parses, while "1234567890" and "+5" give null.
        if (s == null || !s.matches("-?\\d{1,9}"))
            return null;
        return Integer.parseInt(s);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return o instanceof Map ? (Map<String, Object>) o : Collections.emptyMap();
    }

    private static List<Map<String, Object>> objects(Object o) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Anything but a list gives an empty list and non-object items are skipped, so a missing
        // or mistyped section behaves as one with no entries.
        if (o instanceof List)
            for (Object item : (List<?>) o)
                if (item instanceof Map)
                    out.add(asMap(item));
        return out;
    }

    private static String str(Object o) {
        // A missing value reads as "", which never equals a non-empty request parameter.
        return o == null ? "" : String.valueOf(o);
    }

    private static long num(Object o) {
        if (o instanceof Number)
            return ((Number) o).longValue();
        if (o instanceof Boolean)
            return (Boolean) o ? 1 : 0;
        try {
            // Text is trimmed before parsing, so " 7 " is 7; null, non-numeric text and fractions
            // written as text like "1.5" give 0, while a JSON number 1.5 (a Double) truncates to
            // 1.
            return o == null ? 0 : Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ------------------------------------------------------------------------------------------
    // Tiny JSON reader/writer: objects (LinkedHashMap), arrays (ArrayList), strings, numbers
    // (Long or Double), true/false, null.

    static final class Json {
        private final String s;
        /**
         * Cursor into s; each reader method starts at it and leaves it just after what it
         * consumed.
         */
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object v = p.value();
            p.ws();
            // After the value and trailing whitespace the whole text must be used, so "{} x" fails
            // with "trailing text".
            if (p.i != p.s.length())
                throw p.error("trailing text");
            return v;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("bad JSON at " + i + ": " + what);
        }

        private void ws() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i)))
                i++;
        }

        private void expect(char c) {
            ws();
            if (i >= s.length() || s.charAt(i) != c)
                throw error("expected '" + c + "'");
            i++;
        }

        private Object value() {
            ws();
            if (i >= s.length())
                throw error("unexpected end");
            char c = s.charAt(i);
            if (c == '{')
                return object();
            if (c == '[')
                return array();
            if (c == '"')
                return string();
            if (s.startsWith("true", i)) {
                i += 4;
                return Boolean.TRUE;
            }
            if (s.startsWith("false", i)) {
                i += 5;
                return Boolean.FALSE;
            }
            if (s.startsWith("null", i)) {
                i += 4;
                return null;
            }
            return number();
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<>();
            expect('{');
            ws();
            if (i < s.length() && s.charAt(i) == '}') {
                i++;
                return m;
            }
            while (true) {
                ws();
                // Keys must be quoted strings; string() throws if the next character is not '"'.
                String key = string();
                expect(':');
                m.put(key, value());
                ws();
                // A comma always continues the loop, so a trailing comma as in {"a":1,} makes
                // string() fail on the '}'.
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                expect('}');
                return m;
            }
        }

        private List<Object> array() {
            List<Object> a = new ArrayList<>();
            expect('[');
            ws();
            if (i < s.length() && s.charAt(i) == ']') {
                i++;
                return a;
            }
            while (true) {
                a.add(value());
                ws();
                if (i < s.length() && s.charAt(i) == ',') {
                    i++;
                    continue;
                }
                expect(']');
                return a;
            }
        }

        private String string() {
            if (i >= s.length() || s.charAt(i) != '"')
                throw error("expected string");
            i++;
            StringBuilder b = new StringBuilder();
            while (true) {
                if (i >= s.length())
                    throw error("unterminated string");
                char c = s.charAt(i++);
                if (c == '"')
                    return b.toString();
                if (c != '\\') {
                    b.append(c);
                    continue;
                }
                if (i >= s.length())
                    throw error("unterminated escape");
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': b.append('\n'); break;
                    case 't': b.append('\t'); break;
                    case 'r': b.append('\r'); break;
                    case 'b': b.append('\b'); break;
                    case 'f': b.append('\f'); break;
                    case 'u':
                        if (i + 4 > s.length())
                            throw error("bad \\u escape");
                        b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    // Any other escaped character stands for itself.
                    default: b.append(e); // \" \\ \/
                }
            }
        }

        private Number number() {
            int start = i;
            // Takes the longest run of number characters, then decides: "12" gives Long 12, "-3"
            // Long -3, "1.5e3" Double 1500.0; digits too many for a long, or text like "1-2",
            // throw "bad number".
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
                i++;
            String t = s.substring(start, i);
            // An empty run means the character at the cursor starts no value; value() has already
            // ruled out the end of text, so charAt is in range.
            if (t.isEmpty())
                throw error("unexpected character '" + s.charAt(i) + "'");
            try {
                if (t.matches("-?\\d+"))
                    return Long.parseLong(t);
                return Double.parseDouble(t);
            } catch (NumberFormatException e) {
                throw error("bad number " + t);
            }
        }

        static String write(Object v) {
            StringBuilder b = new StringBuilder();
            write(b, v);
            return b.toString();
        }

        private static void write(StringBuilder b, Object v) {
            if (v == null) {
                b.append("null");
            } else if (v instanceof Map) {
                b.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                    if (!first)
                        b.append(',');
                    first = false;
                    writeString(b, String.valueOf(e.getKey()));
                    b.append(':');
                    write(b, e.getValue());
                }
                b.append('}');
            } else if (v instanceof List) {
                b.append('[');
                boolean first = true;
                for (Object o : (List<?>) v) {
                    if (!first)
                        b.append(',');
                    first = false;
                    write(b, o);
                }
                b.append(']');
            } else if (v instanceof Number || v instanceof Boolean) {
                // Numbers and booleans are written by toString: Long 12 as 12, Double 1500.0 as
                // 1500.0, true as true.
                b.append(v);
            } else {
                // Any other object, such as a String, is written as a quoted string of its
                // toString().
                writeString(b, v.toString());
            }
        }

        private static void writeString(StringBuilder b, String s) {
            b.append('"');
            for (int k = 0; k < s.length(); k++) {
                char c = s.charAt(k);
                switch (c) {
                    case '"': b.append("\\\""); break;
                    case '\\': b.append("\\\\"); break;
                    case '\n': b.append("\\n"); break;
                    case '\r': b.append("\\r"); break;
                    case '\t': b.append("\\t"); break;
                    default:
                        if (c < 0x20)
                            b.append(String.format("\\u%04x", (int) c));
                        else
                            b.append(c);
                }
            }
            b.append('"');
        }
    }
}
