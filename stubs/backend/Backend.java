// Backend stand-in (the app's server can't be had): a small working replacement server on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1. Port 8091 answers the API as the app parses it
// (PssGenericResponse: dataType + dataContent as a JSON string; errors as dataType EXCEPTION with
// errorId/detailMsg), driven by the route table routes.json over the tables of Store; 8099 takes the
// multipart uploads and 8097 serves them, with the placeholder files of files/, under /GW_RES/static/;
// port 80, where it may be bound, answers the outside weather service from the same route table.
// The host names of the code reach it through -Djdk.net.hosts.file=stubs/hosts.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public class Backend {

    public static final int API_PORT = 8091;
    public static final int FILE_PORT = 8097;
    public static final int UPLOAD_PORT = 8099;
    public static final int OUTSIDE_PORT = 80;
    /** Where the downloads are served: DOWNLOAD_IMG / DOWNLOAD_VIDEO are these plus the path. */
    static final String STATIC = "/GW_RES/static/";
    /** How long an SMS code stays valid, and how long before another may be asked for. */
    static final long SMS_VALID = 5 * 60 * 1000L;
    static final int SMS_APART = 60;

    /** Request fields that are never row fields or filters: the session and the paging. */
    static final Set<String> IGNORED = new HashSet<String>(Arrays.asList(
            "s_id", "sid", "startpage", "pagenum", "count", "newTime", "newtime", "searchcontent"));

    private static Store store;
    private static JSONObject routes;
    private static final Random random = new Random();

    /** Starts the three servers once; later calls do nothing. */
    public static synchronized void start() {
        if (store != null) {
            return;
        }
        File dir = new File(System.getProperty("backend.dir", "stubs/backend"));
        store = new Store(dir);
        routes = JSON.parseObject(store.read("routes.json"), Feature.AllowComment, Feature.OrderedField);
        try {
            serve(API_PORT, Backend::api);
            serve(FILE_PORT, Backend::download);
            serve(UPLOAD_PORT, Backend::upload);
        } catch (IOException e) {
            store = null;
            throw new IllegalStateException("backend stand-in: cannot bind its ports", e);
        }
        try {
            // outside services called without a port (the weather screen's), where the port may be bound
            serve(OUTSIDE_PORT, Backend::api);
        } catch (IOException e) {
            System.err.println("backend stand-in: port " + OUTSIDE_PORT + " not bound, outside services answer nothing: " + e);
        }
    }

    /** The state of the server, for tests: rows of a table, the last SMS code, test-only inserts. */
    public static Store store() {
        start();
        return store;
    }

    interface Handler {
        void handle(HttpExchange ex, Req r) throws IOException;
    }

    private static void serve(int port, Handler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            try {
                handler.handle(ex, new Req(ex));
            } catch (Exception e) {
                send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread t = new Thread(runnable, "backend-" + port);
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    // ---------------------------------------------------------------- requests

    /** One request: its path, its fields (query string and form body), its uploaded files, its user. */
    static class Req {
        final String path;
        final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
        final Map<String, String> fileNames = new LinkedHashMap<String, String>();
        final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        JSONObject user;
        String newId;

        Req(HttpExchange ex) throws IOException {
            path = ex.getRequestURI().getRawPath();
            parseForm(ex.getRequestURI().getRawQuery());
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
            } else if (body.length > 0) {
                parseForm(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void parseForm(String form) {
            if (form == null || form.isEmpty()) {
                return;
            }
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] mark = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, mark, 0);
            while (pos >= 0) {
                int start = pos + mark.length + 2;
                int next = indexOf(body, mark, start);
                if (next < 0 || start >= body.length) {
                    break;
                }
                int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
                String name = attribute(head, "name");
                String fileName = attribute(head, "filename");
                if (fileName != null) {
                    fileNames.put(name, fileName);
                    files.put(name, content);
                } else if (name != null) {
                    add(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String head, String name) {
            int i = head.indexOf(" " + name + "=\"");
            if (i < 0) {
                i = head.indexOf(";" + name + "=\"");
            }
            if (i < 0) {
                return null;
            }
            int from = i + name.length() + 3;
            return head.substring(from, head.indexOf('"', from));
        }

        void add(String key, String value) {
            List<String> list = params.get(key);
            if (list == null) {
                list = new ArrayList<String>();
                params.put(key, list);
            }
            list.add(value);
        }

        /** The first value of a field, or null. */
        String p(String key) {
            List<String> list = params.get(key);
            return list == null || list.isEmpty() ? null : list.get(0);
        }

        List<String> all(String key) {
            List<String> list = params.get(key);
            return list == null ? Collections.<String>emptyList() : list;
        }

        String userId() {
            return user == null ? null : user.getString("acc_id");
        }

        /** The id of the row this request makes; the same for every use within the request. */
        String id() {
            if (newId == null) {
                newId = store.newId();
            }
            return newId;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /** An error answer: dataType EXCEPTION, with the errorId and detailMsg the app shows. */
    static class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- files (8097) and uploads (8099)

    private static void download(HttpExchange ex, Req r) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] bytes = path.startsWith(STATIC) ? store.file(normalize(path.substring(STATIC.length()))) : null;
        if (bytes == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        send(ex, 200, mime(path), bytes);
    }

    /** Stores every uploaded file under its baseurl folder and answers the JSON array of their paths. */
    private static void upload(HttpExchange ex, Req r) throws IOException {
        if (!r.path.endsWith("/uploadFileList") && !r.path.endsWith("/uploadmedialist")
                && !r.path.endsWith("/uploadFile")) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        String base = r.p("baseurl") == null ? "" : r.p("baseurl");
        JSONArray paths = new JSONArray();
        for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
            String fileName = r.fileNames.get(file.getKey());
            int dot = fileName.lastIndexOf('.');
            // The folder is joined with "/" whether or not baseurl ends with one ("/client/community").
            String path = normalize(base + "/" + UUID.randomUUID().toString().replace("-", "") + (dot < 0 ? "" : fileName.substring(dot)));
            store.putFile(path, file.getValue());
            paths.add(path);
        }
        send(ex, 200, "text/plain; charset=utf-8", paths.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    static String normalize(String path) {
        return path.replaceAll("/+", "/").replaceAll("^/", "");
    }

    static String mime(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".mp3")) return "audio/mpeg";
        if (p.endsWith(".mp4")) return "video/mp4";
        if (p.endsWith(".m3u8")) return "application/vnd.apple.mpegurl";
        if (p.endsWith(".html")) return "text/html; charset=utf-8";
        return "application/octet-stream";
    }

    // ---------------------------------------------------------------- the API (8091)

    private static void api(HttpExchange ex, Req r) throws IOException {
        JSONObject route = match(r);
        if (route == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        JSONObject answer = new JSONObject(true);
        try {
            Object content;
            synchronized (store) {
                r.user = session(r);
                if (route.getBooleanValue("auth") && r.user == null) {
                    throw new Fail("E-1000", "登录已失效，请重新登录");
                }
                content = run(route, r);
            }
            if (route.getBooleanValue("raw")) {
                send(ex, 200, "application/json; charset=utf-8", JSON.toJSONString(content).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (content instanceof List) {
                answer.put("dataType", "COLLECTION");
                answer.put("dataContent", JSON.toJSONString(content));
            } else if (content instanceof Map) {
                answer.put("dataType", "OBJECT");
                answer.put("dataContent", JSON.toJSONString(content));
            } else if (content instanceof Number) {
                answer.put("dataType", content instanceof Long ? "LONG" : "INTEGER");
                answer.put("dataContent", content.toString());
            } else {
                answer.put("dataType", "STRING");
                answer.put("dataContent", content == null ? null : content.toString());
            }
        } catch (Fail f) {
            JSONObject error = new JSONObject(true);
            error.put("errorId", f.code);
            error.put("detailMsg", f.getMessage());
            answer.put("dataType", "EXCEPTION");
            answer.put("dataContent", error.toJSONString());
        }
        send(ex, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /** The route of the path: an exact key, or a key with {name} segments that become fields. */
    static JSONObject match(Req r) {
        JSONObject route = routes.getJSONObject(r.path);
        if (route != null) {
            return route;
        }
        String[] segments = r.path.split("/");
        for (String key : routes.keySet()) {
            if (!key.contains("{")) {
                continue;
            }
            String[] parts = key.split("/");
            if (parts.length != segments.length) {
                continue;
            }
            Map<String, String> vars = new LinkedHashMap<String, String>();
            boolean same = true;
            for (int i = 0; i < parts.length && same; i++) {
                if (parts[i].startsWith("{")) {
                    vars.put(parts[i].substring(1, parts[i].length() - 1),
                            URLDecoder.decode(segments[i], StandardCharsets.UTF_8));
                } else {
                    same = parts[i].equals(segments[i]);
                }
            }
            if (same) {
                for (Map.Entry<String, String> var : vars.entrySet()) {
                    if (r.p(var.getKey()) == null) {
                        r.add(var.getKey(), var.getValue());
                    }
                }
                return routes.getJSONObject(key);
            }
        }
        return null;
    }

    /** The account of the session the request names (s_id or sid), or null. */
    static JSONObject session(Req r) {
        for (String key : new String[] {"s_id", "sid"}) {
            JSONObject session = r.p(key) == null ? null : store.find("session", "s_id", r.p(key));
            if (session != null) {
                return store.find("account", "acc_id", session.getString("acc_id"));
            }
        }
        return null;
    }

    /** Runs a route: a generic operation over its table, or a handler of its own. */
    static Object run(JSONObject route, Req r) {
        String op = route.getString("op");
        switch (op) {
            case "query":
            case "get":
            case "count":
                Object shown = answer(route, r, select(route, r));
                also(route, r);
                return shown;
            case "insert":
                return insert(route, r);
            case "update":
            case "upsert":
            case "delete":
                return change(route, r);
            case "value":
                return eval(route.get("out"), r, null);
            default:
                return handle(op, route, r);
        }
    }

    // ---------------------------------------------------------------- generic operations

    /** The rows of the route's table that match its conditions (and its SqlQuery), sorted and paged. */
    static List<JSONObject> select(JSONObject route, Req r) {
        String table = route.getString("table");
        JSONObject sql = r.p("searchcontent") == null ? null : JSON.parseObject(r.p("searchcontent"));
        if (table == null && sql != null) {
            table = sql.getString("table");
        }
        List<JSONObject> rows = filter(table, conditions(route, r, null));
        if (sql != null) {
            rows.removeIf(row -> !matchesSql(row, sql));
            JSONArray orders = sql.getJSONArray("orders");
            for (int i = orders == null ? -1 : orders.size() - 1; i >= 0; i--) {
                for (Map.Entry<String, Object> order : orders.getJSONObject(i).entrySet()) {
                    sort(rows, order.getKey() + " " + order.getValue());
                }
            }
        }
        Object order = eval(route.get("order"), r, null);
        if (order != null && !"".equals(order)) {
            sort(rows, order.toString());
        }
        if (sql != null && sql.getIntValue("pageSize") > 0) {
            rows = page(rows, sql.getIntValue("pageNo") - 1, sql.getIntValue("pageSize"));
        } else if (route.getString("page") != null) {
            String[] page = route.getString("page").split(",");
            String number = token(page[0], r);
            String size = token(page[1], r);
            if (number != null && !number.isEmpty() && size != null && !size.isEmpty()) {
                int base = page.length > 2 ? Integer.parseInt(page[2]) : 0;
                rows = route.getString("pageby") != null
                        ? pageBy(rows, route.getString("pageby"), Integer.parseInt(number.trim()) - base, Integer.parseInt(size.trim()))
                        : page(rows, Integer.parseInt(number.trim()) - base, Integer.parseInt(size.trim()));
            }
        }
        if (route.getString("reorder") != null) {
            sort(rows, route.getString("reorder"));
        }
        if (route.getString("mark") != null && r.user != null) {
            mark(r, route.getString("mark"));
        }
        return rows;
    }

    /** A paging token: "=n" is n itself, anything else names a request field. */
    static String token(String token, Req r) {
        return token.startsWith("=") ? token.substring(1) : r.p(token);
    }

    static List<JSONObject> page(List<JSONObject> rows, int page, int size) {
        int from = Math.min(Math.max(page, 0) * size, rows.size());
        return new ArrayList<JSONObject>(rows.subList(from, Math.min(from + size, rows.size())));
    }

    /** A page that counts the values of a field, not rows: all the rows of its "size" values (e.g. dates). */
    static List<JSONObject> pageBy(List<JSONObject> rows, String field, int page, int size) {
        List<String> values = new ArrayList<String>();
        for (JSONObject row : rows) {
            if (!values.contains(row.getString(field))) {
                values.add(row.getString(field));
            }
        }
        int from = Math.min(Math.max(page, 0) * size, values.size());
        List<String> shown = values.subList(from, Math.min(from + size, values.size()));
        rows.removeIf(row -> !shown.contains(row.getString(field)));
        return rows;
    }

    static List<JSONObject> filter(String table, Map<String, Object> conds) {
        List<JSONObject> rows = new ArrayList<JSONObject>();
        if (table == null) {
            return rows;
        }
        for (JSONObject row : store.rows(table)) {
            if (matches(row, conds)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /**
     * Field conditions: the route's "where" (values evaluated; a key ending in "?" is left out when
     * its value is empty), else for a query the request's own fields that are not empty; then "mine".
     */
    static Map<String, Object> conditions(JSONObject route, Req r, JSONObject row) {
        Map<String, Object> conds = new LinkedHashMap<String, Object>();
        JSONObject where = route.getJSONObject("where");
        if (where != null) {
            for (String key : where.keySet()) {
                Object value = eval(where.get(key), r, row);
                boolean empty = value == null || "".equals(value);
                if (key.endsWith("?")) {
                    if (!empty) {
                        conds.put(key.substring(0, key.length() - 1), value);
                    }
                } else {
                    conds.put(key, empty ? "" : value);
                }
            }
        } else if (Arrays.asList("query", "get", "count").contains(route.getString("op"))) {
            Set<String> skip = skipped(route);
            for (String key : r.params.keySet()) {
                String value = r.p(key);
                if (!skip.contains(key) && value != null && !value.isEmpty()) {
                    conds.put(key, value);
                }
            }
        }
        if (route.getString("mine") != null) {
            if (r.user == null) {
                throw new Fail("E-1000", "登录已失效，请重新登录");
            }
            conds.put(route.getString("mine"), r.userId());
        }
        return conds;
    }

    static Set<String> skipped(JSONObject route) {
        Set<String> skip = new HashSet<String>(IGNORED);
        if (route.getJSONArray("ignore") != null) {
            skip.addAll(route.getJSONArray("ignore").toJavaList(String.class));
        }
        return skip;
    }

    static final String[] OPS = {">=", "<=", ">", "<", " notin", " in", "^", "~", "!"};

    /**
     * A condition key is a field with an optional operator: "f" equal ("" also matches a missing
     * field), "f^" starts with, "f~" contains, "f>=", "f<=", "f>", "f<" compare (numbers, times or
     * text), "f!" not equal, "f in" / "f notin" one / none of the comma-separated values.
     */
    static boolean matches(JSONObject row, Map<String, Object> conds) {
        for (Map.Entry<String, Object> cond : conds.entrySet()) {
            String key = cond.getKey();
            String want = cond.getValue().toString();
            String op = "";
            for (String o : OPS) {
                if (key.endsWith(o)) {
                    op = o;
                    key = key.substring(0, key.length() - o.length());
                    break;
                }
            }
            String have = row.getString(key);
            boolean ok;
            switch (op) {
                case "^": ok = have != null && have.startsWith(want); break;
                case "~": ok = have != null && have.contains(want); break;
                case ">=": ok = have != null && compare(have, want) >= 0; break;
                case "<=": ok = have != null && compare(have, want) <= 0; break;
                case ">": ok = have != null && compare(have, want) > 0; break;
                case "<": ok = have != null && compare(have, want) < 0; break;
                case "!": ok = !want.equals(have == null ? "" : have); break;
                case " in": ok = have != null && Arrays.asList(want.split(",")).contains(have); break;
                case " notin": ok = have == null || !Arrays.asList(want.split(",")).contains(have); break;
                default: ok = want.equals(have == null ? "" : have);
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /** A SqlQuery: one of its groups of conditions must hold, all of a group. */
    static boolean matchesSql(JSONObject row, JSONObject sql) {
        JSONArray groups = sql.getJSONArray("conds");
        if (groups == null || groups.isEmpty()) {
            return true;
        }
        for (int i = 0; i < groups.size(); i++) {
            if (matches(row, groups.getJSONObject(i))) {
                return true;
            }
        }
        return false;
    }

    static int compare(String a, String b) {
        try {
            return Double.compare(Double.parseDouble(a), Double.parseDouble(b));
        } catch (NumberFormatException e) {
            long x = millis(a);
            long y = millis(b);
            return x >= 0 && y >= 0 ? Long.compare(x, y) : a.compareTo(b);
        }
    }

    /** A time as ms: a number, or "yyyy-MM-dd[ HH:mm[:ss]]"; -1 if it is neither. */
    static long millis(Object value) {
        if (value == null) {
            return -1;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String s = value.toString().trim();
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            // a date
        }
        for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(s).getTime();
            } catch (java.text.ParseException e) {
                // next format
            }
        }
        return -1;
    }

    /** "field", "field desc" or "field asc", several separated by commas, the first the main key. */
    static void sort(List<JSONObject> rows, String order) {
        String[] keys = order.split(",");
        for (int i = keys.length - 1; i >= 0; i--) {
            String[] parts = keys[i].trim().split(" ");
            final String field = parts[0];
            final boolean desc = parts.length > 1 && parts[1].equalsIgnoreCase("desc");
            Comparator<JSONObject> comparator = (a, b) -> {
                String x = a.getString(field);
                String y = b.getString(field);
                int c = x == null ? (y == null ? 0 : -1) : (y == null ? 1 : compare(x, y));
                return desc ? -c : c;
            };
            rows.sort(comparator);
        }
    }

    /** Shapes the selected rows as "out" says: a list, {key: list}, the first row, a value, a count. */
    static Object answer(JSONObject route, Req r, List<JSONObject> rows) {
        String op = route.getString("op");
        if ("count".equals(op)) {
            return rows.size();
        }
        if (rows.isEmpty() && route.containsKey("empty")) {
            return empty(route, r);
        }
        Object out = route.get("out");
        if ("get".equals(op)) {
            if (rows.isEmpty()) {
                return null;
            }
            JSONObject first = view(route, r, rows.get(0));
            if (out instanceof String && ((String) out).startsWith("value:")) {
                return first.get(((String) out).substring(6));
            }
            return out == null ? first : eval(out, r, first);
        }
        JSONArray list = new JSONArray();
        for (JSONObject row : rows) {
            list.add(view(route, r, row));
        }
        if (out instanceof String && ((String) out).startsWith("wrap:")) {
            JSONObject wrap = new JSONObject(true);
            wrap.put(((String) out).substring(5), list);
            return wrap;
        }
        return list;
    }

    /** The answer when nothing matched: an error when "empty" is a code "E-...", else its value. */
    static Object empty(JSONObject route, Req r) {
        Object empty = route.get("empty");
        if (empty instanceof String && ((String) empty).startsWith("E-")) {
            throw new Fail((String) empty, route.getString("msg") == null ? "没有查到数据" : route.getString("msg"));
        }
        return eval(empty, r, null);
    }

    /** A row as answered: a copy ("only": none of its fields) with "hide" left out, "put" and "nest" added. */
    static JSONObject view(JSONObject route, Req r, JSONObject row) {
        JSONObject copy = new JSONObject(true);
        if (!route.getBooleanValue("only")) {
            copy.putAll(row);
        }
        JSONArray hide = route.getJSONArray("hide");
        if (hide != null) {
            for (Object field : hide) {
                copy.remove(field.toString());
            }
        }
        JSONObject put = route.getJSONObject("put");
        if (put != null) {
            for (String key : put.keySet()) {
                copy.put(key, eval(put.get(key), r, row));
            }
        }
        JSONArray nests = route.getJSONArray("nest");
        if (nests != null) {
            for (int i = 0; i < nests.size(); i++) {
                JSONObject nest = nests.getJSONObject(i);
                List<JSONObject> children = filter(nest.getString("table"), conditions(nest, r, row));
                if (nest.getString("order") != null) {
                    sort(children, nest.getString("order"));
                }
                if (nest.getString("page") != null) {
                    // a nest's page, as a route's "page" (e.g. the comments of a diary, page by page)
                    String[] page = nest.getString("page").split(",");
                    String number = token(page[0], r);
                    String size = token(page[1], r);
                    if (number != null && !number.isEmpty() && size != null && !size.isEmpty()) {
                        children = page(children, Integer.parseInt(number.trim()) - (page.length > 2 ? Integer.parseInt(page[2]) : 0),
                                Integer.parseInt(size.trim()));
                    }
                }
                JSONArray shown = new JSONArray();
                for (JSONObject child : children) {
                    shown.add(view(nest, r, child));
                }
                copy.put(nest.getString("as"), shown);
            }
        }
        return copy;
    }

    /**
     * Adds a row: the request's own fields (or only those in "keep"), the owner ("mine"), then
     * "set". "checks" and "unique" may answer first; "also" runs after.
     */
    static Object insert(JSONObject route, Req r) {
        if (route.getString("mine") != null && r.user == null) {
            throw new Fail("E-1000", "登录已失效，请重新登录");
        }
        Object early = checks(route, r);
        if (early != null) {
            return early;
        }
        JSONObject unique = route.getJSONObject("unique");
        if (unique != null && !filter(route.getString("table"), conditions(unique, r, null)).isEmpty()) {
            return eval(unique.get("out"), r, null);
        }
        JSONObject row = new JSONObject(true);
        JSONArray keep = route.getJSONArray("keep");
        Set<String> skip = skipped(route);
        for (String key : r.params.keySet()) {
            if (keep != null ? keep.contains(key) : !skip.contains(key)) {
                row.put(key, r.p(key));
            }
        }
        if (route.getString("mine") != null) {
            row.put(route.getString("mine"), r.userId());
        }
        JSONObject set = route.getJSONObject("set");
        if (set != null) {
            for (String key : set.keySet()) {
                row.put(key, eval(set.get(key), r, row));
            }
        }
        store.rows(route.getString("table")).add(row);
        also(route, r);
        return result(route, r, row);
    }

    /** Updates ("set", "inc"), upserts or deletes the matching rows. */
    static Object change(JSONObject route, Req r) {
        Object early = checks(route, r);
        if (early != null) {
            return early;
        }
        String op = route.getString("op");
        Map<String, Object> conds = conditions(route, r, null);
        List<JSONObject> rows = filter(route.getString("table"), conds);
        if (rows.isEmpty()) {
            if ("upsert".equals(op)) {
                JSONObject row = new JSONObject(true);
                for (Map.Entry<String, Object> cond : conds.entrySet()) {
                    row.put(cond.getKey(), cond.getValue());
                }
                store.rows(route.getString("table")).add(row);
                rows.add(row);
            } else if (route.containsKey("empty")) {
                return empty(route, r);
            }
        }
        if ("delete".equals(op)) {
            store.rows(route.getString("table")).removeAll(rows);
        } else {
            JSONObject set = route.getJSONObject("set");
            JSONObject inc = route.getJSONObject("inc");
            for (JSONObject row : rows) {
                if (set != null) {
                    for (String key : set.keySet()) {
                        row.put(key, eval(set.get(key), r, row));
                    }
                }
                if (inc != null) {
                    for (String key : inc.keySet()) {
                        Object by = eval(inc.get(key), r, row);
                        long n = by == null || by.toString().isEmpty() ? 0 : Long.parseLong(by.toString());
                        row.put(key, (row.getString(key) == null ? 0 : Long.parseLong(row.getString(key))) + n);
                    }
                }
            }
        }
        also(route, r);
        return result(route, r, rows.isEmpty() ? null : rows.get(0));
    }

    /** "checks": the first whose "if" holds answers its "out" (an "E-..." code fails with "msg"). */
    static Object checks(JSONObject route, Req r) {
        JSONArray checks = route.getJSONArray("checks");
        for (int i = 0; checks != null && i < checks.size(); i++) {
            JSONObject check = checks.getJSONObject(i);
            if (truthy(eval(check.get("if"), r, null))) {
                Object out = check.get("out");
                if (out instanceof String && ((String) out).startsWith("E-")) {
                    throw new Fail((String) out, check.getString("msg"));
                }
                return eval(out, r, null);
            }
        }
        return null;
    }

    /** Runs the route's "also": one more route, or a list of them, on the same request. */
    static void also(JSONObject route, Req r) {
        Object also = route.get("also");
        if (also instanceof JSONObject) {
            run((JSONObject) also, r);
        } else if (also instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) also).size(); i++) {
                run(((JSONArray) also).getJSONObject(i), r);
            }
        }
    }

    /** What a write answers: "1" unless "out" says the row, one of its fields or another value. */
    static Object result(JSONObject route, Req r, JSONObject row) {
        Object out = route.get("out");
        if (out == null) {
            return "1";
        }
        if ("row".equals(out)) {
            return row == null ? null : view(route, r, row);
        }
        if (out instanceof String && ((String) out).startsWith("value:")) {
            return row == null ? null : row.get(((String) out).substring(6));
        }
        return eval(out, r, row);
    }

    /**
     * A value of the route table.
     * Text: "$f" a request field ("$f:b64" Base64-decoded, "$f:ym" / "$f:ymd" as a yyyy-MM /
     * yyyy-MM-dd date), "$user.f" the session's account, "$row.f" the row at hand, "$id" the new
     * row's id, "$now" the time in ms, "$today" / "$time" as text, "a|b" the first that is not
     * empty; other text is itself.
     * Objects: {"from": table, "where": {...}, "pick": field | "count" | "exists" | "row" |
     * "list:field" | "rows", "order": ...} a lookup; {"eq": [a, b]}, {"gt": [a, b]}, {"ge": [a, b]},
     * {"and": [...]}, {"not": a}, {"if": a, "then": b, "else": c}, {"addmonths": [ms, n]} the time n months
     * after ms, {"concat": [...]}, {"res": "type:path,...",
     * "url": field, "img": field, "put": {...}, "pick": "first"} the list of posted resources;
     * any other object or list is evaluated part by part.
     */
    static Object eval(Object expr, Req r, JSONObject row) {
        if (expr instanceof JSONArray) {
            JSONArray list = new JSONArray();
            for (Object item : (JSONArray) expr) {
                list.add(eval(item, r, row));
            }
            return list;
        }
        if (expr instanceof JSONObject) {
            return evalObject((JSONObject) expr, r, row);
        }
        if (!(expr instanceof String) || !((String) expr).startsWith("$")) {
            return expr;
        }
        String s = (String) expr;
        if (s.contains("|")) {
            for (String alt : s.split("\\|")) {
                Object v = eval(alt, r, row);
                if (v != null && !"".equals(v)) {
                    return v;
                }
            }
            return null;
        }
        switch (s) {
            case "$id": return r.id();
            case "$now": return System.currentTimeMillis();
            case "$today": return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            case "$time": return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            default:
        }
        if (s.startsWith("$user.")) {
            return r.user == null ? null : r.user.get(s.substring(6));
        }
        if (s.startsWith("$row.")) {
            return row == null ? null : row.get(s.substring(5));
        }
        String name = s.substring(1);
        String format = null;
        if (name.contains(":")) {
            format = name.substring(name.indexOf(':') + 1);
            name = name.substring(0, name.indexOf(':'));
        }
        String value = r.p(name);
        if (value == null || format == null) {
            return value;
        }
        if (format.equals("b64")) {
            try {
                return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return value;
            }
        }
        String[] parts = value.trim().split("[^0-9]+");
        if (parts.length >= 2) {
            String ym = parts[0] + "-" + (parts[1].length() == 1 ? "0" : "") + parts[1];
            if (format.equals("ym")) {
                return ym;
            }
            if (parts.length >= 3) {
                return ym + "-" + (parts[2].length() == 1 ? "0" : "") + parts[2];
            }
        }
        return value;
    }

    static Object evalObject(JSONObject o, Req r, JSONObject row) {
        if (o.containsKey("from")) {
            List<JSONObject> rows = filter(o.getString("from"), conditions(o, r, row));
            if (o.getString("order") != null) {
                sort(rows, o.getString("order"));
            }
            String pick = o.getString("pick");
            if ("count".equals(pick)) {
                return rows.size();
            }
            if ("exists".equals(pick)) {
                return rows.isEmpty() ? "0" : "1";
            }
            if ("rows".equals(pick)) {
                JSONArray list = new JSONArray();
                for (JSONObject found : rows) {
                    list.add(view(o, r, found));
                }
                return list;
            }
            if (pick != null && pick.startsWith("list:")) {
                StringBuilder list = new StringBuilder();
                for (JSONObject found : rows) {
                    list.append(list.length() == 0 ? "" : ",").append(found.getString(pick.substring(5)));
                }
                return list.toString();
            }
            if (rows.isEmpty()) {
                return null;
            }
            return "row".equals(pick) ? view(o, r, rows.get(0)) : rows.get(0).get(pick);
        }
        if (o.containsKey("eq")) {
            JSONArray pair = o.getJSONArray("eq");
            return String.valueOf(eval(pair.get(0), r, row)).equals(String.valueOf(eval(pair.get(1), r, row)));
        }
        if (o.containsKey("gt") || o.containsKey("ge")) {
            JSONArray pair = o.getJSONArray(o.containsKey("gt") ? "gt" : "ge");
            Object a = eval(pair.get(0), r, row);
            Object b = eval(pair.get(1), r, row);
            if (a == null || b == null) {
                return false;
            }
            int c = compare(a.toString(), b.toString());
            return o.containsKey("gt") ? c > 0 : c >= 0;
        }
        if (o.containsKey("and")) {
            for (Object part : o.getJSONArray("and")) {
                if (!truthy(eval(part, r, row))) {
                    return false;
                }
            }
            return true;
        }
        if (o.containsKey("not")) {
            return !truthy(eval(o.get("not"), r, row));
        }
        if (o.containsKey("if")) {
            return eval(truthy(eval(o.get("if"), r, row)) ? o.get("then") : o.get("else"), r, row);
        }
        if (o.containsKey("addmonths")) {
            JSONArray pair = o.getJSONArray("addmonths");
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(Long.parseLong(String.valueOf(eval(pair.get(0), r, row))));
            time.add(Calendar.MONTH, Integer.parseInt(String.valueOf(eval(pair.get(1), r, row))));
            return time.getTimeInMillis();
        }
        if (o.containsKey("concat")) {
            StringBuilder text = new StringBuilder();
            for (Object part : o.getJSONArray("concat")) {
                Object v = eval(part, r, row);
                text.append(v == null ? "" : v);
            }
            return text.toString();
        }
        if (o.containsKey("res")) {
            return resources(o, r, row);
        }
        JSONObject copy = new JSONObject(true);
        for (String key : o.keySet()) {
            copy.put(key, eval(o.get(key), r, row));
        }
        return copy;
    }

    static boolean truthy(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return value != null && !"".equals(value) && !"0".equals(value) && !"false".equals(value);
    }

    /**
     * The resources the app posts as "img:a.jpg,mp3:b.mp3,mp4:c.mp4" (or bare paths): one item each,
     * the path under "url", the type under "type" if named; a video takes the image that follows it
     * (its thumbnail) under "img", instead of an item of its own. With "pick": "first" only the
     * first image path.
     */
    static Object resources(JSONObject o, Req r, JSONObject row) {
        Object value = eval(o.get("res"), r, row);
        JSONArray list = new JSONArray();
        List<String[]> items = new ArrayList<String[]>();
        if (value != null && !value.toString().isEmpty()) {
            for (String item : value.toString().split(",")) {
                int colon = item.indexOf(':');
                String type = colon > 0 && colon < 4 ? item.substring(0, colon) : "img";
                items.add(new String[] {type, colon > 0 && colon < 4 ? item.substring(colon + 1) : item});
            }
        }
        if ("first".equals(o.getString("pick"))) {
            for (String[] item : items) {
                if (item[0].equals("img")) {
                    return item[1];
                }
            }
            return "";
        }
        for (int i = 0; i < items.size(); i++) {
            JSONObject res = new JSONObject(true);
            res.put(o.getString("url"), items.get(i)[1]);
            if (o.getString("type") != null) {
                res.put(o.getString("type"), items.get(i)[0]);
            }
            if (o.getString("img") != null) {
                boolean video = items.get(i)[0].equals("mp4") && i + 1 < items.size() && items.get(i + 1)[0].equals("img");
                // the thumbnail belongs to the video: no item of its own
                res.put(o.getString("img"), video ? items.get(++i)[1] : "");
            }
            if (o.getJSONObject("put") != null) {
                res.putAll((JSONObject) eval(o.getJSONObject("put"), r, row));
            }
            list.add(res);
        }
        return list;
    }

    /** Records that the user has looked at a part now: the reminders count what is newer. */
    static void mark(Req r, String tag) {
        List<JSONObject> marks = filter("read_mark", map("acc_id", r.userId(), "tag", tag));
        JSONObject m = marks.isEmpty() ? store.insert("read_mark", new JSONObject(true)) : marks.get(0);
        m.put("acc_id", r.userId());
        m.put("tag", tag);
        m.put("time", System.currentTimeMillis());
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i < pairs.length; i += 2) {
            m.put(pairs[i].toString(), pairs[i + 1] == null ? "" : pairs[i + 1]);
        }
        return m;
    }

    // ---------------------------------------------------------------- handlers of their own

    /** The routes whose answer is computed otherwise than by a generic operation. */
    static Object handle(String op, JSONObject route, Req r) {
        switch (op) {
            case "login": return login(route, r);
            case "sms": return sms(route, r);
            case "checksms": return checkSms(route, r);
            case "reminder": return reminder(r);
            case "nth": return nth(route, r);
            case "addparent": return addParent(route, r);
            case "each": return each(route, r);
            case "evalshow": return evalShow(r);
            case "evalsave": return evalSave(r);
            default: throw new IllegalStateException("backend stand-in: unknown op " + op);
        }
    }

    /** Login by phone or account number: a new session, and the route's "out" for the account. */
    static Object login(JSONObject route, Req r) {
        JSONObject account = store.account(r.p("id") == null ? "" : r.p("id"));
        if (account == null) {
            throw new Fail("E-1101", "该账号不存在，请先注册");
        }
        if (!account.getString("pwd").equals(r.p("password"))) {
            throw new Fail("E-1102", "密码错误，请重新输入");
        }
        JSONObject session = new JSONObject(true);
        session.put("s_id", UUID.randomUUID().toString().replace("-", ""));
        session.put("acc_id", account.getString("acc_id"));
        session.put("device_id", r.p("device_id"));
        session.put("time", System.currentTimeMillis());
        store.insert("session", session);
        r.user = account;
        r.params.remove("s_id");
        r.add("s_id", session.getString("s_id"));
        return eval(route.get("out"), r, account);
    }

    /**
     * Sends an SMS code (the gateway is this stand-in: the code is only kept in the table "sms").
     * "phone" says to which number, "registered" whether it must (true) or must not (false) belong
     * to an account, "purpose" what it is for. A second request within SMS_APART seconds sends no new
     * code. Answers "1" / "-1" ("answer": "flag") or {apart, accid, msg}.
     */
    static Object sms(JSONObject route, Req r) {
        Object phoneValue = eval(route.get("phone"), r, null);
        String phone = phoneValue == null ? "" : phoneValue.toString().trim();
        if (phone.isEmpty()) {
            throw new Fail("E-1107", "请输入手机号");
        }
        JSONObject owner = store.find("account", "phone", phone);
        if (route.containsKey("registered")) {
            if (route.getBooleanValue("registered") && owner == null) {
                throw new Fail("E-1104", "该手机号未注册");
            }
            if (!route.getBooleanValue("registered") && owner != null) {
                throw new Fail("E-1103", "该手机号已注册");
            }
        }
        String purpose = route.getString("purpose");
        long now = System.currentTimeMillis();
        JSONObject last = lastSms(phone, purpose);
        long apart = SMS_APART;
        boolean flag = "flag".equals(route.getString("answer"));
        if (last != null && !last.getBooleanValue("used") && now - last.getLongValue("time") < (flag ? SMS_VALID : SMS_APART * 1000L)) {
            if (flag) {
                return "-1";
            }
            apart = SMS_APART - (now - last.getLongValue("time")) / 1000;
        } else {
            JSONObject sms = new JSONObject(true);
            sms.put("phone", phone);
            sms.put("code", smsCode());
            sms.put("purpose", purpose);
            sms.put("acc_id", r.userId() != null ? r.userId() : owner == null ? null : owner.getString("acc_id"));
            sms.put("time", now);
            store.insert("sms", sms);
        }
        if (flag) {
            return "1";
        }
        JSONObject answer = new JSONObject(true);
        answer.put("apart", String.valueOf(apart));
        answer.put("accid", owner == null ? "" : owner.getString("acc_id"));
        answer.put("msg", "验证码已发送至手机" + phone.substring(0, Math.min(3, phone.length())) + "****"
                + phone.substring(Math.max(phone.length() - 4, 0)) + "，请注意查收");
        return answer;
    }

    static JSONObject lastSms(String phone, String purpose) {
        JSONObject last = null;
        for (JSONObject sms : store.rows("sms")) {
            if (phone.equals(sms.getString("phone")) && purpose.equals(sms.getString("purpose"))) {
                last = sms;
            }
        }
        return last;
    }

    /** Checks the last code sent: "1" right (then runs "then"), "0" wrong, "-1" none or expired. */
    static Object checkSms(JSONObject route, Req r) {
        Object phone = eval(route.get("phone"), r, null);
        JSONObject sms = phone == null ? null : lastSms(phone.toString(), route.getString("purpose"));
        if (sms == null || sms.getBooleanValue("used") || System.currentTimeMillis() - sms.getLongValue("time") > SMS_VALID) {
            return "-1";
        }
        if (!sms.getString("code").equals(r.p("captchas") == null ? "" : r.p("captchas").trim())) {
            return "0";
        }
        sms.put("used", true);
        sms.put("verified", "1");
        if (route.getJSONObject("then") != null) {
            run(route.getJSONObject("then"), r);
        }
        return "1";
    }

    /**
     * The red-dot counts of the user: for each row of the table "reminder", the rows of its table that
     * match its "where", and of them those newer ("time" field) than the user last looked ("tag",
     * marked by /rest/story/query/comment or a route's "mark").
     * Answers {key: "n,n,n"} (new, updated, to show: all the n new rows), or {key: "n"} for
     * "format": "count".
     */
    static Object reminder(Req r) {
        JSONObject answer = new JSONObject(true);
        if (r.user == null) {
            return answer;
        }
        for (JSONObject config : store.rows("reminder")) {
            List<JSONObject> rows = filter(config.getString("table"), conditions(config, r, null));
            if ("count".equals(config.getString("format"))) {
                answer.put(config.getString("key"), String.valueOf(rows.size()));
                continue;
            }
            List<JSONObject> marks = filter("read_mark", map("acc_id", r.userId(), "tag", config.getString("tag")));
            long seen = marks.isEmpty() ? 0 : marks.get(0).getLongValue("time");
            int fresh = 0;
            for (JSONObject row : rows) {
                if (millis(row.get(config.getString("time"))) > seen) {
                    fresh++;
                }
            }
            answer.put(config.getString("key"), fresh + "," + fresh + "," + fresh);
        }
        return answer;
    }

    /**
     * One item of a list by its position ("index" names the field): the route's "out" for it, with
     * "lastPage" true when it is the last one.
     */
    static Object nth(JSONObject route, Req r) {
        List<JSONObject> rows = filter(route.getString("table"), conditions(route, r, null));
        if (route.getString("order") != null) {
            sort(rows, route.getString("order"));
        }
        String index = r.p(route.getString("index"));
        int n = index == null || index.isEmpty() ? 0 : Integer.parseInt(index.trim());
        if (n < 0 || n >= rows.size()) {
            throw new Fail("E-6505", "已经是最后一条");
        }
        JSONObject out = (JSONObject) eval(route.get("out"), r, rows.get(n));
        out.put("lastPage", n == rows.size() - 1);
        return out;
    }

    /**
     * A family member invited by the parent: a new account (the password the app shows, 888888)
     * bound to the children "childids" ("nurseryId@childId,..."); answers its account number.
     */
    static Object addParent(JSONObject route, Req r) {
        if (r.user == null) {
            throw new Fail("E-1000", "登录已失效，请重新登录");
        }
        String phone = r.p("phone") == null ? "" : r.p("phone").trim();
        if (store.find("account", "phone", phone) != null) {
            throw new Fail("E-1103", "该手机号已注册");
        }
        JSONObject account = (JSONObject) eval(route.get("account"), r, null);
        store.insert("account", account);
        for (String pair : (r.p("childids") == null ? "" : r.p("childids")).split(",")) {
            String childId = pair.substring(pair.indexOf('@') + 1);
            if (childId.isEmpty() || filter("parent_child", map("acc_id", r.userId(), "child_id", childId)).isEmpty()) {
                continue;
            }
            JSONObject bind = new JSONObject(true);
            bind.put("acc_id", account.getString("acc_id"));
            bind.put("child_id", childId);
            JSONObject relationship = store.find("relationship", "id", r.p("relationship"));
            bind.put("relationship", relationship == null ? r.p("relationship") : relationship.getString("smp_name"));
            store.insert("parent_child", bind);
        }
        return account.getString("appnum");
    }

    /**
     * Runs the route's "do" once for each value of the JSON array in field "list", the value as
     * field "item" (e.g. deleting several notices at once).
     */
    static Object each(JSONObject route, Req r) {
        JSONArray values = r.p(route.getString("list")) == null ? new JSONArray() : JSON.parseArray(r.p(route.getString("list")));
        for (Object value : values) {
            r.params.remove("item");
            r.add("item", String.valueOf(value));
            run(route.getJSONObject("do"), r);
        }
        return String.valueOf(values.size());
    }

    /**
     * The evaluation items for the chosen teachers ("empid", repeated) with the child's levels:
     * {"false": "1" when the teachers' levels differ, "all": [{evaluateid, evaluatename, level}]}.
     */
    static Object evalShow(Req r) {
        JSONArray all = new JSONArray();
        boolean differ = false;
        List<String> emps = r.all("empid");
        for (JSONObject item : store.rows("evaluate_item")) {
            String level = null;
            for (String emp : emps) {
                List<JSONObject> given = filter("emp_evaluate", map("childid", r.p("childid"), "empid", emp,
                        "evaluateid", item.getString("evaluateid")));
                String l = given.isEmpty() ? "0" : given.get(0).getString("level");
                differ |= level != null && !level.equals(l);
                level = l;
            }
            JSONObject shown = new JSONObject(true);
            shown.put("evaluateid", item.getString("evaluateid"));
            shown.put("evaluatename", item.getString("evaluatename"));
            shown.put("level", level == null ? "0" : level);
            all.add(shown);
        }
        JSONObject answer = new JSONObject(true);
        answer.put("false", differ ? "1" : "0");
        answer.put("all", all);
        return answer;
    }

    /** Saves each "data" value ("evaluateid=level", repeated) for each chosen teacher; answers "1". */
    static Object evalSave(Req r) {
        for (String emp : r.all("empid")) {
            for (String data : r.all("data")) {
                String[] pair = data.split("=");
                List<JSONObject> given = filter("emp_evaluate", map("childid", r.p("childid"), "empid", emp, "evaluateid", pair[0]));
                JSONObject row = given.isEmpty() ? store.insert("emp_evaluate", new JSONObject(true)) : given.get(0);
                row.put("childid", r.p("childid"));
                row.put("empid", emp);
                row.put("evaluateid", pair[0]);
                row.put("level", pair.length > 1 ? pair[1] : "0");
                row.put("acc_id", r.userId());
            }
        }
        return "1";
    }

    static String smsCode() {
        return String.valueOf(100000 + random.nextInt(900000));
    }
}
