/*
 * Test-side replacement of the clinic's server (not part of the app). One HttpsServer on
 * 127.0.0.1:443 answers every https URL the app calls; surefire's argLine maps the hosts to
 * 127.0.0.1 (stubs/hosts/hosts) and trusts stubs/hosts/clinic.p12, which is also the key store here.
 * Every answer comes from what it stores and what it was sent. Subscriptions and credits stay
 * unpaid unless a test calls subscribe/setCredits.
 */
package beltarix.biomech.hosts;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ClinicServer {

    /** The 29 patient fields of get_patient_info / update_patient_info. */
    public static final String[] FIELDS = {"name", "surname", "birth_date", "address", "city", "region",
            "postal_code", "country", "phone", "mobile_phone", "gender", "pathology", "weight", "email", "fax",
            "profession", "birth_place", "height", "left_foot_length", "right_foot_length", "left_arm_length",
            "right_arm_length", "left_leg_length", "right_leg_length", "left_forearm_length",
            "right_forearm_length", "left_knee_ankle_length", "right_knee_ankle_length", "note"};
    private static final String RUNNING = "clinic.server.running";
    private static ClinicServer instance;

    public static class Doctor {
        public final int id;
        public final String username;
        public String dateFormat = "eu";
        public int credits;
        public boolean payPerExam;
        public int patientsLimit = 300;
        /** Owned protocols: joint, walk, insol, platform. */
        public final Set<String> subscriptions = new HashSet<>();
        public final Map<String, String> config = new LinkedHashMap<>();

        Doctor(int id, String username) {
            this.id = id;
            this.username = username;
            String[] kv = {"language", "en", "platform_background_color", "black", "colorAttacco", "#FFFF00",
                    "colorAppoggio", "#0000FF", "colorPropulsione", "#FF0000", "percentageAttacco", "30",
                    "percentageAppoggio", "40", "percentagePropulsione", "30", "vat_percentage", "22"};
            for (int i = 0; i < kv.length; i += 2) config.put(kv[i], kv[i + 1]);
        }
    }

    public final Map<Integer, Doctor> doctors = new ConcurrentHashMap<>();
    /** Patient id -> doc_id and the 29 fields. */
    public final Map<Integer, Map<String, String>> patients = new ConcurrentSkipListMap<>();
    /** Files received by upload (and seeded exams), by file name; served from the download folders. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** insert_into_ana_datetime rows (+ ana_id, and recalculated once updateFileRecalculate names one). */
    public final List<Map<String, String>> analyses = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> notes = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> creditRows = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> sections = Collections.synchronizedList(new ArrayList<>());
    /** Price list of get_credits_table: id, name, credit_cost, daily_exam_limit. */
    public final List<Map<String, String>> creditsTable = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, Map<String, String>> lastForms = new ConcurrentHashMap<>();
    private int nextId;

    private ClinicServer() {
        reset();
    }

    /** Starts the server once (later calls return the running one). */
    public static synchronized ClinicServer start() throws Exception {
        if (instance != null) return instance;
        // a copy of this class in another test class loader may hold the port: stop it
        Object old = System.getProperties().get(RUNNING);
        if (old instanceof HttpServer) ((HttpServer) old).stop(0);
        char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore", "stubs/hosts/clinic.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ClinicServer clinic = new ClinicServer();
        server.createContext("/", clinic::handle);
        server.start();
        System.getProperties().put(RUNNING, server);
        return instance = clinic;
    }

    /** Runs the main looper, where Volley and AsyncTask deliver, until done holds (15 s at most). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Forgets everything received and seeded; the price list goes back to its defaults. */
    public synchronized void reset() {
        doctors.clear(); patients.clear(); files.clear(); analyses.clear(); notes.clear();
        creditRows.clear(); sections.clear(); creditsTable.clear(); lastForms.clear();
        nextId = 100;
        String[] names = {"Static platform", "Dynamic platform", "Walk", "Insole", "Treadmill"};
        for (int i = 0; i < names.length; i++) {
            creditsTable.add(row("id", "" + (i + 1), "name", names[i], "credit_cost", "1", "daily_exam_limit", "1"));
        }
    }

    public synchronized Doctor addDoctor(String username) {
        Doctor d = new Doctor(nextId++, username);
        doctors.put(d.id, d);
        return d;
    }

    public synchronized int addPatient(int docId, String name, String surname, String birthDate) {
        Map<String, String> p = newPatient(docId);
        p.put("name", name); p.put("surname", surname); p.put("birth_date", birthDate);
        return Integer.parseInt(p.get("pat_id"));
    }

    /** An exam the server already holds for a patient: its analysis row and its file. */
    public synchronized void addExam(int patId, String fileName, String note, byte[] content) {
        analyses.add(row("pat_id", "" + patId, "file_name", fileName, "note", note, "ana_id", "" + nextId++));
        files.put(fileName, content);
    }

    /** protocol: joint, walk, insol or platform. */
    public void subscribe(int docId, String protocol) {
        doctors.get(docId).subscriptions.add(protocol);
    }

    public void setCredits(int docId, int credits, boolean payPerExam) {
        doctors.get(docId).credits = credits;
        doctors.get(docId).payPerExam = payPerExam;
    }

    /** The last form sent to a script, by its file name (e.g. "get_credits.php"); uploads give uploadedfile. */
    public Map<String, String> lastForm(String script) {
        return lastForms.get(script);
    }

    public byte[] file(String name) {
        return files.get(name);
    }

    private Map<String, String> newPatient(int docId) {
        Map<String, String> p = new ConcurrentHashMap<>();
        for (String f : FIELDS) p.put(f, "");
        p.put("pat_id", "" + nextId++);
        p.put("doc_id", "" + docId);
        patients.put(Integer.parseInt(p.get("pat_id")), p);
        return p;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        byte[] out = null;
        int code = 200;
        String contentType = path.contains("/UserFiles/") ? "application/octet-stream"
                : script.endsWith("butterfly.php") ? "text/html" : "application/json";
        synchronized (this) {
            Map<String, String> form = type.startsWith("multipart/") ? receiveFile(type, body)
                    : parse(ex.getRequestURI().getRawQuery() + "&" + new String(body, StandardCharsets.UTF_8));
            lastForms.put(script, form);
            try {
                String text = path.contains("/UserFiles/Exercize_Data/") ? null : answer(script, form);
                out = text != null ? text.getBytes(StandardCharsets.UTF_8) : files.get(script);
            } catch (Exception e) {
                code = 500;
            }
        }
        if (out == null) {
            if (code == 200) code = 404;
            out = ("no answer for " + path).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().add("Content-Type", contentType);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private String answer(String script, Map<String, String> f) throws Exception {
        Doctor d = f.containsKey("doc_id") ? doctors.get(toInt(f.get("doc_id")))
                : f.containsKey("doctor_id") ? doctors.get(toInt(f.get("doctor_id"))) : null;
        JSONObject o = new JSONObject();
        switch (script) {
            case "get_doctor_id.php":
                for (Doctor each : doctors.values()) if (each.username.equals(f.get("username"))) d = each;
                return d == null ? "{\"success\":false}" : o.put("success", true).put("doc_id", d.id).toString();
            case "get_date_format.php":
                JSONArray date = new JSONArray();
                if (d != null) date.put(new JSONObject().put("date_format", d.dateFormat));
                return o.put("date", date).toString();
            case "get_section_id.php":
                Map<String, String> section = new HashMap<>(f);
                section.put("section_id", "" + nextId++);
                sections.add(section);
                return o.put("success", true).put("section_id", toInt(section.get("section_id"))).toString();
            case "get_credits.php":
                return o.put("credits", d == null ? 0 : d.credits).put("pay_per_exam", d != null && d.payPerExam ? 1 : 0).toString();
            case "get_credits_table.php":
                JSONArray table = new JSONArray();
                for (Map<String, String> r : creditsTable) table.put(new JSONObject(r));
                return o.put("credits_table", table).toString();
            case "insert_credit.php":
                if (d == null) return "{\"success\":false}";
                creditRows.add(f);
                d.credits -= toInt(f.get("credits_spent"));
                return "{\"success\":true}";
            case "doctor_owns_protocol_subscriptions.php":
                if (d == null) return "{\"success\":false}";
                o.put("success", true).put("patients_limit", d.patientsLimit);
                for (String p : new String[]{"joint", "walk", "insol", "platform"}) o.put(p, d.subscriptions.contains(p) ? 1 : 0);
                return o.toString();
            case "get_configuration_table.php":
                return d == null ? "{\"success\":false}" : new JSONObject(d.config).toString();
            case "offline_patients_insert.php":
                JSONArray data = new JSONObject(f.get("patients")).getJSONArray("data"), oldIds = new JSONArray(), newIds = new JSONArray();
                String[] keys = {"name", "name", "surname", "lastname", "birth_date", "birthdate", "note", "note",
                        "left_leg_length", "leg_length_left", "right_leg_length", "leg_length_right", "weight", "weight", "height", "height"};
                for (int i = 0; i < data.length(); i++) {
                    JSONObject sent = data.getJSONObject(i);
                    Map<String, String> p = newPatient(toInt(f.get("doc_id")));
                    for (int k = 0; k < keys.length; k += 2) p.put(keys[k], sent.optString(keys[k + 1]));
                    oldIds.put(sent.getString("pat_id"));
                    newIds.put(toInt(p.get("pat_id")));
                }
                return o.put("success", true).put("old_ids", oldIds).put("new_ids", newIds).toString();
            case "get_patients.php":
                JSONArray list = new JSONArray();
                for (Map<String, String> p : patients.values()) {
                    if (!Objects.equals(p.get("doc_id"), f.get("doc_id"))) continue;
                    list.put(new JSONObject().put("pat_id", p.get("pat_id")).put("name", p.get("name"))
                            .put("surname", p.get("surname")).put("birth_date", p.get("birth_date")).put("note", p.get("note"))
                            .put("left_leg_length", p.get("left_leg_length")).put("right_leg_length", p.get("right_leg_length"))
                            .put("weight", p.get("weight")).put("height", p.get("height")));
                }
                return o.put("patient", list).toString();
            case "get_patient_info.php":
                Map<String, String> info = patients.get(toInt(f.get("pat_id")));
                JSONArray one = new JSONArray();
                if (info != null) {
                    JSONObject p = new JSONObject();
                    for (String k : FIELDS) p.put(k, info.get(k));
                    one.put(p);
                }
                return o.put("patient", one).toString();
            case "update_patient_info.php":
                Map<String, String> edit = patients.get(toInt(f.get("pat_id")));
                if (edit != null) for (String k : FIELDS) if (f.containsKey(k)) edit.put(k, f.get(k));
                return o.put("success", edit != null).toString();
            case "upload_original.php":
            case "upload_tapis_video.php":
            case "upload_file.php":
                return f.containsKey("uploadedfile") ? "{\"success\":true}" : "{\"success\":false}";
            case "insert_into_ana_datetime.php":
                Map<String, String> ana = new HashMap<>(f);
                ana.put("ana_id", "" + nextId++);
                analyses.add(ana);
                return "{\"success\":true}";
            case "insert_session_note.php":
                notes.add(f);
                return "{\"success\":true}";
            case "get_files_from_ftp.php":
                JSONArray exams = new JSONArray();
                for (Map<String, String> a : analyses) {
                    if (Objects.equals(a.get("pat_id"), f.get("user_id"))) exams.put(new JSONArray().put(a.get("file_name")).put(a.get("note")));
                }
                return o.put("filenameArray", exams).toString();
            case "checkDateForRecalculateWithPatId.php":
                Map<String, String> exam = analysisOf(f.get("filename"));
                o.put("success", true).put("upload", exam != null);
                return exam == null ? o.toString() : o.put("ana_id", exam.get("ana_id")).toString();
            case "updateFileRecalculate.php":
                Map<String, String> updated = null;
                for (Map<String, String> a : analyses) if (Objects.equals(a.get("ana_id"), f.get("ana_id"))) updated = a;
                if (updated != null) updated.put("recalculated", f.get("filename"));
                return o.put("success", updated != null).toString();
            case "checkForDownload.php":
                Map<String, String> recalculated = analysisOf(f.get("filename"));
                String name = recalculated == null ? null : recalculated.get("recalculated");
                o.put("success", true).put("download", name != null);
                return name == null ? o.toString() : o.put("filename", name).toString();
            case "mobile_view_insol_cop_butterfly.php":
                return "<html><body><p>" + f.get("filename") + "</p></body></html>";
            default:
                return null; // unknown script: 404 unless a stored file has that name
        }
    }

    /** The analysis row of an insole exam, matched on the first four parts of its file name (without ".txt"). */
    private Map<String, String> analysisOf(String fileName) {
        for (Map<String, String> a : analyses) if (prefix(a.get("file_name")).equals(prefix(fileName))) return a;
        return null;
    }

    private static String prefix(String name) {
        String[] parts = String.valueOf(name).replace(".txt", "").split(" ");
        return String.join(" ", Arrays.copyOf(parts, Math.min(4, parts.length)));
    }

    /** Keeps the multipart body's one file under its file name; the form gives the sent filename. */
    private Map<String, String> receiveFile(String type, byte[] body) {
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String s = new String(body, StandardCharsets.ISO_8859_1);
        int at = s.indexOf("filename=\"") + 10;
        String sent = s.substring(at, s.indexOf('"', at));
        int start = s.indexOf("\r\n\r\n", at) + 4, end = s.lastIndexOf("\r\n" + boundary);
        files.put(sent.substring(sent.lastIndexOf('/') + 1), Arrays.copyOfRange(body, start, end));
        return row("uploadedfile", sent);
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty() || pair.equals("null")) continue;
            String[] kv = pair.split("=", 2);
            m.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return m;
    }

    private static Map<String, String> row(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        return m;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
