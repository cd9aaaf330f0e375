// Backend stand-in (the app's server can't be had): the in-memory store of the stand-in server.
// Tables of JSON rows, loaded from seed.json at start; accounts, sessions and everything the app
// posts are added at run time. Tests read it through Backend.store().
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

    private final File dir;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
    /** Uploaded files by their path under /GW_RES/static/. */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private long nextId;

    Store(File dir) {
        this.dir = dir;
        reset();
    }

    /** Back to the seed: every table as seed.json has it, no uploads. */
    public synchronized void reset() {
        tables.clear();
        files.clear();
        nextId = 200000;
        JSONObject seed = JSON.parseObject(read("seed.json"), Feature.AllowComment, Feature.OrderedField);
        for (String table : seed.keySet()) {
            JSONArray rows = seed.getJSONArray(table);
            List<JSONObject> list = rows(table);
            for (int i = 0; i < rows.size(); i++) {
                list.add((JSONObject) dates(rows.getJSONObject(i)));
            }
        }
    }

    private static final Pattern DATE = Pattern.compile("\\{([dmt])([+-]\\d+)?\\}");

    /**
     * Seed dates relative to the day the server starts: "{d}" / "{d-3}" is that day (or 3 days
     * before) as yyyy-MM-dd, "{m}" / "{m-1}" the month as yyyy-MM, and a value that is only "{t-3}"
     * the time 3 days before, in ms.
     */
    static Object dates(Object value) {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (String key : o.keySet()) {
                o.put(key, dates(o.get(key)));
            }
            return o;
        }
        if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.size(); i++) {
                a.set(i, dates(a.get(i)));
            }
            return a;
        }
        if (!(value instanceof String) || !((String) value).contains("{")) {
            return value;
        }
        Matcher m = DATE.matcher((String) value);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            int shift = m.group(2) == null ? 0 : Integer.parseInt(m.group(2).replace("+", ""));
            Calendar c = Calendar.getInstance();
            if (m.group(1).equals("m")) {
                c.add(Calendar.MONTH, shift);
            } else {
                c.add(Calendar.DAY_OF_MONTH, shift);
            }
            if (m.group(1).equals("t") && m.group().equals(value)) {
                return c.getTimeInMillis();
            }
            String format = m.group(1).equals("m") ? "yyyy-MM" : "yyyy-MM-dd";
            m.appendReplacement(out, new SimpleDateFormat(format).format(c.getTime()));
        }
        m.appendTail(out);
        return out.toString();
    }

    String read(String name) {
        try {
            return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in: cannot read " + name, e);
        }
    }

    File dir() {
        return dir;
    }

    /** The live rows of a table (created empty when unknown). */
    public synchronized List<JSONObject> rows(String table) {
        List<JSONObject> list = tables.get(table);
        if (list == null) {
            list = new ArrayList<JSONObject>();
            tables.put(table, list);
        }
        return list;
    }

    /** Adds a row as it is, e.g. a paid membership that only test code may put in. */
    public synchronized JSONObject insert(String table, JSONObject row) {
        rows(table).add(row);
        return row;
    }

    /** The first row of a table whose field has the value, or null. */
    public synchronized JSONObject find(String table, String field, Object value) {
        for (JSONObject row : rows(table)) {
            if (value != null && value.toString().equals(row.getString(field))) {
                return row;
            }
        }
        return null;
    }

    /** The last SMS code the server sent to a phone, or null. */
    public synchronized String lastSms(String phone) {
        String code = null;
        for (JSONObject row : rows("sms")) {
            if (phone.equals(row.getString("phone"))) {
                code = row.getString("code");
            }
        }
        return code;
    }

    /** The account of a phone or account number, or null. */
    public synchronized JSONObject account(String phoneOrAppnum) {
        for (JSONObject row : rows("account")) {
            if (phoneOrAppnum.equals(row.getString("phone")) || phoneOrAppnum.equals(row.getString("appnum"))) {
                return row;
            }
        }
        return null;
    }

    synchronized String newId() {
        return String.valueOf(++nextId);
    }

    synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    /** An uploaded file, else a file of the files folder, else null. */
    synchronized byte[] file(String path) {
        byte[] bytes = files.get(path);
        if (bytes != null) {
            return bytes;
        }
        File f = new File(new File(dir, "files"), path);
        try {
            if (f.isFile() && f.getCanonicalPath().startsWith(new File(dir, "files").getCanonicalPath())) {
                return Files.readAllBytes(f.toPath());
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }
}
