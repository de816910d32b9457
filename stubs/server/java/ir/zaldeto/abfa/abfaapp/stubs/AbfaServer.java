// Stand-in replacement of the water utility's web service (abfaapp.aspx and its online payment
// page) for this project's runs and tests only. Written from the app's callers; holds the seed
// data and everything posted to it in memory. The payment page never takes a payment.
package ir.zaldeto.abfa.abfaapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.LocalDate;
import java.util.*;
import org.json.*;

public class AbfaServer {
    static final String[] BILL = {"ghar", "man", "mohlat", "xshen", "ghabshen", "pardshen", "sodor", "azdate",
            "tadate", "azcn", "tacn", "masraf", "dor", "abmas", "famas", "z1", "ababon", "faabon", "jamdov", "bed",
            "ksad", "sjam", "pradif"};
    static final String[] PAY = {"pardshen", "bnnam", "peycod", "bankdat", "ghabshen", "kndpard"};
    static final String[] FORM = {"famil", "melicod", "idno", "sodor", "father", "Email", "address", "tel", "mobil",
            "pelak", "namj", "famj", "mlij", "idnj", "ghotg", "karbg"};
    static final String FALSE = "{\"success\":\"false\"}";

    private final HttpServer http;
    private final JSONObject tariff, forms, docs;
    private final JSONArray files;
    private final List<Map<String, String>> registrations = new ArrayList<>(), complaints = new ArrayList<>(),
            requests = new ArrayList<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Random random = new Random();
    private int seq = 7000, row, status;
    private String base;
    private LocalDate today;

    public AbfaServer(int port, Path seed) throws IOException {
        this(port, new ByteArrayInputStream(Files.readAllBytes(seed)));
    }

    public AbfaServer(int port, InputStream seed) throws IOException {
        try {
            JSONObject s = new JSONObject(new String(seed.readAllBytes(), StandardCharsets.UTF_8));
            tariff = s.getJSONObject("tariff");
            forms = s.getJSONObject("forms");
            docs = s.getJSONObject("docs");
            files = s.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) load(files.getJSONObject(i));
        } catch (JSONException e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    public static void main(String[] a) throws Exception {
        AbfaServer s = new AbfaServer(a.length > 0 ? Integer.parseInt(a[0]) : 8080,
                Paths.get(a.length > 1 ? a[1] : "stubs/server/seed.json"));
        s.start();
        System.out.println("Stand-in web service on http://127.0.0.1:" + s.getPort() + "/abfaapp.aspx");
    }

    public void start() { http.start(); }
    public void stop() { http.stop(0); }
    public int getPort() { return http.getAddress().getPort(); }
    /** Day of new readings and bills (default: the real date). */
    public synchronized void setToday(LocalDate d) { today = d; }

    // ---- what a test may read ----
    public synchronized List<Map<String, String>> registrations() { return new ArrayList<>(registrations); }
    public synchronized List<Map<String, String>> complaints() { return new ArrayList<>(complaints); }
    public synchronized List<Map<String, String>> requests() { return new ArrayList<>(requests); }
    public synchronized String token(String user) { return tokens.get(user); }
    public synchronized String password(String user) { JSONObject f = file(user); return f == null ? null : f.optString("pass"); }

    public synchronized long lastReading(String user) {
        JSONArray r = file(user).optJSONArray("reads");
        return r.optJSONArray(r.length() - 1).optLong(1);
    }

    /** Fields of the user's latest bill (plus "paid" = "1" when paid), or null. */
    public synchronized Map<String, String> lastBill(String user) {
        JSONArray b = file(user).optJSONArray("bills");
        if (b.length() == 0) return null;
        JSONObject o = b.optJSONObject(b.length() - 1);
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : BILL) m.put(k, o.optString(k));
        m.put("paid", o.optString("paid", "0"));
        return m;
    }

    // ---- seed and ledger ----
    private void load(JSONObject f) throws JSONException {
        f.put("bills", new JSONArray()).put("pays", new JSONArray()).put("led", new JSONArray()).put("bal", 0);
        JSONArray rows = f.getJSONArray("rows"), reads = f.getJSONArray("reads");
        for (int i = 0, k = 0; i < rows.length(); i++) {
            JSONObject r = rows.getJSONObject(i);
            if (r.has("bill")) {
                JSONArray a = reads.getJSONArray(k), z = reads.getJSONArray(++k);
                addBill(f, r.getString("bill"), a.getString(0), a.getLong(1), z.getString(0), z.getLong(1), r.getString("mohlat"));
            } else {
                JSONObject b = find(f.getJSONArray("bills"), r.getString("for"));
                b.put("paid", "1");
                put(r, "pradif", r.get("pay"), "ghabshen", b.get("ghabshen"), "pardshen", b.get("pardshen"));
                f.getJSONArray("pays").put(r);
                ledger(f, "پرداخت", "40", r.getString("pay"), r.getString("bankdat"), 0, b.getLong("sjam"));
            }
            row = Math.max(row, Integer.parseInt(r.optString("bill", r.optString("pay"))));
        }
    }

    /** Prices the consumption between two readings by the tariff and books the bill. */
    private JSONObject addBill(JSONObject f, String id, String az, long azcn, String ta, long tacn, String mohlat) throws JSONException {
        long m = tacn - azcn, ab = 0, prev = 0;
        JSONArray st = tariff.getJSONArray("steps");
        for (int i = 0; i < st.length(); i++) {
            long lim = st.getJSONArray(i).getLong(0);
            if (m > prev) ab += (Math.min(m, lim) - prev) * st.getJSONArray(i).getLong(1);
            prev = lim;
        }
        long sw = tariff.getLong("sewage"), fa = ab * sw / 100, aa = tariff.getLong("ababon"), fab = aa * sw / 100,
                z = (ab + fa + aa + fab) * tariff.getLong("tax") / 100, jd = ab + fa + aa + fab + z,
                bed = f.getLong("bal"), ks = Math.floorMod(jd + bed, 1000), sj = jd + bed - ks;
        JSONArray bills = f.getJSONArray("bills");
        JSONObject b = new JSONObject();
        put(b, "ghar", f.get("ghar"), "man", f.get("man"), "mohlat", mohlat, "xshen", f.get("xshen"),
                "ghabshen", f.getString("ghar") + "0" + id, "pardshen", sj / 1000 + "0" + id, "sodor", ta,
                "azdate", az, "tadate", ta, "azcn", azcn, "tacn", tacn, "masraf", m, "dor", bills.length() + 1,
                "abmas", ab, "famas", fa, "z1", z, "ababon", aa, "faabon", fab, "jamdov", jd, "bed", bed,
                "ksad", ks, "sjam", sj, "pradif", id);
        bills.put(b);
        ledger(f, "قبض", "20", id, ta, jd, 0);
        return b;
    }

    private void ledger(JSONObject f, String kind, String kcd, String id, String date, long bed, long bes) throws JSONException {
        long bal = f.getLong("bal") + bed - bes;
        f.put("bal", bal);
        JSONObject e = new JSONObject();
        put(e, "kind", kind, "kcd", kcd, "cd1", id, "sdate", date, "sbed", bed, "sbes", bes, "mand", bal);
        f.getJSONArray("led").put(e);
    }

    private static void put(JSONObject o, Object... kv) throws JSONException {
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], String.valueOf(kv[i + 1]));
    }

    private static JSONObject find(JSONArray a, String id) {
        for (int i = 0; i < a.length(); i++) if (a.optJSONObject(i).optString("pradif").equals(id)) return a.optJSONObject(i);
        return null;
    }

    private JSONObject file(String user) {
        for (int i = 0; i < files.length(); i++) if (files.optJSONObject(i).optString("ghar").equals(user)) return files.optJSONObject(i);
        return null;
    }

    // ---- HTTP ----
    private synchronized void handle(HttpExchange x) throws IOException {
        String body;
        status = 200;
        try {
            Map<String, String> p = parse(x.getRequestURI().getRawQuery());
            String host = x.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + getPort());
            if (x.getRequestURI().getPath().startsWith("/online/")) {
                body = "<html><head><meta charset=\"utf-8\"><title>پرداخت</title></head><body dir=\"rtl\">"
                        + "<h3>پرداخت قبض " + p.getOrDefault("billid", "").replaceAll("\\D", "") + "</h3>"
                        + "<p>این قبض پرداخت نشده است. پرداخت آنلاین در این محیط در دسترس نیست.</p></body></html>";
            } else {
                p.putAll(parse(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                body = answer(p);
            }
        } catch (Exception e) {
            status = 500;
            body = "error: " + e;
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        x.sendResponseHeaders(status, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    private static Map<String, String> parse(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (!kv.isEmpty()) m.put(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
        }
        return m;
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private String answer(Map<String, String> p) throws Exception {
        String fn = p.getOrDefault("function", ""), user = p.getOrDefault("user", "");
        if (fn.equals("1")) return register(p);
        JSONObject f = file(user);
        if (f == null || !f.getString("pass").equals(p.get("pass"))) {
            switch (fn) {
                case "3": case "8": case "32": case "50":
                    status = 403;
                    return "نام کاربری یا گذرواژه نادرست است";
                case "2": case "4": case "9": case "11": case "12": case "13": case "30": case "31":
                    return FALSE;
                default: // falls to the unknown function answer
            }
        }
        JSONArray bills = f == null ? null : f.getJSONArray("bills");
        switch (fn) {
            case "2": {
                if (p.containsKey("token")) tokens.put(user, p.get("token"));
                JSONObject m = new JSONObject();
                put(m, "Name", f.get("Name"), "famil", f.get("famil"), "ghar", f.get("ghar"));
                return ok().put("Mosht", new JSONArray().put(m)).toString();
            }
            case "3": { // debt = balance of the ledger, rounded down to 1000 like sjam
                long bal = f.getLong("bal"), d = bal - Math.floorMod(bal, 1000);
                JSONObject b = null;
                for (int i = 0; i < bills.length(); i++) if (!bills.getJSONObject(i).has("paid")) b = bills.getJSONObject(i);
                if (d <= 0 || b == null) return "0,-,-,-";
                return d + "," + b.get("ghabshen") + "," + b.get("pardshen") + "," + url(b);
            }
            case "4":
                return bills.length() == 0 ? "{\"success\":\"nobill\"}" : ghabz(bills.getJSONObject(bills.length() - 1));
            case "9": {
                long c;
                try {
                    c = (long) Math.floor(Double.parseDouble(p.get("cntr").trim()));
                } catch (Exception e) {
                    return FALSE;
                }
                JSONArray reads = f.getJSONArray("reads"), last = reads.getJSONArray(reads.length() - 1);
                if (c < last.getLong(1)) return FALSE;
                LocalDate d = today != null ? today : LocalDate.now();
                String ta = jalali(d);
                reads.put(new JSONArray().put(ta).put(c));
                JSONObject b = addBill(f, String.valueOf(++row), last.getString(0), last.getLong(1), ta, c, jalali(d.plusDays(14)));
                b.put("image", p.getOrDefault("image", ""));
                return ghabz(b);
            }
            case "11":
                return ok().put("Sorvaz", f.get("led")).toString();
            case "12": {
                JSONObject b = find(bills, p.getOrDefault("pradif", ""));
                return b == null ? FALSE : ghabz(b);
            }
            case "13": {
                JSONObject v = find(f.getJSONArray("pays"), p.getOrDefault("pradif", ""));
                return v == null ? FALSE : ok().put("Vosol", new JSONArray().put(new JSONObject(v, PAY))).toString();
            }
            case "30": {
                JSONObject fm = forms.optJSONObject(p.getOrDefault("frmcd", ""));
                if (fm == null) return FALSE;
                JSONObject o = new JSONObject().put("name", f.getString("Name"));
                for (String k : FORM) o.put(k, f.optString(k));
                o.put("Frmset", String.join("|", fm.getString("set").split("")));
                return ok().put("Frmdata", new JSONArray().put(o)).toString();
            }
            case "31": {
                JSONObject fm = forms.optJSONObject(p.getOrDefault("frmcd", ""));
                if (fm == null) return FALSE;
                JSONArray a = new JSONArray();
                for (String d : fm.getString("docs").split(",")) {
                    String id = d.replace("*", "");
                    a.put(new JSONObject().put("ID", id).put("Text", docs.getString(id) + (d.endsWith("*") ? " *" : "")));
                }
                return ok().put("Frmdata", a).toString();
            }
            case "8": case "32": {
                Map<String, String> m = new LinkedHashMap<>(p);
                m.put("code", String.valueOf(++seq));
                (fn.equals("8") ? complaints : requests).add(m);
                return m.get("code");
            }
            case "50":
                tokens.put(user, p.getOrDefault("token", ""));
                return "true";
            default:
                status = 400;
                return "تابع ناشناخته: " + fn;
        }
    }

    private String register(Map<String, String> p) throws JSONException {
        String bc = p.getOrDefault("barcode", "").trim();
        for (int i = 0; i < files.length() && !bc.isEmpty(); i++) {
            JSONObject f = files.getJSONObject(i);
            JSONArray bills = f.getJSONArray("bills");
            for (int j = 0; j < bills.length(); j++) {
                if (!bc.startsWith(bills.getJSONObject(j).getString("ghabshen"))) continue;
                String user = f.getString("ghar"), pass = String.valueOf(100000 + random.nextInt(900000));
                f.put("pass", pass);
                Map<String, String> m = new LinkedHashMap<>(p);
                m.put("username", user);
                m.put("password", pass);
                registrations.add(m);
                return ok().put("username", user).put("password", pass).toString();
            }
        }
        return FALSE;
    }

    private String ghabz(JSONObject b) throws JSONException {
        return ok().put("Ghabz", new JSONArray().put(new JSONObject(b, BILL)))
                .put("xurl", b.has("paid") ? "" : url(b)).toString();
    }

    private String url(JSONObject b) {
        return base + "/online/ponline.aspx?billid=" + b.optString("ghabshen") + "&payid=" + b.optString("pardshen");
    }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("success", "true"); }

    /** Gregorian date to Persian (Jalali) calendar text like 1402/05/01. */
    static String jalali(LocalDate d) {
        int gy = d.getYear(), gm = d.getMonthValue(), gy2 = gm > 2 ? gy + 1 : gy;
        int[] before = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + d.getDayOfMonth() + before[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30, jd = 1 + (days < 186 ? days % 31 : (days - 186) % 30);
        return String.format("%d/%02d/%02d", jy, jm, jd);
    }
}
